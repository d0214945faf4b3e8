/*
 * Shows one lottery event and controls entry to it. On start it first uploads locally stored
 * puzzle records, and only if that upload succeeds does it fetch the event info for the type given
 * in the launching intent. That info fills the title, requirement, intro, optional prize button
 * and lottery button. Both network steps start on worker threads and report back through
 * callbacks, so the views they change are updated through runOnUiThread. The lottery button sends
 * unregistered users to a registration prompt and others to LotteryActivity, and a RESULT_OK
 * return repeats the whole upload-then-fetch sequence.
 */
package com.lorrelin.jinsha.jinsha;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLotteryActivity extends ImmersiveActivity {

    TextView toolbarTitle;
    RelativeLayout basedRelative;
    View lotteryBtn;
    TextView lotteryBtnText, titleTv, requirementTv, introTv;
    Button prizeInfoBtn;

    /**
     * type is read from the launch intent, sent with the info request, and forwarded to
     * LotteryActivity and PrizeInfoActivity. introNotice holds the notice from the latest accepted
     * info response and is null before one arrives.
     */
    String type, introNotice;

    /**
     * Kept in a field so that a prompt still on screen can be cancelled before a new one is built,
     * and so that the prompt's own buttons can close it.
     */
    Dialog registerDialog;

    final String TAG = "GameLotteryActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_lottery);
        initBackground();

        // Without a type there is nothing to request, so the activity closes at once instead of
        // loading.
        if (getIntent() != null && getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
        if (type != null) {
            getLotteryInfo();
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        backAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    /**
     * Both the toolbar up arrow and the back key end here, so leaving this screen just finishes
     * it.
     */
    private void backAction() {
        finish();
    }

    private void initBackground() {
        basedRelative = findViewById(R.id.basedRelative);
        basedRelative.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_deepwater_01)));

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.lottery_event);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The button starts locked and disabled with the closed label. It becomes usable only when
        // a later info response reports status 1.
        lotteryBtn = findViewById(R.id.lotteryBtn);
        lotteryBtnText = findViewById(R.id.lotteryBtnText);
        lotteryBtn.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.button_greyrectangle_locked)));
        lotteryBtn.setEnabled(false);
        lotteryBtnText.setText(R.string.go_stamp_prize_close);
        lotteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserObject userObject = StaticVarRestore.getUser(GameLotteryActivity.this);
                // A missing stored user is treated the same as isValid 0, so both get the
                // registration prompt.
                int isValid = userObject != null ? userObject.getIsValid() : 0;
                if (isValid == 0) {
                    // Cancelling a prompt that is still showing keeps repeated taps from stacking
                    // dialogs.
                    if (registerDialog != null && registerDialog.isShowing()) {
                        registerDialog.cancel();
                    }
                    registerDialog = SystemDialog.systemMessageDialog(GameLotteryActivity.this, getString(R.string.helpful_tips), getString(R.string.register_hint), getString(R.string.yes), R.color.orange, new SystemDialog.SystemDialogMethod() {
                        @Override
                        public void systemDialogOnClick() {
                            if (registerDialog != null) {
                                registerDialog.cancel();
                            }
                            startActivity(new Intent(GameLotteryActivity.this, UserRegister.class));
                        }
                    }, getString(R.string.no), R.color.gray14, new SystemDialog.SystemDialogMethod() {
                        @Override
                        public void systemDialogOnClick() {
                            if (registerDialog != null) {
                                registerDialog.cancel();
                            }
                        }
                    });
                    if (registerDialog != null) {
                        registerDialog.show();
                    }
                } else {
                    // The button is enabled only by the same response that sets introNotice, so
                    // the notice is already filled in when this runs. Starting with SEND_LOTTERY
                    // lets onActivityResult reload the event state after a draw.
                    Intent intent = new Intent(GameLotteryActivity.this, LotteryActivity.class);
                    intent.putExtra("intro", introNotice);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, Constant.SEND_LOTTERY);
                }
            }
        });

        titleTv = findViewById(R.id.prizeTitle);
        requirementTv = findViewById(R.id.prizeRequirement);
        introTv = findViewById(R.id.prizeIntro);
        prizeInfoBtn = findViewById(R.id.prizeInfoBtn);
    }


    /**
     * The info request is issued only inside the upload callback, and only when isSuccess is true.
     * The progress dialog opened here is closed by the success UI runnable or by the
     * upload-failure runnable.
     */
    private void getLotteryInfo() {
        showProgressDialog();
        uploadPuzzleRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(boolean isSuccess) {
                // Stays true unless the info request was handed off. It decides whether the outer
                // toast-and-finish path runs.
                boolean needToSystemMessage = true;
                if (isSuccess) {
                    try {
                        downloadLotteryInfo(new DataMatchingMethod() {
                            @Override
                            public void onDataResponse(String response) {
                                // A separate flag for the response handler. It is cleared only
                                // after an "S" response has been parsed and its UI update posted.
                                boolean needToSystemMessage = true;
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    // Any other RtnCode, or a key missing from RtnData (getString
                                    // and getInt then throw JSONException), leaves the flag true.
                                    if ("S".equals(responseObj.getString("RtnCode"))) {
                                        JSONObject dataObj = responseObj.getJSONObject("RtnData");
                                        String title = dataObj.getString("title");
                                        String requirement = dataObj.getString("requirement");
                                        String intro = dataObj.getString("intro");
                                        String pTitle = dataObj.getString("prize_title");
                                        String pIntro = dataObj.getString("prize_intro");
                                        String pImage = dataObj.getString("prize_image");
                                        int status = dataObj.getInt("lottery_status");
                                        // Assigned on the callback thread before the UI runnable
                                        // is posted, so it is set before the lottery button can
                                        // become enabled.
                                        introNotice = dataObj.getString("notice");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The prize button appears when any one of prize
                                                // title, intro or image is non-empty. For example,
                                                // an image with an empty title and intro still shows
                                                // it.
                                                if ((pTitle != null && pTitle.length() > 0) ||
                                                        (pIntro != null && pIntro.length() > 0) ||
                                                        (pImage != null && pImage.length() > 0)) {
                                                    prizeInfoBtn.setVisibility(View.VISIBLE);
                                                    prizeInfoBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(GameLotteryActivity.this, PrizeInfoActivity.class);
                                                            intent.putExtra("type", type);
                                                            intent.putExtra("image", pImage);
                                                            intent.putExtra("name", pTitle);
                                                            intent.putExtra("content", pIntro);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                }
                                                titleTv.setText(title);
                                                requirementTv.setText(requirement);
                                                introTv.setText(intro);
                                                // Only statuses 0 to 3 change the button. Any other
                                                // value leaves it as initBackground or a previous
                                                // load left it.
                                                switch (status) {
                                                    case 0: //無效
                                                        lotteryBtn.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(GameLotteryActivity.this, R.drawable.button_greyrectangle_locked)));
                                                        lotteryBtn.setEnabled(false);
                                                        lotteryBtnText.setText(R.string.go_stamp_prize_invalid);
                                                        break;
                                                    case 1: //有效
                                                        // Status 1 is the only case that enables the button
                                                        // and swaps the locked bitmap for a drawable
                                                        // resource.
                                                        lotteryBtn.setBackgroundResource(R.drawable.on_puzzle_send_click);
                                                        lotteryBtn.setEnabled(true);
                                                        lotteryBtnText.setText(R.string.go_stamp_prize_valid);
                                                        break;
                                                    case 2: //已領過
                                                        lotteryBtn.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(GameLotteryActivity.this, R.drawable.button_greyrectangle_locked)));
                                                        lotteryBtn.setEnabled(false);
                                                        lotteryBtnText.setText(R.string.go_stamp_prize_done);
                                                        break;
                                                    case 3: //結束
                                                        lotteryBtn.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(GameLotteryActivity.this, R.drawable.button_greyrectangle_locked)));
                                                        lotteryBtn.setEnabled(false);
                                                        lotteryBtnText.setText(R.string.go_stamp_prize_close);
                                                        break;
                                                }
                                                // On this path the dialog is closed only after every
                                                // view has been filled.
                                                closeProgressDialog();
                                            }
                                        });
                                        needToSystemMessage = false;
                                    }
                                } catch (JSONException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                                // Runs for a null response, a non-"S" code or a parse error. The
                                // screen has nothing to show, so it closes.
                                if (needToSystemMessage) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                }
                            }
                        }, 0);
                        // Reached once the request has been handed to the worker thread. From here
                        // the response handler does its own error reporting, so the outer toast is
                        // skipped.
                        needToSystemMessage = false;
                    } catch (Exception e) { e.printStackTrace(); }
                }
                // Covers a failed upload and an exception thrown while starting the download. In
                // both cases the progress dialog is closed before finishing.
                if (needToSystemMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a GET request carrying the stored user's token (null when no user is stored) and the
     * type, and queues it through MySingleton from a new thread. A success passes the body to
     * responseData.
     */
    private void downloadLotteryInfo(final DataMatchingMethod responseData, final int status) {
        final Thread lotteryInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userToken = null;
                UserObject userObject = StaticVarRestore.getUser(GameLotteryActivity.this);
                if (userObject != null) {
                    userToken = userObject.getUserToken();
                }

                ArrayList<NameValuePair> nameValues = new ArrayList<>();
                nameValues.add(new BasicNameValuePair("user_token", userToken));
                nameValues.add(new BasicNameValuePair("type", type));

                // The base already ends with "?", ready for the pairs appended by
                // ApiConnection.addGetDataToUrl.
                String url = "https://backend.example/jinsha/api/activity/lottery/info?";
                url = ApiConnection.addGetDataToUrl(url, nameValues);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                responseData.onDataResponse(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Errors are reported as a null response, and the handler in
                                // getLotteryInfo does not accept that as success.
                                responseData.onDataResponse(null);
                            }
                        });
                MySingleton.getInstance(GameLotteryActivity.this).addToRequestQueue(stringRequest);
            }
        });
        lotteryInfoThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from LotteryActivity reloads. The reload also uploads any
        // records stored since the last load, because getLotteryInfo always uploads first.
        switch (requestCode) {
            case Constant.SEND_LOTTERY:
                if (resultCode == RESULT_OK) {
                    getLotteryInfo();
                }
                break;
        }
    }

    /**
     * Reports through afterRecordUpload whether the info request may follow. Pending rows are
     * tagged, read back as one JSON object and posted. Only the exact body "success" deletes the
     * tagged rows and reports true. When no object comes back, or an exception is thrown, onUpload
     * is called directly on this worker thread.
     */
    private void uploadPuzzleRecord(final AfterRecordUpload afterRecordUpload) {
        Thread puzzleRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues contentValues = new ContentValues();
                    // The -1 tag marks the rows being sent, so the delete after a successful post
                    // removes exactly those rows. The update is passed a null condition.
                    contentValues.put("upload", -1);
                    CallDBSQLMethod.UpdateDataBaseData(GameLotteryActivity.this, contentValues, "puzzle_record_data", null);
                    final JSONObject obj = CallDBSQLMethod.getPuzzleRecordData(GameLotteryActivity.this, -1);
                    if (obj != null) {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/jinsha/api/puzzle/record/update",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        boolean isSuccess = false;
                                        // Any other body keeps the tagged rows and reports false,
                                        // which ends in the network toast and finish.
                                        if (response.equals("success")) {
                                            isSuccess = true;
                                            Log.i(TAG, "deletePuzzleRecord");
                                            CallDBSQLMethod.clearTableData(GameLotteryActivity.this, "puzzle_record_data", " WHERE upload = -1 ");
                                        }
                                        if (afterRecordUpload != null) {
                                            afterRecordUpload.onUpload(isSuccess);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (afterRecordUpload != null) {
                                            afterRecordUpload.onUpload(false);
                                        }
                                    }
                                }) {
                            // The record object goes out as a raw JSON body instead of form
                            // fields. getBytes uses the platform default charset, which is UTF-8
                            // on Android.
                            @Override
                            public String getBodyContentType() {
                                return "application/json";
                            }

                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                return obj.toString().getBytes();
                            }
                        };
                        MySingleton.getInstance(GameLotteryActivity.this).addToRequestQueue(stringRequest);
                    } else {
                        if (afterRecordUpload != null) {
                            afterRecordUpload.onUpload(true);
                        }
                    }
                } catch (Exception e) {
                    // Database or request-building failures report false, the same as a network
                    // error.
                    Log.e(TAG, e.toString());
                    if (afterRecordUpload != null) afterRecordUpload.onUpload(false);
                }
            }
        });
        puzzleRecordThread.start();
    }
}
