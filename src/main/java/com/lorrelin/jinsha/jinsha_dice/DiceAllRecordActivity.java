/*
 * Shows the signed-in user's dice-game history in three tabs: overall summary, per-spot totals,
 * and recent throws. On start and on retry, loadData first uploads spot visits held in the local
 * SQLite store, then fetches the user's totals from the server. Only when the upload step reports
 * success is the fetch attempted. The JSON reply fills the summary views and builds two ListView
 * adapters from inner model classes. updateTagSelection then switches which of the three panels is
 * visible, and currentTag remembers the selected tab.
 */
package com.lorrelin.jinsha.jinsha_dice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen layout is built once in initialViews; all later work (loading, rendering, tab switching)
 * only changes text, colours and visibility of the views cached in the fields below.
 */
public class DiceAllRecordActivity extends ImmersiveActivity {

    View basedFrame, divShadow, recordFrame, progressFrame, noDataFrame, retry;
    TextView toolbarTitle, nameView, summaryTextView, spotSummaryTextView, recordTextView,
            summaryValue1, summaryValue2, summaryValue3, summaryValue4, summaryTitleValue4,
            summaryValue5, summaryValue6, summaryTitleValue6, summaryBestRecordDate;
    MaterialCardView summaryButton, spotSummaryButton, recordButton;
    ScrollView summaryScroll;
    View spotSummaryFrame, noSpotSummaryMessage, recentRecordFrame, noRecentRecordMessage;
    ListView spotSummaryListView, recordListView;
    Toolbar mToolbar;
    ImageView summaryDice1, summaryDice2, summaryDice3, summaryDice4, summaryDice5,
            summaryValueIcon1, summaryTitleIcon1, summaryTitleIcon2, summaryTitleIcon3,
            summaryTitleIcon4, summaryTitleIcon5, summaryTitleIcon6;

    /**
     * Starts at -1 so the first updateTagSelection call, whatever its tag, is never skipped by the
     * early return.
     */
    int currentTag = -1;

    /**
     * initialViews must run before loadData, because loadData immediately changes the visibility
     * of progressFrame, recordFrame and noDataFrame, which are looked up there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dice_all_record);
        initialViews();
        loadData();
    }

    /**
     * Finishing the activity before delegating makes the toolbar's up arrow close this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Looks up and caches every view, wires the retry and tab click handlers, and loads static
     * icons and backgrounds; no data is shown until loadData finishes.
     */
    @SuppressLint("SetTextI18n")
    private void initialViews() {
        mToolbar = findViewById(R.id.toolbar);
        // The built-in toolbar title is blanked so only the separate toolbarTitle TextView shows
        // the heading.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has been called
        // on the line above, so these two steps must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("我的紀錄");

        basedFrame = findViewById(R.id.basedFrame);
        // Backgrounds are bitmaps from GetRecyclableBitmap.img_catch wrapped in BitmapDrawable, so
        // the view holds the decoded bitmap rather than the resource id.
        basedFrame.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_dicegame_content)));

        divShadow = findViewById(R.id.divShadow);
        divShadow.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_shadow_titlebar)));

        recordFrame = findViewById(R.id.recordFrame);
        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        // Retry reruns the whole upload-then-fetch chain, including the upload of any
        // still-pending local visits.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        // The three tab cards map to tag 0 (summary), 1 (per-spot) and 2 (recent records) in
        // updateTagSelection.
        summaryButton = findViewById(R.id.summaryButton);
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTagSelection(0);
            }
        });
        spotSummaryButton = findViewById(R.id.spotSummaryButton);
        spotSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTagSelection(1);
            }
        });
        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTagSelection(2);
            }
        });

        nameView = findViewById(R.id.nameView);
        summaryTextView = findViewById(R.id.summaryTextView);
        spotSummaryTextView = findViewById(R.id.spotSummaryTextView);
        recordTextView = findViewById(R.id.recordTextView);

        summaryScroll = findViewById(R.id.summaryScroll);
        spotSummaryListView = findViewById(R.id.spotSummaryListView);
        spotSummaryFrame = findViewById(R.id.spotSummaryFrame);
        noSpotSummaryMessage = findViewById(R.id.noSpotSummaryMessage);
        recordListView = findViewById(R.id.recordListView);
        recentRecordFrame = findViewById(R.id.recentRecordFrame);
        noRecentRecordMessage = findViewById(R.id.noRecentRecordMessage);

        // These summary icons never change with the data, so they are loaded once here.
        summaryValueIcon1 = findViewById(R.id.summaryValueIcon1);
        Glide.with(this).load(R.drawable.icon_point_sorghum).into(summaryValueIcon1);
        summaryTitleIcon1 = findViewById(R.id.summaryTitleIcon1);
        Glide.with(this).load(R.drawable.icon_record_reward_white).into(summaryTitleIcon1);
        summaryTitleIcon2 = findViewById(R.id.summaryTitleIcon2);
        Glide.with(this).load(R.drawable.icon_record_dice_white).into(summaryTitleIcon2);
        summaryTitleIcon3 = findViewById(R.id.summaryTitleIcon3);
        Glide.with(this).load(R.drawable.icon_record_dicewin_white).into(summaryTitleIcon3);
        summaryTitleIcon4 = findViewById(R.id.summaryTitleIcon4);
        Glide.with(this).load(R.drawable.icon_dice_spot_normal).into(summaryTitleIcon4);
        summaryTitleIcon5 = findViewById(R.id.summaryTitleIcon5);
        Glide.with(this).load(R.drawable.icon_record_pray_white).into(summaryTitleIcon5);
        summaryTitleIcon6 = findViewById(R.id.summaryTitleIcon6);
        Glide.with(this).load(R.drawable.icon_dice_spot_normal).into(summaryTitleIcon6);

        summaryDice1 = findViewById(R.id.summaryDice1);
        summaryDice2 = findViewById(R.id.summaryDice2);
        summaryDice3 = findViewById(R.id.summaryDice3);
        summaryDice4 = findViewById(R.id.summaryDice4);
        summaryDice5 = findViewById(R.id.summaryDice5);

        summaryValue1 = findViewById(R.id.summaryValue1);
        summaryValue2 = findViewById(R.id.summaryValue2);
        summaryValue3 = findViewById(R.id.summaryValue3);
        summaryValue4 = findViewById(R.id.summaryValue4);
        summaryTitleValue4 = findViewById(R.id.summaryTitleValue4);
        summaryValue5 = findViewById(R.id.summaryValue5);
        summaryValue6 = findViewById(R.id.summaryValue6);
        summaryTitleValue6 = findViewById(R.id.summaryTitleValue6);
        summaryBestRecordDate = findViewById(R.id.summaryBestRecordDate);

    }

    /**
     * Highlights the chosen tab card and shows only its panel; the other two cards get the muted
     * stroke, text and background colours and their panels become GONE.
     */
    private void updateTagSelection(int tag) {
        // Clicking the already-selected tab does nothing; currentTag is only updated at the end,
        // after the colours are applied.
        if (currentTag == tag) {
            return;
        }
        if (tag == 0) {
            summaryButton.setStrokeColor(ContextCompat.getColor(this, R.color.dice_record_deep_border));
            summaryTextView.setTextColor(ContextCompat.getColor(this, R.color.dice_record_deep_border));
            summaryTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.dice_record_light_color));
            spotSummaryButton.setStrokeColor(ContextCompat.getColor(this, R.color.white_alpha_p20));
            spotSummaryTextView.setTextColor(ContextCompat.getColor(this, R.color.gray11));
            spotSummaryTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_p20));
            recordButton.setStrokeColor(ContextCompat.getColor(this, R.color.white_alpha_p20));
            recordTextView.setTextColor(ContextCompat.getColor(this, R.color.gray11));
            recordTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_p20));
            summaryScroll.setVisibility(View.VISIBLE);
            spotSummaryFrame.setVisibility(View.GONE);
            recentRecordFrame.setVisibility(View.GONE);
        } else if (tag == 1) {
            summaryButton.setStrokeColor(ContextCompat.getColor(this, R.color.white_alpha_p20));
            summaryTextView.setTextColor(ContextCompat.getColor(this, R.color.gray11));
            summaryTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_p20));
            spotSummaryButton.setStrokeColor(ContextCompat.getColor(this, R.color.dice_record_deep_border));
            spotSummaryTextView.setTextColor(ContextCompat.getColor(this, R.color.dice_record_deep_border));
            spotSummaryTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.dice_record_light_color));
            recordButton.setStrokeColor(ContextCompat.getColor(this, R.color.white_alpha_p20));
            recordTextView.setTextColor(ContextCompat.getColor(this, R.color.gray11));
            recordTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_p20));
            summaryScroll.setVisibility(View.GONE);
            spotSummaryFrame.setVisibility(View.VISIBLE);
            recentRecordFrame.setVisibility(View.GONE);
        } else {
            // Any tag other than 0 or 1 lands in this branch and selects the recent-records tab.
            summaryButton.setStrokeColor(ContextCompat.getColor(this, R.color.white_alpha_p20));
            summaryTextView.setTextColor(ContextCompat.getColor(this, R.color.gray11));
            summaryTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_p20));
            spotSummaryButton.setStrokeColor(ContextCompat.getColor(this, R.color.white_alpha_p20));
            spotSummaryTextView.setTextColor(ContextCompat.getColor(this, R.color.gray11));
            spotSummaryTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_p20));
            recordButton.setStrokeColor(ContextCompat.getColor(this, R.color.dice_record_deep_border));
            recordTextView.setTextColor(ContextCompat.getColor(this, R.color.dice_record_deep_border));
            recordTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.dice_record_light_color));
            summaryScroll.setVisibility(View.GONE);
            spotSummaryFrame.setVisibility(View.GONE);
            recentRecordFrame.setVisibility(View.VISIBLE);
        }
        // Each card is invalidated so its new stroke colour is redrawn.
        summaryButton.invalidate();
        spotSummaryButton.invalidate();
        recordButton.invalidate();
        currentTag = tag;
    }

    /**
     * Drives the full load: shows the progress frame, uploads local visits, fetches totals, then
     * fills the views. Only one of progress, record and no-data frames is left visible when it
     * finishes.
     */
    private void loadData() {
        progressFrame.setVisibility(View.VISIBLE);
        recordFrame.setVisibility(View.GONE);
        noDataFrame.setVisibility(View.GONE);
        // Locally stored spot visits are uploaded before the totals are fetched
        uploadSpotRecord(new RecordListener() {
            @Override
            public void onRecordUpload(boolean result) {
                // A failed upload skips the fetch entirely (else branch below), so the server
                // totals are only read after local visits have been sent or there were none to
                // send.
                if (result) {
                    getDiceRecord(new DataJsonMatchingMethod() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onDataResponse(JSONObject obj) {
                            // The progress frame is hidden before parsing, so every outcome below
                            // (success, non-S code, exception) leaves only the record or no-data
                            // frame visible.
                            progressFrame.setVisibility(View.GONE);
                            try {
                                // Only RtnCode "S" is treated as success. When getDiceRecord hits
                                // a network error it passes null, and this call then throws inside
                                // the try, so the catch shows the no-data frame.
                                if ("S".equals(obj.getString("RtnCode"))) {
                                    JSONObject rtnData = obj.getJSONObject("RtnData");
                                    JSONObject summary = rtnData.getJSONObject("summary");
                                    String collectCount = summary.getString("collect_count");
                                    String totalCount = summary.getString("total_count");
                                    int pointTotal = summary.getInt("point_total");
                                    String playTimes = summary.getString("play_times");
                                    String successTimes = summary.getString("success_times");
                                    String arriveTimes = summary.getString("arrive_times");
                                    int hasBestRecordSuccess = summary.getInt("has_best_record_success");
                                    // best_record_success and best_record_arrive are read
                                    // regardless of their has_ flags, so both objects must exist
                                    // in the reply; a missing key throws and the catch shows the
                                    // no-data frame.
                                    JSONObject bestRecordSuccess = summary.getJSONObject("best_record_success");
                                    String bestSuccessSpotName = bestRecordSuccess.getString("spot_name");
                                    int bestSuccessTimes = bestRecordSuccess.getInt("success_times");
                                    int hasBestRecordArrive = summary.getInt("has_best_record_arrive");
                                    JSONObject bestRecordArrive = summary.getJSONObject("best_record_arrive");
                                    String bestArriveSpotName = bestRecordArrive.getString("spot_name");
                                    int bestArriveTimes = bestRecordArrive.getInt("arrive_times");

                                    // Shows the collected count over the total, e.g. collect_count
                                    // "3" and total_count "12" give text ending in "3/12".
                                    nameView.setText("骰禮已開啟："+collectCount+"/"+totalCount);
                                    // A zero point total hides the icon with INVISIBLE, which
                                    // keeps its space, and shows the placeholder text at 16sp.
                                    // Otherwise, e.g. 35, the icon is shown and "35" is drawn at
                                    // 20sp.
                                    if (pointTotal == 0) {
                                        summaryValueIcon1.setVisibility(View.INVISIBLE);
                                        summaryValue1.setTextSize(16);
                                        summaryValue1.setText("無");
                                    } else {
                                        summaryValueIcon1.setVisibility(View.VISIBLE);
                                        summaryValue1.setTextSize(20);
                                        summaryValue1.setText(Integer.toString(pointTotal));
                                    }
                                    summaryValue2.setText(playTimes);
                                    summaryValue3.setText(successTimes);
                                    // Only a flag of exactly 1 shows the best-success spot; in
                                    // that case the count goes in the title next to the icon and
                                    // the spot name in the value. Any other flag hides the icon
                                    // with GONE and blanks the title.
                                    if (hasBestRecordSuccess == 1) {
                                        summaryTitleIcon4.setVisibility(View.VISIBLE);
                                        summaryTitleValue4.setText(Integer.toString(bestSuccessTimes));
                                        summaryValue4.setText(bestSuccessSpotName);
                                    } else {
                                        summaryTitleIcon4.setVisibility(View.GONE);
                                        summaryTitleValue4.setText("");
                                        summaryValue4.setText("無");
                                    }
                                    summaryValue5.setText(arriveTimes);
                                    if (hasBestRecordArrive == 1) {
                                        summaryTitleIcon6.setVisibility(View.VISIBLE);
                                        summaryTitleValue6.setText(Integer.toString(bestArriveTimes));
                                        summaryValue6.setText(bestArriveSpotName);
                                    } else {
                                        summaryTitleIcon6.setVisibility(View.GONE);
                                        summaryTitleValue6.setText("");
                                        summaryValue6.setText("無");
                                    }

                                    // Builds one Spot per element of spot_records; an empty array
                                    // shows the no-spot message instead of the list.
                                    ArrayList<Spot> spotList = new ArrayList<>();
                                    JSONArray spotRecordsArray = rtnData.getJSONArray("spot_records");
                                    for (int i = 0; i < spotRecordsArray.length(); ++i) {
                                        JSONObject spot = spotRecordsArray.getJSONObject(i);
                                        int spotKeyId = spot.getInt("spot_key_id");
                                        String spotName = spot.getString("spot_name");
                                        int isCollect = spot.getInt("is_collect");
                                        int pTotal = spot.getInt("point_total");
                                        String times = spot.getString("play_times");
                                        spotList.add(new Spot(spotName, times, pTotal, isCollect, spotKeyId));
                                    }
                                    // A fresh adapter is set on every successful load, so a retry
                                    // replaces the old rows rather than appending to them.
                                    if (spotList.size() > 0) {
                                        SpotAdapter spotAdapter = new SpotAdapter(DiceAllRecordActivity.this, spotList);
                                        spotSummaryListView.setAdapter(spotAdapter);
                                        noSpotSummaryMessage.setVisibility(View.GONE);
                                        spotSummaryListView.setVisibility(View.VISIBLE);
                                    } else {
                                        noSpotSummaryMessage.setVisibility(View.VISIBLE);
                                        spotSummaryListView.setVisibility(View.GONE);
                                    }

                                    ArrayList<DiceRecord> recordList = new ArrayList<>();
                                    // Each record becomes a DiceRecord; score and point are kept
                                    // as the strings the server sent.
                                    JSONArray recordsArray = rtnData.getJSONArray("records");
                                    for (int i = 0; i < recordsArray.length(); ++i) {
                                        JSONObject record = recordsArray.getJSONObject(i);
                                        String sName = record.getString("spot_name");
                                        int isSuccess = record.getInt("is_success");
                                        String point = record.getString("point");
                                        String score = record.getString("dice_result_score");
                                        String date = record.getString("created_time");
                                        // dice_result is itself a JSON string holding an array of
                                        // objects. For example, a value of
                                        // [{"dice_num":3},{"dice_num":6}] yields dice = {3, 6}.
                                        JSONArray diceArray = new JSONArray(record.getString("dice_result"));
                                        int[] dice = new int[diceArray.length()];
                                        for (int j = 0; j < diceArray.length(); ++j) {
                                            JSONObject diceJson = diceArray.getJSONObject(j);
                                            dice[j] = diceJson.getInt("dice_num");
                                        }
                                        recordList.add(new DiceRecord(sName, isSuccess, score, point, date, dice));
                                    }
                                    if (recordList.size() > 0) {
                                        RecordAdapter recordAdapter = new RecordAdapter(DiceAllRecordActivity.this, recordList);
                                        recordListView.setAdapter(recordAdapter);
                                        noRecentRecordMessage.setVisibility(View.GONE);
                                        recordListView.setVisibility(View.VISIBLE);
                                    } else {
                                        noRecentRecordMessage.setVisibility(View.VISIBLE);
                                        recordListView.setVisibility(View.GONE);
                                    }

                                    // The record frame is shown only after every field has been
                                    // parsed, so a parse failure part-way never exposes
                                    // half-filled views.
                                    recordFrame.setVisibility(View.VISIBLE);
                                    // Always resets to the summary tab. If currentTag is already 0
                                    // the call returns early, and the views keep their summary
                                    // state.
                                    updateTagSelection(0);
                                } else {
                                    // Any RtnCode other than "S" shows the no-data frame, from
                                    // which retry can reload.
                                    noDataFrame.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // Any parse failure, including a null response, ends on the
                                // no-data frame; the progress frame was already hidden above.
                                e.printStackTrace();
                                noDataFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // Upload failure also shows the no-data frame, so the user must retry before
                    // seeing totals.
                    progressFrame.setVisibility(View.GONE);
                    noDataFrame.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends locally recorded spot visits to the server and reports true or false to the listener
     * exactly once on each path. It reports true when the upload succeeded or there was nothing to
     * send, and false on no signed-in user, a network error, a non-S reply or any exception.
     */
    private void uploadSpotRecord(final RecordListener recordListener) {
        try {
            // A user id of zero or less is treated as not signed in and reported as failure
            // without any request.
            long userId = StaticVarRestore.getUser(this).getUserId();
            if (userId > 0) {
                // The JSON payload comes from the local store. A null result means nothing to
                // upload and is reported as success so the fetch can proceed.
                final JSONObject obj = CallDBSQLMethod.getStageVisitCountData(DiceAllRecordActivity.this, userId);
                if (obj != null) {
                    StringRequest recordUploadRequest = new StringRequest(Request.Method.POST, "https://server.example/jinsha/api/user/collect/record/upload",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    boolean result = false;
                                    try {
                                        JSONObject jobj = new JSONObject(response);
                                        // Local rows are deleted only after the server answers
                                        // "S"; on any other code they stay in the store and are
                                        // sent again on the next load.
                                        if (jobj.getString("RtnCode").equals("S")) {
                                            Log.i("DICE", "deleteSpotRecord");
                                            // Deletes by the spot_visit_id values in the same
                                            // object that was sent, so only the rows the server
                                            // accepted are removed, not visits recorded after the
                                            // payload was built.
                                            JSONArray dataArray = obj.getJSONArray("data_array");
                                            for (int i = 0; i < dataArray.length(); ++i) {
                                                int spotVisitId = dataArray.getJSONObject(i).getInt("spot_visit_id");
                                                // Each id is appended into the where clause passed
                                                // to CallDBSQLMethod.clearTableData, one delete call
                                                // per uploaded visit.
                                                CallDBSQLMethod.clearTableData(DiceAllRecordActivity.this, "spot_visit_record", " where spot_visit_id = "+spotVisitId);
                                            }
                                            result = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Called after the try block so the listener fires even when
                                    // parsing or deleting throws, with result still false in that
                                    // case.
                                    recordListener.onRecordUpload(result);
                                }
                            },
                            new Response.ErrorListener(){
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Volley network or server errors count as failure.
                                    recordListener.onRecordUpload(false);
                                }
                            }) {

                        // The request body is the payload JSON text, encoded with String.getBytes
                        // and so with the platform default charset.
                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            return obj.toString().getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                    };
                    // Queued on the shared Volley queue; the listeners above run later on the main
                    // thread, after this method has returned.
                    MySingleton.getInstance(this).addToRequestQueue(recordUploadRequest);
                } else {
                    // No pending local visits: report success at once so loadData goes straight to
                    // the fetch.
                    recordListener.onRecordUpload(true);
                }
            } else {
                // No valid user id, so nothing can be uploaded and the chain stops at the no-data
                // frame.
                recordListener.onRecordUpload(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the user or building the request, for example a missing
            // stored user, is reported as failure rather than crashing the screen.
            recordListener.onRecordUpload(false);
        }
    }

    /**
     * Fetches the user's dice totals and passes the JSON reply to onDataObtain, or null on any
     * Volley error.
     */
    private void getDiceRecord(final DataJsonMatchingMethod onDataObtain) {
        UserObject u = StaticVarRestore.getUser(this);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_token", u.getUserToken()));
        // The user token is passed as a name-value pair to ApiConnection.addGetDataToUrl, which
        // builds the final URL.
        String urlPath = ApiConnection.addGetDataToUrl("https://server.example/jinsha/api/activity/dicegame/user/total/record", params);
        // Method 0 is Volley's GET, and the null body means no JSON is sent with the request.
        JsonObjectRequest recordRequest = new JsonObjectRequest(0, urlPath, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onDataObtain.onDataResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are signalled as a null object, so the caller must handle null; loadData
                // does so through its catch block.
                onDataObtain.onDataResponse(null);
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(recordRequest);
    }

    /**
     * Maps index 0 to 4 to the five summary dice views; any other index returns null.
     */
    private ImageView getSummaryDiceImageView(int index) {
        if (index == 0) {
            return summaryDice1;
        } else if (index == 1) {
            return summaryDice2;
        } else if (index == 2) {
            return summaryDice3;
        } else if (index == 3) {
            return summaryDice4;
        }  else if (index == 4) {
            return summaryDice5;
        } else {
            return null;
        }
    }

    /**
     * Maps a die face 1 to 6 to its picture resource, e.g. 4 gives the clam image.
     */
    private int getDiceImageResource(int diceNum) {
        switch(diceNum) {
            case 1:
                return R.drawable.image_dice_show_windliongod;
            case 2:
                return R.drawable.image_dice_show_taro;
            case 3:
                return R.drawable.image_dice_show_sorghum;
            case 4:
                return R.drawable.image_dice_show_clam;
            case 5:
                return R.drawable.image_dice_show_oyster;
            case 6:
                return R.drawable.image_dice_show_holypalanquin;
        }
        // Faces outside 1 to 6 return -1, which is not a valid resource id.
        return -1;
    }

    /**
     * One row of the per-spot tab. times stays as the server's string, while point is an int so
     * the adapter can test for zero.
     */
    class Spot {
        String name;
        String times;
        int point;
        int isCollected;
        int spotKeyId;
        Spot (String name, String times, int point, int isCollected, int spotKeyId) {
            this.name = name;
            this.times = times;
            this.point = point;
            this.isCollected = isCollected;
            this.spotKeyId = spotKeyId;
        }
    }

    /**
     * Adapter for the per-spot list, bound directly to the list built in loadData.
     */
    class SpotAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflator;
        List<Spot> displayList;
        ArrayList<Spot> originalList;

        SpotAdapter(Context context, List<Spot> itemList) {
            mContext = context;
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            displayList = itemList;
            // originalList is a separate copy of the items taken at construction, so later changes
            // to the passed-in list do not alter it.
            originalList = new ArrayList<Spot>();
            originalList.addAll(itemList);
        }
        @Override
        public int getCount() {
            return displayList.size();
        }
        @Override
        public Spot getItem(int i) {
            return displayList.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        /**
         * Inflates a row once and reuses it through a holder stored as the view tag. Every field
         * whose value depends on the spot is reset on each bind.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            MainListHolder holder = null;
            if (convertView == null) {
                holder = new MainListHolder();
                v = inflator.inflate(R.layout.view_dice_all_spot_item, null);
                holder.spotIcon = v.findViewById(R.id.spotIcon);
                holder.timesIcon = v.findViewById(R.id.timesIcon);
                holder.pointIcon = v.findViewById(R.id.pointIcon);
                holder.pointValueIcon = v.findViewById(R.id.pointValueIcon);
                holder.spotNameView = v.findViewById(R.id.spotNameView);
                holder.checkButton = v.findViewById(R.id.checkButton);
                holder.timesValue = v.findViewById(R.id.timesValue);
                holder.pointValue = v.findViewById(R.id.pointValue);
                // These four icons are the same for every row, so they are loaded only when the
                // row is first inflated, not when it is recycled.
                Glide.with(mContext).load(R.drawable.icon_dice_spot_normal).into(holder.spotIcon);
                Glide.with(mContext).load(R.drawable.icon_record_reward_white).into(holder.timesIcon);
                Glide.with(mContext).load(R.drawable.icon_record_dicewin_white).into(holder.pointIcon);
                Glide.with(mContext).load(R.drawable.icon_point_sorghum).into(holder.pointValueIcon);
                v.setTag(holder);
            } else {
                holder = (MainListHolder)v.getTag();
            }
            final Spot s = displayList.get(position);
            holder.spotNameView.setText(s.name);


            holder.timesValue.setText(s.times);
            // Zero points hides the point icon with GONE and shows the placeholder text; any other
            // value shows the number, e.g. 120 gives "120".
            if (s.point == 0) {
                holder.pointValueIcon.setVisibility(View.GONE);
                holder.pointValue.setText("無");
            } else {
                holder.pointValueIcon.setVisibility(View.VISIBLE);
                holder.pointValue.setText(Integer.toString(s.point));
            }
            // Only collected spots (is_collect exactly 1) get a working button, which opens
            // DiceRecordActivity with the spot's key id as the spot_key_id extra.
            if (s.isCollected == 1) {
                holder.checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(mContext, DiceRecordActivity.class);
                        i.putExtra("spot_key_id", s.spotKeyId);
                        startActivity(i);
                    }
                });
                holder.checkButton.setBackgroundResource(R.drawable.on_button_capsule_small_brown_click);
            } else {
                // Clearing the listener matters because a recycled row may still hold the click
                // handler of a collected spot it showed earlier.
                holder.checkButton.setOnClickListener(null);
                holder.checkButton.setBackground(new BitmapDrawable(getResources(),
                        GetRecyclableBitmap.img_catch(mContext, R.drawable.button_capsule_small_brown_locked)));
            }
            return v;
        }
        /**
         * Caches the row's child views so a recycled row skips the findViewById lookups.
         */
        class MainListHolder {
            private ImageView spotIcon, timesIcon, pointIcon, pointValueIcon;
            private TextView spotNameView, timesValue, pointValue, checkButton;
        }
    }

    /**
     * One entry in the recent-records tab. diceNum holds the dice_num values parsed from
     * dice_result, in server order.
     */
    class DiceRecord {
        String spotName;
        int isSuccess;
        String score;
        String point;
        String date;
        int[] diceNum;
        DiceRecord (String spotName, int isSuccess, String score, String point, String date, int[] diceNum) {
            this.spotName = spotName;
            this.isSuccess = isSuccess;
            this.score = score;
            this.point = point;
            this.date = date;
            this.diceNum = diceNum;
        }
    }

    /**
     * Adapter for the recent-records list, using the same holder pattern as SpotAdapter.
     */
    class RecordAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflator;
        List<DiceRecord> displayList;
        ArrayList<DiceRecord> originalList;

        /**
         * As in SpotAdapter, displayList is the caller's list and originalList a separate copy
         * made here.
         */
        RecordAdapter(Context context, List<DiceRecord> itemList) {
            mContext = context;
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            displayList = itemList;
            originalList = new ArrayList<DiceRecord>();
            originalList.addAll(itemList);
        }
        @Override
        public int getCount() {
            return displayList.size();
        }
        @Override
        public DiceRecord getItem(int i) {
            return displayList.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        /**
         * Only the success mark differs per row among the images, so it is loaded on every bind,
         * while the spot and point icons are loaded once per inflated row.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            MainListHolder holder = null;
            if (convertView == null) {
                holder = new MainListHolder();
                v = inflator.inflate(R.layout.view_dice_all_record_item, null);
                holder.recordIcon = v.findViewById(R.id.recordIcon);
                holder.spotIcon = v.findViewById(R.id.spotIcon);
                holder.pointIcon = v.findViewById(R.id.pointIcon);
                holder.spotNameView = v.findViewById(R.id.spotNameView);
                holder.pointValue = v.findViewById(R.id.pointValue);
                holder.dateView = v.findViewById(R.id.dateView);
                Glide.with(mContext).load(R.drawable.icon_dice_spot_normal).into(holder.spotIcon);
                Glide.with(mContext).load(R.drawable.icon_point_sorghum).into(holder.pointIcon);
                v.setTag(holder);
            } else {
                holder = (MainListHolder)v.getTag();
            }
            final DiceRecord r = displayList.get(position);
            int recordIconResource;
            // is_success exactly 1 shows the success mark; any other value shows the failure mark.
            if (r.isSuccess == 1) {
                recordIconResource = R.drawable.image_record_mark_success;
            } else {
                recordIconResource = R.drawable.image_record_mark_failure;
            }
            Glide.with(mContext).load(recordIconResource).into(holder.recordIcon);
            holder.spotNameView.setText(r.spotName);
            // Point and date are shown exactly as the server's strings, with no formatting.
            holder.pointValue.setText(r.point);
            holder.dateView.setText(r.date);
            return v;
        }
        /**
         * Child views cached per row so recycled rows skip the findViewById lookups.
         */
        class MainListHolder {
            private ImageView recordIcon, spotIcon, pointIcon;
            private TextView spotNameView, pointValue, dateView;
        }
    }

    /**
     * Result callback of uploadSpotRecord: true means loadData may go on to fetch the totals.
     */
    interface RecordListener {
        void onRecordUpload(boolean success);
    }
}
