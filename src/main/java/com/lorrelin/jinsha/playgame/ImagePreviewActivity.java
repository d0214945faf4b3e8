/*
 * Shows one captured photo full screen and lets the player share it, delete it, or confirm it to
 * finish a stage or a puzzle. onCreate reads a "data" bundle from the launching intent. In it,
 * "image" holds the photo's URI string, and the optional ints "stage_for_detection" and
 * "puzzle_finish" decide how the finish button behaves. showView sets up every button from those
 * fields, so it runs only after they are read. Sharing and deleting choose a method by API level;
 * on older versions they use getFileName to locate the file in the screenshot folder. Confirming
 * returns RESULT_OK to the caller.
 */
package com.lorrelin.jinsha.playgame;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.PuzzleDialog;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.file.FilesFolderDelete;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.io.File;

public class ImagePreviewActivity extends ImmersiveActivity {
    Uri previewUri;
    ImageView previewImg;
    ImageView resultPreviewCancel;
    ImageView resultPreviewConfirm;
    ImageView previewFinish;
    ImageView resultPreviewDelete;
    Dialog customDialog;
    /**
     * hasStatus and hasFinish record whether each key was present, since getInt returns 0 for a
     * missing key and cannot tell an absent value from 0.
     */
    boolean hasStatus = false;
    boolean hasFinish = false;
    int status;
    int finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        setContentView(R.layout.activity_image_preview);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extra = intent.getBundleExtra("data");

                if (extra != null) {
                    String stringUri = extra.getString("image");
                    if (stringUri != null) {
                        previewUri = Uri.parse(stringUri);
                    }
                    if (extra.containsKey("stage_for_detection")) {
                        hasStatus = true;
                        status = extra.getInt("stage_for_detection");
                    }
                    if (extra.containsKey("puzzle_finish")) {
                        hasFinish = true;
                        finish = extra.getInt("puzzle_finish");
                    }
                    // showView runs only when the bundle exists; without the bundle previewUri
                    // stays null and the check below closes the activity.
                    showView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the activity: here when a URI was parsed, and through the null
            // check below when none was.
            if (previewUri != null)
            {
                finishActivity();
            }
        }

        if (previewUri == null)
        {
            finishActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapUtils.hideNavigationBar(this);
    }

    @Override
    public void onBackPressed()
    {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showView() {
        previewImg = findViewById(R.id.resultPreviewImg);
        // The preview bitmap is decoded from the same URI that share and delete use.
        previewImg.setImageBitmap(GetRecyclableBitmap.img_catch(this, previewUri));

        resultPreviewCancel = findViewById(R.id.resultPreviewCancel);
        resultPreviewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        resultPreviewConfirm = findViewById(R.id.resultPreviewConfirm);
        resultPreviewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewUri != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    final int sdk = Build.VERSION.SDK_INT;
                    // API 29 and up shares the URI as given; the grant flags let the receiving app
                    // open it.
                    if (sdk >= 29)
                    {
                        Uri galleryUri = previewUri;
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, galleryUri);
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_game)));
                    } else if (sdk >= 24) {
                        String filepath = Constant.SCREENSHOT_FOLDER_PATH + getFileName(previewUri);
                        File shareImage = new File(filepath);
                        final Uri path = FileProvider.getUriForFile(ImagePreviewActivity.this, "com.lorrelin.jinsha.provider", shareImage);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, path);
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_game)));
                    } else {
                        String uriStream = "file://" + Constant.SCREENSHOT_FOLDER_PATH + getFileName(previewUri);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriStream));
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_game)));
                    }
                }
            }
        });

        resultPreviewDelete = findViewById(R.id.resultPreviewDelete);
        resultPreviewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewUri != null) {
                    // Closes any earlier dialog so that only one is open at a time.
                    if (customDialog != null) { customDialog.dismiss(); }
                    customDialog = SystemDialog.systemMessageDialog(ImagePreviewActivity.this,
                            null,

                            getString(R.string.ar_photo_delete_hint),

                            getString(R.string.yes), R.color.light_red2, new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {
                                    if (previewUri != null) {
                                        try {
                                            int sdk = android.os.Build.VERSION.SDK_INT;
                                            // The screenshot-folder path is built on every API
                                            // level, because the media scan below uses it in both
                                            // branches.
                                            String scanPath = Constant.SCREENSHOT_FOLDER_PATH + getFileName(previewUri);

                                            if(sdk >= 29 ) {
                                                //delete directly through the ContentResolver
                                                deleteImageByCR(previewUri);
                                            } else {
                                                //delete from the screenshot folder
                                                FilesFolderDelete.deleteFileDirectory(Constant.SCREENSHOT_FOLDER_PATH + getFileName(previewUri));
                                            }
                                            // A scan broadcast for the URI and a MediaScanner scan
                                            // of the file path both ask the media store to catch
                                            // up with the deletion.
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, previewUri));
                                            MediaScannerConnection.scanFile(ImagePreviewActivity.this,
                                                    new String[] {scanPath}, null,
                                                    new MediaScannerConnection.OnScanCompletedListener() {
                                                        public void onScanCompleted(String path, Uri uri) {
                                                            if(path != null)
                                                            {
                                                                Log.d("scan complete", path);
                                                            }
                                                        }
                                                    });
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Closes the preview after Yes whether or not the deletion
                                    // succeeded.
                                    finishActivity();
                                }
                            }, getString(R.string.no), R.color.gray14, null);

                    showFullScreenDialog(customDialog);
                }
            }
        });

        previewFinish = findViewById(R.id.previewFinish);
        if (hasStatus) {
            // Stage mode: a status of 3 leaves the finish button without a handler; any other
            // value makes it return RESULT_OK and close.
            if (status != 3)
            {
                previewFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finishActivity();
                    }
                });
                previewFinish.setBackgroundResource(R.drawable.on_ar_finish_orange_click);
                previewFinish.setVisibility(View.VISIBLE);
            }
        } else {
            if (hasFinish)
            {
                // Puzzle mode: a puzzle_finish of 2, the same value the click below writes, leaves
                // the button without a handler.
                if (finish != 2)
                {
                    previewFinish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The database write runs on a background thread and the dialog opens
                            // at once without waiting for it; the in-memory puzzle is also set to
                            // 2 on that thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (StaticVarRestore.gamePlayO == null) return;
                                    Puzzle puzzle = StaticVarRestore.gamePlayO.getPuzzle();
                                    if (puzzle != null) {
                                        StaticVarRestore.gamePlayO.getPuzzle().setPuzzleFinish(2);
                                        ContentValues values = new ContentValues();
                                        values.put("puzzle_finish", 2);
                                        // Updates only the row whose puzzle_id equals this
                                        // puzzle's id.
                                        CallDBSQLMethod.UpdateDataBaseData(ImagePreviewActivity.this, values, "puzzle_data", "puzzle_id = " + puzzle.getId());
                                    }
                                }
                            }).start();
                            if (customDialog != null) {
                                customDialog.dismiss();
                            }
                            customDialog = PuzzleDialog.PuzzleShortDialog(ImagePreviewActivity.this,
                                    getString(R.string.puzzle_ar_clear_title), R.color.orange_dialog,

                                    getString(R.string.puzzle_ar_clear_content), R.color.gray14, null,

                                    R.drawable.image_dialog_ottergame_congratulation, R.string.got_it, new PuzzleDialog.DialogMethod() {
                                        @Override
                                        public void dialogOnClick() {
                                            setResult(RESULT_OK);
                                            finishActivity();
                                        }
                                    });
                            // The dialog is not cancelable, so the player can leave only through
                            // the confirm button, which returns RESULT_OK.
                            customDialog.setCancelable(false);
                            if (customDialog != null) { customDialog.show(); }
                        }
                    });
                    previewFinish.setBackgroundResource(R.drawable.on_ar_finish_blue_click);
                    previewFinish.setVisibility(View.VISIBLE);
                }
            } else {
                // With neither extra present, the button just closes the preview without setting a
                // result.
                previewFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
                previewFinish.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deleteImageByCR (Uri uri)
    {
        if (uri != null) {
            try {
                ContentResolver contentResolver = getContentResolver();
                // Deletes the item the URI names; any failure is printed and otherwise ignored.
                contentResolver.delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public String getFileName(Uri uri) {
        String result = null;
        // For content URIs the display name is queried. For any other scheme, or when the query
        // finds nothing, the name is the last path segment; for example, /pictures/shot_01.png
        // gives shot_01.png.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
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
        if(dialog == null) return;
        //set up immersive mode
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        // Copies the activity's immersive UI flags onto the dialog before making it focusable
        // again, so it can take input.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
