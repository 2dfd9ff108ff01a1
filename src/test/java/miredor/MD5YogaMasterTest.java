/*
 * Runs the shared pose-editor jobs against MD5YogaMaster, plus a check that the show bone button
 * turns on skeleton display.
 */
package miredor;

import static miredor.GameTesting.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MD5YogaMasterTest extends PoseEditorJobs {

	@BeforeClass
	public static void startMD5YogaMaster() throws Exception {
		startEditor(new MD5YogaMaster());
	}

	@Test
	public void showBoneTurnsBoneDisplayOn() throws Exception {
		click(button(desktop(), "show bone"));
		assertTrue((Boolean) get(app, "boneOn"));
		// A frame runs before skeletonMode is read.
		frames();
		assertEquals(1, get(get(app, "bodyInstance"), "skeletonMode"));
	}
}
