package com.lorrelin.jinsha.file;

import android.util.Log;

import com.lorrelin.jinsha.utility.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded guide zip. The zip holds the guide folder's content as it must lie under
 * IMAGE_FOLDER_PATH + gameId: pop.json (the guide data FilesReader.readSQLiteGameData reads),
 * guideImage.jpg, SPOT_FOLDER/spotImage/N.jpg, SPOT_FOLDER/spotRecognitionResultImage/N.png,
 * conversation/NAME.png, activity/ID/..., ad/ad_ID.jpg and map/MAP_ID/crop|downSample/....
 */
public class FilesUnPack {

	static final String TAG = "FilesUnPack";

	public interface setInfoProgress {
		void setProgressMethod(int status);
	}

	/**
	 * Unpacks ZIP_FOLDER_PATH + "guide_" + gameId + ".zip" into IMAGE_FOLDER_PATH + gameId,
	 * overwriting files already there. Progress goes from 0 to 20 as entries are written. Entries
	 * whose path would leave the guide folder are skipped. A missing or broken zip is only logged;
	 * the guide data then cannot be read and the download counts as failed.
	 */
	public static void unzip(int gameId, setInfoProgress progress) {
		String zipPath = Constant.ZIP_FOLDER_PATH + "guide_" + gameId + ".zip";
		File target = new File(Constant.IMAGE_FOLDER_PATH + gameId);
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			target.mkdirs();
			String root = target.getCanonicalPath() + File.separator;
			int total = Math.max(1, zipFile.size());
			int done = 0;
			byte[] buffer = new byte[8192];

			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(target, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					Log.e(TAG, "Skipped entry outside the guide folder: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					try {
						int len;
						while ((len = in.read(buffer)) > 0) {
							os.write(buffer, 0, len);
						}
					} finally {
						os.close();
						in.close();
					}
				}
				done++;
				if (progress != null) {
					progress.setProgressMethod(done * 20 / total);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}
}
