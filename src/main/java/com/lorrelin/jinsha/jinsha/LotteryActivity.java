/*
 * Collects a name, phone and address for a lottery entry and posts them, with the user token and
 * lottery type, to a server endpoint. The intro and type extras come from the launching intent.
 * initBackground binds the form, pre-fills it from default shared preferences, and enables the
 * send button only while checkFields finds all three fields non-empty. A tap runs sendLotteryForm,
 * which calls sendLottery to queue a Volley POST from a background thread and parses the reply on
 * the UI thread. A reply with RtnCode "S" sets RESULT_OK and closes the screen; the server's
 * message is shown as a toast either way.
 */
package com.lorrelin.jinsha.jinsha;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryActivity extends ImmersiveActivity {

    /**
     * Notice text shown above the form, taken from the "intro" extra.
     */
    String intro;
    /**
     * Lottery type from the "type" extra, sent as the type parameter.
     */
    String type;
    /**
     * These three hold the last values read by checkFields, which resets and refills them on every
     * call.
     */
    String name;
    String phone;
    String address;

    EditText nameEdit;
    EditText phoneEdit;
    EditText addressEdit;

    TextView lotteryNotice;
    View sendBtn;
    View progressBar;

    private Toolbar mToolbar;
    TextView mToolbarTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        // both the intro text and the lottery type are required
        boolean hasIntro = false;
        boolean hasType = false;
        Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().hasExtra("intro")) {
                hasIntro = true;
                intro = getIntent().getStringExtra("intro");
            }
            if (getIntent().hasExtra("type")) {
                hasType = true;
                type = getIntent().getStringExtra("type");
            }
        }

        // finish only schedules the close, so initBackground below still runs, with the missing
        // values left null.
        if (!hasIntro || !hasType) {
            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
            finish();
        }

        initBackground();
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called here; both back paths go through handleBackAction, which
        // just finishes.
        handleBackAction();
    }

    private void handleBackAction() {
        finish();
    }

    private void initBackground() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.lottery_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        lotteryNotice = findViewById(R.id.lotteryNotice);
        lotteryNotice.setText(intro);

        // One watcher shared by all three fields re-runs checkFields after every edit. It switches
        // the button between its active drawable and a grey locked bitmap, and enables or disables
        // it to match.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (checkFields()) {
                    sendBtn.setBackgroundResource(R.drawable.on_puzzle_send_click);
                    sendBtn.setEnabled(true);
                }
                else {
                    sendBtn.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(LotteryActivity.this, R.drawable.button_greyrectangle_locked)));
                    sendBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // sendBtn must be assigned before the setText calls below, because those calls fire the
        // watcher, which uses sendBtn.
        sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked again on tap, which also refreshes name, phone and
                // address just before they are sent.
                if (checkFields()) {
                    sendLotteryForm(name, phone, address);
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.lottery_info_not_filled, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The button starts disabled, with the locked background, until the watcher finds every
        // field filled.
        sendBtn.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.button_greyrectangle_locked)));
        sendBtn.setEnabled(false);
        progressBar = findViewById(R.id.progressBar);

        nameEdit = findViewById(R.id.nameEdit);
        nameEdit.addTextChangedListener(textWatcher);
        phoneEdit = findViewById(R.id.phoneEdit);
        phoneEdit.addTextChangedListener(textWatcher);
        addressEdit = findViewById(R.id.addressEdit);
        addressEdit.addTextChangedListener(textWatcher);

        // Saved values come from the form_name, form_phone and form_address keys, and a missing
        // key gives null, which setText shows as empty. Setting the text triggers the watcher, so
        // three stored non-empty values enable the button immediately.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        name = sharedPref.getString("form_name", null);
        nameEdit.setText(name);
        phone = sharedPref.getString("form_phone", null);
        phoneEdit.setText(phone);
        address = sharedPref.getString("form_address", null);
        addressEdit.setText(address);
    }

    private void sendLotteryForm(final String name, final String phone, final String address) {
        // The progress bar stays visible until a reply or a failure arrives.
        progressBar.setVisibility(View.VISIBLE);
        sendLottery(new DataMatchingMethod() {
            @Override
            public void onDataResponse(final String result) {
                // A null result comes from the error listener in sendLottery and means the request
                // failed.
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            try {
                                JSONObject rtnObject = new JSONObject(result);
                                // getString throws JSONException when either key is missing, which
                                // falls through to the generic network toast below.
                                String rtnCode = rtnObject.getString("RtnCode");
                                String rtnMessage = rtnObject.getString("RtnMessage");
                                // Only "S" counts as success. Any other code keeps the screen open
                                // so the form can be sent again, and in both cases the server
                                // message is shown.
                                if ("S".equals(rtnCode)) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                                Toast.makeText(getApplicationContext(), rtnMessage, Toast.LENGTH_LONG).show();
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else {
                    // Volley delivers callbacks on the main thread, so the views are touched
                    // directly here.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                }
            }
        }, type, name, phone, address, 0);
    }

    /**
     * Builds the request off the main thread and hands it to the shared Volley queue. The network
     * call and callbacks then run under Volley, and this thread ends once the request is queued.
     */
    private void sendLottery(final DataMatchingMethod onDataObtain, final String type, final String name, final String phone, final String address, final int retryCount) {
        Thread phpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserObject userObject = StaticVarRestore.getUser(LotteryActivity.this);
                // With no stored user, the token is sent as an empty string.
                String userToken = "";
                if (userObject != null) {
                    userToken = userObject.getUserToken();
                }

                final ArrayList<NameValuePair> phpParams = new ArrayList<NameValuePair>();
                phpParams.add(new BasicNameValuePair("type", type));
                phpParams.add(new BasicNameValuePair("user_token", userToken));
                phpParams.add(new BasicNameValuePair("name", name));
                phpParams.add(new BasicNameValuePair("phone", phone));
                phpParams.add(new BasicNameValuePair("address", address));
                phpParams.add(new BasicNameValuePair("csrf_token", "YOUR_CSRF_TOKEN"));
                // convertPostData turns the name-value pairs into the body string that getBody
                // sends.
                final String phpData = ApiConnection.convertPostData(phpParams);

                StringRequest sendLotteryReq = new StringRequest(Request.Method.POST,
                        "https://service.example/api/user/activity/lottery/record/upload",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // Errors are reported as null so sendLotteryForm can tell a
                                // failure from a reply.
                                onDataObtain.onDataResponse(null);
                            }
                        }
                ) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // getBytes without arguments encodes with the platform default charset.
                        return phpData.getBytes();
                    }
                };
                MySingleton.getInstance(LotteryActivity.this).addToRequestQueue(sendLotteryReq);
            }
        });
        phpThread.start();
    }

    /**
     * Clears name, phone and address, reloads them from the edit texts, and returns true only when
     * all three are non-empty. Whitespace counts, so " " passes; name "A", phone "" and address
     * "B" gives false.
     */
    private boolean checkFields() {
        boolean result = false;
        name = null;
        phone = null;
        address = null;

        if (nameEdit != null && nameEdit.getText() != null && nameEdit.getText().toString() != null) {
            name = nameEdit.getText().toString();
        }
        if (phoneEdit != null && phoneEdit.getText() != null && phoneEdit.getText().toString() != null) {
            phone = phoneEdit.getText().toString();
        }
        if (addressEdit != null && addressEdit.getText() != null && addressEdit.getText().toString() != null) {
            address = addressEdit.getText().toString();
        }
        if (name != null && name.length() > 0 && phone != null && phone.length() > 0 && address != null && address.length() > 0) {
            result = true;
        }
        return result;
    }
}
