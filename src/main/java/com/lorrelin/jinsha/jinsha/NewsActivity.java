/*
 * Shows a list of news items fetched from a backend as JSON. onCreate binds the toolbar and state
 * views, then getNewsList shows a progress frame and calls getNews, which enqueues a Volley GET on
 * a shared request queue from a new thread. The response body, or null on a Volley error, comes
 * back through a DataMatchingMethod callback that parses it on the UI thread and hands the items
 * to setList. setList either builds a NewsListAdapter over the items or shows an empty-list
 * message, and tapping a row starts NewsContentActivity with that item's id.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.parent.ImmersiveActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends ImmersiveActivity {
    private Toolbar mToolbar;
    TextView mToolbarTitle;

    ListView newsListView;
    /**
     * Holds the last non-empty list passed to setList; the adapter reads this same list object as
     * its display list.
     */
    ArrayList<News> newsList;
    NewsListAdapter newsListAdapter;

    /**
     * Shared message area for the failure state and the empty-list state; its text switches
     * between network_message and no_news.
     */
    TextView noDataMessage;
    View progressFrame;
    View noDataFrame;
    /**
     * Shown with the network failure message only; setList hides it again for an empty list.
     */
    View retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initBackground();

        getNewsList();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes before the superclass handles Up, so the Up arrow closes this screen the same
        // way back does.
        handleBackAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes through handleBackAction and does not call super.
        handleBackAction();
    }

    private void handleBackAction()
    {
        finish();
    }

    private void initBackground()
    {
        mToolbar = findViewById(R.id.toolbar);
        // Clears the toolbar's built-in title so that only the custom toolbar_title view shows a
        // heading.
        mToolbar.setTitle("");
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("活動快訊");

        setSupportActionBar(mToolbar);
        // getSupportActionBar refers to this toolbar only after setSupportActionBar, so these
        // calls must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        newsListView = findViewById(R.id.newsListView);
        noDataMessage = findViewById(R.id.noDataMessage);
        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);

        // Retry reruns the whole fetch, which first resets the progress and no-data frames.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewsList();
            }
        });
    }

    /**
     * Puts the screen in the loading state, then fetches. Every outcome hides the progress frame
     * and ends in one of three states: the list shown, the no_news message without retry, or the
     * network message with retry.
     */
    private void getNewsList()
    {
        progressFrame.setVisibility(View.VISIBLE);
        noDataFrame.setVisibility(View.GONE);

        getNews(new DataMatchingMethod() {
            @Override
            public void onDataResponse(final String result) {
                // A null result means the Volley error listener fired.
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressFrame.setVisibility(View.GONE);

                            boolean displaySuccess = false;

                            // Any JSONException, such as a missing key or a body that is not JSON,
                            // skips to the failure message below. A RtnCode other than "S" also
                            // leaves displaySuccess false.
                            try {
                                JSONObject object = new JSONObject(result);
                                if ("S".equals(object.getString("RtnCode"))) {

                                    JSONArray data = object.getJSONArray("RtnData");

                                    ArrayList<News> newsInList = new ArrayList<>();

                                    // Each entry must have id, name, publisher and created_time.
                                    // If one key is missing, the whole list is dropped, not just
                                    // that item.
                                    for (int i=0; i<data.length(); i++) {
                                        JSONObject obj = data.getJSONObject(i);
                                        int id = obj.getInt("id");
                                        String title = obj.getString("name");
                                        String source = obj.getString("publisher");
                                        String createdTime = obj.getString("created_time");

                                        newsInList.add(new News(id, title, source, createdTime));
                                    }

                                    // An empty RtnData array becomes null so that setList shows
                                    // the no_news message. This still counts as success, so no
                                    // retry is offered.
                                    if (newsInList.size() <= 0) {
                                        newsInList = null;
                                    }
                                    setList(newsInList);
                                    displaySuccess = true;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (!displaySuccess) {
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
     * Builds the request on a new thread, which only enqueues it on the queue from MySingleton.
     * The callback later receives either the response body or null on any Volley error.
     */
    private void getNews(final DataMatchingMethod onDataObtain, final int retry)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringRequest request = new StringRequest(Request.Method.GET,
                        "https://backend.example/app/api/news/list",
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
                MySingleton.getInstance(NewsActivity.this).addToRequestQueue(request);
            }
        }).start();
    }

    /**
     * Treats null and empty alike as the no-data case. With data, it replaces the adapter
     * entirely, so a retry rebuilds the list instead of appending to it.
     */
    private void setList(final ArrayList<News> newsList)
    {
        if (newsList != null && newsList.size() > 0) {
            this.newsList = newsList;
            newsListAdapter = new NewsListAdapter(this, newsList,
                    new ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Looks the item up by position through the adapter, whose display
                            // list is the same object stored in newsList.
                            if (newsListAdapter != null) {
                                News news = newsListAdapter.getItem(position);
                                if (news != null) {
                                    Intent intent = new Intent(NewsActivity.this, NewsContentActivity.class);
                                    // NewsContentActivity treats a missing id or -1 as invalid and
                                    // closes, so the extra must carry a real id.
                                    intent.putExtra("id", news.getId());
                                    startActivity(intent);
                                }
                            }
                        }
                    });
            newsListView.setAdapter(newsListAdapter);
            newsListView.setVisibility(View.VISIBLE);
        } else {
            noDataMessage.setText(R.string.no_news);
            retry.setVisibility(View.GONE);
            noDataFrame.setVisibility(View.VISIBLE);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Adapter over a list of News. displayList is the caller's list itself, while originalList is
     * a separate copy taken at construction; getCount, getItem and getView read only displayList.
     */
    class NewsListAdapter extends BaseAdapter {
        ArrayList<News> originalList;
        List<News> displayList;

        private Context mContext;
        private LayoutInflater inflator;
        ItemClickListener itemClickListener;

        NewsListAdapter(Context context, List<News> itemList, ItemClickListener itemClickListener)
        {
            mContext = context;
            inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.displayList = itemList;

            this.originalList = new ArrayList<>();
            this.originalList.addAll(itemList);

            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public News getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they do not stay stable across list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MainListHolder holder;
            // The view lookups and the three decor images, which are the same on every row, run
            // only when a row is first inflated. Recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new MainListHolder();
                convertView = inflator.inflate(R.layout.view_news_item, null);

                holder.basedFrame = convertView.findViewById(R.id.basedFrame);
                holder.title = convertView.findViewById(R.id.titleView);
                holder.source = convertView.findViewById(R.id.sourceView);
                holder.date = convertView.findViewById(R.id.dateView);

                holder.leftImage = convertView.findViewById(R.id.leftImage);
                Glide.with(mContext).load(R.drawable.image_event_bg_left).into(holder.leftImage);

                holder.leftIcon = convertView.findViewById(R.id.leftIcon);
                Glide.with(mContext).load(R.drawable.image_event_windliongod_left).into(holder.leftIcon);

                holder.arrowIcon = convertView.findViewById(R.id.arrowIcon);
                Glide.with(mContext).load(R.drawable.icon_arrow_right_orangered).into(holder.arrowIcon);

                convertView.setTag(holder);
            } else {
                holder = (MainListHolder)convertView.getTag();
            }

            // The click listener is reset on every bind because a recycled row may now show a
            // different position. Item taps go through basedFrame instead of the ListView's own
            // item click.
            holder.basedFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            holder.title.setText(displayList.get(position).getName());
            holder.source.setText(displayList.get(position).getPublisher());
            holder.date.setText(displayList.get(position).getDate());

            return convertView;
        }

        /**
         * Caches a row's child views so that recycled rows skip findViewById.
         */
        class MainListHolder {
            private View basedFrame;
            private TextView title, source, date;
            private ImageView leftImage, leftIcon, arrowIcon;
        }
    }
}
