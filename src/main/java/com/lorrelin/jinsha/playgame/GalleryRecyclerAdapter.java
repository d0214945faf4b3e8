/*
 * Feeds a RecyclerView grid of GalleryObject items: onCreateViewHolder inflates one cell layout
 * into a GalleryViewHolder, and onBindViewHolder passes the item and the shared holderRecyclable
 * flag to the holder, then wires in the constructor's click and long-click listeners. The item
 * list is the only source for the count and the selection. setData replaces the list and
 * updateData appends to it; both redraw every cell and set batchAvailable back to true. Selection
 * lives on each GalleryObject, so getSelectionList and clearSelection scan the whole list.
 * batchUpdate hands the adapter to the batch listener, if one was given.
 */
package com.lorrelin.jinsha.playgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.object.GalleryObject;

import java.util.ArrayList;
import java.util.List;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    final String TAG = "GalleryRecyclerAdapter";
    //data field
    private ArrayList<GalleryObject> mItemList;
    /**
     * Starts true and is set true again after each setData or updateData.
     */
    boolean batchAvailable;
    Context mContext;
    private final OnItemClickListener clickListener;
    private final OnItemLongClickListener longClickListener;
    private final OnItemBatchListener batchListener;
    /**
     * Passed to every bind; when false, a holder skips reloading an image it already shows.
     */
    boolean holderRecyclable;

    public interface OnItemClickListener {
        void onItemClick(GalleryObject galleryObject);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(GalleryObject galleryObject);
    }
    public interface OnItemBatchListener {
        void onItemBatch(GalleryRecyclerAdapter mAdapter);
    }

    /**
     * A null itemList becomes an empty list; otherwise the caller's list object itself is kept, so
     * the caller's later changes to it appear after the next notify call.
     */
    public GalleryRecyclerAdapter(ArrayList<GalleryObject> itemList, Context mContext, OnItemClickListener clickListener, OnItemLongClickListener longClickListener, OnItemBatchListener batchListener) {
        if (itemList == null) {
            this.mItemList = new ArrayList<>();
        } else {
            this.mItemList = itemList;
        }
        this.mContext = mContext;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.batchListener = batchListener;
        batchAvailable = true;
        holderRecyclable = true;
        setHasStableIds(true);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.view_gallery_recycler, viewGroup, false);
        return GalleryViewHolder.newInstance(view, mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        GalleryViewHolder holder = (GalleryViewHolder) viewHolder;
        // Reads the item at the holder's current adapter position, not the bound index i.
        GalleryObject mGallery = mItemList.get(viewHolder.getAdapterPosition());
        holder.updateViews(mGallery, mContext, holderRecyclable);
        holder.bind(mGallery, clickListener, longClickListener);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are stable only while items keep their positions;
        // appending with updateData leaves earlier ids unchanged.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position: a holder made for item 5 is never rebound to item 6.
        return position;
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public void batchUpdate()
    {
        if (batchListener != null)
        {
            batchListener.onItemBatch(this);
        }
    }

    public void setData(List updateList)
    {
        if (mItemList != null)
        {
            // Copies updateList, so later changes to the caller's list do not reach the adapter.
            mItemList = new ArrayList<>(updateList);
        } else {
            mItemList = new ArrayList<>();
        }
        notifyDataSetChanged();
        setBatchAvailable(true);
    }
    public void updateData(List updateList) {
        if (mItemList != null) {
            // Appends in place; because ids equal positions, the items already shown keep their
            // ids.
            mItemList.addAll(updateList);
        } else {
            mItemList = new ArrayList<>();
        }
        notifyDataSetChanged();
        setBatchAvailable(true);
    }

    public void setBatchAvailable(boolean available)
    {
        batchAvailable = available;
    }

    public ArrayList<GalleryObject> getSelectionList()
    {
        ArrayList<GalleryObject> selected = new ArrayList<>();

        if (mItemList != null)
        {
            for (GalleryObject mGallery : mItemList) {
                if (mGallery.isSelected()) {
                    selected.add(mGallery);
                }
            }
        }
        // Returns null, not an empty list, when nothing is selected, so callers must check for
        // null.
        return selected.size() > 0 ? selected : null;
    }

    public void clearSelection()
    {
        if (mItemList != null)
        {
            for (GalleryObject mGallery : mItemList) {
                mGallery.setSelected(false);
            }
            // Full redraw so that every selection icon is hidden again.
            notifyDataSetChanged();
        }
    }

    public void setHolderRecyclable(boolean mBool)
    {
        holderRecyclable = mBool;
    }
}
