package com.lorrelin.jinsha.file;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Removes files and folders of the app's storage. A path that does not exist is ignored, and
 * nothing here throws: failures are only logged.
 */
public class FilesFolderDelete {

	static final String TAG = "FilesFolderDelete";

	/**
	 * Deletes the folder and everything under it, e.g. IMAGE_FOLDER_PATH + gameId.
	 */
	public static void delete(String folderPath) {
		deleteDirectory(new File(folderPath));
	}

	/**
	 * Deletes the folder (or file) and everything under it. A symbolic link is removed as a link;
	 * the folder it points to is left alone.
	 */
	public static void deleteDirectory(File directory) {
		if (directory == null || !directory.exists()) {
			return;
		}
		if (directory.isDirectory() && !isLink(directory)) {
			File[] children = directory.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteDirectory(child);
				}
			}
		}
		if (!directory.delete()) {
			Log.d(TAG, "Could not delete " + directory.getPath());
		}
	}

	/**
	 * Deletes one file, such as a downloaded guide zip or a screenshot. Folders are not touched.
	 */
	public static void deleteFileDirectory(String filePath) {
		File file = new File(filePath);
		if (file.isFile() && !file.delete()) {
			Log.d(TAG, "Could not delete " + filePath);
		}
	}

	private static boolean isLink(File file) {
		try {
			File parent = file.getParentFile();
			File inParent = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
			return !inParent.getCanonicalFile().equals(inParent.getAbsoluteFile());
		} catch (IOException e) {
			return true;
		}
	}
}
