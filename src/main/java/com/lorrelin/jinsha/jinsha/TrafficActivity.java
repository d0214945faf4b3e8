/*
 * Shows the bus trips for a region. On create it reads an optional "region" extra, binds the
 * toolbar and status views, then asks the server for that region's trip list from a background
 * thread. The JSON reply is parsed into BusInfo trips, each holding an ordered list of RouteInfo
 * stops. The trips fill a spinner, and each selection rebuilds a one-page pager whose list shows
 * that trip's stops with arrival and departure times. A null reply, a parse failure or an empty
 * list replaces the progress frame with a no-data frame, and only the failure cases show the retry
 * control.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.parent.ImmersiveActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficActivity extends ImmersiveActivity {
    /**
     * Sent to the server as the "region" query parameter; stays null when the launching intent
     * carries no such extra.
     */
    String region;

    Toolbar mToolbar;
    TextView mToolbarTitle;

    /**
     * Holds a single page, replaced by initPager each time a trip is selected in the spinner.
     */
    DeactivatableViewPager pager;
    ImageView switchBtn;

    /**
     * Re-runs getTraffic when clicked; loadData hides it for an empty result, and the failure
     * branches in getTraffic show it.
     */
    View retry;
    TextView noDataMessage;
    /**
     * progressFrame covers the screen while a request is pending; noDataFrame wraps noDataMessage
     * and retry.
     */
    View progressFrame, noDataFrame;

    /**
     * Lists the trips by name; its selection decides which trip the pager shows.
     */
    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);

        // The extra is optional, so region is left null rather than being set from a missing key.
        if (getIntent() != null && getIntent().hasExtra("region"))
            region = getIntent().getStringExtra("region");

        // Views must be bound first, because the response callback started by getTraffic writes to
        // progressFrame, noDataFrame, noDataMessage and retry.
        initBackground();
        getTraffic();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The activity is finished before the default up handling runs.
        handleBackAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called; finishing here is the whole behaviour.
        handleBackAction();
    }

    private void handleBackAction() {
        finish();
    }

    private void initBackground() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.sidebar_traffic);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        switchBtn = (ImageView) mToolbar.findViewById(R.id.collectBtn);
        pager = (DeactivatableViewPager) findViewById(R.id.pager);

        spinner = (Spinner) findViewById(R.id.infoSpinner);
        noDataMessage = (TextView) findViewById(R.id.noDataMessage);
        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTraffic();
            }
        });
    }

    private void getTraffic() {
        // Resets the status views so a retry after a failure starts from the loading state again.
        progressFrame.setVisibility(View.VISIBLE);
        noDataFrame.setVisibility(View.GONE);
        // The callback receives either the raw response body or null; the second argument of
        // getInfo is not read by the shown code.
        getInfo(new ImmersiveActivity.DataMatchingMethod() {
            @Override
            public void onDataResponse(String response) {
                // The spinner is hidden on every outcome, before the reply is parsed.
                progressFrame.setVisibility(View.GONE);
                try {
                    // A null response comes from the error listener in getInfo, so it is reported
                    // as a network problem.
                    if (response != null) {
                        ArrayList<BusInfo> tripList = new ArrayList<>();
                        // Expects a top-level array of trips, each with a "name" string and a
                        // "type_go" array of stops.
                        JSONArray tripArray = new JSONArray(response);
                        for (int i = 0; i < tripArray.length(); i++) {
                            JSONObject tripObj = tripArray.getJSONObject(i);
                            String tripName = tripObj.getString("name");
                            ArrayList<RouteInfo> goRoute = new ArrayList<>();

                            // Only "type_go" is read, so each trip's stops keep the order of that
                            // array, and the pager numbers them in that order.
                            JSONArray routeArray = tripObj.getJSONArray("type_go");
                            for (int r = 0; r < routeArray.length(); r++) {
                                JSONObject routeObj = routeArray.getJSONObject(r);
                                String routeName = routeObj.getString("name");
                                String arriveHour = routeObj.getString("arrive_hour");
                                String arriveMin = routeObj.getString("arrive_min");
                                String leaveHour = routeObj.getString("leave_hour");
                                String leaveMin = routeObj.getString("leave_min");
                                // The leave_hour and leave_min strings are passed as the last two
                                // arguments; RouteAdapter shows them as the departure time.
                                RouteInfo routeInfo = new RouteInfo(routeName, arriveHour, arriveMin, leaveHour, leaveMin);
                                goRoute.add(routeInfo);
                            }
                            BusInfo trip = new BusInfo(tripName, goRoute, null);
                            tripList.add(trip);
                        }
                        // May be called with an empty list when the server returns "[]", which
                        // loadData treats as no information.
                        loadData(tripList);
                    } else {
                        noDataMessage.setText(R.string.network_message);
                        retry.setVisibility(View.VISIBLE);
                        noDataFrame.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noDataMessage.setText(R.string.network_message);
                    retry.setVisibility(View.VISIBLE);
                    noDataFrame.setVisibility(View.VISIBLE);
                }
            }
        }, 0);
    }

    private void changeSwitch() {
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = getPackageManager().getLaunchIntentForPackage("yachik.com.kbike");
                    startActivity(i);
                } catch (Exception e) {
                    // App not installed: open its store page instead
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=yachik.com.kbike"));
                    startActivity(goToMarket);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so no menu entries are added to the toolbar.
        return true;
    }

    private void loadData(final ArrayList<BusInfo> tripList) {
        // An empty list shows the no_info text with retry hidden, unlike the two failure branches
        // in getTraffic.
        if (tripList != null && tripList.size() > 0) {
            final InfoAdapter spinnerAdapter = new InfoAdapter(tripList);
            spinner.setAdapter(spinnerAdapter);
            // The pager is built only from this callback, so what it shows always follows the
            // spinner's current item.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position comes straight from the spinner, so it indexes tripList through
                    // the adapter.
                    loadPager((BusInfo) spinnerAdapter.getItem(i));
                    spinnerAdapter.setSelected(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Starts on the first trip.
            spinner.setSelection(0);
            spinnerAdapter.setSelected(0);
        } else {
            noDataMessage.setText(R.string.no_info);
            retry.setVisibility(View.GONE);
            noDataFrame.setVisibility(View.VISIBLE);
        }
    }

    private void loadPager(BusInfo data) {
        initPager(data);
    }

    private void initPager(BusInfo data) {
        // A page count of 1 means the pager only ever asks for position 0.
        InfoPagerAdapter adapter = new InfoPagerAdapter(TrafficActivity.this, data, 1);
        pager.setAdapter(adapter);
    }

    /**
     * Backs the trip spinner; both the closed view and the drop-down rows show only the trip name.
     */
    class InfoAdapter extends BaseAdapter {
        private ArrayList<BusInfo> mList;
        private LayoutInflater mInflater;
        int selected = 0;

        /* Constructor */
        public InfoAdapter(ArrayList<BusInfo> questionList) {
            mList = questionList;
            // Taken from the activity's system services, so each adapter instance shares the
            // activity context.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ArrayList<BusInfo> getList() {
            return mList;
        }

        /* Return the size of the set */
        public int getCount() {
            return mList.size();
        }

        public void setSelected(int i) {
            selected = i;
            this.notifyDataSetChanged();
        }

        /* Return the trip at the given position */
        public Object getItem(int position) {
            return mList.get(position);
        }

        /* Every item has id 0 */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when none is recycled. Either way updateView rewrites the name, so a
         * recycled row never keeps the previous trip's text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.popgame_spinner_adapter, null);

                holder = new ViewHolder(convertView, mList.get(position));

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access
                holder = (TrafficActivity.InfoAdapter.ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // Set values for the trip
                holder.updateView(mList.get(position), position);
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TrafficActivity.InfoAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.popgame_spinner_adapter, null);

                holder = new TrafficActivity.InfoAdapter.ViewHolder(convertView, mList.get(position));

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access
                holder = (TrafficActivity.InfoAdapter.ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // Set values for the trip
                holder.updateView(mList.get(position), position);
            }

            return convertView;
        }

        /**
         * ViewHolder keeps a reference to the elements in the view
         * so the view doesn't need to be initialized multiple times.
         */
        private class ViewHolder {
            View view;
            TextView nameTextView;

            public ViewHolder(View view, BusInfo spinner) {
                this.view = view;
                nameTextView = (TextView) view.findViewById(R.id.popGameSpinnerItemText);
                // Centring is applied once when the row is created; updateView changes only the
                // text.
                nameTextView.setGravity(Gravity.CENTER);
                nameTextView.setText(spinner.name);
            }

            /* Update the current view to show a new trip */
            public void updateView(BusInfo spinner, int position) {
                nameTextView.setText(spinner.name);
            }
        }
    }

    /**
     * Builds the pager content for one trip: page 0 is a list of the trip's stops under a header
     * that shows the trip name.
     */
    class InfoPagerAdapter extends PagerAdapter {
        Context context;
        BusInfo busInfo;
        int size;

        public InfoPagerAdapter(Context con, BusInfo b, int s) {
            context = con;
            busInfo = b;
            size = s;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based, so page 0 is titled "Item 1".
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only position 0 is built; with a size of 1 the pager asks for no other page.
            if (position == 0) {
                View rootView = getLayoutInflater().inflate(R.layout.view_pager_traffic_info, container, false);
                // The page is added to the container here, and destroyItem removes that same view.
                container.addView(rootView);

                ListView listView1 = (ListView) rootView.findViewById(R.id.infoList);
                // Each page gets a fresh RouteAdapter over the selected trip's go-direction stops.
                listView1.setAdapter(new RouteAdapter(busInfo.goRoute));
                View header = getLayoutInflater().inflate(R.layout.view_trip_header, container, false);
                TextView titleTextView = (TextView) header.findViewById(R.id.infoName);
                titleTextView.setText(busInfo.name);
                // The header is a list row placed before the stops. The row numbers come from
                // RouteAdapter's own positions, so the header does not shift them.
                listView1.addHeaderView(header);

                return rootView;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the root view returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return object == view;
        }
    }

    /**
     * Shows one row per stop: a 1-based number, the stop name, the arrival and departure times,
     * and an arrow to the next stop.
     */
    class RouteAdapter extends BaseAdapter {
        private ArrayList<RouteInfo> mList;
        private LayoutInflater mInflater;

        /* Constructor */
        public RouteAdapter(ArrayList<RouteInfo> routeList) {
            mList = routeList;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ArrayList<RouteInfo> getList() {
            return mList;
        }

        /* Return the size of the set */
        public int getCount() {
            return mList.size();
        }

        /* Return the route at the given position */
        public Object getItem(int position) {
            return mList.get(position);
        }

        /* Return the position as the item id */
        public long getItemId(int position) {
            // Ids are the positions, so they are unique only within the current list.
            return position;
        }

        /**
         * Recycles rows through the tag-stored ViewHolder; updateView then resets every field,
         * because the number and arrow depend on position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_route_info, null);

                holder = new ViewHolder(convertView, mList.get(position), position);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access
                holder = (TrafficActivity.RouteAdapter.ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // Set values for the route
                holder.updateView(mList.get(position), position);
            }
            return convertView;
        }

        /**
         * ViewHolder keeps a reference to the elements in the view
         * so the view doesn't need to be initialized multiple times.
         */
        private class ViewHolder {
            View view;

            TextView routeIcon;
            TextView routeName;
            TextView routeArrive;
            TextView routeDepart;
            View arrowIcon;

            public ViewHolder(View view, RouteInfo routeInfo, int position) {
                this.view = view;
                routeIcon = (TextView) view.findViewById(R.id.routeIcon);
                routeName = (TextView) view.findViewById(R.id.routeName);
                routeArrive = (TextView) view.findViewById(R.id.routeArrive);
                routeDepart = (TextView) view.findViewById(R.id.routeDepart);
                arrowIcon = view.findViewById(R.id.arrowIcon);

                // Numbers are 1-based: position 0 shows "1" and position 2 shows "3".
                routeIcon.setText(Integer.toString((position + 1)));
                routeName.setText(routeInfo.name);
                // The time is the raw strings joined by a colon, so arrive_hour "08" and
                // arrive_min "05" show the arrive_stop text followed by " 08:05". No padding or
                // validation is applied.
                routeArrive.setText(getString(R.string.arrive_stop) + " " + routeInfo.arriveHour + ":" + routeInfo.arriveMin);
                routeDepart.setText(getString(R.string.depart_stop) + " " + routeInfo.departHour + ":" + routeInfo.departMin);
                // The arrow is hidden only on the final stop; in a 3-stop list that is position 2.
                // INVISIBLE keeps the space it takes up, so rows stay aligned.
                if (position == (mList.size() - 1)) {
                    arrowIcon.setVisibility(View.INVISIBLE);
                } else {
                    arrowIcon.setVisibility(View.VISIBLE);
                }
            }

            /* Update the current view to show a new route */
            public void updateView(RouteInfo routeInfo, int position) {
                // Repeats all of the constructor's assignments, because a recycled row may have
                // shown another position, including the last one with its arrow hidden.
                routeIcon.setText(Integer.toString((position + 1)));
                routeName.setText(routeInfo.name);
                routeArrive.setText(getString(R.string.arrive_stop) + " " + routeInfo.arriveHour + ":" + routeInfo.arriveMin);
                routeDepart.setText(getString(R.string.depart_stop) + " " + routeInfo.departHour + ":" + routeInfo.departMin);
                if (position == (mList.size() - 1)) {
                    arrowIcon.setVisibility(View.INVISIBLE);
                } else {
                    arrowIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds and queues the request on a new thread. Both the success and the error listener
     * report to the same callback, with null marking an error.
     */
    private void getInfo(final ImmersiveActivity.DataMatchingMethod onDataObtain, final int retry) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> params = new ArrayList<>();
                // The region field is read when the thread runs, not when getInfo is called.
                params.add(new BasicNameValuePair("region", region));
                String url = "https://project.example/app/api/tour/list";
                // The string returned by addGetDataToUrl, built from the base address and the
                // region pair, becomes the request URL.
                url = ApiConnection.addGetDataToUrl(url, params);

                StringRequest tourListRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                // The body is passed on unparsed; getTraffic does the JSON work.
                                onDataObtain.onDataResponse(response);
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The error details are dropped; the callback only learns that no
                                // body arrived.
                                onDataObtain.onDataResponse(null);
                            }
                        }
                );
                // The request is queued on the shared queue from MySingleton, fetched with this
                // activity as context.
                MySingleton.getInstance(TrafficActivity.this).addToRequestQueue(tourListRequest);
            }
        });
        thread.start();
    }
}
