/*
 * Shows a web page whose address arrives in the "spot_video_id" intent extra, and lets that page
 * drive the app through a JavaScript bridge registered as "myhandler". Bridge calls can close the
 * screen, store a team's result in the local puzzle tables, open the puzzle notes, or play and
 * pause the current puzzle's ending voice clip. The voice player is created lazily and shared by
 * the bridge and the activity lifecycle. The isPause flag decides whether onResume restarts it,
 * and onDestroy releases it.
 */
package com.lorrelin.jinsha.web;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.playgame.SolvingContentActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

public class TeamWaitingView extends ImmersiveActivity {

    WebView webView;
    View progressBar;
    View noVideo;
    View refresh;
    /**
     * Set true only when pauseVoice actually paused a playing clip, so onResume restarts only a
     * clip that was interrupted, not one that ended or never started.
     */
    boolean isPause = false;
    /**
     * Stays null when the intent lacks the extra, which makes isValidUrl false and shows the
     * noVideo view instead of loading.
     */
    String url;
    ImageView titleRefresh;
    TextView toolbarTitle;
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_waiting);
        initBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVoice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVoice();
    }

    private void initBackground() {
        // gamePlayO is dereferenced without a null check, so it must be set before this screen
        // opens; game ids other than the two listed keep the layout's default title.
        GamePlayObject gamePlay = StaticVarRestore.gamePlayO;
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        if(gamePlay.getGameId()==Constant.ZOO_GAME_ID) {
            toolbarTitle.setText(R.string.sidebar_zoo_sub);
        }else if(gamePlay.getGameId()==Constant.FESTIVAL_GAME_ID) {
            toolbarTitle.setText(R.string.sidebar_festival_sub);
        }
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        progressBar = findViewById(R.id.progressBar);
        noVideo = findViewById(R.id.noVideo);
        refresh = findViewById(R.id.refresh);
        refresh.setVisibility(View.GONE);
        // The toolbar's collectBtn image is reused as the refresh control, while the layout's own
        // refresh view stays hidden.
        titleRefresh = mToolbar.findViewById(R.id.collectBtn);
        titleRefresh.setImageBitmap(GetRecyclableBitmap.img_catch(this,R.drawable.icon_refresh_full));
        titleRefresh.setVisibility(View.VISIBLE);

        webView = (WebView)findViewById(R.id.webview);

        Intent i = getIntent();
        if(i!=null && i.hasExtra("spot_video_id")){
            url = getIntent().getStringExtra("spot_video_id");
        }

        // An effectively-final copy that the click listener below can capture; it holds the same
        // value as url.
        String html = url;

        webView.getSettings().setJavaScriptEnabled(true);
        // The client receives the start URL so that shouldOverrideUrlLoading can compare link
        // hosts against it.
        WebClientClass webViewClient = new WebClientClass(progressBar,html);
        webView.setWebViewClient(webViewClient);

        final WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        try {
            // Registered before the first loadUrl so the first page already sees the bridge
            // object.
            webView.addJavascriptInterface(new JavaScriptHandler(this), "myhandler");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(URLUtil.isValidUrl(url)){
            webView.loadUrl(html);
        }else{
            noVideo.setVisibility(View.VISIBLE);
        }

        // Retries the same start URL, hiding the noVideo view first so a previous failure message
        // disappears.
        titleRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(URLUtil.isValidUrl(url)){
                    noVideo.setVisibility(View.GONE);
                    webView.loadUrl(html);
                }else{
                    noVideo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Passing zero animations right after finish suppresses the exit transition.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    public class WebClientClass extends WebViewClient {
        View ProgressBar = null;
        /**
         * Despite its name, this holds the full start URL, not an id.
         */
        String videoId = "";

        WebClientClass(View progressBar, String videoId){
            this.ProgressBar = progressBar;

            this.videoId = videoId;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page can finish loading after a bridge call has already closed the activity, so
            // views are left alone once finishing.
            if (isFinishing())
                return;

            ProgressBar.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link on the same host as the start URL loads inside this WebView; any other host,
            // or every link when the start URL has no host, goes to an external app via
            // ACTION_VIEW. Returning true in both branches stops the WebView from navigating on
            // its own.
            String host = Uri.parse(videoId).getHost();
            if (host != null && host.equals(Uri.parse(url).getHost())) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Builds iframe markup that appends videoId to an embed player address with autoplay, dark
     * theme and reduced branding options, and only returns the string.
     */
    public String getHTML(String videoId) {

        String html = "<iframe class=\"youtube-player\" " +
                "style=\"border: 0; width: 100%; height: 100%;padding:0px; margin:0px\" " +
                "id=\"ytplayer\" type=\"text/html\" " +
                "src=\"http://www.youtube.com/embed/"
                + videoId
                + "?&theme=dark&autohide=2&" +
                "modestbranding=1&showinfo=0&autoplay=1&fs=0\" frameborder=\"0\" " +
                "allowfullscreen autobuffer controls onclick=\"this.play()\">\n" +
                "</iframe>\n";

        return html;
    }

    /**
     * Not calling super makes the back key do nothing, so the page's bridge calls are the way to
     * leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Bridge methods are called from the WebView's own thread, which is why the ones that touch
     * the activity or player post their work with runOnUiThread.
     */
    public class JavaScriptHandler {
        Context context;
        public JavaScriptHandler(Context con){
            this.context = con;
        }

        @JavascriptInterface
        public void finishActivity() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TeamWaitingView.this.finishActivity();
                }
            });


        }

        @JavascriptInterface
        public void sendFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });


        }

        @JavascriptInterface
        public void sendSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TeamWaitingView.this.finishActivity();
                }
            });


        }

        @JavascriptInterface
        public void displayResult(String name_s, String score_s, String time_s) {

            ContentValues cv = new ContentValues();
            cv.put("team_name", name_s);
            cv.put("team_score",score_s);
            cv.put("team_time", time_s);
            cv.put("puzzle_finish",1);

            CallDBSQLMethod.UpdateDataBaseData(TeamWaitingView.this,cv,"puzzle_data", " guide_id = "+StaticVarRestore.gamePlayO.getGameId());
            CallDBSQLMethod.clearTableData(TeamWaitingView.this,"puzzle_record_data", " WHERE puzzle_id = "+StaticVarRestore.gamePlayO.getPuzzle().getId());


            Intent intentResult = new Intent();
            intentResult.putExtra("name", name_s);
            intentResult.putExtra("user_score", score_s);
            intentResult.putExtra("time", time_s);

            setResult(RESULT_OK, intentResult);
            TeamWaitingView.this.finishActivity();
        }


        // 回傳後直接通關
        @JavascriptInterface
        public void displayResult2(String name_s, String score_s, String time_s, String date_s ) {

            ContentValues cv = new ContentValues();
            cv.put("team_name", name_s);
            cv.put("team_score",score_s);
            cv.put("team_time", time_s);
            cv.put("team_clear_date",date_s);
            cv.put("puzzle_finish",1);

            CallDBSQLMethod.UpdateDataBaseData(TeamWaitingView.this,cv,"puzzle_data", " guide_id = "+StaticVarRestore.gamePlayO.getGameId());
            CallDBSQLMethod.clearTableData(TeamWaitingView.this,"puzzle_record_data", " WHERE puzzle_id = "+StaticVarRestore.gamePlayO.getPuzzle().getId());

            setResult(RESULT_OK);
            TeamWaitingView.this.finishActivity();
        }

        @JavascriptInterface
        public void openPuzzleNote() {
            Intent intent= new Intent(context, SolvingContentActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void playVoice() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TeamWaitingView.this.playVoice();
                }
            });
        }

        @JavascriptInterface
        public void stopVoice() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TeamWaitingView.this.pauseVoice();
                }
            });

        }
    }

    /**
     * The first call builds the player from the current puzzle's ending voice path and returns
     * silently when the game, puzzle or path is missing or empty, or when MediaPlayer.create
     * returns null. Later calls start the existing player only when it is not playing, resuming a
     * paused clip or replaying a finished one.
     */
    public void playVoice(){
        if(mp==null) {
            if (StaticVarRestore.gamePlayO == null) {
                return;
            } else if (StaticVarRestore.gamePlayO.getPuzzle() == null) {
                return;
            }

            String path = StaticVarRestore.gamePlayO.getPuzzle().getEndingVoice();

            if (path == null) {
                return;
            }

            if(path.length()<=0){
                return;
            }
            mp = MediaPlayer.create(this, Uri.parse(path));
            // The activity may already be finishing when the bridge call arrives, so playback
            // starts only while it is still alive.
            if (!isFinishing() && mp != null) {
                mp.start();
                isPause = false;
            }
        }else if(!mp.isPlaying()){
            mp.start();
            isPause = false;
        }

    }

    public void resumeVoice(){
        if(mp!=null && isPause){
            mp.start();
            isPause = false;
        }
    }

    /**
     * Used both by onPause and by the page's stopVoice, so a clip the page stopped is restarted
     * when the activity next resumes.
     */
    public void pauseVoice(){
        if(mp!=null && mp.isPlaying() ){
            mp.pause();
            isPause = true;
        }
    }

    /**
     * Releases the player's native resources; clearing mp keeps later calls from touching a
     * released player.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }
}
