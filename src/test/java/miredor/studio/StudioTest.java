/*
 * Runs the inherited PoseEditorJobs tests against a Studio started once for the class.
 */
package miredor.studio;

import org.junit.BeforeClass;

import miredor.PoseEditorJobs;

public class StudioTest extends PoseEditorJobs {

	@BeforeClass
	public static void startStudio() throws Exception {
		startEditor(new Studio());
	}
}
