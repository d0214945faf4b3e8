package com.lorrelin.jinsha.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.lorrelin.jinsha.bitmap.GetBitmapFromUri;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.bitmap.ScaleBitmap;
import com.lorrelin.jinsha.utility.Constant;

import java.io.File;
import java.io.FileOutputStream;

public class FilesMkdir {

	static final String TAG = "FilesMkdir";

	/**
	 * No separator is inserted between `IMAGE_FOLDER_PATH` and the game id, so for game 7 and name
	 * "x" the file is `IMAGE_FOLDER_PATH` + "7/conversation/x.png".
	 */
	public static String mkdirsConversationFolder(int pGameId, Bitmap pBitmap, String pImageUrl) {
		String localPath = Constant.IMAGE_FOLDER_PATH + pGameId + "/conversation";
		File f = new File(localPath);
		// The result of `mkdirs` is ignored; if the folder cannot be made, the `FileOutputStream`
		// below throws and the method returns "error".
		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + "/" + pImageUrl + ".png");
			// PNG is lossless, so the quality value of 100 is ignored by the compressor.
			pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// Callers must compare the result against the literal "error", because a failure
			// returns a plain string rather than throwing.
			return "error";
		}
		return "file://" + localPath + "/" + pImageUrl + ".png";
	}

	/**
	 * Writes into the game root, which is the same folder `getImageLocalPath` reads from when
	 * `pStageId` is -1.
	 */
	public static String mkdirsGameDataFolder(int pGameId, Bitmap pBitmap, String pImageUrl) {
		String localPath = Constant.IMAGE_FOLDER_PATH + pGameId;
		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + "/" + pImageUrl + ".png");
			pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "error";
		}
		return "file://" + localPath + "/" + pImageUrl + ".png";
	}

	/**
	 * For game 3, stage 5 and name "a", the file is `IMAGE_FOLDER_PATH` + "3/5/a.png", which
	 * matches what `getImageLocalPath` returns for the same ids when no JPEG is present.
	 */
	public static String mkdirsStageDataFolder(int pGameId, int pStageId, Bitmap pBitmap, String pImageUrl) {
		String localPath = Constant.IMAGE_FOLDER_PATH + pGameId + "/" + pStageId;
		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + "/" + pImageUrl + ".png");
			pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "error";
		}
		return "file://" + localPath + "/" + pImageUrl + ".png";
	}

	public static String mkdirsStageContentDataFolder(int pGameId, int pStageId, Bitmap pBitmap, String pImageUrl) {
		String localPath = Constant.IMAGE_FOLDER_PATH + pGameId + "/" + pStageId + "/gameContent";
		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + "/" + pImageUrl + ".png");
			pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "error";
		}
		return "file://" + localPath + "/" + pImageUrl + ".png";
	}

	public static String mkdirsTempDataFolder(int pStageId, Bitmap pBitmap, String pImageUrl) {
		String localPath;
		// A stage id of -1 selects the temp root itself; any other value selects a subfolder named
		// after the stage.
		if (pStageId == -1) {
			localPath = Constant.TEMP_IMAGE_FOLDER_PATH;
		} else {
			localPath = Constant.TEMP_IMAGE_FOLDER_PATH + "/" + pStageId;
		}
		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + "/" + pImageUrl + ".png");
			pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "error";
		}
		return "file://" + localPath + "/" + pImageUrl + ".png";
	}

	/**
	 * Screenshots are the one id-free saver here that writes JPEG, so both the file name and the
	 * returned URI end in .jpg.
	 */
	public static String mkdirsScreenShotDataFolder(Bitmap pBitmap, String pImageUrl) {
		String localPath = Constant.SCREENSHOT_FOLDER_PATH;

		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + "/" + pImageUrl + ".jpg");
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "error";
		}
		return "file://" + localPath + "/" + pImageUrl + ".jpg";
	}

	public static String mkdirsUpdateDataFolder(int pStageId, Bitmap pBitmap, String pImageUrl) {
		String localPath;
		if (pStageId == -1) {
			localPath = Constant.UPDATE_FOLDER_PATH;
		} else {
			localPath = Constant.UPDATE_FOLDER_PATH + "/" + pStageId;
		}

		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		try {

			FileOutputStream out;

			// "spotRecognitionResultImage" is stored as PNG and every other name as JPEG; the
			// check below and `getImageLocalPath` apply the same rule, so they must change
			// together.
			if (pImageUrl.equals("spotRecognitionResultImage")) {
				out = new FileOutputStream(localPath + "/" + pImageUrl + ".png");
				pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				out = new FileOutputStream(localPath + "/" + pImageUrl + ".jpg");
				pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "error";
		}

		// The extension has to be chosen again here, because the returned URI must name the same
		// file that was just written.
		if (pImageUrl.equals("spotRecognitionResultImage")) {
			return "file://" + localPath + "/" + pImageUrl + ".png";
		} else {
			return "file://" + localPath + "/" + pImageUrl + ".jpg";
		}

	}

	/**
	 * `File.exists` is also true for a directory, so this does not prove the path is a regular
	 * file.
	 */
	public static boolean checkFileExist(String pFileUrl) {
		File f = new File(pFileUrl);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the folder as a side effect even though it only resolves a path. For game 3, stage
	 * -1 and name "m", it checks `IMAGE_FOLDER_PATH` + "3/m.jpg" and returns the .png form of that
	 * path if the JPEG is not found.
	 */
	public static String getImageLocalPath(Context pCon, int pGameId, int pStageId, String pImageUrl) {
		String localPath;
		if (pStageId == -1) {
			localPath = Constant.IMAGE_FOLDER_PATH + pGameId;
		} else {
			localPath = Constant.IMAGE_FOLDER_PATH + pGameId + "/" + pStageId;
		}
		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		String imageReturnUri = "file://" + localPath + "/" + pImageUrl + ".jpg";

		// Fall back to the PNG path when no JPEG exists or the image is always stored as PNG
		if (GetBitmapFromUri.checkUriBitmapExist(Uri.parse(imageReturnUri), pCon)
				&& !pImageUrl.equals("spotRecognitionResultImage")) {

		} else {
			// The PNG path is returned without checking that it exists, so a caller may receive a
			// URI for a missing file.
			imageReturnUri = "file://" + localPath + "/" + pImageUrl + ".png";
		}

		return imageReturnUri;
	}

	/**
	 * Unlike `getImageLocalPath`, this inserts "/" after the root and returns the URI of a folder
	 * rather than a file.
	 */
	public static String getImageLocalFolderPath(Context pCon, int pGameId, int pStageId, String pImageFolder) {
		String localPath;
		if (pStageId == -1) {
			localPath = Constant.IMAGE_FOLDER_PATH + "/" + pGameId;
		} else {
			localPath = Constant.IMAGE_FOLDER_PATH + "/" + pGameId + "/" + pStageId;
		}
		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		String imageReturnUri = "file://" + localPath + "/" + pImageFolder;

		return imageReturnUri;
	}

	/**
	 * Creates no folder and does not check existence; it only formats the URI of the stage's
	 * voiceRecord.mp3.
	 */
	public static String getVoiceLocalPath(Context pCon, int pGameId, int pStageId) {
		String imageReturnUri = Constant.IMAGE_FOLDER_PATH + "/" + pGameId + "/" + pStageId + "/voiceRecord.mp3";

		return "file://" + imageReturnUri;
	}

	/**
	 * Any stage id other than -1 maps to the game's shared conversation folder, so the stage id
	 * itself never appears in the path.
	 */
	public static String getConversationImageLocalPath(int pGameId, int pStageId, String pImageUrl) {
		String localPath;
		if (pStageId == -1) {
			localPath = Constant.IMAGE_FOLDER_PATH + "/" + pGameId;
		} else {
			localPath = Constant.IMAGE_FOLDER_PATH + "/" + pGameId + "/" + "conversation";
		}
		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		String imageReturnUri = "file://" + localPath + "/" + pImageUrl + ".png";

		return imageReturnUri;
	}

	public static String mkdirsUserIconFile(Bitmap pBitmap, int pUserId) {

		// The image is resized to 150 by 150 before saving, so the stored icon has a fixed size
		// regardless of the input.
		Bitmap bitmap = ScaleBitmap.getResizedBitmap(pBitmap, 150, 150);
		// The user id becomes both the folder name and part of the file name, as in "user_12.png"
		// inside folder "12".
		String localPath = Constant.USER_FOLDER_PATH + pUserId;

		File f = new File(localPath);

		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + "/user_" + pUserId + ".png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "error";
		}
		return "file://" + localPath + "/user_" + pUserId + ".png";
	}

	public static String mkdirsUserLocalIconFile(Bitmap pBitmap) {

		Bitmap bitmap = ScaleBitmap.getResizedBitmap(pBitmap, 320, 320);
		String localPath = Constant.USER_FOLDER_PATH;

		File f = new File(localPath);

		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			// The file name is appended to `USER_FOLDER_PATH` with no separator, unlike
			// `mkdirsUserIconFile`, which adds "/" after its id folder.
			FileOutputStream out = new FileOutputStream(localPath + "userImage" + ".png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "error";
		}
		return "file://" + localPath + "userImage" + ".png";
	}

	public static boolean mkdirsImagePathFile(Bitmap pBitmap, String pFolderPath, String pFileName) {

		// This overload always resizes to 150 by 150; use the overload with a size argument to
		// keep the original dimensions.
		Bitmap bitmap = ScaleBitmap.getResizedBitmap(pBitmap, 150, 150);
		String localPath = pFolderPath;

		File f = new File(localPath);

		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			// `pFolderPath` and `pFileName` are joined with no separator, so the folder string
			// must end with one for the file to land inside that folder.
			FileOutputStream out = new FileOutputStream(localPath + pFileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
		return true;
	}

	public static boolean mkdirsImagePathFile(Bitmap pBitmap, String pFolderPath, String pFileName, int pImageSize) {

		Bitmap bitmap = pBitmap;
		// A size of zero or less skips resizing and saves the bitmap as given.
		if (pImageSize > 0) {
			bitmap = ScaleBitmap.getResizedBitmap(pBitmap, pImageSize, pImageSize);
		}

		String localPath = pFolderPath;

		File f = new File(localPath);

		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + pFileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * An input of "null_string" returns "null_string" unchanged, so the sentinel passes through
	 * callers that chain these saves.
	 */
	public static String mkdirsGameUserImageFile(Context pCon, String pImagePath, long pUserId) {
		if (!pImagePath.equals("null_string")) {
			Bitmap bitmap = GetRecyclableBitmap.img_catch(pCon, pImagePath);
			// A null from `img_catch` means no image could be loaded from `pImagePath`, and it is
			// reported with the same "null_string" sentinel as a write failure.
			if (bitmap == null) {
				return "null_string";
			}
			String localPath = Constant.USER_FOLDER_PATH;

			File f = new File(localPath);

			if (!f.exists()) {
				f.mkdirs();
			}

			try {
				// The user id is joined straight to `USER_FOLDER_PATH`, so the file for user 12 is
				// `USER_FOLDER_PATH` + "user_12_image.png".
				FileOutputStream out = new FileOutputStream(localPath + "user_" + pUserId + "_image.png");
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

				out.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return "null_string";
			}
			return "file://" + localPath + "user_" + pUserId + "_image.png";
		} else {
			return "null_string";
		}
	}

	/**
	 * Unlike `mkdirsGameUserImageFile`, this does not check for "null_string" and passes any path
	 * to `img_catch`.
	 */
	public static String mkdirsGameImageFile(Context pCon, String pImagePath, long pGuideId) {
		Bitmap bitmap = GetRecyclableBitmap.img_catch(pCon, pImagePath);
		if (bitmap == null) {
			return "null_string";
		}
		String localPath = Constant.GUIDE_FOLDER_PATH;

		File f = new File(localPath);

		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(localPath + "guide_" + pGuideId + "_image.jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return "null_string";
		}
		return "file://" + localPath + "guide_" + pGuideId + "_image.jpg";
	}

	public static String mkdirsQrTicketImageFile(Context pCon, String pImagePath, long pGuideId, long pTicketCheckId) {

		// First tries to load the cached ticket at `QR_TICKET_FOLDER_PATH` + guideId +
		// "/qr_ticket_" + ticketId + ".jpg", the same path the save below writes.
		Bitmap bitmap = GetRecyclableBitmap.img_catch(pCon, Uri.parse("file://" + Constant.QR_TICKET_FOLDER_PATH + pGuideId
				+ "/qr_ticket_" + pTicketCheckId + ".jpg"));

		// The image is fetched from `pImagePath` and saved only when no cached copy could be
		// loaded.
		if (bitmap == null) {
			bitmap = GetRecyclableBitmap.img_catch(pCon, pImagePath);
			if (bitmap == null) {
				return "null_string";
			}
			String localPath = Constant.QR_TICKET_FOLDER_PATH + pGuideId + "/";

			File f = new File(localPath);

			if (!f.exists()) {
				f.mkdirs();
			}

			try {
				FileOutputStream out = new FileOutputStream(localPath + "qr_ticket_" + pTicketCheckId + ".jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return "null_string";
			}
			return "file://" + localPath + "qr_ticket_" + pTicketCheckId + ".jpg";
		} else {
			// Returns null, not "null_string", when the cached copy loaded, so callers can tell
			// "already stored" apart from "failed".
			return null;
		}
	}

	public static String mkdirsQrTicketImageFile(Context pCon, String pImagePath, long pGuideId, long pTicketCheckId,
			boolean pReload) {

		Bitmap bitmap = GetRecyclableBitmap.img_catch(pCon, Uri.parse("file://" + Constant.QR_TICKET_FOLDER_PATH + pGuideId
				+ "/qr_ticket_" + pTicketCheckId + ".jpg"));

		// `pReload` forces the image to be read from `pImagePath` again and overwrites the cached
		// file even when a copy already loaded.
		if (bitmap == null || pReload) {
			bitmap = GetRecyclableBitmap.img_catch(pCon, pImagePath);
			if (bitmap == null) {
				return "null_string";
			}
			String localPath = Constant.QR_TICKET_FOLDER_PATH + pGuideId + "/";

			File f = new File(localPath);

			if (!f.exists()) {
				f.mkdirs();
			}

			try {
				FileOutputStream out = new FileOutputStream(localPath + "qr_ticket_" + pTicketCheckId + ".jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

				out.close();
			} catch (Exception e) {
				Log.e(TAG, "QR");
				return "null_string";
			}
			// The saved path is logged at error level on success.
			Log.e(TAG, "file://" + localPath + "qr_ticket_" + pTicketCheckId + ".jpg");
			return "file://" + localPath + "qr_ticket_" + pTicketCheckId + ".jpg";
		} else {
			return null;
		}
	}

	/**
	 * Uses the same "null_string" pass-through as `mkdirsGameUserImageFile`, but the caller
	 * chooses the folder and file name, which are joined with no separator.
	 */
	public static String mkdirsImageUrlPathFile(Context pCon, String pImagePath, String pFolderPath, String pFileName) {
		if (!pImagePath.equals("null_string")) {
			Bitmap bitmap = GetRecyclableBitmap.img_catch(pCon, pImagePath);
			if (bitmap == null) {
				return "null_string";
			}
			String localPath = pFolderPath;

			File f = new File(localPath);

			if (!f.exists()) {
				f.mkdirs();
			}

			try {
				FileOutputStream out = new FileOutputStream(localPath + pFileName);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

				out.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return "null_string";
			}
			return "file://" + localPath + pFileName;
		} else {
			return "null_string";
		}
	}

	/**
	 * Returns null both for a null bitmap and for a write failure, and never the "null_string"
	 * sentinel used by the path-based savers.
	 */
	public static String mkdirsImageBitmap(Context pCon, Bitmap pBitmap, String pFolderPath, String pFileName) {
		if (pBitmap != null) {
			String localPath = pFolderPath;

			File f = new File(localPath);

			if (!f.exists()) {
				f.mkdirs();
			}

			try {
				FileOutputStream out = new FileOutputStream(localPath + pFileName);
				pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

				out.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}
			return "file://" + localPath + pFileName;
		} else {
			return null;
		}
	}

}
