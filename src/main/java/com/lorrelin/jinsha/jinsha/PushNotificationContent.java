/*
 * Shows one push notification, given its numeric id in the launching intent. onCreate binds the
 * views, then getMessage asks getPushNotification to fetch the message as JSON over Volley. The
 * result comes back through a DataMatchingMethod callback, and the views are updated on the UI
 * thread. Both a failed request and unparseable JSON show the same retry frame. The retry button
 * re-runs getMessage with the stored id. Back and Up open the notification list first when this
 * screen is the root of its task.
 */
package com.lorrelin.jinsha.jinsha;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.parent.ImmersiveActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationContent extends ImmersiveActivity {

    private Toolbar mToolbar;
    TextView mToolbarTitle;

    TextView content;
    TextView title;
    TextView date;

    TextView noDataMessage;
    View progressFrame;
    View noDataFrame;
    View retry;

    /**
     * Set once in onCreate from the intent and reused by the retry button, so retries always fetch
     * the same message.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification_content);
        // Must run before getMessage, because getMessage immediately toggles progressFrame and
        // noDataFrame, which are looked up here.
        initBackground();

        boolean fromCorrectIntent = false;
        // -1 is the default when the extra is absent, so a missing id and an explicit -1 are
        // treated alike and nothing is fetched.
        if (getIntent() != null && getIntent().getIntExtra("id", -1) != -1) {
            fromCorrectIntent = true;
            id = getIntent().getIntExtra("id", -1);
            getMessage(id);
        }

        // Without a usable id there is nothing to show, so the activity closes right away.
        if (!fromCorrectIntent) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackAction();
        // handleBackAction has already called finish(); the super call only supplies the boolean
        // result.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // super is not called; handleBackAction finishes the activity itself, so the system back
        // behaviour is replaced rather than added to.
        handleBackAction();
    }

    private void handleBackAction() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the base activity of the most recent running task to tell whether this screen was
        // launched on its own.
        ComponentName rootActivity = mActivityManager.getRunningTasks(1).get(0).baseActivity;

        // Opened directly (e.g. from a notification): go back to the list instead of leaving the app
        if (rootActivity.equals(getComponentName())) {
            Intent activity = new Intent(PushNotificationContent.this, PushNotificationActivity.class);
            startActivity(activity);
        }

        // Runs in both branches, so this screen never stays on the back stack after leaving.
        finish();
    }

    private void initBackground() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.push_notification_content);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        title = findViewById(R.id.title);
        date = findViewById(R.id.date);
        content = findViewById(R.id.content);

        noDataMessage = findViewById(R.id.noDataMessage);

        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessage(id);
            }
        });
    }

    private void getMessage(int id) {

        // Every attempt, including a retry, resets to the loading state by showing progress and
        // hiding a previous error frame.
        progressFrame.setVisibility(View.VISIBLE);
        noDataFrame.setVisibility(View.GONE);

        getPushNotification(new DataMatchingMethod() {
            @Override
            public void onDataResponse(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is how the error listener reports a failed request.
                        if (result != null) {
                            progressFrame.setVisibility(View.GONE);
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                // getString throws JSONException when a key is missing, so a
                                // response lacking any of title, content or time falls into the
                                // error branch below.
                                String mTitle = jsonObject.getString("title");
                                String mContent = jsonObject.getString("content");
                                String mDate = jsonObject.getString("time");

                                title.setText(mTitle);
                                date.setText(mDate);
                                content.setText(mContent);

                            } catch (JSONException e) {
                                e.printStackTrace();

                                // Malformed data gets the same network message and retry option as
                                // a failed request.
                                noDataMessage.setText(R.string.network_message);
                                retry.setVisibility(View.VISIBLE);
                                noDataFrame.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressFrame.setVisibility(View.GONE);
                            noDataMessage.setText(R.string.network_message);
                            retry.setVisibility(View.VISIBLE);
                            noDataFrame.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, Integer.toString(id), 0);
    }

    private void getPushNotification(final DataMatchingMethod onDataObtain, final String id, final int retry) {
        // The thread only builds and enqueues the request; Volley performs the network call and
        // invokes the listeners.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The id is appended as text, for example id 42 gives a query ending in ?id=42.
                String request_uri = "https://news-service.example/app/api/instantMessage/info?id=" + id;

                StringRequest stringRequest = new StringRequest(Request.Method.GET, request_uri,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are passed on as null, not as the VolleyError, so the caller
                        // cannot tell failure kinds apart.
                        onDataObtain.onDataResponse(null);
                    }
                });

                MySingleton.getInstance(PushNotificationContent.this).addToRequestQueue(stringRequest);
            }
        }).start();
    }
}
