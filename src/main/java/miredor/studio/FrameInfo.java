/*
 * Bundles one frame's bone pose with location data for the model and for the camera, as three
 * mutable slots. Setters store the given reference and getters return it, with no copying or
 * checks; an unset slot reads as null.
 */
package miredor.studio;

import bone.LocationInfo;

import miredor.YogaMaster;

public class FrameInfo {
    private YogaMaster.BonePoseInfo bonePoseInfo;
    private LocationInfo modelLocationInfo;
    private LocationInfo cameraLocationInfo;

    public YogaMaster.BonePoseInfo getBonePoseInfo() {
        return this.bonePoseInfo;
    }

    public void setBonePoseInfo(YogaMaster.BonePoseInfo info) {
        this.bonePoseInfo = info;
    }

    public LocationInfo getModelLocationInfo() {
        return this.modelLocationInfo;
    }

    public void setModelLocationInfo(LocationInfo locationinfo) {
        this.modelLocationInfo = locationinfo;
    }

    public LocationInfo getCameraLocationInfo() {
        return this.cameraLocationInfo;
    }

    public void setCameraLocationInfo(LocationInfo info) {
        this.cameraLocationInfo = info;
    }
}
