/*
 * Contract for objects that take a BoneInfoDataHash as a random or anime pose.
 */
package miredor;

import bone.BoneInfoDataHash;

public interface PoseBoneInfoDataHashContainer {
	public void setRandomPose( BoneInfoDataHash hash );
	public void setAnimePose( BoneInfoDataHash hash );
}
