/*
 * Shows a pull-to-refresh list of travel places (spots, restaurants, hotels, temples and logos),
 * with tabs for type, a bottom-sheet region filter and a toolbar search. onCreate reads an
 * optional region extra, wires the views in initBackground and calls loadData. loadData fetches
 * the whole list as JSON through getSpotList on a background thread and the Volley queue, then
 * parses it on the UI thread. setList builds a SpotAdapter over the result. The tabs, region sheet
 * and search box then narrow what the adapter shows, without a new request.
 */
package com.lorrelin.jinsha.jinsha;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.parent.ImmersiveActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filtering state is split between the type and region fields here and the adapter's own lists, so
 * each UI control updates the field and then tells mSpotAdapter.
 */
public class SpotListActivity extends ImmersiveActivity {

    // UI references.
    SwipeRefreshLayout contentFrame;
    ListView spotListView;
    TextView noDataMessage;
    View noDataFrame;
    View progressFrame;
    View retry;
    ImageView topShadow;
    ImageView regionFilterLeftIcon;

    View regionFilterFrame;
    TextView filterRegionNameView;

    TabLayout tabs;

    // Toolbar
    Toolbar mToolbar;
    TextView mToolbarTitle;

    // Normal parameters
    SpotAdapter mSpotAdapter;
    /**
     * type stays null until a tab callback sets it, and region stays null unless the intent or the
     * filter sheet supplies one.
     */
    String type, region;
    ArrayList<Spot> spotList;
    /**
     * Stays null until onCreateOptionsMenu runs initialMenuSearch, so the back handling and
     * loadData both check it first.
     */
    SearchView searchView = null;

    // Bottom sheet parameters
    FilterDialogFragment.ItemClickListener itemClickListener;
    FilterDialogFragment filterDialogFragment;

    /**
     * Set only once setList has built an adapter from a non-empty result, so the map switch does
     * nothing before the first successful load.
     */
    boolean dataInitial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_list);

        // The extra is optional; without it region stays null and setList skips the region filter.
        if (getIntent() != null && getIntent().hasExtra("region"))
            region = getIntent().getStringExtra("region");

        initBackground();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackAction();
        // The search view is collapsed or the activity finished first, then the default up
        // handling still runs.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Back first collapses an expanded search box; only a second back, with the box iconified,
     * finishes the activity.
     */
    private void handleBackAction() {
        boolean itemVisible = searchView != null && !searchView.isIconified();
        if(itemVisible) {
            if (searchView != null) {
                searchView.setIconified(true);
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_spot, menu);
        initialMenuSearch(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_switch:
                // Before the first successful load there is no list to plot, so the item falls
                // through to the default handling.
                if (!dataInitial) {
                    return super.onOptionsItemSelected(menuItem);
                }

                if (mSpotAdapter != null && mSpotAdapter.displayList != null) {
                    Intent intent = new Intent(this, MapsActivity.class);
                    intent.putExtra("name", getString(R.string.sidebar_travel_info));
                    // Passes a new ArrayList built from the adapter's originalList, so the map
                    // receives the whole loaded list as a Serializable extra.
                    intent.putExtra("data", new ArrayList<>(mSpotAdapter.originalList));
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    return super.onOptionsItemSelected(menuItem);
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    //----------------------------------------------------------------------------------------------

    private void initBackground() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.sidebar_travel_info);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        topShadow = findViewById(R.id.topShadow);
        Glide.with(this).load(R.drawable.image_shadow_top).into(topShadow);

        regionFilterLeftIcon = findViewById(R.id.regionFilterLeftIcon);
        Glide.with(this).load(R.drawable.icon_map_title_orangered).into(regionFilterLeftIcon);

        contentFrame = findViewById(R.id.swipeLayout);
        // Pull-to-refresh stays off until a load finishes, so a pull cannot start a second request
        // while the first is running.
        contentFrame.setEnabled(false);
        contentFrame.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        spotListView = findViewById(R.id.spotListView);
        spotListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // 當 display list 已被 filter 時不要 enable reload
                if (tabs != null && tabs.getVisibility() != View.VISIBLE) return;
                if (contentFrame != null && spotListView.getChildAt(0) != null) {
                    // Refresh is allowed only when the list sits exactly at its top: first visible
                    // row 0 and that row's top at 0. Scrolled down by 10 pixels, the top is -10
                    // and the pull is disabled.
                    contentFrame.setEnabled(spotListView.getFirstVisiblePosition() == 0 && spotListView.getChildAt(0).getTop() == 0);
                }
            }
        });
        spotListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false so the touch is not consumed and the list still scrolls and takes
                // clicks.
                hideSoftKeyboard();
                return false;
            }
        });

        noDataMessage = findViewById(R.id.noDataMessage);
        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);

        retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        tabs = findViewById(R.id.tabs);
        initialTabs();

        regionFilterFrame = findViewById(R.id.regionFilterFrame);
        regionFilterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterSheet();
            }
        });
        filterRegionNameView = findViewById(R.id.filterRegionNameView);

        updateRegionFilter(region);
    }

    private void updateRegionFilter(String _region) {
        // The region extra is optional, so the label is only set for a known region
        if (_region != null) {
            switch (_region) {
                case "jinsha":
                    filterRegionNameView.setText("金門縣金沙鎮");
                    break;
                case "lieyu":
                    filterRegionNameView.setText("小金門烈嶼鄉");
                    break;
                case "all":
                    filterRegionNameView.setText("全部地區");
                    break;
            }
        }
        // The field is updated even for an unknown key or null, while the label changes only for
        // the three known keys and otherwise keeps its previous text.
        region = _region;
    }

    private void showFilterSheet() {
        // The listener is made once and reused, while a new dialog fragment is created on every
        // click.
        if (itemClickListener == null) {
            itemClickListener = new FilterDialogFragment.ItemClickListener() {
                @Override
                public void onItemClick(String _region) {
                    updateRegionFilter(_region);
                    if (mSpotAdapter != null)
                        mSpotAdapter.filterRegion(_region);
                }
            };
        }
        filterDialogFragment = FilterDialogFragment.newInstance(itemClickListener);
        if (filterDialogFragment != null)
            filterDialogFragment.show(getSupportFragmentManager(), "filter_dialog_fragment");
    }

    /**
     * Tab positions 0 to 4 match the type strings spot, restaurant, hotel, temple and logo;
     * setList relies on the same order to map a type back to a tab index.
     */
    private void initialTabs() {
        // The first tab added becomes selected without a callback, because the listener is
        // attached only after the tabs are added.
        tabs.addTab(tabs.newTab().setText(R.string.tour_site));
        tabs.addTab(tabs.newTab().setText(R.string.restaurant_recommend));
        tabs.addTab(tabs.newTab().setText(R.string.hotel_homestay));
        tabs.addTab(tabs.newTab().setText(R.string.tab_temple));
        tabs.addTab(tabs.newTab().setText(R.string.tab_logo));

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        type = "spot";
                        regionFilterFrame.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        type = "restaurant";
                        regionFilterFrame.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        type = "hotel";
                        regionFilterFrame.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        type = "temple";
                        regionFilterFrame.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        type = "logo";
                        // Logo entries have no region choice, so the region filter row is hidden
                        // on this tab.
                        regionFilterFrame.setVisibility(View.GONE);
                        break;
                }
                if (mSpotAdapter != null) {
                    mSpotAdapter.filterByType(type);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselect repeats the type mapping because setList selects a tab that may already be
            // selected. On the first load, type is null, index 0 is already selected, and this
            // callback is what sets type to spot and applies filterByType.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        type = "spot";
                        break;

                    case 1:
                        type = "restaurant";
                        break;

                    case 2:
                        type = "hotel";
                        break;

                    case 3:
                        type = "temple";
                        break;

                    case 4:
                        type = "logo";
                        break;
                }
                if (mSpotAdapter != null) {
                    mSpotAdapter.filterByType(type);
                }
            }
        });
    }

    /**
     * Every load resets the search box, clearing its query and collapsing it, so the new list is
     * not shown under an old text filter.
     */
    private void loadData() {
        contentFrame.setRefreshing(true);
        contentFrame.setEnabled(false);
        if (searchView != null) {
            hideSoftKeyboard();
            // The false argument sets the text without submitting it as a search.
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }

        progressFrame.setVisibility(View.VISIBLE);
        noDataFrame.setVisibility(View.GONE);

        // The type and the two numbers are passed to getSpotList, whose request sends only region
        // set to all, so type and region filtering happen locally in the adapter.
        getSpotList(new ImmersiveActivity.DataMatchingMethod() {
            @Override
            public void onDataResponse(final String result) {
                // The callback may arrive off the UI thread, so all view changes go through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressFrame.setVisibility(View.GONE);
                        contentFrame.setRefreshing(false);
                        contentFrame.setEnabled(true);

                        if (result != null) {
                            try {
                                // Any missing field read with getInt or getString throws a
                                // JSONException, which abandons the whole list and shows the
                                // network message.
                                ArrayList<Spot> _spotList = new ArrayList<>();
                                JSONArray _spotList_ = new JSONArray(result);
                                for (int i = 0; i < _spotList_.length(); i++) {
                                    JSONObject _spotData = _spotList_.getJSONObject(i);
                                    int sid = _spotData.getInt("id");
                                    String name = _spotData.getString("name");
                                    String address = _spotData.getString("address");
                                    String phone = _spotData.getString("phone");
                                    String businessHour = _spotData.getString("business_hour");
                                    String intro = _spotData.getString("intro");
                                    // Coordinates are optional: a missing or non-numeric value
                                    // leaves 0 instead of failing the record.
                                    double gpsLati = 0;
                                    try {
                                        gpsLati = _spotData.getDouble("gps_lat");
                                    } catch (Exception ignored) {}
                                    double gpsLong = 0;
                                    try {
                                        gpsLong = _spotData.getDouble("gps_long");
                                    } catch (Exception ignored) {}
                                    String imageUrl = _spotData.getString("image_url");
                                    String imageArray = _spotData.getString("image_array");
                                    String voiceUrl = _spotData.getString("voice_url");

                                    // Maps the type string to the tab position used elsewhere; an
                                    // unknown type keeps -1, which matches no tab.
                                    int spotType = -1;
                                    switch (_spotData.getString("type")) {
                                        case "spot":
                                            spotType = 0;
                                            break;

                                        case "restaurant":
                                            spotType = 1;
                                            break;

                                        case "hotel":
                                            spotType = 2;
                                            break;

                                        case "temple":
                                            spotType = 3;
                                            break;

                                        case "logo":
                                            spotType = 4;
                                            break;
                                    }

                                    String region = _spotData.getString("region");
                                    Spot spot = new Spot(sid, name, address, phone, businessHour, intro, gpsLati, gpsLong, imageArray, imageUrl, voiceUrl, spotType, region);
                                    _spotList.add(spot);
                                }

                                // An empty JSON array becomes null, which setList shows as no
                                // results with retry hidden.
                                setList((_spotList.size() > 0) ? _spotList : null);

                            } catch (JSONException e) {
                                // A malformed body is treated like a network failure, with retry
                                // shown.
                                e.printStackTrace();
                                noDataMessage.setText(R.string.network_message);
                                retry.setVisibility(View.VISIBLE);
                                noDataFrame.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A null result means the Volley request failed, so the user gets the
                            // network message and the retry button, which calls loadData again.
                            noDataMessage.setText(R.string.network_message);
                            retry.setVisibility(View.VISIBLE);
                            noDataFrame.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, type, -1, 0);
    }

    /**
     * Accepts null or empty to show the empty message; otherwise it replaces the adapter,
     * re-applies the stored region and selects the tab for the stored type.
     */
    private void setList(final ArrayList<Spot> _spotList) {
        if (_spotList != null && _spotList.size() > 0) {
            spotList = _spotList;

            // The listener lets the adapter toggle the empty view after each filter, showing
            // no_spot without retry when nothing matches.
            mSpotAdapter = new SpotAdapter(SpotListActivity.this, _spotList, "", region, new SpotAdapter.FilterListener() {
                @Override
                public void onFilter(boolean hasResult) {
                    if (hasResult)
                        noDataFrame.setVisibility(View.GONE);
                    else {
                        noDataMessage.setText(R.string.no_spot);
                        retry.setVisibility(View.GONE);
                        noDataFrame.setVisibility(View.VISIBLE);
                    }
                }
            });
            spotListView.setAdapter(mSpotAdapter);
            spotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The bounds check keeps a position beyond the loaded list from throwing.
                    if (_spotList != null && _spotList.size() > position) {
                        Intent i = new Intent(SpotListActivity.this, InfoActivity.class);
                        i.putExtra("type", type);
                        i.putExtra("spot", (Serializable) _spotList.get(position));
                        startActivity(i);
                    }
                }
            });

            spotListView.setVisibility(View.VISIBLE);
            dataInitial = true;
            noDataFrame.setVisibility(View.GONE);
            // A region chosen before this load, from the intent or the sheet, is applied to the
            // new adapter here.
            if (region != null) {
                mSpotAdapter.filterRegion(region);
            }

            // A null or unknown type falls back to index 0, the first tab.
            int index = 0;
            if (type != null) {
                switch (type) {
                    case "spot":
                        index = 0;
                        break;

                    case "restaurant":
                        index = 1;
                        break;

                    case "hotel":
                        index = 2;
                        break;

                    case "temple":
                        index = 3;
                        break;

                    case "logo":
                        index = 4;
                        break;
                }
            }
            // Selecting the tab fires onTabSelected or onTabReselected, which set type and call
            // filterByType on the new adapter.
            tabs.getTabAt(index).select();
        } else {
            noDataMessage.setText(R.string.no_spot);
            retry.setVisibility(View.GONE);
            noDataFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the search view from the menu's action view and stores it in searchView, then connects
     * expanding, closing and typing to the adapter's filters.
     */
    public void initialMenuSearch(final Menu menu) {
        final MenuItem menuSearchItem = menu.findItem(R.id.menu_search);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView menuSearchView = (SearchView) menuSearchItem.getActionView();
        // From here on, back and loadData can collapse the search box.
        searchView = menuSearchView;
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // Opening search hides the tabs and region row, disables pull-to-refresh and clears
        // adapter filters, so the name filter works across all loaded entries. The hidden tabs
        // also stop onScroll from enabling refresh.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mToolbarTitle.setVisibility(View.GONE);
                tabs.setVisibility(View.GONE);
                regionFilterFrame.setVisibility(View.GONE);
                contentFrame.setEnabled(false);
                if (mSpotAdapter != null) mSpotAdapter.filterClear();
                // Calls setItemsVisibility with false for the other menu items while searching.
                setItemsVisibility(menu, menuSearchItem, false);
            }
        });

        // Closing undoes the open handler and re-applies the current type filter to the adapter.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                hideSoftKeyboard();

                mToolbarTitle.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.VISIBLE);
                // Position 4 is the logo tab, which keeps the region row hidden, as in
                // onTabSelected.
                if (tabs.getSelectedTabPosition() != 4) regionFilterFrame.setVisibility(View.VISIBLE);
                contentFrame.setEnabled(true);
                if (mSpotAdapter != null) mSpotAdapter.filterByType(type);
                setItemsVisibility(menu, menuSearchItem, true);
                // Returning false lets SearchView carry out its own collapse.
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // 解決搜尋到找不到時，按下enter隱藏鍵盤
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true marks the submit as handled; filtering already happened while
                // typing.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (mSpotAdapter != null) {
                    if (query != null && query.length() > 0) {
                        mSpotAdapter.filterByName(query);
                    } else {
                        mSpotAdapter.filterClear();
                    }
                }
                // Scrolls back to the top after each change so the first matches are in view.
                if (spotListView != null) spotListView.smoothScrollToPosition(0);
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyboard();
                }
            }
        });
    }

    /**
     * Starts a new thread that builds the request URL and adds a GET request to the shared queue.
     * Exactly one callback reaches onDataObtain, with the body on success or null on any Volley
     * error.
     */
    private void getSpotList(final ImmersiveActivity.DataMatchingMethod onDataObtain, final String _type, final int id, final int gotoPosition) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> requestData = new ArrayList<>();
                // The query is fixed to region all; only _type is left unused here.
                requestData.add(new BasicNameValuePair("region", "all"));
                String url = ApiConnection.addGetDataToUrl("https://api.example/jinsha/api/travelInfo/list", requestData);
                // The response is handed on as a raw string; parsing is left to the caller.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onDataObtain.onDataResponse(null);
                            }
                        });
                // The queue is obtained with the activity as the context.
                MySingleton.getInstance(SpotListActivity.this).addToRequestQueue(stringRequest);
            }
        }).start();
    }
}
