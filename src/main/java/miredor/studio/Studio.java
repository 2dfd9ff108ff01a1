/*
 * Runs an interactive pose editor for a skeletal MD5 mesh on a jME SimplePassGame. Loading a model
 * builds one BonePoseInfo per joint in boneInfoMap, keyed by joint name, plus a matching button in
 * a Swing frame. When animation is off, each simpleUpdate turns those angles into a one-frame
 * SkeletalAnimation; when it is on, switchAnime builds a looping blend between the current pose
 * and animePoseDataHash. Pose files are "#key=value" lines up to "#end_data", parsed into
 * BoneInfoDataHash; getExportData writes the same format. Swing actions that change the scene
 * graph are queued onto the RENDER GameTaskQueue, and modelLoaded holds off per-frame posing until
 * the queued default load has finished.
 */
package miredor.studio;

import bone.BoneInfoDataHash;
import bone.BonePoseInfo;
import bone.BonePoseInfoData;
import bone.BonePoseInfoPanel;

import com.jme.animation.Bone;
import com.jme.app.SimplePassGame;
import com.jme.bounding.BoundingBox;
import com.jme.input.FirstPersonHandler;
import com.jme.input.KeyBindingManager;
import com.jme.input.KeyInput;
import com.jme.input.MouseInput;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.renderer.pass.RenderPass;
import com.jme.scene.CameraNode;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.Spatial;
import com.jme.scene.Text;
import com.jme.scene.TriMesh;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.LightState;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;
import com.jmex.awt.swingui.JMEDesktop;
import com.jmex.effects.glsl.BloomRenderPass;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.sourceforge.akjrcp.commons.util.FileNameUtils;
import jp.sourceforge.akjrcp.miredor.Messages;

import md5reader.MD5MeshReader;

import model.Model;
import model.SkeletalKeyFrame;
import model.SkeletalModel;
import model.SkeletalModelInstance;
import model.Skeleton;
import model.animation.Animation;
import model.animation.AnimationAnimator;
import model.animation.AnimationController;
import model.animation.SkeletalAnimation;

import miredor.PoseBoneInfoDataHashContainer;
import miredor.poseEditor.PoseEditorSwingWindow;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import utils.JMUtils;

/**
 * Registered with the settings window as its PoseBoneInfoDataHashContainer; setAnimePose and
 * setRandomPose at the end are the two callbacks that replace the stored reference poses.
 */
public class Studio extends SimplePassGame implements
		PoseBoneInfoDataHashContainer {

	/**
	 * Upper bound of the randomLevel slider. randomAll multiplies the slider value by 0.02, so 50
	 * gives a level of 1.0 and the default 25 gives 0.5.
	 */
	private static final int MAX_RANDOMLEVEL = 50;
	private static final Logger logger = Logger.getLogger(Studio.class.getName());
	/**
	 * Card named "root" in infoCardLayoutPanel; it always targets the info of joint index 0, which
	 * openModel creates as the root.
	 */
	private BonePoseInfoPanel boneInfoRootPanel;
	private JPanel boneInfoButtonList;
	private Node guiNode;
	/**
	 * Flipped by the "bones" command in simpleUpdate; while true, simpleRender switches
	 * bodyInstance to skeleton mode 1 on every frame.
	 */
	private boolean boneOn;
	Node sceneRootNode;

	/**
	 * Holds two cards, "root" and "children"; clicking a bone button picks the card with first or
	 * last.
	 */
	private JPanel infoCardLayoutPanel;
	private CardLayout infoCardLayout;
	
	private JCheckBox overwrite;
	private JTextField fileName;
	/**
	 * Set by openModel(SkeletalModel). getBoneKeyNames reads its skeleton, so nearly every pose
	 * method needs a model to be loaded first.
	 */
	SkeletalModel skeltonModel;
	/**
	 * Controller on bodyInstance. Its animator at index 0 is removed and replaced by
	 * updateStillAnimation on every frame, or by switchAnime when animation is on.
	 */
	private AnimationController bodyAnimator;
	private SkeletalModelInstance bodyInstance;
	private Animation bodyAnimation;
	private AnimationAnimator animationAnimator;
	/**
	 * Deep copy of the model's bind frame. Every generated pose multiplies the user rotation by
	 * this frame's per-joint rotation, so editing never changes the model's own bind data.
	 */
	private SkeletalKeyFrame baseKeyFrame;
	private BonePoseInfoPanel boneInfoPanel;
	/**
	 * Random strength slider, 0 to MAX_RANDOMLEVEL, read only by randomAll.
	 */
	private JSlider randomLevel;
	/**
	 * The pose step slider maximum: the last slider value means the anime pose.
	 */
	private final int MAX_POSE_STEPS = 100;
	/**
	 * Blend slider from 0 (current pose) to MAX_POSE_STEPS (animePoseDataHash); its listener
	 * copies the value into currentPoseSteps.
	 */
	private JSlider poseStepsSlider;
	/**
	 * Read every frame by syncBoneAngles, so moving the slider previews the blend at once; 0 shows
	 * the edited angles unchanged.
	 */
	private int currentPoseSteps;
	/**
	 * Raw lines of the last pose file. openModel replays them after building the new joints, so a
	 * loaded pose survives a model switch.
	 */
	private List lastOpenedData;
	private BloomRenderPass bloomRenderPass;
	/**
	 * Per-joint centre angles for randomAll; while null, randomising centres on 0,0,0.
	 */
	private BoneInfoDataHash randomPoseDataHash;
	/**
	 * Target pose of the blend slider and of the generated animation; while null, the target is 0
	 * degrees on every axis.
	 */
	private BoneInfoDataHash animePoseDataHash;
	/**
	 * Joint name to BonePoseInfo. openModel clears and refills it, and findBonePoseInfo is the
	 * only lookup.
	 */
	private Map<String, BonePoseInfo> boneInfoMap = new HashMap<String,  BonePoseInfo> ();
	/**
	 * When false, simpleUpdate skips every camera, numpad and bloom shortcut; only
	 * "control_visible" and the per-frame pose update still run.
	 */
	private boolean enableShortcut = true;
	/**
	 * Last click position shared by the controller and settings buttons; a click at the same x,y
	 * as the one before opens nothing unless boneControlerFrame is null. Example: two clicks at
	 * (10,5) in a row open the window only on the first.
	 */
	private Point lastClicked = new Point(0,0);
	JFrame boneControlerFrame;
	PoseEditorSwingWindow settingFrame;
	/**
	 * Set to true only at the end of the queued default load in finishCreateDesktop; gates
	 * updateStillAnimation.
	 */
	private boolean modelLoaded;
	/**
	 * True while the anime checkbox is checked; simpleUpdate then stops rebuilding the still pose
	 * so the looping animation can play.
	 */
	private boolean doAnimation;
	float angle = 0f;
	float add = 1f;
	/**
	 * Settings parsed from the last pose file; defaultAll restores angles and limits from it. It
	 * starts with an empty map until a file is opened.
	 */
	private BoneInfoDataHash poseInfoDataHash = new BoneInfoDataHash(new HashMap());
	/**
	 * Set by screenShot and cleared in simpleRender right after the capture, so each request gives
	 * one image.
	 */
	private boolean doShot = false;
	private JMEDesktop desktop;
	/**
	 * Extra rotation about Y, in degrees, appended to cameraAngle every time it is rebuilt.
	 */
	private float blenderTurn = -90;
	/**
	 * The three view angles in degrees, stepped by cameraNodeAngleAdd from the numpad; the % 360
	 * after each step keeps them between -360 and 360.
	 */
	private float cameraNodeAngleY;
	private float cameraNodeAngleX;
	private float cameraNodeAngleZ;
	private float cameraNodeAngleAdd = 5;
	private Quaternion blender90turn = new Quaternion(new float[]{0,-FastMath.HALF_PI,0});
	/**
	 * View rotation that is applied to the root joint's rotation, not to cameraNode; the camera
	 * node only ever moves, so turning the view actually turns the model.
	 */
	private Quaternion cameraAngle = new Quaternion();
	/**
	 * Toggled by F12; when false the desktop and fps overlay are culled, and screenshots keep the
	 * desktop hidden.
	 */
	private boolean visibleControls = true;
	private CameraNode cameraNode;
	/**
	 * Background quad hung on the camera node so it follows the camera; the settings window
	 * receives it as its background target.
	 */
	private Quad backgroundGuad;

	public static void main(String[] args) {
		Studio app = new Studio();
		// Always shows the jME display properties dialog before start.
		app.setDialogBehaviour(SimplePassGame.ALWAYS_SHOW_PROPS_DIALOG);
		app.start();
	}

	/**
	 * Reads every line and hands the list to openData(List); try-with-resources closes the stream
	 * even if applying the pose throws, and an I/O error only prints its trace.
	 */
	public void openData(InputStream s) {
		try (InputStream in = s) {
			openData(IOUtils.readLines(in));
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a pose file without touching the model or UI and returns the hash, or null when the
	 * file cannot be read. Only lines beginning with "#" and holding "=" are kept.
	 */
	public static BoneInfoDataHash loadDataHash (File f){
		try (InputStream in = new FileInputStream(f)) {
			List lines = IOUtils.readLines(in);
			String l;
			Map data = new HashMap();
			String[] splited;
			for (int i = 0; i < lines.size(); i++) {
				l = (String) lines.get(i);
				// Reading stops at the "#end_data" marker; later lines are ignored even if they
				// look like data.
				if(l.equals("#end_data")){
					break;
				}
				if (l.startsWith("#")) {	
					// コメント行は、コンフィグデータかもしれない
					if (l.indexOf("=") != -1) {
						//データのようだ
						splited = l.substring(1).split("=");
						// split drops trailing empty strings, so "#a=" yields one part and is
						// skipped. "#a=b=c" yields three parts and stores a -> b, losing "=c"; a
						// repeated key keeps the last value.
						if(splited.length >1){
							data.put(splited[0], splited[1]);
							System.out.println("pud-data:" + splited[0] + "," + splited[1]);							
						}

					}
				}
			}

			return new BoneInfoDataHash(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses the lines with the same rules as loadDataHash, stores the result as poseInfoDataHash,
	 * then copies angles, limits, lock, label, disable state and sync settings onto each joint of
	 * the current model. Any exception is printed, and the panel refresh and slider reset below
	 * still run.
	 */
	public void openData(List lines) {
		// Stored before parsing, so openModel can replay these lines even if applying them fails
		// here.
		this.lastOpenedData = lines;
		try {
			String l;
			
			Map hash = new HashMap();
			String[] splited;
			for (int i = 0; i < lines.size(); i++) {
				l = (String) lines.get(i);
				if(l.equals("#end_data")){
					break;
				}
				if (l.startsWith("#")) {	
					// コメント行は、コンフィグデータかもしれない
					if (l.indexOf("=") != -1) {
						//データのようだ
						splited = l.substring(1).split("=");
						if(splited.length >1){
							hash.put(splited[0], splited[1]);
							System.out.println("pud-data:" + splited[0] + "," + splited[1]);							
						}

					}
				}
			}
			// Replaces the previous hash entirely; keys from an earlier file do not carry over.
			this.poseInfoDataHash = new BoneInfoDataHash(hash);
			
			String[] names = getBoneKeyNames();
			for (int i = 0; i < names.length; i++) {
				BonePoseInfo boneInfo = findBonePoseInfo(names[i]);
				if(boneInfo == null){
					logger.warning("no pose info:" + names[i]);
					continue;
				}

				// The current value, truncated to int, is passed as the second argument; e.g. 12.7
				// becomes 12.
				boneInfo.setAngleX(this.poseInfoDataHash.getRotX(names[i], (int) boneInfo.getAngleX()));
				boneInfo.setAngleY(this.poseInfoDataHash.getRotY(names[i], (int) boneInfo.getAngleY()));
				boneInfo.setAngleZ(this.poseInfoDataHash.getRotZ(names[i], (int) boneInfo.getAngleZ()));
				boneInfo.setMinAngleX(this.poseInfoDataHash.getMinRotX(names[i], (int) boneInfo.getMinAngleX()));
				boneInfo.setMinAngleY(this.poseInfoDataHash.getMinRotY(names[i], (int) boneInfo.getMinAngleY()));
				boneInfo.setMinAngleZ(this.poseInfoDataHash.getMinRotZ(names[i], (int) boneInfo.getMinAngleZ()));
				boneInfo.setMaxAngleX(this.poseInfoDataHash.getMaxRotX(names[i], (int) boneInfo.getMaxAngleX()));
				boneInfo.setMaxAngleY(this.poseInfoDataHash.getMaxRotY(names[i], (int) boneInfo.getMaxAngleY()));
				boneInfo.setMaxAngleZ(this.poseInfoDataHash.getMaxRotZ(names[i], (int) boneInfo.getMaxAngleZ()));
				boneInfo.setLock(this.poseInfoDataHash.isLocked(names[i]));
				// The info keeps the raw label, null included, while the button falls back to the
				// joint name, since a null button text would show nothing.
				String labelName = poseInfoDataHash.getLabelName(names[i]);
				boneInfo.setLabelName(labelName);
				if(labelName == null) labelName = names[i];
				JButton findButton = findBoneInfoButton(names[i]);
				if(findButton != null){
					findButton.setText(labelName);
				}
				// Only disabling happens here; a joint disabled by one file stays disabled after
				// later files until openModel rebuilds the infos.
				if(this.poseInfoDataHash.isDisabled(names[i])){
					if(findButton != null) findButton.setEnabled(false);
					BonePoseInfo findBonePoseInfo = findBonePoseInfo(names[i]);
					if(findBonePoseInfo != null) findBonePoseInfo.setEnabled(false);
				}
				
				// findBonePoseInfo returns null for a null name, so joints with no sync target get
				// a null target.
				boneInfo.setSyncTarget( findBonePoseInfo( poseInfoDataHash.getSyncTargetName(names[i]) ));
				boneInfo.setSyncMirrorX(poseInfoDataHash.getSyncMirrorX(names[i]));
				boneInfo.setSyncMirrorY(poseInfoDataHash.getSyncMirrorY(names[i]));
				boneInfo.setSyncMirrorZ(poseInfoDataHash.getSyncMirrorZ(names[i]));
			}
			// The buttons and both panels are refreshed once, after all joints have been updated.
			boneInfoButtonList.updateUI();
			boneInfoRootPanel.update();
			boneInfoPanel.update();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Outside the try on purpose: the panel refresh and the slider reset to 0 run even when
		// applying the file threw, so the shown pose is never blended.
		boneInfoPanel.update();
		this.poseStepsSlider.setValue(0);
		
	}

	/**
	 * Bone buttons keep the joint name in their tooltip because their text can be replaced by a
	 * label; this linear scan returns the first match, or null when none exists.
	 */
	private JButton findBoneInfoButton(String keyName) {
		Component[] components = boneInfoButtonList.getComponents();
		for (int i = 0; i < components.length; i++) {
			if(components[i] instanceof JButton){
				if(((JButton) components[i]).getToolTipText().equals(keyName)){
					return (JButton) components[i];
				}
			}
		}
		return null;
	}

	/**
	 * Loads through a CustomLoader rooted at this file, so texture names starting with "//"
	 * resolve next to it. On IOException the trace is printed and the current model stays.
	 */
	public void openModel(File file) {
		SkeletalModel md5model;
		try {
			md5model = (SkeletalModel) loadModel(file);
			logger.info("model loaded:"+ md5model);
			openModel(md5model);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Uses a CustomLoader with no file, so names starting with "//" cannot resolve against a model
	 * directory.
	 */
	public void openModel(URL url) {
		try {
			openModel((SkeletalModel) loadModel(url));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Rebuild order matters: base frame and still animation first, then the joint infos and
	 * buttons, then a fresh model instance with its animator, and last a replay of lastOpenedData,
	 * which needs the new infos and buttons to exist.
	 */
	public void openModel(SkeletalModel model){
		model.getMeshes();
		skeltonModel = model; 
		try {
			// Deep copy, so rotations later written into pose frames cannot change the model's
			// bind frame.
			baseKeyFrame = cloneSkeletalKeyFrame(skeltonModel.getBindSkeletal());			
			bodyAnimation = createStillAnimation(this.skeltonModel.getSkeleton());
			
			String[] names = getBoneKeyNames();
			
			// ボーン情報の構築

			boneInfoButtonList.removeAll();
			// Infos and buttons from the previous model are dropped, so joint names from it cannot
			// linger.
			boneInfoMap.clear();
			boolean boneInfoSetted = false;
			BonePoseInfo boneInfo;
			for (int i = 0; i < names.length; i++) {
				boneInfo = null;
				// Joint index 0 is treated as the root: it is created with true, shown in the root
				// card, and is the one joint that receives cameraAngle when poses are built.
				if( i == 0 ){
					// root
					BonePoseInfo info = new BonePoseInfoData(true);

					info.setKeyName(names[i]);
					boneInfoRootPanel.setTargetInfo(info);
					boneInfoMap.put(info.getKeyName(), info);

					JButton infoButton = new JButton(names[i]);
					infoButton.setToolTipText(names[i]);
					infoButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							JButton button = (JButton) e.getSource();
							
							BonePoseInfo findBonePoseInfo = findBonePoseInfo(button.getToolTipText());
							if(findBonePoseInfo != null){
								// The root panel already targets this info, so the click only
								// switches to the first card.
								infoCardLayout.first(infoCardLayoutPanel);
							}else{
								logger.warning("no info:" + button.getToolTipText());
							}
						}
					});
					infoButton.setMargin(new Insets(3,0,3,0));
					boneInfoButtonList.add(infoButton);
				}else{
					// 子の各Bone
					JButton infoButton = new JButton(names[i]);
					infoButton.setToolTipText(names[i]);
					infoButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							JButton button = (JButton) e.getSource();
							
							BonePoseInfo findBonePoseInfo = findBonePoseInfo(button.getToolTipText());
							if(findBonePoseInfo != null){
								boneInfoPanel.setTargetInfo(findBonePoseInfo);
								infoCardLayout.last(infoCardLayoutPanel);
							}else{
								logger.warning("no info:" + button.getToolTipText());
							}
						}
					});
					infoButton.setMargin(new Insets(3,0,3,0));
					boneInfoButtonList.add(infoButton);
					

					boneInfo = new BonePoseInfoData(false);
					boneInfo.setKeyName(names[i]);
					boneInfoMap.put(boneInfo.getKeyName(), boneInfo);	
					
					// The first non-root joint is preselected in the children card, so it never
					// shows an empty target after a load.
					if(boneInfoSetted == false){
						boneInfoPanel.setTargetInfo(boneInfo);
						boneInfoSetted = true;
					}
				}
			}
			
			// The old instance is detached first, so only one body is in the scene.
			if(bodyInstance != null){
				rootNode.detachChild(bodyInstance);
				bodyInstance = null;
			}
			bodyInstance = new SkeletalModelInstance(skeltonModel);
			bodyInstance.updateGeometricState(0f, true);
			bodyInstance.setModelBound(new BoundingBox());
			settingFrame.setBodyBrightTarget(bodyInstance);
			// The body brightness from the settings window is truncated to int and used for all
			// three emissive channels.
			JMUtils.setEmissiveState(bodyInstance, (int)settingFrame.getBodyBright(), (int)settingFrame.getBodyBright(), (int)settingFrame.getBodyBright());
			
			bodyAnimator = bodyInstance.addAnimationController();
			animationAnimator = bodyAnimator.addAnimation(bodyAnimation);
			// Threshold 0 together with update(0) poses the instance from the bind frame before it
			// is attached, so the first drawn frame is not left unposed.
			animationAnimator.setInterpolationThreshold(0);
			bodyAnimator.update(0);
			
			bodyInstance.updateModelBound();
			rootNode.attachChild(bodyInstance);
			rootNode.updateRenderState();
			if(lastOpenedData != null){
				openData(lastOpenedData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches both the first-person keyboard camera and the shortcut gate together;
	 * KeyInputControler calls it with false on mouse enter and true on mouse exit.
	 */
	public void enableKeyboardInput(boolean pref) {
		logger.info("set key input:" + pref);
		((FirstPersonHandler) input).getKeyboardLookHandler()
				.setEnabled(pref);
		enableShortcut = pref;
		
	}

	/**
	 * Builds the orthographic GUI node and the JMEDesktop on the calling thread, but the Swing
	 * widgets inside it are built later on the event thread by invokeLater. The last step of that
	 * Runnable queues the default model load.
	 */
	public void createDesktop() {
		guiNode = new Node("gui");
		guiNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		
		final int panelHeight = 460;
		desktop = new JMEDesktop("desktop", display.getWidth(), display
				.getHeight(), input);
		desktop.getJDesktop().setBackground(new Color(1f, 1f, 1f, 1f));
		guiNode.attachChild(desktop);
		
		// Centres the desktop across the width and at panelHeight / 2 = 230 vertically.
		desktop.getLocalTranslation().set(desktop.getJDesktop()
				.getSize().width / 2, panelHeight / 2, 0);
		
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// Set again on the event thread with alpha 0, which makes the desktop background
				// fully transparent over the 3D view.
				desktop.getJDesktop().setBackground(new Color(0f, 0f, 1f, 0f));
				
				final JSlider s = new JSlider();
				// Full desktop width, 16 pixels tall, range 0 to 18000.
				s.setSize(desktop.getJDesktop().getSize().width, 16);
				s.setMaximum(18000);
				desktop.getJDesktop().add(s);

				JPanel topPanel = new JPanel();
				// Alpha 0 keeps the control panel see-through; it sits at (0,100) and is 320 by
				// 460.
				topPanel.setBackground(new Color(0,0,0,0));
				topPanel.setLocation(0, 100);
				topPanel.setSize(320, panelHeight);
				desktop.getJDesktop().add(topPanel);
				
				{
					JPanel subTopPanel = new JPanel();
					topPanel.add(subTopPanel);
					
					// コントローラーボタン
					JButton controlerButton = new JButton(Messages.getString("controler"));
					controlerButton.addMouseListener(new MouseListener() {
						
						public void mouseReleased(MouseEvent e) {
							
						}
						
						public void mousePressed(MouseEvent e) {
							
						}
						
						public void mouseExited(MouseEvent e) {
							
						}
						
						public void mouseEntered(MouseEvent e) {
							
						}
						
						public void mouseClicked(MouseEvent e) {
							// The dialog opens only if this click is not at the same position as
							// the previous one, or if the controller frame has not been built.
							if ((lastClicked.x != e.getX())
									|| (lastClicked.y != e.getY())
									|| (boneControlerFrame == null)) {
								showBoneControlerWindow();
							}
							lastClicked = new Point(e.getX(), e.getY());
						}
					});
					controlerButton.setToolTipText(Messages.getString("controler_tooltip"));
					subTopPanel.add(controlerButton);
					
					// モデルオープンボタン
					JButton openModelButton = new JButton(Messages.getString("load_model"));
					openModelButton.setToolTipText(Messages.getString("load_model_tooltip"));
					topPanel.add(openModelButton);
					// Runs on the GL thread, because openModel detaches and attaches scene nodes.
					openModelButton.addActionListener(new ErrorCatchingGLActionListener() {

						@Override
						public void doGLAction(ActionEvent e) {
							openModel();
							unfocusButton();
						}
						
					});
					
					subTopPanel.setLayout(new FlowLayout());
					
					// 設定ボタン
					JButton settingsButton = new JButton(Messages.getString("settings"));
					settingsButton.setToolTipText(Messages.getString("settings_tooltip"));
					settingsButton.addMouseListener(new MouseListener() {
						
						public void mouseReleased(MouseEvent e) {
							
						}
						
						public void mousePressed(MouseEvent e) {
							
						}
						
						public void mouseExited(MouseEvent e) {
							
						}
						
						public void mouseEntered(MouseEvent e) {
							
						}
						
						public void mouseClicked(MouseEvent e) {
							// Uses the same shared lastClicked and the same boneControlerFrame
							// check as the controller button.
							if((lastClicked.x != e.getX()) || (lastClicked.y != e.getY())
									|| (boneControlerFrame == null)){
								showSettingWindow();
							}
							lastClicked = new Point(e.getX(), e.getY());
						}
					});
					subTopPanel.add(settingsButton);
				}

				{
					JPanel subTopPanel = new JPanel();
					topPanel.add(subTopPanel);
					// 読み込んだポーズに戻すボタン
					JButton lastButton = new JButton(Messages.getString("last"));
					lastButton.setToolTipText(Messages.getString("last_tooltip"));
					lastButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Returns every joint to the angles and limits of the last loaded pose
							// file.
							defaultAll();
						}
					});
					
					subTopPanel.add(lastButton);

					// ゼロボタン
					JButton zeroButton = new JButton(Messages.getString("zero"));
					zeroButton.setToolTipText(Messages.getString("zero_tooltip"));
					zeroButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							zeroAll();
						}
					});
					
					subTopPanel.add(zeroButton);

				}
				{
					JPanel subTopPanel = new JPanel();
					topPanel.add(subTopPanel);

					// ランダムレベル
					randomLevel = new JSlider(){
						// Fixed preferred size of 60 by 10 keeps the slider small inside the
						// FlowLayout row.
						public Dimension getPreferredSize(){
							return new Dimension(60,10);
						}
					};
					randomLevel.setToolTipText(Messages.getString("random_level_tooltip"));
					randomLevel.addChangeListener(new ChangeListener(){
						public void stateChanged(ChangeEvent e) {
							JSlider slider = (JSlider) e.getSource();
							// The tooltip shows the current numeric value while dragging.
							slider.setToolTipText(slider.getValue() + "");
						}						
					});
					randomLevel.setMaximum(MAX_RANDOMLEVEL);
					// 25 of 50 gives a random level of 0.5 in randomAll.
					randomLevel.setValue(25);
					subTopPanel.add(randomLevel);
					
					// ランダムボタン
					JButton randomButton = new JButton(Messages.getString("rand"));
					randomButton.setToolTipText(Messages.getString("rand_tooltip"));
					randomButton.addActionListener(new ErrorCatchingGLActionListener() {
						public void doGLAction(ActionEvent e) {
							randomAll();
						}
					});
					
					subTopPanel.add(randomButton);
				}
				{
					JPanel subTopPanel = new JPanel();
					topPanel.add(subTopPanel);
					
					JButton asRandomButton = new JButton(Messages.getString("as_random"));
					asRandomButton.setToolTipText(Messages.getString("as_random_tooltip"));
					asRandomButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Snapshot from toBoneInfoDataHash, which uses the blended angles, so
							// the slider position at click time is baked into the random centre.
							randomPoseDataHash = toBoneInfoDataHash();
						}
					});
					subTopPanel.add(asRandomButton);
					
					JButton asAnimeButton = new JButton(Messages.getString("as_anime"));
					asAnimeButton.setToolTipText(Messages.getString("as_anime_tooltip"));
					asAnimeButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Resetting the slider right after storing the target means the new
							// target is not blended at once; the view starts back at the current
							// pose.
							animePoseDataHash = toBoneInfoDataHash();
							poseStepsSlider.setValue(0);
						}
					});
					subTopPanel.add(asAnimeButton);
				}
				{
					JPanel subTopPanel = new JPanel();
					topPanel.add(subTopPanel);
					
					poseStepsSlider = new JSlider(){
						// Twice as wide as the random slider, giving finer control over the 0 to
						// 100 range.
						public Dimension getPreferredSize(){
							return new Dimension(120,10);
						}
					};
					
					poseStepsSlider.setToolTipText(Messages.getString("pose_step_tooltip"));
					poseStepsSlider.addChangeListener(new ChangeListener(){
						public void stateChanged(ChangeEvent e) {
							JSlider slider = (JSlider) e.getSource();
							slider.setToolTipText(slider.getValue() + "");
							// The only writer of currentPoseSteps, so the slider is its sole
							// source.
							currentPoseSteps = slider.getValue();
						}						
					});
					poseStepsSlider.setMaximum(MAX_POSE_STEPS);
					poseStepsSlider.setValue(0);
					subTopPanel.add(poseStepsSlider);
					
					JButton asCurrentButton = new JButton(Messages.getString("as_current"));
					asCurrentButton.setToolTipText(Messages.getString("as_current_tooltip"));
					asCurrentButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Bakes the blended angles into the joint infos, then resets the
							// slider to 0; leaving the slider where it was would blend the already
							// blended pose a second time.
							String[] names = getBoneKeyNames();
							for (int i = 0; i < names.length; i++) {
								Vector3f steppedAngles = getSteppedAngles(names[i], currentPoseSteps);
								if(steppedAngles == null) continue;
								BonePoseInfo findBonePoseInfo = findBonePoseInfo(names[i]);
								if(findBonePoseInfo != null){
									findBonePoseInfo.setAngleX(steppedAngles.x);
									findBonePoseInfo.setAngleY(steppedAngles.y);
									findBonePoseInfo.setAngleZ(steppedAngles.z);
								}
							}
							boneInfoPanel.update();
							boneInfoRootPanel.update();
							poseStepsSlider.setValue(0);
						}
					});
					subTopPanel.add(asCurrentButton);
					
					JCheckBox doAnimation = new JCheckBox(Messages.getString("anime"));
					doAnimation.setToolTipText(Messages.getString("anime_tooltip"));
					// Runs on the GL thread because switchAnime removes and adds animators on
					// bodyAnimator.
					doAnimation.addActionListener(new ErrorCatchingGLActionListener() {
						@Override
						public void doGLAction(ActionEvent e) {
							JCheckBox source = (JCheckBox) e.getSource();
							Studio.this.switchAnime(source.isSelected());
						}
					});
					subTopPanel.add(doAnimation);
				}
				{
					JPanel subTopPanel = new JPanel();
					topPanel.add(subTopPanel);
					
					// イメージボタン
					JButton imageButton = new JButton(Messages.getString("image"));
					imageButton.setToolTipText(Messages.getString("image_tooltip"));
					imageButton.addActionListener(new ErrorCatchingGLActionListener() {
						@Override
						public void doGLAction(ActionEvent e) {
							
							Studio.this.screenShot();
						}
					});
					subTopPanel.add(imageButton);
				}


				// Both windows must exist before finishCreateDesktop queues openModel, which fills
				// boneInfoButtonList and the info panels and reads the body brightness from
				// settingFrame.
				createBoneContolerWindow();
				createSettingWindow();
				desktop.getJDesktop().updateUI();
				finishCreateDesktop();
			}
		});
		
		
		// The GUI node is never culled and is unlit, so the desktop draws at full colour whatever
		// the scene lights are.
		guiNode.setCullMode(SceneElement.CULL_NEVER);
		guiNode.setLightCombineMode(LightState.OFF);
		guiNode.updateRenderState();
		guiNode.updateGeometricState(0.0f, true);
		// The cursor is shown so the Swing desktop can be used with the mouse.
		MouseInput.get().setCursorVisible(true);
	}

	private void unfocusButton() {
	}

	private void createBoneContolerWindow() {
		// Null layout with fixed positions inside 460 by 640: the form row covers y 0 to 40, the
		// button list 40 to 300, and the info cards 300 to 480. The frame starts hidden.
		boneControlerFrame = new JFrame();
		boneControlerFrame.setLayout(null);
		boneControlerFrame.setLocation(16,16);
		boneControlerFrame.setSize(460,640);
		boneControlerFrame.setVisible(false);
		
		
		JPanel formPanel = new JPanel();
		formPanel.setSize(440, 40);
		formPanel.setLocation(0,0);
		boneControlerFrame.add(formPanel);
		
		fileName = new JTextField();
		// Default base name for saving; save adds ".txt".
		fileName.setText("pose_data");
		fileName.setColumns(12);
		formPanel.add(fileName);

		JButton saveButton = new JButton("save");
		formPanel.add(saveButton);
		saveButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The overwrite box decides whether an existing file with this name is replaced or
				// a free name is chosen.
				save(fileName.getText(), overwrite.isSelected());
			}
		});
		
		overwrite = new JCheckBox("ow");
		overwrite.setToolTipText("overwrite or not");
		formPanel.add(overwrite);
		
		JButton loadButton = new JButton("load");
		formPanel.add(loadButton);
		loadButton.addActionListener(new ErrorCatchingGLActionListener() {
			
			@Override
			public void doGLAction(ActionEvent e) {
				// Runs on the GL thread, like the other loading actions, because applying a pose
				// updates the scene state.
				openData();
				unfocusButton();
			}
		});

		boneInfoButtonList = new JPanel();
		// Zero rows means as many rows as needed, four buttons per row.
		GridLayout layout = new GridLayout(0,4);
		boneInfoButtonList.setLayout(layout);
		// While the pointer is over the bone list, camera keys and shortcuts are off.
		boneInfoButtonList.addMouseListener(new KeyInputControler());
		
		JScrollPane topPanel = new JScrollPane(boneInfoButtonList);
		topPanel.setLocation(0,40);
		topPanel.setSize(440, 260);
		boneControlerFrame.add(topPanel);
		topPanel.setVisible(true);
		
		logger.info("desktop updated");

		
		logger.info("top-panel:" +boneControlerFrame.getSize());
		logger.info("desktop" +desktop.getJDesktop().getSize());
		
		{
			infoCardLayoutPanel = new JPanel();
			infoCardLayoutPanel.setSize(440,180);
			infoCardLayoutPanel.setLocation(0,300);
			infoCardLayout = new CardLayout();
			infoCardLayoutPanel.setLayout(infoCardLayout);
			infoCardLayoutPanel.setVisible(true);
			
			boneInfoRootPanel = new BonePoseInfoPanel(true);
			// The card names "root" and "children" are not used elsewhere; switching goes through
			// first and last, so the order of these two add calls matters.
			infoCardLayoutPanel.add(boneInfoRootPanel, "root");
			infoCardLayout.first(infoCardLayoutPanel);
			
			boneInfoPanel = new BonePoseInfoPanel(false);
			infoCardLayoutPanel.add(boneInfoPanel, "children");
			
			boneControlerFrame.add(infoCardLayoutPanel);
		}
	}

	/**
	 * Shows an existing frame; when none exists it only builds one, which starts hidden.
	 */
	private void showBoneControlerWindow() {
		if (boneControlerFrame != null) {
			boneControlerFrame.setVisible(true);
		}else{
			createBoneContolerWindow();
		}
	}

	public void loadSettings(InputStream is) {
		Properties pro = new Properties();
		
		try {
			// The loaded properties are not kept; a read error only prints its trace.
			pro.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private  void createSettingWindow() {
		// Needs backgroundGuad and bloomRenderPass, both made in simpleInitGame before
		// createDesktop runs.
		settingFrame = new PoseEditorSwingWindow();
		settingFrame.setBackgroundTarget(backgroundGuad);
		settingFrame.setBloomRenderPass(bloomRenderPass);
		settingFrame.setPoseBoneInfoDataHashContainer(this);
	}

	private void showSettingWindow() {
		if (settingFrame != null) {
			settingFrame.setVisible(true);
		}else{
			createSettingWindow();
			settingFrame.setVisible(true);
		}
	}

	/**
	 * Runs last in the Swing setup, and queues the loading onto the GL thread, which draws the
	 * model. modelLoaded is set only after both the default model and its default pose are in
	 * place.
	 */
	private void finishCreateDesktop() {
		GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).enqueue(new Callable<Void>() {
			public Void call() {
				// Relative path, resolved against the working directory of the process.
				openModel(new File("datas/models/girl001/girl001.md5mesh"));
				// Read from the classpath; openData also stores these lines as lastOpenedData, so
				// a model loaded later gets this pose too.
				openData(getClass().getResourceAsStream("/miredor/hair_model_default_pose.txt"));
				modelLoaded = true;
				return null;
			}
		});
	}

	public void openModel() {
		// A throwaway Frame owns the dialog and is disposed once a choice has been made.
		Frame f = new Frame();
		FileDialog skeletonFileChooser = new FileDialog(f, "load model");
		skeletonFileChooser.setDirectory("");
		// The pattern is passed as the initial file name, and a null result means the dialog was
		// cancelled.
		skeletonFileChooser.setFile("*.md5mesh");
		skeletonFileChooser.setVisible(true);
		skeletonFileChooser.setLocation(0, 0);
		String file = skeletonFileChooser.getFile();
		if(file != null){
			File skeletonFile = new File(skeletonFileChooser.getDirectory(), file);
			openModel(skeletonFile);
		}
		f.dispose();
	}

	public void openData() {
		Frame f = new Frame();
		FileDialog poseFileChooser = new FileDialog(f, "load pose");
		poseFileChooser.setFile("*.txt");
		poseFileChooser.setVisible(true);
		String file = poseFileChooser.getFile();
		if(file != null){
			File poseFile = new File(poseFileChooser.getDirectory(), file);
			try {
				// openData(InputStream) closes the stream once it has been read.
				openData(new FileInputStream(poseFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		f.dispose();
	}
	
	/**
	 * Rebuilds the looping animation from the current joint angles with animePoseDataHash as the
	 * other end. With fps 15, keyCount is 45 and a frame lasts 1/15 s, so each leg lasts 3 s.
	 * Unchecking only clears the flag; simpleUpdate then returns to the still pose on the next
	 * frame.
	 */
	private void switchAnime(boolean selected) {
		doAnimation = selected;
		if(this.doAnimation){
			SkeletalAnimation anime = new SkeletalAnimation();
		
			float fps = 15f;
			int keyCount = (int) (3f * fps);
			float time = 1f/fps;
			anime.setBaseFrame(cloneSkeletalKeyFrame(baseKeyFrame));
			String[] names = skeltonModel.getSkeleton().getJointNames();
			logger.info("joint names=" + names.length);
			anime.setSkeleton(skeltonModel.getSkeleton());
			// Every joint takes its rotation from the key frames.
			for (int j = 0; j < names.length; j++) {
				anime.getSuppliedPositions().set(j, true);
				anime.getSuppliedRotations().set(j, true);
			}
			// Default direction: start at the current pose and blend to the anime pose. For a
			// joint, angle = f * (current - offset) + offset, so f = 1 gives the current angle and
			// f = 0 the anime angle.
			if(!settingFrame.isStartAnimationFromAnimePose()){
				// i runs from 44 down to 0 with f = i / 44 and time (45 - i) / 15: i = 44 is the
				// current pose at about 0.067 s, and i = 0 is the anime pose at 3 s.
				for (int i = keyCount-1; i >= 0; i--) {
					SkeletalKeyFrame clonedKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
					for (int j = 0; j < names.length; j++) {
						BonePoseInfo info = findBonePoseInfo(names[j]);
						float offsetX = 0;
						float offsetY = 0;
						float offsetZ = 0;
						if(animePoseDataHash != null){
							offsetX = animePoseDataHash.getRotX(names[j], 0);
							offsetY = animePoseDataHash.getRotY(names[j], 0);
							offsetZ = animePoseDataHash.getRotZ(names[j], 0);
						}
						float x = info.getAngleX() - offsetX;
						float y = info.getAngleY() - offsetY;
						float z = info.getAngleZ() - offsetZ;

						if(info != null){
							Quaternion q = new Quaternion();
							// The i == 0 branch gives the same angles as the formula with f = 0,
							// namely just the anime offsets.
							if(i != 0){
								q.fromAngles((i/(keyCount-1f) *x + offsetX)*FastMath.DEG_TO_RAD, (i/(keyCount-1f)*y + offsetY) * FastMath.DEG_TO_RAD,(i/(keyCount-1f)*z + offsetZ)*FastMath.DEG_TO_RAD);
							}else{
								q.fromAngles(offsetX *FastMath.DEG_TO_RAD,offsetY *FastMath.DEG_TO_RAD,offsetZ *FastMath.DEG_TO_RAD);
							}
							// Only the root gets the view rotation, and it is baked into each
							// frame, so turning the view while the animation plays has no effect
							// until switchAnime runs again.
							if(info.isRoot()){
								q.multLocal(this.cameraAngle);
							}
							
							// Pre-multiplying by the bind rotation applies the edited angles on
							// top of the rest pose rather than replacing it.
							clonedKeyFrame.rotations[j].set(q.mult(baseKeyFrame.rotations[j]));
						}
					}

					clonedKeyFrame.time = time* (keyCount-i);
					
					anime.addKeyFrame(clonedKeyFrame);
					
				}
				// The return leg, built only for A->B->A. i runs 0 to 45 with f = i / 45 and time
				// i / 15 + 46 / 15, going from the anime pose at about 3.07 s back to the current
				// pose at about 6.07 s.
				for (int i = 0; i <= keyCount && settingFrame.isABAAnimation(); i++) {
					SkeletalKeyFrame clonedKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
			
					for (int j = 0; j < names.length; j++) {
						BonePoseInfo info = findBonePoseInfo(names[j]);
						float offsetX = 0;
						float offsetY = 0;
						float offsetZ = 0;
						if(animePoseDataHash != null){
							offsetX = animePoseDataHash.getRotX(names[j], 0);
							offsetY = animePoseDataHash.getRotY(names[j], 0);
							offsetZ = animePoseDataHash.getRotZ(names[j], 0);
						}
						float x = info.getAngleX() - offsetX;
						float y = info.getAngleY() - offsetY;
						float z = info.getAngleZ() - offsetZ;

						if(info != null){
							Quaternion q = new Quaternion();
							if(i != 0){
								q.fromAngles(((float)i/keyCount *x + offsetX)*FastMath.DEG_TO_RAD, ((float)i/keyCount*y + offsetY) * FastMath.DEG_TO_RAD,((float)i/keyCount*z + offsetZ)*FastMath.DEG_TO_RAD);
							}else{
								q.fromAngles(offsetX *FastMath.DEG_TO_RAD,offsetY *FastMath.DEG_TO_RAD,offsetZ *FastMath.DEG_TO_RAD);
							}
							if(info.isRoot()){
								q.multLocal(this.cameraAngle);
							}

							
							clonedKeyFrame.rotations[j].set(q.mult(baseKeyFrame.rotations[j]));
						}
					}

					clonedKeyFrame.time = i*time + time * (keyCount+1f);
					
					anime.addKeyFrame(clonedKeyFrame);
					
				}
			}else{
				// Reverse direction: i runs 0 to 45 with f = i / 45 and time i / 15, from the
				// anime pose at 0 s to the current pose at 3 s.
				for (int i = 0; i <= keyCount; i++) {
					SkeletalKeyFrame clonedKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
			
					for (int j = 0; j < names.length; j++) {
						BonePoseInfo info = findBonePoseInfo(names[j]);
						float offsetX = 0;
						float offsetY = 0;
						float offsetZ = 0;
						if(animePoseDataHash != null){
							offsetX = animePoseDataHash.getRotX(names[j], 0);
							offsetY = animePoseDataHash.getRotY(names[j], 0);
							offsetZ = animePoseDataHash.getRotZ(names[j], 0);
						}
						float x = info.getAngleX() - offsetX;
						float y = info.getAngleY() - offsetY;
						float z = info.getAngleZ() - offsetZ;

						if(info != null){
							Quaternion q = new Quaternion();
							if(i != 0){
								q.fromAngles(((float)i/keyCount *x + offsetX)*FastMath.DEG_TO_RAD, ((float)i/keyCount*y + offsetY) * FastMath.DEG_TO_RAD,((float)i/keyCount*z + offsetZ)*FastMath.DEG_TO_RAD);
							}else{
								q.fromAngles(offsetX *FastMath.DEG_TO_RAD,offsetY *FastMath.DEG_TO_RAD,offsetZ *FastMath.DEG_TO_RAD);
							}
							if(info.isRoot()){
								q.multLocal(this.cameraAngle);
							}

							
							clonedKeyFrame.rotations[j].set(q.mult(baseKeyFrame.rotations[j]));
						}
					}

					clonedKeyFrame.time = i*time;
					
					anime.addKeyFrame(clonedKeyFrame);
				}
				// The return leg for A->B->A: i runs 44 down to 0 with time (45 - i) / 15 + 46 /
				// 15, ending on the anime pose at about 6.07 s.
				for (int i = keyCount-1; i >= 0 && settingFrame.isABAAnimation(); i--) {
					SkeletalKeyFrame clonedKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
					for (int j = 0; j < names.length; j++) {
						BonePoseInfo info = findBonePoseInfo(names[j]);
						float offsetX = 0;
						float offsetY = 0;
						float offsetZ = 0;
						if(animePoseDataHash != null){
							offsetX = animePoseDataHash.getRotX(names[j], 0);
							offsetY = animePoseDataHash.getRotY(names[j], 0);
							offsetZ = animePoseDataHash.getRotZ(names[j], 0);
						}
						float x = info.getAngleX() - offsetX;
						float y = info.getAngleY() - offsetY;
						float z = info.getAngleZ() - offsetZ;

						if(info != null){
							Quaternion q = new Quaternion();
							if(i != 0){
								q.fromAngles(((float)i/keyCount *x + offsetX)*FastMath.DEG_TO_RAD, ((float)i/keyCount*y + offsetY) * FastMath.DEG_TO_RAD,((float)i/keyCount*z + offsetZ)*FastMath.DEG_TO_RAD);
							}else{
								q.fromAngles(offsetX *FastMath.DEG_TO_RAD,offsetY *FastMath.DEG_TO_RAD,offsetZ *FastMath.DEG_TO_RAD);
							}
							if(info.isRoot()){
								q.multLocal(this.cameraAngle);
							}

							
							clonedKeyFrame.rotations[j].set(q.mult(baseKeyFrame.rotations[j]));
						}
					}

					clonedKeyFrame.time = time * (keyCount-i) +  time * (keyCount+1f);
					
					anime.addKeyFrame(clonedKeyFrame);
				}
			}
			
			// The old animator at index 0 is dropped before the new one is added; the 0.01 s fade
			// is almost an instant switch.
			bodyAnimator.removeAnimator(0);
			AnimationAnimator fadeTo = bodyAnimator.addAnimation(anime);
			fadeTo.fadeIn(0.01f);
			// With A->B->A the generated frames form one forward-and-back cycle, so the end pose
			// equals the start pose; cycle type 1 runs them back and forth.
			fadeTo.setCycleType(1);
			// Kept so the field always refers to the animator now playing.
			animationAnimator = fadeTo;
			
		}
	}

	
	/**
	 * Restores angles and min and max limits from the last loaded file. Lock, label, disable and
	 * sync settings are left as they are.
	 */
	private void defaultAll() {
		String[] names = getBoneKeyNames();
		BonePoseInfo boneInfo;
		for (int i = 0; i < names.length; i++) {
			boneInfo = findBonePoseInfo(names[i]);
			if(boneInfo == null){
				logger.warning("no pose info:" + names[i]);
				continue;
			}

			// Same call pattern as openData: the current value, truncated to int, is the second
			// argument.
			boneInfo.setAngleX(this.poseInfoDataHash.getRotX(names[i], (int) boneInfo.getAngleX()));
			boneInfo.setAngleY(this.poseInfoDataHash.getRotY(names[i], (int) boneInfo.getAngleY()));
			boneInfo.setAngleZ(this.poseInfoDataHash.getRotZ(names[i], (int) boneInfo.getAngleZ()));
			boneInfo.setMinAngleX(this.poseInfoDataHash.getMinRotX(names[i], (int) boneInfo.getMinAngleX()));
			boneInfo.setMinAngleY(this.poseInfoDataHash.getMinRotY(names[i], (int) boneInfo.getMinAngleY()));
			boneInfo.setMinAngleZ(this.poseInfoDataHash.getMinRotZ(names[i], (int) boneInfo.getMinAngleZ()));
			boneInfo.setMaxAngleX(this.poseInfoDataHash.getMaxRotX(names[i], (int) boneInfo.getMaxAngleX()));
			boneInfo.setMaxAngleY(this.poseInfoDataHash.getMaxRotY(names[i], (int) boneInfo.getMaxAngleY()));
			boneInfo.setMaxAngleZ(this.poseInfoDataHash.getMaxRotZ(names[i], (int) boneInfo.getMaxAngleZ()));
		}
		boneInfoPanel.update();
		boneInfoRootPanel.update();		
	}

	/**
	 * Sets only the angles to 0 on every joint, locked ones included; the limits are not touched.
	 */
	private void zeroAll() {
		String[] names = getBoneKeyNames();
		BonePoseInfo boneInfo;
		for (int i = 0; i < names.length; i++) {
			boneInfo = findBonePoseInfo(names[i]);
			if(boneInfo == null){
				logger.warning("no pose info:" + names[i]);
				continue;
			}

			boneInfo.setAngleX( 0);
			boneInfo.setAngleY( 0);
			boneInfo.setAngleZ( 0);

		}
		boneInfoPanel.update();
		boneInfoRootPanel.update();
	}
	
	/**
	 * Randomises every unlocked joint around randomPoseDataHash, or around 0 when that is null.
	 */
	public void randomAll() {
		// Reset first so the new random pose is shown unblended.
		this.poseStepsSlider.setValue(0);
		String[] names = getBoneKeyNames();
		for (int i = 0; i < names.length; i++) {
			BonePoseInfo info = findBonePoseInfo(names[i]);
			// Example: slider at 25 gives 0.02 * 25 = 0.5; at 50 it gives 1.0.
			float level = 0.02f * randomLevel.getValue();
			float x = 0;
			float y = 0;
			float z = 0;
			if(this.randomPoseDataHash != null){
				x = randomPoseDataHash.getRotX(names[i], 0);
				y = randomPoseDataHash.getRotY(names[i], 0);
				z = randomPoseDataHash.getRotZ(names[i], 0);
			}
			if(!info.isLock()){
				info.random(x,y,z,level);
			}
		}
		boneInfoRootPanel.update();
		boneInfoPanel.update();
		// While animating, the loop is rebuilt so it uses the new pose; otherwise the next
		// still-pose update shows it.
		if(doAnimation){
			switchAnime(true);
		}
	}
	
	public void screenShot() {
		// Hides the desktop and fps overlay now; simpleRender takes the image while doShot is set
		// and then makes them visible again.
		desktop.setCullMode(SceneElement.CULL_ALWAYS);
		fpsNode.setCullMode(SceneElement.CULL_ALWAYS);
		doShot = true;
	}

	public void save(String name,boolean doOverwrite) {
		String exportData = getExportData();

		// The file goes into the export directory from the settings window as name + ".txt".
		File file = new File(settingFrame.getExportPath(), name+".txt");
		if(!doOverwrite){
			// When not overwriting, FileNameUtils supplies the target name, and the text field is
			// updated to its base name so the field shows the name written.
			String savedName = FileNameUtils.getNotFoundFileName(file);
			logger.info("savedName:" + savedName);
			file = new File(savedName);
			this.fileName.setText(FileNameUtils.getRemovedExtensionName(file.getName()));			
		}
		
		try {
			// This FileUtils overload writes with the platform default encoding; an I/O error only
			// prints its trace.
			FileUtils.writeStringToFile(file, exportData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Sets up key bindings, lights, the camera node, the background quad and the render passes,
	 * then calls createDesktop last, since the settings window built there needs backgroundGuad
	 * and bloomRenderPass.
	 */
	protected void simpleInitGame() {
		System.out.println(cam.getLeft() +"," +cam.getUp());

		KeyBindingManager.getKeyBindingManager().set("num1",
				KeyInput.KEY_NUMPAD1);
		KeyBindingManager.getKeyBindingManager().set("num3",
				KeyInput.KEY_NUMPAD3);
		KeyBindingManager.getKeyBindingManager().set("num7",
				KeyInput.KEY_NUMPAD7);
		KeyBindingManager.getKeyBindingManager().set("num0",
				KeyInput.KEY_NUMPAD0);
		KeyBindingManager.getKeyBindingManager().set("num8",
				KeyInput.KEY_NUMPAD8);
		KeyBindingManager.getKeyBindingManager().set("num2",
				KeyInput.KEY_NUMPAD2);
		KeyBindingManager.getKeyBindingManager().set("num4",
				KeyInput.KEY_NUMPAD4);
		KeyBindingManager.getKeyBindingManager().set("num6",
				KeyInput.KEY_NUMPAD6);
		KeyBindingManager.getKeyBindingManager().set("control_visible",
				KeyInput.KEY_F12);
		KeyBindingManager.getKeyBindingManager().set("screenshot",
				KeyInput.KEY_INSERT);
		KeyBindingManager.getKeyBindingManager().set("random",
				KeyInput.KEY_R);
		

		// W and S move the camera node along z, and the arrow keys move it in x and y;
		// simpleUpdate reads these each frame while the key is held.
		KeyBindingManager.getKeyBindingManager().set("out", KeyInput.KEY_W);
		KeyBindingManager.getKeyBindingManager().set("in", KeyInput.KEY_S);
		KeyBindingManager.getKeyBindingManager().set("up", KeyInput.KEY_UP);
		KeyBindingManager.getKeyBindingManager().set("down",
				KeyInput.KEY_DOWN);
		KeyBindingManager.getKeyBindingManager().set("right",
				KeyInput.KEY_RIGHT);
		KeyBindingManager.getKeyBindingManager().set("left",
				KeyInput.KEY_LEFT);
		
		((FirstPersonHandler) input).getMouseLookHandler().setEnabled(false);

		// Mouse look was turned off just above; camera movement comes only from these key commands
		// and the keyboard look handler.
		sceneRootNode = new Node("sceneRootNode");
		rootNode.attachChild(sceneRootNode);

		// Two lights at z = -25 and z = +25 light the model from front and back; the inherited
		// lightState is emptied and the new state set on rootNode.
		LightState ls = display.getRenderer().createLightState();
		
		ls.attach( JMUtils.createLight(new Vector3f(0, 7, -25)) );
		ls.attach( JMUtils.createLight(new Vector3f(0, 7, +25)) );
		lightState.detachAll();
		rootNode.setRenderState(ls);


		
		logger.info("" + cam.getDirection());

		// Removes SimpleGame's default bindings so those keys do not toggle wireframe, bounds,
		// pause and the like inside the editor.
		KeyBindingManager.getKeyBindingManager().remove("toggle_pause");
		KeyBindingManager.getKeyBindingManager().remove("step");
		KeyBindingManager.getKeyBindingManager().remove("toggle_wire");
		KeyBindingManager.getKeyBindingManager().remove("toggle_lights");
		KeyBindingManager.getKeyBindingManager().remove("toggle_bounds");
		KeyBindingManager.getKeyBindingManager().remove("toggle_depth");
		KeyBindingManager.getKeyBindingManager().remove("toggle_normals");
		KeyBindingManager.getKeyBindingManager().remove("camera_out");
		KeyBindingManager.getKeyBindingManager().remove("screen_shot");
		KeyBindingManager.getKeyBindingManager().remove("parallel_projection");
		KeyBindingManager.getKeyBindingManager().remove("screen_shot");
		KeyBindingManager.getKeyBindingManager().remove("mem_report");
		KeyBindingManager.getKeyBindingManager().remove("screen_shot");
		
		
		cameraNode = new CameraNode("cameraNode",cam);
		// The camera sits 19 units back along -z with no rotation; view turning is done by
		// cameraAngle on the root joint instead.
		cameraNode.setLocalTranslation(new Vector3f(0,0,-19));
		cameraNode.setLocalRotation(new Quaternion());
		cameraNodeAngleX = 0;
		cameraNodeAngleY = 0;
		cameraNodeAngleZ = 0;
		// With all angles at 0 this is just the blenderTurn rotation of -90 degrees about Y.
		cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);
		cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
		rootNode.attachChild(cameraNode);
		
		backgroundGuad = new Quad("bg", 4, 3);
		// The 4 by 3 quad scaled by 134 becomes 536 by 402 units, turned 180 degrees to face the
		// camera and placed 400 units along the node's z. It starts culled.
		backgroundGuad.setLocalScale(134);
		backgroundGuad.setLocalRotation(JMUtils.getRotateY(180));
		backgroundGuad.setLocalTranslation( 0, 0 , 400);
		backgroundGuad.setCullMode(SceneElement.CULL_ALWAYS);
		backgroundGuad.setLightCombineMode(LightState.OFF);
		backgroundGuad.setModelBound(new BoundingBox());
		JMUtils.setDiffuseState(backgroundGuad , 255, 255, 255);
		cameraNode.attachChild(backgroundGuad);

		{
			// Pass order: the whole scene first, then bloom over it when supported, then an
			// overlay pass with the fps text and the background quad.
			RenderPass esrp = new RenderPass();
			esrp.add(rootNode);
			pManager.add(esrp);
		}
		
		bloomRenderPass = new BloomRenderPass(cam, 4);
		bloomRenderPass.setBlurSize(0.02f);
		bloomRenderPass.setExposurePow(10f);
		bloomRenderPass.setExposureCutoff(0.0f);
		bloomRenderPass.setBlurIntensityMultiplier(0.6f);
		bloomRenderPass.setThrottle(0.015f);
		
		// Without GLSL support a notice is shown and the bloom pass is never added to the manager;
		// its parameters can still be changed by keys but draw nothing.
		if (!bloomRenderPass.isSupported()) {
			Text t = new Text("Text","GLSL Not supported on this computer.");
			t.setRenderQueueMode(Renderer.QUEUE_ORTHO);
			t.setLightCombineMode(LightState.OFF);
			t.setLocalTranslation(new Vector3f(0,20,0));
			fpsNode.attachChild(t);
		} else {
			
			bloomRenderPass.add(rootNode);
			bloomRenderPass.setUseCurrentScene(true);
			pManager.add(bloomRenderPass);

		}
		
		{
			RenderPass orp = new RenderPass();
			orp.add(fpsNode);
			orp.add(backgroundGuad);
			pManager.add(orp);
		}
		

		// Bloom starts off in either case; the "1" command toggles it.
		bloomRenderPass.setEnabled(false);
		((FirstPersonHandler) input).getKeyboardLookHandler().setMoveSpeed(25f);
		createDesktop();
	}

	/**
	 * Joint names in index order; index 0 is the one openModel treats as root. A model must be
	 * loaded first.
	 */
	public String[] getBoneKeyNames(){
		return skeltonModel.getSkeleton().getJointNames();
	}

	/**
	 * Prints the scene tree recursively. For each TriMesh batch the vertex count is capacity / 3,
	 * three floats per vertex; a capacity of 300 prints 100, and a null buffer is logged as a
	 * warning.
	 */
	public void printInfo(Spatial s) {
		if (s instanceof Node) {
			Node node = (Node) s;
			System.out.println("node:" + node.getName());
			for (int i = 0; i < node.getQuantity(); i++) {
				printInfo(node.getChild(i));
			}
		} else if (s instanceof TriMesh) {
			TriMesh triMesh = (TriMesh) s;
			int batchCount = triMesh.getBatchCount();
			System.out.println("triMesh:" + triMesh.getName());

			for (int i = 0; i < batchCount; i++) {
				System.out.println(triMesh.getVertexBuffer(i));
				if (triMesh.getVertexBuffer(i) != null) {
					System.out.println(i + "="
							+ (triMesh.getVertexBuffer(i).capacity() / 3));
				} else {
					logger.warning("have empty batch make crash" + triMesh.getName());
				}
			}
		}
	}

	/**
	 * Recursive dump of bone names and local translations; each child is cast to Bone.
	 */
	public void printBone(Bone b) {
		System.out.println(b.getName() + "," + b.getLocalTranslation());
		for (int i = 0; i < b.getQuantity(); i++) {
			printBone((Bone) b.getChild(i));
		}
	}
	
	/**
	 * With shortcuts on, held movement keys (repeat true) move the camera node one unit per frame
	 * and toggles fire once per press. Then the F12 toggle is checked, and without animation the
	 * still pose is rebuilt.
	 */
	protected void simpleUpdate() {
		if(enableShortcut){
			if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"out", true)) {
				// W adds +1 to z, and S subtracts 1.
				cameraNode.getLocalTranslation().addLocal(new Vector3f(0, 0, 1));
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"in", true)) {
				cameraNode.getLocalTranslation().addLocal(new Vector3f(0, 0, -1));
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"down", true)) {
				// "down" moves the node +1 in y and "up" moves it -1; "right" moves -1 in x and
				// "left" moves +1.
				cameraNode.getLocalTranslation().addLocal(new Vector3f(0, 1, 0));
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"up", true)) {
				cameraNode.getLocalTranslation().addLocal(new Vector3f(0, -1, 0));
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"right", true)) {
				cameraNode.getLocalTranslation().addLocal(new Vector3f(-1, 0, 0));
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"left", true)) {
				cameraNode.getLocalTranslation().addLocal(new Vector3f(1, 0, 0));
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("bones",
					false)) {
				boneOn = !boneOn;
			}
			// One else-if chain, so at most one numpad, screenshot or random command runs per
			// frame, in the order listed.
			if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num1_ctrl", false)) {
				System.out.println("num1_c");
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num0", false)) {
				// Numpad 0 resets the view with the camera 5 units along x.
				cameraNode
						.setLocalTranslation(new Vector3f(5, 0, -19));
				cameraNode.setLocalRotation(new Quaternion());
				cameraNodeAngleX = 0;
				cameraNodeAngleY = 0;
				cameraNodeAngleZ = 0;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num1", false)) {
				// Numpad 1 resets the angles and position but leaves the node's own rotation as it
				// is.
				cameraNode
						.setLocalTranslation(new Vector3f(0, 0, -19));
				cameraNodeAngleX = 0;
				cameraNodeAngleY = 0;
				cameraNodeAngleZ = 0;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
				
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num3", false)) {
				cameraNode
						.setLocalTranslation(new Vector3f(0, 0, -19));
				cameraNode.setLocalRotation(new Quaternion());
				cameraNodeAngleX = 0;
				// Numpad 3 views from the side: -90 degrees about Y, before blenderTurn is
				// applied.
				cameraNodeAngleY = -90;
				cameraNodeAngleZ = 0;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));

			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num7", false)) {
				cameraNode
						.setLocalTranslation(new Vector3f(0, 0, -19));
				cameraNode.setLocalRotation(new Quaternion());
				// Numpad 7 views from above: -90 degrees about X.
				cameraNodeAngleX = -90;
				cameraNodeAngleY = 0;
				cameraNodeAngleZ = 0;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
				
				Quaternion q = new Quaternion();
				q.fromAngles(cameraNodeAngleX * FastMath.DEG_TO_RAD,0,0);
				q.multLocal(JMUtils.getRotateY(blenderTurn));
				
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num8", true)) {
				// Held numpad 8 adds 5 degrees per frame; the % keeps the value in range, e.g. 355
				// + 5 = 360 becomes 0.
				cameraNodeAngleX += cameraNodeAngleAdd;
				cameraNodeAngleX %= 360;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);

				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num2", true)) {
				cameraNodeAngleX -= cameraNodeAngleAdd;
				cameraNodeAngleX %= 360;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);

				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num4", true)) {
				// Numpad 4 subtracts and numpad 6 adds 5 degrees about Y on each frame.
				cameraNodeAngleY -= cameraNodeAngleAdd;
				cameraNodeAngleY %= 360;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);

				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
				
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num6", true)) {
				cameraNodeAngleY += cameraNodeAngleAdd;
				cameraNodeAngleY %= 360;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY, cameraNodeAngleZ);

				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"screenshot", false)) {
				screenShot();
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
							"random", false)) {
				randomAll();
			}
	
			// bloom
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("1",
					false)) {
				// Bloom keys: "1" toggles the pass, and the number, "`", "-" and "+" keys tune
				// blur size, exposure, intensity, scene use and throttle by fixed steps.
				bloomRenderPass.setEnabled(!bloomRenderPass.isEnabled());
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("2",
					false)) {
				bloomRenderPass.setBlurSize(bloomRenderPass.getBlurSize() - 0.001f);
				System.out.println("blurSize:" + bloomRenderPass.getBlurSize());
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("3",
					false)) {
				bloomRenderPass.setBlurSize(bloomRenderPass.getBlurSize() + 0.001f);
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("4",
					false)) {
				bloomRenderPass.setExposurePow(bloomRenderPass.getExposurePow() - 1f);
				System.out.println("ExposurePow:" + bloomRenderPass.getExposurePow());
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("5",
					false)) {
				bloomRenderPass.setExposurePow(bloomRenderPass.getExposurePow() + 1f);
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("6",
					false)) {
				bloomRenderPass.setExposureCutoff(bloomRenderPass.getExposureCutoff() - 0.1f);
				System.out.println("ExposureCutoff:" + bloomRenderPass.getExposureCutoff());
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("7",
					false)) {
				bloomRenderPass.setExposureCutoff(bloomRenderPass.getExposureCutoff() + 0.1f);
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("8",
					false)) {
				bloomRenderPass.setBlurIntensityMultiplier(bloomRenderPass.getBlurIntensityMultiplier()
						- 0.1f);
				System.out.println("BlurIntensityMultiplier:" + bloomRenderPass.getBlurIntensityMultiplier());
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("9",
					false)) {
				bloomRenderPass.setBlurIntensityMultiplier(bloomRenderPass.getBlurIntensityMultiplier()
						+ 0.1f);
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("0",
					false)) {
				// Resetting also restores scene use and a throttle of 0.02, slightly above the
				// 0.015 set at start-up.
				bloomRenderPass.resetParameters();
				bloomRenderPass.setUseCurrentScene(true);
				bloomRenderPass.setThrottle(0.02f);
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("`",
					false)) {
				bloomRenderPass.setUseCurrentScene(!bloomRenderPass.useCurrentScene());
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("-",
					false)) {
				float throttle = bloomRenderPass.getThrottle() - 0.005f;
				// The throttle cannot go below 0; "+" has no upper bound.
				if (throttle < 0) throttle = 0;
				logger.info("throttle: " + throttle);
				bloomRenderPass.setThrottle(throttle);
			}
	
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("+",
					false)) {
				float throttle = bloomRenderPass.getThrottle() + 0.005f;
				System.out.println("getThrottle:" + bloomRenderPass.getThrottle());
				bloomRenderPass.setThrottle(throttle);
			}
		}

		// Outside the enableShortcut gate, so F12 works even while the pointer is over the bone
		// list. Hiding also calls enableKeyboardInput(true), so the keys come back even if the
		// pointer never left the list.
		if (KeyBindingManager.getKeyBindingManager().isValidCommand("control_visible",
					false)) {
			visibleControls = !visibleControls;
			if(visibleControls){
				desktop.setCullMode(SceneElement.CULL_NEVER);
				fpsNode.setCullMode(SceneElement.CULL_NEVER);
			}else{
				enableKeyboardInput(true);
				desktop.setCullMode(SceneElement.CULL_ALWAYS);
				fpsNode.setCullMode(SceneElement.CULL_ALWAYS);
			}
		}
		// The still pose is rebuilt on every frame so slider and panel edits show at once.
		if(!doAnimation){
			updateStillAnimation();
		}
	}
	
	/**
	 * Deep copy of positions and rotations; the time field is not copied and keeps its default.
	 */
	public SkeletalKeyFrame cloneSkeletalKeyFrame(SkeletalKeyFrame base) {
		SkeletalKeyFrame clone = new SkeletalKeyFrame();
		clone.positions = new Vector3f[ base.positions.length ];
		clone.rotations = new Quaternion[ base.rotations.length ];
		for (int i = 0; i < clone.positions.length; i++) {
			clone.positions[ i ] = base.positions[ i ].clone();
		}
		for (int i = 0; i < clone.rotations.length; i++) {
			clone.rotations[ i ] = new Quaternion(base.rotations[ i ]);
		}
		return clone;
	}
	
	/**
	 * Joint angles in degrees for a blend step, clamped to 0..MAX_POSE_STEPS. 0 returns the
	 * current angles and 100 the anime pose; between them angle = (100 - steps) / 100 * (current -
	 * target) + target. Example: current 40, target 10, step 25 gives 0.75 * 30 + 10 = 32.5.
	 * Returns null for an unknown joint.
	 */
	private Vector3f getSteppedAngles(String boneName, int currentPoseSteps) {
		BonePoseInfo info = findBonePoseInfo(boneName);
		if(info == null) return null;
		
		if( currentPoseSteps < 0) {
			currentPoseSteps = 0;
		}
		if( currentPoseSteps > MAX_POSE_STEPS ) {
			currentPoseSteps = MAX_POSE_STEPS;
		}

		float x = 0;
		float y = 0;
		float z = 0;
		
		if(currentPoseSteps == 0 ) {
			// 0ステップ目の場合

			x = info.getAngleX();
			y = info.getAngleY();
			z = info.getAngleZ();
		}else if (currentPoseSteps ==  MAX_POSE_STEPS){
			if(animePoseDataHash != null){
				x = animePoseDataHash.getRotX(boneName, 0);
				y = animePoseDataHash.getRotY(boneName, 0);
				z = animePoseDataHash.getRotZ(boneName, 0);
			}else{
				// Without an anime pose, step 100 lands on 0 degrees on every axis.
				x = 0;
				y = 0;
				z = 0;
			}
		}else{
			float offsetX = 0;
			float offsetY = 0;
			float offsetZ = 0;
			if(animePoseDataHash != null){
				offsetX = animePoseDataHash.getRotX(boneName, 0);
				offsetY = animePoseDataHash.getRotY(boneName, 0);
				offsetZ = animePoseDataHash.getRotZ(boneName, 0);
			}
			float dx = info.getAngleX() - offsetX;
			float dy = info.getAngleY() - offsetY;
			float dz = info.getAngleZ() - offsetZ;
			x  = (MAX_POSE_STEPS- currentPoseSteps) / (float) MAX_POSE_STEPS * dx + offsetX;
			y  = (MAX_POSE_STEPS- currentPoseSteps) / (float) MAX_POSE_STEPS * dy + offsetY;
			z  = (MAX_POSE_STEPS- currentPoseSteps) / (float) MAX_POSE_STEPS * dz + offsetZ;
		}
		return new Vector3f(x,y,z);
	}
	
	/**
	 * Builds the still frame from the joint infos with the same blend as getSteppedAngles, using
	 * the field currentPoseSteps, which the slider keeps within 0..100. Degrees become radians,
	 * the root gets cameraAngle, and joints with no info keep their bind rotation.
	 */
	private SkeletalKeyFrame syncBoneAngles() {
		SkeletalKeyFrame clonedKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
		String[] names = skeltonModel.getSkeleton().getJointNames();
		for (int j = 0; j < names.length; j++) {
			BonePoseInfo info = findBonePoseInfo(names[j]);
			if(info != null){
				float x = info.getAngleX();
				float y = info.getAngleY();
				float z = info.getAngleZ();

				if(currentPoseSteps == 0 ) {
					// 0ステップ目の場合

					x = info.getAngleX();
					y = info.getAngleY();
					z = info.getAngleZ();
				}else if (currentPoseSteps ==  MAX_POSE_STEPS){
					if(animePoseDataHash != null){
						x = animePoseDataHash.getRotX(names[j], 0);
						y = animePoseDataHash.getRotY(names[j], 0);
						z = animePoseDataHash.getRotZ(names[j], 0);
					}else{
						x = 0;
						y = 0;
						z = 0;
					}
				}else{
					float offsetX = 0;
					float offsetY = 0;
					float offsetZ = 0;
					if(animePoseDataHash != null){
						offsetX = animePoseDataHash.getRotX(names[j], 0);
						offsetY = animePoseDataHash.getRotY(names[j], 0);
						offsetZ = animePoseDataHash.getRotZ(names[j], 0);
					}
					float dx = info.getAngleX() - offsetX;
					float dy = info.getAngleY() - offsetY;
					float dz = info.getAngleZ() - offsetZ;
					x  = (MAX_POSE_STEPS- currentPoseSteps) / (float) MAX_POSE_STEPS * dx + offsetX;
					y  = (MAX_POSE_STEPS- currentPoseSteps) / (float) MAX_POSE_STEPS * dy + offsetY;
					z  = (MAX_POSE_STEPS- currentPoseSteps) / (float) MAX_POSE_STEPS * dz + offsetZ;
				}
				Quaternion q = new Quaternion();
				// fromAngles takes radians, hence DEG_TO_RAD; e.g. 90 degrees becomes about
				// 1.5708.
				q.fromAngles(x*FastMath.DEG_TO_RAD, y*FastMath.DEG_TO_RAD,z*FastMath.DEG_TO_RAD);
				if(!info.isRoot()){
					clonedKeyFrame.rotations[j].set(q.mult(baseKeyFrame.rotations[j]));					
				}else{
					// Only the root gets the view rotation; every child follows it through the
					// skeleton hierarchy.
					q.multLocal(cameraAngle);
					clonedKeyFrame.rotations[j].set(q.mult(baseKeyFrame.rotations[j]));						
				}

				
				
			}
		}
		return clonedKeyFrame;
	}
	
	private BonePoseInfo findBonePoseInfo(String name) {
		// A null name returns null, as the HashMap lookup would not.
		if(name == null) return null;
		return this.boneInfoMap.get(name);
	}
	
	// アニメーションアプローチ
	public void updateStillAnimation(){
		// simpleUpdate can run before the default model is loaded. modelLoaded only becomes true
		// at the end of the loading that finishCreateDesktop queues.
		if(!modelLoaded) return;
		
		// One frame is both the base frame and the only key frame; cycle type 0 with a 0.01 s fade
		// holds it. A new animation replaces index 0 on every frame this runs.
		SkeletalKeyFrame pose = syncBoneAngles();
	
		SkeletalAnimation anime = new SkeletalAnimation();
		anime.setBaseFrame(pose);
		anime.addKeyFrame(pose);
		anime.setSkeleton(skeltonModel.getSkeleton());
		anime.getSuppliedPositions().set(0, true);
		anime.getSuppliedRotations().set(0, true);
		
		bodyAnimator.removeAnimator(0);
		AnimationAnimator fadeTo = bodyAnimator.addAnimation(anime);
		fadeTo.fadeIn(0.01f);
		fadeTo.setCycleType(0);
		animationAnimator = fadeTo;
	}
	
	public Bone findBone(String name){
		return null;
	}
	
	protected void simpleRender() {
		// The GUI node is drawn here directly, not through the pass manager.
		display.getRenderer().draw(guiNode);
		
		if(this.boneOn){
			bodyInstance.setSkeletonMode(1);
		}
		

		if (doShot) {
			// The name comes from "pose.png" in the export directory through FileNameUtils; the
			// extension is removed before it is passed to takeScreenShot.
			String shotFileName = FileNameUtils.getNotFoundFileName(new File(settingFrame.getExportPath(), "pose.png"));
			display.getRenderer().takeScreenShot(FileNameUtils.getRemovedExtensionName(shotFileName));
			doShot = false;
			// The desktop comes back only if F12 has not hidden it; the fps overlay always comes
			// back.
			if(visibleControls){
				desktop.setCullMode(SceneElement.CULL_NEVER);
			}
			fpsNode.setCullMode(SceneElement.CULL_NEVER);
		}
		
	}
		
	/**
	 * Snapshot of the pose as a hash: blended angles from getSteppedAngles, limits, label (falling
	 * back to the joint name) and lock. Disabled joints get only their disable key, and sync
	 * settings are not included.
	 */
	public BoneInfoDataHash toBoneInfoDataHash() {
		Map m = new HashMap();

		String[] names = getBoneKeyNames();
		for (int i = 0; i < names.length; i++) {
			
			BonePoseInfo info = findBonePoseInfo(names[i]);

			if(info.isEnabled()){
				Vector3f steppedAngles = getSteppedAngles(names[i], currentPoseSteps);
				m.put(BoneInfoDataHash.getRotKey(names[i], "X"), "" + steppedAngles.x);
				m.put(BoneInfoDataHash.getMinRotKey(names[i], "X"),""  + info.getMinAngleX());
				m.put(BoneInfoDataHash.getMaxRotKey(names[i], "X"), ""  +info.getMaxAngleX());
				m.put(BoneInfoDataHash.getRotKey(names[i], "Y"), ""  +steppedAngles.y);
				m.put(BoneInfoDataHash.getMinRotKey(names[i], "Y"), ""  +info.getMinAngleY());
				m.put(BoneInfoDataHash.getMaxRotKey(names[i], "Y"), ""  + info.getMaxAngleY());
				m.put(BoneInfoDataHash.getRotKey(names[i], "Z"), ""  +steppedAngles.z);
				m.put(BoneInfoDataHash.getMinRotKey(names[i], "Z"), ""  +info.getMinAngleZ());
				m.put(BoneInfoDataHash.getMaxRotKey(names[i], "Z"), ""  +info.getMaxAngleZ());
				String labelName = info.getLabelName();
				if(labelName == null)labelName = info.getKeyName();
				m.put(BoneInfoDataHash.getLabelKey(names[i]) , ""  +labelName);
				if(info.isLock()){
					m.put(BoneInfoDataHash.getLockKey(names[i]), ""  + "1");
				}				
			}else{
				m.put(BoneInfoDataHash.getDisableKey(names[i]), "1");
			}
		}
		return new BoneInfoDataHash(m);
	}

	/**
	 * Writes the header format that openData and loadDataHash read: "#key=value" lines ending in
	 * "\r\n", closed by "#end_data". Angles here are the raw joint angles, not the blended ones.
	 * If anything throws, data is still empty and an empty string is returned.
	 */
	public String getExportData() {
		System.out.println("exportdata");
		
		
		String data = "";
		
		try {
			IOUtils.toString(getClass().getResource(
					"/miredor/blender_export.txt"), Charset.defaultCharset());
		
			
			// The header lines contain "=" and start with "#", so the parser stores version=0.1;
			// the second line has no "=" and is skipped.
			String headerText = "#version=0.1\r\n#akJ motion tools - RandomPoseEditor\r\n";
			
			String[] names = getBoneKeyNames();
			String bodyText = "";
			for (int i = 0; i < names.length; i++) {
				BonePoseInfo info = findBonePoseInfo(names[i]);

				if(info.isEnabled()){
					headerText += "#" + BoneInfoDataHash.getRotKey(names[i], "X") + "=" + info.getAngleX() + "\r\n";
					headerText += "#" + BoneInfoDataHash.getMinRotKey(names[i], "X") + "=" + info.getMinAngleX() + "\r\n";
					headerText += "#" + BoneInfoDataHash.getMaxRotKey(names[i], "X") + "=" + info.getMaxAngleX() + "\r\n";
					headerText += "#" + BoneInfoDataHash.getRotKey(names[i], "Y") + "=" + info.getAngleY() + "\r\n";
					headerText += "#" + BoneInfoDataHash.getMinRotKey(names[i], "Y") + "=" + info.getMinAngleY() + "\r\n";
					headerText += "#" + BoneInfoDataHash.getMaxRotKey(names[i], "Y") + "=" + info.getMaxAngleY() + "\r\n";
					headerText += "#" + BoneInfoDataHash.getRotKey(names[i], "Z") + "=" + info.getAngleZ() + "\r\n";
					headerText += "#" + BoneInfoDataHash.getMinRotKey(names[i], "Z") + "=" + info.getMinAngleZ() + "\r\n";
					headerText += "#" + BoneInfoDataHash.getMaxRotKey(names[i], "Z") + "=" + info.getMaxAngleZ() + "\r\n";
					
					// A sync target is written by key name, and mirror factors only when they
					// differ from 1, so a factor of 1 is left out.
					if(info.getSyncTarget() != null){
						headerText += "#" + BoneInfoDataHash.getSyncTargetKey(names[i]) + "=" + info.getSyncTarget().getKeyName() + "\r\n";						
						if(info.getSyncMirrorX() != 1){
							headerText += "#" + BoneInfoDataHash.getSyncMirrorKey(names[i], "X") + "=" + info.getSyncMirrorX() + "\r\n";
						}
						if(info.getSyncMirrorY() != 1){
							headerText += "#" + BoneInfoDataHash.getSyncMirrorKey(names[i], "Y") + "=" + info.getSyncMirrorY() + "\r\n";
						}
						if(info.getSyncMirrorZ() != 1){
							headerText += "#" + BoneInfoDataHash.getSyncMirrorKey(names[i], "Z") + "=" + info.getSyncMirrorZ() + "\r\n";
						}
					}

					String labelName = info.getLabelName();
					if(labelName == null){
						labelName = info.getKeyName();
					}
					// The label is always written, falling back to the joint name, so a reload
					// sets a non-null label for every enabled joint.
					headerText += "#" + BoneInfoDataHash.getLabelKey(names[i]) + "=" + labelName + "\r\n";
					if(info.isLock()){
						headerText += "#" + BoneInfoDataHash.getLockKey(names[i]) + "=" + "1" + "\r\n";
					}

					bodyText += "bone=pose.bones['"+names[i]+"']" + "\r\n";
					Quaternion rotation = info.getRotation();
					bodyText += "bone.quat=Quaternion("
						+ rotation.w + "," + rotation.x + "," + rotation.y + "," +rotation.z+ ")"
						+"\r\n";
					
					bodyText += "bone.insertKey(obj,newFrame,Pose.ROT)\r\n";
				}else{
					headerText += "#" + BoneInfoDataHash.getDisableKey(names[i]) + "=" + "1" + "\r\n";
				}
			}
			headerText += "#end_data\r\n";
			data += headerText;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}


	
	/**
	 * ロード用のファイルの前に動くファイル探索
	 *
	 */
	public class CustomLoader extends ClassLoader{
		/**
		 * Resolves texture names for MD5MeshReader in this order: exactly ".tga" gives the default
		 * texture; a doubled ".tga.tga" or ".png.png" loses its last four characters; an existing
		 * file path; a "//" name relative to the model's directory; a classpath resource; then
		 * unresolved ".png" names fall back to the default. Otherwise it returns null. Example:
		 * "//tex/a.png" with a model in /m/ tries /m/tex/a.png.
		 */
		private String defaultResouce = "/textures/white.tga";
		private File md5file;

		public CustomLoader(File md5file) {
			this.md5file = md5file;
		}
		
		public URL getResource(String name){
			System.out.println("resource:"+name);
			if(name.equals(".tga")){
				Studio.logger.info("load default texture:" + defaultResouce);
				return getClass().getResource(defaultResouce);
			}
			// Example: "skin.tga.tga" becomes "skin.tga".
			if(name.endsWith(".tga.tga")) name = name.substring(0,name.length()-4);
			if(name.endsWith(".png.png")) name = name.substring(0,name.length()-4);
				
			File file = new File(name);
			if(file.exists() && file.isFile()){
				try {
					return file.toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			
			if(name.startsWith("//") && md5file != null){
				// substring(2) drops the "//" prefix, so the rest is joined to the model file's
				// parent directory.
				File file2 = new File(md5file.getParent(), name.substring(2));
				System.out.println("try blender same directory:" + file2.getAbsolutePath());
				if(file2 .exists() && file2.isFile()){
					try {
						return file2.toURL();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				
			}

			// A leading "/" makes the name absolute in the classpath.
			URL url = getClass().getResource("/"+name);
			if(url != null){
				return url;
			}
			
			if(name.endsWith(".png") && (!name.endsWith("_d.tga"))){
				Studio.logger.info("load default texture:" + defaultResouce);
				return getClass().getResource(defaultResouce);
			}
			return null;
		}
	}
	
	/**
	 * The reader is given the CustomLoader through the "skin.classloader" property, and
	 * try-with-resources closes the file stream after reading.
	 */
	private Model loadModel(File file) throws IOException{
		MD5MeshReader r = new MD5MeshReader();
		CustomLoader l = new CustomLoader(file);
		r.setProperty("skin.classloader",l);
		try (FileInputStream is = new FileInputStream(file)) {
			return r.readModel(is);
		}
	}
	
	/**
	 * Same as the File variant, but with no model directory for "//" names.
	 */
	private Model loadModel(URL url) throws IOException{
		MD5MeshReader r = new MD5MeshReader();
		CustomLoader l = new CustomLoader(null);
		r.setProperty("skin.classloader",l);
		if(url == null){
			logger.warning("url is null.check resouces");
		}
		return r.readModel(url.openStream());
	}
	
	/**
	 * Turns a Swing action into a task on the RENDER queue, so doGLAction runs later on the GL
	 * thread with the captured event. Any exception is logged as SEVERE instead of reaching the
	 * render loop, and actionPerformed is final, so subclasses supply only doGLAction.
	 */
	public static abstract class ErrorCatchingGLActionListener implements ActionListener{

		@Override
		public final void actionPerformed(final ActionEvent e) {
			Callable<Void> actor = new Callable<Void>() {

				public Void call() {
					try {
						doGLAction(e);
					} catch (Exception ex) {
						logger.log(Level.SEVERE, "Swing Action Error Caught!", ex);
					}
					return null;
				}
			};
	
			GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).enqueue(actor);
		
			
		}

		public abstract void doGLAction(ActionEvent e);
		
	}
	
	/**
	 * A labelled, read-only path field with Browse and Reset buttons; subclasses react through
	 * fileChanged, which receives the chosen path, or "" after Reset.
	 */
	public  static abstract class FileChoicer extends JPanel{
		private JTextField text;
		private Frame frame;
		private String nameFilter;
		private String dir;
		
		public FileChoicer(String label) {
			setLayout(new FlowLayout());
			add(new JLabel(label));
			
			text = new JTextField();
			text.setEditable(false);
			text.setColumns(12);
			add(text);
			
			JButton browseButton = new JButton("Browse");
			browseButton.addActionListener(new ErrorCatchingGLActionListener(){

				@Override
				public void doGLAction(ActionEvent e) {
					// The owner Frame is made once and reused for every later Browse.
					if(frame == null) {
						frame = new Frame();
					}
					FileDialog fileChooser = new FileDialog(frame);
					if(dir !=null) fileChooser.setDirectory(dir);
					if(nameFilter !=null) fileChooser.setFile(nameFilter);
					fileChooser.setVisible(true);
					if(fileChooser.getFile() != null){
						// The path is the dialog directory, a separator and the file name joined
						// as strings.
						String path = fileChooser.getDirectory()+File.separatorChar+fileChooser.getFile();
						text.setText(path);
						System.out.println(path);
						
						fileChanged(path);
					}
				}
			});
			add(browseButton);
			
			JButton resetButton = new JButton("Reset");
			resetButton.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					text.setText("");
					fileChanged("");
				}
				
			});
			add(resetButton);
		}
		
		protected abstract void fileChanged(String path);

		public String getNameFilter() {
			return nameFilter;
		}

		public void setNameFilter(String nameFilter) {
			this.nameFilter = nameFilter;
		}

		public String getDir() {
			return dir;
		}

		public void setDir(String dir) {
			this.dir = dir;
		}
		
		
	}

	/**
	 * Builds a one-key-frame animation at the bind pose. The arrays are cloned, but array clone is
	 * shallow, so the Vector3f and Quaternion objects are the bind frame's own.
	 */
	private Animation createStillAnimation(Skeleton skelton){
		SkeletalAnimation anime = new SkeletalAnimation();

		SkeletalKeyFrame baseFrame = skelton.getBindFrame();
		SkeletalKeyFrame clonedKeyFrame = new SkeletalKeyFrame();
		clonedKeyFrame.positions = baseFrame.positions.clone();
		clonedKeyFrame.rotations = baseFrame.rotations.clone();
		anime.setBaseFrame(clonedKeyFrame);
		
		SkeletalKeyFrame clonedKeyFrame2 = new SkeletalKeyFrame();
		clonedKeyFrame2.positions = baseFrame.positions.clone();
		clonedKeyFrame2.rotations = baseFrame.rotations.clone();
		anime.addKeyFrame(clonedKeyFrame2);
		anime.setSkeleton(skelton);
		anime.getSuppliedPositions().set(0, true);
		anime.getSuppliedRotations().set(0, true);
		
		return anime;
	}
	
	
	/**
	 * A value that moves by addition * direction on each update and bounces between start and end.
	 * Example: start 0, end 10, addition 3 gives 3, 6, 9, then 12 is clamped to 10 and the
	 * direction flips, giving 7 next.
	 */
	public class PoseAnimationInfo{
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
		public void update(){
			current += addition * direction;
			if(end > start){
				if(current >= end || current <= start){
					direction *= -1;
					if(current >= end){
						current = end;
					}else if(current <= start){
						current = start;
					}
				}
			}else{
				// When end is not above start, the range is walked downward and the value is
				// clamped to the nearer bound after each flip.
				if(current <= end || current >= start){
					direction *= -1;
				}
				if(current <= end){
					current = end;
				}else if(current >= start){
					current = start;
				}
			}
		}
	}
	
	/**
	 * Attached to the bone button list: it turns keyboard camera control off on mouse enter and
	 * back on on mouse exit.
	 */
	public class KeyInputControler implements MouseListener{

		public void mouseClicked(MouseEvent e) {				
		}
		public void mouseEntered(MouseEvent e) {
			enableKeyboardInput(false);
		}
		public void mouseExited(MouseEvent e) {
			enableKeyboardInput(true);
		}

		public void mousePressed(MouseEvent e) {
			
		}

		public void mouseReleased(MouseEvent e) {
		}
		
	}

	/**
	 * Replaces the blend and animation target; a running animation keeps the old target until
	 * switchAnime runs again.
	 */
	@Override
	public void setAnimePose(BoneInfoDataHash animePoseDataHash) {
		this.animePoseDataHash = animePoseDataHash;
	}
	
	/**
	 * Replaces the centre used by the next randomAll.
	 */
	@Override
	public void setRandomPose(BoneInfoDataHash randomPoseDataHash) {
		this.randomPoseDataHash = randomPoseDataHash;		
	}

}
