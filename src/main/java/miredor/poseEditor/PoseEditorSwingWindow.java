/*
 * Builds a Swing control window for a 3D pose viewer. It chooses a background image texture, an
 * export directory, random and animation pose files, and bloom and body-brightness settings, and
 * applies each change directly to jME scene objects. The background spatial, the body spatial, the
 * BloomRenderPass and the PoseBoneInfoDataHashContainer are all injected through setters after
 * construction. The listeners use whatever those fields hold when they fire, so the setters must
 * be called before the user touches the matching controls or loadSettings runs. saveSettings and
 * loadSettings round-trip four values through a Properties file, keyed by the PoseEditorSettings
 * constants.
 */
package miredor.poseEditor;

import com.jme.scene.SceneElement;
import com.jme.scene.Spatial;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;
import com.jmex.effects.glsl.BloomRenderPass;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.sourceforge.akjrcp.commons.util.FileNameUtils;

import miredor.MD5YogaMaster;
import miredor.NumberValueChanger;
import miredor.PoseBoneInfoDataHashContainer;

import org.apache.commons.lang.SystemUtils;

import utils.JMUtils;

/**
 * ポーズ編集用のGUIウインドウ
 * 
 */
public class PoseEditorSwingWindow extends JFrame {

	private static final long serialVersionUID = 1L;

    /**
     * The background chooser textures this spatial, and the chooser and the checkbox show or hide
     * it by switching its cull mode between CULL_NEVER and CULL_ALWAYS.
     */
    private Spatial backgroundTarget;
    /**
     * The bodyBright slider writes its emissive colour here and refreshes its render state.
     */
    private Spatial bodyBrightTarget;
	private JTextField exportDir;
	/**
	 * Driven by the blur checkbox, the five bloom sliders and the preset buttons, which all
	 * dereference it directly.
	 */
	private BloomRenderPass bloomRenderPass;

    /**
     * Starting slider values and the values the default and natural presets restore; bodyBright is
     * built with a literal 80f that equals this constant.
     */
    public static final float bodyBrightDefault = 80f;
    public static final float blurSizeDefault = 0.02f;
    public static final float expowDefault = 10f;
    public static final float excutOffDefault = 0f;
    public static final float bimDefault = 0.6f;
    public static final float throttleDefault = 0.015f;

	
	private NumberValueChanger bodyBright;
	private NumberValueChanger throttle;
	/**
	 * Receives the pose maps that the random and anime choosers load, or null when a chooser is
	 * cleared.
	 */
	private PoseBoneInfoDataHashContainer poseBoneInfoDataHashContainer;
	private NumberValueChanger bim;
	private NumberValueChanger excutOff;
	private NumberValueChanger expow;
	private NumberValueChanger blurSize;
	private JCheckBox bluarOnOff;
	private JCheckBox startAnimeFromAnime;
	private JCheckBox abaAnime;
	
	private MD5YogaMaster.FileChoicer animeFileChoicer;
	private MD5YogaMaster.FileChoicer randomFileChoicer;
	private MD5YogaMaster.FileChoicer backgroundChooer;
	private JCheckBox backgroundOnOff;
	// The last background image shown, or "" for none; saveSettings writes it.
	private String backgroundPath = "";
	
	
	/**
	 * Returns the read-only field's text, which only the constructor, chooseEexportDir and
	 * loadSettings change.
	 */
	public String getExportPath(){
		return exportDir.getText();
	}
	
	
	public float getBodyBright(){
		return bodyBright.getValue();
	}
	
	
	public PoseEditorSwingWindow() {

		// FlowLayout places the single-column panel first, then the sliders and the preset grid,
		// which are added to the frame itself, in the order they are added.
		setLayout(new FlowLayout());
		setSize(400, 680);
		setVisible(false);
		
		JPanel panel = new JPanel();
		// Zero rows with one column stacks every added component vertically.
		panel.setLayout(new GridLayout(0, 1));
		add(panel);

		
		/*
		 * Background
		 */
		
		backgroundChooer = new MD5YogaMaster.FileChoicer("background") {
			@Override
			public void fileChanged(String newFile) {
				// An empty name means the selection was cleared, so the texture is removed, the
				// box is unticked and the spatial is culled; with no target set yet nothing
				// changes, backgroundPath included.
				if(newFile.equals("")){
					if(backgroundTarget != null){
						backgroundTarget.clearRenderState(RenderState.RS_TEXTURE);
						backgroundTarget.updateRenderState();
						backgroundOnOff.setSelected(false);
						backgroundTarget.setCullMode(SceneElement.CULL_ALWAYS);
						backgroundPath = newFile;
					}
				}else{
					// Loads the image into a new texture state, shows the background and records
					// its path; an unreadable file prints a stack trace and leaves the previous
					// texture and path in place.
					try {
						if (backgroundTarget != null) {
							TextureState floorState = DisplaySystem
									.getDisplaySystem().getRenderer()
									.createTextureState();
							floorState.setTexture(TextureManager.loadTexture(ImageIO
									.read(new File(newFile)), 0, 0, 1, true));
							backgroundTarget.setRenderState(floorState);
							backgroundTarget.updateRenderState();
							backgroundOnOff.setSelected(true);
							backgroundTarget.setCullMode(SceneElement.CULL_NEVER);
							backgroundPath = newFile;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		backgroundChooer.setFileFilter(new FileNameExtensionFilter("Images (*.png;*.jpg;*.gif)", "png", "jpg", "gif"));
		panel.add(backgroundChooer);
		
		backgroundOnOff = new JCheckBox("show Background");
		// Only toggles visibility through the cull mode; the texture and backgroundPath stay as
		// they are, so unticking and then ticking shows the same image again.
		backgroundOnOff.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				if(((JCheckBox)arg0.getSource()).isSelected()){
					backgroundTarget.setCullMode(SceneElement.CULL_NEVER);
				}else{
					backgroundTarget.setCullMode(SceneElement.CULL_ALWAYS);
				}
				
			}
		});
		panel.add(backgroundOnOff);

		
		JPanel exportDirPanel = new JPanel();
		exportDirPanel.setLayout(new FlowLayout());
		
		JButton chooseExportDir = new JButton("export");
		// After the dialog, both pose choosers are pointed at the field's text, whether or not the
		// dialog changed it.
		chooseExportDir.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				chooseEexportDir((Component)arg0.getSource());
				animeFileChoicer.setDir(exportDir.getText());
				randomFileChoicer.setDir(exportDir.getText());
			}
		});
		exportDirPanel.add(chooseExportDir);
		
		exportDir = new JTextField();
		exportDir.setColumns(16);
		exportDir.setEditable(false);
		// The initial export directory is the Windows documents path from FileNameUtils, and the
		// user.home property on other systems.
		if(SystemUtils.IS_OS_WINDOWS){
			exportDir.setText(FileNameUtils.getMyDocumentsPath());
		}else{
			exportDir.setText(System.getProperty("user.home"));
		}
		exportDirPanel.add(exportDir);
		
		panel.add(exportDirPanel);
		
		randomFileChoicer = new MD5YogaMaster.FileChoicer("randam"){
			@Override
			public void fileChanged(String newFile) {
				if(newFile.equals("")){
					// An empty name clears the random pose by passing null; otherwise
					// MD5YogaMaster.loadDataHash parses the file and the result goes into the
					// container.
					poseBoneInfoDataHashContainer.setRandomPose(null);
				}else{
					poseBoneInfoDataHashContainer.setRandomPose(MD5YogaMaster.loadDataHash(new File(newFile)));
				}
			}};
		// One txt filter is shared by both pose choosers.
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Pose Data (*.txt)", "txt");
		randomFileChoicer.setFileFilter(filter);
		randomFileChoicer.setDir(exportDir.getText());
		panel.add(randomFileChoicer);
		
		animeFileChoicer = new MD5YogaMaster.FileChoicer("anime"){
			@Override
			public void fileChanged(String newFile) {
				if(newFile.equals("")){
					// Mirrors the random chooser, but fills the container's anime pose slot.
					poseBoneInfoDataHashContainer.setAnimePose(null);
				}else{
					poseBoneInfoDataHashContainer.setAnimePose(MD5YogaMaster.loadDataHash(new File(newFile)));
				}
			}};
		animeFileChoicer.setDir(exportDir.getText());
		animeFileChoicer.setFileFilter(filter);
		panel.add(animeFileChoicer);

		
		JPanel startAnimePanel = new JPanel();
		panel.add(startAnimePanel);
		
		// Starts unticked; other code reads it through isStartAnimationFromAnimePose and sets it
		// through setStartAnimationFromAnimePose.
		startAnimeFromAnime = new JCheckBox("start this anime");
		startAnimeFromAnime.setSelected(false);
		startAnimeFromAnime.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		startAnimePanel.add(startAnimeFromAnime);
		
		abaAnime = new JCheckBox("A->B->A");
		// Starts ticked, and isABAAnimation reports it.
		abaAnime.setSelected(true);
		abaAnime.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		startAnimePanel.add(abaAnime);
		
		bluarOnOff = new JCheckBox("Use Bluar");
		bluarOnOff.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Keeps the bloom pass enabled exactly when the box is ticked.
				bloomRenderPass.setEnabled(
						((JCheckBox)arg0.getSource()).isSelected());
			}
		});
		panel.add(bluarOnOff);
		
		
		
		// Each bloom slider's listener casts the event source back to NumberValueChanger and
		// forwards its value to one BloomRenderPass setter; like the other sliders, it goes on the
		// frame rather than on the panel.
		blurSize = new NumberValueChanger("BlurSize", 0.0f, 1f, blurSizeDefault, 0.001f, 0.01f);
		blurSize.setListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				NumberValueChanger selec = (NumberValueChanger)e.getSource();
				bloomRenderPass.setBlurSize(selec.getValue());
		}});
		add(blurSize);
		
		expow = new NumberValueChanger("Expow", 0.0f, 100f, expowDefault, 1f, 5f);
		expow.setListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				NumberValueChanger selec = (NumberValueChanger)e.getSource();
				bloomRenderPass.setExposurePow(selec.getValue());
			}});
		add(expow);

		// Unlike the other sliders this one's lower bound is negative, -100f, and the fairly
		// preset sets -0.52f inside that range.
		excutOff = new NumberValueChanger("ExCOff", -100f, 1f, excutOffDefault, 0.01f, 0.1f);
		excutOff.setListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				NumberValueChanger selec = (NumberValueChanger)e.getSource();
				bloomRenderPass.setExposureCutoff(selec.getValue());
			}});
		add(excutOff);

		bim = new NumberValueChanger("BIM", 0.0f, 100f, bimDefault, 0.1f, 1f);
		bim.setListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				NumberValueChanger selec = (NumberValueChanger)e.getSource();
				bloomRenderPass.setBlurIntensityMultiplier(selec.getValue());
			}});
		add(bim);

		throttle = new NumberValueChanger("throttle", 0.0f, 100f, throttleDefault, 0.01f, 0.25f);
		throttle.setListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				NumberValueChanger selec = (NumberValueChanger)e.getSource();
				bloomRenderPass.setThrottle(selec.getValue());
			}});
		add(throttle);

		
		// The listener truncates the value to int and passes the same number as all three colour
		// arguments, so 80.7 becomes 80, 80, 80; it then refreshes the render state so the change
		// appears.
		bodyBright = new NumberValueChanger("bodyBright", 0.0f, 255f, 80f, 1f, 5f); 
		bodyBright.setListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				float bright = ((NumberValueChanger)e.getSource()).getValue();
				JMUtils.setEmissiveState(bodyBrightTarget, (int)bright, (int)bright, (int)bright);
				bodyBrightTarget.updateRenderState();
			}});
		add(bodyBright);
		

		
		JPanel effectPanel = new JPanel();
		// Four columns, so the ten preset buttons fill rows of 4, 4 and 2.
		effectPanel.setLayout(new GridLayout(0, 4));
		add(effectPanel);
		
		// The default and natural presets set identical values and differ only in whether bloom
		// ends up on.
		JButton standard = new JButton("default");
		standard.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				blurSize.setValue(blurSizeDefault);
				expow.setValue(expowDefault);
				excutOff.setValue(excutOffDefault);
				bim.setValue(bimDefault);
				throttle.setValue(throttleDefault);
				bodyBright.setValue(bodyBrightDefault);
				// The box is set and the pass is enabled separately, because setSelected does not
				// fire the checkbox's ActionListener.
				bluarOnOff.setSelected(false);
				bloomRenderPass.setEnabled(false);

			}});
		effectPanel.add(standard);

		JButton natulal = new JButton("natural");
		natulal.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				blurSize.setValue(blurSizeDefault);
				expow.setValue(expowDefault);
				excutOff.setValue(excutOffDefault);
				bim.setValue(bimDefault);
				throttle.setValue(throttleDefault);
				bodyBright.setValue(bodyBrightDefault);
				bluarOnOff.setSelected(true);
				bloomRenderPass.setEnabled(true);

			}});
		effectPanel.add(natulal);
		
		// The real and comic presets only change body brightness and switch bloom off, leaving the
		// bloom sliders at whatever they held.
		JButton real = new JButton("real");
		real.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				bodyBright.setValue(0f);
				bluarOnOff.setSelected(false);
				bloomRenderPass.setEnabled(false);

			}});
		effectPanel.add(real);
		
		JButton comic = new JButton("comic");
		comic.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				bodyBright.setValue(255f);
				bluarOnOff.setSelected(false);
				bloomRenderPass.setEnabled(false);

			}});
		effectPanel.add(comic);

		// The bloom presets keep throttle at its default and vary blur size, exposure power,
		// cutoff and intensity multiplier; warm raises exposure power to 30.
		JButton warm = new JButton("warm");
		warm.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {

				blurSize.setValue(0.02f);
				expow.setValue(30f);
				excutOff.setValue(0.0f);
				bim.setValue(0.8f);
				throttle.setValue(throttleDefault);
				bodyBright.setValue(bodyBrightDefault);
				bluarOnOff.setSelected(true);
				bloomRenderPass.setEnabled(true);

			}});
		effectPanel.add(warm);
		
		// Like fog, this preset zeroes body brightness, so the bloom alone lights the body.
		JButton light = new JButton("light");
		light.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {

				blurSize.setValue(0.02f);
				expow.setValue(10f);
				excutOff.setValue(0.0f);
				bim.setValue(3.6f);
				throttle.setValue(throttleDefault);
				bodyBright.setValue(0f);
				bluarOnOff.setSelected(true);
				bloomRenderPass.setEnabled(true);

			}});
		effectPanel.add(light);
		
		JButton aura = new JButton("aura");
		aura.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {

				blurSize.setValue(0.02f);
				expow.setValue(50f);
				excutOff.setValue(0.0f);
				bim.setValue(7f);
				throttle.setValue(throttleDefault);
				bodyBright.setValue(bodyBrightDefault);
				bluarOnOff.setSelected(true);
				bloomRenderPass.setEnabled(true);

			}});
		effectPanel.add(aura);

		JButton fire = new JButton("fire");
		fire.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {

				blurSize.setValue(0.15f);
				expow.setValue(10f);
				excutOff.setValue(0.0f);
				bim.setValue(4.0f);
				throttle.setValue(throttleDefault);
				bodyBright.setValue(bodyBrightDefault);
				bluarOnOff.setSelected(true);
				bloomRenderPass.setEnabled(true);

			}});
		effectPanel.add(fire);

		
		// Uses the widest blur of any preset, 0.42f, with a low exposure power of 2.
		JButton fog = new JButton("fog");
		fog.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {

				blurSize.setValue(0.42f);
				expow.setValue(2f);
				excutOff.setValue(0f);
				bim.setValue(3.4f);
				throttle.setValue(throttleDefault);
				bodyBright.setValue(0f);
				bluarOnOff.setSelected(true);
				bloomRenderPass.setEnabled(true);

			}});
		effectPanel.add(fog);
		
		JButton fairly = new JButton("fairly");
		fairly.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {

				blurSize.setValue(0.03f);
				expow.setValue(2f);
				// The only preset with a negative cutoff.
				excutOff.setValue(-0.52f);
				bim.setValue(1.0f);
				throttle.setValue(throttleDefault);
				bodyBright.setValue(bodyBrightDefault);
				bluarOnOff.setSelected(true);
				bloomRenderPass.setEnabled(true);

			}});
		effectPanel.add(fairly);

		
	}


	/**
	 * Writes four keys, turning booleans and floats into text by string concatenation: a ticked
	 * box gives "true" and a brightness of 80 gives "80.0", which loadSettings parses back. The
	 * file is overwritten, and an I/O failure is only printed.
	 */
	public void saveSettings(File file) {
		Properties properties = new Properties();
		properties.setProperty(PoseEditorSettings.POSE_EXPORT_PATH, getExportPath());
		properties.setProperty(PoseEditorSettings.BACKGROUND_ENABLED, "" + backgroundOnOff.isSelected());
		// The value is "" when no background has been shown, and loadSettings passes that to the
		// chooser callback, where it means clearing.
		properties.setProperty(PoseEditorSettings.BACKGROUND_PATH, backgroundPath);
		properties.setProperty(PoseEditorSettings.BODY_BRIGHT, "" + getBodyBright());
		try {
			FileOutputStream out = new FileOutputStream(file);
			properties.store(out, "pose editor settings");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Needs the background and bodyBright targets set, as the choosers and bodyBright do.
	 */
	public void loadSettings(InputStream yogaPoseEditorSettingFileStream) {
		Properties properties = new Properties();
		try {
			// A read failure prints its stack trace and returns before any setting is applied.
			properties.load(yogaPoseEditorSettingFileStream);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		String exportPath = properties.getProperty(PoseEditorSettings.POSE_EXPORT_PATH);
		// A missing key leaves the current value untouched.
		if (exportPath != null) {
			exportDir.setText(exportPath);
			animeFileChoicer.setDir(exportPath);
			randomFileChoicer.setDir(exportPath);
		}
		String bright = properties.getProperty(PoseEditorSettings.BODY_BRIGHT);
		if (bright != null) {
			// A value that does not parse as a float throws NumberFormatException out of this
			// method.
			bodyBright.setValue(Float.parseFloat(bright));
		}
		// Passes the saved path, or "" when the key is absent, straight to the chooser callback,
		// which either textures and shows the background or clears it.
		backgroundChooer.fileChanged(properties.getProperty(PoseEditorSettings.BACKGROUND_PATH, ""));
		// A background that was loaded but hidden gets its box unticked through the box's listener.
		if (backgroundOnOff.isSelected()
				&& !Boolean.parseBoolean(properties.getProperty(PoseEditorSettings.BACKGROUND_ENABLED))) {
			// doClick both flips the box and fires its listener, which culls the spatial; when the
			// enabled key is missing, parseBoolean(null) gives false, so a loaded background ends
			// up hidden.
			backgroundOnOff.doClick();
		}
	}


	public Spatial getBackgroundTarget() {
		return backgroundTarget;
	}


	public void setBackgroundTarget(Spatial backgroundTarget) {
		this.backgroundTarget = backgroundTarget;
	}

	/**
	 * Opens a directory-only dialog at the current export path; the field changes only when the
	 * user approves with a non-null selection, so cancelling keeps the old path.
	 */
	private void chooseEexportDir(Component parent){
		
		JFileChooser fileDialog = new JFileChooser(exportDir.getText());
		fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileDialog.setVisible(true);

		int option = fileDialog.showOpenDialog(parent);
		if (option == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileDialog.getSelectedFile();
			if (selectedFile != null) {
				exportDir.setText(selectedFile.getAbsolutePath());
			}
		}

	}


	public boolean isABAAnimation() {
		return abaAnime.isSelected();
	}


	public boolean isStartAnimationFromAnimePose() {
		return startAnimeFromAnime.isSelected();
	}

	public void setStartAnimationFromAnimePose(boolean bl){
		startAnimeFromAnime.setSelected(bl);
	}


	public Spatial getBodyBrightTarget() {
		return bodyBrightTarget;
	}


	public void setBodyBrightTarget(Spatial bodyBrightTarget) {
		this.bodyBrightTarget = bodyBrightTarget;
	}


	public BloomRenderPass getBloomRenderPass() {
		return bloomRenderPass;
	}


	/**
	 * Must be called before the blur checkbox, the bloom sliders or any preset is used, since
	 * their listeners call the pass with no null check.
	 */
	public void setBloomRenderPass(BloomRenderPass bloomRenderPass) {
		this.bloomRenderPass = bloomRenderPass;
	}


	public PoseBoneInfoDataHashContainer getPoseBoneInfoDataHashContainer() {
		return poseBoneInfoDataHashContainer;
	}


	/**
	 * Whichever container is set here receives the pose maps from both the random and the anime
	 * choosers.
	 */
	public void setPoseBoneInfoDataHashContainer(
			PoseBoneInfoDataHashContainer poseAnimeBoneInfoDataHash) {
		this.poseBoneInfoDataHashContainer = poseAnimeBoneInfoDataHash;
	}
}
