/*
 * The running flag is set under the instance lock before the worker starts, and finished() clears
 * it on every exit: no records, any server reply, or a network error. The worker only reads the
 * records and queues the request; Volley's callbacks do the deletion after the answer arrives.
 */
package com.lorrelin.jinsha.thread;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the stored spot visit records to the server in the background whenever a screen pauses,
 * as ImmersiveActivity.uploadStampRecord does, and deletes the sent rows once the server answers
 * "S". One upload runs at a time; a pause during an upload starts none.
 */
public class ServerUpdateStageVisitCountThread {
    private static final String TAG = "VisitCountUpload";

    private final Context context;
    private boolean running;

    public ServerUpdateStageVisitCountThread(Activity context) {
        // The application context keeps the worker and the queued request from holding the paused
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized with finished, so checking and setting running cannot interleave with clearing
     * it.
     */
    public synchronized void startOnPauseUpdateThread(final long userId) {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject records = CallDBSQLMethod.getStageVisitCountData(context, userId);
                // There is nothing to send, but the flag must still be cleared, or no later pause
                // could start an upload.
                if (records == null) {
                    finished();
                    return;
                }
                StringRequest request = new StringRequest(Request.Method.POST, "https://api.server.example/jinsha/api/user/collect/record/upload",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Any other code, or a reply that fails to parse, keeps the
                                    // rows for the next pause.
                                    if (new JSONObject(response).getString("RtnCode").equals("S")) {
                                        JSONArray sent = records.getJSONArray("data_array");
                                        for (int i = 0; i < sent.length(); i++) {
                                            // Rows are deleted by the ids that were sent, so
                                            // records stored after the read stay for the next
                                            // upload.
                                            CallDBSQLMethod.clearTableData(context, "spot_visit_record",
                                                    " where spot_visit_id = " + sent.getJSONObject(i).getInt("spot_visit_id"));
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                                // This sits outside the try, so every reply, malformed ones
                                // included, frees the guard.
                                finished();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finished();
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // The body is exactly the JSON whose data_array entries are deleted on
                        // success.
                        return records.toString().getBytes();
                    }
                };
                MySingleton.getInstance(context).addToRequestQueue(request);
            }
        }).start();
    }

    private synchronized void finished() {
        running = false;
    }
}
