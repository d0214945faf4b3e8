package com.lorrelin.jinsha.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.jinsha.PermissionUtils;
import com.lorrelin.jinsha.parent.GPSActivity;
import com.lorrelin.jinsha.settings.NotificationSettings;
import com.lorrelin.jinsha.utility.SoundPlayer;
import com.lorrelin.jinsha.utility.StaticVarRestore;

/**
 * Map screen of the guide. It builds the map and stage preview, asks for fine location permission,
 * and shows a one-time tutorial and any pending system notice.
 */
public class GuideMap extends GPSActivity
        implements SensorEventListener {

    /**
     * Static, so it is shared by every instance. initialActivity resets it to false each time the
     * screen is rebuilt.
     */
    public static boolean isStageFinish = false;

    Dialog permissionDialog;

    View previewFrame;
    ImageView stageImage;
    ImageView stageEntry;
    ImageView stageMarker;
    TextView stageType;
    TextView stageStatus;
    TextView stageName;
    TextView stageLocation;

    ImageView gameImage;
    ImageView gameEntry;
    TextView gameStatus;
    TextView gameExtraStatus;
    TextView diceStatus;
    View diceStatusBar;
    View diceEmptyBar;
    View diceCounterBar;
    ImageView diceEmpty;
    ImageView diceCounter1;
    ImageView diceCounter2;
    ImageView diceCounter3;
    ImageView diceCounter4;
    ImageView diceCounter5;
    ImageView diceCounter6;
    ImageView diceCounter7;

    int mapIndex;
    boolean mapSwitchStart;

    boolean markerToast;

    boolean directTrigger;
    boolean repeatDetectFinishedSpot;

    /**
     * Static, and -1 means no stage. initialActivity resets it together with the game's current
     * stage so the two start out matching.
     */
    static int lastStage = -1;

    boolean isOncreate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the superclass runs its own
        // setup.
        isOncreate = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide_map);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //重新取得螢幕參數
        BitmapUtils.getGridItemSize(this);

        //初始化音效播放器
        SoundPlayer.init(getApplicationContext());

        // With no game data loaded, only the API call is made here. The drawer and initialActivity
        // run only in the else branch.
        if(StaticVarRestore.gamePlayO == null) {
            //呼叫 api 接口
            doIntegratedApi(true);
        }
        else {
            //初始化滑動清單
            initialDrawerLayout(0);
            setupDrawerList(0);

            //初始化頁面
            initialActivity();
        }

        // The result is ignored. When permission is missing this sends a request with code 1,
        // which onRequestPermissionsResult answers.
        enableMyLocation();

        //確認系統公告
        checkNotifyShow();

        checkTutorial();
    }



    /**
     * Shows the stored system notice only when "show_notify" is 1. A missing key reads as 0, so
     * nothing is shown.
     */
    private void checkNotifyShow() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int systemNotify = preferences.getInt("show_notify", 0);

        if(systemNotify == 1) {
            String title = preferences.getString("show_notify_title", null);
            String message = preferences.getString("show_notify_message", null);

            // Dismiss the previous dialog so only one notice is on screen at a time.
            if(settingDialog != null)
                settingDialog.dismiss();

            settingDialog
                    = generateNotifyDialog(this, title, message, R.drawable.image_dialog_lion_right, null);

            if(settingDialog != null)
                settingDialog.show();
        }

    }

    /**
     * Runs the three-image tutorial until it is finished once. The flag is saved only on the last
     * tap, so leaving midway shows it again next time.
     */
    private void checkTutorial() {
        // Access the default SharedPreferences
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPref.getBoolean("tutorial_check_guide_map", false)) {

            //Get Tutorial Imageviews
            ImageView tutorialIV1 = findViewById(R.id.tutorialImageView1);
            final ImageView tutorialIV2 = findViewById(R.id.tutorialImageView2);
            final ImageView tutorialIV3 = findViewById(R.id.tutorialImageView3);

            //Set Tutorial Images
            Glide.with(this).load(R.drawable.image_tutorial_dicegame_01).into(tutorialIV1);
            Glide.with(this).load(R.drawable.image_tutorial_dicegame_02).into(tutorialIV2);
            Glide.with(this).load(R.drawable.image_tutorial_dicegame_03).into(tutorialIV3);

            //Set tutorial image onclick listener
            tutorialIV1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(GuideMap.this, android.R.anim.fade_in);
                    tutorialIV2.startAnimation(myFadeInAnimation);
                    tutorialIV2.setVisibility(View.VISIBLE);
                    // Image 2 gets its listener only after image 1 is tapped, and image 3 only
                    // after image 2, so the steps always run in order.
                    tutorialIV2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Animation myFadeInAnimation = AnimationUtils.loadAnimation(GuideMap.this, android.R.anim.fade_in);
                            tutorialIV3.startAnimation(myFadeInAnimation);
                            tutorialIV3.setVisibility(View.VISIBLE);
                            tutorialIV3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean("tutorial_check_guide_map", true);
                                    editor.apply();
                                    tutorialIV1.setVisibility(View.GONE);
                                    tutorialIV2.setVisibility(View.GONE);

                                    Animation myFadeOutAnimation = AnimationUtils.loadAnimation(GuideMap.this, android.R.anim.fade_out);
                                    tutorialIV3.startAnimation(myFadeOutAnimation);
                                    tutorialIV3.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            });
            tutorialIV1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null title or content hides that text view. An iconId of -1 keeps the layout's own icon,
     * and positiveClick may be null.
     */
    public Dialog generateNotifyDialog(Context mContext, String titleStr, String contentStr, int iconId
            , final SystemDialog.SystemDialogMethod positiveClick) {

        final Dialog dialog = new Dialog(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_spot_dialog, null);

        TextView title = view.findViewById(R.id.sysMsgTitle);
        if(titleStr == null) {
            title.setVisibility(View.GONE);
        }
        else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
        }

        TextView content = view.findViewById(R.id.sysMsgContent);
        if(contentStr == null) {
            content.setVisibility(View.GONE);
        }
        else {
            content.setVisibility(View.VISIBLE);
            content.setText(contentStr);
        }

        if(iconId != -1) {
            ImageView icon = view.findViewById(R.id.icon);
            icon.setImageDrawable(new BitmapDrawable(mContext.getResources(), GetRecyclableBitmap.img_catch(mContext, iconId)));
        }

        ((Button) view.findViewById(R.id.sysMsgPositive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveClick != null)
                    positiveClick.systemDialogOnClick();

                // Cancel only after the callback, so the callback runs while the dialog is still
                // showing.
                dialog.cancel();
            }
        });

        // Must come before setContentView. Android rejects window feature requests once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }


    /**
     * Sets up views, preview, tiles and events, then the map state, alarms, and finally location
     * updates, once everything they use exists.
     */
    private void initialActivity() {
        markerToast = false;

        initialViews();
        initialPopViews();
        initialPreview();
        initialTileView(true);
        initialTargetList();
        initialEvent(false);

        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Any failure here is only logged. The alarms and location setup below still run.
        try {
            mapIndex = StaticVarRestore.gamePlayO.getCurrentMapIndex();
            mapSwitchStart = false;
            // A negative correction angle passes false.
            initialUserMarker(StaticVarRestore.gamePlayO.getMap().getCorrectionAngle() >= 0);
            initialVibrate();
            // Clear the selected stage in both the game data and lastStage so a rebuilt screen
            // starts with no stage chosen.
            StaticVarRestore.gamePlayO.setCurrentStage(-1);
            lastStage = -1;
            isStageFinish = false;

            // Defaults: finished spots are not re-detected, and stages trigger directly.
            repeatDetectFinishedSpot
                    = NotificationSettings.getBooleanPreferenceSettings(this, preferences, "detect_finished_spot", false);
            directTrigger =
                    NotificationSettings.getBooleanPreferenceSettings(this, preferences, "direct_trigger", true);

            initialTileAction();
        }
        catch(Exception e) {
            Log.e("GuideMap", e.toString());
        }

        // If the try block stopped early, mapIndex may still hold an older value, and this writes
        // it back into the game data.
        if(mapIndex != StaticVarRestore.gamePlayO.getCurrentMapIndex())
            StaticVarRestore.gamePlayO.setCurrentMapIndex(mapIndex);

        setupAlarmSchedule();
        setupAlarmAdvertisement();

        startLocation("integratedFilter");
    }

    /**
     * Returns true only when fine location is already granted. Request code 1 must match the check
     * in onRequestPermissionsResult.
     */
    private boolean enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission(this, 1, Manifest.permission.ACCESS_FINE_LOCATION,
                    true);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != 1) {
            return;
        }

        // An empty result array, as when the request is interrupted, is treated like a denial and
        // shows the same hint dialog.
        if ((grantResults.length > 0)) {
            //是否全部許可
            boolean requestGranted = true;
            // One denied permission is enough to count the whole request as refused.
            for(int pid: grantResults) {
                if(pid == PackageManager.PERMISSION_DENIED) {
                    requestGranted = false;
                    break;
                }
            }

            if(!requestGranted) {
                // 如果使用者沒允許，顯示提示對話盒
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permission_hint)
                        .setPositiveButton(R.string.permission_setting,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // 使用者按下確定，打開「應用程式資訊」
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The "package" URI points the settings screen at this
                                        // app's own details page.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //使用者按下Cancel，關閉對話盒
                                        permissionDialog.dismiss();
                                    }
                                });
                permissionDialog = builder.create();
                permissionDialog.show();
            }
        }
        else {
            // 如果使用者沒允許，顯示提示對話盒
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.permission_hint)
                    .setPositiveButton(R.string.permission_setting,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // 使用者按下確定，打開「應用程式資訊」
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //使用者按下Cancel，關閉對話盒
                                    permissionDialog.dismiss();
                                }
                            });
            permissionDialog = builder.create();
            permissionDialog.show();
        }
    }


    private void initialPreview() {
        //Preview
        previewFrame = findViewById(R.id.previewFrame);
        stageImage = findViewById(R.id.stageImage);
        stageEntry = findViewById(R.id.stageEntry);
        stageMarker = findViewById(R.id.stageMarker);
        stageType = findViewById(R.id.stageType);
        stageStatus = findViewById(R.id.stageStatus);
        stageName = findViewById(R.id.stageName);
        stageLocation = findViewById(R.id.stageLocation);

        //Click for directions, long click to show the full location text
        stageLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doMapDirection();
            }
        });

        // Long press shows the full location text, which may not fit in the view.
        stageLocation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(stageLocation != null) {
                    CharSequence text = stageLocation.getText();
                    // No toast for empty text.
                    if(text != null && text.toString().length() > 0) {
                        Toast.makeText(getApplicationContext(), text.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true consumes the long press, so the click listener does not also
                // start directions.
                return true;
            }
        });

        //GamePreview
        gameImage = findViewById(R.id.gameImage);
        gameEntry = findViewById(R.id.gameEntry);
        gameStatus = findViewById(R.id.gameStatus);
        gameExtraStatus = findViewById(R.id.gameExtraStatus);

        //Game Dice
        diceStatus = findViewById(R.id.diceStatus);
        diceStatusBar = findViewById(R.id.diceStatusBar);
        diceEmptyBar = findViewById(R.id.diceEmptyBar);
        diceCounterBar = findViewById(R.id.diceCounterBar);
        diceEmpty = findViewById(R.id.diceEmpty);
        //Initial Dice Empty Icon
        Glide.with(this)
                .load(R.drawable.icon_dice_number_empty)
                .dontAnimate()
                .into(diceEmpty);
        // Seven counter views, diceCounter1 to diceCounter7.
        diceCounter1 = findViewById(R.id.diceCounter1);
        diceCounter2 = findViewById(R.id.diceCounter2);
        diceCounter3 = findViewById(R.id.diceCounter3);
        diceCounter4 = findViewById(R.id.diceCounter4);
        diceCounter5 = findViewById(R.id.diceCounter5);
        diceCounter6 = findViewById(R.id.diceCounter6);
        diceCounter7 = findViewById(R.id.diceCounter7);
    }
}
