package bone;

import com.jme.math.Vector3f;

/**
 * One vertex's bone name and its position relative to that bone.
 */
public class VertexWeightInfo {
	private String boneName;
	private Vector3f translation;

	public String getBoneName() {
		return boneName;
	}

	public void setBoneName(String boneName) {
		this.boneName = boneName;
	}

	/**
	 * False until a non-null bone name is set.
	 */
	public boolean hasBoneName() {
		return boneName != null;
	}

	public Vector3f getTranslation() {
		return translation;
	}

	public void setTranslation(Vector3f translation) {
		this.translation = translation;
	}
}
