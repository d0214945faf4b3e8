/*
 * Shows one news item whose id arrives as an int intent extra, and closes at once if the extra is
 * missing or -1. getNews shows the progress frame and calls getNewsContent, which enqueues a
 * Volley GET with the id as a query parameter from a new thread; the body, or null on error, is
 * parsed on the UI thread. A successful parse fills the title, source, date and content views.
 * When the image field holds a non-empty JSON array of URLs, it also builds a swipeable pager with
 * one indicator dot per image. Tapping a page opens ImagePagerActivity on that image, and failures
 * show a message with a retry that refetches the stored id.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.ExtendedViewPager;
import com.lorrelin.jinsha.bitmap.ImagePagerActivity;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsContentActivity extends ImmersiveActivity {
    private Toolbar mToolbar;
    TextView mToolbarTitle;

    TextView title;
    TextView source;
    TextView date;
    TextView content;

    TextView noDataMessage;
    View progressFrame;
    View noDataFrame;
    View retry;

    View imageFrame;
    ExtendedViewPager viewPager;
    ImagePagerAdapter imageAdapter;
    LinearLayout imageSelectionFrame;
    /**
     * One dot per pager page, in page order; updatePagerSelectedViews relies on a dot's list index
     * matching its page index.
     */
    ArrayList<ImageView> imageSelectionViews;

    /**
     * Kept so that the retry listener can refetch the same item.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_content);
        initBackground();

        boolean fetch = false;

        if (getIntent() != null) {
            // -1 is both the default and the rejected value, so a missing extra and an explicit -1
            // are treated alike: the activity finishes without fetching.
            if (getIntent().getIntExtra("id", -1) != -1) {
                fetch = true;

                id = getIntent().getIntExtra("id", -1);
                getNews(id);
            }
        }
        if (!fetch) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes before letting the superclass handle Up.
        handleBackAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    private void handleBackAction()
    {
        finish();
    }

    private void initBackground()
    {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("活動內容");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        title = findViewById(R.id.title);
        source = findViewById(R.id.source);
        date = findViewById(R.id.date);
        content = findViewById(R.id.content);

        noDataMessage = findViewById(R.id.noDataMessage);
        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);

        // Reads the id field at click time; onCreate set it before the first fetch.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNews(id);
            }
        });

        imageFrame = findViewById(R.id.imgFrame);
        viewPager = findViewById(R.id.view_pager);
        imageSelectionFrame = findViewById(R.id.imageSelectionFrame);
    }

    /**
     * A null result and a parse failure both end in the same network message with retry. The
     * progress frame is hidden first in every case.
     */
    private void getNews(int id)
    {
        progressFrame.setVisibility(View.VISIBLE);
        noDataFrame.setVisibility(View.GONE);

        getNewsContent(new DataMatchingMethod() {
            @Override
            public void onDataResponse(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean displaySuccess = false;
                        progressFrame.setVisibility(View.GONE);

                        if (result != null) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // A RtnCode other than "S" leaves displaySuccess false and shows
                                // the failure state.
                                if ("S".equals(object.getString("RtnCode"))) {
                                    JSONObject newsObj = object.getJSONObject("RtnData");

                                    String title, source, date, content, image;
                                    title = newsObj.getString("name");
                                    image = newsObj.getString("image");
                                    content = newsObj.getString("content");
                                    source = newsObj.getString("publisher");
                                    date = newsObj.getString("created_time");

                                    // "image" holds a JSON array of image URLs
                                    if (image != null && image.length() > 0) {
                                        // The string itself is parsed as JSON. If it is not a
                                        // valid array, the JSONException skips the text
                                        // assignments below, so the retry state appears and
                                        // nothing is filled. An empty array builds no pager and
                                        // leaves the image frame hidden.
                                        JSONArray jsonArray = new JSONArray(image);
                                        if (jsonArray.length() > 0) {

                                            String imageKey[] = new String[jsonArray.length()];
                                            for (int i=0; i<jsonArray.length(); i++) {
                                                imageKey[i] = jsonArray.getString(i);
                                            }

                                            initialImagePager(imageKey);
                                        }
                                    }

                                    // Qualified with the activity because the local strings of the
                                    // same names shadow the view fields.
                                    NewsContentActivity.this.title.setText(title);
                                    NewsContentActivity.this.source.setText(source);
                                    NewsContentActivity.this.date.setText(date);
                                    NewsContentActivity.this.content.setText(content);

                                    displaySuccess = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (!displaySuccess) {
                            noDataMessage.setText(R.string.network_message);
                            retry.setVisibility(View.VISIBLE);
                            noDataFrame.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, Integer.toString(id), 0);
    }

    /**
     * A new thread only builds and enqueues the request. The DataMatchingMethod receives the body,
     * or null on any Volley error.
     */
    private void getNewsContent(final DataMatchingMethod onDataObtain, final String id, final int retry)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String idUrl = "https://backend.example/app/api/news/info?id=" + id;
                StringRequest request = new StringRequest(Request.Method.GET,
                        idUrl,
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
                MySingleton.getInstance(NewsContentActivity.this).addToRequestQueue(request);
            }
        }).start();
    }

    /**
     * Installs a new adapter and page listener and appends one indicator dot per URL to
     * imageSelectionFrame. It then marks page 0 and reveals the image frame, which stays hidden
     * unless this runs with at least one URL.
     */
    private void initialImagePager(final String[] imageUrl)
    {
        if (imageUrl != null && imageUrl.length > 0) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrl);
            this.imageAdapter = adapter;
            viewPager.setAdapter(adapter);
            // Dots are refreshed when the scroll state changes, by reading the pager's current
            // item, not in onPageSelected.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    int postion = viewPager.getCurrentItem();
                    updatePagerSelectedViews(postion);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) { }

            });
            imageSelectionViews = new ArrayList<>();
            for (int i=0; i<imageUrl.length; i++) {
                ImageView view = new ImageView(this);

                // Each dot is a 15 dp square with 3 dp margins on the left and right, converted to
                // pixels by BitmapUtils. With three images, neighbouring dots sit 6 dp apart.
                int imageSize = (int) BitmapUtils.convertDpToPixel(this, 15);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                int margin = (int)BitmapUtils.convertDpToPixel(this, 3);
                params.setMargins(margin, 0, margin, 0);
                view.setLayoutParams(params);

                // Every dot starts with the off icon; the updatePagerSelectedViews(0) call after
                // the loop turns the first one on.
                Picasso.with(this)
                        .load(R.drawable.icon_page_off)
                        .into(view);

                imageSelectionFrame.addView(view);

                imageSelectionViews.add(view);
            }
            updatePagerSelectedViews(0);
            imageFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the on icon for the dot whose index equals position and the off icon for all others;
     * for example, position 1 with three dots gives off, on, off. It does nothing while the list
     * is still null, and a position out of range turns every dot off.
     */
    private void updatePagerSelectedViews(final int position)
    {
        if (imageSelectionViews != null) {
            for (ImageView view : imageSelectionViews) {
                if (imageSelectionViews.indexOf(view) == position) {
                    Picasso.with(NewsContentActivity.this)
                            .load(R.drawable.icon_page_on)
                            .into(view);
                } else {
                    Picasso.with(NewsContentActivity.this)
                            .load(R.drawable.icon_page_off)
                            .into(view);
                }
            }
        }
    }

    /**
     * Pages are plain ImageViews created per position and removed on destroy. Because
     * instantiateItem returns the view itself as the key, isViewFromObject can compare by
     * identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context mContext;
        private String[] images;

        public ImagePagerAdapter(Context con, String[] imageLink) {
            this.images = imageLink;
            this.mContext = con;
        }

        @Override
        public int getCount() {
            return images.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());

            // The gray background shows while the image loads, and is all that shows when the URL
            // is empty.
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray14));
            if (images[position] != null && images[position].length() > 0) {

                // Resizes to 300 dp wide; a height of 0 tells Picasso to keep the aspect ratio.
                Picasso.with(mContext)
                        .load(images[position])
                        .resize((int) BitmapUtils.convertDpToPixel(mContext,  300), 0)
                        .noFade()
                        .into(view);

                // Opens the full-screen viewer with the whole URL array, the tapped index and a
                // type flag of 0.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (images[position] != null && images[position].length() > 0) {
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("img", images);
                            intent.putExtra("selected", position);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // An empty entry clears the image and click handler, so the page is an inert gray
                // box.
                view.setImageBitmap(null);
                view.setOnClickListener(null);
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        }
    }
}
