/*
 * Shows the signed-in user's dice-arena play history. onCreate binds the views and then calls
 * loadData. getDiceRecord sends a GET request carrying the stored user token through the shared
 * Volley queue, and hands the callback either the reply object or null. The callback fills the
 * summary count and parses each record into a DiceRecord, which RecordAdapter draws as one list
 * row. getDiceImageResource maps each die value to a drawable. Each load first shows only the
 * progress frame, and the reply then replaces it with either the record frame or the no-data
 * frame.
 */
package com.lorrelin.jinsha.jinsha_dice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DiceArenaRecordActivity extends ImmersiveActivity {
    View basedFrame, divShadow;
    Toolbar mToolbar;
    TextView toolbarTitle;
    /**
     * The progress, record and no-data frames are toggled against each other by loadData to show
     * the loading, success and failure states.
     */
    View recordFrame, progressFrame, noDataFrame, retry;
    ImageView titleIconView;
    TextView titleValue;
    ListView recordListView;
    /**
     * noRecentRecordMessage replaces the list inside the record frame when the reply holds an
     * empty records array.
     */
    View recentRecordFrame, noRecentRecordMessage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dice_arena_record);
        // initialViews must run first, because loadData immediately sets the visibility of frames
        // that are only assigned there.
        initialViews();
        loadData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The activity is finished before the superclass handles the up action, so pressing up
        // always closes this screen.
        finish();
        return super.onSupportNavigateUp();
    }

    private void initialViews() {
        mToolbar = findViewById(R.id.toolbar);
        // The built-in toolbar title is blanked so that only the separate toolbarTitle text view
        // shows a heading.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("爭霸紀錄");
        basedFrame = findViewById(R.id.basedFrame);
        // Both backgrounds are bitmaps from GetRecyclableBitmap.img_catch, wrapped in
        // BitmapDrawable so they can be set as view backgrounds.
        basedFrame.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_dicegame_content)));
        divShadow = findViewById(R.id.divShadow);
        divShadow.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_shadow_titlebar)));
        recordFrame = findViewById(R.id.recordFrame);
        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        // Retry reruns the whole load, which first resets the frames to the progress state before
        // the new request goes out.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        titleIconView = (ImageView) findViewById(R.id.titleIconView);
        titleValue = (TextView) findViewById(R.id.titleValue);
        recordListView = (ListView) findViewById(R.id.recordListView);
        recentRecordFrame = findViewById(R.id.recentRecordFrame);
        noRecentRecordMessage = findViewById(R.id.noRecentRecordMessage);
        Glide.with(this).load(R.drawable.icon_record_dice_white).into(titleIconView);
    }

    /**
     * Puts the screen in the loading state, then requests the records. The anonymous callback
     * decides the final state from the reply, so a later call to this method (from retry) fully
     * redraws the screen.
     */
    private void loadData() {
        progressFrame.setVisibility(View.VISIBLE);
        recordFrame.setVisibility(View.GONE);
        noDataFrame.setVisibility(View.GONE);
        getDiceRecord(new DataJsonMatchingMethod() {
            @Override
            public void onDataResponse(JSONObject obj) {
                // The progress frame is hidden before parsing, so it disappears on every outcome,
                // including failures caught below.
                progressFrame.setVisibility(View.GONE);
                try {
                    // Only an RtnCode of "S" counts as success, and any other code shows the
                    // no-data frame. A null obj from a network error makes getString throw, which
                    // the catch below also turns into the no-data frame.
                    if ("S".equals(obj.getString("RtnCode"))) {
                        // 爭霸紀錄
                        JSONObject rtnData = obj.getJSONObject("RtnData");
                        JSONObject summary = rtnData.getJSONObject("summary");
                        String play_times = summary.getString("play_times");
                        // play_times is read as a string and shown unchanged, so the server
                        // decides its format.
                        titleValue.setText(play_times);
                        List<DiceRecord> recordList = new ArrayList<>();
                        JSONArray records = rtnData.getJSONArray("records");
                        for (int j = 0; j < records.length(); j++) {
                            JSONObject record = records.getJSONObject(j);
                            String name = record.getString("name");
                            String rank = record.getString("rank");
                            int is_rank_top = record.getInt("is_rank_top");
                            int is_finish = record.getInt("is_finish");
                            String dice_result_score = record.getString("dice_result_score");
                            // dice_result is a string that itself holds a JSON array, so it is
                            // parsed a second time. For example
                            // "[{\"dice_num\":3},{\"dice_num\":5}]" gives diceNums {3, 5}, in
                            // array order.
                            String dice_result = record.getString("dice_result");
                            JSONArray diceResults = new JSONArray(dice_result);
                            int[] diceNums = new int[diceResults.length()];
                            for (int k = 0; k < diceResults.length(); k++)
                                diceNums[k] = diceResults.getJSONObject(k).getInt("dice_num");
                            recordList.add(new DiceRecord(name, rank, is_rank_top, is_finish, dice_result_score, diceNums));
                        }
                        // An empty records array still counts as success: the record frame is
                        // shown with the no-recent-records message instead of the list.
                        if (recordList.size() > 0) {
                            RecordAdapter adapter = new RecordAdapter(DiceArenaRecordActivity.this, recordList);
                            recordListView.setAdapter(adapter);
                            noRecentRecordMessage.setVisibility(View.GONE);
                            recordListView.setVisibility(View.VISIBLE);
                        } else {
                            noRecentRecordMessage.setVisibility(View.VISIBLE);
                            recordListView.setVisibility(View.GONE);
                        }
                        recordFrame.setVisibility(View.VISIBLE);
                    } else {
                        noDataFrame.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noDataFrame.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Appends user_token as a query parameter with ApiConnection.addGetDataToUrl and queues a GET
     * through the MySingleton request queue. Success passes the JSON body to the callback, and any
     * Volley error passes null, so the callback must treat null as failure. Volley delivers both
     * on the main thread, which lets the callback touch views directly.
     */
    private void getDiceRecord(final DataJsonMatchingMethod onDataObtain) {
        UserObject userObject = StaticVarRestore.getUser(this);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_token", userObject.getUserToken()));

        String urlGetRecord = ApiConnection.addGetDataToUrl("https://service.example/api/activity/dicegame/arena/user/record", params);
        JsonObjectRequest jsonObjectGetRecord = new JsonObjectRequest(Request.Method.GET, urlGetRecord,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onDataObtain.onDataResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDataObtain.onDataResponse(null);
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectGetRecord);
    }

    /**
     * One parsed arena record. isRankTop and isFinish are compared only against 1 by the adapter,
     * so any other value counts as false. score and rank stay as the server's strings.
     */
    class DiceRecord {
        String name;
        String rank;
        int isRankTop;
        int isFinish;
        String score;
        int[] diceNum;

        DiceRecord(String name, String rank, int isRankTop, int isFinish, String score, int[] diceNum) {
            this.name = name;
            this.rank = rank;
            this.isRankTop = isRankTop;
            this.isFinish = isFinish;
            this.score = score;
            this.diceNum = diceNum;
        }
    }

    /**
     * Adapts parsed records to list rows. displayList is the same list object the caller passed,
     * while originalList is a separate copy made at construction.
     */
    class RecordAdapter extends BaseAdapter {
        private LayoutInflater inflator;
        private Context mContext;
        List<DiceRecord> displayList;
        ArrayList<DiceRecord> originalList;

        RecordAdapter(Context context, List<DiceRecord> list) {
            this.mContext = context;
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            displayList = list;
            originalList = new ArrayList<>();
            originalList.addAll(list);
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public DiceRecord getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since records carry no id of their own.
            return position;
        }

        /**
         * Caches the row's child views in the row's tag so that recycled rows skip the
         * findViewById lookups.
         */
        class MainListHolder {
            private TextView nameView;
            private ImageView rankIcon;
            private TextView rankValue;
            private ImageView scoreIcon;
            private TextView scoreValue;
            private ImageView dice1, dice2, dice3, dice4, dice5, dice6, dice7, dice8, dice9, dice10;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MainListHolder holder;
            View rowView;
            // A fresh row is inflated only when the ListView offers no recycled view. The
            // lion-heart score icon is loaded just once here because it is the same on every row,
            // so recycled rows keep it.
            if (convertView == null) {
                holder = new MainListHolder();
                rowView = inflator.inflate(R.layout.view_dice_arena_record_item, null);
                holder.nameView = (TextView) rowView.findViewById(R.id.nameView);
                holder.rankIcon = (ImageView) rowView.findViewById(R.id.rankIcon);
                holder.rankValue = (TextView) rowView.findViewById(R.id.rankValue);
                holder.scoreIcon = (ImageView) rowView.findViewById(R.id.scoreIcon);
                holder.scoreValue = (TextView) rowView.findViewById(R.id.scoreValue);
                holder.dice1 = (ImageView) rowView.findViewById(R.id.dice1);
                holder.dice2 = (ImageView) rowView.findViewById(R.id.dice2);
                holder.dice3 = (ImageView) rowView.findViewById(R.id.dice3);
                holder.dice4 = (ImageView) rowView.findViewById(R.id.dice4);
                holder.dice5 = (ImageView) rowView.findViewById(R.id.dice5);
                holder.dice6 = (ImageView) rowView.findViewById(R.id.dice6);
                holder.dice7 = (ImageView) rowView.findViewById(R.id.dice7);
                holder.dice8 = (ImageView) rowView.findViewById(R.id.dice8);
                holder.dice9 = (ImageView) rowView.findViewById(R.id.dice9);
                holder.dice10 = (ImageView) rowView.findViewById(R.id.dice10);
                Glide.with(mContext).load(R.drawable.icon_lion_heart_white).into(holder.scoreIcon);
                rowView.setTag(holder);
            } else {
                holder = (MainListHolder) convertView.getTag();
                rowView = convertView;
            }
            DiceRecord diceRecord = displayList.get(position);
            holder.nameView.setText(diceRecord.name);
            // Three cases: finished and top-ranked shows a yellow icon and text with the rank;
            // finished but not top shows white with the rank; unfinished shows white with "--" in
            // place of the rank. isRankTop is ignored while a record is unfinished.
            if (diceRecord.isFinish == 1) {
                if (diceRecord.isRankTop == 1) {
                    Glide.with(mContext).load(R.drawable.icon_record_rank_yellow).into(holder.rankIcon);
                    holder.rankValue.setTextColor(ContextCompat.getColor(mContext, R.color.dice_arena_yellow));
                    holder.rankValue.setText("排名 " + diceRecord.rank);
                } else {
                    Glide.with(mContext).load(R.drawable.icon_record_rank_white).into(holder.rankIcon);
                    holder.rankValue.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    holder.rankValue.setText("排名 " + diceRecord.rank);
                }
            } else {
                Glide.with(mContext).load(R.drawable.icon_record_rank_white).into(holder.rankIcon);
                holder.rankValue.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.rankValue.setText("排名 --");
            }
            // score is set on every call, so a recycled row never keeps an earlier row's score.
            holder.scoreValue.setText(diceRecord.score);
            // Each dice number fills the slot matching its position. Only the first ten dice have
            // views. Slots are cleared first so a reused row keeps no earlier dice.
            for (ImageView diceView : new ImageView[]{holder.dice1, holder.dice2, holder.dice3, holder.dice4, holder.dice5,
                    holder.dice6, holder.dice7, holder.dice8, holder.dice9, holder.dice10}) {
                Glide.with(mContext).clear(diceView);
            }
            // Index i picks slot i+1. For example diceNum {2, 6} puts the value-2 image in dice1
            // and the value-6 image in dice2, while dice3 to dice10 stay cleared. Indexes from 10
            // upward fall to the default case and are not drawn.
            for (int i = 0; i < diceRecord.diceNum.length; i++) {
                int diceImg = getDiceImageResource(diceRecord.diceNum[i]);
                switch (i) {
                    case 0:
                        Glide.with(mContext).load(diceImg).into(holder.dice1);
                        break;
                    case 1:
                        Glide.with(mContext).load(diceImg).into(holder.dice2);
                        break;
                    case 2:
                        Glide.with(mContext).load(diceImg).into(holder.dice3);
                        break;
                    case 3:
                        Glide.with(mContext).load(diceImg).into(holder.dice4);
                        break;
                    case 4:
                        Glide.with(mContext).load(diceImg).into(holder.dice5);
                        break;
                    case 5:
                        Glide.with(mContext).load(diceImg).into(holder.dice6);
                        break;
                    case 6:
                        Glide.with(mContext).load(diceImg).into(holder.dice7);
                        break;
                    case 7:
                        Glide.with(mContext).load(diceImg).into(holder.dice8);
                        break;
                    case 8:
                        Glide.with(mContext).load(diceImg).into(holder.dice9);
                        break;
                    case 9:
                        Glide.with(mContext).load(diceImg).into(holder.dice10);
                        break;
                    default:
                        break;
                }
            }
            return rowView;
        }
    }

    /**
     * Maps die values 1 to 6 to their show images. Any other value, including 0 or a negative
     * number, returns -1, which getView passes to Glide unchanged.
     */
    private int getDiceImageResource(int diceNum) {
        switch (diceNum) {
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
}
