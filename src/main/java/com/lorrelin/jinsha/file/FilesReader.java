package com.lorrelin.jinsha.file;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lorrelin.jinsha.object.GalleryObject;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app's stored files: a guide's data file and the AR photos saved under DCIM/Jinsha.
 */
public class FilesReader {

	static final String TAG = "FilesReader";

	/**
	 * Name of a guide's data file inside IMAGE_FOLDER_PATH + gameId. The guide zip carries it at
	 * its root, and a pop-only update (DownloadServerFile.downloadPopFile) writes the downloaded
	 * pop file to the same place.
	 */
	private static final String POP_FILE_NAME = "pop.json";

	/**
	 * Returns the guide's data (the pop JSON) as text, or null when the file is missing or cannot
	 * be read.
	 */
	public static String readSQLiteGameData(int gameId) {
		File file = new File(Constant.IMAGE_FOLDER_PATH + gameId + "/" + POP_FILE_NAME);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}

	/**
	 * Lists the image files (.jpg, .jpeg, .png) in the folder and its subfolders. Null when the
	 * folder does not exist or cannot be listed.
	 */
	public static List<File> getListFiles(File parentDir) {
		File[] files = parentDir == null ? null : parentDir.listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<File> inFiles = new ArrayList<>();
		for (File file : files) {
			if (file.isDirectory()) {
				List<File> sub = getListFiles(file);
				if (sub != null) {
					inFiles.addAll(sub);
				}
			} else {
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}

	/**
	 * API 29 and later: AR photos of a stage from MediaStore (DCIM/Jinsha/, named
	 * "SPOTKEYID_TIME.jpg"), newest first. With flag true every photo whose key belongs to a stage
	 * of the loaded game is listed, else only those of stageString. Each item carries spotKeyId and
	 * the photo's content URI. Null when none is found.
	 */
	public static ArrayList<GalleryObject> getStageDCIMImages(Activity activity, ContentResolver contentResolver, int spotKeyId, String stageString, boolean flag) {
		ArrayList<GalleryObject> list = new ArrayList<>();
		for (String[] photo : queryDCIMImages(contentResolver)) {
			String key = photo[0].split("_")[0];
			boolean match;
			if (flag) {
				match = key.matches("-?\\d+") && StaticVarRestore.gamePlayO != null
						&& StaticVarRestore.gamePlayO.getStageByKeyId(Integer.valueOf(key)) != null;
			} else {
				match = key.equals(stageString);
			}
			if (match) {
				list.add(new GalleryObject(spotKeyId, photo[1]));
			}
		}
		return list.size() > 0 ? list : null;
	}

	/**
	 * API 29 and later: photos of a puzzle, named "P" + id + "_TIME.jpg" (puzzleString), newest
	 * first. Null when none is found.
	 */
	public static ArrayList<GalleryObject> getPuzzleDCIMImages(Activity activity, ContentResolver contentResolver, int id, String puzzleString) {
		ArrayList<GalleryObject> list = new ArrayList<>();
		for (String[] photo : queryDCIMImages(contentResolver)) {
			if (photo[0].split("_")[0].equals(puzzleString)) {
				list.add(new GalleryObject(id, photo[1]));
			}
		}
		return list.size() > 0 ? list : null;
	}

	/**
	 * Display name and content URI of every image under DCIM/Jinsha/, newest first.
	 */
	private static List<String[]> queryDCIMImages(ContentResolver contentResolver) {
		ArrayList<String[]> photos = new ArrayList<>();
		Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME};
		String selection = MediaStore.Images.ImageColumns.RELATIVE_PATH + " LIKE ?";
		String[] args = {"DCIM/Jinsha/%"};
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(collection, projection, selection, args,
					MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
				int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String name = cursor.getString(nameColumn);
					if (name != null) {
						Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(idColumn));
						photos.add(new String[]{name, uri.toString()});
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photos;
	}
}
