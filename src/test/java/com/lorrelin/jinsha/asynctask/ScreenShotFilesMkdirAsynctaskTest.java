package com.lorrelin.jinsha.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lorrelin.jinsha.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotFilesMkdirAsynctaskTest {

    /**
     * The map screen rebuilds the shared file from the screenshot folder and the returned name.
     */
    @Test
    public void savesTheScreenshotAsAJpegInTheScreenshotFolderAndReturnsItsUri() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] url = new String[1];
        new ScreenShotFilesMkdirAsynctask(activity, fileUrl -> url[0] = fileUrl,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "2024_05_06_07_08_09");
        for (int i = 0; i < 200 && url[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File saved = new File(Constant.SCREENSHOT_FOLDER_PATH + "2024_05_06_07_08_09.jpg");
        assertEquals("file://" + saved.getPath(), url[0]);
        assertTrue(saved.length() > 0);
    }
}
