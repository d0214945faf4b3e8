/*
 * Scans QR codes with a camera preview, then either hands the decoded text back to the calling
 * activity or posts it to a bonus endpoint to redeem points. The decode callback is gated by
 * isScanning so one scan is handled at a time. After a one-second wait on a Timer it branches on
 * the type extra read in onCreate. The redeem path sends the code with scanRedeemCode, parses the
 * JSON reply on the UI thread and shows its outcome through the shared settingDialog field. Both
 * successful outcomes set result code 101 with a Bundle under the data extra.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CaptureActivity extends ImmersiveActivity implements DecoratedBarcodeView.TorchListener {

    LinearLayout titleLorrelinIcon;
    TextView toolbarTitle,statusView;
    ImageView torchSwitch;
    Toolbar mToolbar;
    View titleLayout;
    String type;

    private CompoundBarcodeView barcodeView;

    /**
     * Set when a result is accepted and cleared only when the text was null or when the user
     * confirms a failure dialog, so the frames decoded in between are ignored.
     */
    boolean isScanning = false;

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            // decodeContinuous calls this for each decoded frame, so the same code can arrive many
            // times in a row; the flag lets only the first through.
            if(isScanning==false) {
                isScanning = true;
                showProgressDialog();
                // The result is handled one second later on the Timer's own background thread;
                // cancelling the timer inside the task lets that thread end after this single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        boolean isValid = true;
                        String resultText = result.getText();
                        if(resultText!=null){
                            // With type RETURN_RESULT the raw text goes back to the caller with no
                            // network call, for example a Bundle with RETURN_RESULT=true and
                            // result="ABC123".
                            if("RETURN_RESULT".equals(type)){
                                Intent returnIntent = new Intent();
                                Bundle data = new Bundle();
                                data.putBoolean("RETURN_RESULT",true);
                                data.putString("result",resultText);
                                returnIntent.putExtra("data",data);
                                setResult(101,returnIntent);
                                finishActivity();
                            }else{
                                // Otherwise the text is sent as a store code, and the reply is
                                // moved to the UI thread before any dialog is touched.
                                scanRedeemCode(new ImmersiveActivity.DataMatchingMethod() {
                                    @Override
                                    public void onDataResponse(final String result) {
                                        CaptureActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeProgressDialog();
                                                try{
                                                    final JSONObject data = new JSONObject(result);
                                                    String rtn_code = data.getString("RtnCode");
                                                    // RtnCode "S" means success, and RtnData must then
                                                    // hold bonus_point and remain_point, or getString
                                                    // throws and the catch shows the network message
                                                    // instead.
                                                    if("S".equals(rtn_code)){
                                                        JSONObject rtn_data = data.getJSONObject("RtnData");
                                                        String bonus_point = rtn_data.getString("bonus_point");
                                                        String remain_point = rtn_data.getString("remain_point");
                                                        if(settingDialog!=null)
                                                            settingDialog.dismiss();
                                                        // isScanning stays set here, so scanning never
                                                        // resumes; confirming returns update_status=true
                                                        // with result code 101 and closes the screen.
                                                        settingDialog = SystemDialog.systemMessageDialog(CaptureActivity.this,getString(R.string.obtain_redeem_point),bonus_point,R.color.orange,getString(R.string.confirm),R.color.gray14,new SystemDialog.SystemDialogMethod() {
                                                            @Override
                                                            public void systemDialogOnClick() {
                                                                Intent returnIntent = new Intent();
                                                                Bundle data = new Bundle();
                                                                data.putBoolean("update_status",true);
                                                                returnIntent.putExtra("data",data);
                                                                setResult(101,returnIntent);
                                                                finishActivity();
                                                            }
                                                        }, null,-1,null);
                                                        if(settingDialog!=null)
                                                            settingDialog.show();
                                                    }else{
                                                        showScanMessage(R.string.qrcode_not_valid);
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    // A failed request or reply
                                                    showScanMessage(R.string.network_message);
                                                }
                                            }
                                        });

                                    }
                                },resultText,0);
                            }
                        }else{
                            // A null text is the only case that reopens scanning without any user
                            // action.
                            isValid = false;
                            closeProgressDialog();
                        }
                        if(isValid==false)
                            isScanning = false;
                    }
                }, 1000);
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    boolean debugReady = false;
    boolean isTorchOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.continuous_scan);

        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbar.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.qr_scaner);

        barcodeView = findViewById(R.id.barcode_scanner);
        // Continuous mode calls the callback for every decoded frame while the view is resumed;
        // triggerScan switches to a single decode with the same callback.
        barcodeView.decodeContinuous(callback);

        barcodeView.getStatusView().setTextAppearance(this, android.R.style.TextAppearance_Medium);

        int screenWidth = StaticVarRestore.screenWidth;
        // The framing rectangle is a square as wide as the screen, e.g. 1080x1080 on a screen 1080
        // pixels wide.
        barcodeView.getBarcodeView().setFramingRectSize(new Size(screenWidth, screenWidth));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) barcodeView.getStatusView().getLayoutParams();
        // Lifts the library's status text 50 pixels above the bottom of its FrameLayout.
        params.setMargins(0, 0, 0, 50);
        barcodeView.getStatusView().setLayoutParams(params);

        statusView = findViewById(R.id.statusView);
        // The library's default prompt is copied into the layout's own statusView and then blanked
        // in the scanner, so it appears only once.
        statusView.setText(barcodeView.getStatusView().getText().toString());

        barcodeView.getStatusView().setText("");

        barcodeView.setTorchListener(this);

        torchSwitch = findViewById(R.id.torchSwitch);
        if (hasTorch()) {
            // The click only requests the opposite state; isTorchOn itself changes in onTorchOn
            // and onTorchOff, so it follows what the camera actually did.
            torchSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isTorchOn) {
                        if (hasTorch()) {
                            barcodeView.setTorchOff();
                        }
                    }else{
                        if (hasTorch()){
                            barcodeView.setTorchOn();
                        }
                    }
                }
            });
            torchSwitch.setVisibility(View.VISIBLE);
        }else {
            torchSwitch.setVisibility(View.GONE);
        }

        // type stays null when the extra is missing, which selects the redeem path in the
        // callback.
        if(getIntent()!=null && getIntent().hasExtra("type")){
            type = getIntent().getStringExtra("type");
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        finishActivity();
        return super.onSupportNavigateUp();
    }

    /**
     * For any RtnCode other than "S", or a failed request, scanning resumes only when the user
     * confirms this dialog, because its button clears isScanning. Any earlier dialog is dismissed
     * first.
     */
    private void showScanMessage(int message) {
        if(settingDialog!=null)
            settingDialog.dismiss();
        settingDialog = SystemDialog.systemMessageDialog(CaptureActivity.this,null,getString(message),getString(R.string.confirm),R.color.orange,new SystemDialog.SystemDialogMethod() {
            @Override
            public void systemDialogOnClick() {
                isScanning = false;
            }
        }, null,-1,null);
        if(settingDialog!=null)
            settingDialog.show();
    }

    /**
     * Finishes with no exit animation; every exit path in this activity goes through here.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera preview and decoding run only between resume and pause, matching the activity
        // lifecycle.
        barcodeView.resume();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * pause, resume and triggerScan take a View, the signature used for click handlers declared in
     * a layout.
     */
    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    public void triggerScan(View view) {
        barcodeView.decodeSingle(callback);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Toggles the debug flag; once set, it resets itself after 3 seconds
            if (!debugReady) {
                debugReady = true;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        debugReady = false;
                    }
                }, 3000);
            } else
                debugReady = false;
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only keys it does not consume reach the activity.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTorchOn() {
        isTorchOn = true;
    }

    @Override
    public void onTorchOff() {
        isTorchOn = false;
    }

    /**
     * Reports whether the device declares a camera flash feature, which decides if the torch
     * button is shown and used.
     */
    public boolean hasTorch(){
        return getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Builds the form body and queues a Volley POST from a new thread; the reply text, or null on
     * any Volley error, goes to onDataObtain, which must handle both.
     */
    private void scanRedeemCode(final ImmersiveActivity.DataMatchingMethod onDataObtain,final String redeemCode, final int retry){
        final String postURL = "https://app-backend.example/api/bonus/scan";
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<NameValuePair> getDataList = new ArrayList<NameValuePair>();
                // With no stored user the token is sent as null.
                UserObject user = StaticVarRestore.getUser(CaptureActivity.this);
                String user_token = null;
                if(user!=null){
                    user_token = user.getUserToken();
                }

                getDataList.add(new BasicNameValuePair("user_token",user_token));
                getDataList.add(new BasicNameValuePair("store_code",redeemCode));
                getDataList.add(new BasicNameValuePair("csrf_token","YOUR_API_KEY"));
                // The fields are encoded once into a string that getBody returns as bytes in the
                // platform default charset, in place of the body Volley would build from
                // getParams.
                final String postData = ApiConnection.convertPostData(getDataList);
                StringRequest dataRequest = new StringRequest(Request.Method.POST, postURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        onDataObtain.onDataResponse(result);
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                }){
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return postData.getBytes();
                    }
                };
                // The request joins the shared queue held by MySingleton, which sends it and
                // delivers the listeners' callbacks.
                MySingleton.getInstance(CaptureActivity.this).addToRequestQueue(dataRequest);
            }
        }).start();
    }

    public interface DataMatchingMethod{
        void afterMatching(String result);
    }

}
