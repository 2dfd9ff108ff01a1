/*
 * Ties one mesh's vertices to a Bone hierarchy so that posing the bones moves the vertices.
 * setSkin needs the weight list filled first: it stores each vertex's position relative to the
 * accumulated offset of its bone. update later rotates those stored positions through the bone and
 * its ancestors, adds the offset back and writes them into the skin's vertex buffer. Vertices
 * without a bone name follow rootBone.
 */
package bone;

import com.jme.animation.Bone;
import com.jme.math.Vector3f;
import com.jme.scene.Geometry;
import com.jme.scene.batch.GeomBatch;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * ひとつのメッシュに対してのボーン参照
 */
public class BoneData {
	private static final Logger logger = Logger.getLogger(BoneData.class
			.getName());
	private Bone rootBone;
	private Geometry skin;
	private List<VertexWeightInfo> vertexWeightInfoList = new ArrayList<VertexWeightInfo>();
	private String name;
	public boolean modified;

	public Bone getBone() {
		return rootBone;
	}

	public void setBone(Bone rootBone) {
		this.rootBone = rootBone;
	}

	public List<VertexWeightInfo> getVertexWeightInfoList() {
		return vertexWeightInfoList;
	}

	public void setVertexWeightInfoList(
			List<VertexWeightInfo> vertexWeightInfoList) {
		this.vertexWeightInfoList = vertexWeightInfoList;
	}

	public Geometry getSkin() {
		return skin;
	}

	public void setSkin(Geometry skin) throws IOException {
		this.skin = skin;
		if (skin.getBatchCount() > 1) {
			throw new IOException("not supported more 1 batch");
		}
		GeomBatch batch = skin.getBatch(0);
		FloatBuffer vertexBuffer = batch.getVertexBuffer();
		if (batch.getVertexCount() != vertexWeightInfoList.size()) {
			System.out.println(batch.getVertexCount() + ","
					+ vertexWeightInfoList.size());
			throw new RuntimeException(
					"model vertex size is not same as vertexWeightInfoList:");
		}

		// 各頂点のボーンからの相対位置を求める
		for (int k = 0; k < vertexWeightInfoList.size(); k++) {
			VertexWeightInfo vertexWeightInfo = vertexWeightInfoList.get(k);
			Bone bone = rootBone;
			if (vertexWeightInfo.hasBoneName()) {
				bone = findBone(rootBone, vertexWeightInfo.getBoneName());
			}
			// 位置補正
			Vector3f translation = getOffset(bone);
			Vector3f location = new Vector3f(vertexBuffer.get(k * 3),
					vertexBuffer.get(k * 3 + 1), vertexBuffer.get(k * 3 + 2))
					.subtract(translation);
			// BoneLocationを移す
			vertexWeightInfo.setTranslation(location);
		}
	}

	// bone 名前に一致する照合
	public Bone findBone(String name) {
		return findBone(rootBone, name);
	}

	// bone 名前に一致する照合
	public static Bone findBone(Bone bone, String name) {
		Bone found = null;
		if (bone.getName().equals(name)) {
			return bone;
		}
		for (int i = 0; i < bone.getQuantity(); i++) {
			Bone b = findBone(((Bone) bone.getChild(i)), name);
			if (b != null) {
				if (b.getName().equals(name))
					found = b;
				break;
			}
		}
		return found;
	}

	public static boolean isRootBone(Bone bone) {
		return bone.getParent() == null || !(bone.getParent() instanceof Bone);
	}

	/*
	 * ボーンの位置をルートまでの親の回転を含めて求める
	 */
	public Vector3f getOffset(Bone bone) {
		Vector3f translation = new Vector3f();
		if (isRootBone(bone)) {
			return bone.getLocalTranslation();
		}

		// For a chain root R, child A and grandchild B, the loop adds R.rot·A.rot·tB, then
		// R.rot·tA, then tR, where each t is a bone's local translation.
		Bone lastbone = bone;
		Bone boneparent = (Bone) lastbone.getParent();
		while (lastbone != null) {
			translation.addLocal(boneTranslated(boneparent, lastbone
					.getLocalTranslation()));
			if (isRootBone(boneparent)) {
				translation.addLocal(boneparent.getLocalTranslation());
				break;
			}
			lastbone = boneparent;
			boneparent = (Bone) boneparent.getParent();
		}
		return translation;
	}

	// bone 回転を計算する
	public void update() {
		if (skin == null)
			return;
		FloatBuffer vertexBuffer = skin.getBatch(0)
				.getVertexBuffer();

		for (int k = 0; k < vertexWeightInfoList.size(); k++) {
			VertexWeightInfo vertexWeightInfo = vertexWeightInfoList.get(k);
			Bone bone = rootBone;
			if (vertexWeightInfo.hasBoneName()) {
				bone = findBone(vertexWeightInfo.getBoneName());
			}
			// With every bone's rotation and translation unchanged since setSkin, this is stored
			// translation plus the same offset, so the original vertex position is written back.
			Vector3f translated = boneTranslated(bone, vertexWeightInfo
					.getTranslation());
			translated.addLocal(getOffset(bone));
			vertexBuffer.put(k * 3, translated.x);
			vertexBuffer.put(k * 3 + 1, translated.y);
			vertexBuffer.put(k * 3 + 2, translated.z);
		}
	}

	/*
	 * ボーン自身と親の回転を順に掛ける
	 */
	public Vector3f boneTranslated(Bone bone, Vector3f location) {
		if (location == null) {
			logger.warning("location is null:" + bone.getName());
			return null;
		}
		// The bone's own rotation is applied first, then each parent's in turn, stopping after the
		// first ancestor whose own parent is missing or not a Bone.
		Vector3f tran = bone.getLocalRotation().mult(location);
		// ルートなら自身の回転のみ
		if (isRootBone(bone)) {
			return tran;
		}

		Bone parent = (Bone) bone.getParent();
		while (parent != null) {
			parent.getLocalRotation().mult(tran, tran);
			if (isRootBone(parent)) {
				break;
			}
			parent = (Bone) parent.getParent();
		}
		return tran;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
