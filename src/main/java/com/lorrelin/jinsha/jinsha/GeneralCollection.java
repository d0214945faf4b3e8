/*
 * Shows the signed-in user's stamp collection in two tabs: a general tab and a travel tab, the
 * travel tab split into normal, special and lieyu groups. onCreate first uploads pending stamp
 * records, then fetches the collection JSON through Volley on a worker thread. It parses the JSON
 * into Stamp lists and builds a grid on the UI thread with loadStampData. Each stamp image comes
 * from a local PNG if cached, otherwise from Picasso, which saves it back to the collection
 * folder. The version number from the server decides when the whole local image cache is thrown
 * away.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.file.FilesFolderDelete;
import com.lorrelin.jinsha.file.FilesMkdir;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen built on ImmersiveActivity whose state moves in one pass: field lists are filled by the
 * JSON callback, then loadStampData reads them on the UI thread to create views, and
 * checkStampStatus shows or hides each image by its status. The four panel groups share the index
 * order 0 general, 1 travel normal, 2 travel special, 3 travel lieyu, used for stampImgList
 * positions, Target arrays and the number colour in addStampView.
 */
public class GeneralCollection extends ImmersiveActivity {

    RelativeLayout frame;
    Toolbar mToolbar;
    TextView mToolbarTitle;

    /**
     * Worker thread that only builds the Volley request and adds it to the queue; the response
     * arrives later through the listeners in getCollectionData.
     */
    Thread getCollection;

    /* Control the panel view */
    View normalTab;
    View travelTab;
    View normalSelection;
    View travelSelection;
    TextView normalTitle;
    TextView travelTitle;
    View normalPanel;
    View travelPanel;

    View progressBar;
    View noData;

    /**
     * True when the launching intent passes "data" as true; then no drawer is set up and the
     * toolbar shows an up button that finishes the activity instead.
     */
    boolean disableDrawer = false;
    /**
     * One list of stamp ImageViews per panel, added in the order general, travel normal, special,
     * lieyu, so checkStampStatus can look a panel up by its position; inner lists keep the same
     * order as the matching Stamp list.
     */
    ArrayList<ArrayList<ImageView>> stampImgList;
    /**
     * Each pair holds the collected count sent by the server and a running counter used to number
     * stamps from 0 within that group; only the index fields are initialised here, the counts come
     * from the JSON.
     */
    int generalCount, generalIndex = 0;
    int travelNormalCount, travelNormalIndex = 0;
    int travelSpecialCount, travelSpecialIndex = 0;
    int travelLieyuCount, travelLieyuIndex = 0;
    /**
     * Rule texts shown under each panel title, taken straight from the JSON.
     */
    String generalIntro, travelNormalIntro, travelSpecialIntro, travelLieyuIntro;
    ArrayList<Stamp> generalList, travelNormalList, travelSpecialList, travelLieyuList;
    /**
     * Picasso keeps only a weak reference to a Target, so these arrays hold each download callback
     * strongly, one slot per stamp of the group, until its bitmap arrives.
     */
    Target[] gTargets, tnTargets, tsTargets, tlTargets;

    /**
     * Panel type codes used to pick the Target array in setupSticker and the number colour in
     * addStampView; the strings below are the travel "type" values that sort spots into the three
     * travel lists.
     */
    final int TYPE_NORMAL = 0, TYPE_TRAVEL_N = 1, TYPE_TRAVEL_S = 2, TYPE_TRAVEL_L = 3;
    final String TYPE_TRAVEL_NORMAL = "normal";
    final String TYPE_TRAVEL_SEPCIAL = "special";
    final String TYPE_TRAVEL_LIEYU = "lieyu";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_collection);

        // Only read the extra when it is present, so a plain launch keeps the drawer.
        if (getIntent() != null && getIntent().hasExtra("data"))
            disableDrawer = getIntent().getBooleanExtra("data", false);

        // 3 is passed to both drawer calls as the position of this screen in the drawer menu set
        // up by ImmersiveActivity.
        if (!disableDrawer) {
            initialDrawerLayout(3);
            setupDrawerList(3);
        }

        initialActivity();

        // The collection is fetched only after the upload callback runs, whether isSuccess is true
        // or false, so stamps just recorded on the device can already be counted by the server.
        uploadStampRecord(new ImmersiveActivity.AfterRecordUpload() {
            @Override
            public void onUpload(boolean isSuccess) {
                // With no stored user the token stays null and the request carries the text "null"
                // as its token, as string concatenation turns null into that word.
                UserObject thisUser = StaticVarRestore.getUser(GeneralCollection.this);
                String userToken = null;
                if (thisUser != null)
                    userToken = thisUser.getUserToken();

                getCollectionData(new ImmersiveActivity.DataMatchingMethod() {
                    @Override
                    public void onDataResponse(String data) {
                        // Starts as true and is cleared only after every field parsed and the UI
                        // update was posted; any missing key, a non-"S" RtnCode or a null response
                        // (from the error listener) leaves it true and shows the no-data view.
                        boolean dataError = true;
                        // The activity may be closing by the time the network answers; touching
                        // its views then would be pointless, so the response is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject a = new JSONObject(data);
                            if ("S".equals(a.getString("RtnCode"))) {
                                JSONObject obj = a.getJSONObject("RtnData");
                                int version = obj.getInt("version");
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // A missing stored version reads as 0, so the first server version
                                // above 0 always clears the cache once.
                                int v = sp.getInt("collection_version", 0);

                                // When the server reports a newer collection, the saved PNG folder
                                // and the bitmap cache are both cleared; img_catch can then no
                                // longer return an old image and setupSticker downloads every
                                // stamp again under the new version.
                                if (version > v) {
                                    FilesFolderDelete.delete(Constant.COLLECTION_FOLDER_PATH);
                                    GetRecyclableBitmap.cleanAllImage();
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putInt("collection_version", version);
                                    ed.apply();
                                }

                                JSONObject dataGeneral = obj.getJSONObject("general");
                                generalCount = dataGeneral.getInt("count");
                                generalIntro = dataGeneral.getString("intro");

                                JSONArray dataGSpots = dataGeneral.getJSONArray("spots");
                                generalList = new ArrayList<>();
                                // General
                                for (int i = 0; i < dataGSpots.length(); i++) {
                                    JSONObject item = dataGSpots.getJSONObject(i);
                                    int guideId = item.getInt("guide_id");
                                    int spotKeyId = item.getInt("spot_key_id");
                                    String name = item.getString("name");
                                    String imageUrl = item.getString("image");
                                    String type = item.getString("type");
                                    int status = item.getInt("status");
                                    // General stamps are numbered from the running generalIndex as
                                    // they are read, e.g. three spots get spotId 0, 1 and 2; the
                                    // shown label is spotId + 1.
                                    Stamp tmpObj = new Stamp(guideId, spotKeyId, status, name, imageUrl, type, generalIndex++);
                                    generalList.add(tmpObj);
                                }

                                JSONObject dataTravel = obj.getJSONObject("travel");
                                travelNormalCount = dataTravel.getInt("count_normal");
                                travelSpecialCount = dataTravel.getInt("count_special");
                                travelLieyuCount = dataTravel.getInt("count_lieyu");
                                travelNormalIntro = dataTravel.getString("intro_normal");
                                travelSpecialIntro = dataTravel.getString("intro_special");
                                travelLieyuIntro = dataTravel.getString("intro_lieyu");
                                JSONArray dataTSpots = dataTravel.getJSONArray("spots");
                                travelNormalList = new ArrayList<>();
                                travelSpecialList = new ArrayList<>();
                                travelLieyuList = new ArrayList<>();
                                // Travel
                                for (int i = 0; i < dataTSpots.length(); i++) {
                                    JSONObject item = dataTSpots.getJSONObject(i);
                                    int guideId = item.getInt("guide_id");
                                    int spotKeyId = item.getInt("spot_key_id");
                                    String name = item.getString("name");
                                    String imageUrl = item.getString("image");
                                    String type = item.getString("type");
                                    int status = item.getInt("status");
                                    // Travel stamps are created with spotId 0 and renumbered
                                    // below, because their order within each type is known only
                                    // after the split.
                                    Stamp tmpObj = new Stamp(guideId, spotKeyId, status, name, imageUrl, type, 0);
                                    // Spots whose type matches none of the three travel strings
                                    // are not added to any list and are never shown.
                                    if (TYPE_TRAVEL_NORMAL.equals(type)) {
                                        travelNormalList.add(tmpObj);
                                    } else if (TYPE_TRAVEL_SEPCIAL.equals(type)) {
                                        travelSpecialList.add(tmpObj);
                                    } else if (TYPE_TRAVEL_LIEYU.equals(type)) {
                                        travelLieyuList.add(tmpObj);
                                    }
                                }
                                // Each travel group is numbered from 0 on its own, e.g. spots
                                // typed normal, special, normal get normal ids 0 and 1 and special
                                // id 0.
                                for (Stamp tmpObj : travelNormalList) {
                                    tmpObj.spotId = travelNormalIndex++;
                                }
                                for (Stamp tmpObj : travelSpecialList) {
                                    tmpObj.spotId = travelSpecialIndex++;
                                }
                                for (Stamp tmpObj : travelLieyuList) {
                                    tmpObj.spotId = travelLieyuIndex++;
                                }

                                // View creation and tab selection run on the UI thread; the
                                // general tab is selected by default once the grid exists.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadStampData();
                                        onTabClick(0);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                                dataError = false;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The error path hides the spinner, shows the no-data view and a network
                        // toast; nothing is retried.
                        if (dataError) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    noData.setVisibility(View.VISIBLE);
                                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                }, userToken, 0);
            }
        });
    }



    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Finds and keeps every view the tabs and panels need; must run before any response arrives,
     * since onTabClick and the response handler use these fields.
     */
    private void initialActivity() {

        progressBar = findViewById(R.id.progressBar);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.sidebar_map);

        // Without a drawer the toolbar becomes the action bar so the home button can act as up;
        // with a drawer ImmersiveActivity handles the toolbar.
        if (disableDrawer) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        frame = findViewById(R.id.frame);

        normalTab = findViewById(R.id.normalTab);
        normalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(0);
            }
        });
        normalSelection = findViewById(R.id.normalSelection);
        normalTitle = findViewById(R.id.normalTitle);

        travelTab = findViewById(R.id.travelTab);
        travelTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(1);
            }
        });
        travelSelection = findViewById(R.id.travelSelection);
        travelTitle = findViewById(R.id.travelTitle);

        normalPanel = findViewById(R.id.normal_panel);
        travelPanel = findViewById(R.id.travel_panel);

        noData = findViewById(R.id.noData);
    }

    /**
     * Resets both tabs to hidden panel, hidden underline and gray title, then turns the chosen one
     * on with an orange title; a position other than 0 or 1 leaves both tabs off.
     */
    private void onTabClick(int tabPos) {
        normalPanel.setVisibility(View.GONE);
        travelPanel.setVisibility(View.GONE);
        normalTitle.setTextColor(ContextCompat.getColor(this, R.color.gray14));
        travelTitle.setTextColor(ContextCompat.getColor(this, R.color.gray14));
        normalSelection.setVisibility(View.GONE);
        travelSelection.setVisibility(View.GONE);
        switch (tabPos) {
            case 0:
                normalPanel.setVisibility(View.VISIBLE);
                normalSelection.setVisibility(View.VISIBLE);
                normalTitle.setTextColor(ContextCompat.getColor(this, R.color.orange));
                break;
            case 1:
                travelPanel.setVisibility(View.VISIBLE);
                travelSelection.setVisibility(View.VISIBLE);
                travelTitle.setTextColor(ContextCompat.getColor(this, R.color.orange));
                break;
        }
    }

    /**
     * Builds the four stamp grids four cells per row, in the fixed order general, normal, special,
     * lieyu; each group adds its image list to stampImgList and then calls checkStampStatus with
     * the matching position. The travel list fields are read for the title text before their null
     * checks, so this method relies on the parse step having created all four lists.
     */
    private void loadStampData() {
        stampImgList = new ArrayList<>();

        ImageView normalIcon = findViewById(R.id.normalIcon);
        Bitmap bg = null;
        // The collected icon beside the general title comes from the shared bitmap cache instead
        // of being decoded each time.
        bg = GetRecyclableBitmap.img_catch(this, R.drawable.icon_collected);

        normalIcon.setImageBitmap(bg);
        TextView normalTitle = findViewById(R.id.normalStatusMsg);
        // Title text reads "<title> collected/total", e.g. 3 collected out of 12 spots shows "…
        // 3/12".
        normalTitle.setText(getString(R.string.collect_title) + " " + generalCount + "/" + generalList.size());
        TextView normalIntro = findViewById(R.id.normalRule);
        normalIntro.setText(generalIntro);

        LinearLayout stampPanel = findViewById(R.id.normalStickerPanel);
        ArrayList<ImageView> stampImgSet = new ArrayList<>();
        // General
        if (generalList != null) {
            // The Target array is sized once from the list length; setupSticker stores into it by
            // the stamp's position in the list.
            if (gTargets == null)
                gTargets = new Target[generalList.size()];
            for(final Stamp stamp : generalList) {
                // indexOf finds the stamp by reference since Stamp does not override equals, so it
                // gives this stamp's position in the list.
                ImageView tmpStampImg = setupSticker(this, stamp, TYPE_NORMAL, generalList.indexOf(stamp));



                // The display number is kept on the view as a tag so addStampView can read it when
                // the row is assembled.
                tmpStampImg.setTag(R.string.stamp_id, Integer.toString(stamp.spotId + 1));

                tmpStampImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), stamp.name, Toast.LENGTH_SHORT).show();
                    }
                });

                RelativeLayout.LayoutParams layoutRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutRelative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tmpStampImg.setAdjustViewBounds(true);
                tmpStampImg.setLayoutParams(layoutRelative);

                stampImgSet.add(tmpStampImg);
                // Every fourth image closes a full row: addStampView positions 0 to 3 take the
                // last four images added, e.g. with 8 images it places items 4, 5, 6 and 7.
                if (stampImgSet.size() != 0 &&
                        stampImgSet.size() % 4 == 0) {
                    LinearLayout layer = new LinearLayout(this);
                    layer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layer.setOrientation(LinearLayout.HORIZONTAL);

                    addStampView(this, stampImgSet, layer, 0, 0);
                    addStampView(this, stampImgSet, layer, 1, 0);
                    addStampView(this, stampImgSet, layer, 2, 0);
                    addStampView(this, stampImgSet, layer, 3, 0);
                    stampPanel.addView(layer);
                } else if (generalList.indexOf(stamp) == generalList.size() - 1) {
                    LinearLayout layer = new LinearLayout(this);
                    if (stampImgSet.size() % 4 == 3) {
                        addStampView(this, stampImgSet, layer, 1, 0);
                        addStampView(this, stampImgSet, layer, 2, 0);
                        addStampView(this, stampImgSet, layer, 3, 0);

                        addEmptyStampView(this, layer);
                    } else if (stampImgSet.size() % 4 == 2) {
                        addStampView(this, stampImgSet, layer, 2, 0);
                        addStampView(this, stampImgSet, layer, 3, 0);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                    }  else if (stampImgSet.size() % 4 == 1) {
                        addStampView(this, stampImgSet, layer, 3, 0);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                    }
                    stampPanel.addView(layer);
                }
            }
            // Added even when the group is empty, so later groups keep their positions 1 to 3 in
            // stampImgList.
            stampImgList.add(stampImgSet);
            // Runs after the grid is built, because it looks images up in stampImgList by the same
            // index as the stamp list.
            checkStampStatus(generalList, 0);
        }

        TextView travelTitleNormal = findViewById(R.id.travelStatusMsgNormal);
        // Same title format as the general panel, using the travel normal count and list size.
        travelTitleNormal.setText(getString(R.string.collect_title) + " " + travelNormalCount + "/" + travelNormalList.size());
        TextView travelIntroNormal = findViewById(R.id.travelRuleNormal);
        travelIntroNormal.setText(travelNormalIntro);

        LinearLayout stampPanelNormal = findViewById(R.id.travelStickerPanelNormal);
        ArrayList<ImageView> stampImgSetNormal = new ArrayList<>();
        // Travel Normal
        if (travelNormalList != null) {
            // Same grid building as the general panel, with panel type 1 so the stamp numbers are
            // drawn in blue.
            if (tnTargets == null)
                tnTargets = new Target[travelNormalList.size()];
            for(final Stamp stamp : travelNormalList) {
                ImageView tmpStampImg = setupSticker(this, stamp, TYPE_TRAVEL_N, travelNormalList.indexOf(stamp));

                tmpStampImg.setTag(R.string.stamp_id, Integer.toString(stamp.spotId + 1));

                tmpStampImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), stamp.name, Toast.LENGTH_SHORT).show();
                    }
                });


                RelativeLayout.LayoutParams layoutRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutRelative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tmpStampImg.setAdjustViewBounds(true);
                tmpStampImg.setLayoutParams(layoutRelative);

                stampImgSetNormal.add(tmpStampImg);
                if (stampImgSetNormal.size() != 0 &&
                        stampImgSetNormal.size() % 4 == 0) {
                    LinearLayout layer = new LinearLayout(this);
                    layer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layer.setOrientation(LinearLayout.HORIZONTAL);

                    addStampView(this, stampImgSetNormal, layer, 0, 1);
                    addStampView(this, stampImgSetNormal, layer, 1, 1);
                    addStampView(this, stampImgSetNormal, layer, 2, 1);
                    addStampView(this, stampImgSetNormal, layer, 3, 1);
                    stampPanelNormal.addView(layer);
                } else if (travelNormalList.indexOf(stamp) == travelNormalList.size() - 1) {
                    LinearLayout layer = new LinearLayout(this);
                    if (stampImgSetNormal.size() % 4 == 3) {
                        addStampView(this, stampImgSetNormal, layer, 1, 1);
                        addStampView(this, stampImgSetNormal, layer, 2, 1);
                        addStampView(this, stampImgSetNormal, layer, 3, 1);

                        addEmptyStampView(this, layer);
                    } else if (stampImgSetNormal.size() % 4 == 2) {
                        addStampView(this, stampImgSetNormal, layer, 2, 1);
                        addStampView(this, stampImgSetNormal, layer, 3, 1);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                    }  else if (stampImgSetNormal.size() % 4 == 1) {
                        addStampView(this, stampImgSetNormal, layer, 3, 1);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                    }
                    stampPanelNormal.addView(layer);
                }
            }
            // Stored at position 1, matching the panel index passed to checkStampStatus.
            stampImgList.add(stampImgSetNormal);
            checkStampStatus(travelNormalList, 1);
        }

        TextView travelTitleSpecial = findViewById(R.id.travelStatusMsgSpecial);
        // Special uses its own title string but the same collected/total format.
        travelTitleSpecial.setText(getString(R.string.collect_title_special) + " " + travelSpecialCount + "/" + travelSpecialList.size());
        TextView travelIntroSpecial = findViewById(R.id.travelRuleSpecial);
        travelIntroSpecial.setText(travelSpecialIntro);

        LinearLayout stampPanelSpecial = findViewById(R.id.travelStickerPanelSpecial);
        ArrayList<ImageView> stampImgSetSpecial = new ArrayList<>();
        // Travel Special
        if (travelSpecialList != null) {
            if (tsTargets == null)
                tsTargets = new Target[travelSpecialList.size()];
            for(final Stamp stamp : travelSpecialList) {
                ImageView tmpStampImg = setupSticker(this, stamp, TYPE_TRAVEL_S, travelSpecialList.indexOf(stamp));

                tmpStampImg.setTag(R.string.stamp_id, Integer.toString(stamp.spotId + 1));
                tmpStampImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), stamp.name, Toast.LENGTH_SHORT).show();
                    }
                });

                RelativeLayout.LayoutParams layoutRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutRelative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tmpStampImg.setAdjustViewBounds(true);
                tmpStampImg.setLayoutParams(layoutRelative);

                stampImgSetSpecial.add(tmpStampImg);
                if (stampImgSetSpecial.size() != 0 &&
                        stampImgSetSpecial.size() % 4 == 0) {
                    LinearLayout layer = new LinearLayout(this);
                    layer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layer.setOrientation(LinearLayout.HORIZONTAL);

                    addStampView(this, stampImgSetSpecial, layer, 0, 2);
                    addStampView(this, stampImgSetSpecial, layer, 1, 2);
                    addStampView(this, stampImgSetSpecial, layer, 2, 2);
                    addStampView(this, stampImgSetSpecial, layer, 3, 2);
                    stampPanelSpecial.addView(layer);
                } else if (travelSpecialList.indexOf(stamp) == travelSpecialList.size() - 1) {
                    LinearLayout layer = new LinearLayout(this);
                    if (stampImgSetSpecial.size() % 4 == 3) {
                        addStampView(this, stampImgSetSpecial, layer, 1, 2);
                        addStampView(this, stampImgSetSpecial, layer, 2, 2);
                        addStampView(this, stampImgSetSpecial, layer, 3, 2);
                        addEmptyStampView(this, layer);
                    } else if (stampImgSetSpecial.size() % 4 == 2) {
                        addStampView(this, stampImgSetSpecial, layer, 2, 2);
                        addStampView(this, stampImgSetSpecial, layer, 3, 2);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                    }  else if (stampImgSetSpecial.size() % 4 == 1) {
                        addStampView(this, stampImgSetSpecial, layer, 3, 2);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                    }
                    stampPanelSpecial.addView(layer);
                }
            }
            stampImgList.add(stampImgSetSpecial);
            checkStampStatus(travelSpecialList, 2);
        }

        TextView travelTitleLieyu = findViewById(R.id.travelStatusMsgLieyu);
        // Lieyu uses its own title string but the same collected/total format; panel type 3 below
        // colours its numbers purple.
        travelTitleLieyu.setText(getString(R.string.collect_title_lieyu) + " " + travelLieyuCount + "/" + travelLieyuList.size());
        TextView travelIntroLieyu = findViewById(R.id.travelRuleLieyu);
        travelIntroLieyu.setText(travelLieyuIntro);

        LinearLayout stampPanelLieyu = findViewById(R.id.travelStickerPanelLieyu);
        ArrayList<ImageView> stampImgSetLieyu = new ArrayList<>();
        // Travel Lieyu
        if (travelLieyuList != null) {
            if (tlTargets == null)
                tlTargets = new Target[travelLieyuList.size()];
            for(final Stamp stamp : travelLieyuList) {
                ImageView tmpStampImg = setupSticker(this, stamp, TYPE_TRAVEL_L, travelLieyuList.indexOf(stamp));

                // Add id on imgView
                tmpStampImg.setTag(R.string.stamp_id, Integer.toString(stamp.spotId + 1));

                // Set onClick event
                tmpStampImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), stamp.name, Toast.LENGTH_SHORT).show();
                    }
                });

                RelativeLayout.LayoutParams layoutRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutRelative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tmpStampImg.setAdjustViewBounds(true);
                tmpStampImg.setLayoutParams(layoutRelative);
                stampImgSetLieyu.add(tmpStampImg);

                // The size check is always true after an add; the row is closed by the modulo
                // test, as in the other groups.
                if (stampImgSetLieyu.size() != 0 &&
                        stampImgSetLieyu.size() % 4 == 0) {


                    LinearLayout layer = new LinearLayout(this);
                    layer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layer.setOrientation(LinearLayout.HORIZONTAL);

                    addStampView(this, stampImgSetLieyu, layer, 0, 3);
                    addStampView(this, stampImgSetLieyu, layer, 1, 3);
                    addStampView(this, stampImgSetLieyu, layer, 2, 3);
                    addStampView(this, stampImgSetLieyu, layer, 3, 3);
                    stampPanelLieyu.addView(layer);
                } else if (travelLieyuList.indexOf(stamp) == travelLieyuList.size() - 1) {
                    LinearLayout layer = new LinearLayout(this);
                    if (stampImgSetLieyu.size() % 4 == 3) {
                        addStampView(this, stampImgSetLieyu, layer, 1, 3);
                        addStampView(this, stampImgSetLieyu, layer, 2, 3);
                        addStampView(this, stampImgSetLieyu, layer, 3, 3);
                        addEmptyStampView(this, layer);
                    } else if (stampImgSetLieyu.size() % 4 == 2) {
                        addStampView(this, stampImgSetLieyu, layer, 2, 3);
                        addStampView(this, stampImgSetLieyu, layer, 3, 3);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                    }  else if (stampImgSetLieyu.size() % 4 == 1) {
                        addStampView(this, stampImgSetLieyu, layer, 3, 3);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                        addEmptyStampView(this, layer);
                    }
                    stampPanelLieyu.addView(layer);
                }
            }
            stampImgList.add(stampImgSetLieyu);
            checkStampStatus(travelLieyuList, 3);
        }
    }

    /**
     * Walks a stamp list and the image list at panelIdx side by side, since both were filled in
     * the same order; status 1 shows the image, any other status hides it. The panel index must
     * match the order in which loadStampData added the image lists.
     */
    public void checkStampStatus(ArrayList<Stamp> stampList, int panelIdx) {
        if (stampList != null) {
            for (int j = 0; j < stampList.size(); j++) {
                if (stampList.get(j).status == 1) {
                    setStampNormalBitmap(stampImgList.get(panelIdx).get(j));
                } else {
                    setStampGreyBitmap(stampImgList.get(panelIdx).get(j));
                }
            }
        }
    }

    /**
     * Sends one GET for the collection data; success passes the body to the callback and any
     * Volley error passes null, which the callback treats as a failed load. The retry argument is
     * not read here.
     */
    private void getCollectionData(final ImmersiveActivity.DataMatchingMethod dataMatchingMethod, final String userToken, final int retry) {
        getCollection = new Thread(new Runnable() {
            @Override
            public void run() {
                // The user token goes in as a query parameter without encoding.
                String url = "https://project.stampguide.example/jinsha/api/user/collection/data?user_token=" + userToken;

                StringRequest request = new StringRequest(
                        Request.Method.GET,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dataMatchingMethod.onDataResponse(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dataMatchingMethod.onDataResponse(null);
                            }
                        }
                );

                // Volley runs the request on its own queue, so this thread ends as soon as the
                // request is queued.
                MySingleton.getInstance(GeneralCollection.this).addToRequestQueue(request);
            }
        });

        getCollection.start();
    }

    /**
     * Sizes the stamp image as a square centred in its cell, e.g. a 1080 px wide screen gives 1080
     * * 13 / 27 = 520 px.
     */
    private void setStickersSize(View stickerView) {
        int side = StaticVarRestore.screenWidth * 13 / 27;
        RelativeLayout.LayoutParams layoutRelative = new RelativeLayout.LayoutParams(side, side);
        layoutRelative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        stickerView.setLayoutParams(layoutRelative);
    }

    /**
     * Creates one stamp ImageView for a stamp: it shows the cached local PNG if img_catch returns
     * one, otherwise it starts a Picasso download into a Target kept in the panel's array at idx.
     * The view starts invisible with the "grayed" tag; checkStampStatus decides later whether it
     * becomes visible.
     */
    private ImageView setupSticker(final Context mContext, final Stamp stamp, final int GUIDE_TYPE, final int idx) {
        final ImageView stickerView = new ImageView(mContext);
        // Each sticker has a rounded dark background from the bitmap cache, drawn behind the stamp
        // image.
        stickerView.setBackground(new BitmapDrawable(mContext.getResources(), GetRecyclableBitmap.img_catch(mContext, R.drawable.image_bg_rounded_rectangle_black_s1)));

        setStickersSize(stickerView);

        // Picasso resizes the download to 100 dp high; width 0 keeps the aspect ratio.
        int px = (int) BitmapUtils.convertDpToPixel(mContext, 100);
        // imageUri points to the same <spotKeyId>.png file that a finished download writes, so a
        // second visit loads from disk.
        Bitmap mStamp = GetRecyclableBitmap.img_catch(mContext, stamp.imageUri);

        if (mStamp != null) {
            stickerView.setImageBitmap(mStamp);
        } else {
            // Not cached locally: download it and save it to the collection folder
            Target mStampTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A downloaded bitmap is shown and written to the collection folder under the
                    // spot key id, which is the name the Stamp's imageUri looks for next time.
                    stickerView.setImageBitmap(bitmap);
                    String fileName = stamp.spotKeyId + ".png";
                    FilesMkdir.mkdirsImageBitmap(mContext, bitmap, Constant.COLLECTION_FOLDER_PATH, fileName);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {}
            };

            // The Target goes into the array of the stamp's panel before into() so Picasso's weak
            // reference has a strong owner; a type outside the four codes starts no download.
            if (GUIDE_TYPE == TYPE_NORMAL) {
                gTargets[idx] = mStampTarget;
                Picasso.with(mContext).load(stamp.imageUrl).resize(0, px).placeholder(R.drawable.image_stamp_default).noFade().into(gTargets[idx]);
            } else if (GUIDE_TYPE == TYPE_TRAVEL_N) {
                tnTargets[idx] = mStampTarget;
                Picasso.with(mContext).load(stamp.imageUrl).resize(0, px).placeholder(R.drawable.image_stamp_default).noFade().into(tnTargets[idx]);
            } else if (GUIDE_TYPE == TYPE_TRAVEL_S) {
                tsTargets[idx] = mStampTarget;
                Picasso.with(mContext).load(stamp.imageUrl).resize(0, px).placeholder(R.drawable.image_stamp_default).noFade().into(tsTargets[idx]);
            } else if (GUIDE_TYPE == TYPE_TRAVEL_L) {
                tlTargets[idx] = mStampTarget;
                Picasso.with(mContext).load(stamp.imageUrl).resize(0, px).placeholder(R.drawable.image_stamp_default).noFade().into(tlTargets[idx]);
            }
        }

        // Every sticker starts hidden and tagged "grayed"; only checkStampStatus with status 1
        // makes it visible.
        stickerView.setVisibility(View.INVISIBLE);
        stickerView.setTag("grayed");

        return stickerView;
    }

    /**
     * Hides a stamp and marks it "grayed", but only if the view already holds a BitmapDrawable.
     */
    private void setStampGreyBitmap(ImageView stampGrey) {
        BitmapDrawable stampGreyDrawable = stampGrey != null ? (BitmapDrawable) stampGrey.getDrawable() : null;

        // A sticker still waiting for its download has no drawable and returns here; it is already
        // invisible and tagged "grayed" from setupSticker, so the result is the same.
        if (stampGrey == null || stampGreyDrawable == null) {
            return;
        }

        stampGrey.setVisibility(View.INVISIBLE);
        stampGrey.setTag("grayed");
    }

    /**
     * Shows a collected stamp and clears the "grayed" tag; no drawable is needed, so a stamp still
     * downloading appears once its bitmap is set.
     */
    private void setStampNormalBitmap(ImageView stampBitmap) {
        stampBitmap.setVisibility(View.VISIBLE);
        stampBitmap.setTag("");
    }

    /**
     * Wraps one stamp image in a square cell with its number drawn underneath, and adds the cell
     * to the row. idx is a slot 0 to 3 counted from the end of imgViewSet: slot idx takes item
     * size - (4 - idx), so slot 3 is always the image added last.
     */
    private void addStampView(Context mContext, ArrayList<ImageView> imgViewSet, LinearLayout imgViewLayout, int idx, int GUIDE_TYPE) {
        RelativeLayout tmpLayout = new RelativeLayout(mContext);
        // Cells are a fifth of the screen width square with 10 px margins, e.g. 216 px on a 1080
        // px screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(StaticVarRestore.screenWidth / 5, StaticVarRestore.screenWidth / 5);
        layoutParams.setMargins(10, 10, 10, 10);
        tmpLayout.setLayoutParams(layoutParams);

        tmpLayout.setBackground(new BitmapDrawable(mContext.getResources(), GetRecyclableBitmap.img_catch(mContext, R.drawable.image_bg_rounded_rectangle_black_s)));


        TextView numTxt = new TextView(mContext);
        // The number view is a quarter of the screen width high and centred, so it sits behind the
        // stamp image added after it.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, StaticVarRestore.screenWidth / 4);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        numTxt.setLayoutParams(textParams);
        if (GUIDE_TYPE == TYPE_NORMAL) {
            numTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else if (GUIDE_TYPE == TYPE_TRAVEL_N) {
            numTxt.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
        } else if (GUIDE_TYPE == TYPE_TRAVEL_S) {
            numTxt.setTextColor(ContextCompat.getColor(mContext, R.color.light_orange2));
        } else if (GUIDE_TYPE == TYPE_TRAVEL_L) {
            numTxt.setTextColor(ContextCompat.getColor(mContext, R.color.purple));
        }
        numTxt.setGravity(Gravity.CENTER);
        numTxt.setTextSize(22f);

        int viewLen = imgViewSet.size();

        // Slot 0 reaches back 4 items and slot 3 reaches back 1, e.g. with 6 images slots 2 and 3
        // take items 4 and 5.
        int stampIdx = 4 - idx;
        String numStr = (String) imgViewSet.get(viewLen - stampIdx).getTag(R.string.stamp_id);
        // Single digits get a leading zero, e.g. spotId 4 shows "05" while 12 stays "12".
        if (numStr.length() == 1) numStr = "0" + numStr;

        numTxt.setText(numStr);

        tmpLayout.addView(numTxt);

        // The image is added after the number text, so within the RelativeLayout it draws on top
        // and covers the number when visible.
        tmpLayout.addView(imgViewSet.get(viewLen - stampIdx));

        imgViewLayout.setGravity(Gravity.CENTER);
        imgViewLayout.addView(tmpLayout);
    }

    /**
     * Adds a blank cell of the same size and margins as a stamp cell, so a short last row keeps
     * the same column widths.
     */
    private void addEmptyStampView(Context mContext, LinearLayout imgViewLayout) {
        RelativeLayout tmpLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(StaticVarRestore.screenWidth / 5, StaticVarRestore.screenWidth / 5);
        layoutParams.setMargins(10, 10, 10, 10);
        tmpLayout.setLayoutParams(layoutParams);

        imgViewLayout.addView(tmpLayout);
    }

    /**
     * One spot from the JSON: its ids, name, image URL, travel type, collected status (1 means
     * collected) and spotId, the 0-based number shown on the grid as spotId + 1.
     */
    class Stamp {
        Uri imageUri;
        String imageUrl, name, type;
        int guideId, spotKeyId, spotId, status;

        Stamp(int guideId, int spotKeyId, int status, String name, String imageUrl, String type, int spotId) {
            this.guideId = guideId;
            this.spotKeyId = spotKeyId;
            this.status = status;
            this.name = name;
            // A null or empty URL is stored as "-" so the Picasso load call never gets an empty
            // path, which Picasso rejects with an exception.
            if (imageUrl == null || imageUrl.length() == 0) {
                this.imageUrl = "-";
            } else {
                this.imageUrl = imageUrl;
            }
            this.type = type;
            this.spotId = spotId;

            // Local file URI of the cached image, built from the collection folder and the spot
            // key id.
            imageUri = Uri.parse(ContentResolver.SCHEME_FILE + "://" + Constant.COLLECTION_FOLDER_PATH + spotKeyId + ".png");
        }
    }
}
