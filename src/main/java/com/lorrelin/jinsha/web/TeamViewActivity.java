package com.lorrelin.jinsha.web;

import android.os.Bundle;

import com.lorrelin.jinsha.utility.Constant;

/**
 * The team score page of a puzzle guide (GameScoreActivity's score button): WebViewActivity on
 * the team member page for the extras guide_id and user_token, under the extra title.
 */
public class TeamViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("spot_video_id", "https://app.example/jinsha/" + Constant.URL_PUZZLE_TEAM_MEMBER_VIEW
                + "?user_token=" + getIntent().getStringExtra("user_token")
                + "&guide_id=" + getIntent().getIntExtra("guide_id", -1));
        super.onCreate(savedInstanceState);
    }
}
