/*
 * Shows three game score buttons: a team score view, a leaderboard and the game-clear screen. The
 * score and leaderboard buttons open web screens, passing the user token and game id taken from
 * StaticVarRestore. The clear button unlocks once the current game's puzzle has been finished at
 * least once, and it returns RESULT_OK to the caller instead of opening a screen.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.gps.LocationUtils;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.web.TeamViewActivity;
import com.lorrelin.jinsha.web.WebViewActivity;

/**
 * 遊戲成績相關設定
 */
public class GameScoreActivity extends ImmersiveActivity {
    //版面背景類変數
    RelativeLayout basedRelative;
    TextView toolbarTitle;
    ImageView scoreBtn, rankBtn, clearBtn;

    //初始設定事項
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_score);

        initBackground();
    }

    /**
     * 設定上方返回事件
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen when the toolbar's up arrow is pressed.
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * 設定相關按鈕事件
     */
    private void initBackground() {
        //版面背景設定
        basedRelative = (RelativeLayout) findViewById(R.id.basedRelative);
        basedRelative.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_deepwater_01)));

        //設定 Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the default title so that only the custom toolbar_title TextView shows text.
        mToolbar.setTitle("");
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.puzzle_game_score);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The layout ids carry the reward screen's names; here they are mapped to the score, rank
        // and clear buttons in that order.
        scoreBtn = findViewById(R.id.arBtn);
        rankBtn = findViewById(R.id.prizeBtn);
        clearBtn = findViewById(R.id.lotteryBtn);

        scoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewWebIntent = new Intent(GameScoreActivity.this, TeamViewActivity.class);
                // guide_id falls back to -1 when no game is loaded.
                viewWebIntent.putExtra("guide_id", StaticVarRestore.gamePlayO != null ? StaticVarRestore.gamePlayO.getGameId() : -1);

                UserObject user = StaticVarRestore.getUser(GameScoreActivity.this);

                // Without a user, the token passed on stays null.
                String userToken = null;
                if (user != null) {
                    userToken = user.getUserToken();
                } else {
                    CallDBSQLMethod.getUserTokenData(GameScoreActivity.this);

                    if (user != null) {
                        userToken = user.getUserToken();
                    }
                }

                viewWebIntent.putExtra("user_token", userToken);
                viewWebIntent.putExtra("title", getString(R.string.score_view));
                //開啟行程
                startActivity(viewWebIntent);
            }
        });

        rankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building the link, such as Integer.valueOf failing on a
                // non-numeric locale setting, ends in an error toast instead of a crash.
                try {
                    UserObject user = StaticVarRestore.getUser(GameScoreActivity.this);

                    // Without a user, the token is an empty string, so the query still carries an
                    // empty user_token.
                    String userToken = "";

                    if (user != null) {
                        userToken = user.getUserToken();
                    }

                    int guideId = -1;

                    if (StaticVarRestore.gamePlayO != null) {
                        guideId = StaticVarRestore.gamePlayO.getGameId();
                    }

                    // Defaults to tw; a locale setting of 1 gives en, 2 gives jp, and any other
                    // value keeps tw.
                    String language = "tw";

                    switch (Integer.valueOf(LocationUtils.getLocaleSetting())) {
                        case 1:
                            language = "en";
                            break;
                        case 2:
                            language = "jp";
                            break;
                    }

                    // Example: a guide id of 5 with locale setting 1 ends the query in
                    // guide_id=5&language=en after the user_token value.
                    String spot_video_id = "https://leaderboard.example/puzzle/team/leaderboard" + "?user_token=" + userToken + "&guide_id=" + Integer.toString(guideId) + "&language=" + language;

                    //加入連結URL
                    Intent viewWebIntent = new Intent(GameScoreActivity.this, WebViewActivity.class);
                    viewWebIntent.putExtra("title", getString(R.string.rank));
                    // WebViewActivity receives the page address under the key spot_video_id.
                    viewWebIntent.putExtra("spot_video_id", spot_video_id);
                    startActivity(viewWebIntent);
                } catch (Exception e) {
                    Toast.makeText(GameScoreActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts locked, so a missing game or puzzle keeps the clear screen unavailable.
        boolean clearLocked = true;

        GamePlayObject gamePlayO = StaticVarRestore.gamePlayO;
        if (gamePlayO != null && gamePlayO.getPuzzle() != null) {
            // A finish count of 1 or more unlocks the clear screen.
            clearLocked = !(gamePlayO.getPuzzle().getPuzzleFinish() >= 1);
        }

        if (clearLocked) {
            // A locked clear button only gets the locked image and no listener, so taps on it do
            // nothing.
            clearBtn.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.button_gamescore_gameclearscreen_locked));
        } else {
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is Activity.RESULT_OK, which tells the caller to show the game-clear
                    // screen.
                    GameScoreActivity.this.setResult(-1);
                    finish();
                }
            });
        }
    }
}
