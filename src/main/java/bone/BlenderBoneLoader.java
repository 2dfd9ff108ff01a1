/*
 * Turns a skeleton XML document into two products, each from its own input stream parsed by DOM
 * with external entity and DTD loading switched off. skeltonMeshToMesh rewrites the tree so that
 * each jointmesh becomes a plain mesh without joint data and the jointcontroller elements are
 * dropped, then serialises the result to bytes. loadBone builds a linked Bone hierarchy from the
 * joint elements. For each jointmesh it also builds a BoneData that maps that mesh's vertices, in
 * order, to joint names. loadBone reads the very elements the conversion strips, so it needs the
 * unconverted XML, and both methods print any failure and return what they had built so far.
 */
package bone;

import com.jme.animation.Bone;
import com.jme.math.Matrix4f;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.SceneElement;
import com.jme.scene.shape.Box;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import utils.JMUtils;

public class BlenderBoneLoader {
	private static final Logger logger = Logger.getLogger(BoneData.class
			.getName());

	// メッシュへコンバートする
	public static byte[] skeltonMeshToMesh(InputStream in) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// 外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			Document doc = factory
					.newDocumentBuilder().parse(in);
			Element rootElement = doc.getDocumentElement();

			// jointcontroller を削除 (ライブリストなので後ろから)
			NodeList controllers = rootElement.getElementsByTagName("jointcontroller"); //$NON-NLS-1$
			for (int i = controllers.getLength() - 1; i >= 0; i--) {
				controllers.item(i).getParentNode().removeChild(controllers.item(i));
			}
			// ノード内の jointmesh を mesh に置き換える
			NodeList nodes = rootElement.getElementsByTagName("node"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				NodeList jointmeshes = node
						.getElementsByTagName("jointmesh"); //$NON-NLS-1$
				logger.info("list-size:" + jointmeshes.getLength());

				// The jointmesh list is copied into an array first because the NodeList is live:
				// replacing an element would drop it from the list and shift later indexes, so
				// walking the live list would skip every other jointmesh.
				Element[] meshs = new Element[jointmeshes.getLength()];
				for (int j = 0; j < jointmeshes.getLength(); j++) {
					meshs[j] = (Element) jointmeshes.item(j);
				}

				// 置き換え
				for (int j = 0; j < meshs.length; j++) {
					// mesh
					NodeList children = meshs[j].getChildNodes();
					Element mesh = doc.createElement("mesh"); //$NON-NLS-1$
					// Every child is copied, including whitespace text, except the three
					// joint-specific elements; deep clones keep the nested content while the
					// original jointmesh is discarded.
					for (int k = 0; k < children.getLength(); k++) {
						if (children.item(k) instanceof Element) {
							Element child = (Element) children.item(k);
							if (!child.getNodeName().equals("jointindex") && //$NON-NLS-1$
									!child.getNodeName().equals("origvertex") && //$NON-NLS-1$
									!child.getNodeName().equals("orignormal")//$NON-NLS-1$
							) {

								mesh.appendChild(child.cloneNode(true));
							}
						} else
							mesh.appendChild(children.item(k).cloneNode(true));
					}
					// A jointmesh inside a nested node is replaced in its own parent, so the nested
					// node later finds none left.
					meshs[j].getParentNode().replaceChild(mesh, meshs[j]);
					// The detached jointmesh still holds its attributes, so its name can be copied
					// onto the new mesh after the replacement.
					mesh.setAttribute("name",//$NON-NLS-1$
							meshs[j].getAttribute("name")//$NON-NLS-1$
					);
				}
			}
			Transformer trans = TransformerFactory.newInstance()
					.newTransformer();
			DOMSource src = new DOMSource();
			src.setNode(doc);
			StreamResult res = new StreamResult();
			res.setOutputStream(out);

			trans.transform(src, res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	// BoneData を読み出し
	public static BoneData[] loadBone(InputStream in) {
		List<BoneData> boneDataList = new ArrayList<BoneData>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			Document doc = factory.newDocumentBuilder().parse(in);
			Element rootElement = doc.getDocumentElement();
			// Scale, translation and rotation come from the first node element in document order;
			// a document without any node makes nodeElement null, the load fails into the catch
			// and an empty array is returned.
			Element nodeElement = (Element) doc.getElementsByTagName("node").item(0);//$NON-NLS-1$
			Vector3f scale = JMUtils.toVector3f(nodeElement.getAttribute("scale"));//$NON-NLS-1$
			Vector3f translate = JMUtils.toVector3f(nodeElement
					.getAttribute("translation"));//$NON-NLS-1$
			Quaternion rotation = JMUtils.toQuaternion(nodeElement
					.getAttribute("rotation"));//$NON-NLS-1$

			// index ごとのボーン名
			NodeList jointlist = rootElement.getElementsByTagName("joint");//$NON-NLS-1$
			// Slots are addressed by each joint's index attribute, so indexes must run from 0 to
			// count - 1; an index outside that range throws and ends the load with an empty
			// result.
			String jointNames[] = new String[jointlist.getLength()];

			Bone rootBone = null;
			Map<String, Joint> jointMap = new HashMap<String, Joint>();
			Map<String, Bone> boneMap = new HashMap<String, Bone>();
			// Joint作成
			for (int i = 0; i < jointlist.getLength(); i++) {
				Element joint = (Element) jointlist.item(i);
				int index = Integer.parseInt(joint.getAttribute("index"));//$NON-NLS-1$
				String name = joint.getAttribute("name");//$NON-NLS-1$
				jointNames[index] = name;

				Vector3f location = JMUtils.toVector3f(joint
						.getAttribute("localvec"));//$NON-NLS-1$
				Quaternion quaternion = JMUtils.toQuaternion(joint
						.getAttribute("quat"));//$NON-NLS-1$

				Joint j = new Joint(name, location);
				j.quaternion = quaternion;
				// Joints are keyed by their index as a decimal string, e.g. index 3 under "3",
				// which is the form in which parentindex values are looked up in the next pass.
				jointMap.put(index + "", j); //$NON-NLS-1$
			}

			// 親付け
			for (int i = 0; i < jointlist.getLength(); i++) {
				Element joint = (Element) jointlist.item(i);
				int index = Integer.parseInt(joint.getAttribute("index"));//$NON-NLS-1$
				String name = joint.getAttribute("name");//$NON-NLS-1$
				jointNames[index] = name;

				String parentIndex = joint.getAttribute("parentindex");//$NON-NLS-1$

				System.out.println(name + ","//$NON-NLS-1$
						+ joint.getAttribute("localvec"));//$NON-NLS-1$
				// Jointへ親を登録
				jointMap.get(index + "").setParent(jointMap.get(parentIndex + "")); //$NON-NLS-1$ //$NON-NLS-2$
				// Bones are keyed by name, so two joints sharing a name leave only the last Bone
				// in the map.
				boneMap.put(name, new Bone(name));
			}

			// Bone の配置と親子付け
			for (int i = 0; i < jointlist.getLength(); i++) {
				Element joint = (Element) jointlist.item(i);
				int index = Integer.parseInt(joint.getAttribute("index"));//$NON-NLS-1$
				String name = joint.getAttribute("name");//$NON-NLS-1$
				jointNames[index] = name;

				Box box = JMUtils.createBox(name);
				JMUtils.setEmissiveState(box, 0, 255, 0);
				box.setCullMode(SceneElement.CULL_NEVER);
				Joint j = jointMap.get(index + ""); //$NON-NLS-1$
				box.setLocalScale(0.1f);

				// jmeモデル上のボーン原点を中心へ
				box.setLocalTranslation(j.getDefaultAboluteTranslation().clone());

				box.updateRenderState();
				Bone b = boneMap.get(name);

				// location を固定の回転で回し、スケールで割る
				Vector3f location = j.getLocation();
				Quaternion q = new Quaternion();
				q.fromAngles(-0.2890265f, 3.1415927f, 0);
				System.out.println("15f q=" + q + ""); //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println("rotation:" + rotation); //$NON-NLS-1$

				// Quaternion.mult with the same vector as source and store, and divideLocal,
				// change the vector getLocation returned in place; division is per component, so
				// (2, 4, 6) over scale (2, 2, 2) becomes (1, 2, 3).
				q.mult(location, location);

				location.divideLocal(scale);

				Matrix4f bindMatrix = new Matrix4f();
				bindMatrix.setTranslation(location);
				Quaternion quaternion = JMUtils.toQuaternion(joint
						.getAttribute("quat"));//$NON-NLS-1$
				bindMatrix.setRotationQuaternion(quaternion);
				b.setBindMatrix(bindMatrix);
				b.setLocalTranslation(location);

				// 親がいないのでrootとする
				if (j.isRoot()) {
					Vector3f realTranslate = quaternion.mult(j.getLocation());
					System.out.println("real translate:" + realTranslate + " q=" //$NON-NLS-1$ //$NON-NLS-2$
							+ new Quaternion(0, 0.99101025f, 0.1337858f, 0)
									.mult(j.getLocation()));
					System.out.println("real translate:" + realTranslate + " q=" //$NON-NLS-1$ //$NON-NLS-2$
							+ new Quaternion(0, 0.7071068f,
									0.7071068f, 0).mult(j
									.getLocation()));
					System.out.println("translated:" + translate); //$NON-NLS-1$

					System.out.println("translated:" + translate); //$NON-NLS-1$

					// If several joints pass isRoot, the last one processed becomes rootBone, and
					// that one is handed to every BoneData.
					rootBone = b;

					rootBone.setLocalTranslation(rotation.mult(j.getLocation()));

					// Joint 1 is only printed beside the root; a skeleton of a single joint has none.
					Joint j1 = jointMap.get("1"); //$NON-NLS-1$
					if (j1 != null) {
						Bone b1 = boneMap.get(j1.getName());
						j.getLocation().subtract(j1.getLocation());
						System.out.println("joint0:" + j.getLocation());//$NON-NLS-1$
						System.out.println("joint1:" + j1.getLocation());//$NON-NLS-1$
						System.out.println("angle:"//$NON-NLS-1$
								+ JMUtils.toAngleString(j.getLocation(), j1
										.getLocation()));

						System.out.println("bone0:" + b.getLocalTranslation());//$NON-NLS-1$
						System.out.println("bone1:" + b1.getLocalTranslation());//$NON-NLS-1$
						System.out.println("angle:"//$NON-NLS-1$
								+ JMUtils.toAngleString(b.getLocalTranslation(), b1
										.getLocalTranslation()));
					}

					System.out.println("rotation:"//$NON-NLS-1$
							+ JMUtils.toAngleString(rotation));

				} else {
					// A non-root joint is attached under the Bone named after its parent joint,
					// building the hierarchy that BoneData.findBone and getOffset walk.
					Bone parent = boneMap.get(j.getParent().getName());
					parent.attachChild(b);
				}
			}

			// Mesh 登録
			NodeList jointmeshlist = rootElement.getElementsByTagName("jointmesh");//$NON-NLS-1$
			for (int i = 0; i < jointmeshlist.getLength(); i++) {
				Element jointmesh = (Element) jointmeshlist.item(i);
				String name = jointmesh.getAttribute("name");//$NON-NLS-1$
				System.out.println("joint-mesh-name:" + name + "," + jointmesh);//$NON-NLS-1$//$NON-NLS-2$
				BoneData boneData = new BoneData();
				boneData.setName(name);
				boneDataList.add(boneData);
				boneData.setBone(rootBone);

				NodeList l = jointmesh.getElementsByTagName("jointindex");//$NON-NLS-1$
				// Only the first jointindex element is read; a jointmesh without one throws, which
				// ends the loop so later meshes are not loaded while earlier ones are still
				// returned.
				Element jointindex = (Element) l.item(0);

				// One joint index per vertex, separated by single spaces; doubled or leading
				// spaces give empty tokens, which are skipped, so "0  2 -1" gives three entries.
				String[] vertexIdList = jointindex.getAttribute("data")//$NON-NLS-1$
						.split(" ");//$NON-NLS-1$

				if (vertexIdList.length > 0) {
					for (int j = 0; j < vertexIdList.length; j++) {
						if (vertexIdList[j].length() > 0) {
							int index = Integer.parseInt(vertexIdList[j]);
							VertexWeightInfo vertexWeightInfo = new VertexWeightInfo();
							// Index -1 leaves the entry without a bone name, and BoneData then
							// uses the root bone for it; for "0 2 -1" the names are jointNames[0],
							// jointNames[2] and none.
							if (index != -1)
								vertexWeightInfo.setBoneName(jointNames[index]);
							boneData.getVertexWeightInfoList().add(
									vertexWeightInfo);
						}
					}
				} else {
					System.out.println("empty ignore it:" + name); //$NON-NLS-1$
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return boneDataList.toArray(new BoneData[boneDataList.size()]);
	}
}
