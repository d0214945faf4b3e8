/*
 * Shows one redeemable souvenir, passed in the launching Intent as a serialized "data" extra, and
 * lets the user redeem it with a code that is typed in or read from a QR scan. onCreate binds and
 * sizes the views in initBackground, then loadSouvenir fills them and picks the redeem button
 * state from souvenir.status. A valid user who taps the enabled button sees redeemCheckFrame. Both
 * the send button and the scan result lead to scanRedeemCode, which checks the ID number shown in
 * idValue, posts the code on a background thread through the Volley queue and handles the JSON
 * reply on the UI thread. On success the activity finishes with RESULT_OK.
 */
package com.lorrelin.jinsha.jinsha;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Most views are package-private fields bound once in initBackground and read again by
 * loadSouvenir and the click handlers.
 */
public class RedeemInfoActivity extends ImmersiveActivity {

    private Toolbar mToolbar;
    /**
     * Text views for the point balances, the souvenir details and the four requirement rows;
     * collection1 to collection4 pair with frame1 to frame4 and finishIcon1 to finishIcon4.
     */
    TextView mToolbarTitle, taroPointView, sorghumPointView, nameText, amountLeftText, introText, noticeText, redeemBtnText,
            collection1, collection2, collection3, collection4, minTitle, idValue, pointCostValue;
    ImageView image, pointCostIcon, finishIcon1, finishIcon2, finishIcon3, finishIcon4;
    /**
     * frame1 to frame4 hold the requirement boxes. collectionDiv and frameInnerDiv are dividers
     * whose visibility loadSouvenir derives from which frames are shown. redeemCheckFrame is the
     * code-entry panel opened by the redeem button.
     */
    View imageFrame, redeemBtn, frame1, frame2, frame3, frame4, collectionDiv1, collectionDiv2, redeemCheckFrame, idEdit, frameInnerDiv1, frameInnerDiv2;
    /**
     * Item taken from the Intent's "data" extra; it stays null when the extra is absent, and both
     * loadSouvenir and onActivityResult check for that.
     */
    Souvenir souvenir;
    EditText redeemCodeEdit;
    Button redeemQR, redeemSend;
    /**
     * Set at the start of scanRedeemCode and cleared after the server reply or an invalid ID, so
     * repeated taps or scans during a pending request return at once.
     */
    boolean redeemProcess = false;
    /**
     * Kept so that a new dialog can dismiss or cancel the previous one before replacing it, which
     * leaves at most one of each kind on screen.
     */
    Dialog permissionDialog, registerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_info);

        // The assignment inside the condition runs only when the extra exists; a missing extra or
        // a null cast both make hasData false.
        boolean hasData = getIntent() != null && getIntent().hasExtra("data") &&
                ((souvenir = (Souvenir)getIntent().getSerializableExtra("data")) != null);

        if (!hasData){
            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
            // finish() does not return from onCreate, so initBackground and loadSouvenir still
            // run; loadSouvenir checks souvenir for null and then skips filling the views.
            finish();
        }

        initBackground();
        loadSouvenir();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow and the back key both go through handleBackAction, so while the
        // code-entry panel is open either one only closes the panel.
        handleBackAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Back first hides redeemCheckFrame if it is showing; only a second back, with the panel
     * hidden, closes the screen.
     */
    private void handleBackAction(){
        if (redeemCheckFrame != null && redeemCheckFrame.getVisibility() == View.VISIBLE){
            displayRedeemCheckFrame(false);
        }
        else{
            finish();
        }
    }

    private void initBackground(){

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        // The native title is left empty because the text is shown in the custom toolbar_title
        // view instead.
        mToolbar.setTitle("");
        mToolbarTitle = (TextView)mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.redeem_info);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        taroPointView = (TextView)findViewById(R.id.taroPointView);
        sorghumPointView = (TextView)findViewById(R.id.sorghumPointView);

        // Point totals come from static fields in StaticVarRestore, so they show whatever was
        // stored there before this screen opened.
        taroPointView.setText(StaticVarRestore.taroPoint);
        sorghumPointView.setText(StaticVarRestore.sorghumPoint);

        imageFrame = findViewById(R.id.imageFrame);
        BitmapUtils.getGridItemSize(this);
        // The image frame height is two thirds of the screen width; for a screen 1080 px wide it
        // is 720 px.
        int frameHeight = StaticVarRestore.screenWidth * 2 / 3;

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)imageFrame.getLayoutParams();
        // The params object is edited in place without calling setLayoutParams, so the new height
        // depends on the first layout pass that follows onCreate.
        imageParams.height = frameHeight;

        image = (ImageView)findViewById(R.id.image);
        nameText = (TextView)findViewById(R.id.name);
        amountLeftText = (TextView)findViewById(R.id.amount_left);
        introText = (TextView)findViewById(R.id.introContent);
        noticeText = (TextView)findViewById(R.id.noticeContent);
        redeemBtn = findViewById(R.id.redeemBtn);
        redeemBtnText = (TextView)findViewById(R.id.redeemBtnText);
        minTitle = (TextView)findViewById(R.id.minTitle);

        frame1 = findViewById(R.id.frame1);
        frame2 = findViewById(R.id.frame2);
        frame3 = findViewById(R.id.frame3);
        frame4 = findViewById(R.id.frame4);

        // Two requirement boxes share a row, and each gets half of the screen width after 52 dp is
        // subtracted. On a 1080 px screen at 3 px per dp, 52 dp is 156 px, so each box is (1080 -
        // 156) / 2 = 462 px wide.
        int boxWidth = (StaticVarRestore.screenWidth - (int)BitmapUtils.convertDpToPixel(this, 52)) / 2;

        ((LinearLayout.LayoutParams)frame1.getLayoutParams()).width = boxWidth;
        ((LinearLayout.LayoutParams)frame2.getLayoutParams()).width = boxWidth;
        ((LinearLayout.LayoutParams)frame3.getLayoutParams()).width = boxWidth;
        ((LinearLayout.LayoutParams)frame4.getLayoutParams()).width = boxWidth;

        collectionDiv1 = findViewById(R.id.collectionDiv1);
        collectionDiv2 = findViewById(R.id.collectionDiv2);

        frameInnerDiv1 = findViewById(R.id.frameInnerDiv1);
        frameInnerDiv2 = findViewById(R.id.frameInnerDiv2);

        collection1 = (TextView)findViewById(R.id.collection1);
        collection2 = (TextView)findViewById(R.id.collection2);
        collection3 = (TextView)findViewById(R.id.collection3);
        collection4 = (TextView)findViewById(R.id.collection4);

        finishIcon1 = (ImageView)findViewById(R.id.finishIcon1);
        finishIcon2 = (ImageView)findViewById(R.id.finishIcon2);
        finishIcon3 = (ImageView)findViewById(R.id.finishIcon3);
        finishIcon4 = (ImageView)findViewById(R.id.finishIcon4);

        redeemCheckFrame = findViewById(R.id.redeemCheckFrame);


        idEdit = findViewById(R.id.idEdit);
        idValue = (TextView)findViewById(R.id.idValue);
        redeemCodeEdit = (EditText)findViewById(R.id.redeemCodeEdit);
        redeemQR = (Button)findViewById(R.id.redeemQRScan);
        redeemSend = (Button)findViewById(R.id.redeemSend);

        pointCostIcon = (ImageView)findViewById(R.id.pointCostIcon);
        pointCostValue = (TextView)findViewById(R.id.pointCostValue);

        // Tapping the ID row opens UserEditActivity; onResume then reloads the stored ID number
        // when the user comes back.
        idEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(RedeemInfoActivity.this, UserEditActivity.class));
            }
        });

        redeemQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If camera permission is already granted the scan starts at once. Otherwise the
                // request below uses code 1, and onRequestPermissionsResult starts the same scan
                // once permission is granted.
                if (checkIfAlreadyhavePermission(new String[]{android.Manifest.permission.CAMERA})){
                    IntentIntegrator scanIntegrator = new IntentIntegrator(RedeemInfoActivity.this);
                    // The "type" extra, set to "RETURN_RESULT", goes to CaptureActivity;
                    // onActivityResult acts only on a result bundle whose RETURN_RESULT flag is
                    // true.
                    scanIntegrator.addExtra("type", "RETURN_RESULT");
                    scanIntegrator.setCaptureActivity(CaptureActivity.class);
                    // Only QR codes are accepted, the scanner stays in a fixed orientation and no
                    // beep plays.
                    scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
                    scanIntegrator.setOrientationLocked(true);
                    scanIntegrator.setBeepEnabled(false);
                    scanIntegrator.initiateScan();
                }
                else{
                    ActivityCompat.requestPermissions(RedeemInfoActivity.this,
                            new String[]{android.Manifest.permission.CAMERA}, 1);
                    return;
                }
            }
        });

        redeemSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a non-empty code reaches scanRedeemCode; an empty field shows
                // redeem_code_empty instead.
                String code = redeemCodeEdit.getText().toString();
                if (code != null && code.length() > 0) {

                    scanRedeemCode(code);
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.redeem_code_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Fills idValue from preferences right after it is bound; onResume does this again.
        updateIdNumber();
    }

    /**
     * Shows or hides the code-entry panel and swaps the Up arrow to image_cancel while the panel
     * is open; passing 0 to setHomeAsUpIndicator restores the theme's default indicator.
     */
    private void displayRedeemCheckFrame(boolean setShow){
        if (setShow){
            if (redeemCheckFrame != null) {
                redeemCheckFrame.setVisibility(View.VISIBLE);
            }
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.image_cancel);
        }
        else{
            if (redeemCheckFrame != null) {
                redeemCheckFrame.setVisibility(View.GONE);
            }
            getSupportActionBar().setHomeAsUpIndicator(0);
        }
    }

    @Override
    protected void onResume() {

        // Refreshes the ID on every resume, including the return from UserEditActivity, so
        // scanRedeemCode validates the latest saved value.
        updateIdNumber();
        super.onResume();
    }

    private void updateIdNumber(){

        // Reads "id_number" from the default shared preferences. When no value is stored, idValue
        // keeps its current text, which may be empty and then fails checkIdValid.
        String idNumber = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("id_number", null);
        if (idNumber != null){
            idValue.setText(idNumber);
        }
    }

    private void loadSouvenir(){

        if (souvenir != null){

            if (souvenir.imageUrl != null) {

                try {
                    // A load that throws is caught and only logged, which leaves the placeholder
                    // or an empty image.
                    Picasso.with(this).load(souvenir.imageUrl).noFade().placeholder(R.drawable.image_default).into(image);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            nameText.setText(souvenir.name);
            // Integer.toString is needed because TextView.setText(int) would treat the number as a
            // string resource ID.
            amountLeftText.setText(Integer.toString(souvenir.amountLeft));
            introText.setText(souvenir.intro);
            noticeText.setText(souvenir.notice);

            // The value stays -1 when pointCostType is null or is neither "taro" nor "sorghum",
            // and it is still handed to Glide as the icon to load.
            int iconRes = -1;
            if (souvenir.pointCostType != null){

                if (souvenir.pointCostType.equals("taro")){
                    iconRes = R.drawable.icon_point_taro;
                }
                else if (souvenir.pointCostType.equals("sorghum")){
                    iconRes = R.drawable.icon_point_sorghum;
                }
            }

            Glide.with(this).load(iconRes).into(pointCostIcon);
            pointCostValue.setText(Integer.toString(souvenir.pointCost));


            int collectRec = souvenir.collectionRecord;
            int minCollectReq = souvenir.minSpotStamp;
            int travelRec = souvenir.travelRecord;
            int minTravelReq = souvenir.minTravelStamp;
            boolean zooFinish = souvenir.zooFinish;
            boolean festivFinish = souvenir.festivalFinish;
            boolean needZooFinish = souvenir.zooFinishRequired;
            boolean needFestivFinish = souvenir.festivalFinishRequired;



            // A requirement count of 0 or less hides its box. Otherwise the box shows "have/need":
            // 3 of 5 appears as "3/5" in defaultText color with no check icon, and 5 of 5 appears
            // as "5/5" in black with finishIcon1 visible.
            if (minCollectReq > 0) {
                collection1.setText(collectRec + "/" + minCollectReq);
                if (collectRec >= minCollectReq) {
                    collection1.setTextColor(ContextCompat.getColor(this, R.color.black));
                    finishIcon1.setVisibility(View.VISIBLE);
                } else {
                    collection1.setTextColor(ContextCompat.getColor(this, R.color.defaultText));
                    finishIcon1.setVisibility(View.GONE);
                }
                frame1.setVisibility(View.VISIBLE);
            }
            else{
                frame1.setVisibility(View.GONE);
            }

            if (minTravelReq > 0) {
                collection2.setText(travelRec + "/" + minTravelReq);
                if (travelRec >= minTravelReq) {
                    collection2.setTextColor(ContextCompat.getColor(this, R.color.black));
                    finishIcon2.setVisibility(View.VISIBLE);
                } else {
                    collection2.setTextColor(ContextCompat.getColor(this, R.color.defaultText));
                    finishIcon2.setVisibility(View.GONE);
                }
                frame2.setVisibility(View.VISIBLE);
            }
            else{
                frame2.setVisibility(View.GONE);
            }

            // The zoo and festival rows are flags rather than counts. Each box shows only when its
            // requirement is set, and its text is redeem_finish or redeem_not_finish.
            if (needZooFinish) {

                if (zooFinish) {
                    collection3.setTextColor(ContextCompat.getColor(this, R.color.black));
                    collection3.setText(R.string.redeem_finish);
                    finishIcon3.setVisibility(View.VISIBLE);
                } else {
                    collection3.setTextColor(ContextCompat.getColor(this, R.color.defaultText));
                    collection3.setText(R.string.redeem_not_finish);
                    finishIcon3.setVisibility(View.GONE);
                }
                frame3.setVisibility(View.VISIBLE);
            }
            else{
                frame3.setVisibility(View.GONE);
            }

            if (needFestivFinish){

                if (festivFinish) {
                    collection4.setTextColor(ContextCompat.getColor(this, R.color.black));
                    collection4.setText(R.string.redeem_finish);
                    finishIcon4.setVisibility(View.VISIBLE);
                } else {
                    collection4.setTextColor(ContextCompat.getColor(this, R.color.defaultText));
                    collection4.setText(R.string.redeem_not_finish);
                    finishIcon4.setVisibility(View.GONE);
                }
                frame4.setVisibility(View.VISIBLE);
            }
            else{
                frame4.setVisibility(View.GONE);
            }

            // The divider logic reads back the visibilities just set. collectionDiv1 separates the
            // two rows and needs a visible box in each. With only frame2 and frame3 shown it
            // appears, while frameInnerDiv1 and frameInnerDiv2 stay hidden because each row holds
            // a single box.
            if ((frame1.getVisibility() == View.VISIBLE || frame2.getVisibility() == View.VISIBLE) &&
                    (frame3.getVisibility() == View.VISIBLE || frame4.getVisibility() == View.VISIBLE)){

                collectionDiv1.setVisibility(View.VISIBLE);
            }
            else{
                collectionDiv1.setVisibility(View.GONE);
            }

            // collectionDiv2 shows when any requirement box is visible; when all four boxes are
            // gone it is hidden, and so is minTitle.
            if (frame1.getVisibility() == View.VISIBLE || frame2.getVisibility() == View.VISIBLE ||
                    frame3.getVisibility() == View.VISIBLE || frame4.getVisibility() == View.VISIBLE){

                collectionDiv2.setVisibility(View.VISIBLE);
            }
            else{
                collectionDiv2.setVisibility(View.GONE);
            }

            if (frame1.getVisibility() == View.VISIBLE && frame2.getVisibility() == View.VISIBLE){
                frameInnerDiv1.setVisibility(View.VISIBLE);
            }
            else{
                frameInnerDiv1.setVisibility(View.GONE);
            }

            if (frame3.getVisibility() == View.VISIBLE && frame4.getVisibility() == View.VISIBLE){
                frameInnerDiv2.setVisibility(View.VISIBLE);
            }
            else{
                frameInnerDiv2.setVisibility(View.GONE);
            }

            // When the souvenir has no requirements at all, the minTitle heading is hidden as
            // well.
            if (frame1.getVisibility() == View.GONE && frame2.getVisibility() == View.GONE &&
                    frame3.getVisibility() == View.GONE && frame4.getVisibility() == View.GONE){

                minTitle.setVisibility(View.GONE);
            }
            else{
                minTitle.setVisibility(View.VISIBLE);
            }



            // Status 0 and any value other than 1 or 2 fall through to the locked grey button, and
            // 2 also locks it. Only 1 enables the button and attaches a click listener.
            int redeemBtnStatus = souvenir.status;
            // The button label comes straight from the souvenir, whatever the status.
            redeemBtnText.setText(souvenir.redeemBtnText);

            try {
                switch (redeemBtnStatus) {

                    case 0:
                    default:

                        redeemBtn.setEnabled(false);
                        // The locked background is built from a bitmap through
                        // GetRecyclableBitmap.img_catch; any exception inside the switch is only
                        // logged.
                        redeemBtn.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.button_greyrectangle_locked)));
                        break;

                    case 1:

                        redeemBtn.setBackgroundResource(R.drawable.on_puzzle_send_click);
                        redeemBtn.setEnabled(true);

                        redeemBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserObject user = StaticVarRestore.getUser(RedeemInfoActivity.this);
                                // A missing user counts as isValid 0, so the register prompt also
                                // shows when no user is stored.
                                int isValid = user != null ? user.getIsValid() : 0;

                                if (isValid == 0){

                                    // An open register dialog is cancelled before a new one is
                                    // built, so repeated taps do not stack dialogs.
                                    if (registerDialog != null && registerDialog.isShowing()){
                                        registerDialog.cancel();
                                    }

                                    registerDialog = SystemDialog.systemMessageDialog(RedeemInfoActivity.this,
                                            getString(R.string.helpful_tips),
                                            getString(R.string.register_hint),
                                            getString(R.string.yes),
                                            R.color.orange,
                                            new SystemDialog.SystemDialogMethod() {
                                                @Override
                                                public void systemDialogOnClick() {

                                                    if (registerDialog != null) {
                                                        registerDialog.cancel();
                                                    }

                                                    // "Yes" closes the prompt and opens UserRegister;
                                                    // "No" only closes it.
                                                    startActivity(new Intent(RedeemInfoActivity.this, UserRegister.class));
                                                }
                                            },
                                            getString(R.string.no),
                                            R.color.gray14,
                                            new SystemDialog.SystemDialogMethod() {
                                                @Override
                                                public void systemDialogOnClick() {
                                                    if (registerDialog != null) {
                                                        registerDialog.cancel();
                                                    }
                                                }
                                            });

                                    if (registerDialog != null) {
                                        registerDialog.show();
                                    }
                                }
                                else{
                                    // A valid user gets the code-entry panel rather than an
                                    // immediate request; the request itself is sent from
                                    // redeemSend or from the QR result.
                                    displayRedeemCheckFrame(true);
                                }
                            }
                        });

                        break;

                    case 2:

                        redeemBtn.setEnabled(false);
                        redeemBtn.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.button_greyrectangle_locked)));
                        break;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the camera request in the redeemQR click handler; other codes are
        // ignored.
        switch (requestCode) {
            case 1: {

                // This stays true only when grantResults is empty, which Android reports when the
                // request was interrupted; that case also shows the settings dialog below.
                boolean shouldReturnFalse = true;

                if (grantResults.length > 0)
                {
                    boolean hasValue = true;

                    // A single denial is enough to treat the whole request as refused.
                    for (int i : grantResults){

                        if (i == PackageManager.PERMISSION_DENIED){
                            hasValue = false;
                            break;
                        }
                    }

                    if (!hasValue){
                        shouldReturnFalse = false;

                        if (permissionDialog != null){
                            permissionDialog.dismiss();
                        }

                        // The dialog offers a button that opens this app's system details settings
                        // page, where the permission can be granted by hand; the cancel button has
                        // no callback.
                        permissionDialog = SystemDialog.systemMessageDialog(RedeemInfoActivity.this,
                                null, getString(R.string.permission_hint),
                                getString(R.string.permission_setting),
                                R.color.orange, new SystemDialog.SystemDialogMethod() {
                                    @Override
                                    public void systemDialogOnClick() {

                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                },
                                getString(R.string.cancel),
                                R.color.gray14, null
                        );

                        if (permissionDialog != null){
                            permissionDialog.show();
                        }
                    }
                    else{
                        // With every permission granted, the scan starts here using the same
                        // settings as the direct path in redeemQR.
                        shouldReturnFalse = false;

                        IntentIntegrator scanIntegrator = new IntentIntegrator(RedeemInfoActivity.this);
                        scanIntegrator.addExtra("type", "RETURN_RESULT");
                        scanIntegrator.setCaptureActivity(CaptureActivity.class);
                        scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
                        scanIntegrator.setOrientationLocked(true);
                        scanIntegrator.setBeepEnabled(false);
                        scanIntegrator.initiateScan();

                    }
                }

                if (shouldReturnFalse){

                    if (permissionDialog != null){
                        permissionDialog.dismiss();
                    }

                    permissionDialog = SystemDialog.systemMessageDialog(RedeemInfoActivity.this,
                            null, getString(R.string.permission_hint),
                            getString(R.string.permission_setting),
                            R.color.orange, new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {

                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            },
                            getString(R.string.cancel),
                            R.color.gray14, null
                    );

                    if (permissionDialog != null){
                        permissionDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Entry point for both the typed and the scanned code. It refuses to start while redeemProcess
     * is set, validates the displayed ID number with checkIdValid, then shows a progress dialog
     * and calls the five-argument overload with a callback.
     */
    private void scanRedeemCode(final String redeemCode){

        if (redeemProcess){
            return;
        }
        else{
            redeemProcess = true;
        }

        // The ID number is taken from the idValue text, which updateIdNumber fills from
        // preferences, and not from any field the user types into here.
        final String userIdNumber = idValue.getText().toString();
        if (checkIdValid(userIdNumber)){

            showProgressDialog();

            // The arguments that follow the callback are the code, the souvenir's id sent as
            // prize_id, the ID number and a retry value of 0.
            scanRedeemCode(new DataMatchingMethod() {
                               @Override
                               public void onDataResponse(final String result) {

                                   // The dialog, toast and view work are posted with
                                   // runOnUiThread, so the callback may be invoked from any
                                   // thread.
                                   runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {

                                           closeProgressDialog();
                                           // A null result comes from the Volley error listener in
                                           // the overload, and the user sees network_message.
                                           if (result == null) {
                                               Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                               return;
                                           }
                                           try {
                                               JSONObject object = new JSONObject(result);

                                               // The reply must be JSON with RtnCode and
                                               // RtnMessage; a missing key or non-JSON text throws,
                                               // is only logged, and shows the user no message.
                                               String rtnCode = object.getString("RtnCode");
                                               String rtnMessage = object.getString("RtnMessage");

                                               // Only RtnCode "S" counts as success; any other code
                                               // shows the server's RtnMessage as a long toast.
                                               if ("S".equals(rtnCode)) {

                                                   if (settingDialog != null) {
                                                       settingDialog.dismiss();
                                                   }

                                                   settingDialog = SystemDialog.systemMessageDialog(
                                                           RedeemInfoActivity.this,
                                                           getString(R.string.helpful_tips),
                                                           getString(R.string.redeem_souvenir_success),
                                                           getString(R.string.confirm),
                                                           R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                               @Override
                                                               public void systemDialogOnClick() {
                                                                   settingDialog.dismiss();

                                                                   // Confirming the success dialog returns RESULT_OK to
                                                                   // the caller and closes the screen.
                                                                   setResult(Activity.RESULT_OK);
                                                                   finish();
                                                               }
                                                           },
                                                           null, -1, null);

                                                   if (settingDialog != null) {
                                                       settingDialog.show();
                                                   }

                                               } else {
                                                   Toast.makeText(getApplicationContext(), rtnMessage, Toast.LENGTH_LONG).show();
                                               }
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                       }
                                   });

                                   // This line runs on the callback's thread as soon as the UI
                                   // work has been posted, not after that work has finished.
                                   redeemProcess = false;
                               }
                           },
                            redeemCode, souvenir.id, userIdNumber, 0);
        }
        else{
            Toast.makeText(getApplicationContext(), R.string.invalid_id_empty, Toast.LENGTH_SHORT).show();
            redeemProcess = false;
        }
    }

    /**
     * Builds the form fields on a new thread and queues a Volley POST. The success listener and
     * the error listener both report back through onDataObtain, with null standing for any error.
     */
    private void scanRedeemCode(final DataMatchingMethod onDataObtain, final String redeemCode,
                                final int prizeId, final String idNumber, final int retry){

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<NameValuePair> dataList = new ArrayList<>();
                UserObject user = StaticVarRestore.getUser(RedeemInfoActivity.this);
                // Without a stored user, user_token is sent as null.
                String userToken = user != null ? user.getUserToken() : null;

                dataList.add(new BasicNameValuePair("user_token", userToken));
                dataList.add(new BasicNameValuePair("valid_code", redeemCode));
                dataList.add(new BasicNameValuePair("prize_id", Integer.toString(prizeId)));
                dataList.add(new BasicNameValuePair("csrf_token", "YOUR_API_KEY"));
                dataList.add(new BasicNameValuePair("id_number", idNumber));

                // ApiConnection.convertPostData turns the pairs into the body string that getBody
                // returns below.
                final String postData = ApiConnection.convertPostData(dataList);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://project.example/api/activity/prize/redeem", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        onDataObtain.onDataResponse(response);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        onDataObtain.onDataResponse(null);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {

                        // Overriding getBody makes Volley send this prebuilt string rather than
                        // anything from getParams; getBytes encodes it with the platform default
                        // charset.
                        return postData.getBytes();
                    }
                };

                // The request goes into the shared queue from MySingleton, which performs the
                // network call and invokes the listeners.
                MySingleton.getInstance(RedeemInfoActivity.this).addToRequestQueue(stringRequest);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for activity results that did not come from
        // IntentIntegrator, and those results are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null){

            // Only result code 101 with a "data" bundle is read here; any other result code does
            // nothing.
            if (resultCode == 101 && data != null){
                Bundle resultData = data.getBundleExtra("data");

                if (resultData != null) {
                    // A RETURN_RESULT value of false, or a missing key, which reads as false,
                    // skips the scanned code.
                    boolean returnResult = resultData.getBoolean("RETURN_RESULT");

                    if (returnResult) {
                        String resultStr = resultData.getString("result");

                        if (souvenir != null) {

                            // An empty or missing scanned string shows redeem_code_invalid instead
                            // of sending a request.
                            if (resultStr != null && resultStr.length() > 0) {
                                scanRedeemCode(resultStr);
                            }
                            else{
                                Toast.makeText(getApplicationContext(), R.string.redeem_code_invalid, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    // Checks the format and the check digit of an ID number.
    private boolean checkIdValid(String idNumber){

        // The format is one letter, then 1 or 2, then eight digits, ten characters in all.
        // Anything else returns false before any parsing, so the later parseInt calls only ever
        // see digits.
        if (!idNumber.matches("[a-zA-Z][1-2][0-9]{8}")){
            return false;
        }

        String upperIdNumber = idNumber.toUpperCase();

        // The letters are sorted A to Z so Arrays.binarySearch can find them. The regex has
        // already ensured the uppercased first character is in this array, so the index is never
        // negative.
        char[] firstEnum = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
                'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

        // The value added for each letter, matched to firstEnum by position.
        int[] valueEnum =  { 1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3, 12, 30 };

        int firstIndex = Arrays.binarySearch(firstEnum, upperIdNumber.charAt(0));
        int result = 0;

        int index = 8;

        // Characters 1 to 9 get weights 8 down to 0, so the last digit adds nothing to the sum and
        // is only compared at the end.
        for (int x = 1; x < 10; x++){

            result += Integer.parseInt(Character.toString(upperIdNumber.charAt(x))) * index;
            index--;
        }

        result += valueEnum[firstIndex];
        // The check value is the distance from the total to the next multiple of ten. A total of
        // 57 gives 10 - 7 = 3, and a total of 50 gives 10 - 0 = 10, which the next line reduces to
        // 0.
        result = 10 - (result % 10);
        result = result % 10;

        // The ID is valid only when its last digit equals that check value, for example 3 for a
        // total of 57.
        return Integer.parseInt(Character.toString(upperIdNumber.charAt(9))) == result;
    }
}
