/*
 * Checks extension removal on Unix and Windows paths, then the free-name search in a temporary
 * folder, creating each taken name before asking again.
 */
package jp.sourceforge.akjrcp.commons.util;

import static org.junit.Assert.assertEquals;
import static jp.sourceforge.akjrcp.commons.util.FileNameUtils.*;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileNameUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extensionIsDroppedAndTakenNamesGetANumber() throws IOException {
		assertEquals("/a/b.c/pose_1", getRemovedExtensionName("/a/b.c/pose_1.png"));
		assertEquals("/a/b.c/pose", getRemovedExtensionName("/a/b.c/pose"));
		assertEquals("C:\\b.c\\pose", getRemovedExtensionName("C:\\b.c\\pose"));
		// Only the last extension is dropped.
		assertEquals("x.tar", getRemovedExtensionName("x.tar.gz"));
		// The folder name contains a dot, so only the dot in the file name may count.
		File dir = tmp.newFolder("d.ir");
		File pose = new File(dir, "pose.png"), data = new File(dir, "data");
		assertEquals(pose.getPath(), getNotFoundFileName(pose));
		pose.createNewFile();
		assertEquals(new File(dir, "pose_1.png").getPath(), getNotFoundFileName(pose));
		new File(dir, "pose_1.png").createNewFile();
		assertEquals(new File(dir, "pose_2.png").getPath(), getNotFoundFileName(pose));
		data.createNewFile();
		// A name without an extension just gets the number appended, as in data_1.
		assertEquals(new File(dir, "data_1").getPath(), getNotFoundFileName(data));
	}
}
