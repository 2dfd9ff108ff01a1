/*
 * Runs a jME skeletal pose editor: it loads an MD5 mesh, lets the user set Euler angles per joint
 * through Swing panels, and saves or reloads those poses as "#key=value" text files.
 * simpleInitGame binds keys, builds the camera node, lights and the root, bloom and gui render
 * passes, then calls createDesktop. createDesktop builds the Swing controls on the event thread
 * and finishCreateDesktop queues the model and default pose load on the render queue. Every frame,
 * unless the loop animation is on, updateStillAnimation turns each joint's BonePoseInfo angles
 * into one key frame, blended toward animePoseDataHash by the step slider. Most state is shared
 * through boneInfoMap (joint name to pose), baseKeyFrame, currentPoseSteps and cameraAngle, which
 * is applied only to the root joint. Buttons that touch the scene go through
 * ErrorCatchingGLActionListener so their work runs on the render thread.
 */
package miredor;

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
import com.jme.input.action.InputActionEvent;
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
import com.jmex.awt.swingui.JMEAction;
import com.jmex.awt.swingui.JMEDesktop;
import com.jmex.effects.glsl.BloomRenderPass;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import java.math.BigDecimal;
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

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

import miredor.poseEditor.PoseEditorSwingWindow;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

import utils.JMUtils;

public class MD5YogaMaster extends SimplePassGame implements
		PoseBoneInfoDataHashContainer {

	/**
	 * Upper end of the randomLevel slider; randomAll multiplies the slider value by 0.02, so the
	 * full range maps to 0.0–1.0 (50 * 0.02 = 1.0) and the initial middle value 25 gives 0.5.
	 */
	private static final int MAX_RANDOMLEVEL = 50;

	private static final Logger logger = Logger.getLogger(MD5YogaMaster.class
			.getName());
	/**
	 * Editor card for the first joint, shown as the "root" card of infoCardLayout; its target is
	 * set directly in openModel rather than through a button click.
	 */
	private BonePoseInfoPanel boneInfoRootPanel;
	/**
	 * Grid holding one button per joint; each button's tooltip holds the joint name, which the
	 * click handlers and findBoneInfoButton use as the lookup key, while the visible text can be
	 * replaced by a label from a pose file.
	 */
	private JPanel boneInfoButtonList;
	private Node guiNode;
	/**
	 * Set by the "show bone" checkbox or the "bones" command; while true, simpleRender puts the
	 * body instance into skeleton mode 1.
	 */
	private boolean boneOn;

	Node sceneRootNode;

	private JPanel infoCardLayoutPanel;

	private CardLayout infoCardLayout;

	private JCheckBox overwrite;

	private JTextField fileName;

	/**
	 * Currently opened model; getBoneKeyNames reads its joint names, so the pose, export and
	 * animation methods all need a model loaded first.
	 */
	SkeletalModel skeltonModel;

	/**
	 * Controller on bodyInstance; updateStillAnimation and switchAnime both remove animator 0 and
	 * add a new one, so it carries one animation at a time.
	 */
	private AnimationController bodyAnimator;

	private SkeletalModelInstance bodyInstance;

	/**
	 * Still animation built from the skeleton's bind frame in openModel; it is the first animation
	 * attached to a newly opened model, before the per-frame pose rebuild replaces it.
	 */
	private Animation bodyAnimation;

	private AnimationAnimator animationAnimator;

	/**
	 * Deep copy of the model's bind frame; every pose rotation is computed as an offset quaternion
	 * multiplied onto the matching rotation here, so callers clone it before writing and never
	 * edit it directly.
	 */
	private SkeletalKeyFrame baseKeyFrame;

	private BonePoseInfoPanel boneInfoPanel;

	private JSlider randomLevel;

	/**
	 * Range of the step slider: step 0 shows the current bone angles, step 100 shows
	 * animePoseDataHash, and steps in between blend linearly between the two.
	 */
	private final int MAX_POSE_STEPS = 100;

	private JSlider poseStepsSlider;

	/**
	 * Copy of the step slider value, written by its change listener and read by syncBoneAngles,
	 * getSteppedAngles and toBoneInfoDataHash.
	 */
	private int currentPoseSteps;

	/**
	 * Raw lines of the last pose file passed to openData(List); openModel replays them so a newly
	 * opened model gets the same limits, labels, locks and sync settings.
	 */
	private List lastOpenedData;

	private BloomRenderPass bloomRenderPass;

	/**
	 * Centre pose for randomAll; when null each bone is randomized around 0,0,0. Replaced by the
	 * "as random" button or setRandomPose.
	 */
	private bone.BoneInfoDataHash randomPoseDataHash;

	/**
	 * Pose shown at step MAX_POSE_STEPS and used as the far end of the loop built by switchAnime;
	 * wherever it is null the code uses 0 for every angle.
	 */
	private bone.BoneInfoDataHash animePoseDataHash;
	/**
	 * Joint name to pose state for the current model, refilled in openModel; loops over joints
	 * skip or warn about names that have no entry here.
	 */
	private Map<String, BonePoseInfo> boneInfoMap = new HashMap<String, BonePoseInfo>();

	/**
	 * The properties dialog is always shown before start(), which then runs jME's initialisation
	 * (simpleInitGame) and the game loop.
	 */
	public static void main(String[] args) {
		MD5YogaMaster master = new MD5YogaMaster();
		master.setDialogBehaviour(SimplePassGame.ALWAYS_SHOW_PROPS_DIALOG);
		master.start();
	}

	/**
	 * When false, simpleUpdate ignores every camera, random, screenshot and bloom key;
	 * KeyInputControler clears it together with the keyboard look handler while the pointer is
	 * over the bone button grid.
	 */
	private boolean enableShortcut = true;
	/**
	 * Position of the last handled click on the "controler" and "settings" buttons; a click at
	 * exactly the same coordinates is ignored once boneControlerFrame exists.
	 */
	private Point lastClicked = new Point(0, 0);
	JFrame boneControlerFrame;

	/**
	 * Reads all lines, closes the stream and hands them to openData(List). An IO error is printed
	 * and the current pose is left as it was.
	 */
	public void openData(InputStream stream) {
		try (InputStream in = stream) {
			openData(IOUtils.readLines(in));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static variant of the line parsing in openData(List) that returns the key/value map as a
	 * data hash, or null when the file cannot be read. Example: "#hip_rotX=12.5" stores "hip_rotX"
	 * → "12.5"; "#a=b=c" stores "a" → "b"; "#a=" splits to a single part and is dropped.
	 */
	public static bone.BoneInfoDataHash loadDataHash(File file) {
		try (InputStream in = new FileInputStream(file)) {
			List list = IOUtils.readLines(in);
			Map exportData = new HashMap();
			for (int i = 0; i < list.size(); i++) {
				String string = (String) list.get(i);
				// The "#end_data" marker ends the key/value block, so lines written after it in a
				// pose file are never parsed.
				if (string.equals("#end_data")) {
					break;
				}
				if (string.startsWith("#")) {
					if (string.indexOf("=") == -1)
						continue;

					// substring(1) drops the leading '#'; only the first two pieces of the split
					// are used, so anything after a second '=' is lost.
					String[] keyValue = string.substring(1).split("=");
					if (keyValue.length > 1) {
						exportData.put(keyValue[0], keyValue[1]);
						System.out.println("pud-data:" + keyValue[0] + ","
								+ keyValue[1]);
					}
				} else {
					continue;
				}
			}
			return new bone.BoneInfoDataHash(exportData);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses pose lines into poseInfoDataHash, then copies angles, angle limits, lock, label,
	 * disabled flag and sync settings onto the BonePoseInfo of every joint of the current model,
	 * and relabels or disables the matching buttons. The lines are kept in lastOpenedData so
	 * openModel can replay them on the next model.
	 */
	public void openData(List lastOpenedData) {
		this.lastOpenedData = lastOpenedData;
		try {
			Map exportData = new HashMap();
			for (int i = 0; i < lastOpenedData.size(); i++) {
				String string = (String) lastOpenedData.get(i);
				if (string.equals("#end_data")) {
					break;
				}
				if (string.startsWith("#")) {
					if (string.indexOf("=") == -1)
						continue;

					String[] keyValue = string.substring(1).split("=");
					if (keyValue.length > 1) {
						exportData.put(keyValue[0], keyValue[1]);
						System.out.println("pud-data:" + keyValue[0] + ","
								+ keyValue[1]);
					}
				} else {
					continue;
				}
			}
			// Kept after loading: defaultAll (the "last" button) restores angles and limits from
			// this same hash later.
			poseInfoDataHash = new bone.BoneInfoDataHash(exportData);
			String[] boneKeyNames = getBoneKeyNames();
			for (int i = 0; i < boneKeyNames.length; i++) {
				BonePoseInfo poseInfo = findBonePoseInfo(boneKeyNames[i]);
				if (poseInfo != null) {
					// Each value read from the hash is given the bone's current value, cast to
					// int, as its fallback argument.
					poseInfo.setAngleX(poseInfoDataHash.getRotX(boneKeyNames[i],
							(int) poseInfo.getAngleX()));
					poseInfo.setAngleY(poseInfoDataHash.getRotY(boneKeyNames[i],
							(int) poseInfo.getAngleY()));
					poseInfo.setAngleZ(poseInfoDataHash.getRotZ(boneKeyNames[i],
							(int) poseInfo.getAngleZ()));
					poseInfo.setMinAngleX(poseInfoDataHash.getMinRotX(
							boneKeyNames[i], (int) poseInfo.getMinAngleX()));
					poseInfo.setMinAngleY(poseInfoDataHash.getMinRotY(
							boneKeyNames[i], (int) poseInfo.getMinAngleY()));
					poseInfo.setMinAngleZ(poseInfoDataHash.getMinRotZ(
							boneKeyNames[i], (int) poseInfo.getMinAngleZ()));
					poseInfo.setMaxAngleX(poseInfoDataHash.getMaxRotX(
							boneKeyNames[i], (int) poseInfo.getMaxAngleX()));
					poseInfo.setMaxAngleY(poseInfoDataHash.getMaxRotY(
							boneKeyNames[i], (int) poseInfo.getMaxAngleY()));
					poseInfo.setMaxAngleZ(poseInfoDataHash.getMaxRotZ(
							boneKeyNames[i], (int) poseInfo.getMaxAngleZ()));
					poseInfo.setLock(poseInfoDataHash.isLocked(boneKeyNames[i]));
					String labelName = poseInfoDataHash
							.getLabelName(boneKeyNames[i]);
					// The label is stored even when null; toBoneInfoDataHash and getExportData
					// then fall back to the joint name, and here the button shows the joint name
					// instead.
					poseInfo.setLabelName(labelName);
					if (labelName == null) {
						labelName = boneKeyNames[i];
					}
					JButton target = findBoneInfoButton(boneKeyNames[i]);
					if (target != null) {
						target.setText(labelName);
					}
					// This only ever disables: nothing here re-enables a bone, so it stays
					// disabled until openModel rebuilds the bone objects and buttons.
					if (poseInfoDataHash.isDisabled(boneKeyNames[i])) {
						if (target != null) {
							target.setEnabled(false);
						}
						poseInfo.setEnabled(false);
					}
					// findBonePoseInfo returns null for a null name or an unknown joint, and that
					// null is stored as the sync target.
					poseInfo.setSyncTarget(findBonePoseInfo(poseInfoDataHash.getSyncTargetName(boneKeyNames[i])));
					poseInfo.setSyncMirrorX(poseInfoDataHash.getSyncMirrorX(boneKeyNames[i]));
					poseInfo.setSyncMirrorY(poseInfoDataHash.getSyncMirrorY(boneKeyNames[i]));
					poseInfo.setSyncMirrorZ(poseInfoDataHash.getSyncMirrorZ(boneKeyNames[i]));
				} else {
					logger.warning("no pose info:" + boneKeyNames[i]);
				}
			}
			boneInfoButtonList.updateUI();
			boneInfoRootPanel.update();
			boneInfoPanel.update();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		boneInfoPanel.update();
		// Returning the slider to 0 makes the view show the loaded angles rather than a blend
		// toward the anime pose; the change listener zeroes currentPoseSteps when the value
		// actually changes.
		poseStepsSlider.setValue(0);
	}

	/**
	 * Matches on the tooltip because the tooltip always holds the joint name, while the button
	 * text may have been changed to a label. Returns null when no button matches.
	 */
	private JButton findBoneInfoButton(String boneName) {
		Component[] components = boneInfoButtonList.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JButton
					&& ((JButton) components[i]).getToolTipText().equals(
							boneName)) {
				return (JButton) components[i];
			}
		}
		return null;
	}

	/**
	 * Loads through loadModel(File), whose texture loader can resolve "//" texture paths against
	 * this file's folder, then hands the result to openModel(SkeletalModel).
	 */
	public void openModel(File openModelPath) {
		try {
			SkeletalModel model = (SkeletalModel) loadModel(openModelPath);
			logger.info("model loaded:" + model);
			openModel(model);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void openModel(URL modelResource) {
		try {
			openModel((SkeletalModel) loadModel(modelResource));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets all per-model state: base frame, still animation, pose map and buttons, the scene
	 * instance and its animator. The pose map must be rebuilt before the stored pose lines are
	 * replayed, because openData looks each joint up in it.
	 */
	public void openModel(SkeletalModel model) {
		model.getMeshes();
		this.skeltonModel = model;
		try {
			baseKeyFrame = cloneSkeletalKeyFrame(this.skeltonModel
					.getBindSkeletal());
			bodyAnimation = createStillAnimation(this.skeltonModel
					.getSkeleton());
			// Taken after skeltonModel switches but before boneInfoMap is cleared, so it holds the
			// previous model's slider-blended angles under the new model's joint names; joints
			// unknown before come out disabled with no angles. It is used below to carry angles
			// across the model change.
			bone.BoneInfoDataHash defaultDataHash = toBoneInfoDataHash();
			String[] boneKeyNames = getBoneKeyNames();

			/*
			 * create bone info panel
			 */
			boneInfoButtonList.removeAll();
			boneInfoMap.clear();
			// the first non-root bone becomes the initial target of the children panel
			boolean setInfo = false;
			// Only the first joint is treated as the root. It gets root data and a button for the
			// 'root' card; every later joint gets child data and the 'children' card.
			for (int i = 0; i < boneKeyNames.length; i++) {

				if (i == 0) {
					BonePoseInfoData boneInfoData = new BonePoseInfoData(true);
					boneInfoData.setKeyName(boneKeyNames[i]);
					// The root panel is pointed at its data directly; its button only flips the
					// card layout back to the "root" card.
					boneInfoRootPanel.setTargetInfo(boneInfoData);
					boneInfoMap.put(boneInfoData.getKeyName(), boneInfoData);
					JButton settingButton = new JButton(boneKeyNames[i]);
					settingButton.setToolTipText(boneKeyNames[i]);
					settingButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JButton source = (JButton) e.getSource();
							BonePoseInfo findBonePoseInfo = findBonePoseInfo(source
									.getToolTipText());
							if (findBonePoseInfo != null) {
								// "root" is the first card because createBoneContolerWindow adds
								// it before "children".
								infoCardLayout.first(infoCardLayoutPanel);
							} else {
								logger.warning("no info:"
										+ source.getToolTipText());
							}
						}
					});
					settingButton.setMargin(new Insets(3, 0, 3, 0));
					boneInfoButtonList.add(settingButton);
				} else {
					JButton button = new JButton(boneKeyNames[i]);
					button.setToolTipText(boneKeyNames[i]);
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JButton source = (JButton) e.getSource();
							BonePoseInfo findBonePoseInfo = findBonePoseInfo(source
									.getToolTipText());
							if (findBonePoseInfo != null) {
								boneInfoPanel.setTargetInfo(findBonePoseInfo);
								// "children" is the last card added, so last() shows the child
								// panel that was just retargeted.
								infoCardLayout.last(infoCardLayoutPanel);
							} else {
								logger.warning("no info:"
										+ source.getToolTipText());
							}
						}
					});

					button.setMargin(new Insets(3, 0, 3, 0));
					boneInfoButtonList.add(button);
					BonePoseInfoData boneInfoData = new BonePoseInfoData(false);
					boneInfoData.setKeyName(boneKeyNames[i]);
					boneInfoMap.put(boneInfoData.getKeyName(), boneInfoData);
					if (!setInfo) {
						boneInfoPanel.setTargetInfo(boneInfoData);
						setInfo = true;
					}
				}

			}

			// The old instance is detached first so only one body hangs under rootNode.
			if (bodyInstance != null) {
				rootNode.detachChild(bodyInstance);
				bodyInstance = null;
			}
			bodyInstance = new SkeletalModelInstance(this.skeltonModel);

			bodyInstance.updateGeometricState(0.0f, true);
			bodyInstance.setModelBound(new BoundingBox());

			// settingFrame exists here because createSettingWindow runs in the desktop setup
			// before finishCreateDesktop queues the first load; the same brightness value is
			// applied to all three emissive colour channels.
			settingFrame.setBodyBrightTarget(bodyInstance);
			JMUtils.setEmissiveState(bodyInstance, (int) settingFrame.getBodyBright(),
					(int) settingFrame.getBodyBright(), (int) settingFrame.getBodyBright());

			bodyAnimator = bodyInstance.addAnimationController();
			animationAnimator = bodyAnimator.addAnimation(bodyAnimation);

			// A zero threshold and an immediate update(0) put the bind pose on the instance before
			// it is attached and first drawn.
			animationAnimator.setInterpolationThreshold(0.0f);
			bodyAnimator.update(0f);

			bodyInstance.updateModelBound();
			rootNode.attachChild(bodyInstance);

			rootNode.updateRenderState();
			// Replays the last pose file on the new bones, then overwrites only their angles with
			// the previous model's angles, falling back to 0; limits, labels and locks stay as the
			// file gave them.
			if (lastOpenedData != null) {
				openData(lastOpenedData);
				for (int i = 0; i < boneKeyNames.length; i++) {
					Vector3f steppedAngles = getSteppedAngles(boneKeyNames[i],
							currentPoseSteps);
					if (steppedAngles != null) {
						BonePoseInfo findBonePoseInfo = findBonePoseInfo(boneKeyNames[i]);
						if (findBonePoseInfo != null) {
							findBonePoseInfo.setAngleX(defaultDataHash.getRotX(
									boneKeyNames[i], 0));

							findBonePoseInfo.setAngleY(defaultDataHash.getRotY(
									boneKeyNames[i], 0));

							findBonePoseInfo.setAngleZ(defaultDataHash.getRotZ(
									boneKeyNames[i], 0));

						}
					}
				}
				boneInfoPanel.update();
				boneInfoRootPanel.update();
				// Slider back to 0 so the carried angles show unblended.
				resetStepPoseSlider();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches both jME's keyboard look handler and this class's shortcut handling in simpleUpdate
	 * with one flag.
	 */
	public void enableKeyboardInput(boolean enabled) {
		logger.info("set key input:" + enabled);
		((FirstPersonHandler) input).getKeyboardLookHandler().setEnabled(
				enabled);
		enableShortcut = enabled;
	}

	private JMEDesktop desktop;

	PoseEditorSwingWindow settingFrame;

	/**
	 * Set only after the first model and pose load finish; updateStillAnimation returns early
	 * until then.
	 */
	private boolean modelLoaded;

	/**
	 * While true simpleUpdate stops rebuilding the still pose each frame, so the animation built
	 * by switchAnime keeps playing.
	 */
	private boolean doAnimation;

	float angle = 0.0f;

	float add = 1.0f;

	/**
	 * Starts with an empty map and is replaced by each openData(List); defaultAll reads from it.
	 */
	private bone.BoneInfoDataHash poseInfoDataHash = new bone.BoneInfoDataHash(
			new HashMap());

	/**
	 * Set by screenShot and consumed by the next simpleRender, which saves the image and restores
	 * the culling that screenShot changed.
	 */
	private boolean doShot = false;

	/**
	 * Y rotation in degrees multiplied onto cameraAngle after every reset or numpad change.
	 */
	private float blenderTurn = -90;

	/**
	 * Camera angles in degrees, changed by cameraNodeAngleAdd (5) per repeated numpad command and
	 * wrapped with %= 360, so they stay between -355 and 355.
	 */
	private float cameraNodeAngleY = 0;

	private float cameraNodeAngleX = 0;

	private float cameraNodeAngleZ = 0;

	private float cameraNodeAngleAdd = 5;

	private Quaternion blender90turn = new Quaternion(new float[] {
			0, -FastMath.HALF_PI, 0 });

	/**
	 * Rotation multiplied into the root joint's pose in syncBoneAngles and switchAnime, so the
	 * numpad keys turn the model itself while the arrow and W/S keys move the camera node.
	 */
	private Quaternion cameraAngle = new Quaternion();

	/**
	 * Builds the ortho guiNode holding a JMEDesktop 300 pixels wide and as tall as the display;
	 * simpleRender draws guiNode directly each frame.
	 */
	public void createDesktop() {
		guiNode = new Node("gui");

		guiNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		final int height = 460;
		desktop = new JMEDesktop("desktop", 300, display.getHeight(), input);
		desktop.getJDesktop().setBackground(
				new Color(1.0f, 1.0f, 1.0f, 1.0f));
		guiNode.attachChild(desktop);
		// x is half the desktop width (150 for 300) and y is half the 460 height used for the
		// panel (230).
		desktop.getLocalTranslation().set(desktop.getJDesktop().getSize().width / 2,
				height / 2, 0);
		// The Swing tree is built later on the event thread; the cull, light and state setup at
		// the end of this method runs right away without waiting for it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Alpha 0 makes the desktop background transparent, so only the panels cover the
				// scene.
				desktop.getJDesktop().setBackground(
						new Color(0.0f, 0.0f, 1.0f, 0.0f));
				final JPanel panel = new JPanel();
				panel.setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
				panel.setLocation(0, 0);
				panel.setSize(desktop.getJDesktop().getWidth(), height);
				desktop.getJDesktop().add(panel);

				{
					JPanel subPanel = new JPanel();
					panel.add(subPanel);

					{
						JButton button = new JButton(Messages.getString("controler"));
						button.addMouseListener(new MouseListener() {

							public void mouseClicked(MouseEvent e) {
								// Repeated events at the same point are dropped once the
								// controller frame exists, so one click does not run the handler
								// twice.
								if (lastClicked.x == e.getX() && lastClicked.y == e.getY() && boneControlerFrame != null) {
									return;
								}
								showBoneControlerWindow();
								lastClicked = new Point(e.getX(), e.getY());
							}

							public void mousePressed(MouseEvent e) {
							}

							public void mouseReleased(MouseEvent e) {
							}

							public void mouseEntered(MouseEvent e) {
							}

							public void mouseExited(MouseEvent e) {
							}

						});
						button.setToolTipText(Messages.getString("controler_tooltip"));
						subPanel.add(button);
						JButton openModelButton = new JButton(Messages.getString("load_model"));
						openModelButton.setToolTipText(Messages.getString("load_model_tooltip"));

						panel.add(openModelButton);
						// Runs on the render queue, so the file chooser and the model load happen
						// on the thread that draws the scene.
						openModelButton.addActionListener(new ErrorCatchingGLActionListener() {
							public void doGLAction(ActionEvent e) {
								openModel();
								unfocusButton();
							}
						});
						subPanel.setLayout(new FlowLayout());

					}

					{
						JButton button = new JButton(Messages.getString("settings"));
						button.setToolTipText(Messages.getString("settings_tooltip"));
						button.addMouseListener(new MouseListener() {

							public void mouseClicked(MouseEvent e) {
								if (lastClicked.x == e.getX() && lastClicked.y == e.getY() && boneControlerFrame != null) {
									return;
								}
								showSettingWindow();
								lastClicked = new Point(e.getX(), e.getY());
							}

							public void mousePressed(MouseEvent e) {
							}

							public void mouseReleased(MouseEvent e) {
							}

							public void mouseEntered(MouseEvent e) {
							}

							public void mouseExited(MouseEvent e) {
							}

						});
						subPanel.add(button);

					}
				}

				{
					JPanel subPanel = new JPanel();

					panel.add(subPanel);
					JButton lastButton = new JButton(
							Messages.getString("last"));
					lastButton.setToolTipText(Messages.getString("last_tooltip"));
					ActionListener lastListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// "last" restores angles and limits from the most recently loaded pose
							// file.
							defaultAll();
						}
					};
					lastButton.addActionListener(lastListener);
					subPanel.add(lastButton);

					JButton zeroButton = new JButton(Messages.getString("zero"));
					zeroButton.setToolTipText(Messages.getString("zero_tooltip"));
					ActionListener zeroListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							zeroAll();
						}
					};
					zeroButton.addActionListener(zeroListener);
					subPanel.add(zeroButton);
				}

				// random level and random pose
				{
					JPanel subPanel = new JPanel();
					panel.add(subPanel);
					randomLevel = new JSlider() {

						public Dimension getPreferredSize() {
							return new Dimension(60, 10);
						}

					};
					randomLevel.setToolTipText(Messages
									.getString("random_level_tooltip"));
					ChangeListener levelListener = new ChangeListener() {
						
						public void stateChanged(ChangeEvent e) {
							JSlider source = (JSlider) e.getSource();
							// The tooltip is rewritten to show the current level.
							source.setToolTipText("" + source.getValue());
						}
					};
					randomLevel.addChangeListener(levelListener);
					randomLevel.setMaximum(MAX_RANDOMLEVEL);
					randomLevel.setValue(MAX_RANDOMLEVEL / 2);
					subPanel.add(randomLevel);

					JButton button = new JButton(Messages.getString("rand"));
					button.setToolTipText(Messages.getString("rand_tooltip"));
					ActionListener buttonListener = new ErrorCatchingGLActionListener() {
						public void doGLAction(ActionEvent e) {
							randomAll();
						}
					};
					button.addActionListener(buttonListener);
					subPanel.add(button);
				}
				// mode
				{
					JPanel subPanel = new JPanel();
					panel.add(subPanel);
					{
						JButton asRandomButton = new JButton(
								Messages.getString("as_random"));
						asRandomButton.setToolTipText(Messages
								.getString("as_random_tooltip"));
						ActionListener asRandomListener = new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Captures the current pose, blended at the current slider step,
								// as the centre for later random poses.
								randomPoseDataHash = toBoneInfoDataHash();
							}
						};
						asRandomButton.addActionListener(asRandomListener);
						subPanel.add(asRandomButton);
					}

					{
						JButton asAnimeButton = new JButton(
								Messages.getString("as_anime"));
						asAnimeButton.setToolTipText(Messages
								.getString("as_anime_tooltip"));
						ActionListener asAnimeListener = new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// The anime pose is captured at the current step, so a blended
								// pose can itself become the new target; the slider then resets to
								// 0.
								animePoseDataHash = toBoneInfoDataHash();
								poseStepsSlider.setValue(0);
							}
						};
						asAnimeButton.addActionListener(asAnimeListener);
						subPanel.add(asAnimeButton);
					}

				}

				// step control
				{
					JPanel subPanel = new JPanel();
					panel.add(subPanel);
					{
						JButton asCurrentButton = new JButton(
								Messages.getString("as_current"));
						asCurrentButton.setToolTipText(Messages
								.getString("as_current_tooltip"));
						ActionListener asCurrentListener = new ActionListener() {
							// Bakes the blended angles at the current step into the bones and
							// resets the slider, so the view stays the same. Example: current 40,
							// anime 0, step 25 gives 0.75 * 40 = 30 as the new angle.
							public void actionPerformed(ActionEvent e) {
								String[] boneKeyNames = getBoneKeyNames();
								for (int i = 0; i < boneKeyNames.length; i++) {
									Vector3f steppedAngles = getSteppedAngles(
											boneKeyNames[i], currentPoseSteps);
									if (steppedAngles != null) {
										BonePoseInfo findBonePoseInfo = findBonePoseInfo(boneKeyNames[i]);
										if (findBonePoseInfo != null) {
											findBonePoseInfo
													.setAngleX(steppedAngles.x);
											findBonePoseInfo
													.setAngleY(steppedAngles.y);
											findBonePoseInfo
													.setAngleZ(steppedAngles.z);
										}
									}
								}
								boneInfoPanel.update();
								boneInfoRootPanel.update();
								resetStepPoseSlider();
							}
						};
						asCurrentButton.addActionListener(asCurrentListener);
						subPanel.add(asCurrentButton);
					}
					poseStepsSlider = new JSlider() {

						public Dimension getPreferredSize() {
							return new Dimension(120, 10);
						}

					};
					poseStepsSlider.setToolTipText(Messages
							.getString("pose_step_tooltip"));
					ChangeListener changeListener = new ChangeListener() {
						
						public void stateChanged(ChangeEvent e) {
							JSlider source = (JSlider) e.getSource();
							source.setToolTipText("" + source.getValue());
							// syncBoneAngles reads this value on the next frame, so moving the
							// slider previews the blend live.
							currentPoseSteps = source.getValue();
						}
					};
					poseStepsSlider.addChangeListener(changeListener);
					poseStepsSlider.setMaximum(MAX_POSE_STEPS);
					poseStepsSlider.setValue(0);
					subPanel.add(poseStepsSlider);

					JCheckBox animationButton = new JCheckBox(
							Messages.getString("anime"));
					animationButton.setToolTipText(Messages
							.getString("anime_tooltip"));
					ActionListener animationButtonListener = new ErrorCatchingGLActionListener() {
						public void doGLAction(ActionEvent e) {
							// Built on the render queue because switchAnime replaces the animator
							// that the render thread is playing.
							switchAnime(((JCheckBox) e.getSource())
									.isSelected());
						}

					};
					animationButton.addActionListener(animationButtonListener);
					subPanel.add(animationButton);
				}
				// take screen shot
				{
					JPanel subPanel = new JPanel();
					panel.add(subPanel);
					JButton button = new JButton(Messages.getString("image"));
					button.setToolTipText(Messages
							.getString("image_tooltip"));
					ActionListener buttonListener = new ErrorCatchingGLActionListener() {
						public void doGLAction(ActionEvent e) {
							screenShot();
						}
					};
					button.addActionListener(buttonListener);
					subPanel.add(button);

					final JCheckBox boneCheckBox = new JCheckBox("show bone");
					subPanel.add(boneCheckBox);
					boneCheckBox.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent e) {
							// Two listeners: this one flips the flag that simpleRender reads, and
							// the JMEAction below refreshes guiNode's render state through the jME
							// input handler.
							boneOn = ((JCheckBox) e.getSource()).isSelected();
						}
					});
					boneCheckBox.addActionListener(new JMEAction("my action",
							input) {
						public void performAction(final InputActionEvent evt) {
							logger.info("updated");
							guiNode.updateRenderState();
						}
					});
				}

				// create bone controler panel
				createBoneContolerWindow();
				createSettingWindow();

				desktop.getJDesktop().updateUI();

				finishCreateDesktop();
			}
		});

		// Never culled and unlit, so the ortho desktop is always drawn with its own colours.
		guiNode.setCullMode(SceneElement.CULL_NEVER);

		guiNode.setLightCombineMode(LightState.OFF);
		guiNode.updateRenderState();
		guiNode.updateGeometricState(0.0f, true);
		// The cursor has to be visible for clicking the desktop controls.
		MouseInput.get().setCursorVisible(true);

	}

	/**
	 * setValue(0) fires the change listener only when the value changes, which is what zeroes
	 * currentPoseSteps.
	 */
	private void resetStepPoseSlider() {
		poseStepsSlider.setValue(0);

	}

	private void unfocusButton() {
	}

	JLabel lastSavedLabel;
	/**
	 * Builds the hidden 460x640 controller frame with absolute placement: the save/load strip at y
	 * 0 (height 50), the joint button grid at y 50 (height 260) and the card panel at y 310
	 * (height 180).
	 */
	private void createBoneContolerWindow() {
		boneControlerFrame = new JFrame();
		boneControlerFrame.setLayout(null);
		boneControlerFrame.setLocation(16, 16);
		boneControlerFrame.setSize(460, 640);
		boneControlerFrame.setVisible(false);

		JPanel settingPanel = new JPanel();
		settingPanel.setSize(440, 50);
		settingPanel.setLocation(0, 0);
		boneControlerFrame.add(settingPanel);
		fileName = new JTextField();
		fileName.setText("pose_data");
		fileName.setColumns(12);
		settingPanel.add(fileName);
		JButton save = new JButton("save");
		settingPanel.add(save);
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// save may switch to a different free name when "ow" is off and writes it back
				// into fileName, so the label reads the field after saving.
				save(fileName.getText(), overwrite.isSelected());
				lastSavedLabel.setText(Messages.getString("last_saved")+":" + fileName.getText()
						+ ".txt");
			}
		});

		overwrite = new JCheckBox("ow");
		overwrite.setToolTipText("overwrite or not");
		settingPanel.add(overwrite);
		JButton loadButton = new JButton("load");
		settingPanel.add(loadButton);
		loadButton.addActionListener(new ErrorCatchingGLActionListener() {

			
			public void doGLAction(ActionEvent e) {
				openData();
				unfocusButton();
				lastSavedLabel.setText("");
			}
		});

		lastSavedLabel = new JLabel() {

			public Dimension getPreferredSize() {
				return new Dimension(440, 16);
			}

		};
		settingPanel.add(lastSavedLabel);

		/*
		 * create bone button panel
		 */
		boneInfoButtonList = new JPanel();
		// Zero rows with four columns means rows are added as needed; 30 joints give 8 rows.
		boneInfoButtonList.setLayout(new GridLayout(0, 4));
		// While the pointer is over the grid, KeyInputControler turns off camera keys and
		// shortcuts.
		boneInfoButtonList.addMouseListener(new KeyInputControler());
		JScrollPane p = new JScrollPane(boneInfoButtonList);
		p.setLocation(0, 50);
		p.setSize(440, 260);
		boneControlerFrame.add(p);
		p.setVisible(true);

		logger.info("desktop updated");
		logger.info("top-panel:" + boneControlerFrame.getSize());
		logger.info("desktop" + desktop.getJDesktop().getSize());
{
		// bone info
		infoCardLayoutPanel = new JPanel();
		infoCardLayoutPanel.setSize(440, 180);
		infoCardLayoutPanel.setLocation(0, 310);
		infoCardLayout = new CardLayout();
		// Card order matters: "root" is added first and "children" last, which first() and last()
		// in the bone button handlers rely on.
		infoCardLayoutPanel.setLayout(infoCardLayout);
		infoCardLayoutPanel.setVisible(true);
		{

			boneInfoRootPanel = new BonePoseInfoPanel(true);

			infoCardLayoutPanel.add(boneInfoRootPanel, "root");
			infoCardLayout.first(infoCardLayoutPanel);
		}
		{

			boneInfoPanel = new BonePoseInfoPanel(false);

			infoCardLayoutPanel.add(boneInfoPanel, "children");

		}
		
		boneControlerFrame.add(infoCardLayoutPanel);
}

	}

	/**
	 * Shows the existing frame, or builds a new one when none exists yet.
	 */
	private void showBoneControlerWindow() {
		if (boneControlerFrame != null) {
			boneControlerFrame.setVisible(true);
		} else {
			createBoneContolerWindow();
		}

	}

	public void loadSettings(InputStream asStream) {
		Properties properties = new Properties();
		try {
			properties.load(asStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the settings window the background quad, the bloom pass and this object as pose
	 * container; simpleInitGame creates the quad and the pass before createDesktop, so both are
	 * set here.
	 */
	private void createSettingWindow() {
		settingFrame = new PoseEditorSwingWindow();
		settingFrame.setBackgroundTarget(backgroundGuad);
		settingFrame.setBloomRenderPass(bloomRenderPass);
		settingFrame.setPoseBoneInfoDataHashContainer(this);
	}

	private void showSettingWindow() {
		if (settingFrame != null) {
			settingFrame.setVisible(true);
		} else {
			createSettingWindow();
			settingFrame.setVisible(true);
		}

	}

	/**
	 * Loads the bundled model, then the default pose. The pose lines become lastOpenedData and are
	 * replayed on every later openModel until another pose file is opened. Both load on the
	 * 'render' queue, in the thread that draws the model. modelLoaded is set last, so
	 * updateStillAnimation does nothing until both are in.
	 */
	private void finishCreateDesktop() {
		GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).enqueue(
				new Callable<Object>() {
					public Object call() {
						openModel(new File("datas/models/girl001/girl001.md5mesh"));
						openData(getClass().getResourceAsStream(
								"/miredor/hair_model_default_pose.txt"));
						modelLoaded = true;
						return null;
					}
				});
	}

	/**
	 * Lets the user pick a mesh starting in the working directory; the md5mesh filter is added
	 * only when the running Java version number exceeds 1.6.
	 */
	public void openModel() {
		JFileChooser fileChooser = new JFileChooser(".");
		if (SystemUtils.JAVA_VERSION_FLOAT > 1.6) {
			fileChooser
					.addChoosableFileFilter(new FileNameExtensionFilter(
							"Model Data(*.md5mesh)", "md5mesh"));
		}
		int option = fileChooser.showOpenDialog(settingFrame);
		if (option == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile != null) {
				this.openModel(selectedFile);
			}
		}
	}

	/**
	 * After a successful open, fileName gets the file's base name, so the next save defaults to
	 * the same name.
	 */
	public void openData() {
		JFileChooser fileChooser = new JFileChooser(settingFrame.getExportPath());
		if (SystemUtils.JAVA_VERSION_FLOAT > 1.6) {
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"Pose Data(*.txt)", "txt"));
		}
		int option = fileChooser.showOpenDialog(settingFrame);
		if (option == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile != null) {
				try {
					this.openData(new FileInputStream(selectedFile));
					fileName.setText(FileNameUtils.getRemovedExtensionName(selectedFile.getName()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Off only clears doAnimation, so simpleUpdate resumes the per-frame still pose. On builds a
	 * 15 fps animation with keyCount 45 frames spaced 1/15 s apart (3 s): each frame interpolates
	 * the degree angles between the anime pose and the current pose, turns them into a quaternion
	 * and multiplies it onto the base rotation, with cameraAngle added for the root. "ABA" appends
	 * the reverse pass.
	 */
	private void switchAnime(boolean select) {
		this.doAnimation = select;
		if (doAnimation) {
			SkeletalAnimation animation = new SkeletalAnimation();
			float fps = 15;
			int keyCount = (int) (fps * 3);
			float time = 1 / fps;
			animation.setBaseFrame(cloneSkeletalKeyFrame(baseKeyFrame));
			String[] jointNames = skeltonModel.getSkeleton().getJointNames();
			logger.info("joint names=" + jointNames.length);
			animation.setSkeleton(skeltonModel.getSkeleton());
			for (int i = 0; i < jointNames.length; i++) {
				// Every joint is marked as supplied because each key frame carries a full clone of
				// baseKeyFrame.
				animation.getSuppliedPositions().set(i, true);
				animation.getSuppliedRotations().set(i, true);
			}

			if (!settingFrame.isStartAnimationFromAnimePose()) {
				// current->base
				for (int j = keyCount - 1; j >= 0; j--) {
					SkeletalKeyFrame skeletalKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
					for (int i = 0; i < jointNames.length; i++) {
						BonePoseInfo poseInfo = findBonePoseInfo(jointNames[i]);
						float offsetX = 0;
						float offsetY = 0;
						float offsetZ = 0;
						if (animePoseDataHash != null) {
							offsetX = animePoseDataHash.getRotX(jointNames[i], 0);
							offsetY = animePoseDataHash.getRotY(jointNames[i], 0);
							offsetZ = animePoseDataHash.getRotZ(jointNames[i], 0);
						}

						float xAddition = poseInfo.getAngleX() - offsetX;
						float yAddition = poseInfo.getAngleY() - offsetY;
						float zAddition = poseInfo.getAngleZ() - offsetZ;
						if (poseInfo != null) {
							Quaternion q = new Quaternion();
							if (j != 0) {
								q.fromAngles(
										((float) j / (keyCount - 1)
												* xAddition + offsetX)
												* FastMath.DEG_TO_RAD,
										((float) j / (keyCount - 1)
												* yAddition + offsetY)
												* FastMath.DEG_TO_RAD,
										((float) j / (keyCount - 1)
												* zAddition + offsetZ)
												* FastMath.DEG_TO_RAD);
							} else {
								q.fromAngles(offsetX * FastMath.DEG_TO_RAD,
										offsetY * FastMath.DEG_TO_RAD, offsetZ
												* FastMath.DEG_TO_RAD);
							}

							if (poseInfo.isRoot()) {
								q.multLocal(cameraAngle);
							}
							// The offset is applied on the left of the bind rotation and written
							// into the cloned frame, leaving baseKeyFrame unchanged.
							skeletalKeyFrame.rotations[i].set(q.mult(baseKeyFrame.rotations[i]));
						}
					}
					skeletalKeyFrame.time = time * (keyCount - j);
					animation.addKeyFrame(skeletalKeyFrame);
				}
				if (settingFrame.isABAAnimation()) {
					// Return pass: j 0 at 46/15 ≈ 3.07 s shows the anime pose and j 45 at 91/15 ≈
					// 6.07 s the full current pose.
					for (int j = 0; j <= keyCount; j++) {
						SkeletalKeyFrame skeletalKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
						for (int i = 0; i < jointNames.length; i++) {
							BonePoseInfo poseInfo = findBonePoseInfo(jointNames[i]);
							float offsetX = 0;
							float offsetY = 0;
							float offsetZ = 0;
							if (animePoseDataHash != null) {
								offsetX = animePoseDataHash
										.getRotX(jointNames[i], 0);
								offsetY = animePoseDataHash
										.getRotY(jointNames[i], 0);
								offsetZ = animePoseDataHash
										.getRotZ(jointNames[i], 0);
							}

							float xAddition = poseInfo.getAngleX() - offsetX;
							float yAddition = poseInfo.getAngleY() - offsetY;
							float zAddition = poseInfo.getAngleZ() - offsetZ;
							if (poseInfo != null) {
								Quaternion q = new Quaternion();
								if (j != 0) {
									q.fromAngles(
											((float) j / keyCount
													* xAddition + offsetX)
													* FastMath.DEG_TO_RAD,
											((float) j / keyCount
													* yAddition + offsetY)
													* FastMath.DEG_TO_RAD,
											((float) j / keyCount
													* zAddition + offsetZ)
													* FastMath.DEG_TO_RAD);
								} else {
									q.fromAngles(offsetX
											* FastMath.DEG_TO_RAD, offsetY
											* FastMath.DEG_TO_RAD, offsetZ
											* FastMath.DEG_TO_RAD);
								}

								if (poseInfo.isRoot()) {
									q.multLocal(cameraAngle);
								}
								skeletalKeyFrame.rotations[i].set(q.mult(baseKeyFrame.rotations[i]));
							}
						}
						skeletalKeyFrame.time = time * j + time
								* (keyCount + 1);
						System.out.println(j + "," + skeletalKeyFrame.time);
						animation.addKeyFrame(skeletalKeyFrame);
					}
				}
			} else {
				// base->current
				for (int j = 0; j <= keyCount; j++) {
					SkeletalKeyFrame skeletalKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
					for (int i = 0; i < jointNames.length; i++) {
						BonePoseInfo poseInfo = findBonePoseInfo(jointNames[i]);
						float offsetX = 0;
						float offsetY = 0;
						float offsetZ = 0;
						if (animePoseDataHash != null) {
							offsetX = animePoseDataHash.getRotX(jointNames[i], 0);
							offsetY = animePoseDataHash.getRotY(jointNames[i], 0);
							offsetZ = animePoseDataHash.getRotZ(jointNames[i], 0);
						}

						float xAddition = poseInfo.getAngleX() - offsetX;
						float yAddition = poseInfo.getAngleY() - offsetY;
						float zAddition = poseInfo.getAngleZ() - offsetZ;
						if (poseInfo != null) {
							Quaternion q = new Quaternion();
							if (j != 0) {
								q.fromAngles(
										((float) j / keyCount
												* xAddition + offsetX)
												* FastMath.DEG_TO_RAD,
										((float) j / keyCount
												* yAddition + offsetY)
												* FastMath.DEG_TO_RAD,
										((float) j / keyCount
												* zAddition + offsetZ)
												* FastMath.DEG_TO_RAD);
							} else {
								q.fromAngles(offsetX * FastMath.DEG_TO_RAD,
										offsetY * FastMath.DEG_TO_RAD, offsetZ
												* FastMath.DEG_TO_RAD);
							}

							if (poseInfo.isRoot()) {
								q.multLocal(cameraAngle);
							}
							skeletalKeyFrame.rotations[i].set(q.mult(baseKeyFrame.rotations[i]));
						}
					}
					skeletalKeyFrame.time = time * j;
					animation.addKeyFrame(skeletalKeyFrame);
				}
				if (settingFrame.isABAAnimation()) {
					// Return pass from j 44 at 47/15 ≈ 3.13 s (44/45 of the way) back to the anime
					// pose at 91/15 ≈ 6.07 s.
					for (int j = keyCount - 1; j >= 0; j--) {
						SkeletalKeyFrame skeletalKeyFrame = cloneSkeletalKeyFrame(baseKeyFrame);
						for (int i = 0; i < jointNames.length; i++) {
							BonePoseInfo poseInfo = findBonePoseInfo(jointNames[i]);
							float offsetX = 0;
							float offsetY = 0;
							float offsetZ = 0;
							if (animePoseDataHash != null) {
								offsetX = animePoseDataHash
										.getRotX(jointNames[i], 0);
								offsetY = animePoseDataHash
										.getRotY(jointNames[i], 0);
								offsetZ = animePoseDataHash
										.getRotZ(jointNames[i], 0);
							}

							float xAddition = poseInfo.getAngleX() - offsetX;
							float yAddition = poseInfo.getAngleY() - offsetY;
							float zAddition = poseInfo.getAngleZ() - offsetZ;
							if (poseInfo != null) {
								Quaternion q = new Quaternion();
								if (j != 0) {
									q.fromAngles(
											((float) j / keyCount
													* xAddition + offsetX)
													* FastMath.DEG_TO_RAD,
											((float) j / keyCount
													* yAddition + offsetY)
													* FastMath.DEG_TO_RAD,
											((float) j / keyCount
													* zAddition + offsetZ)
													* FastMath.DEG_TO_RAD);
								} else {
									q.fromAngles(offsetX
											* FastMath.DEG_TO_RAD, offsetY
											* FastMath.DEG_TO_RAD, offsetZ
											* FastMath.DEG_TO_RAD);
								}

								if (poseInfo.isRoot()) {
									q.multLocal(cameraAngle);
								}
								skeletalKeyFrame.rotations[i].set(q.mult(baseKeyFrame.rotations[i]));
							}
						}
						skeletalKeyFrame.time = time * (keyCount - j) + time
								* (keyCount + 1);
						animation.addKeyFrame(skeletalKeyFrame);
					}
				}
			}
			// Replaces the single animation on the controller; the new one fades in over 0.01 and
			// uses cycle type 1, where the still pose uses 0.
			bodyAnimator.removeAnimator(0);
			AnimationAnimator animator = bodyAnimator
					.addAnimation(animation);

			animator.fadeIn(0.01f);
			animator.setCycleType(1);
			animationAnimator = animator;
		}
	}

	/**
	 * Restores angles and limits from the last loaded pose file, passing the current values cast
	 * to int as fallbacks; unlike openData it leaves labels, locks, disabled flags and sync
	 * settings as they are.
	 */
	private void defaultAll() {
		String[] boneKeyNames = getBoneKeyNames();
		for (int i = 0; i < boneKeyNames.length; i++) {
			BonePoseInfo poseInfo = findBonePoseInfo(boneKeyNames[i]);
			if (poseInfo != null) {
				poseInfo.setAngleX(poseInfoDataHash.getRotX(boneKeyNames[i],
						(int) poseInfo.getAngleX()));
				poseInfo.setAngleY(poseInfoDataHash.getRotY(boneKeyNames[i],
						(int) poseInfo.getAngleY()));
				poseInfo.setAngleZ(poseInfoDataHash.getRotZ(boneKeyNames[i],
						(int) poseInfo.getAngleZ()));
				poseInfo.setMinAngleX(poseInfoDataHash.getMinRotX(
						boneKeyNames[i], (int) poseInfo.getMinAngleX()));
				poseInfo.setMinAngleY(poseInfoDataHash.getMinRotY(
						boneKeyNames[i], (int) poseInfo.getMinAngleY()));
				poseInfo.setMinAngleZ(poseInfoDataHash.getMinRotZ(
						boneKeyNames[i], (int) poseInfo.getMinAngleZ()));
				poseInfo.setMaxAngleX(poseInfoDataHash.getMaxRotX(
						boneKeyNames[i], (int) poseInfo.getMaxAngleX()));
				poseInfo.setMaxAngleY(poseInfoDataHash.getMaxRotY(
						boneKeyNames[i], (int) poseInfo.getMaxAngleY()));
				poseInfo.setMaxAngleZ(poseInfoDataHash.getMaxRotZ(
						boneKeyNames[i], (int) poseInfo.getMaxAngleZ()));
			} else {
				logger.warning("no pose info:" + boneKeyNames[i]);
			}
		}
		resetStepPoseSlider();
		boneInfoPanel.update();
		boneInfoRootPanel.update();
	}

	/**
	 * Zero angles make each offset quaternion the identity, so every bone returns to its bind
	 * rotation, and the root keeps only cameraAngle; limits are not touched.
	 */
	private void zeroAll() {
		String[] boneKeyNames = getBoneKeyNames();
		for (int i = 0; i < boneKeyNames.length; i++) {
			BonePoseInfo poseInfo = findBonePoseInfo(boneKeyNames[i]);
			if (poseInfo != null) {
				poseInfo.setAngleX(0);
				poseInfo.setAngleY(0);
				poseInfo.setAngleZ(0);
			} else {
				logger.warning("no pose info:" + boneKeyNames[i]);
			}
		}
		resetStepPoseSlider();
		boneInfoPanel.update();
		boneInfoRootPanel.update();
	}

	/**
	 * Randomizes every unlocked bone around the random centre pose with level = 0.02 * slider (25
	 * → 0.5). The step slider is reset first so the result shows unblended, and a running loop
	 * animation is rebuilt to include the new pose.
	 */
	public void randomAll() {
		poseStepsSlider.setValue(0);
		String[] boneKeyNames = getBoneKeyNames();
		for (int i = 0; i < boneKeyNames.length; i++) {
			BonePoseInfo poseInfo = findBonePoseInfo(boneKeyNames[i]);
			float level = 0.02f * randomLevel.getValue();
			float x = 0;
			float y = 0;
			float z = 0;
			if (randomPoseDataHash != null) {
				x = randomPoseDataHash.getRotX(boneKeyNames[i], 0);
				y = randomPoseDataHash.getRotY(boneKeyNames[i], 0);
				z = randomPoseDataHash.getRotZ(boneKeyNames[i], 0);
			}
			if (!poseInfo.isLock()) {
				poseInfo.random(x, y, z, level);
			}
		}
		boneInfoRootPanel.update();
		boneInfoPanel.update();
		if (doAnimation) {
			switchAnime(true);
		}
	}

	/**
	 * Hides the desktop and the fps text now; the shot itself is taken in the next simpleRender,
	 * which shows them again.
	 */
	public void screenShot() {
		desktop.setCullMode(SceneElement.CULL_ALWAYS);
		fpsNode.setCullMode(SceneElement.CULL_ALWAYS);
		doShot = true;
	}

	/**
	 * Writes getExportData to "<export path>/<name>.txt". Without overwrite,
	 * FileNameUtils.getNotFoundFileName supplies the path to write to and fileName shows that
	 * file's base name. Write errors are printed.
	 */
	public void save(String fileBaseName, boolean doOverwrite) {
		String exportData = getExportData();
		File target = new File(settingFrame.getExportPath(), fileBaseName + ".txt");
		if (!doOverwrite) {
			String notFoundFileName = FileNameUtils
					.getNotFoundFileName(target);
			logger
					.info("savedName:"
							+ notFoundFileName);
			target = new File(notFoundFileName);
			fileName.setText(FileNameUtils
					.getRemovedExtensionName(target.getName()));
		}
		try {
			FileUtils.writeStringToFile(target, exportData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once before the game loop: sets the key bindings and removes some of SimplePassGame's
	 * default ones, replaces the lights, builds the camera node and the background quad, then
	 * registers passes in the order root, bloom (only when supported), gui, and builds the desktop
	 * last.
	 */
	protected void simpleInitGame() {
		new JFileChooser();

		System.out.println(cam.getLeft() + "," + cam.getUp());
		// numeric keypad
		KeyBindingManager.getKeyBindingManager().set("num1", KeyInput.KEY_NUMPAD1);
		KeyBindingManager.getKeyBindingManager().set("num3", KeyInput.KEY_NUMPAD3);
		KeyBindingManager.getKeyBindingManager().set("num7", KeyInput.KEY_NUMPAD7);
		KeyBindingManager.getKeyBindingManager().set("num0", KeyInput.KEY_NUMPAD0);
		KeyBindingManager.getKeyBindingManager().set("num8", KeyInput.KEY_NUMPAD8);
		KeyBindingManager.getKeyBindingManager().set("num2", KeyInput.KEY_NUMPAD2);
		KeyBindingManager.getKeyBindingManager().set("num4", KeyInput.KEY_NUMPAD4);
		KeyBindingManager.getKeyBindingManager().set("num6", KeyInput.KEY_NUMPAD6);
		KeyBindingManager.getKeyBindingManager().set("control_visible",
				KeyInput.KEY_F12);

		KeyBindingManager.getKeyBindingManager().set("screenshot",
				KeyInput.KEY_INSERT);
		KeyBindingManager.getKeyBindingManager().set("random",
				KeyInput.KEY_R);
		KeyBindingManager.getKeyBindingManager().set("out",
				KeyInput.KEY_W);
		KeyBindingManager.getKeyBindingManager().set("in",
				KeyInput.KEY_S);
		KeyBindingManager.getKeyBindingManager().set("up",
				KeyInput.KEY_UP);
		KeyBindingManager.getKeyBindingManager().set("down",
				KeyInput.KEY_DOWN);
		KeyBindingManager.getKeyBindingManager().set("right",
				KeyInput.KEY_RIGHT);
		KeyBindingManager.getKeyBindingManager().set("left",
				KeyInput.KEY_LEFT);

		((FirstPersonHandler) input).getMouseLookHandler().setEnabled(false);

		sceneRootNode = new Node("sceneRootNode");
		rootNode.attachChild(sceneRootNode);
		LightState lightState = display.getRenderer().createLightState();
		// Two lights at y 7, one at z -25 and one at z 25; the default light state is emptied so
		// only these light the scene.
		lightState.attach(JMUtils.createLight(new Vector3f(0, 7, -25)));
		lightState.attach(JMUtils.createLight(new Vector3f(0, 7, 25)));
		this.lightState.detachAll();
		rootNode.setRenderState(lightState);

		logger.info(cam.getDirection() + "");

		// Removing these default commands stops SimplePassGame from acting on them.
		KeyBindingManager.getKeyBindingManager().remove("toggle_pause");
		KeyBindingManager.getKeyBindingManager().remove("step");

		KeyBindingManager.getKeyBindingManager().remove("toggle_wire");
		KeyBindingManager.getKeyBindingManager().remove("toggle_lights");
		KeyBindingManager.getKeyBindingManager().remove("toggle_bounds");
		KeyBindingManager.getKeyBindingManager().remove("toggle_depth");
		KeyBindingManager.getKeyBindingManager().remove("toggle_normals");
		KeyBindingManager.getKeyBindingManager().remove("camera_out");
		KeyBindingManager.getKeyBindingManager().remove("screen_shot");
		KeyBindingManager.getKeyBindingManager()
				.remove("parallel_projection");
		KeyBindingManager.getKeyBindingManager().remove("screen_shot");
		KeyBindingManager.getKeyBindingManager().remove("mem_report");
		KeyBindingManager.getKeyBindingManager().remove("screen_shot");
		// The camera is driven by this node placed at z -19; the arrow keys and W/S move it one
		// unit per frame while held.
		cameraNode = new CameraNode("cameraNode", cam);
		cameraNode.setLocalTranslation(new Vector3f(0, 0, -19));
		cameraNode.setLocalRotation(new Quaternion());
		cameraNodeAngleX = 0;
		cameraNodeAngleY = 0;
		cameraNodeAngleZ = 0;
		// Starts as the identity rotation times a Y turn of blenderTurn (-90 degrees).
		cameraAngle = JMUtils.getRotate(cameraNodeAngleX, cameraNodeAngleY,
				cameraNodeAngleZ);
		cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
		rootNode.attachChild(cameraNode);
		// background quad
		backgroundGuad = new Quad("bg", 4, 3);
		backgroundGuad.setLocalScale(134 * 1.0f);
		backgroundGuad.setLocalRotation(JMUtils.getRotateY(180));
		backgroundGuad.setLocalTranslation(0, 0, 400);
		backgroundGuad.setCullMode(SceneElement.CULL_ALWAYS);
		backgroundGuad.setLightCombineMode(LightState.OFF);
		backgroundGuad.setModelBound(new BoundingBox());
		JMUtils.setDiffuseState(backgroundGuad, 255, 255, 255);
		cameraNode.attachChild(backgroundGuad);

		RenderPass rootPass = new RenderPass();
		rootPass.add(rootNode);
		pManager.add(rootPass);

		bloomRenderPass = new BloomRenderPass(cam, 4);
		bloomRenderPass.setBlurSize(0.02f);
		bloomRenderPass.setExposurePow(10.0f);
		bloomRenderPass.setExposureCutoff(0.0f);
		bloomRenderPass.setBlurIntensityMultiplier(0.6f);
		bloomRenderPass.setThrottle(0.015f);
		// Without GLSL the bloom pass is never added to the pass manager and a notice is shown on
		// the fps node instead.
		if (!bloomRenderPass.isSupported()) {
			Text t = new Text("Text", "GLSL Not supported on this computer.");
			t.setRenderQueueMode(Renderer.QUEUE_ORTHO);
			t.setLightCombineMode(LightState.OFF);
			t.setLocalTranslation(new Vector3f(0, 20, 0));
			fpsNode.attachChild(t);
		} else {
			bloomRenderPass.add(rootNode);

			bloomRenderPass.setUseCurrentScene(true);
			pManager.add(bloomRenderPass);

		}

		RenderPass guiPass = new RenderPass();
		guiPass.add(fpsNode);
		// The background quad is drawn again in the gui pass after bloom, besides being under
		// rootNode through the camera node.
		guiPass.add(backgroundGuad);
		pManager.add(guiPass);
		// Bloom starts off; the "1" command in simpleUpdate toggles it.
		bloomRenderPass.setEnabled(false);
		((FirstPersonHandler) input).getKeyboardLookHandler().setMoveSpeed(
				25.0f);
		createDesktop();
	}

	private Quad backgroundGuad;

	private CameraNode cameraNode;

	/**
	 * The array order defines the joint index i used with the rotation arrays of every key frame.
	 */
	public String[] getBoneKeyNames() {
		return skeltonModel.getSkeleton().getJointNames();
	}

	/**
	 * Recursive debug dump of a scene graph; for each TriMesh batch it prints the vertex count as
	 * the float capacity divided by 3, e.g. 300 floats give 100 vertices.
	 */
	public void printInfo(Spatial target) {
		if (target instanceof Node) {
			Node node = (Node) target;
			System.out.println("node:" + node.getName());
			for (int i = 0; i < node.getQuantity(); i++) {
				printInfo(node.getChild(i));
			}
		} else if (target instanceof TriMesh) {
			TriMesh mesh = (TriMesh) target;
			int batchCount = mesh.getBatchCount();
			System.out.println("triMesh:" + mesh.getName());
			for (int i = 0; i < batchCount; i++) {
				System.out.println(mesh.getVertexBuffer(i));
				if (mesh.getVertexBuffer(i) != null) {
					System.out
							.println(i + "=" + mesh.getVertexBuffer(i)
									.capacity()
									/ 3);
				} else {
					logger
							.warning("have empty batch make crash"
									+ mesh.getName());
				}
			}
		}

	}

	/**
	 * Recursive dump of a bone tree; each child is cast to Bone.
	 */
	public void printBone(Bone bone) {
		System.out.println(bone.getName() + "," + bone.getLocalTranslation());
		for (int i = 0; i < bone.getQuantity(); i++) {
			printBone((Bone) bone.getChild(i));
		}
	}

	/**
	 * Per-frame input: movement commands pass true so they repeat while held, toggles pass false
	 * so they fire once per press. The numpad, screenshot and random commands form one else-if
	 * chain, so at most one of them acts per frame.
	 */
	protected void simpleUpdate() {
		if (enableShortcut) {
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("out",
					true)) {
				cameraNode.getLocalTranslation().addLocal(new Vector3f(0, 0, 1));
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("in",
					true)) {
				cameraNode.getLocalTranslation().addLocal(
						new Vector3f(0, 0, -1));

			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("down",
					true)) {
				cameraNode.getLocalTranslation().addLocal(new Vector3f(0, 1, 0));
			}

			if (KeyBindingManager.getKeyBindingManager().isValidCommand("up",
					true)) {
				cameraNode.getLocalTranslation().addLocal(
						new Vector3f(0, -1, 0));

			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("right",
					true)) {
				cameraNode.getLocalTranslation().addLocal(
						new Vector3f(-1, 0, 0));
			}

			if (KeyBindingManager.getKeyBindingManager().isValidCommand("left",
					true)) {
				cameraNode.getLocalTranslation().addLocal(new Vector3f(1, 0, 0));
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("bones",
					false)) {
				boneOn = !boneOn;
			}

			if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num1_ctrl", false)) {
				System.out.println("num1_c");
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num0", false)) {
				cameraNode.setLocalTranslation(new Vector3f(5, 0, -19));
				cameraNode.setLocalRotation(new Quaternion());

				cameraNodeAngleX = 0;
				cameraNodeAngleY = 0;
				cameraNodeAngleZ = 0;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX,
						cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num1", false)) {
				cameraNode.setLocalTranslation(new Vector3f(0, 0, -19));
				cameraNodeAngleX = 0;
				cameraNodeAngleY = 0;
				cameraNodeAngleZ = 0;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX,
						cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num3", false)) {

				cameraNode.setLocalTranslation(new Vector3f(0, 0, -19));
				cameraNode.setLocalRotation(new Quaternion());

				cameraNodeAngleX = 0;
				cameraNodeAngleY = -90;
				cameraNodeAngleZ = 0;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX,
						cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num7", false)) {

				cameraNode.setLocalTranslation(new Vector3f(0, 0, -19));
				cameraNode.setLocalRotation(new Quaternion());

				cameraNodeAngleX = -90;
				cameraNodeAngleY = 0;
				cameraNodeAngleZ = 0;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX,
						cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
				Quaternion q = new Quaternion();
				q.fromAngles(cameraNodeAngleX * FastMath.DEG_TO_RAD, 0,
						0);
				q.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num8", true)) {

				cameraNodeAngleX += cameraNodeAngleAdd;
				// Wraps the angle, e.g. 355 + 5 = 360 becomes 0.
				cameraNodeAngleX %= 360;

				cameraAngle = JMUtils.getRotate(cameraNodeAngleX,
						cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num2", true)) {
				cameraNodeAngleX -= cameraNodeAngleAdd;
				cameraNodeAngleX %= 360;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX,
						cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num4", true)) {
				cameraNodeAngleY -= cameraNodeAngleAdd;
				cameraNodeAngleY %= 360;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX,
						cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"num6", true)) {
				cameraNodeAngleY += cameraNodeAngleAdd;
				cameraNodeAngleY %= 360;
				cameraAngle = JMUtils.getRotate(cameraNodeAngleX,
						cameraNodeAngleY, cameraNodeAngleZ);
				cameraAngle.multLocal(JMUtils.getRotateY(blenderTurn));
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"screenshot", false)) {
				screenShot();
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand(
					"random", false)) {
				randomAll();
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("1",
					false)) {
				bloomRenderPass
						.setEnabled(!bloomRenderPass.isEnabled());
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("2",
					false)) {
				bloomRenderPass.setBlurSize(bloomRenderPass.getBlurSize()
						- 0.001f);
				System.out.println("blurSize:" + bloomRenderPass.getBlurSize());
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("3",
					false)) {
				bloomRenderPass.setBlurSize(bloomRenderPass.getBlurSize()
						+ 0.001f);
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("4",
					false)) {
				bloomRenderPass.setExposurePow(bloomRenderPass.getExposurePow()
						- 1.0f);
				System.out.println("ExposurePow:"
						+ bloomRenderPass.getExposurePow());
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("5",
					false)) {
				bloomRenderPass.setExposurePow(bloomRenderPass.getExposurePow()
						+ 1.0f);
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("6",
					false)) {
				bloomRenderPass
						.setExposureCutoff(bloomRenderPass.getExposureCutoff()
								- 0.1f);
				System.out.println("ExposureCutoff:"
						+ bloomRenderPass.getExposureCutoff());
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("7",
					false)) {
				bloomRenderPass
						.setExposureCutoff(bloomRenderPass.getExposureCutoff()
								+ 0.1f);
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("8",
					false)) {
				bloomRenderPass
						.setBlurIntensityMultiplier(bloomRenderPass
								.getBlurIntensityMultiplier() - 0.1f);
				System.out.println("BlurIntensityMultiplier:"
						+ bloomRenderPass.getBlurIntensityMultiplier());
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("9",
					false)) {
				bloomRenderPass
						.setBlurIntensityMultiplier(bloomRenderPass
								.getBlurIntensityMultiplier() + 0.1f);
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("0",
					false)) {
				bloomRenderPass.resetParameters();
				bloomRenderPass.setUseCurrentScene(true);
				bloomRenderPass.setThrottle(0.02f);
			}
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("`",
					false)) {
				bloomRenderPass.setUseCurrentScene(!bloomRenderPass.useCurrentScene());
			}

			if (KeyBindingManager.getKeyBindingManager()
					.isValidCommand("-", false)) {
				float throttle = bloomRenderPass.getThrottle() - 0.005f;
				// The throttle is clamped at 0 when lowered; raising it has no upper limit.
				if (throttle < 0) {
					throttle = 0;
				}
				logger.info("throttle: "
						+ throttle);
				bloomRenderPass.setThrottle(throttle);
			}

			if (KeyBindingManager.getKeyBindingManager()
					.isValidCommand("+", false)) {
				float throttle = bloomRenderPass.getThrottle()+ 0.005f;
				System.out.println("getThrottle:" + bloomRenderPass.getThrottle());
				bloomRenderPass.setThrottle(throttle);
			}
		}

		// Checked outside the enableShortcut block, so F12 works even while shortcuts are off;
		// hiding the controls also turns keyboard input back on.
		if (KeyBindingManager.getKeyBindingManager().isValidCommand(
				"control_visible", false)) {
			visibleControls = !visibleControls;
			if (visibleControls) {
				desktop.setCullMode(SceneElement.CULL_NEVER);
				fpsNode.setCullMode(SceneElement.CULL_NEVER);
			} else {
				enableKeyboardInput(true);
				desktop.setCullMode(SceneElement.CULL_ALWAYS);
				fpsNode.setCullMode(SceneElement.CULL_ALWAYS);
			}
		}
		// Rebuilds the still pose every frame, so slider and panel edits show up right away.
		if (!doAnimation) {
			updateStillAnimation();
		}

	}

	private boolean visibleControls = true;

	/**
	 * Deep copy: new arrays, each position vector cloned and each rotation copied into a new
	 * Quaternion, so writing to the result never changes the source; the time field is not copied.
	 */
	public SkeletalKeyFrame cloneSkeletalKeyFrame(SkeletalKeyFrame frame) {

		SkeletalKeyFrame result = new SkeletalKeyFrame();
		result.positions = new Vector3f[frame.positions.length];
		result.rotations = new Quaternion[frame.rotations.length];
		for (int i = 0; i < result.positions.length; i++) {
			result.positions[i] = frame.positions[i].clone();
		}

		for (int i = 0; i < result.rotations.length; i++) {
			result.rotations[i] = new Quaternion(frame.rotations[i]);
		}
		return result;
	}

	/**
	 * Returns a joint's angles blended at a given step, or null for an unknown joint. Steps are
	 * clamped to 0–100; 0 gives the current angles, 100 the anime pose (0 when none), and in
	 * between offset + (100 - s)/100 * (current - offset). Example: current 40, anime 10, s 25
	 * gives 0.75 * 30 + 10 = 32.5.
	 */
	private Vector3f getSteppedAngles(String boneName, int steps) {
		BonePoseInfo poseInfo = findBonePoseInfo(boneName);
		if (poseInfo == null) {
			return null;
		}

		if (steps < 0) {
			steps = 0;
		}
		if (steps > MAX_POSE_STEPS) {
			steps = MAX_POSE_STEPS;
		}
		float x = 0;
		float y = 0;
		float z = 0;
		if (steps == 0) {
			x = poseInfo.getAngleX();
			y = poseInfo.getAngleY();
			z = poseInfo.getAngleZ();
		} else if (steps == MAX_POSE_STEPS) {

			if (animePoseDataHash == null) {
				x = 0;
				y = 0;
				z = 0;
			} else {
				x = animePoseDataHash.getRotX(boneName, 0);
				y = animePoseDataHash.getRotY(boneName, 0);
				z = animePoseDataHash.getRotZ(boneName, 0);
			}
		} else {

			float offsetX = 0;
			float offsetY = 0;
			float offsetZ = 0;
			if (animePoseDataHash != null) {
				offsetX = animePoseDataHash.getRotX(boneName, 0);
				offsetY = animePoseDataHash.getRotY(boneName, 0);
				offsetZ = animePoseDataHash.getRotZ(boneName, 0);
			}
			float dx = poseInfo.getAngleX() - offsetX;
			float dy = poseInfo.getAngleY() - offsetY;
			float dz = poseInfo.getAngleZ() - offsetZ;

			x = (MAX_POSE_STEPS - steps) / (float) MAX_POSE_STEPS * dx + offsetX;

			y = (MAX_POSE_STEPS - steps) / (float) MAX_POSE_STEPS * dy + offsetY;

			z = (MAX_POSE_STEPS - steps) / (float) MAX_POSE_STEPS * dz + offsetZ;
		}
		return new Vector3f(x, y, z);
	}

	/**
	 * Same blend as getSteppedAngles at currentPoseSteps, turned from degrees into a quaternion
	 * and multiplied onto the base rotation; for the root the result is q * cameraAngle * base.
	 * Joints without pose info keep the base rotation, and the enabled flag is not checked.
	 */
	private SkeletalKeyFrame syncBoneAngles() {
		SkeletalKeyFrame keepAngles = cloneSkeletalKeyFrame(baseKeyFrame);

		String[] jointNames = skeltonModel.getSkeleton().getJointNames();

		for (int i = 0; i < jointNames.length; i++) {
			BonePoseInfo poseInfo = findBonePoseInfo(jointNames[i]);
			if (poseInfo != null) {
				float x = 0;
				float y = 0;
				float z = 0;
				if (currentPoseSteps == 0) {
					x = poseInfo.getAngleX();
					y = poseInfo.getAngleY();
					z = poseInfo.getAngleZ();
				} else if (currentPoseSteps == MAX_POSE_STEPS) {

					if (animePoseDataHash == null) {
						x = 0;
						y = 0;
						z = 0;
					} else {
						x = animePoseDataHash.getRotX(jointNames[i], 0);
						y = animePoseDataHash.getRotY(jointNames[i], 0);
						z = animePoseDataHash.getRotZ(jointNames[i], 0);
					}
				} else {

					float offsetX = 0;
					float offsetY = 0;
					float offsetZ = 0;
					if (animePoseDataHash != null) {
						offsetX = animePoseDataHash.getRotX(jointNames[i], 0);
						offsetY = animePoseDataHash.getRotY(jointNames[i], 0);
						offsetZ = animePoseDataHash.getRotZ(jointNames[i], 0);
					}
					float dx = poseInfo.getAngleX() - offsetX;
					float dy = poseInfo.getAngleY() - offsetY;
					float dz = poseInfo.getAngleZ() - offsetZ;

					x = (MAX_POSE_STEPS - currentPoseSteps)
							/ (float) MAX_POSE_STEPS * dx + offsetX;

					y = (MAX_POSE_STEPS - currentPoseSteps)
							/ (float) MAX_POSE_STEPS * dy + offsetY;

					z = (MAX_POSE_STEPS - currentPoseSteps)
							/ (float) MAX_POSE_STEPS * dz + offsetZ;
				}

				Quaternion q = new Quaternion();
				q.fromAngles(x * FastMath.DEG_TO_RAD, y
						* FastMath.DEG_TO_RAD, z * FastMath.DEG_TO_RAD);
				if (!poseInfo.isRoot()) {
					keepAngles.rotations[i].set(q.mult(baseKeyFrame.rotations[i]));
				} else {
					q.multLocal(cameraAngle);
					keepAngles.rotations[i].set(q.mult(baseKeyFrame.rotations[i]));
				}
			}

		}

		return keepAngles;
	}

	private BonePoseInfo findBonePoseInfo(String boneName) {
		if (boneName == null) {
			return null;
		}
		return boneInfoMap.get(boneName);
	}

	/**
	 * Each frame builds a one-frame animation from the blended pose and swaps it in for the
	 * current animator. As in createStillAnimation, only index 0 is marked in the supplied sets,
	 * whereas switchAnime marks every joint.
	 */
	public void updateStillAnimation() {
		if (!modelLoaded)
			return;

		SkeletalKeyFrame keepAngles = syncBoneAngles();

		SkeletalAnimation animation = new SkeletalAnimation();
		animation.setBaseFrame(keepAngles);
		animation.addKeyFrame(keepAngles);
		animation.setSkeleton(skeltonModel.getSkeleton());

		animation.getSuppliedPositions().set(0, true);
		animation.getSuppliedRotations().set(0, true);
		bodyAnimator.removeAnimator(0);
		AnimationAnimator animator = bodyAnimator.addAnimation(animation);

		animator.fadeIn(0.01f);
		animator.setCycleType(0);
		animationAnimator = animator;
	}

	public Bone findBone(String jointName) {
		return null;
	}

	/**
	 * guiNode is drawn here directly rather than through a pass. The screenshot base name comes
	 * from "pose.png" in the export path via getNotFoundFileName with the extension stripped;
	 * afterwards the fps node is always shown again, the desktop only when controls are visible.
	 */
	protected void simpleRender() {
		display.getRenderer().draw(guiNode);

		if (boneOn) {
			bodyInstance
					.setSkeletonMode(1);
		}
		if (doShot) {
			
			display.getRenderer().takeScreenShot(
					FileNameUtils
							.getRemovedExtensionName(FileNameUtils
									.getNotFoundFileName(new File(
											settingFrame.getExportPath(), "pose.png"))));
			doShot = false;
			if (visibleControls) {
				desktop.setCullMode(SceneElement.CULL_NEVER);
			}
			fpsNode.setCullMode(SceneElement.CULL_NEVER);
		}

	}

	/**
	 * Key naming scheme for pose files plus typed reads over a string map. Keys are "<bone>_rotX",
	 * "<bone>_rotX_min", "<bone>_rotX_max", "<bone>_lock", "<bone>_disable" and "<bone>_label";
	 * e.g. getMinRotKey("hip", "Y") gives "hip_rotY_min". Flags are true only for the exact value
	 * "1". Angle reads parse a float and cast to int ("12.9" → 12, "-12.9" → -12), return the
	 * default when the key is absent, and throw NumberFormatException on text that is not a
	 * number.
	 */
	public static class BoneInfoDataHash {

		public boolean isLocked(String boneName) {
			String value = (String) map.get(BoneInfoDataHash
					.getLockKey(boneName));
			if (value != null && value.equals("1")) {
				return true;
			}
			return false;
		}

		public boolean isDisabled(String boneName) {
			String value = (String) map.get(BoneInfoDataHash
					.getDisableKey(boneName));
			if (value != null && value.equals("1")) {
				return true;
			}
			return false;
		}

		public static final String X = "X";

		public static final String Y = "Y";

		public static final String Z = "Z";
		private Map map;

		public String getLabelName(String boneName) {
			return (String) map.get(BoneInfoDataHash
					.getLabelKey(boneName));
		}

		/**
		 * Keeps the given map itself, so later changes to that map show through the getters.
		 */
		public BoneInfoDataHash(Map map) {
			this.map = map;
		}

		public static String getLockKey(String boneName) {
			return boneName + "_lock";
		}

		public static String getDisableKey(String boneName) {
			return boneName + "_disable";
		}

		public static String getLabelKey(String boneName) {
			return boneName + "_label";
		}

		public static String getMinRotKey(String boneName, String axis) {
			return boneName + "_rot" + axis + "_min";
		}

		public static String getMaxRotKey(String boneName, String axis) {
			return boneName + "_rot" + axis + "_max";
		}

		public static String getRotKey(String boneName, String axis) {
			return boneName + "_rot" + axis;
		}

		public int getRotX(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash.getRotKey(
					boneName, X)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash.getRotKey(
										boneName, X)));
			}
			return defaultValue2;
		}

		public int getRotY(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash.getRotKey(
					boneName, Y)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash.getRotKey(
										boneName, Y)));
			}
			return defaultValue2;
		}

		public int getRotZ(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash.getRotKey(
					boneName, Z)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash.getRotKey(
										boneName, Z)));
			}
			return defaultValue2;
		}

		public int getMinRotX(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash
					.getMinRotKey(boneName, X)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash
										.getMinRotKey(boneName, X)));
			}
			return defaultValue2;
		}

		public int getMinRotY(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash
					.getMinRotKey(boneName, Y)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash
										.getMinRotKey(boneName, Y)));
			}
			return defaultValue2;
		}

		public int getMinRotZ(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash
					.getMinRotKey(boneName, Z)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash
										.getMinRotKey(boneName, Z)));
			}
			return defaultValue2;
		}

		public int getMaxRotX(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash
					.getMaxRotKey(boneName, X)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash
										.getMaxRotKey(boneName, X)));
			}
			return defaultValue2;
		}

		public int getMaxRotY(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash
					.getMaxRotKey(boneName, Y)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash
										.getMaxRotKey(boneName, Y)));
			}
			return defaultValue2;
		}

		public int getMaxRotZ(String boneName, int defaultValue) {
			int defaultValue2 = defaultValue;
			if (map.get(BoneInfoDataHash
					.getMaxRotKey(boneName, Z)) != null) {
				defaultValue2 = (int) Float
						.parseFloat((String) map
								.get(BoneInfoDataHash
										.getMaxRotKey(boneName, Z)));
			}
			return defaultValue2;
		}
	}

	/**
	 * Snapshots the current pose: each enabled joint gets its angles blended at the current step,
	 * its limits, its label (the key name when none) and a lock flag; joints that are disabled or
	 * have no pose info get "_disable" = "1". Values are floats turned to text, e.g. "32.5". Sync
	 * settings are not included.
	 */
	public bone.BoneInfoDataHash toBoneInfoDataHash() {

		HashMap map = new HashMap();
		String[] boneKeyNames = getBoneKeyNames();
		for (int i = 0; i < boneKeyNames.length; i++) {
			BonePoseInfo findBonePoseInfo = findBonePoseInfo(boneKeyNames[i]);
			if (findBonePoseInfo != null && findBonePoseInfo.isEnabled()) {
				Vector3f steppedAngles = getSteppedAngles(boneKeyNames[i],
						this.currentPoseSteps);
				map.put(BoneInfoDataHash.getRotKey(
						boneKeyNames[i], BoneInfoDataHash.X), steppedAngles.x + "");
				map.put(BoneInfoDataHash
						.getMinRotKey(boneKeyNames[i], BoneInfoDataHash.X),
						findBonePoseInfo.getMinAngleX() + "");
				map.put(BoneInfoDataHash
						.getMaxRotKey(boneKeyNames[i], BoneInfoDataHash.X),
						findBonePoseInfo.getMaxAngleX() + "");
				map.put(BoneInfoDataHash.getRotKey(
						boneKeyNames[i], BoneInfoDataHash.Y), steppedAngles.y + "");
				map.put(BoneInfoDataHash
						.getMinRotKey(boneKeyNames[i], BoneInfoDataHash.Y),
						findBonePoseInfo.getMinAngleY() + "");
				map.put(BoneInfoDataHash
						.getMaxRotKey(boneKeyNames[i], BoneInfoDataHash.Y),
						findBonePoseInfo.getMaxAngleY() + "");
				map.put(BoneInfoDataHash.getRotKey(
						boneKeyNames[i], BoneInfoDataHash.Z), steppedAngles.z + "");
				map.put(BoneInfoDataHash
						.getMinRotKey(boneKeyNames[i], BoneInfoDataHash.Z),
						findBonePoseInfo.getMinAngleZ() + "");
				map.put(BoneInfoDataHash
						.getMaxRotKey(boneKeyNames[i], BoneInfoDataHash.Z),
						findBonePoseInfo.getMaxAngleZ() + "");
				String labelName = findBonePoseInfo.getLabelName();
				if (labelName == null) {
					labelName = findBonePoseInfo.getKeyName();
				}
				map.put(BoneInfoDataHash.getLabelKey(boneKeyNames[i]), labelName);
				if(findBonePoseInfo.isLock()) {
					map.put(BoneInfoDataHash.getLockKey(boneKeyNames[i]), "1");
				}
			} else {
				map.put(BoneInfoDataHash.getDisableKey(boneKeyNames[i]), "1");
			}

		}
		return new bone.BoneInfoDataHash(map);

	}

	/**
	 * Builds the pose file text, with CRLF line endings and a "#end_data" terminator, that
	 * openData reads back. The two header lines become "version" = "0.1" and a line without "="
	 * that the reader skips. Enabled joints get raw angles (not slider-blended), limits, sync
	 * target, mirror factors other than 1, label and lock; disabled joints get "_disable=1". If
	 * anything throws, result is never filled and an empty string is returned.
	 */
	public String getExportData() {
		System.out.println("exportdata");
		String result = "";
		try {
			IOUtils.toString(getClass().getResource(
					"/miredor/blender_export.txt"), Charset.defaultCharset());
			String exportData = "#version=0.1\r\n#akJ motion tools - RandomPoseEditor\r\n";
			String boneCode = "";
			String[] boneKeyNames = getBoneKeyNames();
			for (int i = 0; i < boneKeyNames.length; i++) {
				BonePoseInfo findBonePoseInfo = this
						.findBonePoseInfo(boneKeyNames[i]);
				if (findBonePoseInfo.isEnabled()) {
					exportData += "#"
							+ BoneInfoDataHash.getRotKey(
									boneKeyNames[i], BoneInfoDataHash.X) + "="
							+ findBonePoseInfo.getAngleX() + "\r\n";
					exportData += "#"
							+ BoneInfoDataHash
									.getMinRotKey(boneKeyNames[i], BoneInfoDataHash.X)
							+ "=" + findBonePoseInfo.getMinAngleX()
							+ "\r\n";
					exportData += "#"
							+ BoneInfoDataHash
									.getMaxRotKey(boneKeyNames[i], BoneInfoDataHash.X)
							+ "=" + findBonePoseInfo.getMaxAngleX()
							+ "\r\n";

					exportData += "#"
							+ BoneInfoDataHash.getRotKey(
									boneKeyNames[i], BoneInfoDataHash.Y) + "="
							+ findBonePoseInfo.getAngleY() + "\r\n";
					exportData += "#"
							+ BoneInfoDataHash
									.getMinRotKey(boneKeyNames[i], BoneInfoDataHash.Y)
							+ "=" + findBonePoseInfo.getMinAngleY()
							+ "\r\n";
					exportData += "#"
							+ BoneInfoDataHash
									.getMaxRotKey(boneKeyNames[i], BoneInfoDataHash.Y)
							+ "=" + findBonePoseInfo.getMaxAngleY()
							+ "\r\n";

					exportData += "#"
							+ BoneInfoDataHash.getRotKey(
									boneKeyNames[i], BoneInfoDataHash.Z) + "="
							+ findBonePoseInfo.getAngleZ() + "\r\n";
					exportData += "#"
							+ BoneInfoDataHash
									.getMinRotKey(boneKeyNames[i], BoneInfoDataHash.Z)
							+ "=" + findBonePoseInfo.getMinAngleZ()
							+ "\r\n";
					exportData += "#"
							+ BoneInfoDataHash
									.getMaxRotKey(boneKeyNames[i], BoneInfoDataHash.Z)
							+ "=" + findBonePoseInfo.getMaxAngleZ()
							+ "\r\n";
					if (findBonePoseInfo.getSyncTarget() != null) {
						exportData += "#" + bone.BoneInfoDataHash.getSyncTargetKey(boneKeyNames[i])
								+ "=" + findBonePoseInfo.getSyncTarget().getKeyName() + "\r\n";
						// Only mirror factors that differ from 1 are written.
						if (findBonePoseInfo.getSyncMirrorX() != 1) {
							exportData += "#"
									+ bone.BoneInfoDataHash
											.getSyncMirrorKey(boneKeyNames[i], BoneInfoDataHash.X) + "="
									+ findBonePoseInfo.getSyncMirrorX() + "\r\n";
						}
						if (findBonePoseInfo.getSyncMirrorY() != 1) {
							exportData += "#"
									+ bone.BoneInfoDataHash
											.getSyncMirrorKey(boneKeyNames[i], BoneInfoDataHash.Y) + "="
									+ findBonePoseInfo.getSyncMirrorY() + "\r\n";
						}
						if (findBonePoseInfo.getSyncMirrorZ() != 1) {
							exportData += "#"
									+ bone.BoneInfoDataHash
											.getSyncMirrorKey(boneKeyNames[i], BoneInfoDataHash.Z) + "="
									+ findBonePoseInfo.getSyncMirrorZ() + "\r\n";
						}

					}
					String labelName = findBonePoseInfo.getLabelName();
					if (labelName == null) {
						labelName = findBonePoseInfo.getKeyName();
					}
					exportData += "#"
							+ BoneInfoDataHash.getLabelKey(boneKeyNames[i])
							+ "=" + labelName + "\r\n";
					
					if(findBonePoseInfo.isLock()) {
						exportData += "#"
								+ BoneInfoDataHash.getLockKey(boneKeyNames[i])
								+ "=" + "1" + "\r\n";
					}
					

					boneCode += "bone=pose.bones['" + boneKeyNames[i] + "']"
							+ "\r\n";
					Quaternion rotation = findBonePoseInfo.getRotation();
					boneCode += "bone.quat=Quaternion(" + rotation.w + ","
							+ rotation.x + "," + rotation.y + "," + rotation.z
							+ ")" + "\r\n";
					boneCode += "bone.insertKey(obj,newFrame,Pose.ROT)\r\n";
				} else {
					exportData += "#"
							+ BoneInfoDataHash.getDisableKey(boneKeyNames[i])
							+ "=1" + "\r\n";
				}
			}
			result += exportData + "#end_data\r\n";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The loader receives the mesh file so "//" texture names can be found next to it; the stream
	 * is closed after reading.
	 */
	private Model loadModel(File file)
			throws IOException {
		MD5MeshReader meshReader = new MD5MeshReader();
		meshReader.setProperty("skin.classloader", new CustomLoader(file));
		try (InputStream in = new FileInputStream(file)) {
			return meshReader.readModel(in);
		}
	}
	/**
	 * The loader gets no file here, so "//" texture names are not resolved against any folder.
	 */
	private Model loadModel(URL url)
	throws IOException {
MD5MeshReader meshReader = new MD5MeshReader();
meshReader.setProperty("skin.classloader", new CustomLoader(null));
if(url == null) {
	logger.warning("url is null.check resouces");
}
return meshReader.readModel(url.openStream());
}

	/**
	 * One base frame and one key frame, both from the skeleton's bind frame. The array clones are
	 * shallow, so both frames share the bind frame's vector and quaternion objects.
	 */
	private Animation createStillAnimation(Skeleton skeleton) {
		SkeletalAnimation animation = new SkeletalAnimation();
		final SkeletalKeyFrame bindPose = skeleton.getBindFrame();
		SkeletalKeyFrame baseFrame = new SkeletalKeyFrame();
		baseFrame.positions = bindPose.positions.clone();
		baseFrame.rotations = bindPose.rotations.clone();
		animation.setBaseFrame(baseFrame);
		SkeletalKeyFrame keyFrame = new SkeletalKeyFrame();
		keyFrame.positions = bindPose.positions.clone();
		keyFrame.rotations = bindPose.rotations.clone();
		animation.addKeyFrame(keyFrame);
		animation.setSkeleton(skeleton);
		animation.getSuppliedPositions().set(0, true);
		animation.getSuppliedRotations().set(0, true);
		return animation;
	}

	/**
	 * Texture lookup for the mesh reader, in order: the bare name ".tga" gives the default white
	 * texture; a doubled ".tga.tga" or ".png.png" loses one extension; an existing file path is
	 * used as is; "//name" is looked up in the mesh file's folder; then the classpath at "/name";
	 * a ".png" still not found falls back to the default; anything else gives null. Example:
	 * "//skin.png" with a mesh in datas/models/girl001 tries datas/models/girl001/skin.png.
	 */
	public class CustomLoader extends ClassLoader {

		private String defaultResouce = "/textures/white.tga";
		private File md5file;

		public CustomLoader(File file) {
			this.md5file = file;
		}

		public URL getResource(String n) {
			System.out.println("resource:" + n);

			if (n.equals(".tga")) {
				logger.info("load default texture:"
						+ defaultResouce);
				return getClass().getResource(defaultResouce);
			}
			if (n.endsWith(".tga.tga")) {
				n = n.substring(0, n.length() - 4);
			}
			if (n.endsWith(".png.png")) {
				n = n.substring(0, n.length() - 4);
			}
			File file = new File(n);
			if (file.exists() && file.isFile()) {
				try {
					return file.toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			if (n.startsWith("//") && md5file != null) {
				File sameDirTexture = new File(md5file.getParent(),
						n.substring(2));
				System.out.println("try blender same directory:"
						+ sameDirTexture.getAbsolutePath());
				if (sameDirTexture.exists() && sameDirTexture.isFile()) {
					try {
						return sameDirTexture.toURL();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}

			URL resource = getClass().getResource("/" + n);
			if (resource != null) {
				return resource;
			}
			if (n.endsWith(".png") && !n.endsWith("_d.tga")) {
				logger.info("load default texture:"
						+ defaultResouce);
				return getClass().getResource(defaultResouce);
			}
			return null;
		}
	}

	/**
	 * Replaces the anime pose; the next frame's syncBoneAngles blends toward it.
	 */
	public void setAnimePose(bone.BoneInfoDataHash dataHash) {
		animePoseDataHash = dataHash;
	}

	/**
	 * Replaces the centre pose used by the next randomAll.
	 */
	public void setRandomPose(bone.BoneInfoDataHash dataHash) {
		randomPoseDataHash = dataHash;
	}

	/**
	 * Numeric field with step buttons: label, optional "-sstep", "-step", text field, "step",
	 * optional "sstep". A click parses the button text as a signed delta and adds it, so sstep
	 * buttons appear only when sstep > 0.
	 */
	public class NumberValueChanger extends JPanel implements ActionListener {

		private static final long serialVersionUID = 1L;
		private JTextField input;
		private float max;
		private float min;
		private ActionListener listener;

		public NumberValueChanger(String t, final float min, final float max,
				float defaultV, float step, float sstep) {
			super();
			this.max = max;
			this.min = min;
			this.setLayout(new FlowLayout());
			add(new JLabel(t));
			Insets margIns = new Insets(0, 0, 0, 0);
			if (sstep > 0) {
				JButton b0 = new JButton("-" + sstep);
				add(b0);
				b0.setMargin(margIns);
				b0.addActionListener(this);
			}

			JButton b1 = new JButton("-" + step);
			b1.setMargin(margIns);
			add(b1);
			b1.addActionListener(this);

			input = new JTextField();
			input.setColumns(8);
			add(input);
			input.setText("" + defaultV);

			JButton b2 = new JButton("" + step);
			b2.setMargin(margIns);
			add(b2);
			b2.addActionListener(this);
			if (sstep > 0) {
				JButton b3 = new JButton("" + sstep);
				b3.setMargin(margIns);
				add(b3);
				b3.addActionListener(this);
			}

		}

		/**
		 * The sum goes through BigDecimal built from the decimal texts, so 1.2 + 0.1 gives 1.3.
		 * Any failure, such as non-numeric field text, puts min into the field without notifying
		 * the listener.
		 */
		public void actionPerformed(ActionEvent e) {
			JButton source = (JButton) e.getSource();
			try {
				float parseFloat = Float.parseFloat(source.getText());
				setValue(new BigDecimal(getValue() + "").add(
						new BigDecimal(parseFloat + "")).floatValue());
			} catch (Exception ex) {
				input.setText(min + "");
			}

		}

		/**
		 * Clamps into [min, max] before showing the value, e.g. 185 with max 180 becomes 180, then
		 * notifies the listener.
		 */
		public void setValue(float f) {
			if (f > max) {
				f = max;
			}
			if (f < min) {
				f = min;
			}
			input.setText(f + "");
			valueChanged();

		}

		public void valueChanged() {
			if (listener != null) {
				listener.actionPerformed(new ActionEvent(this, 0, ""));
			}
		}

		/**
		 * Throws NumberFormatException when the field does not hold a number; actionPerformed
		 * catches it.
		 */
		public float getValue() {
			return Float.parseFloat(input.getText());
		}

		public JTextField getInput() {
			return input;
		}

		public void setInput(JTextField input) {
			this.input = input;
		}

		public ActionListener getListener() {
			return listener;
		}

		public void setListener(ActionListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Path picker panel: a read-only text field with Browse and Reset. Subclasses get fileChanged
	 * with the chosen absolute path, or "" on reset. Browse runs on the render queue, starts in
	 * dir (or "" when dir is null) and adds fileFilter only when one is set and the Java version
	 * number exceeds 1.6.
	 */
	public static abstract class FileChoicer extends JPanel {
		private JTextField text;

		private Frame frame;

		private FileFilter fileFilter;

		private String dir;

		public FileChoicer(String title) {
			this.setLayout(new FlowLayout());
			add(new JLabel(title));

			text = new JTextField();
			text.setEditable(false);
			text.setColumns(12);
			add(text);

			JButton browser = new JButton("Browse");
			browser.addActionListener(new ErrorCatchingGLActionListener() {

				
				public void doGLAction(ActionEvent e) {
					if (frame == null) {
						frame = new Frame();
					}
					String startDir = "";
					if (dir != null) {
						startDir = dir;
					}
					JFileChooser fileChooser = new JFileChooser(startDir);
					if (fileFilter != null && SystemUtils.JAVA_VERSION_FLOAT > 1.6) {
						fileChooser.addChoosableFileFilter(fileFilter);
					}
					int option = fileChooser
							.showOpenDialog((Component) e.getSource());
					if (option == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();
						if (selectedFile != null) {
							text.setText(selectedFile.getAbsolutePath());
							fileChanged(selectedFile.getAbsolutePath());
						}
					}
				}
			});

			add(browser);
			JButton reset = new JButton("Reset");
			reset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					text.setText("");
					fileChanged("");
				}
			});
			add(reset);
		}

		public abstract void fileChanged(String absolutePath);

		public String getDir() {
			return dir;
		}

		public void setDir(String dir) {
			this.dir = dir;
		}

		public FileFilter getFileFilter() {
			return fileFilter;
		}

		public void setFileFilter(FileFilter fileFilter) {
			this.fileFilter = fileFilter;
		}
	}

	/**
	 * Value that bounces between start and end: each update adds addition * direction, and on
	 * reaching or passing a bound it flips direction and clamps. Example: start 0, end 10,
	 * addition 4 gives 4, 8, 10 (flip), 6, 2, 0 (flip). When end equals start, direction flips on
	 * every call and current stays pinned to that value.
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
	 * Logs errors which occur within GL actions, so that they don't disappear
	 * into a deferred Swing Action Queue
	 * 
	 */
	public static abstract class ErrorCatchingGLActionListener implements
			ActionListener {

		
		/**
		 * Wraps the action into a Callable on the render queue, so doGLAction runs on the render
		 * thread after the Swing event returns; exceptions are logged as SEVERE instead of being
		 * lost in the queue. The method is final, so subclasses supply only doGLAction.
		 */
		public final void actionPerformed(final ActionEvent e) {
			Callable<?> callable = new Callable<Object>() {

			
				public Object call() {
					try {
						doGLAction(e);
					} catch (Exception ex) {
						logger.log(Level.SEVERE, "Swing Action Error Caught!",
								ex);
					}
					return null;
				}
			};

			GameTaskQueueManager.getManager().getQueue(
					GameTaskQueue.RENDER).enqueue(callable);
		}

		public abstract void doGLAction(ActionEvent e);

	}

	/**
	 * Attached to the bone button grid: entering it turns keyboard look and shortcuts off, leaving
	 * turns them back on; clicks, presses and releases do nothing.
	 */
	public class KeyInputControler implements MouseListener {

		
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
}
