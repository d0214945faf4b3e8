/*
 * An activity that lets the user draw over and erase on an image, then saves the edited result as
 * a new JPEG. The image arrives as the "image" string inside the intent's "data" bundle. onCreate
 * parses it, initialViews builds the PhotoEditor and wires every button, and the screen starts in
 * draw mode. currentMode, sizeIndex and colorIndex hold the tool state that updateEditUI and the
 * select methods read and write. Saving picks a free numbered name, then writes through MediaStore
 * on Android Q and later or to a file path on older versions, broadcasts "update_gallery", sets
 * RESULT_OK and finishes.
 */
package com.lorrelin.jinsha.playgame;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.file.FilesMkdir;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.TextUtils;
import com.squareup.picasso.Picasso;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Edit image with draw and erase
 */
public class EditImageActivity extends ImmersiveActivity {

    /**
     * Raw image string from the intent; the pre-Q save branch takes its output base name from this
     * string, while imgUri is what the editor displays.
     */
    String img;
    Uri imgUri;
    /**
     * Holds at most one confirmation dialog at a time; every handler that opens a new one
     * dismisses the previous one first.
     */
    Dialog customDialog;

    /**
     * Stays -1 until updateEditUI first runs; while it is -1 the size buttons match neither mode
     * and do nothing.
     */
    int currentMode = -1;

    PhotoEditor photoEditor;
    PhotoEditorView photoEditorView;
    ImageView undo;
    ImageView redo;
    ImageView draw;
    ImageView erase;
    ImageView clear;
    ImageView close;
    ImageView save;
    View controlPanel;
    View sizePanel;
    View size1;
    View size2;
    View size3;
    View size4;
    View colorPanel;
    View color1;
    View color2;
    View color3;
    View color4;
    View color5;
    View color6;
    View color7;
    View color8;
    /**
     * Selection markers for the eight color buttons; selectDrawColor makes only the chosen one
     * visible.
     */
    View colorSelection1;
    View colorSelection2;
    View colorSelection3;
    View colorSelection4;
    View colorSelection5;
    View colorSelection6;
    View colorSelection7;
    View colorSelection8;

    final int MODE_DRAW = 0;
    final int MODE_ERASE = 1;
    /**
     * -1 means no choice made yet, and updateEditUI then falls back to index 0. sizeIndex is
     * shared by draw and erase, so a size chosen in one mode carries over to the other.
     */
    int sizeIndex = -1;
    int colorIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);

        // The views are built only when the intent carries a "data" bundle with an "image" string;
        // otherwise imgUri stays null and the check after the try block closes the activity.
        try {
            Intent intent = getIntent();
            if(intent!=null) {
                Bundle bundle = intent.getBundleExtra("data");
                if (bundle != null) {
                    img = bundle.getString("image");
                    if (img != null) {
                        imgUri = Uri.parse(img);

                        // initialViews must run before updateEditUI, because updateEditUI
                        // dereferences colorPanel, sizePanel, draw and erase without null checks.
                        initialViews();

                        updateEditUI(MODE_DRAW);
                        updateControlVisibility(true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception ends the activity: if imgUri was already set it finishes here, and
            // otherwise the null check below finishes it.
            if(imgUri != null)
                finishActivity();
        }

        if(imgUri == null)
            finishActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the navigation bar is hidden again after the activity returns
        // to the foreground.
        BitmapUtils.hideNavigationBar(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; the activity closes only when the user confirms with Yes, and
        // No passes a null callback so the dialog simply closes.
        if(customDialog !=null)
            customDialog.dismiss();
        customDialog = SystemDialog.systemMessageDialog(this, getString(R.string.helpful_tips), getString(R.string.edit_close_hint), getString(R.string.yes), R.color.light_red2, new SystemDialog.SystemDialogMethod() {
            @Override
            public void systemDialogOnClick() {
                finishActivity();
            }
        }, getString(R.string.no), R.color.gray14, null);
        showFullScreenDialog(customDialog);
    }

    /**
     * Every exit path goes through here: back, close, an error in onCreate and a successful save.
     */
    private void finishActivity(){
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initialViews(){
        photoEditorView = (PhotoEditorView) findViewById(R.id.photoEditorView);

        // The source view is loaded straight from the URI, and PhotoEditor draws its layers on top
        // of it.
        photoEditorView.getSource().setImageURI(imgUri);

        photoEditor = new PhotoEditor.Builder(this, photoEditorView).build();

        // Only the start and stop callbacks act: the control panel is hidden while a view is being
        // changed and shown again when the change stops.
        photoEditor.setOnPhotoEditorListener(new OnPhotoEditorListener() {
            @Override
            public void onEditTextChangeListener(final View rootView, String text, int colorCode) {
            }

            @Override
            public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
            }

            @Override
            public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
            }

            @Override
            public void onStartViewChangeListener(ViewType viewType) {
                updateControlVisibility(false);
            }

            @Override
            public void onStopViewChangeListener(ViewType viewType) {
                updateControlVisibility(true);
            }
        });

        undo = (ImageView) findViewById(R.id.undo);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo and redo act on the editor's own history and are skipped when the editor
                // was never built.
                if(photoEditor!=null)
                    photoEditor.undo();
            }
        });

        redo = (ImageView) findViewById(R.id.redo);
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoEditor!=null)
                    photoEditor.redo();
            }
        });

        draw = (ImageView) findViewById(R.id.draw);
        draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draw and erase buttons only switch mode; updateEditUI restores the stored
                // size and color for that mode.
                updateEditUI(MODE_DRAW);
            }
        });

        erase = (ImageView) findViewById(R.id.erase);
        erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditUI(MODE_ERASE);
            }
        });

        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing needs confirmation; on Yes clearAllViews removes the added layers from
                // the editor.
                if(customDialog !=null)
                    customDialog.dismiss();
                customDialog = SystemDialog.systemMessageDialog(EditImageActivity.this, getString(R.string.helpful_tips), getString(R.string.edit_clear), getString(R.string.yes), R.color.light_red2, new SystemDialog.SystemDialogMethod() {
                    @Override
                    public void systemDialogOnClick() {
                        if(photoEditor!=null)
                            photoEditor.clearAllViews();
                    }
                }, getString(R.string.no), R.color.gray14, null);
                showFullScreenDialog(customDialog);
            }
        });

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation flow as onBackPressed.
                if(customDialog !=null)
                    customDialog.dismiss();
                customDialog = SystemDialog.systemMessageDialog(EditImageActivity.this, getString(R.string.helpful_tips), getString(R.string.edit_close_hint), getString(R.string.yes), R.color.light_red2, new SystemDialog.SystemDialogMethod() {
                    @Override
                    public void systemDialogOnClick() {
                        finishActivity();
                    }
                }, getString(R.string.no), R.color.gray14, null);
                showFullScreenDialog(customDialog);
            }
        });

        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(customDialog !=null)
                    customDialog.dismiss();
                customDialog = SystemDialog.systemMessageDialog(EditImageActivity.this, getString(R.string.helpful_tips), getString(R.string.edit_save_hint), getString(R.string.yes), R.color.blue, new SystemDialog.SystemDialogMethod() {
                    @Override
                    public void systemDialogOnClick() {
                        // The progress dialog opened here is closed on every outcome: the
                        // IOException catch, both success callbacks and both onFailure callbacks.
                        if(photoEditor != null){
                            showProgressDialog();

                            // On Android Q and later the copy is written through MediaStore; older
                            // versions write directly to a file path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                // The base name comes from the display name of the MediaStore row
                                // whose content URI equals imgUri.
                                String imgGet = TextUtils.getBaseName(getImageDisplayName(getContentResolver(), imgUri));

                                String name = null;
                                int i=0;
                                // Numbered names are tried from 1 upward until checkFileExist
                                // reports none taken. For example, with base "pic" and "pic_1.jpg"
                                // already in the Jinsha folder, the loop tries "pic_1.jpg", then
                                // picks "pic_2.jpg". Each attempt queries all external images
                                // again.
                                while(name==null) {
                                    i++;
                                    String str = imgGet + "_" + i + ".jpg";
                                    if(!checkFileExist(getContentResolver(), str))
                                        name = str;
                                }

                                // name is reassigned inside the loop, so it is not effectively
                                // final; this copy is what the anonymous callback can capture.
                                String finalName = name;

                                photoEditor.saveAsBitmap(new OnSaveBitmap() {
                                    @Override
                                    public void onBitmapReady(Bitmap saveBitmap) {
                                        try {
                                            // A new row is inserted under DCIM/Jinsha/ with the
                                            // chosen display name and a JPEG MIME type, and the
                                            // bitmap is written through the stream opened on the
                                            // returned URI.
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Images.Media.DISPLAY_NAME, finalName);
                                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Jinsha/");
                                            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                            OutputStream fos = getContentResolver().openOutputStream(uri);
                                            try {
                                                // Compresses as JPEG at quality 100; the finally
                                                // block closes the stream even when compress or
                                                // flush throws.
                                                saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                fos.flush();
                                            } finally {
                                                fos.close();
                                            }

                                        } catch (IOException e) {
                                            // On a write error the activity stays open with the
                                            // edits intact, so the user can try saving again.
                                            e.printStackTrace();
                                            closeProgressDialog();
                                            Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // Once the write attempt ends, the progress dialog is
                                        // closed, listeners are told through the local
                                        // "update_gallery" broadcast, and the activity finishes
                                        // with RESULT_OK. This happens after the try block and is
                                        // skipped when the catch was taken.
                                        closeProgressDialog();

                                        Toast.makeText(getApplicationContext(), R.string.edit_save_success, Toast.LENGTH_LONG).show();

                                        //update gallery change
                                        LocalBroadcastManager.getInstance(EditImageActivity.this).sendBroadcast(new Intent("update_gallery"));

                                        setResult(RESULT_OK);
                                        finishActivity();
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        // A failed render leaves the activity open, as the
                                        // IOException path does.
                                        closeProgressDialog();
                                        Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            else{
                                // Before Q the base name is derived from the raw image string
                                // instead of a MediaStore lookup.
                                String imgGet = TextUtils.getBaseName(img);

                                /** check file name */
                                String name = null;
                                // Candidates are full paths under Constant.SCREENSHOT_FOLDER_PATH,
                                // such as prefix + "pic_1.jpg", then "pic_2.jpg", and so on, until
                                // FilesMkdir.checkFileExist reports no file there.
                                int i=0;
                                while(name==null) {
                                    i++;
                                    String str = Constant.SCREENSHOT_FOLDER_PATH + imgGet + "_" + i + ".jpg";
                                    if(!FilesMkdir.checkFileExist(str))
                                        name = str;
                                }

                                // Copy of the chosen path for capture by the anonymous save
                                // listener.
                                String path = name;

                                // Cached entries for the target file URI are cleared before
                                // saveAsFile writes there; Picasso's invalidate drops its
                                // memory-cache entry, so later loads of that path show the new
                                // file.
                                GetRecyclableBitmap.cleanTempImage(Uri.parse("file://" + name));
                                Picasso.with(EditImageActivity.this).invalidate(Uri.parse("file://" + name));

                                photoEditor.saveAsFile(name, new PhotoEditor.OnSaveListener() {
                                    @Override
                                    public void onSuccess(@NonNull String imagePath) {

                                        // On success the progress dialog closes, the gallery
                                        // listeners are notified, and the activity finishes with
                                        // RESULT_OK.
                                        closeProgressDialog();

                                        Toast.makeText(getApplicationContext(), R.string.edit_save_success, Toast.LENGTH_LONG).show();

                                        //update gallery change
                                        LocalBroadcastManager.getInstance(EditImageActivity.this).sendBroadcast(new Intent("update_gallery"));

                                        String uri = "file://" + path;
                                        setResult(RESULT_OK);
                                        finishActivity();
                                    }

                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        closeProgressDialog();
                                        Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                }, getString(R.string.no), R.color.gray14, null);
                showFullScreenDialog(customDialog);
            }
        });

        controlPanel = findViewById(R.id.controlPanel);
        sizePanel = findViewById(R.id.sizePanel);

        // The four size buttons pass index 0 to 3; the index goes to the draw or eraser size
        // depending on currentMode.
        size1 = findViewById(R.id.draw1);
        size1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentMode == MODE_DRAW){
                    selectDrawSize(0);
                }
                else if(currentMode == MODE_ERASE){
                    selectEraseSize(0);
                }
            }
        });
        size2 = findViewById(R.id.draw2);
        size2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentMode == MODE_DRAW){
                    selectDrawSize(1);
                }
                else if(currentMode == MODE_ERASE){
                    selectEraseSize(1);
                }
            }
        });
        size3 = findViewById(R.id.draw3);
        size3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentMode == MODE_DRAW){
                    selectDrawSize(2);
                }
                else if(currentMode == MODE_ERASE){
                    selectEraseSize(2);
                }
            }
        });
        size4 = findViewById(R.id.draw4);
        size4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentMode == MODE_DRAW){
                    selectDrawSize(3);
                }
                else if(currentMode == MODE_ERASE){
                    selectEraseSize(3);
                }
            }
        });

        colorPanel = findViewById(R.id.colorPanel);

        // The eight color buttons pass index 0 to 7 to selectDrawColor whatever the mode; the
        // color panel itself is visible only in draw mode.
        color1 = findViewById(R.id.color1);
        color1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawColor(0);
            }
        });
        color2 = findViewById(R.id.color2);
        color2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawColor(1);
            }
        });
        color3 = findViewById(R.id.color3);
        color3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawColor(2);
            }
        });
        color4 = findViewById(R.id.color4);
        color4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawColor(3);
            }
        });
        color5 = findViewById(R.id.color5);
        color5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawColor(4);
            }
        });
        color6 = findViewById(R.id.color6);
        color6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawColor(5);
            }
        });
        color7 = findViewById(R.id.color7);
        color7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawColor(6);
            }
        });
        color8 = findViewById(R.id.color8);
        color8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawColor(7);
            }
        });

        // Marker views that selectDrawColor toggles to show the current color.
        colorSelection1 = findViewById(R.id.color1_selection);
        colorSelection2 = findViewById(R.id.color2_selection);
        colorSelection3 = findViewById(R.id.color3_selection);
        colorSelection4 = findViewById(R.id.color4_selection);
        colorSelection5 = findViewById(R.id.color5_selection);
        colorSelection6 = findViewById(R.id.color6_selection);
        colorSelection7 = findViewById(R.id.color7_selection);
        colorSelection8 = findViewById(R.id.color8_selection);
    }

    private void updateControlVisibility(boolean status){
        // Does nothing until controlPanel has been assigned near the end of initialViews.
        if(controlPanel!=null){
            if(status)
                controlPanel.setVisibility(View.VISIBLE);
            else
                controlPanel.setVisibility(View.GONE);
        }
    }

    /**
     * update icon and show information
     * @param status MODE_DRAW or MODE_ERASE
     */
    private void updateEditUI(int status){

        // Both panels are hidden and both tool icons reset to their normal drawables first; the
        // chosen mode then turns on only what it needs. Draw gets the color and size panels and a
        // selected brush icon; erase gets the size panel and a selected eraser icon.
        colorPanel.setVisibility(View.GONE);
        sizePanel.setVisibility(View.GONE);
        draw.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.button_draw_brush_normal));
        erase.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.button_draw_eraser_normal));

        if(status == MODE_DRAW){

            colorPanel.setVisibility(View.VISIBLE);
            sizePanel.setVisibility(View.VISIBLE);
            draw.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.button_draw_brush_selected));

            // Because sizeIndex is shared, choosing index 2 (15 dp) in draw and then switching to
            // erase calls selectEraseSize(2), so the eraser is also 15 dp.
            if(sizeIndex == -1)
                selectDrawSize(0);
            else
                selectDrawSize(sizeIndex);

            if(colorIndex == -1)
                selectDrawColor(0);
            else
                selectDrawColor(colorIndex);
        }
        else if(status == MODE_ERASE) {

            // Erase mode shows no color panel, so the stored colorIndex is left untouched for the
            // next switch back to draw.
            sizePanel.setVisibility(View.VISIBLE);
            erase.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.button_draw_eraser_selected));

            if(sizeIndex == -1)
                selectEraseSize(0);
            else
                selectEraseSize(sizeIndex);
        }

        // A status other than the two modes leaves both panels hidden but is still stored, which
        // makes later size clicks do nothing.
        currentMode = status;
    }

    private void selectDrawSize(int index){
        // All four size buttons are dimmed to 0.3 alpha, then the chosen one is restored to full
        // alpha. Index 0 to 3 maps to 5, 10, 15 and 20 dp.
        size1.setAlpha(0.3f);
        size2.setAlpha(0.3f);
        size3.setAlpha(0.3f);
        size4.setAlpha(0.3f);
        switch (index){
            case 0:
                size1.setAlpha(1f);
                setDrawSize(5);
                break;
            case 1:
                size2.setAlpha(1f);
                setDrawSize(10);
                break;
            case 2:
                size3.setAlpha(1f);
                setDrawSize(15);
                break;
            case 3:
                size4.setAlpha(1f);
                setDrawSize(20);
                break;
        }
        // An index outside 0 to 3 leaves every button dimmed and the brush unchanged, but is still
        // stored in sizeIndex.
        sizeIndex = index;
    }
    private void setDrawSize(int size){

        // The dp value goes through BitmapUtils.convertDpToPixel before it reaches the editor;
        // this is skipped when no editor exists.
        if(photoEditor!= null)
            photoEditor.setBrushSize(BitmapUtils.convertDpToPixel(this, size));
    }

    private void selectDrawColor(int index){
        // Every marker is hidden first, so at most one is visible afterwards. Index 0 to 7 maps to
        // white, black, draw_red, draw_orange, draw_yellow, draw_green, draw_blue and draw_purple.
        colorSelection1.setVisibility(View.GONE);
        colorSelection2.setVisibility(View.GONE);
        colorSelection3.setVisibility(View.GONE);
        colorSelection4.setVisibility(View.GONE);
        colorSelection5.setVisibility(View.GONE);
        colorSelection6.setVisibility(View.GONE);
        colorSelection7.setVisibility(View.GONE);
        colorSelection8.setVisibility(View.GONE);

        switch (index){
            case 0:
                colorSelection1.setVisibility(View.VISIBLE);
                setDrawColor(R.color.white);
                break;
            case 1:
                colorSelection2.setVisibility(View.VISIBLE);
                setDrawColor(R.color.black);
                break;
            case 2:
                colorSelection3.setVisibility(View.VISIBLE);
                setDrawColor(R.color.draw_red);
                break;
            case 3:
                colorSelection4.setVisibility(View.VISIBLE);
                setDrawColor(R.color.draw_orange);
                break;
            case 4:
                colorSelection5.setVisibility(View.VISIBLE);
                setDrawColor(R.color.draw_yellow);
                break;
            case 5:
                colorSelection6.setVisibility(View.VISIBLE);
                setDrawColor(R.color.draw_green);
                break;
            case 6:
                colorSelection7.setVisibility(View.VISIBLE);
                setDrawColor(R.color.draw_blue);
                break;
            case 7:
                colorSelection8.setVisibility(View.VISIBLE);
                setDrawColor(R.color.draw_purple);
                break;
        }

        // As with sizes, an out-of-range index shows no marker and keeps the old brush color, yet
        // is still stored.
        colorIndex = index;
    }
    /**
     * Takes a color resource id, not a color value; ContextCompat.getColor resolves it against
     * this activity before it reaches the editor.
     */
    private void setDrawColor(int color){
        if(photoEditor!= null)
            photoEditor.setBrushColor(ContextCompat.getColor(this, color));
    }

    private void selectEraseSize(int index){
        // Same dimming and index-to-dp mapping as selectDrawSize (5, 10, 15 and 20 dp), applied to
        // the eraser.
        size1.setAlpha(0.3f);
        size2.setAlpha(0.3f);
        size3.setAlpha(0.3f);
        size4.setAlpha(0.3f);
        switch (index){
            case 0:
                size1.setAlpha(1f);
                setEraseSize(5);
                break;
            case 1:
                size2.setAlpha(1f);
                setEraseSize(10);
                break;
            case 2:
                size3.setAlpha(1f);
                setEraseSize(15);
                break;
            case 3:
                size4.setAlpha(1f);
                setEraseSize(20);
                break;
        }
        sizeIndex = index;
    }
    private void setEraseSize(int size){
        if(photoEditor!= null){
            // brushEraser() follows the size change, so every eraser size selection, including the
            // one made on entering erase mode, switches the editor into erasing.
            photoEditor.setBrushEraserSize(BitmapUtils.convertDpToPixel(this, size));
            photoEditor.brushEraser();
        }
    }


    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally, so an exception while reading still releases
                // it.
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }


    @Override
    public void showFullScreenDialog(Dialog dialog) {
        // A null dialog is ignored, so a failed dialog builder result is never shown.
        if(dialog == null)
            return;

        // The window is made non-focusable before show(), the activity's system UI visibility
        // flags are copied onto the dialog's decor view, and only then is focus allowed again.
        // This order lets the dialog appear without replacing the activity's immersive UI state.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * check it's jinsha file name exist by new API (android Q)
     * @param contentResolver resolver used for the media query
     * @param finalName display name to look for
     * @return true if an image in the Jinsha folder has a matching name
     */
    public boolean checkFileExist(ContentResolver contentResolver, String finalName){

        // Open Cursor, query and move location
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

        // Scans every external image, newest first. A match needs a RELATIVE_PATH containing
        // "Jinsha" and a DISPLAY_NAME containing finalName as a substring. For example,
        // "pic_1.jpg" matches an existing "pic_1.jpg", and would also match "xpic_1.jpg".
        if(cursor!=null && cursor.getCount()>0) {
            // Get data column
            while (cursor.moveToNext()) {
                long getId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                String getImgName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String getImgFolder = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.RELATIVE_PATH));
                if (getImgFolder != null && getImgFolder.contains("Jinsha") && getImgName.contains(finalName)) {
                    // The cursor is closed before the early return, because the shared close below
                    // is not reached on that path.
                    cursor.close();
                    return true;
                }

            }
        }

        // With a null or empty cursor, or no matching row, the result is false and the loop picks
        // this name.
        if(cursor!=null)
            cursor.close();
        return false;
    }

    public String getImageDisplayName(ContentResolver contentResolver, Uri targetUri){

        // Open Cursor, query and move location
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

        // For each image in a Jinsha folder, the content URI is rebuilt from its _ID with
        // ContentUris.withAppendedId, such as EXTERNAL_CONTENT_URI followed by "/42", and compared
        // to targetUri with equals.
        if(cursor!=null && cursor.getCount()>0) {
            // Get data column
            while (cursor.moveToNext()) {
                long getId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                String getImgDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String getImgFolder = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.RELATIVE_PATH));
                if (getImgFolder != null && getImgFolder.contains("Jinsha")) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getId);
                    if (targetUri != null && uri != null && targetUri.equals(uri)) {
                        cursor.close();
                        // Returns the display name of the first matching row in newest-first
                        // order.
                        return getImgDisplayName;
                    }
                }
            }
        }

        if(cursor!=null)
            cursor.close();
        // Returns null when the cursor is null or empty, or when no image in a Jinsha folder has a
        // URI equal to targetUri.
        return null;
    }
}
