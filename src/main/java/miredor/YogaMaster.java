/*
 * Poses a skinned skeleton model in a jME window by driving each listed joint's rotation from
 * Swing slider panels, and saves and reloads poses as text files. simpleInitGame loads the bundled
 * model, sets lights and camera, and calls createDesktop. createDesktop builds the panels on the
 * Swing thread, registers one BonePoseInfo per bone key in bonePoseInfoMap, and then loads the
 * bundled default pose. Each frame simpleUpdate copies the slider angles, or animated values when
 * animation is on, into bone rotations and refreshes every BoneData; simpleRender draws the GUI
 * and, optionally, the bones. Pose files are "#key=value" lines ending at "#end_data";
 * getExportData writes them and openData reads them back through BoneInfoDataHash.
 */
package miredor;

import bone.BlenderBoneLoader;
import bone.BoneData;

import com.jme.animation.Bone;
import com.jme.app.SimpleGame;
import com.jme.input.FirstPersonHandler;
import com.jme.input.KeyBindingManager;
import com.jme.input.KeyInput;
import com.jme.input.MouseInput;
import com.jme.input.action.InputActionEvent;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.scene.state.LightState;
import com.jme.util.BoneDebugger;
import com.jmex.awt.swingui.JMEAction;
import com.jmex.awt.swingui.JMEDesktop;
import com.jmex.model.XMLparser.JmeBinaryReader;
import com.jmex.model.XMLparser.XMLtoBinary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.sourceforge.akjrcp.commons.util.FileNameUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

import utils.JMUtils;

/**
 * SimpleGame supplies rootNode, input, cam, display and lightState used below; its loop calls
 * simpleInitGame once, then simpleUpdate and simpleRender every frame.
 */
public class YogaMaster extends SimpleGame {
	private static final Logger logger = Logger.getLogger(YogaMaster.class
			.getName());

	/**
	 * Set to the bone of the last BoneData loaded in openModel; findBone hands it to
	 * BoneData.findBone as the starting point of every joint lookup.
	 */
	private Bone rootBone;
	/**
	 * One entry per loaded bone, each re-updated by updateBoneData after the frame's rotations are
	 * set; null until a model's bones have loaded.
	 */
	private BoneData[] boneDatas;
	private Node guiNode;

	/**
	 * Written by the space key on the game thread and by the "show bone" checkbox on the Swing
	 * thread; read in simpleRender to decide whether bones are drawn.
	 */
	private boolean boneOn;
	Node sceneRootNode;
	private JCheckBox overwrite;
	private JTextField fileName;
	private JTextField exportDir;
	/**
	 * Filled on the Swing thread inside createDesktop while simpleUpdate reads it on the game
	 * thread, hence the concurrent map; until it is filled, lookups return null and the frame's
	 * sync only logs warnings.
	 */
	private Map<String, BonePoseInfo> bonePoseInfoMap = new ConcurrentHashMap<String, BonePoseInfo>();
	private boolean doAnimation;
	float angle = 0;
	float add = 1;
	/**
	 * Holds the last loaded pose data so defaultAll can restore it; it starts with an empty map,
	 * so defaultAll before any load leaves every value as it is.
	 */
	private BoneInfoDataHash poseInfoDataHash = new BoneInfoDataHash(
			new HashMap());

	/**
	 * Built on the first animated frame with one PoseAnimationInfo per bone axis and kept
	 * afterwards, so toggling animation off and on resumes from the stored current values.
	 */
	private Map<String, PoseAnimationInfo> poseMap;
	/**
	 * The mesh node currently shown; openModel swaps it and sets it back if reading fails.
	 */
	private Node modelNode;

	/**
	 * Always shows the display settings dialog before the window opens; start then runs the game
	 * loop.
	 */
	public static void main(String[] args) {
		YogaMaster app = new YogaMaster();
		app.setDialogBehaviour(SimpleGame.ALWAYS_SHOW_PROPS_DIALOG);
		app.start();
	}

	/**
	 * Reads every line of the stream, closes it through try-with-resources and hands the lines to
	 * openData(List); read errors are printed and no pose is applied.
	 */
	public void openData(InputStream in) {
		try (InputStream stream = in) {
			openData(IOUtils.readLines(stream));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a pose file: each "#key=value" line before "#end_data" is collected, then every
	 * known bone's panel is updated, with any key missing from the file keeping the panel's
	 * current value.
	 */
	public void openData(List dataLines) {
		try {
			Map map = new HashMap();

			for (int i = 0; i < dataLines.size(); i++) {
				String line = (String) dataLines.get(i);
				// Lines after "#end_data" are ignored, so text appended to a saved file does not
				// affect the pose.
				if (line.equals("#end_data")) {
					break;
				}
				if (line.startsWith("#")) {
					if (line.indexOf("=") != -1) {
						// Only the text between the leading "#" and the first "=" becomes the key
						// and only the next segment the value; "#joint1_rotX=30" gives key
						// "joint1_rotX", value "30", while "#joint1_label=" splits to one piece
						// and is skipped.
						String[] strs = line.substring(1).split("=");
						if (strs.length > 1) {
							String keyName = strs[0];
							String keyValue = strs[1];
							map.put(keyName, keyValue);
							System.out.println("pud-data:" + keyName + "," + keyValue);
						}
					}
				}
			}
			// Replaces the stored data outright, so later defaultAll calls restore this file and
			// not an earlier one.
			poseInfoDataHash = new BoneInfoDataHash(map);
			String[] boneKeyNames = getBoneKeyNames();
			for (int i = 0; i < boneKeyNames.length; i++) {
				BonePoseInfo info = findBonePoseInfo(boneKeyNames[i]);
				if (info != null) {
					// Each current slider value is passed as the default, so a bone whose keys are
					// absent keeps its angle; values outside -180..180 are clamped by the slider's
					// fixed range.
					info.setAngleX(poseInfoDataHash.getRotX(boneKeyNames[i],
							info.getAngleX()));
					info.setAngleY(poseInfoDataHash.getRotY(boneKeyNames[i],
							info.getAngleY()));
					info.setAngleZ(poseInfoDataHash.getRotZ(boneKeyNames[i],
							info.getAngleZ()));

					info.setMinAngleX(poseInfoDataHash.getMinRotX(
							boneKeyNames[i], info.getMinAngleX()));
					info.setMinAngleY(poseInfoDataHash.getMinRotY(
							boneKeyNames[i], info.getMinAngleY()));
					info.setMinAngleZ(poseInfoDataHash.getMinRotZ(
							boneKeyNames[i], info.getMinAngleZ()));

					info.setMaxAngleX(poseInfoDataHash.getMaxRotX(
							boneKeyNames[i], info.getMaxAngleX()));
					info.setMaxAngleY(poseInfoDataHash.getMaxRotY(
							boneKeyNames[i], info.getMaxAngleY()));
					info.setMaxAngleZ(poseInfoDataHash.getMaxRotZ(
							boneKeyNames[i], info.getMaxAngleZ()));

					// Lock and label are always reset: a bone without a "_lock" key becomes
					// unlocked, and a missing label makes the panel show the bone key again.
					info.setLocked(poseInfoDataHash.isLocked(boneKeyNames[i]));
					info.setLabelName(poseInfoDataHash.getLabelName(boneKeyNames[i]));
				} else {
					logger.warning("no pose info:" + boneKeyNames[i]);
				}
			}

		} catch (Exception e) {
			// A non-integer value such as "30.5" throws from Integer.parseInt and ends up here,
			// leaving bones before it updated and the rest untouched.
			e.printStackTrace();
		}
	}

	/**
	 * Turns the path into a file URL; on Windows "C:\m\a.xml" becomes "/C:/m/a.xml", giving the
	 * URL file:/C:/m/a.xml.
	 */
	public void openModel(File file) {
		try {
			char separatorChar = File.separator.charAt(0);
			String path = file.getAbsolutePath().replace(separatorChar, '/');
			System.out.println(path);
			if (!path.startsWith("/")) {
				path = "/" + path;
			}

			openModel(new URL("file", "", path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The URL is opened twice: once to build the mesh and once to read the bones. Any previous
	 * model node is detached first, and attached again when the file cannot be read or converted;
	 * its bones are detached once the new mesh is loaded.
	 */
	public void openModel(URL xmlFile) {
		if (modelNode != null) {
			rootNode.detachChild(modelNode);
		}
		XMLtoBinary converter = new XMLtoBinary();
		JmeBinaryReader jbr = new JmeBinaryReader();
		jbr.setProperty("bound", "box");

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		Node shownNode = modelNode;
		modelNode = null;
		try (InputStream inStream = xmlFile.openStream()) {
			// The skeleton XML is rewritten to mesh XML, converted to jME binary, then read back
			// as a Node with box bounds.
			byte[] result = BlenderBoneLoader.skeltonMeshToMesh(inStream);
			converter.sendXMLtoBinary(new ByteArrayInputStream(result), buf);
			modelNode = jbr.loadBinaryFormat(new ByteArrayInputStream(buf
					.toByteArray()));
			logger.info("modelNode-scale:" + modelNode.getLocalScale());
		} catch (IOException e) {
			modelNode = shownNode;
			rootNode.attachChild(modelNode);
			throw new RuntimeException(e);
		}

		printInfo(modelNode);

		rootNode.attachChild(modelNode);
		// The model and its first child are reset to identity rotation and unit scale so the
		// bones, not the file's transform, decide the pose.
		modelNode.setLocalRotation(new Quaternion());
		Node noodle = ((Node) modelNode.getChild(0));
		logger.info("default-scale:" + noodle.getLocalScale());
		noodle.setLocalScale(1F);
		noodle.setLocalRotation(new Quaternion());
		// The previous bones hang directly under rootNode, so they are detached before boneDatas
		// is replaced.
		for (int i = 0; boneDatas != null && i < boneDatas.length; i++) {
			rootNode.detachChild(boneDatas[i].getBone());
		}
		try {
			// A fresh stream is needed because the first one was consumed by the mesh conversion.
			InputStream inStream = xmlFile.openStream();
			boneDatas = BlenderBoneLoader.loadBone(inStream);
			logger.info("boneData loaded:" + boneDatas.length);
			for (int i = 0; i < boneDatas.length; i++) {
				BoneData boneData = boneDatas[i];
				rootNode.attachChild(boneData.getBone());
				// Overwritten on every pass, so after the loop it holds the bone of the last
				// BoneData in the array.
				rootBone = boneData.getBone();
				try {
					logger.info("bone-name:" + boneData.getName());
					logger.info("" + noodle.getChild(boneData.getName()));
					// Skin geometry is matched to a bone purely by equal name under the model's
					// first child; a bone without such a child gets no skin and only a warning.
					Geometry geometry = (Geometry) noodle.getChild(boneData
							.getName());
					if (geometry != null) {
						logger.info("geo:" + geometry.getLocalScale());
						boneData.setSkin((Geometry) noodle.getChild(boneData
								.getName()));
						boneData.update();
					} else {
						logger.warning("null geo:" + boneData.getName());

					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The chosen root bone is moved to the origin and turned half a turn about the Y axis.
		Quaternion q = new Quaternion();
		q.fromAngles(0, FastMath.PI, 0);
		if (rootBone == null) {
			logger
					.warning("maybe you dont use skelton save mode or not set armature as parent");
		} else {
			rootBone.setLocalTranslation(0, 0, 0);
			rootBone.setLocalRotation(q);
			logger.info("rootBone-loc:" + rootBone.getLocalTranslation());
		}

		modelNode.updateRenderState();
	}

	/**
	 * input must be the FirstPersonHandler that SimpleGame sets up; the cast fails otherwise.
	 */
	public void enableKeyboardInput(boolean b) {

		logger.info("set key input:" + b);
		((FirstPersonHandler) input).getKeyboardLookHandler().setEnabled(b);

	}

	/**
	 * Builds the orthographic GUI node and its JMEDesktop on the game thread, then fills the
	 * desktop with Swing widgets on the Swing thread.
	 */
	public void createDesktop() {
		guiNode = new Node("gui");
		guiNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		final JMEDesktop desktop = new JMEDesktop("desktop", 420, 750, input);
		desktop.getJDesktop().setBackground(new Color(1F, 1F, 1F, 1F));
		guiNode.attachChild(desktop);
		// Centres the 420 by 750 desktop at (210, 395), shifting it 20 pixels up from the centre.
		desktop.getLocalTranslation().set(
				desktop.getJDesktop().getSize().width / 2,
				desktop.getJDesktop().getSize().height / 2 + 20, 0);

		// Swing components are created on the Swing thread; the joint panels and the default pose
		// therefore appear some frames after simpleInitGame returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				desktop.getJDesktop().setBackground(
						new Color(0F, 0F, 1F, 0F));

				JPanel panel = new JPanel();
				desktop.getJDesktop().add(panel);

				JButton button = new JButton("model");
				panel.add(button);
				// On the game loop's thread, as the frames pose the bones that openModel skins.
				button.addActionListener(new MD5YogaMaster.ErrorCatchingGLActionListener() {
					public void doGLAction(final ActionEvent e) {
						openModel();
					}
				});
				panel.setLayout(new FlowLayout());

				JButton browserButton = new JButton("browser");
				browserButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						chooseEexportDir(desktop.getJDesktop());
					}
				});

				panel.add(browserButton);
				exportDir = new JTextField();
				exportDir.setColumns(16);
				// The export folder defaults to the documents folder on Windows and to the user's
				// home elsewhere.
				if (SystemUtils.IS_OS_WINDOWS) {
					exportDir.setText(FileNameUtils.getMyDocumentsPath());
				} else {
					exportDir.setText(System.getProperty("user.home"));
				}

				panel.add(exportDir);

				panel.setLocation(0, 0);
				// The top panel takes the first 330 pixels; the joint scroll pane is placed right
				// below it.
				panel.setSize(desktop.getJDesktop().getWidth(), 330);

				final JCheckBox boneCheckBox = new JCheckBox("show bone");
				panel.add(boneCheckBox);
				boneCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						boneOn = ((JCheckBox) e.getSource()).isSelected();
					}
				});
				// The second listener runs through jME's input so the GUI node's render state is
				// refreshed on the game side after the checkbox toggles.
				boneCheckBox.addActionListener(new JMEAction("my action",
						input) {
					public void performAction(final InputActionEvent evt) {
						logger.info("updated");
						guiNode.updateRenderState();
					}
				});

				fileName = new JTextField();
				fileName.setText("pose_data");
				fileName.setColumns(12);
				panel.add(fileName);

				JButton save = new JButton("save");
				panel.add(save);

				// While the pointer is over the top panel, keyboard camera movement is switched
				// off so typing in its text fields does not move the camera.
				panel.addMouseListener(new MouseListener() {
					public void mouseClicked(MouseEvent arg0) {
					}

					public void mouseEntered(MouseEvent me) {
						enableKeyboardInput(false);
					}

					public void mouseExited(MouseEvent me) {
						enableKeyboardInput(true);
					}

					public void mousePressed(MouseEvent arg0) {
					}

					public void mouseReleased(MouseEvent arg0) {
					}
				});

				// Reads overwrite when clicked; the checkbox is created a few lines below, before
				// the panel can be shown.
				save.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						save(fileName.getText(), overwrite.isSelected());
					}
				});

				overwrite = new JCheckBox("ow");
				overwrite.setToolTipText("overwrite or not");
				panel.add(overwrite);

				JButton loadButton = new JButton("load");
				panel.add(loadButton);
				loadButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						openData();

					}
				});

				JButton randomButton = new JButton("R");
				randomButton.setToolTipText("random it");
				randomButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						randomAll();
					}
				});
				panel.add(randomButton);

				JButton defaultButton = new JButton("D");
				defaultButton
						.setToolTipText("back to default readed data");
				defaultButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						defaultAll();
					}
				});
				panel.add(defaultButton);

				// A Swing component has one parent, so adding randomButton again moves the "R"
				// button after "D".
				panel.add(randomButton);

				JButton zeroButton = new JButton("Z");
				zeroButton.setToolTipText("set all value to zero");
				zeroButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						zeroAll();
					}
				});
				panel.add(zeroButton);

				final JCheckBox animeCheckBox = new JCheckBox("Anime");
				animeCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent arg0) {
						switchAnime(((JCheckBox) arg0.getSource())
								.isSelected());

					}

				});
				panel.add(animeCheckBox);

				JPanel jointsPanel = new JPanel();
				jointsPanel.setLayout(new GridLayout(0, 1));
				String[] boneKeyNames = getBoneKeyNames();

				// The first key, joint0, gets a root-type panel in the top panel; every other bone
				// goes into the scrolling joint list.
				for (int i = 0; i < boneKeyNames.length; i++) {
					if (i == 0) {
						BonePoseInfo info = new BonePoseInfo(true);
						info.setName(boneKeyNames[i]);
						panel.add(info);
						bonePoseInfoMap.put(info.getName(), info);
					} else {
						BonePoseInfo info = new BonePoseInfo(false);
						info.setName(boneKeyNames[i]);
						jointsPanel.add(info);
						bonePoseInfoMap.put(info.getName(), info);
					}
				}

				JScrollPane pane = new JScrollPane(jointsPanel);
				desktop.getJDesktop().add(pane);
				pane.setLocation(0, 330);
				pane.setSize(420, 400);
				pane.setVisible(true);

				desktop.getJDesktop().updateUI();
				logger.info("desktop updated");
				logger.info("top-panel:" + panel.getSize());
				logger.info("desktop" + desktop.getJDesktop().getSize());

				// Loads the bundled default pose once all panels exist, since openData updates
				// only panels already in bonePoseInfoMap.
				openData(getClass().getResourceAsStream(
						"/miredor/default_pose.txt"));

			}
		});
		// Never culled and unlit so the desktop quad always draws with its own colours.
		guiNode.setCullMode(Spatial.CULL_NEVER);
		guiNode.setLightCombineMode(LightState.OFF);
		guiNode.updateRenderState();
		guiNode.updateGeometricState(0, true);
		MouseInput.get().setCursorVisible(true);
	}

	/**
	 * Lets the user pick a folder only; cancelling or a null selection leaves the export field
	 * unchanged.
	 */
	private void chooseEexportDir(Component parent) {
		JFileChooser jfc = new JFileChooser("choose export");
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		jfc.setVisible(true);

		int returnVal = jfc.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File selectedFile = jfc.getSelectedFile();
			if (selectedFile != null) {
				exportDir.setText(selectedFile.getAbsolutePath());
			}
		}

	}

	/**
	 * FileDialog is modal, so setVisible blocks until the user closes it; getFile is null on
	 * cancel and then nothing loads. The temporary frame is disposed either way.
	 */
	public void openModel() {
		Frame frame = new Frame();
		FileDialog filedialog = new FileDialog(frame, "load model");
		filedialog.setVisible(true);

		String fname;
		if ((fname = filedialog.getFile()) != null) {
			openModel(new File(filedialog.getDirectory(), fname));
		}

		frame.dispose();
	}

	/**
	 * Same dialog flow as openModel(); the opened stream is closed inside openData(InputStream).
	 */
	public void openData() {
		Frame frame = new Frame();
		FileDialog filedialog = new FileDialog(frame, "load pose");
		filedialog.setVisible(true);

		String fname;
		if ((fname = filedialog.getFile()) != null) {
			File poseFile = new File(filedialog.getDirectory(), fname);
			try {
				openData(new FileInputStream(poseFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		frame.dispose();
	}

	private void switchAnime(boolean selected) {
		doAnimation = selected;
	}

	/**
	 * Reapplies angles and limits from the last loaded data, but leaves lock states and labels as
	 * they are now.
	 */
	private void defaultAll() {
		String[] boneKeyNames = getBoneKeyNames();
		for (int i = 0; i < boneKeyNames.length; i++) {
			BonePoseInfo info = findBonePoseInfo(boneKeyNames[i]);
			if (info != null) {
				info.setAngleX(poseInfoDataHash.getRotX(boneKeyNames[i], info
						.getAngleX()));
				info.setAngleY(poseInfoDataHash.getRotY(boneKeyNames[i], info
						.getAngleY()));
				info.setAngleZ(poseInfoDataHash.getRotZ(boneKeyNames[i], info
						.getAngleZ()));

				info.setMinAngleX(poseInfoDataHash.getMinRotX(boneKeyNames[i],
						info.getMinAngleX()));
				info.setMinAngleY(poseInfoDataHash.getMinRotY(boneKeyNames[i],
						info.getMinAngleY()));
				info.setMinAngleZ(poseInfoDataHash.getMinRotZ(boneKeyNames[i],
						info.getMinAngleZ()));

				info.setMaxAngleX(poseInfoDataHash.getMaxRotX(boneKeyNames[i],
						info.getMaxAngleX()));
				info.setMaxAngleY(poseInfoDataHash.getMaxRotY(boneKeyNames[i],
						info.getMaxAngleY()));
				info.setMaxAngleZ(poseInfoDataHash.getMaxRotZ(boneKeyNames[i],
						info.getMaxAngleZ()));
			} else {
				logger.warning("no pose info:" + boneKeyNames[i]);
			}
		}
	}

	/**
	 * Zeroes only the angles; min and max limits are kept.
	 */
	private void zeroAll() {
		String[] boneKeyNames = getBoneKeyNames();
		for (int i = 0; i < boneKeyNames.length; i++) {
			BonePoseInfo info = findBonePoseInfo(boneKeyNames[i]);
			if (info != null) {
				info.setAngleX(0);
				info.setAngleY(0);
				info.setAngleZ(0);
			} else {
				logger.warning("no pose info:" + boneKeyNames[i]);
			}
		}

	}

	/**
	 * Randomises every unlocked bone within each axis's own min and max.
	 */
	public void randomAll() {
		String[] boneKeyNames = getBoneKeyNames();
		for (int i = 0; i < boneKeyNames.length; i++) {
			BonePoseInfo info = findBonePoseInfo(boneKeyNames[i]);
			if (!info.isLocked()) {
				info.random();
			}
		}
	}

	/**
	 * Writes the pose text to name + ".txt" in the export folder, replacing any file there when
	 * override is true.
	 */
	public void save(String name, boolean override) {
		String data = getExportData();

		File exportedFile = new File(exportDir.getText(), name + ".txt");

		// Without override the path comes from FileNameUtils.getNotFoundFileName, and its name
		// without extension is put back into the file field so the next save starts from it.
		if (!override) {
			String savedName = FileNameUtils.getNotFoundFileName(exportedFile);
			logger.info("savedName:" + savedName);
			exportedFile = new File(savedName);
			fileName.setText(FileNameUtils
					.getRemovedExtensionName(exportedFile.getName()));
		}

		try {
			FileUtils.writeStringToFile(exportedFile, data);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Order matters: the model loads first so the bones exist, and the desktop is built after it.
	 */
	protected void simpleInitGame() {
		System.out.println(cam.getLeft() + "," + cam.getUp());
		// Space toggles bone drawing, numpad 1 resets the camera and numpad 3 only prints.
		KeyBindingManager.getKeyBindingManager().set("bones", KeyInput.KEY_SPACE);
		KeyBindingManager.getKeyBindingManager().set("num1", KeyInput.KEY_NUMPAD1);
		KeyBindingManager.getKeyBindingManager().set("num3", KeyInput.KEY_NUMPAD3);
		((FirstPersonHandler) input).getMouseLookHandler().setEnabled(false);

		sceneRootNode = new Node("sceneRootNode");
		rootNode.attachChild(sceneRootNode);

		{ // load model
			URL url = this.getClass().getResource("/miredor/models/man1.xml");
			openModel(url);

		}

		// init lights
		{
			LightState lightState = display.getRenderer().createLightState();
			lightState.attach(JMUtils.createLight(new Vector3f(0f, 7f, -25f)));
			lightState.attach(JMUtils.createLight(new Vector3f(0f, 7f, 25f)));
			// SimpleGame's default lights are removed and the two lights at z=-25 and z=25 are
			// used instead.
			this.lightState.detachAll();
			rootNode.setRenderState(lightState);

		}

		createDesktop();
		cam.setLocation(new Vector3f(4.5f, 0, -19));
		cam.setDirection(new Vector3f(0f, 0f, 1f));
		cam.setLeft(new Vector3f(-1, 0f, 0f));
		cam.update();
		logger.info("" + cam.getDirection());
	}

	/**
	 * Fixed set and order of posed bones shared by the GUI, pose files, export and animation;
	 * index 0 (joint0) is treated as the root.
	 */
	public String[] getBoneKeyNames() {
		String[] boneKeyNames = new String[] {
				"joint0",
				"joint1", "joint2", "joint3", "joint5", "joint7", "joint11",
				"joint30", "joint4", "joint6", "joint10", "joint14",
				"joint57",
				"joint13", "joint9", "joint46", "joint12", "joint8" };

		return boneKeyNames;
	}

	/**
	 * Prints the scene tree; for a TriMesh it prints each batch's vertex count and warns about
	 * batches without a vertex buffer.
	 */
	public void printInfo(Spatial spatial) {
		if (spatial instanceof Node) {
			Node node = (Node) spatial;

			System.out.println("node:" + node.getName());
			for (int i = 0; i < node.getQuantity(); i++) {
				printInfo(node.getChild(i));
			}
		} else if (spatial instanceof TriMesh) {
			TriMesh triMesh = (TriMesh) spatial;
			int batchCount = triMesh.getBatchCount();
			System.out.println("triMesh:" + triMesh.getName());
			for (int i = 0; i < batchCount; i++) {
				System.out.println(triMesh.getVertexBuffer(i));
				if (triMesh.getVertexBuffer(i) != null) {
					// Three floats per vertex, so a buffer capacity of 300 prints 100.
					System.out.println(i + "="
							+ triMesh.getVertexBuffer(i).capacity() / 3);
				} else {
					logger.warning("have empty batch make crash"
							+ triMesh.getName());
				}
			}
		}
	}

	/**
	 * Every child of the given bone must itself be a Bone, otherwise the cast throws.
	 */
	public void printBone(Bone bone) {
		System.out
				.println(bone.getName() + "," + bone.getLocalTranslation() + "");
		for (int i = 0; i < bone.getQuantity(); i++) {
			printBone((Bone) bone.getChild(i));
		}
	}

	/**
	 * Runs each frame after input handling: handles key commands, then sets every bone rotation
	 * and refreshes all BoneData.
	 */
	protected void simpleUpdate() {
		if (KeyBindingManager.getKeyBindingManager().isValidCommand("bones",
				false)) {
			boneOn = !boneOn;
		}
		if (KeyBindingManager.getKeyBindingManager().isValidCommand("num1_ctrl", false)) {
			System.out.println("num1_c");
		} else if (KeyBindingManager.getKeyBindingManager().isValidCommand("num1", false)) {
			cam.setLocation(new Vector3f(0, 0f, -19f));
			cam.setDirection(new Vector3f(0f, 0f, 1f));
			cam.setLeft(new Vector3f(-1, 0f, 0f));
			System.out.println("num1");
		} else if (KeyBindingManager.getKeyBindingManager().isValidCommand("num3", false)) {
			System.out.println("num3");
		}

		// When animating, each axis swings between 0 and its slider angle instead of jumping
		// there.
		if (doAnimation) {

			int total = 150;
			if (poseMap == null) {
				poseMap = new HashMap<String, PoseAnimationInfo>();
				String[] boneKeyNames = getBoneKeyNames();
				for (int i = 0; i < boneKeyNames.length; i++) {
					poseMap.put(BoneInfoDataHash.getRotKey(boneKeyNames[i],
							BoneInfoDataHash.X), new PoseAnimationInfo());
					poseMap.put(BoneInfoDataHash.getRotKey(boneKeyNames[i],
							BoneInfoDataHash.Y), new PoseAnimationInfo());
					poseMap.put(BoneInfoDataHash.getRotKey(boneKeyNames[i],
							BoneInfoDataHash.Z), new PoseAnimationInfo());
				}
			}

			String[] boneKeyNames = getBoneKeyNames();
			for (int i = 0; i < boneKeyNames.length; i++) {
				BonePoseInfo info = findBonePoseInfo(boneKeyNames[i]);
				Bone bone = findBone(boneKeyNames[i]);
				if (info != null && bone != null) {

					PoseAnimationInfo xInfo = poseMap
							.get(BoneInfoDataHash.getRotKey(boneKeyNames[i],
									BoneInfoDataHash.X));
					float endx = info.getAngleX();
					xInfo.setEnd(endx);
					// Step per frame is a 150th of the target, so from 0 a 30-degree angle moves
					// 0.2 degrees a frame and arrives after 150 frames.
					xInfo.setAddition(Math.abs(endx) / total);

					PoseAnimationInfo yInfo = poseMap
							.get(BoneInfoDataHash.getRotKey(boneKeyNames[i],
									BoneInfoDataHash.Y));
					float endy = info.getAngleY();
					yInfo.setEnd(endy);
					yInfo.setAddition(Math.abs(endy) / total);

					PoseAnimationInfo zInfo = poseMap
							.get(BoneInfoDataHash.getRotKey(boneKeyNames[i],
									BoneInfoDataHash.Z));
					float endz = info.getAngleZ();
					zInfo.setEnd(endz);
					zInfo.setAddition(Math.abs(endz) / total);

					// The rotation uses the value from before this frame's step, converted from
					// degrees to radians.
					Quaternion q = new Quaternion();
					q.fromAngles(xInfo.getCurrent() * FastMath.DEG_TO_RAD,
							yInfo.getCurrent() * FastMath.DEG_TO_RAD, zInfo
									.getCurrent()
									* FastMath.DEG_TO_RAD);
					bone.setLocalRotation(q);

					xInfo.update();
					yInfo.update();
					zInfo.update();

				} else {
					if (info == null) {
						logger.info("info not found:" + boneKeyNames[i]);
					}
					if (bone == null) {
						logger.info("bone not found:" + boneKeyNames[i]);
					}
				}

			}

			updateBoneData();

		} else {
			// Without animation, slider angles are copied straight into the bones each frame.
			String[] boneKeyNames = getBoneKeyNames();
			for (int i = 0; i < boneKeyNames.length; i++) {
				syncBoneAngle(boneKeyNames[i]);
			}
			updateBoneData();
		}

	}

	/**
	 * Converts the three slider degrees to radians and replaces the bone's local rotation; a
	 * missing bone or panel is only logged.
	 */
	private void syncBoneAngle(String boneKeyName) {
		Bone bone = findBone(boneKeyName);
		BonePoseInfo info = findBonePoseInfo(boneKeyName);
		if (bone != null && info != null) {
			Quaternion q = new Quaternion();
			q.fromAngles(info.getAngleX() * FastMath.DEG_TO_RAD, info
					.getAngleY()
					* FastMath.DEG_TO_RAD, info.getAngleZ() * FastMath.DEG_TO_RAD);
			bone.setLocalRotation(q);

		} else {
			logger.warning("no bone or info:" + boneKeyName);
		}

	}

	private BonePoseInfo findBonePoseInfo(String string) {

		return bonePoseInfoMap.get(string);
	}

	/**
	 * Requires boneDatas to be loaded; each frame calls update on every entry after rotations
	 * change.
	 */
	public void updateBoneData() {
		for (int i = 0; i < boneDatas.length; i++) {
			BoneData boneData = boneDatas[i];
			boneData.update();
		}

	}

	public Bone findBone(String string) {
		return BoneData.findBone(rootBone, string);
	}

	/**
	 * The GUI is drawn each frame; bones are overlaid only while boneOn is set.
	 */
	protected void simpleRender() {
		display.getRenderer().draw(guiNode);

		if (boneOn) {
			BoneDebugger.drawBones(rootNode, display.getRenderer(), true);
		}
	}

	/**
	 * Builds the pose file text in the format openData reads: for each enabled bone, rotation, min
	 * and max per axis, a label line, a lock line only when locked, and a closing "#end_data".
	 */
	public String getExportData() {
		System.out.println("exportdata");

		String data = "";
		try {
			String scriptMode = "";
			String scriptCodeData = "";
			String dateMode = "";

			String[] boneKeyNames = getBoneKeyNames();

			for (int i = 0; i < boneKeyNames.length; i++) {
				BonePoseInfo info = findBonePoseInfo(boneKeyNames[i]);

				// isEnabled is the panel's Swing state, which nothing here turns off, so every
				// bone is exported.
				if (info.isEnabled()) {
					dateMode += "#"
							+ BoneInfoDataHash.getRotKey(boneKeyNames[i],
									BoneInfoDataHash.X) + "="
							+ info.getAngleX() + "\r\n";
					dateMode += "#"
							+ BoneInfoDataHash.getMinRotKey(boneKeyNames[i],
									BoneInfoDataHash.X) + "="
							+ info.getMinAngleX() + "\r\n";
					dateMode += "#"
							+ BoneInfoDataHash.getMaxRotKey(boneKeyNames[i],
									BoneInfoDataHash.X) + "="
							+ info.getMaxAngleX() + "\r\n";

					dateMode += "#"
							+ BoneInfoDataHash.getRotKey(boneKeyNames[i],
									BoneInfoDataHash.Y) + "="
							+ info.getAngleY() + "\r\n";
					dateMode += "#"
							+ BoneInfoDataHash.getMinRotKey(boneKeyNames[i],
									BoneInfoDataHash.Y) + "="
							+ info.getMinAngleY() + "\r\n";
					dateMode += "#"
							+ BoneInfoDataHash.getMaxRotKey(boneKeyNames[i],
									BoneInfoDataHash.Y) + "="
							+ info.getMaxAngleY() + "\r\n";

					dateMode += "#"
							+ BoneInfoDataHash.getRotKey(boneKeyNames[i],
									BoneInfoDataHash.Z) + "="
							+ info.getAngleZ() + "\r\n";
					dateMode += "#"
							+ BoneInfoDataHash.getMinRotKey(boneKeyNames[i],
									BoneInfoDataHash.Z) + "="
							+ info.getMinAngleZ() + "\r\n";
					dateMode += "#"
							+ BoneInfoDataHash.getMaxRotKey(boneKeyNames[i],
									BoneInfoDataHash.Z) + "="
							+ info.getMaxAngleZ() + "\r\n";

					// getLabelName falls back to the bone key, so a label line is always written
					// and round-trips through openData.
					dateMode += "#"
							+ BoneInfoDataHash.getLabelKey(boneKeyNames[i])
							+ "=" + info.getLabelName() + "\r\n";

					if (info.isLocked()) {
						dateMode += "#"
								+ BoneInfoDataHash.getLockKey(boneKeyNames[i])
								+ "=" + "1" + "\r\n";
					}

					scriptMode += "bone=pose.bones['" + boneKeyNames[i] + "']"
							+ "\r\n";
					Quaternion q = info.getBlenderQuaternion();
					scriptMode += "bone.quat=Quaternion(" + q.w + "," + q.x
							+ "," + q.y + "," + q.z + ")" + "\r\n";

					scriptMode += "bone.insertKey(obj,newFrame,Pose.ROT)"
							+ "\r\n";

				}

			}

			dateMode += "#end_data" + "\r\n";

			data += dateMode;
			data += scriptCodeData;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Swings one axis value between start (0) and end, stepping by addition and reversing at
	 * either bound.
	 */
	public class PoseAnimationInfo {
		private float current;
		private float start = 0;
		private float end;
		private int direction = 1;
		private float addition;

		public float getCurrent() {
			return current;
		}

		public void setCurrent(float current) {
			this.current = current;
		}

		public float getStart() {
			return start;
		}

		public void setStart(float start) {
			this.start = start;
		}

		public float getEnd() {
			return end;
		}

		public void setEnd(float end) {
			this.end = end;
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}

		public float getAddition() {
			return addition;
		}

		public void setAddition(float addition) {
			this.addition = addition;
		}

		/**
		 * With end 30 and addition 0.2, current climbs to 30, is clamped there and reverses, then
		 * falls to 0, clamps and climbs again.
		 */
		public void update() {
			current += addition * direction;
			if (end > start) {
				if (current >= end || current <= start) {
					direction *= -1;
					if (current >= end) {
						current = end;
					} else if (current <= start) {
						current = start;
					}
				}
			} else {
				// For end below start, say -30, the first step from 0 goes to 0.2, which flips
				// direction and clamps to 0; after that current runs down to -30 and back. With
				// end 0 the step is 0 and the value stays 0.
				if (current <= end || current >= start) {
					direction *= -1;
				}
				if (current <= end) {
					current = end;
				} else if (current >= start) {
					current = start;
				}
			}
		}
	}

	/**
	 * One joint's control panel: lock box, label and three axis sliders, the sliders holding the
	 * angles in degrees.
	 */
	public class BonePoseInfo extends JPanel {
		private String keyName;
		private String labelName;
		JCheckBox lock;
		JLabel label;
		SliderControl controlX;
		SliderControl controlY;
		SliderControl controlZ;
		public boolean root;

		/**
		 * Returns the bone key when no label has been set.
		 */
		public String getLabelName() {
			if (labelName == null) {
				return keyName;
			}
			return labelName;
		}

		public void setLabelName(String labelName) {
			this.labelName = labelName;
			if (labelName == null) {
				label.setText(keyName);
			} else {
				label.setText(this.labelName);
			}
		}

		public boolean isLocked() {
			return lock.isSelected();
		}

		public void setLocked(boolean locked) {
			lock.setSelected(locked);
		}

		/**
		 * Builds a quaternion from the slider angles after remapping some joints' axes and signs,
		 * with negative degrees shifted into 0..360.
		 */
		public Quaternion getBlenderQuaternion() {

			Quaternion q = new Quaternion();
			float angleX = getAngleX();
			float angleY = getAngleY();
			float angleZ = getAngleZ();
			// The root keeps its three slider angles unchanged.
			if (isRoot()) {
				angleX = getAngleX();
				angleY = getAngleY();
				angleZ = getAngleZ();
				float rot1 = 0;
				float rot2 = 0;
				float rot3 = 0;
				if (angleZ != 0) {
					if (angleZ > 90 || angleZ < -90) {
						int scope = 1;
						if (angleZ < 0) {
							scope *= -1;
						}
						rot1 = (float) (angleZ * scope * 16.553055 / 90);
						rot2 = (float) (90 * scope * 16.553055 / 90)
								- (float) ((angleZ - (90 * scope)) * 16.553055 / 90);

					} else {
						rot1 = (float) (angleZ * 16.553055 / 90);
						rot2 = (float) (angleZ * 16.553055 / 90);
					}

				}

			} else {

				// diff is only logged, where the loaded skeleton holds joint0 and this key's bone
				// (whose parent must be a Bone); a model without them is saved all the same.
				Bone joint0 = findBone("joint0");
				Bone current = findBone(keyName);
				if (joint0 != null && current != null) {
					Vector3f root = joint0.getBindMatrix()
							.toTranslationVector();
					logger.info("root:" + root);
					Bone parent = (Bone) current.getParent();
					Vector3f diff = (current.getBindMatrix().toTranslationVector()
							.subtract(root)).subtract(parent.getBindMatrix()
							.toTranslationVector().subtract(root));

					logger.info(keyName + ",diff=" + diff);
				}
				if (FastMath.abs(angleZ) >= FastMath.abs(angleX)
						&& FastMath.abs(angleZ) >= FastMath.abs(angleY)) {

				}
				// Joints 1 to 3 mirror X and Z.
				if (keyName.equals("joint1") || keyName.equals("joint2")
						|| keyName.equals("joint3")) {
					angleX *= -1;
					angleZ *= -1;
				}
				// Axes rotate so X takes Z, Y takes X and Z takes Y; joint4 then negates X. With
				// (10, 20, 30) joint4 gives (-30, 10, 20), which the wrap below makes (330, 10,
				// 20).
				if (keyName.equals("joint4") || keyName.equals("joint5")) {
					float temp = angleZ;
					angleZ = angleY;
					angleY = angleX;
					angleX = temp;
					if (keyName.equals("joint4")) {
						angleX *= -1;
					}
				}
				// Same axis rotation as joints 4 and 5; joints 6 and 10 then negate Y.
				if (keyName.equals("joint7") || keyName.equals("joint6")
						|| keyName.equals("joint10")
						|| keyName.equals("joint11")) {
					float temp = angleZ;
					angleZ = angleY;
					angleY = angleX;
					angleX = temp;
					if (keyName.equals("joint6") || keyName.equals("joint10")) {
						angleY *= -1;
					}
				}

			}

			// Adding 360 keeps the same rotation; -45 becomes 315.
			if (angleX < 0) {
				angleX += 360;
			}
			if (angleY < 0) {
				angleY += 360;
			}
			if (angleZ < 0) {
				angleZ += 360;
			}

			q.fromAngles(angleX * FastMath.DEG_TO_RAD, angleY
					* FastMath.DEG_TO_RAD, angleZ * FastMath.DEG_TO_RAD);

			return q;
		}

		public void setAngleX(int x) {
			controlX.setValue(x);
		}

		public int getAngleX() {
			return controlX.getValue();
		}

		public void setAngleY(int x) {
			controlY.setValue(x);
		}

		public int getAngleY() {
			return controlY.getValue();
		}

		public void setAngleZ(int x) {
			controlZ.setValue(x);
		}

		public int getAngleZ() {
			return controlZ.getValue();
		}

		public void setMinAngleX(int x) {
			controlX.setMin(x);
		}

		public int getMinAngleX() {
			return controlX.getMin();
		}

		public void setMinAngleY(int x) {
			controlY.setMin(x);
		}

		public int getMinAngleY() {
			return controlY.getMin();
		}

		public void setMinAngleZ(int x) {
			controlZ.setMin(x);
		}

		public int getMinAngleZ() {
			return controlZ.getMin();
		}

		public void setMaxAngleX(int x) {
			controlX.setMax(x);
		}

		public int getMaxAngleX() {
			return controlX.getMax();
		}

		public void setMaxAngleY(int x) {
			controlY.setMax(x);
		}

		public int getMaxAngleY() {
			return controlY.getMax();
		}

		public void setMaxAngleZ(int x) {
			controlZ.setMax(x);
		}

		public int getMaxAngleZ() {
			return controlZ.getMax();
		}

		/**
		 * b marks the root panel: it gets no border, and its sliders get 90 and -90 buttons in
		 * place of min and max fields.
		 */
		public BonePoseInfo(boolean b) {

			this.root = b;
			label = new JLabel();
			lock = new JCheckBox("lock");

			this.setLayout(new BorderLayout());
			JPanel panel = new JPanel();
			this.add(panel, BorderLayout.NORTH);
			panel.setLayout(new FlowLayout());

			if (!b) {
				this.setBorder(new LineBorder(Color.black));
			}

			panel.add(lock);
			panel.add(label);

			JPanel panel3 = new JPanel();
			this.add(panel3, BorderLayout.CENTER);
			panel3.setLayout(new GridLayout(3, 0));
			controlX = new SliderControl("X", b);

			panel3.add(controlX);
			controlY = new SliderControl("Y", b);
			panel3.add(controlY);
			controlZ = new SliderControl("Z", b);
			panel3.add(controlZ);

		}

		/**
		 * Overrides Component.getName so the panel's name is the bone key used in bonePoseInfoMap.
		 */
		public String getName() {
			return keyName;
		}

		public void setName(String text) {
			this.keyName = text;
			if (labelName == null) {
				label.setText(text);
			}
			label.setToolTipText(text);
		}

		public boolean isRoot() {
			return root;
		}

		public void setRoot(boolean root) {
			this.root = root;
		}

		public void random() {
			controlX.random();
			controlY.random();
			controlZ.random();
		}
	}

	/**
	 * One axis: a slider fixed at -180..180 plus buttons, and min and max limits that bound only
	 * random values.
	 */
	public class SliderControl extends JPanel {
		JTextField min;
		JTextField max;
		JButton randomButton;
		JButton zeroButton;
		JSlider slider;
		/**
		 * Limits used by random; they stay within the slider's range only if the user keeps them
		 * there.
		 */
		int minValue = -180;
		int maxValue = 180;

		/**
		 * Passes the enabled state to every child control.
		 */
		public void setEnabled(boolean b) {
			randomButton.setEnabled(b);
			zeroButton.setEnabled(b);
			min.setEnabled(b);
			max.setEnabled(b);
			slider.setEnabled(b);
		}

		public int getMin() {
			return minValue;
		}

		public int getMax() {
			return maxValue;
		}

		private boolean rootType;

		public SliderControl(String name, boolean rootType) {
			this.rootType = rootType;
			this.setLayout(new FlowLayout());

			slider = createSlider(name);

			JPanel panel2 = new JPanel();
			panel2.setLayout(new GridLayout(0, 4));
			randomButton = new JButton("R");
			randomButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					random();
				}
			});
			zeroButton = new JButton("0");
			zeroButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					slider.setValue(0);
				}
			});
			min = new JTextField("-180");
			min.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				// Parses on each key release after removing spaces; unparseable text such as "-"
				// leaves the last valid limit.
				public void keyReleased(KeyEvent e) {
					try {
						minValue = Integer.parseInt(min.getText().replaceAll(
								" ", ""));

					} catch (Exception ex) {
					}

				}

				public void keyTyped(KeyEvent e) {
				}
			});
			// The leading space is stripped when parsed, so the field still gives 180.
			max = new JTextField(" 180");
			max.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					try {
						maxValue = Integer.parseInt(max.getText().replaceAll(
								" ", ""));

					} catch (Exception ex) {
					}

				}

				public void keyTyped(KeyEvent e) {
				}
			});

			this.add(slider);
			this.add(panel2);

			panel2.add(randomButton);
			panel2.add(zeroButton);

			if (rootType) {
				JButton rootB = new JButton("90");
				panel2.add(rootB);
				rootB.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						slider.setValue(90);
					}
				});
				JButton rootB2 = new JButton("-90");
				panel2.add(rootB2);
				rootB2.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						slider.setValue(-90);
					}
				});
			} else {
				panel2.add(min);
				panel2.add(max);

			}
		}

		public int getValue() {
			return slider.getValue();
		}

		public void setValue(int x) {
			slider.setValue(x);
		}

		/**
		 * Standard labels every 60 give marks at -180, -120, -60, 0, 60, 120 and 180; each change
		 * updates the tooltip to e.g. "X=45".
		 */
		public JSlider createSlider(String name) {
			JSlider slider = new JSlider();
			slider.setName(name);
			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					JSlider s = (JSlider) e.getSource();
					s.setToolTipText(s.getName() + "=" + s.getValue());
				}
			});

			slider.setMinimum(-180);
			slider.setMaximum(180);
			slider.setValue(0);

			slider.setPaintLabels(true);
			slider.setPaintTicks(true);

			slider.setPaintLabels(true);
			slider.setLabelTable(slider.createStandardLabels(60));
			return slider;
		}

		/**
		 * Updates the field text too, so the shown limit matches the stored one.
		 */
		public void setMin(int x) {
			minValue = x;
			min.setText("" + x);
		}

		public void setMax(int max2) {
			maxValue = max2;
			max.setText("" + max2);
		}

		/**
		 * The result runs from min up to max minus one: -180 and 180 give -180 to 179. If min
		 * exceeds max, say 10 and 0, truncation toward zero gives 1 to 10.
		 */
		public void random() {
			int distance = maxValue - minValue;
			int locationVal = (int) (Math.random() * distance) + minValue;
			slider.setValue(locationVal);
		}
	}

	/**
	 * Reads typed pose values from a key-to-string map built by openData and defines the key names
	 * both export and import use.
	 */
	public static class BoneInfoDataHash {
		public static final String X = "X";
		public static final String Y = "Y";
		public static final String Z = "Z";
		private Map map;

		/**
		 * Only the exact value "1" counts as locked.
		 */
		public boolean isLocked(String boneKeyName) {
			String value = (String) map.get(getLockKey(boneKeyName));
			if (value != null && value.equals("1")) {
				return true;
			}
			return false;
		}

		/**
		 * Null when the file has no label for this bone.
		 */
		public String getLabelName(String boneKeyName) {
			return (String) map.get(getLabelKey(boneKeyName));
		}

		public BoneInfoDataHash(Map map) {
			this.map = map;
		}

		public static String getLockKey(String name) {
			return name + "_lock";
		}

		public static String getLabelKey(String name) {
			return name + "_label";
		}

		public static String getMinRotKey(String name, String axis) {
			return name + "_rot" + axis + "_min";
		}

		public static String getMaxRotKey(String name, String axis) {
			return name + "_rot" + axis + "_max";
		}

		/**
		 * Key names join bone, "_rot" and axis: "joint1_rotX", with "_min" or "_max" added for
		 * limits.
		 */
		public static String getRotKey(String name, String axis) {
			return name + "_rot" + axis;
		}

		/**
		 * Returns the default when the key is absent; a non-integer value throws
		 * NumberFormatException to the caller.
		 */
		public int getRotX(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getRotKey(rotKey, X)) != null) {
				real = Integer.parseInt((String) map.get(getRotKey(rotKey, X)));
			}
			System.out.println("getrotX=" + real);
			return real;
		}

		public int getRotY(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getRotKey(rotKey, Y)) != null) {
				real = Integer.parseInt((String) map.get(getRotKey(rotKey, Y)));
			}
			return real;
		}

		public int getRotZ(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getRotKey(rotKey, Z)) != null) {
				real = Integer.parseInt((String) map.get(getRotKey(rotKey, Z)));
			}
			return real;
		}

		public int getMinRotX(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getMinRotKey(rotKey, X)) != null) {
				real = Integer.parseInt((String) map
						.get(getMinRotKey(rotKey, X)));
			}
			return real;
		}

		public int getMinRotY(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getMinRotKey(rotKey, Y)) != null) {
				real = Integer.parseInt((String) map
						.get(getMinRotKey(rotKey, Y)));
			}
			return real;
		}

		public int getMinRotZ(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getMinRotKey(rotKey, Z)) != null) {
				real = Integer.parseInt((String) map
						.get(getMinRotKey(rotKey, Z)));
			}
			return real;
		}

		public int getMaxRotX(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getMaxRotKey(rotKey, X)) != null) {
				real = Integer.parseInt((String) map
						.get(getMaxRotKey(rotKey, X)));
			}
			return real;
		}

		public int getMaxRotY(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getMaxRotKey(rotKey, Y)) != null) {
				real = Integer.parseInt((String) map
						.get(getMaxRotKey(rotKey, Y)));
			}
			return real;
		}

		public int getMaxRotZ(String rotKey, int defaultValue) {
			int real = defaultValue;
			if (map.get(getMaxRotKey(rotKey, Z)) != null) {
				real = Integer.parseInt((String) map
						.get(getMaxRotKey(rotKey, Z)));
			}
			return real;
		}

	}

}
