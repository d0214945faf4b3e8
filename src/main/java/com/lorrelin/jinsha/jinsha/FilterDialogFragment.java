/*
 * Bottom sheet for picking a region filter. Each of the three region rows reports a fixed key
 * ("all", "jinsha" or "lieyu") to the listener given through newInstance and then dismisses the
 * sheet. The close control dismisses it without reporting anything.
 */
package com.lorrelin.jinsha.jinsha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorrelin.jinsha.R;

public class FilterDialogFragment extends BottomSheetDialogFragment {

    /**
     * The listener is set only through the setter and is not stored in the fragment arguments, so
     * a fragment created any other way starts without one.
     */
    public static FilterDialogFragment newInstance(ItemClickListener itemClickListener) {
        FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
        filterDialogFragment.setItemClickListener(itemClickListener);
        return filterDialogFragment;
    }

    /**
     * May be null: region clicks then only dismiss the sheet and report nothing.
     */
    ItemClickListener itemClickListener;
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_filter_sheet, container, false);
        view.findViewById(R.id.sheetsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.region0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every click because the listener is optional; dismiss still runs
                // either way.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick("all");
                }
                dismiss();
            }
        });

        view.findViewById(R.id.region1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick("jinsha");
                }
                dismiss();
            }
        });

        view.findViewById(R.id.region2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick("lieyu");
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Receives one of the three region keys, in the form the click handlers above pass it.
     */
    public interface ItemClickListener {
        void onItemClick(String item);
    }
}
