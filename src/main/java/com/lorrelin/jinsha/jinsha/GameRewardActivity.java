/*
 * Shows the three game-clear reward buttons (AR camera, redeem, lucky draw) and unlocks them by
 * how many times the current game's puzzle has been finished, read from the shared
 * StaticVarRestore.gamePlayO. onCreate closes the screen when no game is loaded, otherwise picks a
 * lottery type string from the game id, and then initBackground builds the background, toolbar and
 * button listeners. Tapping the unlocked AR button asks for the camera permission through
 * PermissionUtils with request code 1 and keeps the granted callback in a map under that code.
 * onRequestPermissionsResult later runs the stored callback on success, or shows a prompt that
 * leads to the app settings on denial. Confirming the AR notice returns Constant.GAME_REWARD_AR to
 * the caller and finishes.
 */
package com.lorrelin.jinsha.jinsha;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.PermissionUtils;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.HashMap;

/**
 * 遊戲通關獎勵設定
 */
public class GameRewardActivity extends ImmersiveActivity {
    //詢問類Dialog
    Dialog arNoticeDialog, permissionDialog;
    //取回權限Method
    HashMap<Integer, PermissionUtils.PermissionListener> permissionListenerHashMap;
    //版面背景類変數
    RelativeLayout basedRelative;
    TextView toolbarTitle;
    ImageView arBtn, prizeBtn, lotteryBtn;
    /**
     * Lottery type handed to GameLotteryActivity; it stays null when the game id matches neither
     * game constant.
     */
    String type;

    //初始設定事項
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_reward);

        // Shared game state; without a loaded game there is nothing to reward.
        GamePlayObject gamePlayO = StaticVarRestore.gamePlayO;
        if (gamePlayO == null) {
            finish();
        } else {
            if (gamePlayO.getGameId() == Constant.ZOO_GAME_ID) {
                type = "game_taipeizoo";
            } else if (gamePlayO.getGameId() == Constant.FESTIVAL_GAME_ID) {
                type = "game_jinsha";
            }
        }

        // finish() does not stop this method, so initBackground still runs after an empty game
        // state and must null-check gamePlayO itself.
        initBackground();
    }

    /**
     * 設定上方返回事件
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen when the toolbar's up arrow is pressed.
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * 設定相關按鈕事件
     */
    private void initBackground() {
        //版面背景設定
        basedRelative = findViewById(R.id.basedRelative);
        basedRelative.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_deepwater_01)));

        //設定 Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the default title so that only the custom toolbar_title TextView shows text.
        mToolbar.setTitle("");
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.puzzle_reward);

        setSupportActionBar(mToolbar);
        // Shows the up arrow, whose press is routed to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        arBtn = findViewById(R.id.arBtn);
        prizeBtn = findViewById(R.id.prizeBtn);
        lotteryBtn = findViewById(R.id.lotteryBtn);

        // Both start locked, so a missing game or puzzle leaves every button locked.
        boolean arLocked = true, prizeLocked = true;

        //完成一次解鎖AR，完成兩次解鎖兌獎與抽獎
        GamePlayObject gamePlayO = StaticVarRestore.gamePlayO;
        if (gamePlayO != null && gamePlayO.getPuzzle() != null) {
            // Example: a finish count of 1 gives arLocked false and prizeLocked true; a count of 2
            // or more unlocks all three buttons.
            arLocked = !(gamePlayO.getPuzzle().getPuzzleFinish() >= 1);
            prizeLocked = !(gamePlayO.getPuzzle().getPuzzleFinish() >= 2);
        }

        if (arLocked) {
            // A locked AR button only gets the locked image and no listener, so taps on it do
            // nothing.
            arBtn.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.button_gameclearreward_arcamera_locked));
        } else {
            arBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.PermissionListener permissionListener =
                            new PermissionUtils.PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    //關閉Dialog
                                    if (arNoticeDialog != null) {
                                        // Cancels any earlier notice before the reference is
                                        // replaced, so repeated grants do not leave several
                                        // notices open.
                                        arNoticeDialog.cancel();
                                    }

                                    //顯示詢問Dialog
                                    arNoticeDialog = SystemDialog.systemMessageDialog(GameRewardActivity.this, getString(R.string.helpful_tips), getString(R.string.ar_use_notice), getString(R.string.confirm), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                        // Confirming the notice sends the AR result code back to
                                        // the caller and closes this screen.
                                        @Override
                                        public void systemDialogOnClick() {
                                            //回傳結果並關閉
                                            setResult(Constant.GAME_REWARD_AR);
                                            finish();
                                        }
                                    }, null, -1, null);

                                    //啟用Dialog
                                    if (arNoticeDialog != null) {
                                        arNoticeDialog.show();
                                    }
                                }
                            };

                    //將權限要求的方法放入
                    if (permissionListenerHashMap == null) {
                        permissionListenerHashMap = new HashMap<>();
                    }
                    // Key 1 matches the request code passed below; onRequestPermissionsResult
                    // looks the listener up by that code, and a later tap overwrites the earlier
                    // entry.
                    permissionListenerHashMap.put(1, permissionListener);

                    GameRewardActivity thisActivity = GameRewardActivity.this;

                    // Requests CAMERA with a rationale message and request code 1; the result
                    // arrives in onRequestPermissionsResult.
                    PermissionUtils.requestPermission(
                            thisActivity,
                            new String[]{
                                    Manifest.permission.CAMERA
                            },
                            getString(R.string.permission_request_camera_ar),
                            1,
                            permissionListener
                    );
                }
            });
        }

        if (prizeLocked) {
            prizeBtn.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.button_gameclearreward_redeem_locked));
            lotteryBtn.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.button_gameclearreward_luckydraw_locked));

            // When AR is unlocked but the prizes are not, the locked redeem and draw buttons
            // explain themselves with a toast; when everything is locked they get no listener.
            if (!arLocked) {
                prizeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), R.string.game_reward_not_unlock, Toast.LENGTH_SHORT).show();
                    }
                });

                lotteryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), R.string.game_reward_not_unlock, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            prizeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent viewGameDetailIntent = new Intent(GameRewardActivity.this, RedeemActivity.class);
                    // Opens the redeem screen with the is_disabled flag set to true.
                    viewGameDetailIntent.putExtra("is_disabled", true);
                    startActivity(viewGameDetailIntent);
                }
            });

            lotteryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent viewGameDetailIntent = new Intent(GameRewardActivity.this, GameLotteryActivity.class);
                    // Passes the type chosen in onCreate so the lottery screen knows which game it
                    // belongs to.
                    viewGameDetailIntent.putExtra("type", type);
                    startActivity(viewGameDetailIntent);
                }
            });
        }
    }


    //權限要求後回來
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera rationale is shown only for request code 1; any other code gives a null
        // message.
        String fRefuseMsg = requestCode == 1 ? getString(R.string.permission_request_camera_ar) : null;
        //再次定義 Method
        PermissionUtils.PermissionListener permissionListener =
                new PermissionUtils.PermissionListener() {
                    // Despite its name, this listener is the denial handler: it replaces any open
                    // permission dialog with one offering the settings page or cancel.
                    @Override
                    public void onPermissionGranted() {
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }

                        //顯示詢問Dialog
                        permissionDialog = SystemDialog.systemMessageDialog(GameRewardActivity.this, getString(R.string.helpful_tips), fRefuseMsg, getString(R.string.permission_setting), R.color.blue, new SystemDialog.SystemDialogMethod() {
                            @Override
                            public void systemDialogOnClick() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Builds a package URI from this app's own package name so the
                                // settings screen opens this app's detail page.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, getString(R.string.cancel), R.color.gray14, null);

                        //啟用Dialog
                        if (permissionDialog != null) {
                            permissionDialog.show();
                        }
                    }
                };
        // An empty result array, such as from an interrupted request, is handled the same way as a
        // denial.
        if (grantResults.length > 0) {
            boolean reject = false;
            // One denied permission is enough to treat the whole request as rejected.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    reject = true;
                    break;
                }
            }
            //設定拒絕後再詢問dialog
            if (reject) {
                permissionListener.onPermissionGranted();
            } else {
                if (permissionListenerHashMap == null) {
                    // The map is null when no request was made from this activity instance, so
                    // nothing more happens.
                    return;
                }
                // Runs the listener stored for this request code, which for code 1 shows the AR
                // notice.
                permissionListenerHashMap.get(requestCode).onPermissionGranted();
            }
        } else {
            permissionListener.onPermissionGranted();
        }
    }
}
