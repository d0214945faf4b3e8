package com.lorrelin.jinsha.map;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.AnimationTools;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.gps.LocationUtils;
import com.lorrelin.jinsha.jinsha_dice.DiceGameActivity;
import com.lorrelin.jinsha.object.ConversationDialog;
import com.lorrelin.jinsha.object.CornerMapObject;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.GPSActivity;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.markers.MarkerEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/* *
 *	遊戲主地圖畫面
 *	@category activity
 */
public class GuideMap extends GPSActivity implements SensorEventListener{

	//debug
	final String TAG = "GuideMap";

	//vibrate
	Vibrator vib;

	boolean repeatDetectFinishedSpot = false;

	//指引提示相關
	boolean directTrigger = true;			//觸發偵測後立即彈出指引框
	boolean notice = true;

	//地圖
	boolean cancelDirUpdate = false;
	int mapIndex = -1;
	boolean mapSwitchStart = false;

	//init元件
	android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

	boolean switchMap = false;
	boolean isOncreate = true;

	//畫面旋轉sensor
	double correctionAngle = 0;
	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];
	float formerValues = -999;
	final float ALPHA = 0.25f;

	//判斷系統dialog是否在播放
	ConversationDialog talkDialog;
	View mapMessageFrame;

	boolean onPause = false;
	boolean mapSwitch = false;	//切換地圖置中判斷
	boolean disableInitialCenter = false;

	//ad廣告
	Dialog adDialog;
	boolean adViewOn = false;
	boolean eventOn = false;
	StagePlayObject eventSpot = null;

	//上一次觸發的站台id
	static int lastStage = -1;

	int clueCount = 0;

	int cornerMapCurrentId = -1;
	int newCornerIndex = -1;
	int newCornerCounter = 0;

	boolean countDownIntercept = false;
	boolean hideTitle = true;

	int fadeOutCommandCount = 0;
	int backCount = 0;

	//autoMapSwitch
	double tempSc = 0;

	//activity request codes
	final int REQUEST_QR_SCANNER_SPOT = 101;
	final int REQUEST_DICE_GAME = 102;

	boolean centerClick = false;
	boolean onDestroy = false;

	//marker深層點擊,從上層click下來判斷用
	boolean markerClicked = false;
	ArrayList<ImageView> markerList;
	HashMap<ImageView, Integer> markerMap;

	private MarkerEventListener markerEventListener = new MarkerEventListener() {
		@Override
		public void onMarkerTap(View v, int x, int y) {
			AnimationTools.startScaleUpAnimation(v, 1.5f, 0.8f, 0.5f, 1.0f);
			markerClicked = true;

			boolean userMarkerTap = false;

			// Markers are matched by identity with the tapped view, not by equals.
			for (ImageView mapMarker : markerList) {

				if (mapMarker == v) {

					// Every ImageView in markerList needs an entry in markerMap. A missing key
					// unboxes null and throws.
					int markerId = markerMap.get(v);

					// 取得對應的spot_key_id
					int spotKeyId = getMarkerSpotKeyId( markerId );

					if ( spotKeyId >= 0 ) {

						// The first tap on a marker only selects it. A second tap on the selected
						// marker starts the dice game.
						if ( selectedMarkerId != markerId ) {
							updateSelectedMarker( true, markerId );
						} else {
							// 已經選取過了再按一次就進行遊戲
							StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId( spotKeyId );

							if ( mStage != null ) {
								// Travel stages open the game only when forDetection is 3. Other
								// stages open it only once finished.
								if (mStage.getSource().equals("travel")) {

									//day plan作為偵測點
									if (mStage.getForDetection() == 3) {
										Intent d = new Intent(GuideMap.this, DiceGameActivity.class);
										d.putExtra("spot_key_id", mStage.getSpotKeyId());
										startActivityForResult(d, REQUEST_DICE_GAME);
									}
								} else {

									//站台已完成才可進行遊戲
									if (mStage.getStageFinish()) {
										Intent d = new Intent(GuideMap.this, DiceGameActivity.class);
										d.putExtra("spot_key_id", mStage.getSpotKeyId());

										startActivityForResult(d, REQUEST_DICE_GAME);
									}
								}
							}
						}

						// The path is redrawn on every tap that resolves to a valid spot, whether
						// selecting or launching.
						setUpMapPath( spotKeyId );
					}
					// The loop stops at the first matching marker, so the fallback below is
					// skipped.
					return;
				}		//end if
			}		//end for marker

			// Reached only when the tapped view matched no map marker. The tap is then applied to
			// the user's current marker.
			if ( !userMarkerTap ) {

				//未點到地圖上的marker，則以用戶當前所在marker處理
				int mid = StaticVarRestore.gamePlayO.getCurrentUserMarkerId();

				// 取得對應的spot_key_id
				int spotKeyId = getMarkerSpotKeyId( mid );

				if ( spotKeyId >= 0 ) {

					if ( selectedMarkerId != mid ) {

						updateSelectedMarker( true, mid );
					} else {
						// 已經選取過了再按一次就進行遊戲
						StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId( spotKeyId );

						if ( mStage != null ) {
							if (mStage.getSource().equals("travel")) {

								//day plan作為偵測點
								if (mStage.getForDetection() == 3) {
									Intent d = new Intent(GuideMap.this, DiceGameActivity.class);
									d.putExtra("spot_key_id", mStage.getSpotKeyId());
									startActivityForResult(d, REQUEST_DICE_GAME);
								}
							} else {

								//站台已完成才可進行遊戲
								if (mStage.getStageFinish()) {
									Intent d = new Intent(GuideMap.this, DiceGameActivity.class);
									d.putExtra("spot_key_id", mStage.getSpotKeyId());
									startActivityForResult(d, REQUEST_DICE_GAME);
								}
							}
						}
					}

					setUpMapPath( spotKeyId );
				}
			}		//end if
		}		//end onMarkerTap
	};		//end markerEventListener
	/**
	 * -1 means no marker is selected.
	 */
	int selectedMarkerId = -1;
	boolean markerToast = true;

	//站台預覽
	public final int STAGE_PREVIEW = 0;
	//站台互動
	public final int STAGE_SPOT = 1;
	//活動預覽
	public final int EVENT_PREVIEW = 2;

	boolean openEvent = false;
	boolean mapMessageClose = true;
	int detectStage = -1;

	Random rand = new Random();

	boolean noGpsSignal = false;
	
	BroadcastReceiver gpsResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// When directTrigger is true, fixes are handled even while a talk dialog is showing.
			if( directTrigger||  (talkDialog == null || !talkDialog.getDialogShowStatus() )){

				// Fixes are ignored while an ad or event view is open.
				if ((adViewOn != true) && (eventOn != true)) {

					//GPS與網路定位皆不可用，則提示開啟定位權限
					if( !LocationUtils.checkGpsStatus(GuideMap.this) && !LocationUtils.checkNetworkStatus(GuideMap.this)){

						showPositioningWarning(true);

					}else{

						//定位可用，則將提示框收合起來
						if(  GuideMap.this.locationText != null && GuideMap.this.locationText.getVisibility() == View.VISIBLE ){

							showLocationWarning(true);
						}

						Bundle bundle = intent.getBundleExtra("data");
						final double fakeLat = bundle.getDouble("Lat", 0), longitude = bundle.getDouble("Long", 0);

						boolean gpsProvider = bundle.getBoolean("provider_check");

						//接收到marker/站點的偵測id
						final int detectMarkerId = bundle.getInt("result", -1);

						//checkGpsSignal
						if( fakeLat ==0 && longitude ==0 ){
							noGpsSignal = true;
							return;
						}

						// With antiCheatDebug set, the zone and speed checks are skipped entirely.
						if (!Constant.antiCheatDebug) {
							//check GPS zone is legal
							if (!(fakeLat < 24.529445 && fakeLat > 24.385033 && longitude < 118.477638 && longitude > 118.209758)) {
								return;
							}

							//check GPS time and speed
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

							// Positions are stored as floats, so they read back with less
							// precision than the incoming doubles. -1 marks "no previous fix".
							double lastLat = sharedPreferences.getFloat("lastLat", -1);
							double lastLng = sharedPreferences.getFloat("lastLng", -1);

							String strLastTime = sharedPreferences.getString("lastTime", null);

							//exist conditions
							if (lastLat != -1 && lastLng != -1 && strLastTime != null) {

								//time & speed condition
								try {
									// This pattern must match the one used when writing lastTime
									// in both save branches. Otherwise parse throws into the outer
									// catch, nothing is saved, and the stored point never moves
									// on.
									SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

									java.util.Date lastTime = formatter.parse(strLastTime);

									Date currentTime = new Date(System.currentTimeMillis());

									long different = currentTime.getTime() - lastTime.getTime();

									long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(different);

									//calc distance

									Location locationA = new Location("");
									locationA.setLatitude(fakeLat);
									locationA.setLongitude(longitude);

									Location locationB = new Location("");
									locationB.setLatitude(lastLat);
									locationB.setLongitude(lastLng);

									float distance = locationA.distanceTo(locationB);
									//km/h
									float velocity = distance / 1000 / (elapsedSeconds / 60f / 60f);

									// At 70 km/h or more the fix is rejected and the stored point
									// is not replaced, so the next fix is measured against the
									// last accepted one.
									boolean badSpeed = velocity >= 70f ? true : false;

									//速度過快則不處理此次定位
									if (badSpeed) {

										try {
											// The hint is shown only when at least 3 s have passed
											// since the last accepted fix. A rejected fix returns
											// either way.
											if (elapsedSeconds >= 3) {
												//判斷上次超速提示的時間
												String timeBlockTime = sharedPreferences.getString("lastOverSpeedTime", null);

												if (timeBlockTime == null) {

													Toast.makeText(getApplicationContext(), R.string.anti_cheat_hint, Toast.LENGTH_SHORT).show();

													String now = formatter.format(currentTime);
													SharedPreferences.Editor editor = sharedPreferences.edit();
													editor.putString("lastOverSpeedTime", now);

													// Commit the edits!
													editor.apply();
												} else {

													java.util.Date lastBlockTime = formatter.parse(timeBlockTime);

													different = currentTime.getTime() - lastBlockTime.getTime();

													elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(different);

													//間隔10秒提示
													if (elapsedSeconds >= 10) {

														Toast.makeText(getApplicationContext(), R.string.anti_cheat_hint, Toast.LENGTH_SHORT).show();

														String now = formatter.format(currentTime);
														SharedPreferences.Editor editor = sharedPreferences.edit();
														editor.putString("lastOverSpeedTime", now);

														// Commit the edits!
														editor.apply();
													}
												}
											}
											return;
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {
										// save current successful gps data

										String now = formatter.format(currentTime);

										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putFloat("lastLat", (float) fakeLat);
										editor.putFloat("lastLng", (float) longitude);
										editor.putString("lastTime", now);

										// Commit the edits!
										editor.apply();

									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								//save init current gps time location

								SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
								Date currentTime = new Date(System.currentTimeMillis());
								String now = formatter.format(currentTime);

								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putFloat("lastLat", (float) fakeLat);
								editor.putFloat("lastLng", (float) longitude);
								editor.putString("lastTime", now);

								// Commit the edits!
								editor.apply();
							}
						}

						final GamePlayObject gamePlayO = StaticVarRestore.gamePlayO;

						final StagePlayObject mStage = gamePlayO.getStageByMarkerId(detectMarkerId);

						//用戶最後定位坐標判斷
						final boolean currentMarker;
						// Computed before any map switch, so the positioning callback sees whether
						// the user was already on this marker when the fix arrived.
						if (gamePlayO.getCurrentUserMarkerId() == detectMarkerId) {
							currentMarker = true;
						} else {
							currentMarker = false;
						}

						final int staticDetectMarkerId = detectMarkerId;

						/**
						 *  依偵測到的marker或GPS坐標自動切換到對應的地圖，
						 *  由於是異步切換，使用listener在切換完地圖後進入處理marker提示動作
						 */
						ImmersiveActivity.PositioningAfterSwitch pas = new ImmersiveActivity.PositioningAfterSwitch(){

							@Override
							public void onPositioning() {

								try{
									//判斷Marker ID是否觸發
									if (staticDetectMarkerId != -1) {
										if (mStage != null) {

											int lastStageId = mStage.getSpotKeyId();

											//跟上一輪站台id不同才處理
											if( GuideMap.lastStage != mStage.getSpotKeyId() ){

												//判斷dialog是否為null
												if (talkDialog == null) {
													initialPopViews();
												}

												//必須是非用戶定位的自動定位
												if (talkDialog != null && !currentMarker) {

													StaticVarRestore.gamePlayO.setCurrentUserMarkerId(staticDetectMarkerId);
													if (detectMarkerId != -1) {
														StagePlayObject stage = gamePlayO.getStageByMarkerId(detectMarkerId);
														if (stage != null) {
															if (!mStage.getSource().equals("travel")) {
																try {
																	if (gamePlayO.getActivityList() != null) {
																		checkActivityStatus(stage.getActivityId(), stage.getStampId());
																	}
																} catch (Exception e) {

																}
															}

															StaticVarRestore.gamePlayO.setCurrentStage(mStage.getSpotKeyId());
														}
													}

													boolean lonelyEvent = false;

													//站台id有效，且站台未完成或尚未到達時才觸發
													if ((lastStageId != -1) && (!mStage.getStageFinish() || mStage.getIsArrived() == 0)) {
														lonelyEvent = true;
													}

													if (lonelyEvent) {

														//排除重複進入當前的站台ID
														if (GuideMap.lastStage != lastStageId) {

															if (lastStageId != -1) {

																boolean updatePreference = false;
																boolean dialogClick = true;

																//第一次到達
																if (mStage.getIsArrived() == 0) {
																	updatePreference = true;
																}
																mStage.setIsArrived(1);

																mStage.setRemainCountExtra(mStage.getArrivedGetCount());

																if (mStage.getSource().equals("travel")) {

																	int forDetection = mStage.getForDetection();

																	// For travel stages, the daily record is saved
																	// either here (forDetection other than 3) or at the
																	// general save further down (forDetection 3).
																	// Forcing updatePreference to false here prevents
																	// both.
																	if (forDetection != 3) {

																		//daily location_arrived
																		if (updatePreference) {
																			saveDailySpotRecord("location_arrived", mStage);
																		}
																		updatePreference = false;
																		dialogClick = true;
																	}

																	//day plan作為偵測點
																	else {
																		dialogClick = false;
																	}


																	// forDetection 0 is promoted to 1 and logged once.
																	// Any other value with no first arrival suppresses
																	// the stage dialog.
																	if (forDetection == 0) {

																		mStage.setForDetection(1);
																		//travel location_arrived
																		saveTravelMarkerRecord(detectMarkerId, "location_arrived", 1);
																	} else if (!updatePreference) {
																		lonelyEvent = false;
																	}

																} else if (mStage.getSource().equals("general")) {

																	if (!mStage.getStageFinish()) {
																		saveAnnualMarkerRecord(detectMarkerId, "location_arrived");
																		dialogClick = true;
																	} else {
																		dialogClick = false;
																	}
																}

																if (updatePreference) {

																	saveDailySpotRecord("location_arrived", mStage);

																	showMapMessage(R.drawable.image_dialog_lion_right, "今日拜見", "見到風獅爺，合掌禮拜" + "\n" + "獲得骰禮次數+" + mStage.getArrivedGetCount(), new View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			mapMessageFrame.setVisibility(View.GONE);
																		}
																	});
																}

																if (lonelyEvent) {

																	//背景時則彈出通知
																	if (onPause) {
																		triggerBackgroundNotify();
																	}

																	callStageDialog(lastStageId, 1, dialogClick);
																	// The stage is marked finished only after its dialog
																	// is requested. Together with isArrived, this stops
																	// it from triggering again.
																	mStage.setStageFinish(true);

																	//標記地圖marker完成
																	setMapMarkerComplete(StaticVarRestore.gamePlayO.getCurrentStage());
																	StaticVarRestore.gamePlayO.setCurrentTargetSpot(lastStageId);

																	updateSelectedMarker(false, detectMarkerId);
																}
															}
														}
													}
												}
											}
										} else if (!currentMarker) {

											//無對應站台，僅更新用戶當前定位的marker
											StaticVarRestore.gamePlayO.setCurrentUserMarkerId(staticDetectMarkerId);
										}
									}

									CornerMapObject cornerMapObject = StaticVarRestore.gamePlayO.getMap().getCornerMapObject();

									if (staticDetectMarkerId != -1) {
										if (!currentMarker) {
											setUserMarker(staticDetectMarkerId);
										}
									} else if (cornerMapObject != null) {

										//以地圖四角坐標換算用戶在地圖上的相對位置
										double topLeftLong = cornerMapObject.getTopLeftLong();
										double topLeftLat = cornerMapObject.getTopLeftLat();
										double topRightLong = cornerMapObject.getTopRightLong();
										double topRightLat = cornerMapObject.getTopRightLat();
										double bottomLeftLong = cornerMapObject.getBottomLeftLong();
										double bottomLeftLat = cornerMapObject.getBottomLeftLat();

										double[] mapPosition = CornerPositioningUtils.getMapPosition(longitude, fakeLat,
												topLeftLong, topLeftLat, topRightLong, topRightLat, bottomLeftLong, bottomLeftLat);

										double posX = mapPosition[0];
										double posY = mapPosition[1];

										//在地圖範圍內才顯示
										if (posX >= 0 && posX <= 1 && posY >= 0 && posY <= 1) {
											StaticVarRestore.gamePlayO.setCurrentUserGpsPosition(longitude, fakeLat);
											// indexOf yields -1 when the current map is not in the
											// map array.
											cornerMapCurrentId = StaticVarRestore.gamePlayO.getMapArray().indexOf(StaticVarRestore.gamePlayO.getMap());
											setUserMarker(posX, posY);
										}
									}
								} catch (Exception e) {

								}
							}
						};

						//用戶已在當前marker上則不再定位
						if( !currentMarker || staticDetectMarkerId == -1 ){

							//先以marker切換地圖，否則以gps坐標切換地圖
							if ( !doAutoMapSwitchByMarker(detectMarkerId, currentMarker, pas) ) {
								if( !doAutoMapSwitchByLocation(longitude, fakeLat, pas) ){

									/**do position*/
									pas.onPositioning();
								}
							}
						}

					}
				}
			}

		}
	};//end receiver

	BroadcastReceiver scheduleAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.e("scheduleAlarm", "receive");

			try {
				Bundle bundle = intent.getBundleExtra("data");
				String eventPlace  = bundle.getString("schedule_event_place");
				//活動開始的時間
				String strEventTime  = bundle.getString("schedule_event_start_time");
				SimpleDateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date schedule_time  = sformatter.parse(strEventTime);

				Date currentTime = new Date(System.currentTimeMillis());

				//活動尚未開始才提示
				if( schedule_time.getTime() >= currentTime.getTime() ){

					String scheduledName = bundle.getString("schedule_name");
					String scheduledEventName = bundle.getString("schedule_event_name");

					Calendar c = GregorianCalendar.getInstance();
					c.setTime(schedule_time);

					String hh = Integer.toString( c.get( Calendar.HOUR_OF_DAY ) );
					String mm = Integer.toString( c.get( Calendar.MINUTE ) );

					// Only the minutes are zero-padded, so 9:05 prints as "9:05" while the hour
					// stays unpadded.
					if(mm.length()==1) mm = '0'+mm;
					else if(mm.length()==0) mm = "00";

					String notifyContent = scheduledName + " " + scheduledEventName + " " + getString(R.string.schedule_alarm_2) + " " + eventPlace + " " + getString(R.string.schedule_alarm_3) + " " + hh + ':' +  mm + " " + getString(R.string.schedule_alarm_4);

					// The vibrator is created lazily and used only if initialisation produced one.
					if( vib == null ){
						initialVibrate();
					}

					if  (vib != null ){
						vib.vibrate(1000);
					}

					if( Constant.scheduleDebug ){
						Log.e( scheduledEventName, strEventTime);
					}

					// The same toast is queued five times so the reminder stays visible longer
					// than one short toast.
					for(int i = 0; i < 5; i++){
						Toast.makeText(getApplicationContext(), notifyContent, Toast.LENGTH_SHORT).show();
					}
				}
			} catch ( ParseException e ) {
				Log.e("GuideMap","receiveAlarmBroacastException");
			}
		}
	};

	//廣告alarm
	BroadcastReceiver advertisementAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("TimerAdAlarm", "receive");

			boolean overThreadDialogCount = false;
			if( adDialog != null ) {
				if( adDialog.isShowing() )
				overThreadDialogCount = true;
			}

			//talk或ad對話框顯示中且非直接觸發，則不顯示廣告
			if( directTrigger || !((talkDialog != null && talkDialog.getDialogShowStatus()) || overThreadDialogCount) ){

				try{

					Bundle bundle = intent.getBundleExtra("data");
					String strEventTime  = bundle.getString("start_time");

					//活動開始時間
					SimpleDateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					java.util.Date start_time  = sformatter.parse(strEventTime);

					int adId = bundle.getInt("ad_id");
					int guideId = bundle.getInt("guide_id");
					String adName = bundle.getString("ad_name");
					String adDescription = bundle.getString("ad_description");
					String adUrl = bundle.getString("ad_url");
					String adImageName = bundle.getString("ad_image");

					Calendar c = GregorianCalendar.getInstance();
					c.setTime(start_time);

					String hh = Integer.toString( c.get( Calendar.HOUR_OF_DAY ) );
					String mm = Integer.toString( c.get( Calendar.MINUTE ) );

					if(mm.length()==1) mm = '0'+mm;
					else if(mm.length()==0) mm = "00";

					adDialog = SystemDialog.systemAdDialog(context, adName, adDescription, adImageName);
					if (adDialog != null){
						// Cancelling before show leaves the newly built dialog in a clean state
						// before it appears.
						adDialog.cancel();
						adDialog.show();
					}

					if( vib == null ){
						initialVibrate();
					}

					if  (vib != null ){
						vib.vibrate(1000);
					}

					if( Constant.timerAdDebug ){
						Log.d( adName, strEventTime);
					}
				} catch (ParseException e) {

					Log.e("GuideMap", "receiveAdAlarmBroadcastException");
				}
			}else{

				Log.d("GuideMap", "receiveAdAlarmBlocked");
			}

		}
	};

}
