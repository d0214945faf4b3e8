/*
 * Hosts one web page in a WebView, taking its address, title and an optional event flag from the
 * launching Intent. The nested client shows a progress view while pages load, keeps links with the
 * app's own page prefix inside the WebView, and hands every other link to an outside app. Script
 * on the page reaches the activity through the "myhandler" bridge, and each bridge call acts only
 * while the current page passes isAppPageLoaded. In event mode, a puzzle record and saved intro
 * text add an info overlay and a start button. The back button and the up button both go through
 * backAction, so the overlay closes before the activity does.
 */
package com.lorrelin.jinsha.web;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.CustomListAdapter;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends ImmersiveActivity {

	/**
	 * Holds the progress view so page-load callbacks can toggle it, and decides which navigations
	 * stay in this WebView.
	 */
	public class WebClientClass extends WebViewClient {

		View ProgressBar = null;
		String videoId;

		WebClientClass(View progressBar, String videoId) {
			ProgressBar = progressBar;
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
			ProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
									WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request,
										WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		/**
		 * Returning false lets the WebView load the URL itself, which happens only for URLs
		 * containing the app's page prefix. Every other non-empty URL goes to an ACTION_VIEW
		 * intent and returns true, so the WebView stays on its current page.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.length() > 0) {
				// /////////////////////////////////////////////////////////////////
				// 在這裡加入需要排除shouldOverrideUrlLoading(), 在當前WebViewActivity開啟的網址
				// /////////////////////////////////////////////////////////////////
				if (url.contains("https://project.example/jinsha/")) {
					return false;
				}
				// If no installed app handles the URL, the exception is swallowed, the link is
				// dropped and the page does not change.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no app can handle this URL
				}
			}
			// A null or empty URL also returns true, so the WebView does not navigate.
			return true;
		}
	}

	/**
	 * Each method is called from the page's script on a WebView background thread. Each one posts
	 * its work to the UI thread and checks isAppPageLoaded when that work runs, not when the
	 * script calls. This means a page that has navigated away from the app's host by then cannot
	 * trigger it.
	 */
	public class JavaScriptHandler {

		Context context;

		public JavaScriptHandler(Context con) {
			context = con;
		}

		@JavascriptInterface
		public void finishActivity() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isAppPageLoaded())
						return;
					finish();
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
					if (!isAppPageLoaded())
						return;
					finish();
				}
			});
		}

		/**
		 * Drops both cached ranking strings and sets RANKING_CLEAR_RECORD as the result code
		 * before finishing, so the calling activity can tell why this screen closed.
		 */
		@JavascriptInterface
		public void clearRecord() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isAppPageLoaded())
						return;
					StaticVarRestore.ranking = null;
					StaticVarRestore.rankingPR = null;
					setResult(Constant.RANKING_CLEAR_RECORD);
					finish();
				}
			});
		}

		/**
		 * Only stores the two strings in the shared static holder; the activity stays open.
		 */
		@JavascriptInterface
		public void updateRanking(final String ranking, final String rankingPR) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isAppPageLoaded())
						return;
					StaticVarRestore.ranking = ranking;
					StaticVarRestore.rankingPR = rankingPR;
				}
			});
		}

		/**
		 * listSelection must be a JSON array of objects, each with a string "name" and an int
		 * "id". index is handed to the list adapter as the preselected row. For example,
		 * '[{"name":"A","id":7},{"name":"B","id":9}]' fills two rows, and tapping the second one
		 * runs changeActivity(9) in the page.
		 */
		@JavascriptInterface
		public void showSelectionDialog(final String listSelection, final int index) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isAppPageLoaded())
						return;
					// A missing key, a non-integer id or text that is not an array throws
					// JSONException. It is caught here, and no dialog is shown.
					try {
						JSONArray types = new JSONArray(listSelection);
						final String[] typeNames = new String[types.length()];
						final int[] typeIds = new int[types.length()];
						for(int i =0;i<types.length();i++){
							JSONObject type = types.getJSONObject(i);
							typeNames[i] = type.getString("name");
							typeIds[i] = type.getInt("id");
						}
						ContextThemeWrapper dialogContext = new ContextThemeWrapper(
								WebViewActivity.this,
								android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								dialogContext);
						ListView listView = new ListView(
								WebViewActivity.this);

						// Transparent selector, no item highlight
						listView.setSelector(android.R.color
								.transparent);

						builder.setNegativeButton(
								R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setView(listView);

						listView.setAdapter(new CustomListAdapter(
								WebViewActivity.this,
								null, typeNames, index, false));

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								// The field is assigned at creation below, before show. A row can
								// only be tapped once the dialog is showing, so the field already
								// points to this dialog.
								settingAlertDialog.cancel();
								// Sends the chosen row's id, not its position, back to the page
								// script.
								String contentJS = "javascript:changeActivity(" + typeIds[position] + ")";
								if (webView != null) {
									webView.evaluateJavascript(
											contentJS, null);
								}
							}
						});

						settingAlertDialog = builder
								.create();

						// Button colors are set in onShow because the dialog's buttons are only
						// available once it has been created and shown.
						settingAlertDialog
								.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(
											DialogInterface dialog) {
										settingAlertDialog
												.getButton(
														DialogInterface.BUTTON_NEGATIVE)
												.setTextColor(
														ContextCompat
																.getColor(
																		WebViewActivity.this,
																		R.color.gray14));
										settingAlertDialog
												.getButton(
														DialogInterface.BUTTON_POSITIVE)
												.setTextColor(
														ContextCompat
																.getColor(
																		WebViewActivity.this,
																		R.color.gray14));
									}
								});
						if (!settingAlertDialog
								.isShowing())
							settingAlertDialog.show();
					}catch (JSONException e) {
						e.toString();
					}

				}
			});
		}
	}

	/**
	 * The views and state below are filled in once by initBackground and then read by the
	 * listeners, the bridge and backAction.
	 */
	WebView webView;
	View progressBar, refresh;
	String url;
	ImageView refreshTitle;
	Toolbar mToolbar;
	TextView mToolbarTitle;
	View noVideo;
	/**
	 * Holds the most recent selection dialog so its row listener and show listener can reach it.
	 */
	AlertDialog settingAlertDialog;
	View eventBtnFrame;
	View startBtn;
	View infoBtn;
	View infoView;
	ImageView infoImage;
	TextView infoContent;
	/**
	 * Loaded only in event mode. backAction and the info button read it only when the info overlay
	 * exists, which also only happens in event mode.
	 */
	Puzzle puzzle;

	/**
	 * Set by the mere presence of an "event" extra; its value is never read.
	 */
	boolean isEvent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initBackground();
	}

	@Override
	public boolean onSupportNavigateUp() {
		backAction();
		return super.onSupportNavigateUp();
	}

	/**
	 * When the info overlay is visible, this hides it and restores the game title chosen from the
	 * puzzle's guide id. Otherwise it finishes with no exit animation. So from the overlay it
	 * takes two presses to leave.
	 */
	private void backAction() {
		if (infoView != null && infoView.getVisibility() == View.VISIBLE){
			infoView.setVisibility(View.GONE);
			if(puzzle.getGuideId()==Constant.ZOO_GAME_ID) {
				mToolbarTitle.setText(R.string.sidebar_zoo);
			} else if(puzzle.getGuideId()==Constant.FESTIVAL_GAME_ID){
				mToolbarTitle.setText(R.string.sidebar_festival);
			}
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * The order matters. Views are bound first, the extras are read, the client, settings and
	 * bridge are installed, and only then is the page loaded. This way the first page already sees
	 * "myhandler" and the progress callbacks.
	 */
	private void initBackground() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// Sets the Toolbar to act as the ActionBar for this Activity window.
		// Make sure the toolbar exists in the activity and is not null
		mToolbar.setTitle("");
		mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		progressBar = findViewById(R.id.progressBar);
		noVideo = findViewById(R.id.noVideo);
		refresh = findViewById(R.id.refresh);
		refresh.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview);

		Intent intent = getIntent();
		if(intent!=null) {
			// Despite its key, this extra is used directly as the full page URL.
			if (intent.hasExtra("spot_video_id"))
				url = getIntent().getStringExtra("spot_video_id");
			if (intent.hasExtra("title"))
				mToolbarTitle.setText(intent.getStringExtra("title"));
			if (intent.hasExtra("event"))
				isEvent = true;
		}
		// Final copy so the refresh listener can reload the same address.
		final String html = url;

		webView.getSettings().setJavaScriptEnabled(true);

		WebClientClass wcc = new WebClientClass(
				progressBar, html);
		webView.setWebViewClient(wcc);
		WebChromeClient client = new WebChromeClient();
		webView.setWebChromeClient(client);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(new JavaScriptHandler(
				this), "myhandler");

		// A missing or malformed URL loads nothing and shows the noVideo view instead.
		if(URLUtil.isValidUrl(html))
			webView.loadUrl(html);
		else
			noVideo.setVisibility(View.VISIBLE);

		refreshTitle = (ImageView) mToolbar.findViewById(R.id.collectBtn);
		refreshTitle.setImageBitmap(GetRecyclableBitmap.img_catch(
				WebViewActivity.this,
				R.drawable.icon_titlebar_refresh));

		refreshTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh repeats the same validity check, hiding noVideo again when the reload
				// can proceed.
				if(URLUtil.isValidUrl(url)) {
					noVideo.setVisibility(View.GONE);
					webView.loadUrl(html);
				} else
					noVideo.setVisibility(View.VISIBLE);
			}
		});

		refreshTitle.setVisibility(View.VISIBLE);

		// Looks the puzzle up by the "guide_id" extra, with -1 when the extra is absent. Two known
		// guide ids pick the toolbar title and the preference keys for intro text and image. Any
		// other id leaves the title from the Intent and the texts empty.
		if(isEvent) {
			puzzle = CallDBSQLMethod.getPuzzleData(getIntent().getIntExtra("guide_id", -1));
			if(puzzle.getGuideId()==Constant.ZOO_GAME_ID) {
				mToolbarTitle.setText(R.string.sidebar_zoo);
			} else if(puzzle.getGuideId()==Constant.FESTIVAL_GAME_ID){
				mToolbarTitle.setText(R.string.sidebar_festival);
			}
			infoBtn = findViewById(R.id.infoBtn);
			infoView = findViewById(R.id.infoView);
			infoImage = (ImageView) findViewById(R.id.infoImage);
			infoContent = (TextView) findViewById(R.id.infoContent);
			String imageUrl = "";
			String content = "";
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			if (puzzle.getGuideId() == Constant.ZOO_GAME_ID) {
				content = preferences.getString("zoo_intro", null);
				imageUrl = preferences.getString("zoo_image", null);
			} else if (puzzle.getGuideId() == Constant.FESTIVAL_GAME_ID){
				content = preferences.getString("fes_intro", null);
				imageUrl = preferences.getString("fes_image", null);
			}
			// A null or empty saved image URL falls back to the bundled tutorial image, and empty
			// intro text falls back to the bundled string below.
			if(imageUrl!=null && imageUrl.length()>0)
				Picasso.with(this).load(imageUrl).noFade().into(infoImage);
			else
				Picasso.with(this).load(R.drawable.image_tutorial_windlionmap).noFade().into(infoImage);
			if (content == null || content.length()<=0)
				infoContent.setText(R.string.map_info_content);
			else
				infoContent.setText(content);
			// Opens the info overlay and appends the info suffix to the game title. backAction
			// reverses both.
			infoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (infoView != null){
						infoView.setVisibility(View.VISIBLE);
						if(puzzle.getGuideId()==Constant.ZOO_GAME_ID) {
							mToolbarTitle.setText(getString(R.string.sidebar_zoo)+getString(R.string.activity_info));
						} else if(puzzle.getGuideId()==Constant.FESTIVAL_GAME_ID){
							mToolbarTitle.setText(getString(R.string.sidebar_festival)+getString(R.string.activity_info));
						}
					}
				}
			});
			startBtn = findViewById(R.id.startBtn);
			eventBtnFrame = findViewById(R.id.eventBtnFrame);

			// The start button just closes this screen without animation, returning to the caller.
			startBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(0, 0);
				}
			});
			eventBtnFrame.setVisibility(View.VISIBLE);
		}


	}

	@Override
	public void onBackPressed() {
		backAction();
	}

	/**
	 * Answers whether the WebView currently shows one of the app's own pages. It parses the
	 * current URL and requires the https scheme, the app's host compared case-insensitively, and a
	 * path starting with "/jinsha/". A plain-http address with the same host and path returns
	 * false. So does a null URL, which the WebView reports before anything has loaded.
	 */
	private boolean isAppPageLoaded() {
		if (webView == null)
			return false;
		String current = webView.getUrl();
		if (current == null)
			return false;
		Uri uri = Uri.parse(current);
		String path = uri.getPath();
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "project.example".equalsIgnoreCase(uri.getHost())
				&& path != null && path.startsWith("/jinsha/");
	}

	/**
	 * Builds iframe markup for an embedded video player with autoplay and a dark theme, inserting
	 * videoId into the player's address.
	 */
	public String getHTML(String videoId) {

		final String frameVideo = "<iframe class=\"youtube-player\" "
				+ "style=\"border: 0; width: 100%; height: 100%;"
				+ "padding:0px; margin:0px\" "
				+ "id=\"ytplayer\" type=\"text/html\" "
				+ "src=\""
				+ "http://www.youtube.com/embed/"
				+ videoId
				+ "?&theme=dark&autohide=2&modestbranding=1&showinfo=0&autoplay=1&fs=0\""
				+ " frameborder=\"0\" allowfullscreen autobuffer controls onclick=\"this.play()\">\n" + "</iframe>\n";

		return frameVideo;
	}
}
