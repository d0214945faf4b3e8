package com.lorrelin.jinsha.jinsha;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelin.jinsha.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The spot list of SpotListActivity. displayList is the list the activity passed in, filtered in
 * place, so list positions match it; originalList keeps every spot. The type filter (a server
 * type name, "" or null for all) and the region filter ("jinsha", "lieyu", "all" or null for all;
 * logos have none) stay set and apply together; filterByName searches every spot and filterClear
 * shows every spot, both until the next type or region filter. After each filter the listener
 * hears whether any row is left.
 */
public class SpotAdapter extends BaseAdapter {

    public interface FilterListener {
        void onFilter(boolean hasResult);
    }

    Activity context;
    ArrayList<Spot> displayList, originalList;
    String type, region;
    FilterListener callback;

    public SpotAdapter(Activity context, ArrayList<Spot> _spotList, String type, String region, FilterListener callback) {
        this.context = context;
        displayList = _spotList;
        originalList = new ArrayList<>(_spotList);
        this.type = type;
        this.region = region;
        this.callback = callback;
    }

    public void filterByType(String type) {
        this.type = type;
        ArrayList<Spot> list = new ArrayList<>();
        for (Spot spot : originalList) {
            boolean typeMatch = type == null || type.length() == 0 || type.equals(spot.getTypeString());
            boolean regionMatch = region == null || "all".equals(region) || "logo".equals(type) || region.equals(spot.getRegion());
            if (typeMatch && regionMatch) list.add(spot);
        }
        show(list);
    }

    public void filterRegion(String region) {
        this.region = region;
        filterByType(type);
    }

    public void filterByName(String name) {
        ArrayList<Spot> list = new ArrayList<>();
        for (Spot spot : originalList) {
            if (spot.getName() != null && spot.getName().contains(name)) list.add(spot);
        }
        show(list);
    }

    public void filterClear() {
        show(originalList);
    }

    private void show(ArrayList<Spot> list) {
        ArrayList<Spot> shown = new ArrayList<>(list);
        displayList.clear();
        displayList.addAll(shown);
        notifyDataSetChanged();
        if (callback != null) callback.onFilter(displayList.size() > 0);
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Spot getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return displayList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.view_map_list, parent, false);
        }
        Spot spot = displayList.get(position);
        ((TextView) view.findViewById(R.id.spotName)).setText(spot.getName());
        ((TextView) view.findViewById(R.id.distance)).setText(spot.getAddress());
        ImageView image = view.findViewById(R.id.spotImage);
        if (spot.getImageUrl() != null && spot.getImageUrl().length() > 0) {
            Picasso.with(context).load(spot.getImageUrl()).placeholder(R.drawable.image_default).into(image);
        } else {
            Picasso.with(context).load(R.drawable.image_default).into(image);
        }
        return view;
    }
}
