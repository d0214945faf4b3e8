/*
 * Covers the AR photo gallery of spot 521004 and the photo editor, over JPEGs written to
 * MediaStore under DCIM/Jinsha/. A stub server runs for the whole class, and each test first lets
 * a guest install guide 5210 through DataVersionCheck. Helpers save solid-colour photos, open the
 * gallery and find its cells, and delete through the long-press, toolbar and confirm path. Others
 * open the editor, draw strokes with touch events and save through the confirm dialog. The new
 * photo is found by reopening the gallery.
 */
package com.lorrelin.jinsha.playgame;

import static com.lorrelin.jinsha.jinsha.Screens.settleUntil;
import static com.lorrelin.jinsha.jinsha.Screens.enterAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.jinsha.DataVersionCheck;
import com.lorrelin.jinsha.jinsha.Screens;
import com.lorrelin.jinsha.map.TravelMap;
import com.lorrelin.jinsha.network.TestServer;
import com.lorrelin.jinsha.object.GalleryObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import stubserver.JinshaServer;

/**
 * The AR photo gallery of a travel spot of guide 5210 (ARGalleryActivity, opened with
 * spot_key_id) and the photo editor (EditImageActivity, opened with data{image}), over the photos
 * ARActivity saved to DCIM/Jinsha.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArGalleryTest {
    /**
     * Photos whose names start with this key belong to the gallery; a photo named 521005_ must not
     * appear in it.
     */
    static final int SPOT = 521004;
    static JinshaServer server;
    Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class and is stopped once at the end.
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A guest opens the travel map: DataVersionCheck installs and loads the guide. */
    @Before
    public void loadGuide() throws Exception {
        context = Screens.context();
        enterAsGuest();
        Activity check = Robolectric.buildActivity(DataVersionCheck.class, new Intent(context, DataVersionCheck.class).putExtra("type", "travel")).setup().get();
        // The guide counts as installed once DataVersionCheck starts TravelMap; settleUntil keeps
        // the app running until then.
        settleUntil(check, () -> {
            Intent next = shadowOf(check).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(TravelMap.class.getName());
        });
    }

    /** A photo as ARActivity saves it: name, JPEG, DCIM/Jinsha; its content uri. */
    Uri savePhoto(String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // The same relative path the gallery reads, so a photo saved here appears as a photo of
        // the spot.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Jinsha/");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A 360×480 bitmap of one colour, so a pixel read later shows whether a stroke reached it.
        Bitmap photo = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri;
    }

    Bitmap load(Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    ARGalleryActivity gallery() {
        ARGalleryActivity gallery = Robolectric.buildActivity(ARGalleryActivity.class, new Intent(context, ARGalleryActivity.class).putExtra("spot_key_id", SPOT)).setup().get();
        // Runs the gallery's loading so recyclerAdapter and galleryList are filled before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    View cell(ARGalleryActivity gallery, int at) {
        // The view holder exists only for a laid-out position; callers use positions 0 and 1,
        // after gallery() has idled.
        return gallery.recyclerView.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.image);
    }

    /** Long-presses the photo at that place and deletes the selection. */
    void delete(ARGalleryActivity gallery, int at) {
        // A long press puts the cell into selection, and the toolbar button then asks to delete
        // the selection.
        cell(gallery, at).performLongClick();
        gallery.findViewById(R.id.toolbar_text_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the deletion and the refresh of the list finish before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGalleryListsTheSpotsPhotosOpensOneAndDeletesIt() throws Exception {
        Uri first = savePhoto(SPOT + "_20261217100000.jpg", Color.GREEN);
        // The photo of another spot must be filtered out, leaving 2 items.
        savePhoto("521005_20261217100100.jpg", Color.RED);
        Uri second = savePhoto(SPOT + "_20261217100200.jpg", Color.BLUE);
        ARGalleryActivity gallery = gallery();
        assertEquals(2, gallery.recyclerAdapter.getItemCount());

        // A plain click opens ImagePreviewOld for that photo, with the spot filter and id in the
        // data bundle.
        cell(gallery, 1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImagePreviewOld.class.getName(), open.getComponent().getClassName());
        Bundle data = open.getBundleExtra("data");
        assertEquals("filter_spot", data.getString("dirFilter"));
        assertEquals(SPOT, data.getInt("id"));
        ImagePreviewOld preview = Robolectric.buildActivity(ImagePreviewOld.class, open).setup().get();
        // The preview shows the same content uri the gallery holds at position 1.
        assertEquals(gallery.galleryList.get(1).getFilePath(), preview.previewUri.toString());

        // The path at position 1 is remembered so that, after position 0 is deleted, it can be
        // checked that this photo moved to position 0.
        String kept = gallery.galleryList.get(1).getFilePath();
        delete(gallery, 0);
        assertEquals(1, gallery.recyclerAdapter.getItemCount());
        assertEquals(kept, gallery.galleryList.get(0).getFilePath());
        // The gallery's order is not pinned down, so the kept photo may be either of the spot's
        // two.
        assertTrue(first.toString().equals(kept) || second.toString().equals(kept));
    }

    @Test
    public void deletingTheLastPhotoLeavesTheGalleryEmpty() throws Exception {
        savePhoto(SPOT + "_20261217100000.jpg", Color.GREEN);
        ARGalleryActivity gallery = gallery();
        delete(gallery, 0);
        assertEquals(0, gallery.recyclerAdapter.getItemCount());
        // With no photos left, the empty message is shown.
        assertEquals(View.VISIBLE, gallery.recyclerNoDataMsg.getVisibility());
    }

    EditImageActivity edit(Uri photo) {
        Bundle data = new Bundle();
        data.putString("image", photo.toString());
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, new Intent(context, EditImageActivity.class).putExtra("data", data)).setup().get();
        // The strokes use view coordinates, so the editor must be laid out (width above 0) before
        // drawing.
        settleUntil(editor, () -> editor.photoEditorView.getWidth() > 0);
        return editor;
    }

    /**
     * Draws one horizontal line at y: down at fromX, one move to toX, then up, 10 ms apart.
     */
    void stroke(PhotoEditorView view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Saves with the editor's save button; the new photo in the spot's gallery. */
    Uri save(EditImageActivity editor) {
        editor.save.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settleUntil(editor, editor::isFinishing);
        // gallery() opens a fresh gallery. Every listed photo except the one being edited
        // (editor.img) is the saved copy.
        for (GalleryObject photo : gallery().galleryList) {
            if (!photo.getFilePath().equals(editor.img)) return Uri.parse(photo.getFilePath());
        }
        throw new AssertionError("no new photo in the gallery");
    }

    static boolean red(int pixel) {
        // Loose thresholds, so JPEG compression of a red stroke still passes while green does not.
        return Color.red(pixel) > 180 && Color.green(pixel) < 90 && Color.blue(pixel) < 90;
    }

    @Test
    public void theEditorPaintsErasesUndoesRedoesAndSavesANewPhotoTheGalleryLists() throws Exception {
        EditImageActivity editor = edit(savePhoto(SPOT + "_20261217100000.jpg", Color.GREEN));
        PhotoEditorView view = editor.photoEditorView;
        // Picks the color3 and draw4 buttons before the first stroke, which the checks below
        // expect to come out red.
        editor.findViewById(R.id.color3).performClick();
        editor.findViewById(R.id.draw4).performClick();
        // A red line across y=100 from x=20 to x=300.
        stroke(view, 20, 300, 100);
        editor.erase.performClick();
        // Erases x=140 to 180 on that line. The undo and redo that follow must leave the erasure
        // in place.
        stroke(view, 140, 180, 100);
        editor.undo.performClick();
        editor.redo.performClick();
        editor.draw.performClick();
        // A second line at y=200, removed by the undo after it, so only the first line remains.
        stroke(view, 20, 300, 200);
        editor.undo.performClick();

        Bitmap photo = load(save(editor));
        // Maps view coordinates to saved pixels. For example, a saved width twice the view's turns
        // point (60,100) into (120,200).
        float scale = photo.getWidth() / (float) view.getWidth();
        assertTrue(red(photo.getPixel((int) (60 * scale), (int) (100 * scale))));
        // x=160 lies in the erased gap, so it is no longer red.
        assertFalse(red(photo.getPixel((int) (160 * scale), (int) (100 * scale))));
        assertFalse(red(photo.getPixel((int) (60 * scale), (int) (200 * scale))));
        // The original photo plus the saved copy.
        assertEquals(2, gallery().recyclerAdapter.getItemCount());
    }

    @Test
    public void undoWithNothingToUndoLeavesThePhotoAsItWas() throws Exception {
        EditImageActivity editor = edit(savePhoto(SPOT + "_20261217100000.jpg", Color.GREEN));
        // An undo with empty history must neither close the editor nor change the image.
        editor.undo.performClick();
        assertFalse(editor.isFinishing());
        Bitmap photo = load(save(editor));
        int middle = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // The centre of the saved copy stays the photo's green.
        assertTrue(Color.green(middle) > 200 && Color.red(middle) < 60);
    }
}
