/*
 * Shows a grid of coupon ads inside a guide and records how users interact with them. The
 * constructor builds the layout, shuffles the ad list and binds it to an AdListViewAdapter.
 * Tapping an ad first stores a "click" record in the background and then opens its link. Showing
 * reshuffles and resets the adapter's record list, while hiding writes a "view" record for each ad
 * the adapter collected and then resets it. An orientation change flushes those records and
 * returns a new instance, which the caller must put in place of this one.
 */
package com.lorrelin.jinsha.object;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.AdListViewAdapter;
import com.lorrelin.jinsha.asynctask.DBSaveAdVisitRecordAsynctask;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;
import java.util.Collections;

public class InGuideAdView extends FrameLayout {
    public final String TAG = "InGuideAdView";
    Context mContext;
    ArrayList<AdObject> adList;
    View adView;
    GridView adGrid;
    AdListViewAdapter adAdapter;
    OnAdClose onAdViewClose;

    /**
     * Called when the title icon is tapped. The view does not hide itself, so the listener decides
     * what happens.
     */
    public interface OnAdClose{
        public void onClose();
    }

    public InGuideAdView(final Context context, final ArrayList<AdObject> array, final OnAdClose onAdViewClose, boolean show, int orientation){
        super(context);
        mContext = context;
        this.onAdViewClose = onAdViewClose;

        adList = array;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adView = inflater.inflate(R.layout.layout_in_guide_ad, null);


        View adTitleView = adView.findViewById(R.id.adTitle);
        adTitleView.setBackgroundColor(getResources().getColor(R.color.light_green2));
        LinearLayout lorrelinIcon = (LinearLayout) adTitleView.findViewById(R.id.title_lorrelin_icon);
        lorrelinIcon.setBackgroundResource(R.drawable.on_light_green_btn_press);
        lorrelinIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAdViewClose!=null){
                    onAdViewClose.onClose();
                }
            }
        });
        AutoResizeTextView titleTxt = (AutoResizeTextView) adTitleView.findViewById(R.id.title_text);
        titleTxt.setText(R.string.coupon_tag);

        adGrid = (GridView) adView.findViewById(R.id.adGrid);
        adGrid.setScrollbarFadingEnabled(true);
        // Portrait uses two columns, and any other orientation uses three.
        if(orientation==Configuration.ORIENTATION_PORTRAIT) {
            adGrid.setNumColumns(2);
        }else{
            adGrid.setNumColumns(3);
        }
        // Spacing scales with screen width against a base of 960 using integer division. For
        // example, width 1080 gives 15*1080/960 = 16 pixels.
        adGrid.setVerticalSpacing(15* StaticVarRestore.screenWidth/960);
        adGrid.setHorizontalSpacing(15* StaticVarRestore.screenWidth/960);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adGrid.getLayoutParams();
        // Margins use a base of 540, so width 1080 gives 30 pixels on each side.
        params.setMargins(15*StaticVarRestore.screenWidth/540, 15*StaticVarRestore.screenWidth/540, 15*StaticVarRestore.screenWidth/540, 15*StaticVarRestore.screenWidth/540);
        adGrid.setLayoutParams(params);

        if(array!=null) {
            // Shuffles the caller's list in place, since adList is the same object that was passed
            // in.
            Collections.shuffle(adList);
            adAdapter = new AdListViewAdapter(context, adList, orientation);
            adGrid.setAdapter(adAdapter);

            adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The link opens only in the callback, after the click record is saved. If no
                    // app can handle the link, the exception is caught and nothing opens.
                    new DBSaveAdVisitRecordAsynctask(context, new DBSaveAdVisitRecordAsynctask.DBUpdateGameRecordMethod() {
                        @Override
                        public void afterDBUpdateGameRecord(String status) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adList.get(position).getLink()));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {

                            }
                        }
                    }, adList.get(position).getId(), "click");
                }
            });
        }

        this.addView(adView);

        // Visibility is applied after the view is added. Showing also resets the adapter's
        // records, and hiding flushes any records already collected.
        if(show){
            showAdView(mContext);
        }else{
            hideAdView(mContext);
        }
    }

    public void showAdView(Context context){
        if(adView!=null){
            // Each show reorders the shared list again before the adapter refreshes.
            if(adList!=null) Collections.shuffle(adList);
            if(adAdapter!=null) {
                adAdapter.resetAdRecordList();
                adAdapter.notifyDataSetChanged();
            }
            adView.setVisibility(VISIBLE);
        }
    }

    public void hideAdView(Context context){
        if(adView!=null) {
            adView.setVisibility(GONE);
            if (adAdapter != null) {
                // For each ad the adapter collected, a "view" record is written with that ad's own
                // record time. The list is then reset, so the same views are not written twice.
                ArrayList<AdObject> array = adAdapter.getAdRecordList();
                if (array != null) {
                    // -1 is kept when no user is available, and the long id is cast to int for the
                    // record.
                    long userId = -1;
                    UserObject user = StaticVarRestore.getUser(context);
                    if (user != null) {
                        userId = user.getUserId();
                    }
                    for (AdObject obj : array) {
                        CallDBSQLMethod.addAdVisitRecord(context, obj.getId(), (int) userId, obj.getRecordTime(), "view");
                    }
                    adAdapter.resetAdRecordList();
                }
            }
        }
    }

    public boolean isAdViewShowing(){
        if(adView==null){
            return false;
        }else {
            return adView.getVisibility() == VISIBLE ? true : false;
        }
    }

    public void onAdViewDestroyed(){
        unbindDrawables(InGuideAdView.this);
    }

    /**
     * Clears drawable callbacks depth-first through every child, then empties each group. Any
     * exception from removeAllViews is ignored.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
            }
        }
    }

    public InGuideAdView applyOrientationChanged(int orientation){
        // Hiding first writes any pending view records. The new instance gets the same list, close
        // listener and visibility state.
        boolean show = adView.getVisibility() == VISIBLE ? true : false;
        if(show){
            hideAdView(mContext);
        }
        return new InGuideAdView(mContext, adList, onAdViewClose, show, orientation);
    }
}
