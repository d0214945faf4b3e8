/*
 * Holds one gallery cell, which is a square thumbnail plus a selection badge. The adapter calls
 * updateViews first. It loads the thumbnail through Picasso and shows or hides the badge from the
 * item's selected flag. The adapter then calls bind, which attaches click and long-click handlers
 * that pass this item to the adapter's listeners. loadedPath remembers the last file requested, so
 * a non-recyclable holder can skip a reload of the same image.
 */
package com.lorrelin.jinsha.playgame;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.object.GalleryObject;
import com.lorrelin.jinsha.view.SquareImageView;
import com.squareup.picasso.Picasso;

class GalleryViewHolder extends RecyclerView.ViewHolder {
    final String TAG = "GalleryViewHolder";
    SquareImageView imageView;
    GalleryObject galleryObject;
    ImageView selectedIcon;
    /**
     * Path last handed to Picasso; compared with the next item's path to decide whether a reload
     * is needed.
     */
    private String loadedPath;

    public GalleryViewHolder(final View v, Context mContext) {
        super(v);
        imageView = (SquareImageView) v.findViewById(R.id.image);
        selectedIcon = (ImageView) v.findViewById(R.id.selectedIcon);
    }

    public void updateViews(GalleryObject mGallery, Context mContext, boolean recyclable) {
        galleryObject = mGallery;

        // When holders are not recyclable, the image loads only if the view has no drawable yet or
        // shows another file. A loaded thumbnail then stays put while the selection icon still refreshes.
        String filePath = galleryObject.getFilePath();
        // With recyclable true the image always reloads, because a reused holder may still show
        // another item's picture.
        if (recyclable || imageView.getDrawable() == null || !TextUtils.equals(filePath, loadedPath))
        {
            loadedPath = filePath;
            // Height 0 in resize tells Picasso to scale the height so the aspect ratio is kept for
            // the requested width.
            Picasso.with(mContext)
                    .load(Uri.parse(galleryObject.getFilePath()))
                    .placeholder(R.drawable.image_default)
                    .resize((int) BitmapUtils.convertDpToPixel(mContext, 100), 0)
                    .noFade()
                    .into(imageView);
        }

        if (mGallery.isSelected())
        {
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.GONE);
        }
    }

    public static GalleryViewHolder newInstance(View parent, Context mContext) {
        return new GalleryViewHolder(parent, mContext);
    }

    public void bind(final GalleryObject galleryObject, final GalleryRecyclerAdapter.OnItemClickListener clickListener, final GalleryRecyclerAdapter.OnItemLongClickListener longClickListener) {
        imageView.setOnClickListener(null);
        // Each new handler captures this bind's galleryObject, so a rebound holder reports its new
        // item and not the old one.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(galleryObject);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(galleryObject);
                }
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
    }
}
