package com.lorrelin.jinsha.playgame;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.ScreenShotArCombineAsynctask;
import com.lorrelin.jinsha.asynctask.ScreenShotFilesMkdirAsynctask;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetBitmapFromUrl;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.object.ActivityObject;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.view.CustomDragShadowBuilder;
import com.lorrelin.jinsha.view.GifView;
import com.lorrelin.jinsha.view.RotationListenerHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ARActivity extends ImmersiveActivity implements SurfaceHolder.Callback {

    /**
     * Log tag for the autofocus failure messages; other log calls in this class pass the literal
     * class name instead.
     */
    private final String TAG = "ARActivity";
    View statsBoard;
    TextView xVal;
    TextView yVal;
    TextView zVal;
    FrameLayout arCameraFrame;
    SurfaceView arCameraSurfaceView;
    View instructionBar;
    TextView instructionText;
    ImageView cameraWaitImageView;
    HorizontalScrollView swapScroll;
    LinearLayout swapList;
    ImageView swapBtn;
    ImageView arCameraShotBtn;
    ImageView arCameraResetBtn;
    // 預覽存檔後的東西
    RelativeLayout resultPreview;
    ImageView resultPreviewCancel;
    ImageView resultPreviewImg;
    ImageView resultPreviewConfirm;
    // AR
    ImageView arResultImageView;
    TextView arResultText;
    FrameLayout arResultFrame;
    LinearLayout arResultNextButton;
    GifView gv;
    String arOrientation;
    boolean isSensorStart;
    /**
     * Three-element buffers sized for x, y and z sensor readings, the shape lowPass expects for
     * its output array.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];
    /**
     * Becomes true once the 3 second guard timer in initialCamera fires; the shot button ignores
     * taps until then.
     */
    boolean recognizeSuccess = false;
    // Flag for whether we're in a preview right now.
    boolean previewing = false;
    SurfaceHolder previewSurfaceHolder;
    Camera.PictureCallback jpegPictureCallback;
    Camera.PictureCallback rawPictureCallback;
    Camera.ShutterCallback shutterCallback;
    /**
     * Target device angles for this spot, with a window of 30 degrees on each side computed in
     * setBackground and wrapped into the range -180 to 180.
     */
    Double stageAngleX = 0.0;
    Double stageAngleZ = 0.0;
    Double stageAngleUpX = 0.0;
    Double stageAngleUpZ = 0.0;
    Double stageAngleLowX = 0.0;
    Double stageAngleLowZ = 0.0;
    /**
     * Copied from the stage's move switch flag, where a value of 1 turns it on.
     */
    boolean moveSwitch = false;
    /**
     * Spot key from the launching intent; it stays -1 when the intent has no spot_key_id extra,
     * and it is returned to the caller in onActivityResult.
     */
    int spotKeyId = -1;
    /**
     * True when the intent's mode extra is "puzzle"; it forces the swap overlay and leaves the
     * detection flag out of the preview intent.
     */
    boolean isGame = false;

    //偵測視窗旋轉狀態
    private RotationListenerHelper.rotationCallbackFn rotationCB = new RotationListenerHelper.rotationCallbackFn() {
        // Only a direct swap between the two landscape rotations restarts the preview through
        // surfaceChange; every rotation change resets the overlay's scale and margins to the
        // full-frame defaults.
        @Override
        public void onRotationChanged( int lastRotation, int newRotation ) {

            //lastRotation為舊的, newRotation為新的
            if( lastRotation==Surface.ROTATION_90 && newRotation==Surface.ROTATION_270 ) {
                surfaceChange();
            }
            else if( lastRotation==Surface.ROTATION_270 && newRotation==Surface.ROTATION_90 ) {
                surfaceChange();
            }

            resetArScale();
            resetArMargin();

        }
    };
    /**
     * Guards against overlapping shots: cleared when takePicture is called, set back in the
     * combine callback or when takePicture throws.
     */
    Boolean takenImageComplete = true;

    ContentResolver contentResolver;
    boolean isAutoFocusing = false;
    GamePlayObject mGame;
    StagePlayObject mStage;
    Timer autofocusTimer;
    Bitmap surface, cache, targetBmp;
    Uri targetUri;
    /**
     * Overlay modes compared against arType; 2 is not among them, so any other value from the
     * stage falls through to the single-image branches in setupCameraView and showCameraView.
     */
    final int MODE_NORMAL = 0;
    final int MODE_ANIMATION = 1;
    final int MODE_GIF = 3;
    final int MODE_SWAP = 4;
    /**
     * Taken from the stage in onCreate and overridden with MODE_SWAP for puzzle mode; it decides
     * which overlay view is built, scaled, moved and reset.
     */
    int arType = MODE_NORMAL;
    /**
     * Frame count of the animation or swap set; animation and swap mode load files named "0" up to
     * imageCount - 1.
     */
    int imageCount = 0;
    int imageIndex = 0;
    /**
     * In animation mode, the frame index that was showing when the shot button was pressed; -1
     * until the first shot.
     */
    int imageShotIndex = -1;
    boolean isArShowing = false;
    // 鏡頭設定
    Camera myCamera;
    ImageView switchCameraButton;
    TextView controlMode;
    ArrayList<ImageView> ivList;
    /**
     * Current pinch zoom of the overlay, kept between 0.5 and 2.0 by ScaleListener and put back to
     * 1 by resetArScale.
     */
    private float mScaleFactor = 1.f;
    /**
     * dragHandle blocks a second delayed drag start while one is pending; dragging is true between
     * the drag-start and drop events and keeps touches away from the scale detector.
     */
    boolean dragHandle = false;
    boolean dragging = false;
    float lastRotation = 0;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Smoothing weight used by lowPass: each call moves the stored value 75 percent of the way
     * towards the new reading.
     */
    static final float ALPHA = 0.75f;
    double touchX;
    double touchY;
    /**
     * Timestamp of the last ACTION_DOWN at one-second resolution; ACTION_UP clears it, which is
     * how the delayed drag start detects that the finger was lifted.
     */
    String touchTime;
    /**
     * Receives the message sent at the end of showCameraView and swaps the instruction bar for the
     * next button, whatever the message's what value.
     */
    private Handler ARCameraViewDelayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage( Message message ) {

            instructionBar.setVisibility(View.GONE);
            arResultNextButton.setVisibility(View.VISIBLE);
            return false;
        }
    });
    /**
     * onPause mirrors the lifecycle state; isDestroyed is set in onDestroy and stops the animation
     * timer on its next tick.
     */
    boolean onPause = false;
    boolean isDestroyed = false;

    /**
     * Message 0 is posted 500 ms after a preview starts; it removes the camera wait image, shows
     * the first tip and sets isSensorStart.
     */
    Handler uiMessageHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            if( msg.what == 0 ) {
                cameraWaitImageView.setVisibility(View.GONE);
                setInstructionText(R.string.play_arcamera_tip1);
                isSensorStart = true;
            }
            super.handleMessage(msg);
        }
    };
    private float orientationX;
    private double orientationY;
    private double orientationZ;
    Handler handler = new Handler();
    ContentObserver rotationObserver;
    /**
     * Starts true and is cleared by the first adjustSurfaceViewSize call, so the full-screen
     * layout is applied once per activity.
     */
    boolean surfaceCreated = true;
    int currentOrientation;
    boolean uiInAnimation = false;
    int finalRotate = -1;
    ViewGroup.LayoutParams landscapeParams = null;
    /**
     * Id of the open camera, starting with the first back-facing camera and updated by
     * switchCamera; the JPEG callback compares it with CAMERA_FACING_FRONT to decide whether to
     * mirror.
     */
    int mCameraId = 0;
    /**
     * Loads the stage and mode from the intent, binds the views, builds the camera callbacks and
     * registers for surface events; the camera itself is opened later, in surfaceCreated.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate(savedInstanceState);
        // The resolver is kept in a field because the API 29+ save path inserts and writes
        // MediaStore images through it.
        if( contentResolver == null )
            contentResolver = getContentResolver();
        setContentView(R.layout.activity_ar);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen );

        // The game comes from a static holder set elsewhere; finishActivity only schedules
        // finishing, so the code below still runs when it is null.
        mGame = StaticVarRestore.gamePlayO;
        if( mGame == null ) {
            finishActivity();
        }

        // false asks for a back-facing camera, so the preview starts on the rear camera; the
        // result is -1 when the device has none.
        mCameraId = findCameraId(false);

        Intent it = getIntent();
        if( it != null ) {
            // The stage is looked up by spot key id, and its detection flag is fetched separately
            // and stored on it, because the preview intent passes that flag on.
            if( getIntent().hasExtra("spot_key_id") ) {
                spotKeyId = getIntent().getIntExtra("spot_key_id", -1);
                mStage = CallDBSQLMethod.getStageDataByKeyId( this, spotKeyId );
                if( mStage != null )
                    mStage.setForDetection(CallDBSQLMethod.getSpotForDetection(spotKeyId, this));
            }
            // Only the exact string "puzzle" switches on game mode; any other or missing mode
            // value leaves isGame false.
            if( getIntent().hasExtra("mode") ) {
                String mode = getIntent().getStringExtra("mode");
                if( mode != null && "puzzle".equals(mode) ) {
                    isGame = true;
                }
            }
        }

        // Every step below uses mStage, so a missing stage ends the activity before any view or
        // camera setup.
        if( mStage == null ) {
            finishActivity();
        } else {

            // 畫面依方向設置Activity
            arOrientation = "Portrait";

            // arOrientation is set to "Portrait" just above, so this switch always locks the
            // activity to portrait; the value is also forwarded to the preview screen.
            switch( arOrientation ) {
                case "Landscape":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                case "Portrait":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case "ReversedLandscape":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }

            // Puzzle mode overrides whatever overlay type the stage declares with the swap list.
            arType = mStage.getSpotArType();

            if( isGame ) {
                arType = MODE_SWAP;
            }
            // imageCount bounds the frame files loaded by the animation and swap branches of
            // setupCameraView.
            imageCount = mStage.getSpotRecognitionResultImageCount();
            if( mStage.getSpotArMoveSwitch() == 1 )
                moveSwitch = true;

            BitmapUtils.getGridItemSize(this);

            recognizeSuccess = false;

            // setBackground binds arCameraSurfaceView among other views, so it has to run before
            // getHolder below.
            setBackground();

            targetBmp = null;

            // Registering this activity as the holder callback is what later drives
            // surfaceCreated, surfaceChanged and surfaceDestroyed.
            previewSurfaceHolder = arCameraSurfaceView.getHolder();
            previewSurfaceHolder.addCallback(this);
            previewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // The shutter and raw callbacks are empty; only the JPEG callback does work.
            shutterCallback = new Camera.ShutterCallback() {
                public void onShutter() {

                }
            };

            rawPictureCallback = new Camera.PictureCallback() {

                @Override
                public void onPictureTaken( byte[] arg0, Camera arg1 ) {

                }
            };
            // Builds the saved photo: snapshots the overlay frame, decodes and orients the camera
            // JPEG to the same size, combines the two off the UI thread, then saves the result and
            // opens the preview screen. The camera preview drawn in a SurfaceView does not appear
            // in a view's drawing cache, which is why the JPEG bytes are decoded and merged
            // separately.
            jpegPictureCallback = new Camera.PictureCallback() {

                @Override
                public void onPictureTaken( byte[] data, Camera camera ) {
                    try {
                        if( targetBmp != null ) {
                            targetBmp = null;
                        }

                        // 執行截圖時 各別物件記得關閉view的快取
                        // 使用方法 : view.setDrawingCacheEnabled(true) , 之後別忘記設定回來 false , 不然會很佔用底層記憶體
                        // 影像合成這邊只把要擷取圖的外部容器開啟view緩存
                        arCameraFrame.setDrawingCacheEnabled( true );
                        // The drawing cache of the whole camera frame is captured, so the
                        // overlay's current position, scale and rotation end up in the snapshot.
                        arCameraFrame.setDrawingCacheQuality( 1048576 );
                        //這個方法要先呼叫 不然Cache會是null
                        arCameraFrame.buildDrawingCache();
                        cache = Bitmap.createBitmap( arCameraFrame.getDrawingCache() );
                        arCameraFrame.setDrawingCacheEnabled( false );

                        // Two-pass decode: the first pass only reads the JPEG dimensions so that
                        // inSampleSize can be chosen before any pixels are allocated.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);

                        // The sample size is computed against the snapshot's size, so the decoded
                        // frame is already near the overlay's resolution before the exact scaling
                        // below.
                        options.inSampleSize = GetBitmapFromUrl.calculateInSampleSize(options, cache.getWidth(), cache.getHeight());
                        options.inJustDecodeBounds = false;

                        // Second pass decodes the pixels at the reduced sample size.
                        surface = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                        // The base quarter turn takes the camera's frame into the portrait layout;
                        // the landscape cases add -90 (net 0) and reverse landscape adds 90 (net
                        // 180).
                        Matrix matrix = new Matrix();
                        matrix.postRotate( 90 );

                        int or = getScreenOrientation();

                        if( or == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
                            matrix.postRotate( -90 );
                        else if( or == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE )
                            matrix.postRotate( 90 );

                        // For the front camera the frame gets a further half turn and a horizontal
                        // flip around its centre so it matches the mirrored preview the user saw.
                        if( mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ) {

                            matrix.postRotate( 180 );

                            // The pivot uses the frame size before the rotation is applied, which
                            // createBitmap below carries out together with the flip.
                            matrix.postScale(-1, 1, surface.getWidth() / 2, surface.getHeight() / 2);
                        }

                        // Rotation and mirroring are applied in one createBitmap call, then the
                        // result is stretched to exactly the snapshot's width and height so both
                        // layers line up pixel for pixel.
                        surface = Bitmap.createBitmap( surface, 0, 0, surface.getWidth(), surface.getHeight(), matrix, true );
                        surface = Bitmap.createScaledBitmap( surface, cache.getWidth(), cache.getHeight(), false );

                        // surface and cache are handed to the combine task; its callback runs with
                        // the resulting image, or null, and owns the cleanup and saving steps.
                        new ScreenShotArCombineAsynctask(ARActivity.this, new ScreenShotArCombineAsynctask.FilesMkdirMethod() {
                            @Override
                            public void afterFilesMkdir(Bitmap resultImage) {

                                // Both source bitmaps are recycled and cleared here; once the task
                                // has handed back its result they are not used again.
                                if( surface != null ) {

                                    surface.recycle();
                                    surface = null;
                                }

                                if( cache != null ) {

                                    cache.recycle();
                                    cache = null;
                                }


                                // Allows the next shot even if no image came back; the buttons are
                                // re-enabled at the end of this callback.
                                takenImageComplete = true;
                                if(resultImage != null) {
                                    targetBmp = resultImage;
                                    // An identity-matrix copy is what gets written to storage,
                                    // while targetBmp keeps the combined image for sharing.
                                    Bitmap resultCopy = Bitmap.createBitmap(resultImage, 0, 0, resultImage.getWidth(), resultImage.getHeight(), new Matrix(), true);
                                    //图片路径
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                                    Date date = new Date();
                                    String imgPath = generateFilenameWithoutPath(false);
                                    String imageUrlWitExt = generateFilenameWithoutPath(true);
                                    // From API 29 the image is inserted into MediaStore under a
                                    // relative path in a DCIM subfolder instead of being written
                                    // to a file path.
                                    if(Build.VERSION.SDK_INT>=29){
                                        Log.d("ARActivity","Picture saved");
                                        try {
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageUrlWitExt);
                                            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                                            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/"
                                                    + "Jinsha/");

                                            // insert returns the content URI of the new row; the
                                            // JPEG bytes are then written to it, and that URI is
                                            // what the preview screen receives.
                                            Uri dstUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                            saveBitmapToDisk(resultCopy,dstUri);
                                            targetUri = dstUri;

                                            String imageUrl = targetUri.toString();
                                            Intent it = new Intent(ARActivity.this, ImagePreviewActivity.class);
                                            Bundle b = new Bundle();
                                            b.putString("image", imageUrl);
                                            b.putString("spot_ar_orientation", arOrientation);
                                            // The detection flag is passed only outside puzzle
                                            // mode.
                                            if (!isGame)
                                                b.putInt("stage_for_detection", mStage.getForDetection());
                                            it.putExtra("data", b);

                                            // Request code 0 is what onActivityResult checks to
                                            // record the visit and finish.
                                            startActivityForResult(it, 0);

                                        }catch (Exception e){
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                                        }

                                    }else {
                                        // Below API 29 the copy is written by a file task under
                                        // the name without extension; its callback gets either a
                                        // URL string or the literal "error".
                                        new ScreenShotFilesMkdirAsynctask(ARActivity.this, new ScreenShotFilesMkdirAsynctask.FilesMkdirMethod() {

                                            @Override
                                            public void afterFilesMkdir(final String imageUrl) {

                                                // On "error" no preview is opened, but targetBmp is
                                                // still recycled below.
                                                if (!imageUrl.equals("error")) {
                                                    String replace = "file://"+Constant.SCREENSHOT_FOLDER_PATH+getFileName(Uri.parse(imageUrl));
                                                    targetUri = Uri.parse(replace);
                                                    Log.d("ARActivity", "Picture saved");
                                                    Intent it = new Intent(ARActivity.this, ImagePreviewActivity.class);
                                                    Bundle b = new Bundle();
                                                    b.putString("image", replace);
                                                    b.putString("spot_ar_orientation", arOrientation);
                                                    if (!isGame)
                                                        b.putInt("stage_for_detection", mStage.getForDetection());
                                                    it.putExtra("data", b);

                                                    startActivityForResult(it, 0);
                                                }
                                                // On this path the combined bitmap is released after
                                                // the preview starts, so targetBmp is null again
                                                // when the share button checks it.
                                                if (targetBmp != null) {
                                                    targetBmp.recycle();
                                                    targetBmp = null;
                                                }


                                            }
                                        }, resultCopy, imgPath
                                        );
                                    }
                                }
                                // The camera preview stops once a picture is taken and must be
                                // restarted before the next shot.
                                if (myCamera != null) {
                                    myCamera.startPreview();

                                }
                                // Re-enables the controls that the shot button disabled, whether
                                // the save succeeded or not.
                                arCameraShotBtn.setEnabled(true);
                                arResultNextButton.setEnabled(true);
                            }
                        }, surface, cache);
                    } catch (Exception e) {
                        // Any failure while decoding or building the frame restarts the preview
                        // and re-enables the buttons; takenImageComplete is not reset on this
                        // path.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                        if (myCamera != null)
                            myCamera.startPreview();
                        arCameraShotBtn.setEnabled(true);
                        arResultNextButton.setEnabled(true);
                    }

                }
            };

            // 不載入裝置方向sensor
            isSensorStart = false;

            // Shows the third tip until setupCameraView replaces it with the second tip and the
            // preview start message with the first.
            setInstructionText(R.string.play_arcamera_tip3);
            setupCameraView(spotKeyId);
        }

        // Rotation changes are reported to rotationCB; this runs even when the stage was missing
        // and the activity is finishing.
        RotationListenerHelper rotationLisntenerHelper = new RotationListenerHelper();
        rotationLisntenerHelper.listen( this, rotationCB );
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity so the optional orientation reset is applied.
        finishActivity();
    }

    /**
     * Ends the activity; when the caller asked with the orientation_reset extra, portrait is
     * requested as well.
     */
    private void finishActivity() {
        finish();
        if(getIntent().hasExtra("orientation_reset")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The menu exists only in debug builds where Constant.arDebug is set; returning false
     * otherwise keeps it from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {
		if(Constant.arDebug){
			buildMenu( menu );
            return true;
		}

        return false;
    }

    /**
     * Item ids 0 to 3 map to back and three overlay opacities handled in onOptionsItemSelected.
     */
    private void buildMenu( Menu menu ) {
		menu.clear();
		menu.add( 0, 0, 0, Integer.toString( 1 ) + "." + getString( R.string.backward ));
		menu.add( 0, 1, 1, Integer.toString( 2 ) + "." + "Trans.75%");
		menu.add( 0, 2, 2, Integer.toString( 3 ) + "." + "Trans.80%");
		menu.add( 0, 3, 3, Integer.toString( 4 ) + "." + "Trans.85%");
    }

    /**
     * Item 0 just closes the menu; items 1 and 2 set the overlay opacity to 0.75 and 0.80, and any
     * other id, including 3, to 0.85.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item ) {
        try{
            if( item.getItemId()==0 ) {
            	closeOptionsMenu();
                return true;
            }else {

				if(arResultImageView != null){
					switch(item.getItemId()){
						default: arResultImageView.setAlpha(0.85F); break;
						case 1: arResultImageView.setAlpha(0.75F); break;
						case 2: arResultImageView.setAlpha(0.80F); break;
					}
				}
            }

            return super.onOptionsItemSelected(item);
        }catch (Exception e){
            return false;
        }

    }
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally so a failed read does not leak it.
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            // A path with no slash is returned whole.
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
    /**
     * Binds the views of the main layout and wires the shot, reset, switch, share and cancel
     * buttons; it also derives the angle windows from the stage, so it needs mStage to be set.
     */
    private void setBackground() {
        statsBoard = findViewById(R.id.statsBoard);
        xVal = (TextView) findViewById(R.id.xVal);
        yVal = (TextView) findViewById(R.id.yVal);
        zVal = (TextView) findViewById(R.id.zVal);

        arCameraFrame = (FrameLayout) findViewById(R.id.arCameraFrame);
        arCameraSurfaceView = (SurfaceView) findViewById(R.id.arCameraSurface);

        instructionBar = findViewById(R.id.instruction);
        instructionText = (TextView) findViewById(R.id.instructionText);
        cameraWaitImageView = (ImageView) findViewById(R.id.cameraWaitImageView);

        switchCameraButton = (ImageView)findViewById(R.id.arCameraSwitchBtn);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                switchCamera();
            }
        });

        // The mode label is fixed to "Move" and its click listener does nothing.
        controlMode = (TextView) findViewById(R.id.controlMode);
        controlMode.setText("Move");
        controlMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
            }
        });

        arCameraShotBtn = (ImageView) findViewById(R.id.arCameraShotBtn);
        arCameraShotBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View arg0 ) {
                // A shot needs the guard timer to have fired, no UI animation running and the
                // previous shot finished; taps that fail any check are ignored.
                if( recognizeSuccess && !uiInAnimation && takenImageComplete ) {
                    if( arType == MODE_ANIMATION )// 紀錄當前取像
                        imageShotIndex = imageIndex;
                    // Both buttons stay disabled until the JPEG callback's combine step finishes
                    // or fails, which prevents a second takePicture while one is in flight.
                    takenImageComplete = false;
                    arCameraShotBtn.setEnabled(false);
                    arResultNextButton.setEnabled(false);
                    try {
                        myCamera.takePicture(shutterCallback, rawPictureCallback,
                                jpegPictureCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        takenImageComplete = true;
                        arCameraShotBtn.setEnabled(true);
                        arResultNextButton.setEnabled(true);
                    }

                }
            }
        });
        arCameraResetBtn = (ImageView) findViewById(R.id.arCameraResetBtn);

        arCameraResetBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Puts the overlay back to zero margins, full size and scale 1.
                resetArMargin();
                resetArScale();
            }
        } );
        // Window bounds wrap around at plus or minus 180. Example: an X angle of 170 gives an
        // upper bound of 200, stored as -160; a Z angle of -170 gives a lower bound of -200,
        // stored as 160.
        stageAngleX = mStage.getOrientationX();
        stageAngleZ = mStage.getOrientationZ();
        stageAngleUpX = stageAngleX + 30;
        if( stageAngleUpX > 180 )
            stageAngleUpX = stageAngleUpX - 360;
        stageAngleUpZ = stageAngleZ + 30;
        if( stageAngleUpZ > 180 )
            stageAngleUpZ = stageAngleUpZ - 360;
        stageAngleLowX = stageAngleX - 30;
        if( stageAngleLowX < -180 )
            stageAngleLowX = stageAngleLowX + 360;
        stageAngleLowZ = stageAngleZ - 30;
        if( stageAngleLowZ < -180 )
            stageAngleLowZ = stageAngleLowZ + 360;

        resultPreview = (RelativeLayout) findViewById(R.id.resultPreview);
        resultPreviewImg = (ImageView) findViewById(R.id.resultPreviewImg);

        resultPreviewConfirm = (ImageView) findViewById(R.id.resultPreviewConfirm);
        resultPreviewConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Sharing needs both the combined bitmap and the saved URI; the bitmap is recycled
                // after the chooser is started.
                if(targetBmp!=null && targetUri!=null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String replace;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        replace = Constant.SCREENSHOT_FOLDER_PATH + getFileName(targetUri);
                        Uri shareUri = FileProvider.getUriForFile(ARActivity.this, "com.lorrelin.jinsha.provider", new File(replace));
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_game)));
                    } else {

                        replace = "file://" + Constant.SCREENSHOT_FOLDER_PATH + getFileName(targetUri);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(replace));
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_game)));
                    }

                    targetBmp.recycle();

                }

            }
        });
        resultPreviewCancel = (ImageView) findViewById(R.id.resultPreviewCancel);
        resultPreviewCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                // Hides the preview panel and releases the combined bitmap.
                resultPreview.setVisibility(View.GONE);
                if (targetBmp != null)
                    targetBmp.recycle();
            }
        });
    }

    /**
     * 透過時間來固定讓相機自動校正影像清晰
     */
    public void startAutoFocus() {

        // Any previous timer is cancelled first, so repeated calls from preview restarts leave one
        // focus loop running.
        if( autofocusTimer != null ) {
            autofocusTimer.cancel();
        }
        isAutoFocusing = false;
        autofocusTimer = new Timer();
        // Runs on the Timer thread: first attempt after 1 s, then every 5 s. An attempt is skipped
        // while the previous one has not reported back, and the flag is cleared in the callback,
        // when there is no camera or when autoFocus throws.
        autofocusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if( !isAutoFocusing) {
                    try
                    {
                        isAutoFocusing = true;
                        if( myCamera != null )
                            myCamera.autoFocus(new Camera.AutoFocusCallback() {

                                public void onAutoFocus( boolean success, Camera camera ) {
                                    isAutoFocusing = false;

                                }
                            });
                        else
                            isAutoFocusing = false;
                    } catch (Exception e)
                    {
                        Log.d(TAG, "AutoFocus failed: "+e.toString());
                        isAutoFocusing = false;
                    }

                }
            }
        }, 1000, 5000);
    }

    /**
     * Cancels the periodic focus loop; surfaceDestroyed calls it before the camera is released.
     */
    public void stopAutoFocus() {
        if( autofocusTimer != null ) {
            autofocusTimer.cancel();
        }
    }

    private void setInstructionText(final int textId) {
        instructionText.setText(textId);
    }

    // 低通濾波，平滑sensor數值
    protected float[] lowPass( float[] input, float[] output ) {
        if( output == null )
            return input;
        for( int i = 0; i < input.length; i++ ) {
            output[i] = output[i] + ( input[i] - output[i] ) * ALPHA;
        }
        return output;
    }

    /**
     * Orders camera sizes by pixel count; callers reverse it so the largest size comes first.
     */
    private static class SizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size a, Camera.Size b) {
            int aPixels = a.width * a.height;
            int bPixels = b.width * b.height;

            if (aPixels < bPixels) {
                return -1;
            }
            if (aPixels > bPixels) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Multiplies the running zoom by each gesture step and clamps it. Example: 1.8 times a step of
     * 1.2 is 2.16, clamped to 2.0. The GIF view is scaled in GIF mode, the image view otherwise.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 2.0f));

            View v = (arType==MODE_GIF)? gv : arResultImageView;

            if(v !=null && v instanceof GifView) {
                ((GifView)v).setScaleX(mScaleFactor);
                ((GifView)v).setScaleY(mScaleFactor);
                ((GifView)v).invalidate();
            }else if(v!=null)
            {
                v.setScaleX(mScaleFactor);
                v.setScaleY(mScaleFactor);
                v.invalidate();
            }

            return true;
        }
    }

	/**
	 * Builds the overlay layer for the current arType, fills it with content, attaches the pinch,
	 * drag and drop handlers and adds the layer, still hidden, on top of the camera frame;
	 * showCameraView makes it visible later.
	 */
	private void setupCameraView(final int KeyId ) {
		setInstructionText(R.string.play_arcamera_tip2);
        // 載入AR
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.view_ar_view, null);
        
        arResultFrame = (FrameLayout) v.findViewById(R.id.arResultFrame);
        arResultFrame.setVisibility(View.GONE);

        arResultImageView = (ImageView) v.findViewById(R.id.arResultView);

        arResultImageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Constant.arDebug) {
                    openOptionsMenu();
                }
            }
        } );

        arResultText = (TextView) v.findViewById(R.id.arResultText);

        // The next button lives in the main layout, not in the inflated overlay, and simply ends
        // the activity.
        arResultNextButton = (LinearLayout) findViewById(R.id.arResultNextButton);
        arResultNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finishActivity();
            }
        });

        // Animation mode clears any cached copy of each frame, then cycles frames on a Timer:
        // first after 200 ms, then every 250 ms.
        if( arType == MODE_ANIMATION ){

			for (int i = 0; i < imageCount; i++) {
				Uri uri = mStage.getRecognitionResultUriByFileName(Integer.toString(i));
				GetRecyclableBitmap.cleanTempImage(uri);
			}

            Timer timer = new Timer();
            timer.scheduleAtFixedRate( new TimerTask() {
                @Override
                public void run() {
                    // The index advances on the Timer thread while the bitmap is set on the UI
                    // thread; isDestroyed makes the task cancel itself after the activity is gone.
                    if( !isDestroyed ) {
                        final Uri imageUri = mStage.getRecognitionResultUriByFileName( Integer.toString( imageIndex ) );
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                arResultImageView.setImageBitmap(GetRecyclableBitmap.img_catch(ARActivity.this, imageUri));
                            }
                        });

                        // 動畫指標從0開始，故判定index+1來防呆
                        if (imageIndex + 1 >= imageCount) {
                            imageIndex = 0;
                        } else {
                            imageIndex++;
                        }
                    } else {
                        cancel();
                    }
                }
            }, 200, 250);
        }else if(arType == MODE_GIF){
        	// 建構GifView
        	gv = (GifView) v.findViewById(R.id.gv);
        	// 尺寸同步
        	ViewGroup.LayoutParams lp = gv.getLayoutParams();
        	// The GIF view is sized to the stored screen dimensions so it covers the whole camera
        	// frame.
        	lp.width = StaticVarRestore.screenWidth;
        	lp.height = StaticVarRestore.screenHeight;
        	gv.setLayoutParams(lp);
        	// 設置動畫路徑
			final String path = mStage.getRecognitionAnimUri();
        	// The GIF resource is loaded on a worker thread; once loaded, the layout request is
        	// posted back to the UI thread because views may only be changed there.
        	new Thread(new Runnable()
        	{
				@Override
                public void run()
                {
                    if( gv != null )
                    {
                        gv.setGifResource( path, new GifView.PostResourceLoad()
                        {
                            @Override
                            public void onLoad()
                            {
                                runOnUiThread( new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if( gv != null )
                                        {
                                            gv.requestLayout();
                                        }
                                    }
                                } );
                            }
                        } );
                    }
                }
            }).start();
        	
        }else if(arType == MODE_SWAP){
        	// 替換
        	   
            swapBtn  = (ImageView)findViewById(R.id.arSwapBtn);
            // The swap list starts open; the toggle below switches the list between visible and
            // gone and flips the button icon to match.
            swapBtn.setVisibility( View.VISIBLE );
            swapList = (LinearLayout) findViewById(R.id.swapList);
            swapScroll = (HorizontalScrollView)findViewById(R.id.swapScroll);
            swapScroll.setVisibility( View.VISIBLE );
            swapBtn.setImageResource(R.drawable.on_button_ar_list_close_click);
            swapBtn.setOnClickListener( new View.OnClickListener() {
              @Override
              public void onClick(View v) {
            	  	
                    if(swapScroll!=null){
                        if(swapScroll.getVisibility()!=View.VISIBLE){
                            swapScroll.setVisibility(View.VISIBLE);
                            swapBtn.setImageResource(R.drawable.on_button_ar_list_close_click);
                        }
                        else {
                            swapScroll.setVisibility(View.GONE);
                            swapBtn.setImageResource(R.drawable.on_button_ar_list_open_click);
                        }
                    }
                }
            });
            
            // 使用對應StagePlayObject來產生對應圖片檔案路徑
            ArrayList<Uri> imgDisplayUriList = new ArrayList<>();
            for( int i = 0; i < imageCount; i++ ) {
                imgDisplayUriList.add( mStage.getRecognitionResultUriByFileName( Integer.toString(i) ) );
            }
            
            // One 85 dp thumbnail with 5 dp margins per frame; ivList keeps them in frame order so
            // updateImageSwap can highlight the selected one by index.
            ivList = new ArrayList<>();
            int size = 0;
            
            // 迴圈中產生ImageView並新增，同時存到ivList以供後續調用
            for (final Uri img : imgDisplayUriList) {
            	// The frame index is captured per thumbnail so each click loads its own frame into
            	// the overlay.
            	final int fPicIndex = size;
            	GetRecyclableBitmap.cleanTempImage(img);
            	ImageView imageView=new ImageView(this);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int)BitmapUtils.convertDpToPixel(this,85),(int)BitmapUtils.convertDpToPixel(this,85));
                int margin = (int)BitmapUtils.convertDpToPixel(this,5);
                p.setMargins(margin, margin, margin, margin);
                imageView.setLayoutParams(p);
                imageView.setBackgroundColor(getResources().getColor(R.color.gray_transparent));
                swapList.addView(imageView);
                Bitmap tempBitmap = GetRecyclableBitmap.img_catch(this,img);
                imageView.setImageBitmap(tempBitmap);
                imageView.setFocusable(false);
                ivList.add(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateImageSwap(fPicIndex);
                    }
                });
                size++;
            }

            // Selects frame 0 so the overlay and the highlighted thumbnail start in step.
            updateImageSwap(0);
            
        } else if( mGame != null ) {

            // Default mode shows the stamp image of the first activity in the game, looked up by
            // the spot key id passed in.
            ActivityObject activityObject = (ActivityObject) mGame.getActivityList().get(0);
            String name = activityObject.getStampByKeyId(KeyId).getImageUri();
            Uri uri = Uri.parse( name );
            final Bitmap imgBmp;
            GetRecyclableBitmap.cleanTempImage(uri);
            imgBmp = GetRecyclableBitmap.img_catch(ARActivity.this,uri);
			arResultImageView.setImageBitmap( imgBmp );
        }

        // 更新影像成功說明文字
		String strArResultText = mStage.getRecognitionResultText();// <-來源字串
		// The result caption is set only when the stage text is non-empty and not the
		// "null_string" marker; showCameraView applies the same test before showing it.
		if( strArResultText!=null && strArResultText.length() > 0 ) {
			if( ! "null_string".equals( mStage.getRecognitionResultText() ) ) {
				arResultText.setText(mStage.getRecognitionResultText());
			}
        }

        // 縮放手勢
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        final View.OnTouchListener otl = new View.OnTouchListener() {
            @Override
            public boolean onTouch( final View v, final MotionEvent event ) {
                if( dragging ){
                    
                }
                else {
                    // Two-finger events return the detector's result and skip the drag logic
                    // below; while a drag is in progress the detector gets no events.
                    if( event.getPointerCount() == 1 ) {
                        mScaleDetector.onTouchEvent( event );
                    } else if( event.getPointerCount() == 2 ) {
                        return mScaleDetector.onTouchEvent( event );
                    }
                }

                // Each press stamps touchTime and the press point; the delayed task only starts a
                // drag if touchTime is unchanged, meaning no ACTION_UP has cleared it and no newer
                // press has restamped it.
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    touchTime = formatter.format(curDate);
                    final String fTouchTime = touchTime;
                    touchX = event.getX();
                    touchY = event.getY();
                    Log.e("touchX","touchY");
                    final double fTouchX = touchX;
                    final double fTouchY = touchY;
                    if ( !dragHandle ) {
                        dragHandle = true;
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                dragHandle = false;
                                if ( touchTime == null ) {
                                    return;
                                }else {
                                    Log.e( fTouchTime, touchTime );
                                    if( fTouchTime.equals( touchTime ) ) {
                                    	//單指 合法操作範圍
                                        if( event.getPointerCount() == 1 && Math.abs( fTouchX - touchX ) < 100 && Math.abs( fTouchY - touchY ) < 100 ) {
                                        	Log.e(Double.toString(touchX),Double.toString(touchY));
                                        	double radians = Math.toRadians( v.getRotation() );
                                        	int dragViewW  = (int)( v.getWidth() * v.getScaleX() );
											int dragViewH  = (int)( v.getHeight() * v.getScaleY() );
                                        	// 旋轉後的外框尺寸
                                        	double viewWidth  = dragViewW * Math.abs(Math.cos(radians)) + dragViewH * Math.abs(Math.sin(radians));
                                        	double viewHeight = dragViewW * Math.abs(Math.sin(radians)) + dragViewH * Math.abs(Math.cos(radians));
                                        	final int dragImgW  = (int)viewWidth;
                                        	final int dragImgH = (int)viewHeight;
                                        	ClipData data = ClipData.newPlainText("", "");
                                        	
                                        	CustomDragShadowBuilder shadowBuilder = new CustomDragShadowBuilder(ARActivity.this, v, touchX, touchY, (int) lastRotation) {
                                                @Override
                                                public void onDrawShadow( Canvas canvas ) {
                                                    // The canvas is scaled and rotated about the shadow
                                                    // centre and then shifted by half the size
                                                    // difference, so the unrotated view is drawn centred
                                                    // in the larger bounding box.
                                                    canvas.scale( v.getScaleX(), v.getScaleY(), dragImgW / 2, dragImgH / 2 );

                                                    canvas.rotate( v.getRotation(), dragImgW / 2, dragImgH / 2 );
                                                    canvas.translate( ( dragImgW - v.getWidth() ) / 2, ( dragImgH - v.getHeight() ) / 2 );
												    super.onDrawShadow( canvas );

                                                }
                                                @Override
                                                public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                                                    outShadowSize.set(dragImgW, dragImgH);
                                                    // The touch point is rescaled from view size to
                                                    // shadow size so the shadow stays under the finger.
                                                    // Example: a press at x 50 on a 200-wide view with a
                                                    // 100-wide shadow gives 25.
                                                    outShadowTouchPoint.set((int)fTouchX * dragImgW / v.getWidth(), (int)fTouchY * dragImgH / v.getHeight());
                                                }
                                            };
                                            v.startDrag(data, shadowBuilder, v, 0);
                                            	
											// The original is hidden while its shadow is dragged;
											// moveView or ACTION_UP makes it visible again.
											v.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            }
                        },50);
                    }

                    return true;
                }
                else if( event.getAction() == MotionEvent.ACTION_MOVE ) {
                    touchX = event.getX();
                    touchY = event.getY();

                } else if( event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger restores the overlay and clears touchTime, which cancels
                    // any pending drag start.
                    View v2Change = arType == MODE_GIF ? gv : arResultImageView;
                    v2Change.setVisibility( View.VISIBLE );
                    touchTime = null;
                }
                return false;
            }
        };


        // X and Y keep the drag-start position so the drop handler can move the overlay by the
        // difference between drop and start.
        View.OnDragListener od = new View.OnDragListener() {
            double X, Y;

            @Override
            public boolean onDrag( View v, DragEvent event ) {
                final int action = event.getAction();
                switch( action ) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        X = event.getX();
                        Y = event.getY();
                        dragging = true;
                        break;
                    case DragEvent.ACTION_DROP:
                        moveView(event.getX(), event.getY(), X, Y, v);
                        dragging = false;
                        break;
                }
                return true;
            }
        };
        // The touch handler goes on the GIF view in GIF mode and on the image view otherwise,
        // matching the view that ScaleListener, moveView and the reset helpers pick.
        if( arType == MODE_GIF ) {
            gv.setOnTouchListener( otl );
        } else {
            arResultImageView.setOnTouchListener( otl );
        }

        // Drops are handled by the overlay frame, which moveView uses as the new parent of the
        // dragged view.
        arResultFrame.setOnDragListener( od );

        arCameraFrame.addView( arResultFrame );

    }

	/**
	 * Puts the zoom back to 1 on the active overlay view and makes it visible, in case a drag left
	 * it hidden.
	 */
	private void resetArScale(){
	    View v = (arType==MODE_GIF)? gv : arResultImageView;
		if(v!=null){
			mScaleFactor = 1.f;
			v.setScaleX(mScaleFactor);
			v.setScaleY(mScaleFactor);
			v.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Shifts the overlay's margins by the drag distance and re-adds it to the drop target.
	 * Example: leftMargin 0, drag start X 300 and drop X 360 give leftMargin 60. Its size is set
	 * to the screen size, with width and height swapped in landscape.
	 */
	private void moveView( double ux, double uy, double X, double Y , View pv ) {
		View v = (arType==MODE_GIF)? gv : arResultImageView;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		int mX = lp.leftMargin;
		int mY = lp.topMargin;
		
		if( v != null )
        {
            int w1 = StaticVarRestore.screenWidth;
            int h1 = StaticVarRestore.screenHeight;

            if(getScreenOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE||
					getScreenOrientation()==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ){
                w1 = StaticVarRestore.screenHeight;
                h1 = StaticVarRestore.screenWidth;
            }

            ViewGroup parent = (ViewGroup) v.getParent();
            // The view is removed before being added to pv, because a view with a parent cannot be
            // added to another group.
            parent.removeView(v);
            FrameLayout newParent = (FrameLayout) pv;
            newParent.addView( v );

            FrameLayout.LayoutParams lp1=(FrameLayout.LayoutParams)v.getLayoutParams();
			lp1.setMargins( mX + ( int )( ux - X ), mY + ( int )( uy - Y ), 0, 0 );
			lp1.width = w1;
			lp1.height = h1;
			v.setLayoutParams(lp1);
			// 回復可見度
			v.setVisibility(View.VISIBLE);

        }
	}

    /**
     * Loads the chosen frame into the overlay and highlights only the thumbnail at that index; the
     * work is posted to the UI thread so it can also be called from other threads.
     */
    private void updateImageSwap( final int index ) {
        if( mStage != null ) {
            final Uri imgUri = mStage.getRecognitionResultUriByFileName(Integer.toString(index));
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    arResultImageView.setImageBitmap(GetRecyclableBitmap.img_catch(ARActivity.this, imgUri));
                    if (ivList != null) {
                        for (ImageView iv : ivList) {
                            if (ivList.indexOf(iv) == index) {
                                iv.setBackgroundColor(ContextCompat.getColor(ARActivity.this, R.color.gray_fill));
                            } else {
                                iv.setBackgroundColor(ContextCompat.getColor(ARActivity.this, R.color.gray_transparent));
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Turns a tap on the given view into a single autofocus request; it sets the same flag the
     * periodic loop checks, so the loop waits for it.
     */
    private void setAutofocusListener( View view ){
        if(view != null)
			view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        isAutoFocusing = true;
                        if( myCamera != null )
                            myCamera.autoFocus(new Camera.AutoFocusCallback() {

                                public void onAutoFocus( boolean success, Camera camera ) {
                                    isAutoFocusing = false;
                                }
                            });
                        else
                            isAutoFocusing = false;
                    } catch (Exception e)
                    {
                        Log.d(TAG, "AutoFocus failed: "+e.toString());
                        isAutoFocusing = false;
                    }
                }
            });
    }
    @Override
    protected void onResume() {
    	// The navigation bar is hidden again each time the activity comes back to the foreground.
    	BitmapUtils.hideNavigationBar(this);
        onPause = false;
        super.onResume();
    }

    @Override
    protected void onPause() {

        onPause = true;

   	    super.onPause();
    }

    /**
     * Shows the overlay once recognition is treated as done: every mode shows the shot button and
     * adds tap-to-focus, GIF mode also starts playback, then the caption and overlay frame appear
     * and the delay handler swaps the instruction bar for the next button.
     */
    private void showCameraView(final int KeyId ) {
        // The guard timer may fire after the activity has started finishing; nothing is shown
        // then.
        if( isFinishing() )
            return;

        if( arType == MODE_ANIMATION ) {


        	arCameraShotBtn.setVisibility(View.VISIBLE);
        	setAutofocusListener(arResultImageView);
        	

        }else if (arType ==MODE_GIF ) {
        	    
        	setAutofocusListener(gv);
	        
	        arCameraShotBtn.setVisibility(View.VISIBLE);
	        gv.setVisibility(View.VISIBLE);
	        gv.play();

		}

        else if( arType == MODE_SWAP ){
        	arCameraShotBtn.setVisibility(View.VISIBLE);
        	setAutofocusListener(arResultImageView);
        }
        else {
        	arCameraShotBtn.setVisibility(View.VISIBLE);
        	setAutofocusListener(arResultImageView);
        }


        isArShowing = true;

        String strArResultText = mStage.getRecognitionResultText();// <-來源字串
        if( strArResultText!=null && strArResultText.length() > 0) {
            if( ! "null_string".equals(mStage.getRecognitionResultText())) {
                arResultText.setVisibility(View.VISIBLE);
            }
        }
        
        setAutofocusListener(arResultFrame);


        Message msg = new Message();
        // The delay handler ignores the message content, so the spot key id carried in what has no
        // effect on it.
        msg.what = spotKeyId;
        ARCameraViewDelayHandler.sendEmptyMessage(msg.what);
        arResultFrame.setVisibility(View.VISIBLE);

    }

    /**
     * Marks the activity destroyed so the animation timer cancels itself, and detaches the overlay
     * and camera views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        isDestroyed = true;
        if(arCameraFrame != null) {
            arCameraFrame.removeAllViews();
            arCameraFrame = null;
        }
        if(arCameraSurfaceView != null)
            arCameraSurfaceView = null;
    }

    /**
     * The platform calls this after surfaceCreated, so the camera opened there is available when
     * the preview is attached here.
     */
    @SuppressWarnings( "deprecation" )
    @Override
    public void surfaceChanged( final SurfaceHolder holder, int format, int width, int height ) {
        surfaceChange();
    }

    // 包個surfaceChange重用
    private void surfaceChange() {

        if( previewing && myCamera != null )
        {
            myCamera.stopPreview();
            previewing = false;
        }

        new Thread( new Runnable() {
            @Override
            public void run() {
                try
                {
                    myCamera.setPreviewDisplay( previewSurfaceHolder );

                    myCamera.startPreview();
                    previewing = true;

                    Message visionMsg = new Message();
                    visionMsg.what = 0;
                    uiMessageHandler.sendMessageDelayed( visionMsg, 500 );

                    startAutoFocus();
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        }, "preview_thread" ).start();
    }

    // Surface created
    @Override
    public void surfaceCreated( SurfaceHolder holder ) {
        // Opening the camera waits until the surface exists, since the preview needs a holder to
        // draw on.
        initialCamera();
    }

    /**
     * Maps the display rotation to a screen orientation constant, taking the device's natural
     * orientation into account, and stores it in currentOrientation. Example: on a
     * natural-portrait phone, rotation 90 with 1920 by 1080 pixels gives LANDSCAPE; on a
     * natural-landscape tablet, rotation 0 with 1920 by 1080 pixels also gives LANDSCAPE.
     */
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e( "ARActivity", "Unknown screen orientation. Defaulting to " + "portrait." );
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e( "ARActivity", "Unknown screen orientation. Defaulting to " + "landscape." );
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        currentOrientation = orientation;

        return orientation;

    }
    
    /**
     * Returns the index of the first camera with the requested facing, or -1 when no camera faces
     * that way.
     */
    private int findCameraId(boolean front) {
        int cameraId = -1;
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for ( int i = 0; i < numberOfCameras; i++ ) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if( front ) {
                if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                    cameraId = i;
                    break;

                }
            } else {
                if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
                    cameraId = i;
                    break;
                }

            }
        }

        return cameraId;
    }

    /**
     * Opens and configures the camera for the current orientation, starts the preview and arms the
     * 3 second timer that reveals the overlay. It needs the external storage write permission;
     * without it, or if opening fails with a RuntimeException, a toast is shown and the activity
     * finishes.
     */
    private void initialCamera() {

        try{
            if( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ) {

                myCamera =  Camera.open( mCameraId );
                Camera.Parameters myParam = myCamera.getParameters();

                int rotation = getScreenOrientation();

                // Display rotation for the preview: 90 for portrait, 0 for landscape, 180 for
                // reverse landscape; reverse portrait keeps the default 90.
                int degrees = 90;
                if( rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
                    degrees = 90;
                else if( rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
                    degrees = 0;
                else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE )
                    degrees = 180;

                myCamera.setDisplayOrientation( degrees );

                // A fixed 1080 by 1920 target, ratio 0.5625, is used here, while switchCamera uses
                // the real screen size.
                int[] ss = {1080,1920};
                int w = ss[0]; int h = ss[1];
                float ratio = w / (float)h;
                Camera.Size cs = getBestAspectPreviewSize( degrees, w, h, myCamera.getParameters(), ratio);
                // The picture size is matched to the ratio of the preview size just chosen, so the
                // saved frame has the preview's proportions.
                Camera.Size csp = getBestAspectPictureSize( degrees, cs.width, cs.height, myCamera.getParameters(), cs.width / (float)cs.height);

                myParam.setPictureSize( csp.width , csp.height );

                myParam.setPreviewSize( cs.width, cs.height );
                myParam.setAutoExposureLock( false );

                myCamera.setParameters( myParam );
                // Layout is adjusted after the parameters are applied, because it reads the
                // preview size back from the camera.
                adjustSurfaceViewSize();
                myCamera.startPreview();

                // Runs once after 3 s and posts to the main handler: if recognition has not been
                // marked yet, it shows the overlay for the game's current stage and sets
                // recognizeSuccess, which unlocks the shot button.
                Timer timerGuardForRecognizingTimeout = new Timer();
                TimerTask timerTaskGuardForRecognizingTimeout = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if( !recognizeSuccess ){
                                    if( mGame != null )
                                        showCameraView( mGame.getCurrentStage() );
                                    recognizeSuccess = true;

                                }
                            }
                        });

                    }
                };
                timerGuardForRecognizingTimeout.schedule(timerTaskGuardForRecognizingTimeout, 3000);
            } else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.camera_permission_request, Toast.LENGTH_LONG).show();
                    }
                });
                finishActivity();
            }
        }catch (RuntimeException e){
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.camera_not_available, Toast.LENGTH_LONG).show();
                }
            });
            finishActivity();
        }


    }
    /**
     * On first call, lays the preview surface and the camera frame out to fill the parent, centered.
     */
    private void adjustSurfaceViewSize() {

        Camera.Size size = myCamera.getParameters().getPreviewSize();
        int previewWidth = size.width;
        int previewHeight = size.height;
        arCameraSurfaceView.getMeasuredHeight();
        // After the first call the layout is left as it is, so camera switches do not reset it.
        if (surfaceCreated) {
            surfaceCreated = false;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                    , RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            arCameraSurfaceView.setLayoutParams(layoutParams);
            arCameraFrame.setLayoutParams(layoutParams);
        }
    }

    // 挑選長寬比最接近width/height的預覽尺寸
    public static Camera.Size getBestAspectPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters, double closeEnough) {

        double targetRatio = ((double)(width)) / (double)height;

        // At 0 or 180 degrees the target is inverted to height/width.
        if( displayOrientation == 0 || displayOrientation == 180 )
            targetRatio = ((double)(height)) / (double)width;

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Collections.sort(sizes, Collections.<Camera.Size>reverseOrder(new SizeComparator()));

        double minDiff = Double.MAX_VALUE;
        Camera.Size optimalSize = null;

        for( Camera.Size size : sizes ) {


            double supportedRatio = (double)(size.height) / (double)(size.width);

            if (minDiff > Math.abs(supportedRatio -targetRatio)) {
                minDiff = Math.abs(supportedRatio - targetRatio);
                optimalSize = size;
            }

            if( minDiff == 0 )
                break;
        }

        return optimalSize;
    }

    // 挑選長寬比接近width/height的照片尺寸，寬度不超過width且差距小於closeEnough即停止
    public static Camera.Size getBestAspectPictureSize(int displayOrientation, int width, int height,
                                                       Camera.Parameters parameters, double closeEnough)
    {

        double targetRatio = (double)width / (double)height;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Collections.sort(sizes, Collections.<Camera.Size>reverseOrder(new SizeComparator()));

        double minDiff = Double.MAX_VALUE;
        Camera.Size optimalSize = null;

        for (Camera.Size size : sizes) {

            double supportedRatio = (double) size.width / (double) size.height;

            // The non-strict comparison lets a smaller size with an equal ratio gap replace a
            // larger one, which moves the result down towards width.
            if( minDiff >= Math.abs( supportedRatio - targetRatio) )
            {
                minDiff = Math.abs( supportedRatio - targetRatio) ;
                optimalSize = size;
            }

            if( optimalSize.width <= width && minDiff < closeEnough  )
            {
                break;
            }
        }

        return optimalSize;
    }

    /**
     * Restores the active overlay to zero margins and full parent size, undoing the offsets and
     * size set by moveView.
     */
    private void resetArMargin() {
    	View v = (arType==MODE_GIF)? gv : arResultImageView;
    	if(v!=null) {
	        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            lp.setMargins(0,0,0,0);
            lp.height=FrameLayout.LayoutParams.MATCH_PARENT;
            lp.width=FrameLayout.LayoutParams.MATCH_PARENT;
            v.setLayoutParams( lp );
    	}
    }

    /**
     * Stops the focus timer before releasing the camera so that no autofocus call reaches a
     * released camera.
     */
    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {
        stopAutoFocus();
        if( myCamera != null ) {
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
        previewing = false;
    }

    /**
     * Switching between front and rear camera
     */
    public void switchCamera() {
        // Closes the current camera and opens the other one: when the current id is the front
        // camera the back camera is used, otherwise the front one, falling back to the current id
        // if no front camera exists. Orientation and size choice follow initialCamera but use the
        // real screen size, then the preview is attached and autofocus restarted. Nothing happens
        // if no camera is open.
        if( myCamera != null ) {
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
            previewing = false;

            Camera.getNumberOfCameras();
            int mNewCameraId;
            if( mCameraId == findCameraId(true) ) {
                mNewCameraId = findCameraId( false );

                myCamera =  Camera.open(mNewCameraId);
                Camera.Parameters myParam = myCamera.getParameters();

                int degrees = 90;

                int rotation = getScreenOrientation();
                if( rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
                    degrees = 90;
                else if( rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
                    degrees = 0;
                else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE )
                    degrees = 180;

                myCamera.setDisplayOrientation( degrees );

                int[] ss = BitmapUtils.getRealSize(this);
                int w = ss[0]; int h = ss[1];
                float ratio = w / (float)h;
                Camera.Size cs = getBestAspectPreviewSize( degrees, w, h, myCamera.getParameters(), ratio);
                Camera.Size csp = getBestAspectPictureSize( degrees, cs.width, cs.height, myCamera.getParameters(), cs.width / (float)cs.height);

                myParam.setPictureSize( csp.width , csp.height );

                myParam.setPreviewSize( cs.width, cs.height );

                myParam.setAutoExposureLock( false );
                myCamera.setParameters( myParam );
                adjustSurfaceViewSize();
            }
            else {
                mNewCameraId = findCameraId( true );
                if( mNewCameraId < 0 )
                    mNewCameraId = mCameraId;

                myCamera =  Camera.open(mNewCameraId);
                Camera.Parameters myParam = myCamera.getParameters();

                int degrees = 90;

                int rotation = getScreenOrientation();
                if( rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
                    degrees = 90;
                else if( rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
                    degrees = 0;
                else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE )
                    degrees = 180;

                myCamera.setDisplayOrientation( degrees );

                int[] ss = BitmapUtils.getRealSize(this);
                int w = ss[0]; int h = ss[1];

                float ratio = w / (float)h;
                Camera.Size cs = getBestAspectPreviewSize( degrees, w, h, myCamera.getParameters(), ratio);
                Camera.Size csp = getBestAspectPictureSize( degrees, cs.width, cs.height, myCamera.getParameters(), cs.width / (float)cs.height);

                myParam.setPictureSize( csp.width , csp.height );

                myParam.setPreviewSize( cs.width, cs.height );

                myParam.setAutoExposureLock(false);
                myCamera.setParameters( myParam );
                adjustSurfaceViewSize();
            }

            // Stored before the preview restarts, so the JPEG callback's front-camera check sees
            // the new camera.
            mCameraId = mNewCameraId;

            try {
                myCamera.setPreviewDisplay( previewSurfaceHolder );
                myCamera.startPreview();
                previewing = true;

                Message visionMsg = new Message();
                visionMsg.what = 0;
                uiMessageHandler.sendMessageDelayed( visionMsg, 500 );

                startAutoFocus();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the preview screen, request code 0, records the visit and
        // finishes with the spot key id as the result.
        if( requestCode==0 && resultCode== RESULT_OK ) {
            // The database write runs on its own thread so it does not block the UI; the user id
            // is -1 when no user is stored.
            new Thread( new Runnable() {
                @Override
                public void run() {
                    if( mStage != null ){
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(System.currentTimeMillis());
                        String curDate = format.format( date );
                        long uid = -1;
                        UserObject userObject = StaticVarRestore.getUser( ARActivity.this );
                        if(userObject!=null)
                            uid = userObject.getUserId();
                        CallDBSQLMethod.addSpotVisitRecord(
                                ARActivity.this, mStage.getGameId(), mStage.getStageId(), mStage.getSpotKeyId()
                                ,( int ) uid, curDate, mStage.getMarkerId(), 2, "ar_photo" );
                    }
                }
            }).start();
            Intent data2 = new Intent();
            data2.putExtra( "spot_key_id", spotKeyId );
            setResult( RESULT_OK, data2 );

            finishActivity();

        }


    }

    /**
     * Builds the full screenshot path: the screenshot folder, then "<spot key
     * id>_<yyyyMMddHHmmss>.jpg" in the default locale.
     */
    private String generateFilename() {
        String userImgPath = "";
        String optimizedFileName = Constant.SCREENSHOT_FOLDER_PATH;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String date = sdf.format(new Date());
        optimizedFileName += "" + mStage.getSpotKeyId() + "_" + date + ".jpg";
        userImgPath = optimizedFileName;
        return userImgPath;
    }
    /**
     * Same name without the folder, with ".jpg" only when hashExtension is true; two calls in the
     * same second for the same spot produce the same name.
     */
    protected String generateFilenameWithoutPath(boolean hashExtension){
        String userImgPath = "";
        String optimizedFileName = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String date = sdf.format(new Date());
        if(hashExtension)
            optimizedFileName += "" + mStage.getSpotKeyId() + "_" + date + ".jpg";
        else
            optimizedFileName += "" + mStage.getSpotKeyId() + "_" + date;
        userImgPath = optimizedFileName;
        return userImgPath;
    }

    private void saveBitmapToDisk( Bitmap bitmap, Uri dstUri) throws IOException {
        // dstUri is the MediaStore URI returned by insert in the API 29+ save path.
        OutputStream stream = contentResolver.openOutputStream(dstUri);
        // This is JPEG at quality 100. The stream is closed here on every path, and any
        // IOException goes to the caller.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
        } finally {
            stream.close();
        }
    }
}
