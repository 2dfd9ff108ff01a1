package jp.sourceforge.akjrcp.commons.util;

import java.io.File;

/**
 * File name helpers: extension removal, a free file name for saving, and the Windows documents
 * folder.
 */
public class FileNameUtils {

	/**
	 * Drops the last extension of a name or path: "/a/b.c/pose_1.png" gives "/a/b.c/pose_1". A dot
	 * in a folder name is no extension, and a name without extension is returned as is.
	 */
	public static String getRemovedExtensionName(String name) {
		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		int dot = name.lastIndexOf('.');
		if (dot > separator) {
			return name.substring(0, dot);
		}
		return name;
	}

	/**
	 * The file's path if no such file exists, else the path of the first free "base_N.ext" beside
	 * it (N = 1, 2, ...): pose.png gives pose_1.png, then pose_2.png.
	 */
	public static String getNotFoundFileName(File file) {
		if (!file.exists()) {
			return file.getPath();
		}
		String name = file.getName();
		String baseName = getRemovedExtensionName(name);
		String extension = name.substring(baseName.length());
		File parent = file.getParentFile();
		for (int i = 1;; i++) {
			File candidate = new File(parent, baseName + "_" + i + extension); //$NON-NLS-1$
			if (!candidate.exists()) {
				return candidate.getPath();
			}
		}
	}

	/**
	 * The Windows "My Documents" folder under user.home.
	 */
	public static String getMyDocumentsPath() {
		return System.getProperty("user.home") + File.separator + "My Documents"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
