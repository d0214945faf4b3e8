package com.lorrelin.jinsha.map;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.jinsha.GameRewardActivity;
import com.lorrelin.jinsha.jinsha.GameScoreActivity;
import com.lorrelin.jinsha.object.ConversationDialogOld;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.playgame.GameARActivity;
import com.lorrelin.jinsha.playgame.SolvingContentActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.PermissionUtils;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.web.WebViewActivity;
import com.jalralio.tileview.TileView;
import com.squareup.picasso.Picasso;
import java.util.HashMap;

/**
 * Game map screen: a tile map centred on the player, with toolbar, hint, journal, reward, score
 * and info buttons, and dialogs for permissions and the AR camera.
 */
public class GameMap extends ImmersiveActivity implements SensorEventListener {

    TextView toolbarTitle;
    TextView toolbarTextBtn;

    ImageView onUserLocationClick;

    HashMap<Integer, PermissionUtils.PermissionListener> permissionListenerHashMap;
    Handler handler;

    boolean centerClick;

    boolean notice;
    Dialog arNoticeDialog;
    /**** Layout & Lay out Param *****/
    FrameLayout basedFrame;
    RelativeLayout basedRelative;
    RelativeLayout tileViewRelative;
    RelativeLayout contentFrame;

    TileView tileView;
    int mapIndex;
    boolean mapSwitchStart;

    ConversationDialogOld talkDialog;
    Dialog permissionDialog;

    View infoView;
    ImageView infoImage;
    TextView infoContent;


    /**** Player View ****/
    ImageView locationHintBtn;
    View locationHintFrame;
    ImageView journalBtn;
    View journalFrame;

    ImageView gameRewardBtn;
    View gameRewardFrame;

    ImageView scoreRankBtn;
    View scoreRankFrame;

    ImageView infoBtn;


    boolean otherActivity;
    boolean onDestroy;

    /**
     * Request code 0 only ever shows the settings prompt when something is refused. Any other code
     * runs the listener registered for that code once every permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array means the request was interrupted before the user answered,
        // so the else branch treats it as a refusal.
        if (requestCode == 0) {
            if (grantResults.length > 0) {
                boolean hasPermission = true;
                // A single denied permission counts as a refusal of the whole request.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        hasPermission = false;
                        break;
                    }
                }

                if (!hasPermission) {
                    // Dismiss the earlier prompt first so repeated refusals never stack dialogs.
                    if (permissionDialog != null)
                        permissionDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder
                            .setMessage(R.string.permission_hint)
                            .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The "package" URI opens this app's own details page, where
                                    // the user can grant the permission by hand.
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionDialog.dismiss();
                                }
                            })
                    ;

                    permissionDialog = builder.create();
                    permissionDialog.show();
                }
            } else {
                // Same prompt as above, for the case where no result came back at all.
                if (permissionDialog != null)
                    permissionDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(R.string.permission_hint)
                        .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionDialog.dismiss();
                            }
                        })
                ;

                permissionDialog = builder.create();
                permissionDialog.show();
            }
        }
        else {
            // Only request code 1 has a refusal message (camera for AR). Other codes reach the
            // notice with a null message.
            final String fRefuseMsg = requestCode == 1 ? getString(R.string.permission_request_camera_ar) : null;
            // Shows the refusal notice that leads to the app settings
            PermissionUtils.PermissionListener fClick_Return = new PermissionUtils.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    if (permissionDialog != null)
                        permissionDialog.dismiss();

                    permissionDialog = SystemDialog.systemMessageDialog(
                            GameMap.this,
                            getString(R.string.helpful_tips),
                            fRefuseMsg,
                            getString(R.string.permission_setting),
                            R.color.blue,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            },
                            getString(R.string.cancel),
                            R.color.gray14,
                            null);

                    if (permissionDialog != null)
                        permissionDialog.show();
                }
            };

            if (grantResults.length > 0) {
                boolean hasPermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        hasPermission = false;
                        break;
                    }
                }

                if (!hasPermission) {
                    fClick_Return.onPermissionGranted();
                }
                else {
                    // Each non-zero request code must have a listener in the map, because the
                    // looked-up value is called directly.
                    if (permissionListenerHashMap != null)
                        permissionListenerHashMap.get(requestCode).onPermissionGranted();
                }
            }
            else {
                // No results from the system are handled the same as a denial.
                fClick_Return.onPermissionGranted();
            }
        }
    }

    /**
     * Shows the AR usage notice. Confirming it opens the AR camera for the stage's spot and stage
     * id, with the result coming back under request code 1.
     */
    private void openARCamera(final StagePlayObject mStage) {

        // Cancel any earlier notice so only one is on screen, since each call builds a new dialog.
        if (arNoticeDialog != null)
            arNoticeDialog.cancel();

        arNoticeDialog = SystemDialog.systemMessageDialog(
                this,
                getString(R.string.helpful_tips),
                getString(R.string.ar_use_notice),
                getString(R.string.confirm),
                R.color.gray14,
                new SystemDialog.SystemDialogMethod() {
                    @Override
                    public void systemDialogOnClick() {
                        // These flags are set before the launch so this screen already counts as
                        // having left for another activity when it pauses.
                        notice = false;
                        onDestroy = true;
                        otherActivity = true;

                        Intent intent = new Intent(GameMap.this, GameARActivity.class);
                        // 1 is Configuration.ORIENTATION_PORTRAIT. Only a portrait screen asks the
                        // AR activity to reset orientation.
                        if(getResources().getConfiguration().orientation == 1){
                            intent.putExtra("orientation_reset", true);
                        }
                        intent.putExtra("spot_key_id", mStage.getSpotKeyId());
                        intent.putExtra("stage_id", mStage.getStageId());
                        intent.putExtra("mode","puzzle");
                        startActivityForResult(intent, 1);
                    }
                },
                null,
                -1,
                null);

        // The dialog helper's result is null-checked before showing, as in the permission notice.
        if (arNoticeDialog != null)
            arNoticeDialog.show();

    }

    /**
     * Centres the map on the player's current marker after making sure the marker's map is loaded.
     */
    private void centerToUserLocation() {

        // centerClick is set before checkMapSwitch and stays true while that map is not yet shown
        // (index differs or a switch is running). It is cleared only once centering runs on the
        // current map.
        centerClick = true;
        checkMapSwitch(StaticVarRestore.gamePlayO.getCurrentUserMarkerId());

        // Centring happens only on the map already shown. During a switch, nothing is framed here.
        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex() && !mapSwitchStart) {
            if (tileView != null) {
                if (StaticVarRestore.gamePlayO.getCurrentUserMarkerId() != -1) {

                    // -1.0 means "marker not found". A marker lying at -1 on either axis is
                    // treated the same way and is not framed.
                    double userX = -1.0;
                    double userY = -1.0;
                    for (MapMarkerObject mapMarkerObject : StaticVarRestore.gamePlayO.getMap().getMapMarkerList()) {
                        if (StaticVarRestore.gamePlayO.getCurrentUserMarkerId() == mapMarkerObject.getMarkerId()) {
                            userX = mapMarkerObject.getMarkerLeft();
                            userY = mapMarkerObject.getMarkerTop();
                            break;
                        }
                    }

                    // A marker id with no matching entry in the marker list leaves both values at
                    // -1.0, so nothing moves.
                    if (userX != -1.0 && userY != -1.0) {
                        frameTo(userX, userY);
                        centerClick = false;
                    }
                }
            }
            centerClick = false;
        }
    }

    /**
     * Centres the map on the player's GPS-derived map position. The caller must make sure
     * getCurrentUserGpsPosition() is non-null, because both elements are read with no check.
     */
    private void centerToUserLocationByPosition() {

        centerClick = true;
        double[] userMapPosition;
        double[] userGpsPosition = StaticVarRestore.gamePlayO.getCurrentUserGpsPosition();
        // The trailing false and null are passed as they stand. The switch check runs before the
        // map index is compared below.
        checkGpsMapSwitch(userGpsPosition[0], userGpsPosition[1], false, null);

        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex() && !mapSwitchStart) {
            if (tileView != null) {
                userMapPosition = StaticVarRestore.gamePlayO.getCurrentUserMapPosition();

                // The map position may be null or hold -1.0 on an axis. In either case the view is
                // left where it is.
                if (userMapPosition != null) {
                    double userX = userMapPosition[0];
                    double userY = userMapPosition[1];
                    if (userX != -1.0 && userY != -1.0) {
                        frameTo(userX, userY);
                    }
                }
            }
            centerClick = false;
        }
    }

    /**
     * Same marker lookup as centerToUserLocation, without triggering a map switch or touching
     * centerClick. Useful after a switch has already finished.
     */
    private void centerToUserLocationWithoutMapSwitch() {

        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex() && !mapSwitchStart) {
            if (tileView != null) {
                if (StaticVarRestore.gamePlayO.getCurrentUserMarkerId() != -1) {

                    double userX = -1.0;
                    double userY = -1.0;
                    for (MapMarkerObject mapMarkerObject : StaticVarRestore.gamePlayO.getMap().getMapMarkerList()) {
                        if (StaticVarRestore.gamePlayO.getCurrentUserMarkerId() == mapMarkerObject.getMarkerId()) {
                            userX = mapMarkerObject.getMarkerLeft();
                            userY = mapMarkerObject.getMarkerTop();
                            break;
                        }
                    }

                    if (userX != -1.0 && userY != -1.0) {
                        frameTo(userX, userY);
                    }
                }
            }
        }
    }

    /**
     * Like centerToUserLocation, but frames after delay milliseconds. Returns true only when a
     * frame was actually scheduled.
     */
    private boolean centerToUserLocationDelayed(int delay) {

        centerClick = true;
        checkMapSwitch(StaticVarRestore.gamePlayO.getCurrentUserMarkerId());

        if (mapIndex == StaticVarRestore.gamePlayO.getCurrentMapIndex() && !mapSwitchStart) {
            if (tileView != null) {
                if (StaticVarRestore.gamePlayO.getCurrentUserMarkerId() != -1) {

                    double userX = -1.0;
                    double userY = -1.0;
                    for (MapMarkerObject mapMarkerObject : StaticVarRestore.gamePlayO.getMap().getMapMarkerList()) {
                        if (StaticVarRestore.gamePlayO.getCurrentUserMarkerId() == mapMarkerObject.getMarkerId()) {
                            userX = mapMarkerObject.getMarkerLeft();
                            userY = mapMarkerObject.getMarkerTop();
                            break;
                        }
                    }

                    if (userX != -1.0 && userY != -1.0) {
                        // Coordinates are captured now, so the delayed frame uses the marker
                        // position at call time, not at run time.
                        final double fUserX = userX;
                        final double fUserY = userY;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                frameTo(fUserX, fUserY);
                            }
                        }, delay);
                        // centerClick is cleared at scheduling time, before the delayed frame
                        // runs.
                        centerClick = false;
                        return true;

                    }
                }
            }

            centerClick = false;
        }
        return false;
    }

    /**
     * basedFrame must already be set by initialViews, because the dialog is added to it here.
     */
    private void initialPopViews() {

        talkDialog = new ConversationDialogOld(this, false);
        talkDialog.setNavigatorShow(false);
        basedFrame.addView(talkDialog);
        talkDialog.setDialogShow(true, 2);

    }

    /**
     * Binds views and click handlers. It must run before initialPopViews, which needs basedFrame.
     */
    private void initialViews() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTextBtn = (TextView) mToolbar.findViewById(R.id.toolbar_text_btn);
        toolbarTextBtn.setText(R.string.hint);


        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
        basedFrame = (FrameLayout) findViewById(R.id.basedFrame);
        basedRelative = (RelativeLayout) findViewById(R.id.basedRelative);
        initialLocationWarning();
        // The game location warning is shown only if the inherited locationText is not already
        // visible.
        if (locationText.getVisibility() != View.VISIBLE)
            showGameLocationWarning(true);

        tileViewRelative = (RelativeLayout) findViewById(R.id.tileViewRelative);

        /**** Set Player View ****/
        onUserLocationClick = (ImageView) findViewById(R.id.onUserLocationClick);
        onUserLocationClick.setVisibility(View.GONE);
        onUserLocationClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Centring is attempted only when enableMyLocation() returns true.
                if (enableMyLocation()) {
                    double[] gpsPosition = StaticVarRestore.gamePlayO.getCurrentUserGpsPosition();

                    // A GPS fix is used only when both coordinates are non-negative. Otherwise the
                    // last known marker is used, and with no marker (-1) a toast is shown instead.
                    if (gpsPosition != null && gpsPosition[0] >= 0 && gpsPosition[1] >= 0) {

                        centerToUserLocationByPosition();

                    } else {

                        int currentUserMarkerId = StaticVarRestore.gamePlayO.getCurrentUserMarkerId();
                        if (currentUserMarkerId != -1) {
                            centerToUserLocation();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.location_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        /**** Hint Btn ****/
        locationHintFrame = (View) findViewById(R.id.locHintFrame);
        locationHintBtn = (ImageView) findViewById(R.id.locHintBtn);

        /**** Next Step Journal Btn ****/
        journalFrame = (View) findViewById(R.id.journalFrame);
        journalBtn = (ImageView) findViewById(R.id.journalBtn);
        journalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GameMap.this, SolvingContentActivity.class));
            }
        });

        /**** Game Reward Btn ****/
        gameRewardFrame = (View) findViewById(R.id.gameRewardFrame);
        gameRewardBtn = (ImageView) findViewById(R.id.gameRewardBtn);
        gameRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(GameMap.this, GameRewardActivity.class), 105);
            }
        });

        /**** Score ****/
        scoreRankFrame = (View) findViewById(R.id.scoreRankFrame);
        scoreRankBtn = (ImageView) findViewById(R.id.scoreRankBtn);
        scoreRankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(GameMap.this, GameScoreActivity.class), 104);
            }
        });

        /**** Info ****/
        infoBtn = (ImageView) findViewById(R.id.onInfoClick);
        infoView = (View) findViewById(R.id.infoView);
        infoImage = (ImageView) findViewById(R.id.infoImage);
        infoContent = (TextView) findViewById(R.id.infoContent);

        // Intro text and image come from preferences keyed by guide id. A missing key gives null.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final Puzzle puzzle = CallDBSQLMethod.getPuzzleData(StaticVarRestore.gamePlayO.getGameId());
        String intro = "";
        String image = "";

        // Only these two guide ids have intro text, an image, a web page and a title. Any other id
        // leaves all of them empty.
        if (puzzle.getGuideId() == 2526) {
            intro = sharedPreferences.getString("zoo_intro", null);
            image = sharedPreferences.getString("zoo_image", null);
        } else if (puzzle.getGuideId() == 2594) {
            intro = sharedPreferences.getString("fes_intro", null);
            image = sharedPreferences.getString("fes_image", null);
        }

        // A null or empty image clears the view, so nothing from an earlier state is left showing.
        if (image != null && !"".equals(image) && image.length() > 0) {
            Picasso
                    .with(this)
                    .load(image)
                    .noFade()
                    .into(infoImage);
        } else {
            infoImage.setImageBitmap(null);
        }

        // A null or empty intro clears the text the same way.
        if (intro != null && !"".equals(intro) && intro.length() > 0) {
            infoContent.setText(intro);
        } else {
            infoContent.setText(null);
        }

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoView != null) {
                    String videoId = "";

                    // With another guide id, the web page gets an empty address and an empty
                    // title.
                    if (puzzle.getGuideId() == 2526) {
                        videoId = "https://games.example/jinsha/page/activity/GameTaipeizoo?download=false";
                    } else if (puzzle.getGuideId() == 2594) {
                        videoId = "https://games.example/jinsha/page/activity/GameJinsha?download=false";
                    }

                    String title = "";
                    if (puzzle.getGuideId() == 2526) {
                        title = getString(R.string.sidebar_zoo) + getString(R.string.activity_info);
                    } else if (puzzle.getGuideId() == 2594) {
                        title = getString(R.string.sidebar_festival) + getString(R.string.activity_info);
                    }

                    // The guide id and the "event" flag go along with the page address and title.
                    Intent intent = new Intent(GameMap.this, WebViewActivity.class);
                    intent.putExtra("spot_video_id", videoId);
                    intent.putExtra("title", title);
                    intent.putExtra("event", true);
                    intent.putExtra("guide_id", puzzle.getGuideId());
                    startActivity(intent);
                }

            }
        });
        infoBtn.setVisibility(View.VISIBLE);
    }
}
