/*
 * Holds the four property-file keys that PoseEditorSwingWindow writes in saveSettings and reads
 * back in loadSettings.
 */
package miredor.poseEditor;

public class PoseEditorSettings{
	
	public static final String POSE_EXPORT_PATH = "pose_export_path";
	public static final String BACKGROUND_ENABLED = "background_enabled";
	public static final String BACKGROUND_PATH = "background_path";
	public static final String BODY_BRIGHT = "body_bright";


}
