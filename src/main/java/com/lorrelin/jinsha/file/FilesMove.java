/*
 * Moves a file by renaming it, copies directory trees byte by byte, and totals the bytes under a
 * directory. `moveDirectory` recurses through subdirectories, creating each missing target folder
 * before copying into it. The overload that takes a `ProgressListener` reports each chunk written,
 * so a caller can compare the running sum against `dirSize` of the source.
 */
package com.lorrelin.jinsha.file;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesMove {
  static final String TAG = "FilesMove";

  /**
   * The result of `renameTo` is only logged, so callers get no signal that the move failed.
   */
  public static void moveFiles(String inputPath, String outputPath) {
    File file = new File(inputPath);

    // File (or directory) with new name
    File file2 = new File(outputPath);

    // Rename file (or directory)
    boolean success = file.renameTo(file2);

    if (success) {
      Log.v(TAG, "Move file successful.");
    } else {
      Log.v(TAG, "Move file failed.");
    }
  }

  public static void moveDirectory(File sourceLocation, File targetLocation) throws IOException {
    if (sourceLocation.isDirectory()) {
      if (!targetLocation.exists()) {
        // `mkdir` creates only one level, which works here because each parent is created before
        // its children are visited; the parent of the top target must already exist.
        targetLocation.mkdir();
      }

      String[] children = sourceLocation.list();
      if (sourceLocation.listFiles() != null) {
        for (int i = 0; i < sourceLocation.listFiles().length; i++) {
          moveDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
        }
      }
    } else {
      // Try-with-resources closes both streams even when the copy throws, and an existing target
      // file is overwritten.
      try (InputStream in = new FileInputStream(sourceLocation);
           OutputStream out = new FileOutputStream(targetLocation)) {
        // Copy the bits from instream to outstream
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
    }
  }

  public static void moveDirectory(File sourceLocation, File targetLocation, ProgressListener progressListener) throws IOException {
    if (sourceLocation.isDirectory()) {
      if (!targetLocation.exists()) {
        targetLocation.mkdir();
      }

      String[] children = sourceLocation.list();
      if (sourceLocation.listFiles() != null) {
        for (int i = 0; i < sourceLocation.listFiles().length; i++) {
          moveDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]), progressListener);
        }
      }
    } else {
      try (InputStream in = new FileInputStream(sourceLocation);
           OutputStream out = new FileOutputStream(targetLocation)) {
        // Copy the bits from instream to outstream
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
          // `len` is the size of this chunk, at most 1024 bytes, not a running total; the listener
          // must add up the values itself.
          progressListener.onProgress(len);
        }
      }
    }
  }

  /**
   * Returns 0 for a missing path, and also for a plain file, because `listFiles` returns null for
   * anything that is not a directory.
   */
  public static long dirSize(File dir) {

    if (dir.exists()) {
      long result = 0;
      File[] fileList = dir.listFiles();
      if (fileList != null) {
        for (int i = 0; i < fileList.length; i++) {
          // Recursive call if it's a directory
          if (fileList[i].isDirectory()) {
            result += dirSize(fileList[i]);
          } else {
            // Sum the file size in bytes
            result += fileList[i].length();
          }
        }
      }
      return result; // return the file size
    }
    return 0;
  }

  public interface ProgressListener {
    void onProgress(int written);
  }

}
