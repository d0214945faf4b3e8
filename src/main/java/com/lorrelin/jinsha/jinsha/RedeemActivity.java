/*
 * Shows a three-page redeem screen (rules, souvenirs, point history) and keeps it in step with the
 * server. Each load runs as a chain: upload stamp records, then upload local puzzle records, then
 * download the redeem info as JSON. The JSON fills the point balances and a new pager adapter. Any
 * failed step swaps in an adapter with null data, so every page shows the network message, and a
 * toast is raised. Swipe-to-refresh on a page, or a result coming back from the souvenir detail or
 * QR scan screens, reruns the whole chain and then shows the page that asked for it. A permission
 * result that grants everything starts a QR scan through the ZXing integrator.
 */
package com.lorrelin.jinsha.jinsha;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drawer-based screen with tabs over a pager, whose data is rebuilt by getRedeemInfo on each load.
 * The nested adapters and view holders render the souvenir list and the point history rows.
 */
public class RedeemActivity extends ImmersiveActivity{
    /**
     * permissionDialog holds at most one permission hint at a time: each new one dismisses the
     * previous dialog before the field is replaced.
     */
    Dialog registerDialog, permissionDialog;
    Souvenir currentPrize;
    // Tab
    TabLayout tabs;
    /**
     * Its three pages match the three tabs by position. Its adapter is replaced whole after every
     * finished load rather than updated in place.
     */
    DeactivatableViewPager pager;
    /**
     * These show the taro and sorghum balances from the last download that parsed successfully. A
     * failed load leaves the old text in place.
     */
    TextView taroPointView, sorghumPointView;
    /**
     * Set only when the activity is started with the "is_disabled" extra. Back then finishes this
     * activity directly instead of taking the parent's default handling.
     */
    boolean backEnabled = false;

    /**
     * Request code for starting RedeemInfoActivity. onActivityResult also compares the scan
     * branch's result code against this same value.
     */
    final int REQUEST_REDEEM = 101;
    final String TAG = "RedeemActivity";

    /**
     * Sets up the drawer before the views. initialViews then builds the tabs and starts the first
     * load for page 0, so the network chain begins during onCreate.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        initialDrawerLayout(4);
        setupDrawerList(4);
        initialViews();
        // Only the presence of the extra is checked; its value is never read. When present, back
        // closes the screen and the drawer is turned off.
        if (getIntent().hasExtra("is_disabled")) {
            backEnabled = true;
            enableViews(true);
            setDrawerEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /*
      Initialise views
     */
    private void initialViews() {
        // tabs and pager must be assigned before initialTabsAndPager runs, because it uses both
        // and also starts the first data load.
        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);

        initialTabsAndPager();

        taroPointView = findViewById(R.id.taroPointView);
        sorghumPointView = findViewById(R.id.sorghumPointView);
    }

    /*
      Initialise tabs (TabLayout)
     */
    private void initialTabsAndPager() {
        // The tab order is the adapter's position order: 0 rules, 1 souvenirs, 2 history. The
        // refresh listeners and getRedeemInfo indexes rely on this order.
        tabs.addTab(tabs.newTab().setText(R.string.redeem_rule));
        tabs.addTab(tabs.newTab().setText(R.string.redeem_souvenir));
        tabs.addTab(tabs.newTab().setText(R.string.redeem_record));

        // Fixed mode spreads the three tabs across the full width instead of letting them scroll.
        tabs.setTabMode(TabLayout.MODE_FIXED);

        // Set the view pager onPageChangeListener
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        // Set the tabLayout onTabSelectedListener
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            // Pager swipes move the tab indicator through the page change listener above. Tab taps
            // move the pager through this listener. The empty reselect handler means tapping the
            // current tab again does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Do Nothing
            }
        });

        // With the limit at the tab count (3), every page is instantiated when an adapter is set
        // and is kept alive. All three pages therefore reflect the same load.
        pager.setOffscreenPageLimit(tabs.getTabCount());
        // First load, landing on the rules page.
        getRedeemInfo(0);
    }

    /**
     * Runs the upload-upload-download chain and rebuilds the pager, then selects index. Each
     * callback hops to the UI thread with runOnUiThread, because some callbacks can arrive from
     * the worker threads the uploads start. Every outcome ends by setting a new adapter: parsed
     * data on success, or nulls plus a toast on any failure. Example: a pull on the history page
     * calls this with 2; after the rebuild, setCurrentItem(2) returns the user to that page.
     */
    private void getRedeemInfo(final int index) {
        uploadStampRecord(new AfterRecordUpload() {
            @Override
            public void onUpload(final boolean success) {
                RedeemActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed stamp upload stops the chain here. Puzzle records are not sent
                        // and nothing is downloaded.
                        if (success) {
                            uploadPuzzleRecord(new AfterRecordUpload() {
                                @Override
                                public void onUpload(boolean success) {
                                    RedeemActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (success) {
                                                downloadRedeemInfo(new DataMatchingMethod() {
                                                    @Override
                                                    public void onDataResponse(final String result) {
                                                        RedeemActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // A null result, which the download's error listener
                                                                // delivers, makes the JSONObject constructor throw,
                                                                // as does any missing key. The catch below then
                                                                // turns either case into the empty-adapter fallback.
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                    String taroPoint = jsonObject.getString("user_point_taro");
                                                                    String sorghumPoint = jsonObject.getString("user_point_sorghum");
                                                                    // The balances are stored in StaticVarRestore before
                                                                    // updateSidebarInfo runs. They are then written to
                                                                    // the two point views on this screen.
                                                                    StaticVarRestore.taroPoint = taroPoint;
                                                                    StaticVarRestore.sorghumPoint = sorghumPoint;
                                                                    taroPointView.setText(taroPoint);
                                                                    sorghumPointView.setText(sorghumPoint);
                                                                    updateSidebarInfo();

                                                                    String activityIntro = jsonObject.getString("activity_intro");
                                                                    // These counts and finish flags belong to the user,
                                                                    // not to one prize. They are copied into every
                                                                    // Souvenir so each item carries the user's progress
                                                                    // next to its own requirements.
                                                                    int generalRecordCount = jsonObject.getInt("general_record_count");
                                                                    int travelRecordCount = jsonObject.getInt("travel_record_count");
                                                                    // The server sends these flags as integers: exactly
                                                                    // 1 means true, and any other value means false.
                                                                    boolean userFinishedGameAtTaipeiZoo = (jsonObject.getInt("is_finish_activity_game_at_taipeizoo") == 1);
                                                                    boolean userFinishedGameAtJinsha = (jsonObject.getInt("is_finish_activity_game_at_jinsha") == 1);

                                                                    ArrayList<Souvenir> souvenirs = new ArrayList<>();
                                                                    JSONArray souvenirArray = jsonObject.getJSONArray("prize_list");
                                                                    // One malformed prize entry throws and aborts the
                                                                    // whole parse. The screen then falls back to the
                                                                    // network message on all pages, not just the
                                                                    // souvenir list.
                                                                    for (int i = 0 ; i < souvenirArray.length() ; i++) {
                                                                        JSONObject object = souvenirArray.getJSONObject(i);
                                                                        int itemId = object.getInt("id");
                                                                        String itemName = object.getString("name");
                                                                        String itemImage = object.getString("image");
                                                                        int amountLeft = object.getInt("remain_count");
                                                                        int totalAmount = object.getInt("total_count");
                                                                        int pointCost = object.getInt("point_cost");
                                                                        String intro = object.getString("intro");
                                                                        String notice = object.getString("notice");
                                                                        String pointCostType = object.getString("point_cost_type");
                                                                        String statusText = object.getString("status_text");
                                                                        int minTravelCount = object.getInt("min_travel_stamp");
                                                                        int minSpotCount = object.getInt("min_spot_stamp");
                                                                        boolean finishRequiredGameAtTaipeiZoo = (object.getInt("finish_required_game_taipeizoo") == 1);
                                                                        boolean finishRequiredGameAtJinsha= (object.getInt("finish_required_game_jinsha") == 1);
                                                                        int status = object.getInt("status");
                                                                        souvenirs.add(new Souvenir(itemId, itemName, totalAmount, amountLeft, pointCost, itemImage,
                                                                                intro, notice, pointCostType, statusText, minTravelCount, minSpotCount, generalRecordCount, travelRecordCount,
                                                                                userFinishedGameAtTaipeiZoo, userFinishedGameAtJinsha,  finishRequiredGameAtTaipeiZoo, finishRequiredGameAtJinsha, status));
                                                                    }

                                                                    // History rows keep every field, including the point
                                                                    // value, as the server's string. They are displayed
                                                                    // without conversion.
                                                                    ArrayList<RedeemRecord> records = new ArrayList<>();
                                                                    JSONArray recordArray = jsonObject.getJSONArray("records");
                                                                    for (int i = 0 ; i < recordArray.length() ; i++) {
                                                                        JSONObject object = recordArray.getJSONObject(i);
                                                                        String name = object.getString("source_name");
                                                                        String sourceType = object.getString("source_type");
                                                                        String type = object.getString("type");
                                                                        String date = object.getString("created_time");
                                                                        String point = object.getString("point");
                                                                        String pointType = object.getString("point_type");

                                                                        records.add(new RedeemRecord(name, date, type, sourceType, point, pointType));
                                                                    }

                                                                    // A new adapter per load means the pages are rebuilt
                                                                    // from scratch. This is what clears the spinners
                                                                    // that a refresh listener turned on.
                                                                    RedeemPagerAdapter adapter = new RedeemPagerAdapter(RedeemActivity.this, activityIntro, souvenirs, records);
                                                                    pager.setAdapter(adapter);
                                                                    pager.setCurrentItem(index);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    RedeemPagerAdapter adapter = new RedeemPagerAdapter(RedeemActivity.this, null, null, null);
                                                                    pager.setAdapter(adapter);
                                                                    pager.setCurrentItem(index);
                                                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, 0);
                                            } else {
                                                // Puzzle upload failed or its server reply was not
                                                // "success": nothing is downloaded.
                                                RedeemPagerAdapter adapter = new RedeemPagerAdapter(RedeemActivity.this, null, null, null);
                                                pager.setAdapter(adapter);
                                                pager.setCurrentItem(index);
                                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Stamp upload failed: same fallback as the later failures.
                            RedeemPagerAdapter adapter = new RedeemPagerAdapter(RedeemActivity.this, null, null, null);
                            pager.setAdapter(adapter);
                            pager.setCurrentItem(index);
                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the GET request on a new thread and hands it to the shared request queue. The
     * callback gets the raw body on success or null on any Volley error, and getRedeemInfo parses
     * either. When no user is stored, the token is null and string concatenation puts the literal
     * text "null" into the query.
     */
    private void downloadRedeemInfo(final DataMatchingMethod onDataObtain, final int retry) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                UserObject user = StaticVarRestore.getUser(RedeemActivity.this);
                String userToken = (user != null) ? user.getUserToken() : null;

                String url = "https://api.example/jinsha/api/activity/prize/info" + "?user_token=" + userToken;
                // The debug flag only appends one extra query parameter; the rest of the request
                // is unchanged.
                if (Constant.redeemDebug) {
                    url += "&debug=1";
                }

                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                onDataObtain.onDataResponse(result);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are collapsed to null, so the caller cannot tell a network error
                        // from a server error.
                        onDataObtain.onDataResponse(null);
                    }
                });

                MySingleton.getInstance(RedeemActivity.this).addToRequestQueue(stringRequest);
            }
        }).start();
    }

    /**
     * Handles both permission request codes the same way, except that code 1 also passes a "type"
     * extra to the scanner. An empty results array means the request was cancelled and is treated
     * as a denial. A single denied permission is enough to show the hint dialog that links to the
     * app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // isGranted stays true only if no entry equals PERMISSION_DENIED. For example,
                    // results {GRANTED, DENIED} stop at the second entry with false.
                    boolean isGranted = true;
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_DENIED) {
                            isGranted = false;
                            break;
                        }
                    }

                    if (!isGranted) {
                        // Dismissing first keeps repeated denials from stacking several hint
                        // dialogs.
                        if (permissionDialog != null) permissionDialog.dismiss();
                        permissionDialog = SystemDialog.systemMessageDialog(this, null, getString(R.string.permission_hint), getString(R.string.permission_setting), R.color.orange, new SystemDialog.SystemDialogMethod() {
                            @Override
                            public void systemDialogOnClick() {
                                // Opens this app's details page in the system settings, where the
                                // user can grant the permission by hand.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, getString(R.string.cancel), R.color.gray14, null);
                        // The dialog is shown only if systemMessageDialog returned one.
                        if (permissionDialog != null) permissionDialog.show();
                    } else {
                        // Starts the ZXing scan with the app's own CaptureActivity: QR codes only,
                        // locked orientation, no beep. The result comes back through
                        // onActivityResult under the integrator's request code.
                        IntentIntegrator integrator = new IntentIntegrator(this);
                        // Only request code 1 adds this extra. Code 0 starts the same scanner
                        // without it.
                        integrator.addExtra("type", "RETURN_RESULT");
                        integrator.setCaptureActivity(CaptureActivity.class);
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                        integrator.setOrientationLocked(true);
                        integrator.setBeepEnabled(false);
                        integrator.initiateScan();
                    }
                } else {
                    if (permissionDialog != null) permissionDialog.dismiss();
                    permissionDialog = SystemDialog.systemMessageDialog(this, null, getString(R.string.permission_hint), getString(R.string.permission_setting), R.color.orange, new SystemDialog.SystemDialogMethod() {
                        @Override
                        public void systemDialogOnClick() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }, getString(R.string.cancel), R.color.gray14, null);
                    if (permissionDialog != null) permissionDialog.show();
                }
                break;
            }
            // Same flow as code 1 without the "type" extra.
            case 0: {
                if (grantResults.length > 0) {
                    boolean isGranted = true;
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_DENIED) {
                            isGranted = false;
                            break;
                        }
                    }

                    if (!isGranted) {
                        if (permissionDialog != null) permissionDialog.dismiss();
                        permissionDialog = SystemDialog.systemMessageDialog(this, null, getString(R.string.permission_hint), getString(R.string.permission_setting), R.color.orange, new SystemDialog.SystemDialogMethod() {
                            @Override
                            public void systemDialogOnClick() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, getString(R.string.cancel), R.color.gray14, null);
                        if (permissionDialog != null) permissionDialog.show();
                    } else {
                        IntentIntegrator integrator = new IntentIntegrator(this);
                        integrator.setCaptureActivity(CaptureActivity.class);
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                        integrator.setOrientationLocked(true);
                        integrator.setBeepEnabled(false);
                        integrator.initiateScan();
                    }
                } else {
                    if (permissionDialog != null) permissionDialog.dismiss();
                    permissionDialog = SystemDialog.systemMessageDialog(this, null, getString(R.string.permission_hint), getString(R.string.permission_setting), R.color.orange, new SystemDialog.SystemDialogMethod() {
                        @Override
                        public void systemDialogOnClick() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }, getString(R.string.cancel), R.color.gray14, null);
                    if (permissionDialog != null) permissionDialog.show();
                }
                break;
            }
        }
    }

    /**
     * parseActivityResult returns non-null only for the integrator's own request code, so the
     * first branch handles scans and the second handles RedeemInfoActivity. Both branches reload
     * with pager.getCurrentItem(), keeping the user on the same tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);

        if (scanResult != null) {
            // After a scan, a reload happens only when the capture screen finishes with result
            // code 101 and its "data" bundle has update_status set to true.
            if (resultCode == REQUEST_REDEEM && result != null) {
                Bundle bundle = result.getBundleExtra("data");
                if (bundle != null) {
                    boolean updateStatus = bundle.getBoolean("update_status");
                    if (updateStatus) {
                        // The sidebar is refreshed at once from the stored values, before the
                        // reload downloads new balances.
                        updateSidebarInfo();
                        getRedeemInfo(pager.getCurrentItem());
                    }
                }
            }
        } else if (requestCode == REQUEST_REDEEM) {
            // Returning from the souvenir detail with RESULT_OK triggers a full reload; any other
            // result leaves the screen as it is.
            if (resultCode == RESULT_OK) {
                getRedeemInfo(pager.getCurrentItem());
            }
        }
    }

    /*
      Upload local puzzle records, then clear the uploaded rows
     */
    private void uploadPuzzleRecord(final AfterRecordUpload afterRecordUpload) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Mark the pending rows so only these get cleared after upload
                    ContentValues values = new ContentValues();
                    // Every pending row gets upload = -1 before the read. The delete after a
                    // successful upload then removes exactly the rows tagged -1, not rows written
                    // later.
                    values.put("upload", -1);
                    CallDBSQLMethod.UpdateDataBaseData(RedeemActivity.this, values, "puzzle_record_data", null);

                    // A null result is treated as nothing to send. It is reported as success so
                    // the chain goes on to the download.
                    final JSONObject puzzleRecord = CallDBSQLMethod.getPuzzleRecordData(RedeemActivity.this, -1);
                    if (puzzleRecord != null) {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/jinsha/api/puzzle/record/update",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        boolean isUploaded;
                                        // Only a body exactly equal to "success" counts. Any other
                                        // reply reports failure and leaves the tagged rows in the
                                        // table.
                                        if (response.equals("success")) {
                                            Log.i(TAG, "deletePuzzleRecord");
                                            // Deletes only rows still tagged -1, matching the ones
                                            // that were read and sent.
                                            CallDBSQLMethod.clearTableData(RedeemActivity.this, "puzzle_record_data", " WHERE upload = -1 ");
                                            isUploaded = true;
                                        } else {
                                            isUploaded = false;
                                        }
                                        if (afterRecordUpload != null) afterRecordUpload.onUpload(isUploaded);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (afterRecordUpload != null) afterRecordUpload.onUpload(false);
                            }
                        }) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                // The JSON is sent as the request body, encoded with the platform
                                // default charset, which is UTF-8 on Android.
                                return puzzleRecord.toString().getBytes();
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json";
                            }
                        };

                        MySingleton.getInstance(RedeemActivity.this).addToRequestQueue(stringRequest);
                    } else {
                        if (afterRecordUpload != null) afterRecordUpload.onUpload(true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    if (afterRecordUpload != null) afterRecordUpload.onUpload(false);
                }
            }
        }).start();
    }

    /**
     * Renders one load's data as three fixed pages. A null field marks a failed load, and its page
     * shows the network message. An empty souvenir or history list shows its own "nothing yet"
     * message instead.
     */
    class RedeemPagerAdapter extends PagerAdapter {

        Context context;
        RecyclerView recyclerViewSouvenir, recyclerViewRecord;
        String ruleDescription;
        ArrayList<Souvenir> souvenirs;
        ArrayList<RedeemRecord> redeemRecords;
        /**
         * Indexed by page position and filled as each page is instantiated. refreshPage fires
         * these as if the user had pulled to refresh.
         */
        SwipeRefreshLayout.OnRefreshListener[] refreshListeners;

        public RedeemPagerAdapter(Context context, String ruleDescription, ArrayList<Souvenir> souvenirs, ArrayList<RedeemRecord> redeemRecords){
            super();
            this.context = context;
            // Size 3 matches getCount.
            refreshListeners = new SwipeRefreshLayout.OnRefreshListener[3];
            this.ruleDescription = ruleDescription;
            this.souvenirs = souvenirs;
            this.redeemRecords = redeemRecords;
        }

        /**
         * The TabLayout takes its text from string resources in initialTabsAndPager, not from this
         * method. Position 0 yields "Item 1".
         */
        @Override
        public 	CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return "Item " + (position + 1);
        }

        /**
         * Inflates and fills the page for position, adds it to the container and returns the page
         * view as its key, which isViewFromObject matches by identity. A position outside 0 to 2
         * adds nothing and returns the container itself.
         */
        @Override
        public  Object instantiateItem(ViewGroup container, int position) {
            View layout = null;

            if (position == 0) {
                layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_redeem_rule, null);
                TextView ruleTextView = layout.findViewById(R.id.redeemRule);
                container.addView(layout);

                TextView noDataMsgView = layout.findViewById(R.id.recyclerNoDataMsg);
                noDataMsgView.setVisibility(View.GONE);

                SwipeRefreshLayout refreshLayout = layout.findViewById(R.id.refresh_layout);

                // A null description means the load failed. The rule text stays empty and the
                // network message is shown instead.
                if (ruleDescription != null) {
                    ruleTextView.setText(ruleDescription);
                } else {
                    noDataMsgView.setText(R.string.network_message);
                    noDataMsgView.setVisibility(View.VISIBLE);
                }

                // A pull here clears the description and reloads with page 0. The spinner is not
                // stopped here; the new adapter replaces this page when the load finishes.
                SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ruleDescription = null;
                        getRedeemInfo(0);
                    }
                };
                refreshLayout.setOnRefreshListener(listener);
                refreshListeners[0] = listener;

            } else if (position == 1) {
                layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_redeem_souvenir, null);
                container.addView(layout);

                // The data is already in hand when the page is built, so this spinner and the
                // refreshing state are cleared again further down in the same call.
                final View progressBar = layout.findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);

                TextView noDataMsgView = layout.findViewById(R.id.recyclerNoDataMsg);
                noDataMsgView.setVisibility(View.GONE);

                SwipeRefreshLayout refreshLayout = layout.findViewById(R.id.refresh_layout);
                refreshLayout.setRefreshing(true);

                // Change animations are off so that rebinding a row does not crossfade it.
                recyclerViewSouvenir = layout.findViewById(R.id.recyclerView);
                ((SimpleItemAnimator) recyclerViewSouvenir.getItemAnimator()).setSupportsChangeAnimations(false);

                recyclerViewSouvenir.setLayoutManager(new LinearLayoutManager(context));
                DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.souvenir_divider));
                recyclerViewSouvenir.addItemDecoration(itemDecoration);
                // The adapter swaps a null list for an empty one, so the list view stays valid
                // even after a failed load.
                SouvenirAdapter adapter = new SouvenirAdapter(souvenirs, context, new OnSouvenirClickListener() {
                    @Override
                    public void onItemClick(Souvenir item) {

                        // Switch to new Activity
                        Intent intent = new Intent(RedeemActivity.this, RedeemInfoActivity.class);
                        // The chosen Souvenir travels as the "data" extra. A RESULT_OK from that
                        // screen makes onActivityResult reload this page.
                        intent.putExtra("data", item);
                        RedeemActivity.this.startActivityForResult(intent, REQUEST_REDEEM);
                    }
                });
                recyclerViewSouvenir.setAdapter(adapter);

                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);

                // Three states: null means a failed load, an empty list means no prizes, and
                // otherwise the list scrolls back to the first item.
                if (souvenirs != null) {
                    if (souvenirs.size() > 0) {
                        noDataMsgView.setVisibility(View.GONE);
                        if (adapter.getItemCount() > 0) recyclerViewSouvenir.smoothScrollToPosition(0);
                    } else {
                        noDataMsgView.setText(R.string.no_redeem_souvenir);
                        noDataMsgView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDataMsgView.setText(R.string.network_message);
                    noDataMsgView.setVisibility(View.VISIBLE);
                }

                // A pull clears the list, shows the spinner and reloads, returning to page 1.
                SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        souvenirs = null;
                        progressBar.setVisibility(View.VISIBLE);
                        getRedeemInfo(1);
                    }
                };
                refreshLayout.setOnRefreshListener(listener);
                refreshListeners[1] = listener;

            } else if (position == 2) {
                // Same build as the souvenir page, with history rows and no click handling.
                layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_redeem_record, null);
                container.addView(layout);

                final View progressBar = layout.findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);

                TextView noDataMsgView = layout.findViewById(R.id.recyclerNoDataMsg);
                noDataMsgView.setVisibility(View.GONE);

                SwipeRefreshLayout refreshLayout = layout.findViewById(R.id.refresh_layout);
                refreshLayout.setRefreshing(true);

                recyclerViewRecord = layout.findViewById(R.id.recyclerView);
                ((SimpleItemAnimator) recyclerViewRecord.getItemAnimator()).setSupportsChangeAnimations(false);

                recyclerViewRecord.setLayoutManager(new LinearLayoutManager(context));
                DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.souvenir_divider));
                recyclerViewRecord.addItemDecoration(itemDecoration);
                // A null record list becomes an empty adapter; the message below tells a failed
                // load from an empty history.
                RedeemRecordAdapter adapter = new RedeemRecordAdapter(redeemRecords, context);
                recyclerViewRecord.setAdapter(adapter);

                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);

                // Null means the load failed. An empty list means the user has no history yet.
                if (redeemRecords != null) {
                    if (redeemRecords.size() > 0) {
                        noDataMsgView.setVisibility(View.GONE);
                        if (adapter.getItemCount() > 0) recyclerViewRecord.smoothScrollToPosition(0);
                    } else {
                        noDataMsgView.setText(R.string.no_redeem_record);
                        noDataMsgView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDataMsgView.setText(R.string.network_message);
                    noDataMsgView.setVisibility(View.VISIBLE);
                }

                // A pull clears the records, shows the spinner and reloads, returning to page 2.
                SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        redeemRecords = null;
                        progressBar.setVisibility(View.VISIBLE);
                        getRedeemInfo(2);
                    }
                };
                refreshLayout.setOnRefreshListener(listener);
                refreshListeners[2] = listener;
            }
            if (layout == null) {
                return container;
            } else {
                return layout;
            }
        }

        /**
         * Works only for positions 1 and 2, and only once that page has been instantiated. The
         * rules page listener is stored but never fired from here. Example: refreshPage(0) does
         * nothing, and refreshPage(2) runs the history reload.
         */
        public void refreshPage(int position) {
            if (position >= 1 && position < 3) {
                if (refreshListeners[position] != null) {
                    refreshListeners[position].onRefresh();
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as the key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the tab count and the listener array.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) { return object == view; }
    }

    /**
     * Holds one point-history row as received. The values are strings and are shown without
     * conversion.
     */
    class RedeemRecord {
        String name, date, type, sourceType, point, pointType;

        RedeemRecord(String name, String date, String type, String sourceType, String point, String pointType) {
            this.name = name;
            this.date = date;
            this.type = type;
            this.sourceType = sourceType;
            this.point = point;
            this.pointType = pointType;
        }
    }

    public interface OnSouvenirClickListener {
        void onItemClick(Souvenir item);
    }

    /**
     * Binds souvenirs to layout_souvenir rows and forwards row taps to the click listener. The
     * list passed in is kept by reference, not copied.
     */
    class SouvenirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final String TAG = "SouvenirAdapter";
        private ArrayList<Souvenir> mItemList;
        private final OnSouvenirClickListener clickListener;
        Context mContext;

        public SouvenirAdapter (ArrayList<Souvenir> itemList, Context context, OnSouvenirClickListener listener) {
            if (itemList == null) mItemList = new ArrayList<>();
            else mItemList = itemList;
            mContext = context;
            clickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_souvenir, parent, false);
            return SouvenirViewHolder.newInstance(layoutView, mContext);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SouvenirViewHolder souvenirViewHolder = (SouvenirViewHolder) viewHolder;
            Souvenir souvenir = mItemList.get(position);

            souvenirViewHolder.updateViews(souvenir, mContext);
            souvenirViewHolder.bind(souvenir, clickListener);
        }

        @Override
        public int getItemCount() {
            return (mItemList==null) ? 0 : mItemList.size();
        }

        /**
         * Row ids are the souvenirs' server ids.
         */
        @Override
        public long getItemId(int position) {
            return (mItemList == null) ? -1 : mItemList.get(position).id;
        }

        /**
         * Copies data into a fresh list and redraws every row. The data must be non-null, because
         * the ArrayList copy constructor rejects null.
         */
        public void setData(List data) {
            if (mItemList != null) {
                mItemList = new ArrayList<Souvenir>(data);
            } else {
                mItemList = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Copies one souvenir's values into fields, fills the text views, loads the image with Picasso
     * and loads the point-type icon with Glide.
     */
    static class SouvenirViewHolder extends RecyclerView.ViewHolder {
        final String TAG = "SouvenirViewHolder";
        View view;
        ImageView imageView, pointIcon;
        TextView nameTextView, amountLeftTextView, pointCostTextView;
        View itemFrame;
        int amountTotal, amountLeft, pointCost;
        String name, imageUrl, pointCostType;

        public SouvenirViewHolder(final View itemView, Context mContext) {
            super(itemView);
            view = itemView;

            imageView = itemView.findViewById(R.id.image);
            pointIcon = itemView.findViewById(R.id.pointIcon);
            nameTextView = itemView.findViewById(R.id.name);
            amountLeftTextView = itemView.findViewById(R.id.amount_left);
            pointCostTextView = itemView.findViewById(R.id.pointCost);
            itemFrame = itemView.findViewById(R.id.itemFrame);

            setItemLayout(mContext);
        }

        public void updateViews(Souvenir item, final Context mContext) {
            name = item.name;
            imageUrl = item.imageUrl;
            amountTotal = item.amountTotal;
            amountLeft = item.amountLeft;
            pointCost = item.pointCost;
            pointCostType = item.pointCostType;

            nameTextView.setText(name);
            // The numbers are turned into strings first, because setText with an int would treat
            // it as a string resource id.
            amountLeftTextView.setText(Integer.toString(amountLeft));
            pointCostTextView.setText(Integer.toString(pointCost));

            if (imageUrl != null) {
                try {
                    // Width 400 with height 0 keeps the aspect ratio. Any exception from the load
                    // is swallowed, and the row is still bound.
                    Picasso.with(mContext)
                            .load(imageUrl)
                            .resize(400, 0)
                            .placeholder(R.drawable.image_default)
                            .noFade()
                            .into((imageView));
                } catch (Exception e) {
                }
            }

            // Any point type other than "taro" or "sorghum" leaves -1, which is passed to Glide as
            // it is.
            int pointCostIcon = -1;
            if (pointCostType != null) {
                if (pointCostType.equals("taro")) {
                    pointCostIcon = R.drawable.icon_point_taro;
                } else if (pointCostType.equals("sorghum")) {
                    pointCostIcon = R.drawable.icon_point_sorghum;
                }
            }

            Glide.with(mContext).load(pointCostIcon).into(pointIcon);
        }

        /**
         * Calls getGridItemSize only while gridItemImgWidth is still -1. Every holder then sets
         * the frame to full width and content height.
         */
        private void setItemLayout(Context mContext) {
            if (StaticVarRestore.gridItemImgWidth == -1) {
                BitmapUtils.getGridItemSize(mContext);
            }
            itemFrame.setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
        }

        public static SouvenirViewHolder newInstance(View itemView, Context mContext) {
            return new SouvenirViewHolder(itemView, mContext);
        }

        /**
         * Runs on every bind. A recycled holder therefore replaces its click handler and reports
         * the souvenir it currently shows. Only taps on itemFrame count.
         */
        public void bind(final Souvenir item, final OnSouvenirClickListener listener) {
            itemFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Binds history rows to layout_redeem_record_item rows, with no click handling. Row ids are
     * simply the positions.
     */
    class RedeemRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final String TAG = "RedeemRecordAdapter";
        private ArrayList<RedeemRecord> mItemList;
        Context mContext;

        public RedeemRecordAdapter (ArrayList<RedeemRecord> itemList, Context context) {
            if (itemList == null) mItemList = new ArrayList<>();
            else mItemList = itemList;
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_redeem_record_item, parent, false);
            return RecordViewHolder.newInstance(layoutView, mContext);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((RecordViewHolder) viewHolder).updateViews(mItemList.get(position), mContext);

        }

        @Override
        public int getItemCount() {
            return (mItemList==null) ? 0 : mItemList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies data into a fresh list and redraws everything. The data must be non-null for the
         * copy constructor.
         */
        public void setData(List data) {
            if (mItemList != null) {
                mItemList = new ArrayList<RedeemRecord>(data);
            } else {
                mItemList = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Fills one history row: name, date and point text, a text color picked by direction, and two
     * icons loaded with Glide.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {
        final String TAG = "RecordViewHolder";
        View view, itemFrame;
        ImageView statusIcon, pointIcon;
        TextView nameTextView, dateTextView, pointValue;
        String name, sourceType, type, pointType, date, point;

        public RecordViewHolder(final View itemView, Context mContext) {
            super(itemView);
            view = itemView;

            statusIcon = itemView.findViewById(R.id.statusIcon);
            pointIcon = itemView.findViewById(R.id.pointIcon);
            nameTextView = itemView.findViewById(R.id.name);
            dateTextView = itemView.findViewById(R.id.date);
            pointValue = itemView.findViewById(R.id.pointValue);
            itemFrame = itemView.findViewById(R.id.itemFrame);

            setItemLayout(mContext);
        }

        public void updateViews(RedeemRecord redeemRecord, final Context mContext) {
            name = redeemRecord.name;
            sourceType = redeemRecord.sourceType;
            type = redeemRecord.type;
            pointType = redeemRecord.pointType;
            date = redeemRecord.date;
            point = redeemRecord.point;

            nameTextView.setText(name);
            dateTextView.setText(date);
            pointValue.setText(point);
            // "in" rows are drawn gray and "out" rows in the redeem_out color. Any other type
            // leaves the text color unchanged.
            if ("in".equals(type)) {
                pointValue.setTextColor(ContextCompat.getColor(mContext, R.color.gray14));
            } else if ("out".equals(type)){
                pointValue.setTextColor(ContextCompat.getColor(mContext, R.color.redeem_out));
            }

            // travel_stamp_collect and both dice game sources share one icon. An unmatched or null
            // source type leaves -1 for Glide.
            int sourceTypeIcon = -1;
            if (sourceType != null) {
                if (sourceType.equals("travel_stamp_collect")) {
                    sourceTypeIcon = R.drawable.icon_lionbonus;
                } else if (sourceType.equals("point_redeem")) {
                    sourceTypeIcon = R.drawable.icon_rewardpoint;
                } else if (sourceType.equals("dicegame") || sourceType.equals("dicegame_arena")) {
                    sourceTypeIcon = R.drawable.icon_lionbonus;
                } else if (sourceType.equals("prize_redeem")) {
                    sourceTypeIcon = R.drawable.icon_redeempresent;
                }
            }
            // Same taro and sorghum mapping as the souvenir rows.
            int pointTypeIcon = -1;
            if (pointType != null) {
                if (pointType.equals("taro")) {
                    pointTypeIcon = R.drawable.icon_point_taro;
                } else if (pointType.equals("sorghum")) {
                    pointTypeIcon = R.drawable.icon_point_sorghum;
                }
            }

            Glide.with(mContext).load(sourceTypeIcon).into(statusIcon);
            Glide.with(mContext).load(pointTypeIcon).into(pointIcon);
        }

        /**
         * Same one-time grid size check and full-width frame as the souvenir holder.
         */
        private void setItemLayout(Context mContext) {
            if (StaticVarRestore.gridItemImgWidth == -1) {
                BitmapUtils.getGridItemSize(mContext);
            }
            itemFrame.setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
        }

        public static RecordViewHolder newInstance(View itemView, Context mContext) {
            return new RecordViewHolder(itemView, mContext);
        }
    }
}
