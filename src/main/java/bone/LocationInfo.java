package bone;

/**
 * A model or camera location for one frame (see miredor.studio.FrameInfo).
 */
public class LocationInfo {
}
