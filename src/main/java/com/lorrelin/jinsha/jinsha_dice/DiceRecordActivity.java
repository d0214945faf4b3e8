/*
 * Shows one player's dice-game record for a single spot, taken from the intent extra
 * "spot_key_id", as two tabs: a summary and a list of recent rolls. Loading runs in a fixed order:
 * loadData first asks uploadSpotRecord to post any locally stored visit rows and delete them once
 * the server accepts them, and only then calls getDiceRecord for the server's record of that spot.
 * The parsed reply fills the summary views and a RecordAdapter of DiceRecord items, then
 * updateTagSelection shows the summary tab. The progress, no-data and record frames are switched
 * so that only one of them is meant to be visible, and the retry view reruns the whole sequence.
 */
package com.lorrelin.jinsha.jinsha_dice;

import android.content.Context;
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

public class DiceRecordActivity extends ImmersiveActivity {

    /**
     * Spot id read from the intent by loadData and reused by getDiceRecord as a query parameter,
     * so getDiceRecord depends on loadData having set it first.
     */
    int spotKeyId;


    Toolbar mToolbar;
    TextView toolbarTitle;
    View noDataFrame, progressFrame, retry, recordFrame;
    View basedFrame,divShadow;

    TextView nameView;
    TextView summaryTextView;
    TextView recordTextView;
    MaterialCardView summaryButton,recordButton;
    ScrollView summaryScroll;


    ImageView summaryValueIcon1,summaryTitleIcon1,summaryTitleIcon2,summaryTitleIcon3,
            summaryTitleIcon4,summaryTitleIcon5;
    ImageView summaryDice1,summaryDice2,summaryDice3,summaryDice4,summaryDice5;
    TextView summaryValue1,summaryValue2,summaryValue3,summaryValue4,summaryValue5;
    TextView summaryBestRecordDate;

    /**
     * Index of the tab whose styling is applied: 0 is summary, 1 is recent records, and the
     * starting -1 matches neither, so the first updateTagSelection call always restyles.
     */
    int currentTag = -1;

    ListView recordListView;
    View recentRecordFrame,noRecentRecordMessage;


    /**
     * Builds the views before loading, because loadData's callbacks write straight into the fields
     * that initialialViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dice_record);
        initialViews();
        loadData();
    }

    /**
     * Closes the activity first so the up arrow returns to the previous screen, then lets the
     * superclass report its own result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Looks up every view the loaders later touch and sets the click handlers; all findViewById
     * results are kept in fields, so any id missing from the layout shows up here as a null field.
     */
    private void initialViews(){
        mToolbar = findViewById(R.id.toolbar);
        // The built-in toolbar title is blanked so that only the separate title TextView shows the
        // fixed heading text.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("在地紀錄");

        basedFrame = findViewById(R.id.basedFrame);
        // Both backgrounds wrap a bitmap from GetRecyclableBitmap.img_catch in a BitmapDrawable
        // tied to this activity's resources.
        basedFrame.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_bg_dicegame_content)));
        divShadow = findViewById(R.id.divShadow);
        divShadow.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_shadow_titlebar)));

        recordFrame = findViewById(R.id.recordFrame);
        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        // Retry reruns loadData from the start, which re-reads the intent and repeats both the
        // upload and the fetch.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // The two cards act as tabs: 0 selects the summary scroll and 1 selects the recent-record
        // frame.
        summaryButton = findViewById(R.id.summaryButton);
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTagSelection(0);
            }
        });
        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTagSelection(1);
            }
        });

        nameView = findViewById(R.id.nameView);
        summaryTextView = findViewById(R.id.summaryTextView);
        recordTextView = findViewById(R.id.recordTextView);
        summaryScroll = findViewById(R.id.summaryScroll);

        recordListView = findViewById(R.id.recordListView);
        recentRecordFrame = findViewById(R.id.recentRecordFrame);
        noRecentRecordMessage = findViewById(R.id.noRecentRecordMessage);


        // These title and value icons never change, so they are loaded once here rather than on
        // every data load.
        summaryValueIcon1 = findViewById(R.id.summaryValueIcon1);
        Glide.with(this).load(R.drawable.icon_point_sorghum).into(summaryValueIcon1);

        summaryTitleIcon1 = findViewById(R.id.summaryTitleIcon1);
        Glide.with(this).load(R.drawable.icon_record_reward_white).into(summaryTitleIcon1);

        summaryTitleIcon2 = findViewById(R.id.summaryTitleIcon2);
        Glide.with(this).load(R.drawable.icon_record_dice_white).into(summaryTitleIcon2);

        summaryTitleIcon3 = findViewById(R.id.summaryTitleIcon3);
        Glide.with(this).load(R.drawable.icon_record_dicewin_white).into(summaryTitleIcon3);

        summaryTitleIcon4 = findViewById(R.id.summaryTitleIcon4);
        Glide.with(this).load(R.drawable.icon_record_pray_white).into(summaryTitleIcon4);

        summaryTitleIcon5 = findViewById(R.id.summaryTitleIcon5);
        Glide.with(this).load(R.drawable.icon_lion_heart_white).into(summaryTitleIcon5);


        summaryDice1 = findViewById(R.id.summaryDice1);
        summaryDice2 = findViewById(R.id.summaryDice2);
        summaryDice3 = findViewById(R.id.summaryDice3);
        summaryDice4 = findViewById(R.id.summaryDice4);
        summaryDice5 = findViewById(R.id.summaryDice5);

        summaryValue1 = findViewById(R.id.summaryValue1);
        summaryValue2 = findViewById(R.id.summaryValue2);
        summaryValue3 = findViewById(R.id.summaryValue3);
        summaryValue4 = findViewById(R.id.summaryValue4);
        summaryValue5 = findViewById(R.id.summaryValue5);

        summaryBestRecordDate = findViewById(R.id.summaryBestRecordDate);

    }

    /**
     * Restyles the two tab cards and shows the matching panel. Any value other than 0 is treated
     * as the record tab. A repeated selection returns early so the colours are not reset again.
     */
    private void updateTagSelection(int selectedTag){
        if (currentTag == selectedTag){
            return;
        }

        // The selected tab gets the deep border colour with a light text background, and the other
        // tab gets a faint border, grey text and a dark translucent background.
        if (selectedTag == 0){
            summaryButton.setStrokeColor(ContextCompat.getColor(this,R.color.dice_record_deep_border));
            summaryTextView.setTextColor(ContextCompat.getColor(this,R.color.dice_record_deep_border));
            summaryTextView.setBackgroundColor(ContextCompat.getColor(this,R.color.dice_record_light_color));

            recordButton.setStrokeColor(ContextCompat.getColor(this,R.color.white_alpha_p20));
            recordTextView.setTextColor(ContextCompat.getColor(this,R.color.gray11));
            recordTextView.setBackgroundColor(ContextCompat.getColor(this,R.color.black_p20));

            summaryScroll.setVisibility(View.VISIBLE);
            recentRecordFrame.setVisibility(View.GONE);

        }else{
            recordButton.setStrokeColor(ContextCompat.getColor(this,R.color.dice_record_deep_border));
            recordTextView.setTextColor(ContextCompat.getColor(this,R.color.dice_record_deep_border));
            recordTextView.setBackgroundColor(ContextCompat.getColor(this,R.color.dice_record_light_color));

            summaryButton.setStrokeColor(ContextCompat.getColor(this,R.color.white_alpha_p20));
            summaryTextView.setTextColor(ContextCompat.getColor(this,R.color.gray11));
            summaryTextView.setBackgroundColor(ContextCompat.getColor(this,R.color.black_p20));

            summaryScroll.setVisibility(View.GONE);
            recentRecordFrame.setVisibility(View.VISIBLE);
        }

        // Both cards are invalidated so the new stroke colours are redrawn straight away.
        summaryButton.invalidate();
        recordButton.invalidate();

        currentTag = selectedTag;
    }


    /**
     * Entry point for loading, used by onCreate and by the retry view. With no spot id in the
     * intent it returns before changing any frame, so the screen stays in whatever state the
     * layout or an earlier load left it.
     */
    private void loadData(){

        spotKeyId = getIntent().getIntExtra("spot_key_id",-1);
        if (spotKeyId == -1){
            return;
        }

        // Only the progress frame is visible while the two network steps run; every later branch
        // hides it and shows either the record frame or the no-data frame.
        progressFrame.setVisibility(View.VISIBLE);
        recordFrame.setVisibility(View.GONE);
        noDataFrame.setVisibility(View.GONE);



        //先上傳所有記錄，再取得紀錄
        uploadSpotRecord(new RecordListener() {
            @Override
            public void onRecordUpload(boolean isComplete) {
                // The fetch runs only after a successful upload. When the upload reports false,
                // the stored record is never requested and the no-data frame is shown.
                if (isComplete){
                    getDiceRecord(new DataJsonMatchingMethod() {
                        @Override
                        public void onDataResponse(JSONObject data) {
                            progressFrame.setVisibility(View.GONE);
                            try{
                                if ("S".equals(data.getString("RtnCode"))){
                                    JSONObject jsonObject =data.getJSONObject("RtnData");
                                    JSONObject summaryObject =jsonObject.getJSONObject("summary");
                                    String spot_name = summaryObject.getString("spot_name");
                                    int point_total = summaryObject.getInt("point_total");
                                    String play_times = summaryObject.getString("play_times");
                                    String success_times = summaryObject.getString("success_times");
                                    String arrive_times = summaryObject.getString("arrive_times");

                                    nameView.setText(spot_name);
                                    // A total of 0 hides the point icon and shows a placeholder
                                    // word in a smaller 16sp font; any other total is shown as its
                                    // number at 20sp. For example, point_total 35 shows the icon
                                    // with "35".
                                    if (point_total == 0){
                                        summaryValueIcon1.setVisibility(View.INVISIBLE);
                                        summaryValue1.setTextSize(16);
                                        summaryValue1.setText("無");
                                    }else{
                                        summaryValueIcon1.setVisibility(View.VISIBLE);
                                        summaryValue1.setTextSize(20);
                                        summaryValue1.setText(Integer.toString(point_total));
                                    }

                                    summaryValue2.setText(play_times);
                                    summaryValue3.setText(success_times);
                                    summaryValue4.setText(arrive_times);

                                    // The best record arrives as a string holding JSON, so it is
                                    // parsed a second time, and its dice_result field is itself a
                                    // JSON array string that needs a third parse.
                                    int has_best_record = summaryObject.getInt("has_best_record");
                                    if (has_best_record == 1){
                                        String best_record = summaryObject.getString("best_record");
                                        JSONObject best_record_object = new JSONObject(best_record);
                                        String dice_result_score = best_record_object.getString("dice_result_score");
                                        String created_time = best_record_object.getString("created_time");

                                        summaryBestRecordDate.setText(created_time);
                                        summaryTitleIcon5.setVisibility(View.VISIBLE);
                                        summaryValue5.setText(dice_result_score);
                                        summaryValue5.setTextSize(20);

                                        String dice_result = best_record_object.getString("dice_result");
                                        JSONArray diceArray = new JSONArray(dice_result);
                                        // Exactly five dice are read. A best record with fewer
                                        // entries throws from getJSONObject and sends the load to
                                        // the no-data frame, while extra entries are ignored. Each
                                        // dice_num goes through getDiceImageResource and is loaded
                                        // into the matching summary slot from
                                        // getSummaryDiceImageView.
                                        for(int i=0; i<5; i++){
                                            JSONObject diceObject = diceArray.getJSONObject(i);
                                            int dice_num = diceObject.getInt("dice_num");
                                            int resourcesId = getDiceImageResource(dice_num);
                                            Glide.with(DiceRecordActivity.this).load(resourcesId).into(getSummaryDiceImageView(i));
                                        }
                                    }else{
                                        // With no best record, the date is cleared, the title icon
                                        // is removed from layout, the value shows the placeholder
                                        // at 16sp, and the five dice images are emptied so dice
                                        // from an earlier load do not stay on screen.
                                        summaryBestRecordDate.setText("");
                                        summaryTitleIcon5.setVisibility(View.GONE);
                                        summaryValue5.setText("無");
                                        summaryValue5.setTextSize(16);

                                        summaryDice1.setImageBitmap(null);
                                        summaryDice2.setImageBitmap(null);
                                        summaryDice3.setImageBitmap(null);
                                        summaryDice4.setImageBitmap(null);
                                        summaryDice5.setImageBitmap(null);
                                    }

                                    // Each server record becomes a DiceRecord. Its dice array is
                                    // sized to that record's own dice_result length, so the number
                                    // of dice per record is not fixed here. For example, three
                                    // entries with dice_num 2, 5, 5 give the array {2, 5, 5}.
                                    List<DiceRecord> recent_records = new ArrayList<>();
                                    JSONArray recordArray = jsonObject.getJSONArray("records");
                                    for(int i=0; i<recordArray.length(); i++){
                                        JSONObject recordObject = recordArray.getJSONObject(i);
                                        int is_success = recordObject.getInt("is_success");
                                        String p_point = recordObject.getString("point");
                                        String p_dice_result_score = recordObject.getString("dice_result_score");
                                        String p_created_time = recordObject.getString("created_time");
                                        String dice_result_record = recordObject.getString("dice_result");

                                        JSONArray diceResultArray = new JSONArray(dice_result_record);
                                        int[] diceIntArray = new int[diceResultArray.length()];
                                        for(int j=0; j<diceResultArray.length(); j++){
                                            int currentDiceNum = diceResultArray.getJSONObject(j).getInt("dice_num");
                                            diceIntArray[j] = currentDiceNum;
                                        }
                                        recent_records.add(new DiceRecord(is_success,p_dice_result_score,p_point,p_created_time,diceIntArray));
                                    }

                                    // An empty record list shows the no-record message instead of
                                    // the list, and in that case no adapter is set.
                                    if (recent_records.size()>0){
                                        RecordAdapter adapter = new RecordAdapter(DiceRecordActivity.this, recent_records);
                                        recordListView.setAdapter(adapter);

                                        noRecentRecordMessage.setVisibility(View.GONE);
                                        recordListView.setVisibility(View.VISIBLE);
                                    }else{
                                        noRecentRecordMessage.setVisibility(View.VISIBLE);
                                        recordListView.setVisibility(View.GONE);
                                    }


                                    // The record frame is shown before the summary tab is
                                    // selected. If the summary tab was already current from an
                                    // earlier load, updateTagSelection returns without changes.
                                    recordFrame.setVisibility(View.VISIBLE);
                                    updateTagSelection(0);
                                }else{
                                    noDataFrame.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                noDataFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }else{
                    progressFrame.setVisibility(View.GONE);
                    noDataFrame.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Callback used by uploadSpotRecord; true means there was nothing to upload or the server
     * accepted the upload, and false covers every failure path.
     */
    interface  RecordListener{
        void onRecordUpload(boolean isComplete);
    }

    /**
     * Posts the locally stored visit data for the current user, then reports through the listener
     * exactly once on each path: no user id above 0 gives false, no local data gives true, and the
     * server reply or a Volley error decides otherwise. Any exception while reading the user or
     * the local data also reports false.
     */
    private void uploadSpotRecord(RecordListener recordListener){
        try{
            long userId = StaticVarRestore.getUser(this).getUserId();
            if (userId > 0){
                //先把所有的記錄上傳

                final JSONObject stageVisitData = CallDBSQLMethod.getStageVisitCountData(this,userId);
                // A null result from getStageVisitCountData is treated as having nothing to send,
                // so loading goes straight on to the fetch.
                if (stageVisitData != null ) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            "https://api.example/jinsha/api/user/collect/record/upload", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            boolean isSuccess = false;
                            try{
                                JSONObject response = new JSONObject(res);
                                if(response.getString("RtnCode").equals("S")){
                                    //回傳成功時，將資料從SQL中移除
                                    Log.i("DICE","deleteSpotRecord");
                                    // Only the rows listed in the JSON that was actually sent are
                                    // deleted, one spot_visit_record row per spot_visit_id. Rows
                                    // stored after the request was built stay for the next upload.
                                    JSONArray dataArray = stageVisitData.getJSONArray("data_array");
                                    for (int i=0; i<dataArray.length(); i++){
                                        JSONObject currentObject = dataArray.getJSONObject(i);
                                        int spotVisitId = currentObject.getInt("spot_visit_id");
                                        CallDBSQLMethod.clearTableData(DiceRecordActivity.this, "spot_visit_record"," where spot_visit_id = "+ spotVisitId);
                                    }

                                    // Success is set only after every row has been deleted. An
                                    // exception partway through skips this line, so the listener
                                    // gets false even though some rows may already be gone.
                                    isSuccess = true;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                            recordListener.onRecordUpload(isSuccess);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            recordListener.onRecordUpload(false);
                        }
                    }) {
                        // The body is the JSON text of the local data, sent with a JSON content
                        // type instead of Volley's default form encoding; getBytes uses the
                        // platform default charset.
                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            return stageVisitData.toString().getBytes();
                        }
                    };

                    MySingleton.getInstance(DiceRecordActivity.this).addToRequestQueue(stringRequest);
                }else{
                    recordListener.onRecordUpload(true);
                }
            }else{
                recordListener.onRecordUpload(false);
            }
        }catch (Exception e) {
            e.printStackTrace();
            recordListener.onRecordUpload(false);
        }
    }


    /**
     * Sends a GET for the current spot's record, with the user token and spotKeyId added to the
     * URL as query parameters by ApiConnection.addGetDataToUrl. The callback gets the parsed JSON
     * on success and null on any Volley error, and the caller tells the two apart.
     */
    private void getDiceRecord(DataJsonMatchingMethod method){
        UserObject userObject = StaticVarRestore.getUser(this);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_token", userObject.getUserToken()));
        params.add(new BasicNameValuePair("spot_key_id", Integer.toString(spotKeyId)));
        String query = ApiConnection.addGetDataToUrl("https://api.example/jinsha/api/activity/dicegame/user/spot/record", params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, query, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                method.onDataResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                method.onDataResponse(null);
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Maps a position from 0 to 4 to one of the five summary dice views; any other index gives
     * null.
     */
    private ImageView getSummaryDiceImageView(int index){
        switch (index){
            case 0:
                return summaryDice1;
            case 1:
                return summaryDice2;
            case 2:
                return summaryDice3;
            case 3:
                return summaryDice4;
            case 4:
                return summaryDice5;
        }
        return null;
    }

    /**
     * Maps a die face value from 1 to 6 to its drawable. Any other value gives -1, and that value
     * is then handed to Glide as a resource id.
     */
    private int getDiceImageResource(int dice_num){
        switch (dice_num){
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
        return -1;
    }



    /**
     * One row of the recent-record list. Score, point and date are kept as the strings the server
     * sent, and diceNum holds the face values in their received order.
     */
    class DiceRecord {
        int isSuccess;
        String score;
        String point;
        String date;
        int[] diceNum;

        DiceRecord(int isSuccess, String score,String point,String date,int[] diceNum){
            this.isSuccess = isSuccess;
            this.score = score;
            this.point = point;
            this.date = date;
            this.diceNum = diceNum;

        }
    }





    /**
     * List adapter over the recent records. It reads from the list it was given, not from a copy,
     * so getCount and getView follow that list.
     */
    class RecordAdapter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater inflator;
        List<DiceRecord> displayList;
        ArrayList<DiceRecord> originalList;

        RecordAdapter(Context context, List<DiceRecord> itemList){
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
        public DiceRecord getItem(int position) {
            return displayList.get(position);
        }

        /**
         * Rows have no server id, so the position is used as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a newly inflated row looks up its child views once and
         * stores them in the row's tag, and a recycled row reads them back from the tag instead of
         * searching again.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MainListHolder mainListHolder;
            if (convertView == null) {
                mainListHolder = new MainListHolder();
                // The row is inflated without a parent, so any layout parameters set on the item
                // layout's root are not applied.
                convertView = inflator.inflate(R.layout.view_dice_record_item, null);

                mainListHolder.recordIcon = convertView.findViewById(R.id.recordIcon);
                mainListHolder.scoreIcon = convertView.findViewById(R.id.scoreIcon);
                mainListHolder.pointIcon = convertView.findViewById(R.id.pointIcon);

                mainListHolder.scoreValue = convertView.findViewById(R.id.scoreValue);
                mainListHolder.pointValue = convertView.findViewById(R.id.pointValue);

                mainListHolder.dateView = convertView.findViewById(R.id.dateView);

                mainListHolder.dice1 = convertView.findViewById(R.id.dice1);
                mainListHolder.dice2 = convertView.findViewById(R.id.dice2);
                mainListHolder.dice3 = convertView.findViewById(R.id.dice3);
                mainListHolder.dice4 = convertView.findViewById(R.id.dice4);
                mainListHolder.dice5 = convertView.findViewById(R.id.dice5);


                // The score and point icons are the same on every row, so they are loaded only
                // when a row is first inflated and are kept on recycled rows.
                Glide.with(mContext).load(R.drawable.icon_lion_heart_white).into(mainListHolder.scoreIcon);
                Glide.with(mContext).load(R.drawable.icon_point_sorghum).into(mainListHolder.pointIcon);


                convertView.setTag(mainListHolder);
            } else {
                mainListHolder = (MainListHolder) convertView.getTag();
            }


            DiceRecord recordItem = displayList.get(position);

            // is_success equal to 1 picks the success mark, and any other value, including 0,
            // picks the failure mark.
            int resourcesId = recordItem.isSuccess == 1 ? R.drawable.image_record_mark_success :R.drawable.image_record_mark_failure;
            Glide.with(mContext).load(resourcesId).into(mainListHolder.recordIcon);

            mainListHolder.scoreValue.setText(recordItem.score);
            mainListHolder.pointValue.setText(recordItem.point);
            mainListHolder.dateView.setText(recordItem.date);

            // Fills the first dice slots in order, up to as many as the record has dice. For
            // example, a three-dice record sets dice1 to dice3 only, and entries past the fifth
            // fall through the switch and are not shown.
            for(int i=0; i<recordItem.diceNum.length; i++){
                int diceResId = getDiceImageResource(recordItem.diceNum[i]);
                switch (i){
                    case 0:
                        Glide.with(mContext).load(diceResId).into(mainListHolder.dice1);
                        break;
                    case 1:
                        Glide.with(mContext).load(diceResId).into(mainListHolder.dice2);
                        break;
                    case 2:
                        Glide.with(mContext).load(diceResId).into(mainListHolder.dice3);
                        break;
                    case 3:
                        Glide.with(mContext).load(diceResId).into(mainListHolder.dice4);
                        break;
                    case 4:
                        Glide.with(mContext).load(diceResId).into(mainListHolder.dice5);
                        break;
                }
            }

            return convertView;
        }

        /**
         * Holds the child views of one row so that getView does not repeat findViewById for
         * recycled rows.
         */
        class MainListHolder{
            private ImageView recordIcon;
            private ImageView scoreIcon;
            private ImageView pointIcon;

            private ImageView dice1,dice2,dice3,dice4,dice5;


            private TextView scoreValue;
            private TextView pointValue;
            private TextView dateView;
        }

    }



}
