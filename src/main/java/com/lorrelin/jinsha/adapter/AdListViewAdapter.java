/*
 * Backs an ad list or grid, one centred TextView per ad with its picture above the name. Each
 * getView call also notes the ad in adRecordList the first time it is bound, so that list fills as
 * the user scrolls until the owner reads and clears it.
 */
package com.lorrelin.jinsha.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.object.AdObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The ad grid: each ad's picture over its name. Every ad shown is kept once, stamped with the time
 * it was first shown, until resetAdRecordList(); the owner writes those as "view" records.
 */
public class AdListViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AdObject> adList;
    /**
     * Ordered by first display; contains() compares with AdObject.equals, so each ad equal to one
     * already held is skipped.
     */
    private final ArrayList<AdObject> adRecordList = new ArrayList<>();

    public AdListViewAdapter(Context context, ArrayList<AdObject> adList, int orientation) {
        this.context = context;
        this.adList = adList;
    }

    /**
     * Hands out the live list, not a copy, so resetAdRecordList empties what a caller holds.
     */
    public ArrayList<AdObject> getAdRecordList() {
        return adRecordList;
    }

    public void resetAdRecordList() {
        adRecordList.clear();
    }

    @Override
    public int getCount() {
        return adList.size();
    }

    @Override
    public Object getItem(int position) {
        return adList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdObject ad = adList.get(position);
        // getView runs again on every scroll and rebind; this check keeps the first-shown time
        // instead of overwriting it, at the cost of a linear scan per bind.
        if (!adRecordList.contains(ad)) {
            // Stamped in the device's default time zone, to the second.
            ad.setRecordTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            adRecordList.add(ad);
        }
        // Only this adapter creates these cells, so a recycled convertView is a TextView.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(ad.getName());
        // The picture is fetched anew on each bind and placed on top at its intrinsic size.
        view.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(context.getResources(), GetRecyclableBitmap.img_catch(context, ad.getImageUri())), null, null);
        return view;
    }
}
