/*
 * Builds the pager in code: each page is a fresh ImageView filled by Picasso, removed when it
 * leaves the pager and rebuilt on return.
 */
package com.lorrelin.jinsha.bitmap;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

/**
 * Full-screen pager over the "img" uris (files or web), opened on "selected". Empty entries show
 * a blank page.
 */
public class ImagePagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] images = getIntent().getStringArrayExtra("img");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = new ImageView(ImagePagerActivity.this);
                // Null or empty entries keep the page blank but still count as a position.
                if (images[position] != null && images[position].length() > 0) {
                    // fit() waits until the view is measured, then decodes to its size;
                    // centerInside keeps the whole image visible.
                    Picasso.with(ImagePagerActivity.this).load(Uri.parse(images[position])).fit().centerInside().into(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The view itself is the page key returned by instantiateItem, so identity is the
                // match.
                return view == object;
            }
        });
        // Set after the adapter so the position exists; ViewPager clamps an index past the end to
        // the last page.
        pager.setCurrentItem(getIntent().getIntExtra("selected", 0));
        setContentView(pager);
    }
}
