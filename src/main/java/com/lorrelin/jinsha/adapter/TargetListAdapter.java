/*
 * Serves the stage list through a filtered copy. Each filter rebuilds that copy from allStages, so
 * filters replace one another rather than stacking, and then calls notifyDataSetChanged. Every
 * position, including selected, refers to the currently shown copy.
 */
package com.lorrelin.jinsha.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelin.jinsha.object.StagePlayObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map screens' list of target stages by name. getList() is the list as shown after the last
 * filter; the selected row (-1 for none) is highlighted.
 */
public class TargetListAdapter extends BaseAdapter {
    private final Activity context;
    /**
     * Kept by reference and read again by each filter, so a caller's later changes show up at the
     * next filter or reset.
     */
    private final ArrayList<StagePlayObject> allStages;
    private List<StagePlayObject> list;
    /**
     * A position, not a stage, so after a filter it may mark a different stage; setSelected does
     * not redraw, so the caller must refresh for the highlight to move.
     */
    private int selected;

    public TargetListAdapter(Activity context, ArrayList<StagePlayObject> list, int selected) {
        this.context = context;
        this.allStages = list;
        // Copied so the shown list is a separate list from the caller's.
        this.list = new ArrayList<>(list);
        this.selected = selected;
    }

    public List<StagePlayObject> getList() {
        return list;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void filterByName(String name) {
        list = new ArrayList<>();
        for (StagePlayObject stage : allStages) {
            // Case-sensitive substring match: an empty name keeps every named stage, and stages
            // without a name are always dropped; String.contains throws on a null name.
            if (stage.getStageName() != null && stage.getStageName().contains(name)) list.add(stage);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the stages already revealed on the map.
     */
    public void filterShowingList() {
        list = new ArrayList<>();
        for (StagePlayObject stage : allStages) {
            // For example, three stages with only the second showing leave one row, at position 0.
            if (stage.getIsShowing()) list.add(stage);
        }
        notifyDataSetChanged();
    }

    public void filterReset() {
        list = new ArrayList<>(allStages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(list.get(position).getStageName());
        // Any position other than selected, including every row when selected is -1, gets a white
        // background.
        view.setBackgroundColor(position == selected ? Color.LTGRAY : Color.WHITE);
        return view;
    }
}
