package com.lorrelin.jinsha.jinsha;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorrelin.jinsha.R;

import org.json.JSONObject;

/**
 * The app's introduction, opened by HomeActivity's about buttons (extra region "jinsha" or
 * "lieyu"; there is one introduction for both). It shows the "AppIntro" preference that
 * UserLogin stores (introTv text, image_array images, voice_url audio) on InfoActivity's screen,
 * as a Spot named after the app.
 */
public class AppIntro extends InfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            JSONObject intro = new JSONObject(PreferenceManager.getDefaultSharedPreferences(this).getString("AppIntro", null));
            getIntent().putExtra("type", "intro");
            getIntent().putExtra("spot", new Spot(intro.getInt("id"), getString(R.string.app_name), null, null, null,
                    intro.getString("introTv"), 0, 0, intro.optString("image_array"), intro.optString("image_url"),
                    intro.optString("voice_url"), -1, getIntent().getStringExtra("region")));
        } catch (Exception e) {
            // No stored introduction: InfoActivity shows an empty screen.
        }
        super.onCreate(savedInstanceState);
    }
}
