/*
 * Models one joint in a tree linked by parent references, holding an offset from its parent, a
 * quaternion and three Euler angles. Positions come from walking the parent chain: rotated offsets
 * are summed up to the root, and angles add up the same way. getCurrentRotated and the position
 * methods built on it read the quaternion of each non-root ancestor, so those quaternions must be
 * set first.
 */
package bone;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

public class Joint {

    private String name;
    private Joint parent;
    private Vector3f translation;

    private float angleX;
    private float angleY;
    private float angleZ;

    public Quaternion quaternion;


    public Joint(String name, Vector3f translate) {
        this.name = name;
        this.translation = translate;
    }


    /**
     * Returns a new array each call, so getCurrentAbsoluteAngles can add into it without touching
     * the fields.
     */
    public float[] getCurrentAngles() {
        return new float[]{ angleX, angleY, angleZ };
    }

    public boolean isRoot() {
        return parent == null;
    }

    public void reset() {

    }

    /**
     * Subtracting the parent's absolute position leaves this joint's offset from its parent in the
     * rotated pose.
     */
    public Vector3f getLocation() {
    	Vector3f location = getDefaultAboluteTranslation();
    	if(!isRoot()) {
    		location.subtractLocal(getParent().getDefaultAboluteTranslation());
    	}
    	return location;
    }

    /**
     * The root has no parent, so its own getCurrentRotated returns its translation unrotated, and
     * that is added like any other ancestor's.
     */
    public Vector3f getDefaultAboluteTranslation() {
    	Vector3f result = getCurrentRotated();
    	Joint p = getParent();
    	while(p != null) {
    		result.addLocal(p.getCurrentRotated());
    		p = p.getParent();
    	}
    	return result;
    }

    // rotates the translation by the quaternions of all non-root ancestors
    public Vector3f getCurrentRotated() {
    	// The clone matters because mult(v, v) writes its result into v, which would otherwise
    	// change the stored translation.
    	Vector3f v = translation.clone();
        Joint p = getParent();
    	while(p != null && !p.isRoot()){
    		p.getQuaternion().mult(v, v);
    		p = p.getParent();
    	}
    	return v;
    }

    /**
     * Recursive: the root yields zero, so its translation is ignored. Each child adds its
     * translation rotated by the summed angles of itself and its ancestors.
     */
    public Vector3f getCurrentMotionedAbsoluteTranslation() {
        Vector3f result = new Vector3f();
        Joint p = getParent();
        if(p != null) {
            result.addLocal(p.getCurrentMotionedAbsoluteTranslation());
            float[] absoluteAngles = getCurrentAbsoluteAngles();
            Quaternion q = new Quaternion();
            q.fromAngles(absoluteAngles);
            result.addLocal(q.mult(translation, null));
            return result;
        }
        return new Vector3f(0, 0, 0);
    }

    public static float[] normalize(float[] angles) {
        float[] result = new float[3];
        for(int i=0; i<result.length; i++) {
            // Java's % keeps the dividend's sign: -30 gives -30, then 330 after adding 360; 370
            // gives 10.
            float f = angles[i] % 360;
            if(f < 0) {
                f += 360;
            }
            result[i] = f;
        }
        return result;
    }

    // angles above 180 degrees are turned into their negative equivalent
    public static float toValuebleAngle(float f) {
        // For example, 270 becomes -90, but -270 stays -270, because only results above 180 are
        // shifted.
        f = f % 360;
        if(f > 180) {
            f = - (360 - f);
        }
        return f;
    }

    /**
     * Angles are summed per axis rather than composed as rotations.
     */
    public float[] getCurrentAbsoluteAngles() {
        float[] result = getCurrentAngles();
        if(getParent() != null) {
            float[] pangles = getParent().getCurrentAbsoluteAngles();
            result[0] += pangles[0];
            result[1] += pangles[1];
            result[2] += pangles[2];
        }
        return result;
    }


    public Joint getParent() {
        return parent;
    }
    public void setParent(Joint parent) {
        this.parent = parent;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    
	public Quaternion getQuaternion() {
		return quaternion;
	}
	public void setQuaternion(Quaternion quaternion) {
		this.quaternion = quaternion;
	}
	public Vector3f getTranslation() {
		return translation;
	}
	public void setTranslation(Vector3f translation) {
		this.translation = translation;
	}
}
