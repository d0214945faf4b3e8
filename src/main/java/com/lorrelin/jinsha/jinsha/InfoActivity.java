/*
 * Shows the details of one spot passed in through the launching intent. The screen has a swipeable
 * image gallery with dot indicators and a two-tab pager of information and introduction pages, and
 * it starts audio when the spot has a voice URL. onCreate binds the views first and then loadData
 * fills them, because loadData writes into those views. The nested InfoPagerAdapter reads the
 * activity's spot and uses fieldCheck to hide empty rows, and ImagePagerAdapter opens
 * ImagePagerActivity when an image is tapped. Permission and activity results drive a QR scan
 * flow, whose permission dialog is kept in one field so a new one replaces the old.
 */
package com.lorrelin.jinsha.jinsha;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.ExtendedViewPager;
import com.lorrelin.jinsha.bitmap.ImagePagerActivity;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Screen for a single spot. Every step that uses a view assumes initBackground has already looked
 * that view up.
 */
public class InfoActivity extends ImmersiveActivity {

    Toolbar mToolbar;
    TextView mToolbarTitle;

    /**
     * Lower pager holding the information and introduction pages, kept in step with tabs in both
     * directions.
     */
    DeactivatableViewPager pager;
    TextView spotName;

    TabLayout tabs;
    /**
     * Type string from the intent, handed unchanged to InfoPagerAdapter.
     */
    String type;
    /**
     * Stays null when the intent lacks either the type or the spot extra; loadData then leaves the
     * views empty and onCreate skips the audio call.
     */
    Spot spot;
    ExtendedViewPager imagePager;
    LinearLayout imageSelectionFrame;
    /**
     * One indicator per image, in the same order as the image array, so a list index equals a page
     * index.
     */
    ArrayList<ImageView> imageSelectionViews;

    Dialog registerDialog;
    /**
     * Holds the permission dialog currently shown, so it can be dismissed before a replacement is
     * built.
     */
    Dialog permissionDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Order matters: loadData writes into spotName, tabs and the pagers, which are only
        // non-null after initBackground.
        initBackground();
        loadData();

        // Only a non-empty voice URL reaches initialUrlMediaPlayer, which receives the spot id as
        // a string, the name, the URL and true.
        if (spot != null && spot.getVoiceUrl() != null && spot.getVoiceUrl().length() > 0) {
            initialUrlMediaPlayer(Integer.toString(spot.getId()), spot.getName(), spot.getVoiceUrl(), true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish runs before the superclass handling, so the screen closes whatever the super call
        // returns.
        finish();
        return super.onSupportNavigateUp();
    }

    private void initBackground() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setBackgroundResource(R.drawable.image_titlebar_bg_black);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);

        spotName = findViewById(R.id.spotName);
        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        imagePager = findViewById(R.id.view_pager);
        imageSelectionFrame = findViewById(R.id.imageSelectionFrame);

        spotName.requestFocus();
    }

    private void loadData() {
        Intent intent = getIntent();
        // Both extras must be present; with only one, neither type nor spot is read.
        if (intent != null && intent.hasExtra("type") && intent.hasExtra("spot")) {
            type = intent.getStringExtra("type");
            spot = (Spot)intent.getSerializableExtra("spot");
        }

        if (spot != null) {
            spotName.setText(spot.getName());
            initTabsAndPager();

            // These two listeners link the pager and tabs both ways: swiping moves the tab
            // indicator, and tapping a tab moves the pager.
            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
            tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));

            if (spot.getImageArr() != null) {
                String[] images = spot.getImageArr();
                // An empty array gets no adapter and no indicators, so the gallery stays blank.
                if (images.length > 0) {
                    imagePager.setAdapter(new ImagePagerAdapter(this, images));
                    imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        // Indicators refresh whenever the scroll state changes, including when a
                        // swipe settles, by reading the pager's current item rather than using the
                        // position passed to onPageSelected.
                        @Override
                        public void onPageScrollStateChanged(int state) {
                            int selectedIndex = imagePager.getCurrentItem();
                            updatePagerSelectedViews(selectedIndex);
                        }
                    });
                    imageSelectionViews = new ArrayList<ImageView>();
                    // Builds one 15 dp square indicator per image, all off at first. With three
                    // images the frame holds three dots, and the call below turns the first one
                    // on.
                    for (int i = 0; i < images.length; i++) {
                        ImageView selectionImg = new ImageView(this);
                        int selectionSize = (int) BitmapUtils.convertDpToPixel(this, 15);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(selectionSize, selectionSize);
                        selectionImg.setLayoutParams(params);
                        Picasso.with(this).load(R.drawable.icon_page_off).into(selectionImg);
                        imageSelectionFrame.addView(selectionImg);
                        imageSelectionViews.add(selectionImg);
                    }
                    // Marks page 0 as selected, matching the pager's initial item.
                    updatePagerSelectedViews(0);
                }
            }
        }
    }

    /**
     * Loads the on drawable into the indicator whose list position equals index and the off
     * drawable into every other one. An index outside the list leaves every dot off, and a null
     * list (no images) makes the method do nothing.
     */
    private void updatePagerSelectedViews(final int index) {
        if (imageSelectionViews != null) {
            for (final ImageView selectionView : imageSelectionViews) {
                // indexOf finds each view's own position because every entry is a distinct
                // ImageView.
                if (imageSelectionViews.indexOf(selectionView) == index) {
                    Picasso.with(this).load(R.drawable.icon_page_on).into(selectionView);
                }
                else {
                    Picasso.with(this).load(R.drawable.icon_page_off).into(selectionView);
                }
            }
        }
    }

    /**
     * Adds exactly two tabs, matching the count of 2 given to the adapter and its two page cases,
     * 0 and 1.
     */
    private void initTabsAndPager() {
        tabs.addTab(tabs.newTab().setText(R.string.information));
        tabs.addTab(tabs.newTab().setText(R.string.introduction));
        tabs.setTabMode(TabLayout.MODE_FIXED);

        pager.setAdapter(new InfoPagerAdapter(this, spot, type, 2));
    }

    /**
     * True only for a non-null string with at least one character. InfoPagerAdapter uses it to
     * hide rows for blank fields.
     */
    private boolean fieldCheck(final String field) {
        return (field != null && field.length() > 0);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // Only request code 0 is handled; any other code falls through the switch with no action.
        switch (requestCode) {
            case 0: {

                // An empty result array occurs when the request is interrupted, and it is treated
                // the same as a denial.
                if (grantResults.length > 0) {
                    boolean grantApproved = true;
                    // A single denied entry is enough to block the scan. With results {granted,
                    // denied}, the loop stops at the second entry.
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_DENIED) {
                            grantApproved = false;
                            break;
                        }
                    }

                    if (grantApproved) {
                        // Launches a QR-only scan through CaptureActivity with orientation locked
                        // and no beep; the outcome comes back to onActivityResult.
                        IntentIntegrator integrator = new IntentIntegrator(this);
                        integrator.setCaptureActivity(CaptureActivity.class);
                        integrator.setDesiredBarcodeFormats("QR_CODE");
                        integrator.setOrientationLocked(true);
                        integrator.setBeepEnabled(false);
                        integrator.initiateScan();
                    }
                    else {
                        // Dismissing the previous dialog before reassigning the field keeps at
                        // most one permission dialog on screen.
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                        // The confirm action opens this app's system details page, built from its
                        // package name, where the permission can be granted by hand; the cancel
                        // action has no handler.
                        permissionDialog = SystemDialog.systemMessageDialog(this, null, getString(R.string.permission_hint), getString(R.string.permission_setting), R.color.orange, new SystemDialog.SystemDialogMethod() {
                            @Override
                            public void systemDialogOnClick() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, getString(R.string.cancel), R.color.gray14, null);
                        // Guards the show call against SystemDialog returning null.
                        if (permissionDialog != null) {
                            permissionDialog.show();
                        }
                    }
                }
                else {
                    // Builds the same settings dialog as the denial path above.
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    permissionDialog = SystemDialog.systemMessageDialog(this, null, getString(R.string.permission_hint), getString(R.string.permission_setting), R.color.orange, new SystemDialog.SystemDialogMethod() {
                        @Override
                        public void systemDialogOnClick() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }, getString(R.string.cancel), R.color.gray14, null);
                    if (permissionDialog != null) {
                        permissionDialog.show();
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // parseActivityResult yields null for requests other than the integrator's scan, so only
        // scan results continue, and then only with result code 101.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null && resultCode == 101) {
            boolean hasResult = false;
            if (intent != null) {
                // A non-null "data" bundle counts as a result even when update_status is false. In
                // that case updateSidebarInfo is skipped, but no toast is shown either.
                Bundle data = intent.getBundleExtra("data");
                if (data != null) {
                    hasResult = true;
                    boolean updateStatus = data.getBoolean("update_status");
                    if (updateStatus) {
                        updateSidebarInfo();
                    }
                }
            }
            // A 101 result with no intent, or with no data bundle, shows the no-result toast.
            if (!hasResult) {
                Toast.makeText(getApplicationContext(), R.string.no_search_result, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static interface OnItemClick {
        void onClick(final int position);
    }

    /**
     * Builds the two detail pages from the spot it is given. The count comes from the constructor,
     * but instantiateItem only builds positions 0 and 1, so any larger size yields null pages.
     */
    class InfoPagerAdapter extends PagerAdapter {

        Context context;
        Spot spot;
        /**
         * These view references are reassigned each time a page is instantiated, so they always
         * point to the latest inflated page.
         */
        TextView introduction;
        TextView businessHour;
        TextView phone;
        TextView address;
        View mapGuideBtn;

        View businessHourView;
        View phoneView;
        View addressView;

        String type;
        int size;

        public InfoPagerAdapter(Context context, final Spot spot, final String type, final int size) {
            this.context = context;
            this.spot = spot;
            this.type = type;
            this.size = size;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are numbered from 1; for example, position 0 gives "Item 1". The tab texts
            // are set separately in initTabsAndPager.
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = null;
            switch (position) {
                case 0: {
                    view = getLayoutInflater().inflate(R.layout.view_pager_spot_info, container, false);
                    // The adapter adds the inflated page to the container itself, which is why
                    // inflate is called with attachToRoot false: otherwise the page would be added
                    // twice.
                    container.addView(view);

                    businessHour = view.findViewById(R.id.business_hour);
                    phone = view.findViewById(R.id.phone);
                    address = view.findViewById(R.id.address);
                    mapGuideBtn = view.findViewById(R.id.mapGuideBtn);
                    businessHourView = view.findViewById(R.id.businessHourFrame);
                    phoneView = view.findViewById(R.id.phoneFrame);
                    addressView = view.findViewById(R.id.addressFrame);

                    // Each row is filled when its field passes fieldCheck, and its whole frame is
                    // hidden otherwise, so blank fields leave no empty rows.
                    if (fieldCheck(spot.getBusinessHour())) {
                        businessHour.setText(spot.getBusinessHour());
                    }
                    else {
                        businessHourView.setVisibility(View.GONE);
                    }
                    if (fieldCheck(spot.getPhone())) {
                        phone.setText(spot.getPhone());
                    }
                    else {
                        phoneView.setVisibility(View.GONE);
                    }
                    if (fieldCheck(spot.getAddress())) {
                        address.setText(spot.getAddress());
                        // Both coordinates must be strictly positive for the map button to work. A
                        // latitude or longitude of 0 or below hides it; for example, lat 30.6 with
                        // lng 0 hides the button.
                        if (spot.getLat() > 0 && spot.getLng() > 0) {
                            mapGuideBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // Opens MapsActivity with the navigation title and the whole
                                    // spot as extras.
                                    Intent intent = new Intent(InfoActivity.this, MapsActivity.class);
                                    intent.putExtra("name", getString(R.string.navigation));
                                    intent.putExtra("spot", spot);
                                    startActivity(intent);
                                }
                            });
                        }
                        else {
                            mapGuideBtn.setVisibility(View.GONE);
                        }
                    }
                    else {
                        addressView.setVisibility(View.GONE);
                    }

                    break;
                }
                case 1: {
                    view = getLayoutInflater().inflate(R.layout.view_pager_spot_intro, container, false);
                    container.addView(view);
                    introduction = view.findViewById(R.id.introduction);
                    // The introduction is set without fieldCheck, so an empty introduction shows
                    // an empty page instead of hiding anything.
                    introduction.setText(spot.getIntroduction());
                    break;
                }
            }
            // Any position other than 0 or 1 returns null.
            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object view) {
            // instantiateItem returns the page view itself as the key, so it can be cast back and
            // removed directly.
            container.removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Identity comparison works because the key object and the page view are the same
            // instance.
            return object == view;
        }
    }

    /**
     * Gallery adapter with one page per entry in images, including blank entries, which get a
     * placeholder.
     */
    class ImagePagerAdapter extends PagerAdapter {

        Context mContext;
        private String[] images;
        public ImagePagerAdapter(final Context context, final String[] images) {
            this.images = images;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Page count equals the array length, so blank URLs still take a slot and positions
            // stay aligned with the indicator dots.
            return images.length;
        }

        @Override
        public View instantiateItem(final ViewGroup container, final int position) {
            // A fresh ImageView is built for every page; nothing is recycled between pages.
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.black));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (images[position] != null && images[position].length() > 0) {
                // Resizes to 300 dp wide with height 0, which lets Picasso keep the aspect ratio.
                // The default image shows until loading finishes.
                Picasso.with(mContext).load(images[position])
                        .resize((int) BitmapUtils.convertDpToPixel(mContext, 300), 0)
                        .placeholder(R.drawable.image_default).into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Re-checks the URL at click time. The full array and the tapped position
                        // go to ImagePagerActivity with type 1, so it can open at the same image.
                        if (images[position] != null && images[position].length() > 0) {
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("img", images);
                            intent.putExtra("selected", position);
                            startActivity(intent);
                        }
                    }
                });
            }
            else {
                // Blank entries show the default image without a fade and get no click listener,
                // so tapping them does nothing.
                Picasso.with(mContext).load(R.drawable.image_default).noFade().into(imageView);
                imageView.setOnClickListener(null);
            }

            // The view is added at full container size; destroyItem later removes this same view.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object view) {
            container.removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }
}
