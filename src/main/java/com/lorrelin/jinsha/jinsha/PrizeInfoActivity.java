/*
 * Shows a prize's title, name, description and optional image, all taken from extras of the
 * starting intent. onCreate must read the extras before calling initBackground, because
 * initBackground copies them into the views. The heading is the month variant when type is "month"
 * and the general one otherwise, including when type is absent. Back and Up both finish the
 * activity.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.squareup.picasso.Picasso;

public class PrizeInfoActivity extends ImmersiveActivity {
    TextView toolbarTitle;

    TextView prizeTitle, prizeName, prizeContent;
    ImageView prizeImage;

    String type, title, name, content, image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_info);

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            name = intent.getStringExtra("name");
            // The literal is compared first, so a null type picks the general title.
            if ("month".equals(type)) {
                title = getString(R.string.prize_title_month);
            } else {
                title = getString(R.string.prize_title);
            }
            content = intent.getStringExtra("content");
            image = intent.getStringExtra("image");
        }

        initBackground();
    }

    @Override
    public boolean onSupportNavigateUp() {
        backAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    private void backAction()
    {
        finish();
    }

    private void initBackground()
    {
        // mToolbar is inherited from ImmersiveActivity
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.prize_info);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prizeImage = findViewById(R.id.prizeImage);

        prizeTitle = findViewById(R.id.title);
        prizeName = findViewById(R.id.name);
        prizeContent = findViewById(R.id.content);

        prizeTitle.setText(title);
        prizeName.setText(name);
        prizeContent.setText(content);

        // Loads only for a non-empty URL, with no placeholder while loading; otherwise the view
        // keeps what the layout gives it.
        if (image != null && image.length() > 0) {
            Picasso.with(PrizeInfoActivity.this).load(image).noPlaceholder().into(prizeImage);
        }
    }
}
