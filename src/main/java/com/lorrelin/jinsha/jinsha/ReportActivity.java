/*
 * Reuses the app's generic input-dialog layout as its own screen, relabelling its title and two
 * buttons for a report. Cancel just closes the screen. Send passes non-blank text to sendReport,
 * which builds the form body once, posts it through the shared Volley queue and reacts to the
 * answer. Only a parsed "S" code closes the screen. Any other answer leaves the text in place so
 * the user can send again.
 */
package com.lorrelin.jinsha.jinsha;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Problem report of the dice games ("回報問題" in DiceGameActivity's and DiceArenaActivity's
 * menus). The user writes the problem; send posts it to report/add with the user's token and the
 * extras type ("dicegame_spot" | "dicegame_arena") and spot_key_id (-1 for the arena), and closes
 * once the server answers "S".
 */
public class ReportActivity extends ImmersiveActivity {

    EditText reportContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's texts are generic, so the title and both button labels must be set right
        // after inflating.
        setContentView(R.layout.view_sys_input_dialog);
        ((TextView) findViewById(R.id.titleView)).setText(R.string.report_problem);
        ((TextView) findViewById(R.id.negativeBtnText)).setText(R.string.cancel);
        ((TextView) findViewById(R.id.positiveBtnText)).setText(R.string.send);
        reportContent = findViewById(R.id.editView);
        findViewById(R.id.negativeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.positiveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is ignored, but the untrimmed text is what
                // gets sent.
                if (reportContent.getText().toString().trim().length() > 0)
                    sendReport(reportContent.getText().toString());
            }
        });
    }

    private void sendReport(String content) {
        UserObject user = StaticVarRestore.getUser(this);
        ArrayList<NameValuePair> postData = new ArrayList<>();
        // With no stored user, the token value is null rather than the request being skipped.
        postData.add(new BasicNameValuePair("user_token", user != null ? user.getUserToken() : null));
        postData.add(new BasicNameValuePair("type", getIntent().getStringExtra("type")));
        // An absent extra falls back to -1, the same value the arena uses; a spot extra of 42 is
        // sent as "42".
        postData.add(new BasicNameValuePair("spot_key_id", Integer.toString(getIntent().getIntExtra("spot_key_id", -1))));
        postData.add(new BasicNameValuePair("content", content));
        // The body is built once and kept final, so the anonymous request below can return it from
        // getBody.
        final String body = ApiConnection.convertPostData(postData);
        StringRequest request = new StringRequest(Request.Method.POST, Constant.API_DOMAIN_JINSHA + Constant.URL_REPORT_ADD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Comparing from the literal side means a missing or null code cannot
                            // throw; malformed JSON falls into the catch instead.
                            if ("S".equals(new JSONObject(response).getString("RtnCode"))) {
                                Toast.makeText(getApplicationContext(), R.string.report_sent, Toast.LENGTH_SHORT).show();
                                finish();
                                // Returning here keeps the error toast below from also appearing
                                // after success.
                                return;
                            }
                        } catch (Exception e) {
                        }
                        // Reached on any other code or on an unparsable answer.
                        Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers transport and HTTP failures; the screen stays open with the text
                        // intact.
                        Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley posts these bytes as the request body; getBytes() encodes with the
                // platform default charset.
                return body.getBytes();
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(request);
    }
}
