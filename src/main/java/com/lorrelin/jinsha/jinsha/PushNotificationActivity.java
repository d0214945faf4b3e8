package com.lorrelin.jinsha.jinsha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.parent.ImmersiveActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the message list from the list endpoint. Messages with an id above the stored "push_id"
 * are shown as new. Every bottom-toolbar button replaces this screen instead of stacking on it.
 */
public class PushNotificationActivity extends ImmersiveActivity {

    /**
     * The adapter calls this to hand a tapped row back to the activity, which then opens the
     * detail screen.
     */
    interface MessageClickListener {
        void onClick(PushNotification pushNotification);
    }

    View bottomBar;
    View bottomBarShadow;

    View toolbarHomeBtn;
    View toolbarGameBtn;
    View toolbarSettingBtn;

    ImageView toolbarHomeIcon;
    ImageView toolbarGameIcon;
    ImageView toolbarNotificationIcon;
    ImageView toolbarSettingIcon;

    ListView messageListView;
    TextView noDataMessage;

    View progressFrame;
    View noDataFrame;
    View retry;

    MessageListAdapter messageListAdapter;
    ArrayList<PushNotification> messageList;

    /**
     * Refetches the whole list when an "action_push_notification_update" local broadcast arrives,
     * so new messages appear while this screen is open.
     */
    BroadcastReceiver pushNotificationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMessageList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);
        // Both init methods must run before getMessageList, which uses progressFrame, noDataFrame
        // and retry right away.
        initialToolbar();
        initBackground();
        getMessageList();
    }

    @Override
    protected void onResume() {

        // The receiver is removed only in onDestroy, so broadcasts that arrive while the activity
        // is stopped still trigger a refetch.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationUpdateReceiver,
                new IntentFilter("action_push_notification_update"));

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Back always goes to HomeActivity, not to the previous screen. Zero transition animations
     * make it look like a tab switch, and finish() keeps this screen off the back stack.
     */
    private void handleBackAction() {
        Intent activity = new Intent(PushNotificationActivity.this, HomeActivity.class);
        startActivity(activity);
        overridePendingTransition(0, 0);
        finish();
    }

    private void initialToolbar() {

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_toolbar_stone)));

        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        bottomBarShadow.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_shadow_toolbar)));

        toolbarHomeIcon = findViewById(R.id.toolbarHomeIcon);
        Glide.with(this).load(R.drawable.icon_toolbar_home).into(toolbarHomeIcon);

        toolbarGameIcon = findViewById(R.id.toolbarGameIcon);
        Glide.with(this).load(R.drawable.icon_toolbar_game).into(toolbarGameIcon);

        toolbarNotificationIcon = findViewById(R.id.toolbarNotificationIcon);
        Glide.with(this).load(R.drawable.icon_toolbar_bell).into(toolbarNotificationIcon);

        toolbarSettingIcon = findViewById(R.id.toolbarSettingIcon);
        Glide.with(this).load(R.drawable.icon_toolbar_settings).into(toolbarSettingIcon);

        toolbarHomeBtn = findViewById(R.id.toolbarHomeBtn);
        toolbarGameBtn = findViewById(R.id.toolbarGameBtn);
        toolbarSettingBtn = findViewById(R.id.toolbarSettingBtn);

        // No listener is set for the notification tab because it is the current screen. Each other
        // tab starts its screen and finishes this one.
        toolbarHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(PushNotificationActivity.this, HomeActivity.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        toolbarGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(PushNotificationActivity.this, GameHomeActivity.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        toolbarSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(PushNotificationActivity.this, SettingsActivity.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    private void initBackground() {

        messageListView = findViewById(R.id.messageListView);
        noDataMessage = findViewById(R.id.noDataMessage);

        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessageList();
            }
        });
    }

    /**
     * Every fetch (first load, retry and broadcast) shows the spinner and hides the error frame
     * before the request goes out.
     */
    private void getMessageList() {

        progressFrame.setVisibility(View.VISIBLE);
        noDataFrame.setVisibility(View.GONE);

        getPushNotification(new DataMatchingMethod() {
            @Override
            public void onDataResponse(final String result) {
                // A null result means the request failed, because the error listener passes null.
                if (result != null) {
                    // The UI is updated through runOnUiThread, so it works whatever thread the
                    // queue delivers the callback on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressFrame.setVisibility(View.GONE);

                            try {
                                ArrayList<PushNotification> pushNotifications = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(result);

                                SharedPreferences pushNotificationSaveID =
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // The default of -1 means that on the first load every message
                                // with an id of 0 or more counts as unread.
                                int oldInstantNewsID = pushNotificationSaveID.getInt("push_id", -1);
                                // Starting from the stored value means "push_id" never goes down,
                                // even for an empty list or a list of only older ids.
                                int biggestId = oldInstantNewsID;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    int id = jsonObject.getInt("id");
                                    String title = jsonObject.getString("title");
                                    String content = jsonObject.getString("content");
                                    String time = jsonObject.getString("time");

                                    // Messages up to the last stored id count as already seen
                                    boolean isRead = id <= oldInstantNewsID;

                                    pushNotifications.add(
                                            new PushNotification(id, title, content, time, isRead ? 1 : 0));

                                    if (id > biggestId) {
                                        biggestId = id;
                                    }
                                }

                                // The highest id is saved as soon as parsing succeeds, so messages
                                // marked new on this load show as read on the next one.
                                SharedPreferences.Editor editor = pushNotificationSaveID.edit();
                                editor.putInt("push_id", biggestId);
                                editor.putBoolean("news", false);
                                editor.apply();

                                // An empty array is passed as null, so setList shows the "no
                                // notifications" text instead of an empty list.
                                setList(pushNotifications.size() <= 0 ? null : pushNotifications);

                            } catch (JSONException e) {
                                // A body that isn't the expected JSON array is handled like a
                                // network failure, with the error text and a retry button.
                                e.printStackTrace();

                                noDataMessage.setText(R.string.network_message);
                                retry.setVisibility(View.VISIBLE);
                                noDataFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    progressFrame.setVisibility(View.GONE);
                    noDataMessage.setText(R.string.network_message);
                    retry.setVisibility(View.VISIBLE);
                    noDataFrame.setVisibility(View.VISIBLE);
                }
            }
        }, 0);
    }

    /**
     * Queues a GET for the full list from a new thread. The callback receives the response body,
     * or null on any Volley error.
     */
    private void getPushNotification(final DataMatchingMethod onDataObtain, final int retry) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String request_uri = "https://news-service.example/app/api/instantMessage/list";

                StringRequest stringRequest = new StringRequest(Request.Method.GET, request_uri,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                });

                MySingleton.getInstance(PushNotificationActivity.this).addToRequestQueue(stringRequest);
            }
        }).start();
    }

    /**
     * Null or empty shows the "no notifications" text. Retry is hidden because this path means the
     * fetch itself succeeded.
     */
    private void setList(final ArrayList<PushNotification> pushNotifications) {
        if (pushNotifications != null && pushNotifications.size() > 0) {
            messageList = pushNotifications;
            // Each fetch builds a new adapter, so unread marks come from the latest "push_id"
            // comparison.
            messageListAdapter = new MessageListAdapter(this, pushNotifications, new MessageClickListener() {
                @Override
                public void onClick(PushNotification pushNotification) {
                    if (pushNotification != null) {
                        Intent activity = new Intent(PushNotificationActivity.this, PushNotificationContent.class);
                        // The detail screen closes at once if this extra is missing or -1.
                        activity.putExtra("id", pushNotification.getId());
                        startActivity(activity);
                    }
                }
            });
            messageListView.setAdapter(messageListAdapter);
            messageListView.setVisibility(View.VISIBLE);
        } else {
            noDataMessage.setText(R.string.message_no_push_notification);
            retry.setVisibility(View.GONE);
            noDataFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * displayList is the caller's list itself. originalList is a separate ArrayList, but it holds
     * the same PushNotification objects.
     */
    class MessageListAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflator;

        List<PushNotification> displayList;
        ArrayList<PushNotification> originalList;

        MessageClickListener messageClickListener;

        MessageListAdapter(Context context, List<PushNotification> itemList, MessageClickListener messageClickListener) {
            mContext = context;
            inflator = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.displayList = itemList;
            this.originalList = new ArrayList<>();
            originalList.addAll(itemList);
            this.messageClickListener = messageClickListener;
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public PushNotification getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, not the message id.
            return position;
        }

        /**
         * Marks the message with this id as read in both lists and redraws. If an id occurs more
         * than once, the last match is used.
         */
        public void updateNews(int push_id) {

            int originIndex = 0;
            for (PushNotification pushNotification : originalList) {
                if (pushNotification.getId() == push_id) {
                    originIndex = originalList.indexOf(pushNotification);
                }
            }

            int displayIndex = 0;
            for (PushNotification pushNotification : displayList) {
                if (pushNotification.getId() == push_id) {
                    displayIndex = displayList.indexOf(pushNotification);
                }
            }

            originalList.get(originIndex).setNewsRead();
            displayList.get(displayIndex).setNewsRead();
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final MainListHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and the holder
            // saves repeated findViewById calls.
            if (view == null) {
                holder = new MainListHolder();
                view = inflator.inflate(R.layout.view_message_list_item, null);

                holder.basedFrame = view.findViewById(R.id.basedFrame);
                holder.title = view.findViewById(R.id.title);
                holder.content = view.findViewById(R.id.content);
                holder.date = view.findViewById(R.id.date);
                holder.news = view.findViewById(R.id.news);

                view.setTag(holder);
            } else {
                holder = (MainListHolder) view.getTag();
            }

            holder.title.setText(displayList.get(position).getTitle());
            holder.content.setText(displayList.get(position).getContent());
            holder.date.setText(displayList.get(position).getDate());

            // getNews() == 0 means unread (isRead ? 1 : 0 when the list is built), which shows the
            // "news" badge.
            if (displayList.get(position).getNews() == 0) {
                holder.news.setVisibility(View.VISIBLE);
            } else {
                holder.news.setVisibility(View.GONE);
            }

            // The listener is reset on every bind, so a recycled row reports its current position,
            // not the one it was first built for.
            holder.basedFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageClickListener.onClick(displayList.get(position));
                }
            });

            return view;
        }

        class MainListHolder {
            private View basedFrame;

            private TextView title;
            private TextView content;
            private TextView date;
            private TextView news;
        }
    }
}
