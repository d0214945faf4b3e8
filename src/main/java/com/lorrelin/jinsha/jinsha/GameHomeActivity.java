/*
 * Drives the game hub screen: onCreate wires the bottom toolbar, looks up and decorates the entry
 * views, starts one GET request for the user's points and activity texts, registers a local
 * broadcast receiver for push updates, and shows a first-run tutorial. initialToolbar must run
 * before initialViews, which reads notificationNewImage, and initialViews before loadData, which
 * uses progressFrame and noDataFrame. Location-gated entries store a PermissionUtils listener
 * under key 1 and request ACCESS_FINE_LOCATION before their game call runs. getMainData hands the
 * parsed response, or null on any Volley error, to loadData's callback. That callback fills the
 * views, caches the user in the database and StaticVarRestore, and wires the point description
 * dialog.
 */
package com.lorrelin.jinsha.jinsha;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are assigned once by initialToolbar and initialViews; the loadData callback and the
 * broadcast receiver read them later, so those lookups must finish before either can run.
 */
public class GameHomeActivity extends ImmersiveActivity {
	TextView activityLionIntroView;
	ImageView bgBottom;
	ImageView bgTop;
	View bottomBar;
	View bottomBarShadow;
	ImageView collectionTitleIcon;
	View diceGameEnterBtn;
	View diceGameInfoFrame;
	ImageView diceGameInfoImage;
	ImageView diceGameRankIcon;
	TextView diceGameRankView;
	DiceGameUtils diceGameUtils;
	View entry1;
	View entry2;
	View entry3;
	View entry4;
	View entryGame1;
	View entryGame2;
	ImageView entryGameIcon1;
	ImageView entryGameIcon2;
	ImageView entryGameImageView1;
	ImageView entryGameImageView2;
	ImageView entryIcon1;
	ImageView entryIcon2;
	ImageView entryIcon3;
	ImageView entryIcon4;
	TextView jinshaGameRankView;
	View noDataFrame;
	ImageView notificationNewImage;
	View progressFrame;
	ImageView redeemArrow;
	View redeemEntry;
	ImageView redeemIcon;
	View retry;
	ImageView sorghumPointDescriptionIcon;
	ImageView sorghumPointIcon;
	TextView sorghumPointPointView;
	ImageView taroPointIcon;
	TextView taroPointView;
	ImageView toolbarGameIcon;
	View toolbarHomeBtn;
	ImageView toolbarHomeIcon;
	View toolbarNotificationBtn;
	ImageView toolbarNotificationIcon;
	View toolbarSettingBtn;
	ImageView toolbarSettingIcon;
	ImageView userImageView;
	TextView userNameView;
	/**
	 * Holds the point description dialog built last, so a repeated tap on the description icon
	 * dismisses the old dialog before a new one is shown.
	 */
	Dialog userPointDialog;
	TextView zooGameRankView;
	final String TAG = "GameHomeActivity";

	// shows the new-notification badge when a push notification arrives
	BroadcastReceiver pushNotificationUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver can fire at any time while registered, so it checks the badge view
			// first; it only ever shows the badge, and hiding happens when the notification button
			// is tapped.
			if (notificationNewImage != null)
				notificationNewImage.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_home);
		BitmapUtils.getGridItemSize(this);
		// initialToolbar runs first because initialViews reads notificationNewImage, which only
		// initialToolbar assigns.
		initialToolbar();
		initialViews();
		// loadData needs progressFrame and noDataFrame from initialViews, so it must come after
		// it; the request is asynchronous, so the tutorial below can appear before data arrives.
		loadData();
		// Registered with LocalBroadcastManager, so only broadcasts with this action sent through
		// the app-local manager reach the badge receiver; onDestroy removes it again.
		LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationUpdateReceiver, new IntentFilter("action_push_notification_update"));
		checkTutorial();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering is wrapped in try/catch so a failure here cannot keep super.onDestroy from
		// running.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		handleBackAction();
	}

	private void handleBackAction(){
		startActivity(new Intent(this, HomeActivity.class));
		// Passing 0 for both animations turns off the transition, matching the other navigations
		// from this screen.
		overridePendingTransition(0, 0);
		finish();
	}

	private void initialToolbar(){
		bottomBar=findViewById(R.id.bottomBar);
		// Toolbar backgrounds are bitmaps from GetRecyclableBitmap.img_catch wrapped in
		// BitmapDrawable with this activity's resources, rather than loaded through Glide like the
		// icons.
		bottomBar.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_toolbar_stone)));
		bottomBarShadow=findViewById(R.id.bottomBarShadow);
		bottomBarShadow.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_shadow_toolbar)));

		toolbarHomeIcon=(ImageView)findViewById(R.id.toolbarHomeIcon);
		Glide.with(this).load(R.drawable.icon_toolbar_home).into(toolbarHomeIcon);
		toolbarGameIcon=(ImageView)findViewById(R.id.toolbarGameIcon);
		Glide.with(this).load(R.drawable.icon_toolbar_game).into(toolbarGameIcon);
		toolbarNotificationIcon=(ImageView)findViewById(R.id.toolbarNotificationIcon);
		Glide.with(this).load(R.drawable.icon_toolbar_bell).into(toolbarNotificationIcon);
		toolbarSettingIcon=(ImageView)findViewById(R.id.toolbarSettingIcon);
		Glide.with(this).load(R.drawable.icon_toolbar_settings).into(toolbarSettingIcon);

		toolbarHomeBtn=findViewById(R.id.toolbarHomeBtn);
		toolbarNotificationBtn=findViewById(R.id.toolbarNotificationBtn);
		notificationNewImage=(ImageView)findViewById(R.id.notificationNewImage);
		Glide.with(this).load(R.drawable.image_notification_on).into(notificationNewImage);
		toolbarSettingBtn=findViewById(R.id.toolbarSettingBtn);

		toolbarNotificationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The badge is hidden before leaving, and finish() then removes this screen from
				// the back stack.
				notificationNewImage.setVisibility(View.GONE);
				startActivity(new Intent(GameHomeActivity.this, PushNotificationActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		});
		toolbarHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GameHomeActivity.this, HomeActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		});
		toolbarSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GameHomeActivity.this, SettingsActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	private void initialViews(){
		userImageView = (ImageView)findViewById(R.id.userImageView);
		userImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GameHomeActivity.this, SettingsActivity.class));
				overridePendingTransition(0, 0);
				finish();

			}
		});

		userNameView = (TextView)findViewById(R.id.userNameView);
		int contentHeight = (StaticVarRestore.screenWidth - (int) BitmapUtils.convertDpToPixel(this,40)) * 2 / 3;

		entry1=findViewById(R.id.entry1);
		entry2=findViewById(R.id.entry2);
		entry3=findViewById(R.id.entry3);
		entry4=findViewById(R.id.entry4);
		entryGame1=findViewById(R.id.entryGame1);
		entryGame2=findViewById(R.id.entryGame2);
		redeemEntry=findViewById(R.id.redeemEntry);
		entry1.setEnabled(false);//month game close
		// The click listener stays attached although the view is disabled, so enabling entry1
		// again is enough to restore the permission request and the doMonthApi(false) call.
		entry1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtils.PermissionListener permissionListener=new PermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						doMonthApi(false);
					}
				};
				// The map is created lazily on first use; every entry stores its listener under
				// key 1, the same request code passed to requestPermission, so the last tapped
				// entry replaces any earlier listener.
				if(permissionListenerHashMap==null)
					permissionListenerHashMap=new HashMap<>();
				permissionListenerHashMap.put(1,permissionListener);
				PermissionUtils.requestPermission(GameHomeActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},getString(R.string.permission_request_guide),1,
						permissionListener);
			}
		});
		entry2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtils.PermissionListener permissionListener=new PermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						doAnnualApi(false);
					}
				};
				// Same key 1 as entry1, so tapping entry2 after another entry replaces the stored
				// listener before the new request is made.
				if(permissionListenerHashMap==null)
					permissionListenerHashMap=new HashMap<>();
				permissionListenerHashMap.put(1,permissionListener);
				PermissionUtils.requestPermission(GameHomeActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},getString(R.string.permission_request_guide),1,
						permissionListener);
			}
		});
		entry3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtils.PermissionListener permissionListener=new PermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						doTravelApi(false);
					}
				};
				if(permissionListenerHashMap==null)
					permissionListenerHashMap=new HashMap<>();
				permissionListenerHashMap.put(1,permissionListener);
				PermissionUtils.requestPermission(GameHomeActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},getString(R.string.permission_request_guide),1,
						permissionListener);
			}
		});
		// The collection entry needs no permission and opens GeneralCollection directly.
		entry4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GameHomeActivity.this, GeneralCollection.class));
				finish();
				overridePendingTransition(0, 0);
			}
		});
		entryGame1.setEnabled(false);//zoo game close
		entryGame1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtils.PermissionListener permissionListener=new PermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						doZooGameApi(false);
					}
				};
				if(permissionListenerHashMap==null)
					permissionListenerHashMap=new HashMap<>();
				permissionListenerHashMap.put(1,permissionListener);
				PermissionUtils.requestPermission(GameHomeActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},getString(R.string.permission_request_guide),1,
						permissionListener);
			}
		});

		entryGame2.setEnabled(false);//jinsha game close
		entryGame2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtils.PermissionListener permissionListener=new PermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						doFestivalGameApi(false);
					}
				};
				if(permissionListenerHashMap==null)
					permissionListenerHashMap=new HashMap<>();
				permissionListenerHashMap.put(1,permissionListener);
				PermissionUtils.requestPermission(GameHomeActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},getString(R.string.permission_request_guide),1,
						permissionListener);
			}
		});
		redeemEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// otherActivity is set only on the path to RedeemActivity, just before this screen
				// starts it and finishes.
				otherActivity=true;
				startActivity(new Intent(GameHomeActivity.this, RedeemActivity.class));
				finish();
				overridePendingTransition(0, 0);
			}
		});

		sorghumPointPointView=(TextView)findViewById(R.id.sorghumPointView);
		taroPointView=(TextView)findViewById(R.id.taroPointView);

		diceGameRankView=(TextView) findViewById(R.id.diceGameRankView);
		activityLionIntroView=findViewById(R.id.activityLionIntroView);
		zooGameRankView=findViewById(R.id.zooGameRankView);
		jinshaGameRankView=findViewById(R.id.jinshaGameRankView);

		bgTop=findViewById(R.id.bgTop);
		Glide.with(this).load(R.drawable.image_bg_game_sand_top).into(bgTop);
		bgBottom=findViewById(R.id.bgBottom);
		Glide.with(this).load(R.drawable.image_bg_game_sand_bottom).into(bgBottom);
		sorghumPointIcon=findViewById(R.id.sorghumPointIcon);
		Glide.with(this).load(R.drawable.icon_point_sorghum).into(sorghumPointIcon);
		taroPointIcon=findViewById(R.id.taroPointIcon);
		Glide.with(this).load(R.drawable.icon_point_taro).into(taroPointIcon);

		sorghumPointDescriptionIcon=findViewById(R.id.sorghumPointDescriptionIcon);
		// A stored "news" flag turns the badge on at start-up, before any broadcast arrives; this
		// read depends on initialToolbar having already set notificationNewImage.
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("news",false))
			notificationNewImage.setVisibility(View.VISIBLE);

		diceGameRankIcon=findViewById(R.id.diceGameRankIcon);
		Glide.with(this).load(R.drawable.icon_rank_orange).into(diceGameRankIcon);

		collectionTitleIcon=findViewById(R.id.collectionTitleIcon);
		Glide.with(this).load(R.drawable.icon_collected_brickred).into(collectionTitleIcon);

		entryIcon1=findViewById(R.id.entryIcon1);
		Glide.with(this).load(R.drawable.icon_game_monthchallenge).into(entryIcon1);

		entryIcon2=findViewById(R.id.entryIcon2);
		Glide.with(this).load(R.drawable.icon_game_annualsearch).into(entryIcon2);

		entryIcon3=findViewById(R.id.entryIcon3);
		Glide.with(this).load(R.drawable.icon_game_travelwindlion).into(entryIcon3);

		entryIcon4=findViewById(R.id.entryIcon4);
		Glide.with(this).load(R.drawable.icon_game_generalbook).into(entryIcon4);

		entryGameImageView1=findViewById(R.id.entryGameImageView1);
		Glide.with(this).load(R.drawable.image_2020game_01_zoo).into(entryGameImageView1);

		entryGameIcon1=findViewById(R.id.entryGameIcon1);
		Glide.with(this).load(R.drawable.icon_rank_orange).into(entryGameIcon1);

		entryGameImageView2=findViewById(R.id.entryGameImageView2);
		Glide.with(this).load(R.drawable.image_2020game_02_jinsha).into(entryGameImageView2);

		entryGameIcon2=findViewById(R.id.entryGameIcon2);
		Glide.with(this).load(R.drawable.icon_rank_orange).into(entryGameIcon2);

		redeemIcon=findViewById(R.id.redeemIcon);
		Glide.with(this).load(R.drawable.icon_game_redeem).into(redeemIcon);

		redeemArrow=findViewById(R.id.redeemArrow);
		Glide.with(this).load(R.drawable.icon_arrow_right_orangered).into(redeemArrow);

		progressFrame = findViewById(R.id.progressFrame);
		noDataFrame = findViewById(R.id.noDataFrame);
		retry = findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reruns the whole request, which shows the progress frame again and hides
				// the no-data frame until the new response arrives.
				loadData();

			}
		});

		diceGameInfoImage=(ImageView)findViewById(R.id.diceGameInfoImage);
		int itemHeight = BitmapUtils.getGridItemSize(this);
		// Example: if convertDpToPixel(this,90) returns 270 on a 1080-pixel-wide screen, rectWidth
		// is 810 and rectHeight 540; multiplying before dividing keeps the truncation to one step,
		// so 811 gives 1622 / 3 = 540.
		int rectWidth = StaticVarRestore.screenWidth - (int) BitmapUtils.convertDpToPixel(this,90);
		int rectHeight = rectWidth * 2 / 3;
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) diceGameInfoImage.getLayoutParams();
		lp.height=rectHeight;

		diceGameInfoFrame=findViewById(R.id.diceGameInfoFrame);
		LinearLayout.LayoutParams clp=(LinearLayout.LayoutParams) diceGameInfoFrame.getLayoutParams();
		// The frame is the cover height plus a fixed 100dp band, so it grows with the cover and
		// always stays taller than it.
		clp.height=rectHeight+(int)BitmapUtils.convertDpToPixel(this,100);

		Glide.with(this).load(R.drawable.image_gamecover_2021_).into(diceGameInfoImage);
		diceGameEnterBtn=findViewById(R.id.diceGameEnterBtn);
		// The enter button follows the same permission pattern under key 1, ending in
		// doIntegratedApi(false) once the permission is granted.
		diceGameEnterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtils.PermissionListener permissionListener=new PermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						doIntegratedApi(false);
					}
				};
				if(permissionListenerHashMap==null)
					permissionListenerHashMap=new HashMap<>();
				permissionListenerHashMap.put(1,permissionListener);
				PermissionUtils.requestPermission(GameHomeActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},getString(R.string.permission_request_guide),1,
						permissionListener);
			}
		});

	}
	private void checkTutorial(){
		final SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
		// The tutorial is shown only while this preference is false or absent.
		if(!spf.getBoolean("tutorial_check_game_home",false)) {

			final ImageView tutorialImageView1 = findViewById(R.id.tutorialImageView1);
			final ImageView tutorialImageView2 = findViewById(R.id.tutorialImageView2);
			final ImageView tutorialImageView3 = findViewById(R.id.tutorialImageView3);
			final ImageView tutorialImageView4 = findViewById(R.id.tutorialImageView4);
			Glide.with(this).load(R.drawable.image_tutorial_gamezone_01).into(tutorialImageView1);
			Glide.with(this).load(R.drawable.image_tutorial_gamezone_02).into(tutorialImageView2);
			Glide.with(this).load(R.drawable.image_tutorial_gamezone_03).into(tutorialImageView3);
			Glide.with(this).load(R.drawable.image_tutorial_gamezone_04).into(tutorialImageView4);
			// Each next image's click listener is attached only after the previous image is
			// tapped, so the four images are stepped through strictly in order.
			tutorialImageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation in = AnimationUtils.loadAnimation(GameHomeActivity.this,android.R.anim.fade_in);
					tutorialImageView2.startAnimation(in);
					tutorialImageView2.setVisibility(View.VISIBLE);

					tutorialImageView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Animation in = AnimationUtils.loadAnimation(GameHomeActivity.this,android.R.anim.fade_in);
							tutorialImageView3.startAnimation(in);
							tutorialImageView3.setVisibility(View.VISIBLE);

							tutorialImageView3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Animation in = AnimationUtils.loadAnimation(GameHomeActivity.this,android.R.anim.fade_in);
									tutorialImageView4.startAnimation(in);
									tutorialImageView4.setVisibility(View.VISIBLE);

									tutorialImageView4.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The done flag is written only on the final tap, so
											// leaving the screen partway through shows the
											// tutorial again next time.
											SharedPreferences.Editor editor=spf.edit();
											editor.putBoolean("tutorial_check_game_home",true);
											editor.apply();

											// The first three images are hidden at once; only the
											// fourth gets the fade-out animation.
											tutorialImageView1.setVisibility(View.GONE);
											tutorialImageView2.setVisibility(View.GONE);
											tutorialImageView3.setVisibility(View.GONE);
											Animation out = AnimationUtils.loadAnimation(GameHomeActivity.this,android.R.anim.fade_out);
											tutorialImageView4.startAnimation(out);
											tutorialImageView4.setVisibility(View.GONE);
										}
									});
								}
							});
						}
					});
				}
			});
			// Only the first image is made visible here; the other three appear through the
			// chained listeners above.
			tutorialImageView1.setVisibility(View.VISIBLE);
		}
	}
	private void loadData(){
		// Each request, including a retry, starts with the progress frame shown and the no-data
		// frame hidden.
		progressFrame.setVisibility(View.VISIBLE);
		noDataFrame.setVisibility(View.GONE);
		getMainData(new DataJsonMatchingMethod() {
			@Override
			public void onDataResponse(JSONObject response) {
				// The response can arrive after the activity is gone; the early return keeps the
				// callback from touching views of a destroyed screen.
				if(isDestroyed())
					return;
				progressFrame.setVisibility(View.GONE);

				// Null comes from the Volley error path in getMainData; a non-null response whose
				// RtnCode is not S skips parsing, hides the progress frame and leaves the earlier
				// texts in place.
				if(response==null){
					noDataFrame.setVisibility(View.VISIBLE);
				}else{
					try {
						if (response.getString("RtnCode").equals("S")) {
							JSONObject data = response.getJSONObject("RtnData");
							JSONObject user = data.getJSONObject("user");
							int userAuth = user.getInt("user_auth");
							if(user.getInt("need_password")==1){// account without a password: treat as a plain user and ask to set one

								// The forced value 10 is what gets written to the database and
								// StaticVarRestore below, replacing the server's user_auth.
								userAuth=10;
								// A previous password dialog is dismissed before a new one is
								// built, so repeated loads such as a retry don't stack dialogs.
								if(settingDialog!=null)
									settingDialog.dismiss();
								settingDialog = SystemDialog.systemMessageDialog(GameHomeActivity.this, null, getString(R.string.set_password_hint),
										getString(R.string.password_edit), R.color.orange, new SystemDialog.SystemDialogMethod() {
											@Override
											public void systemDialogOnClick() {
												startActivity(new Intent(GameHomeActivity.this, UserInfoActivity.class));
											}
										}, getString(R.string.skip), R.color.gray14, null);
								// Not cancelable, so the user must pick a button: edit opens
								// UserInfoActivity without finishing this screen, and skip passes
								// a null callback.
								settingDialog.setCancelable(false);
								if(settingDialog!=null)
									settingDialog.show();

							}

							final String userNickname = user.getString("user_nickname");
							final String userImage = user.getString("user_image");

							ContentValues cv = new ContentValues();
							cv.put("user_auth", userAuth);
							cv.put("user_name", userNickname);
							cv.put("user_nickname", userNickname);
							cv.put("user_image", userImage);
							CallDBSQLMethod.UpdateDataBaseData(GameHomeActivity.this, cv, "user_data", null);
							StaticVarRestore.getUser(GameHomeActivity.this).setUserIdentity(userAuth);
							StaticVarRestore.getUser(GameHomeActivity.this).setUserName(userNickname);

							// If any key from here on is missing, the JSONException path shows the
							// no-data frame, but the database row and the StaticVarRestore user
							// above have already been updated.
							final String sorghumPoint=data.getString("user_point_sorghum");
							final String taroPoint=data.getString("user_point_taro");

							final String userPointDescriptionImage = data.getString("user_point_description_image");
							final String userPointDescriptionTitle = data.getString("user_point_description_title");
							final String userPointDescriptionContent = data.getString("user_point_description_content");

							final String diceGameRank=data.getString("activity_dice_game_rank");
							final String lionIntro=data.getString("activity_lion_intro");
							final String zooGameRank=data.getString("activity_game_taipeizoo_rank");
							final String jinshaGameRank=data.getString("activity_game_jinsha_rank");

							// Points are kept in static fields of StaticVarRestore, so they
							// outlive this activity instance.
							StaticVarRestore.sorghumPoint=sorghumPoint;
							StaticVarRestore.taroPoint=taroPoint;
							sorghumPointPointView.setText(sorghumPoint);
							taroPointView.setText(taroPoint);
							diceGameRankView.setText(diceGameRank);
							activityLionIntroView.setText(lionIntro);
							zooGameRankView.setText(zooGameRank);
							jinshaGameRankView.setText(jinshaGameRank);
							// The listener captures this response's description strings; each
							// successful load installs a new listener, so the dialog shows the
							// text from the latest successful fetch.
							sorghumPointDescriptionIcon.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (userPointDialog != null)
										userPointDialog.dismiss();
									userPointDialog = generateUserPointDialog(GameHomeActivity.this, userPointDescriptionTitle, userPointDescriptionContent, userPointDescriptionImage);
									if (userPointDialog != null)
										userPointDialog.show();
								}
							});
						}
					}catch (JSONException e) {
						noDataFrame.setVisibility(View.VISIBLE);
					}
				}
				// Runs after success and failure alike; on failure the name comes from whatever
				// user StaticVarRestore already holds.
				updateUserIconView(userImageView);
				UserObject mUser = StaticVarRestore.getUser(GameHomeActivity.this);
				if (mUser != null)
					userNameView.setText(mUser.getUserName());

			}
		});
	}
	/**
	 * Builds the dialog but does not show it, so callers must call show(); a null or empty
	 * imageUrl hides the image instead of loading it with Glide.
	 */
	public static Dialog generateUserPointDialog(Context mContext,final String titleStr, final String contentSrt, String imageUrl) {
		final Dialog dialog = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_description_dialog, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		if (imageUrl != null && imageUrl.length() > 0){
			Glide.with(mContext).load(imageUrl).into(imageView);
			imageView.setVisibility(View.VISIBLE);
		}else
			imageView.setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.titleView)).setText(titleStr);
		((TextView) view.findViewById(R.id.contentView)).setText(contentSrt);
		view.findViewById(R.id.positiveBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// cancel() also triggers any cancel listener before dismissing; none is set here.
				dialog.cancel();
			}
		});
		// requestWindowFeature must come before setContentView, since Android rejects window
		// feature requests once content has been set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// A transparent window background leaves only the inflated layout's own background visible
		// around the dialog.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	private void getMainData(final DataJsonMatchingMethod onDataObtain) {
		// With no stored user the token stays empty, and the empty user_token is still sent.
		String userToken = "";
		UserObject mUser = StaticVarRestore.getUser(GameHomeActivity.this);
		if (mUser != null)
			userToken = mUser.getUserToken();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("user_token", userToken));
		// The single user_token pair is passed to ApiConnection.addGetDataToUrl to build the GET
		// URL.
		String apiUrl = ApiConnection.addGetDataToUrl("https://api.example/jinsha/api/activity/main/data", nameValuePairs);

		// Volley delivers both listeners on the main thread, so the callback can update views
		// directly; success passes the parsed object and every error becomes null.
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET,apiUrl,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onDataObtain.onDataResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onDataObtain.onDataResponse(null);
			}
		});
		// Queued on the shared MySingleton queue; the response may arrive after this screen has
		// closed, which loadData's callback guards against with isDestroyed().
		MySingleton.getInstance(this).addToRequestQueue(request);

	}



}
