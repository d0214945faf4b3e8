/*
 * Runs a continuous camera barcode scan and turns a scanned code into a result for the calling
 * activity. Each decoded text is looked up with CallDBSQLMethod.getStageDataByQr one second later
 * on a timer thread. If the stored record's game id equals the current game in
 * StaticVarRestore.gamePlayO, its spot key id goes back as the "spot_key_id" extra with RESULT_OK
 * and the activity finishes. The isScanning flag is shared by the decode callback and the timer
 * task: it drops further results while one is pending and is reset whenever no match finishes the
 * activity. Lifecycle methods pause and resume the camera view, and the torch button's icon
 * follows the TorchListener callbacks.
 */
package com.lorrelin.jinsha.zxing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScannerActivity extends ImmersiveActivity implements
        DecoratedBarcodeView.TorchListener {
    private CompoundBarcodeView barcodeView;
    /**
     * Gets every decode from decodeContinuous, and from decodeSingle via triggerScan; the
     * isScanning check-and-set lets only one result be processed at a time, and a progress dialog
     * is shown while it waits.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            if (!isScanning) {
                isScanning = true;
                showProgressDialog();
                // The lookup runs on the Timer's own thread after 1000 ms, which is why the Toasts
                // below are posted through runOnUiThread.
                final Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs only once, so cancelling here ends the timer thread once
                        // this run completes.
                        mTimer.cancel();
                        // Stays true only on a match that finishes the activity; every other path
                        // leaves it false, so isScanning is reset at the end and the next decode
                        // is accepted.
                        boolean nextStep = false;
                        int spot_key_id = -1;
                        String qr_code = result.getText();
                        if (qr_code != null) {
                            if (qr_code.length() > 0) {
                                nextStep = true;
                                int game_id = StaticVarRestore.gamePlayO.getGameId();
                                StagePlayObject spotDataO = CallDBSQLMethod.getStageDataByQr(ScannerActivity.this,qr_code);
                                // Both a record and the same game are needed: a code stored for
                                // game 3, scanned while game 5 is active, shows no_search_result
                                // and scanning continues.
                                if (spotDataO!=null && game_id == spotDataO.getGameId()) {
                                    spot_key_id = spotDataO.getSpotKeyId();
                                    Intent intent = new Intent();
                                    intent.putExtra("spot_key_id",spot_key_id);
                                    setResult(RESULT_OK, intent);
                                    finishActivity();
                                } else {
                                    nextStep = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(),R.string.no_search_result, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                // Empty text sets RESULT_CANCELED but does not finish, so the
                                // camera keeps decoding and a later match can still replace the
                                // result with RESULT_OK.
                                setResult(RESULT_CANCELED);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ScannerActivity.this, R.string.no_search_result, Toast.LENGTH_SHORT).show();;
                                    }
                                });
                            }
                        }
                        // Runs on every path, including right after finishActivity on a match.
                        closeProgressDialog();
                        if (!nextStep) {
                            isScanning = false;
                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) { }
    };
    TextView statusView;
    ImageView torchSwitch;
    /**
     * Armed by a long back press and cleared again after three seconds or by a second long press.
     */
    boolean debugReady = false;
    boolean isScanning = false;
    boolean isTorchOn = false;
    View titleLayout;
    Toolbar mToolbar;
    LinearLayout titleLorrelinIcon;
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.continuous_scan);
        mToolbar = findViewById(R.id.toolbar);
        ((Toolbar) mToolbar).setTitle("");
        setSupportActionBar((Toolbar) mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.qr_scaner);

        barcodeView = findViewById(R.id.barcode_scanner);
        // Continuous decoding keeps calling the callback for every code seen; the callback itself
        // filters repeats through isScanning.
        barcodeView.decodeContinuous(callback);
        barcodeView.getStatusView().setTextAppearance(this, android.R.style.TextAppearance_Medium);
        int screenWidth = StaticVarRestore.screenWidth;
        // Makes the framing rectangle a square as wide as the screen, using the width stored in
        // StaticVarRestore.
        barcodeView.getBarcodeView().setFramingRectSize(new Size(screenWidth,screenWidth));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) barcodeView.getStatusView().getLayoutParams();
        layoutParams.setMargins(0,0,0,50);
        barcodeView.getStatusView().setLayoutParams(layoutParams);
        statusView = findViewById(R.id.statusView);
        // Moves the library's status text into this layout's own statusView and then blanks the
        // original, so the prompt is not shown twice.
        String oneLiner = barcodeView.getStatusView().getText().toString();
        statusView.setText(oneLiner);
        barcodeView.getStatusView().setText("");
        barcodeView.setTorchListener(this);
        torchSwitch = findViewById(R.id.torchSwitch);
        // The switch is shown only when the device reports the camera flash feature; otherwise it
        // is removed from layout with GONE.
        if (hasTorch()) {
            torchSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not change isTorchOn itself; onTorchOn and onTorchOff set it
                    // and swap the icon once the barcode view reports the change.
                    if (isTorchOn) {
                        if (hasTorch()) {
                            barcodeView.setTorchOff();
                        }
                    } else {
                        if (hasTorch()) {
                            barcodeView.setTorchOn();
                        }
                    }
                }
            });
            torchSwitch.setVisibility(View.VISIBLE);
        } else {
            torchSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishActivity();
        return super.onSupportNavigateUp();
    }

    /**
     * Finishes with no exit animation by passing zero for both transition resources.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, replacing any result set earlier.
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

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
        // The first long back press arms debugReady and starts a three-second timer that disarms
        // it; a second long press within that time disarms it at once. Returning true consumes the
        // long press.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (debugReady) {
                debugReady = false;
            } else {
                debugReady = true;
                final Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTimer.cancel();
                        debugReady = false;
                    }
                },3000);
            }
            return true;
        }
        return super.onKeyLongPress(keyCode , event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; only keys it does not consume go to the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTorchOn() {
        isTorchOn = true;
        torchSwitch.setBackgroundResource(R.drawable.on_flash_on_click);
    }

    @Override
    public void onTorchOff() {
        isTorchOn = false;
        torchSwitch.setBackgroundResource(R.drawable.on_flash_off_click);
    }

    public boolean hasTorch() {
        return getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Single-method callback type that receives a QR code string.
     */
    public interface DataMatchingMethod {
        void afterMatching(String db_qr_code);
    }
}
