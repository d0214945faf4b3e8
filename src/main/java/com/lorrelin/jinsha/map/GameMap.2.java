package com.lorrelin.jinsha.map;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.TargetListAdapter;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.jinsha.GameScoreActivity;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.object.PuzzleItem;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.playgame.GameEndARActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.PermissionUtils;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.TileView;
import java.util.HashMap;

public class GameMap extends ImmersiveActivity implements SensorEventListener {

	TileView tileView;
	double correctionAngle;
	boolean otherActivity, onPause, disableInitialCenter;
	TextView spotHint, stageName, stageLocation;
	ImageView stageImage, previewEntry;
	View previewFrame, spotPreview, puzzlePreview, puzzleResultView, functionPanel;
	RelativeLayout contentFrame;
	TargetListAdapter mTargetAdapter;
	Dialog arNoticeDialog;
	Handler handler;
	boolean resultBackward;
	boolean onDestroy, adViewOn, eventOn;
	HashMap<Integer, PermissionUtils.PermissionListener> permissionListenerHashMap;

	@Override
	protected void onResume() {
		super.onResume();
		onPause = false;
		registerOrientationSensor();
		if(mNotificationManager != null) {
			mNotificationManager.cancel(31002);
		}
		notice = true;
		onDestroy = false;
		otherActivity = false;
		// Set before the service is started, so the service sees this type when it runs.
		GPSServiceNew.service_type = 4;
		Intent gpsIntent = new Intent(this, GPSServiceNew.class);
		gpsIntent.putExtra("service_source", 0);
		// From Android 8 on, a service launched while in the background must be a foreground
		// service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			GameMap.this.startForegroundGPSService(gpsIntent);
		} else {
			startService(gpsIntent);
		}
		gpsResultReceiver = new GPSResultReceiver();
		// "stageFilter" is also the action the debug menu broadcasts, so a simulated position
		// reaches the same receiver as a real fix.
		IntentFilter gpsFilter = new IntentFilter("stageFilter");
		LocalBroadcastManager.getInstance(GameMap.this).registerReceiver(gpsResultReceiver, gpsFilter);
		// These receivers are registered on every resume.
		LocalBroadcastManager.getInstance(GameMap.this).registerReceiver(scheduleAlarmReceiver, new IntentFilter("ScheduleEvent"));
		LocalBroadcastManager.getInstance(GameMap.this).registerReceiver(advertisementAlarmReceiver, new IntentFilter("TimerAdvertisement"));
	}

	BroadcastReceiver scheduleAlarmReceiver, advertisementAlarmReceiver;

	boolean notice;

	private void showResultView(final Puzzle puzzle, final boolean backward) {
		// The result panel is only laid out for portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The result view is inflated and added to the frame once, then reused on later calls.
		if (puzzleResultView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					LAYOUT_INFLATER_SERVICE);
			puzzleResultView = inflater.inflate(R.layout.view_puzzle_result, null);
			contentFrame.addView(puzzleResultView);
		}
		if (puzzleResultView.getVisibility() != View.VISIBLE) {
			puzzleResultView.setVisibility(View.VISIBLE);
		}
		TextView title = (TextView) puzzleResultView.findViewById(R.id.titleText);
		// Only these two guide ids change the title; any other id keeps the layout's text.
		if (puzzle.getGuideId() == 2526) {
			title.setText(R.string.sidebar_zoo_sub);
		} else if (puzzle.getGuideId() == 2594) {
			title.setText(R.string.sidebar_festival_sub);
		}
		ImageView scoreImg = (ImageView) puzzleResultView.findViewById(R.id.scoreIcon);
		scoreImg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.icon_gameclear_score));
		ImageView timeImg = (ImageView) puzzleResultView.findViewById(R.id.timeIcon);
		timeImg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.icon_gameclear_time));
		ImageView viewImg = (ImageView) puzzleResultView.findViewById(R.id.image);
		Bitmap showedImg = GetRecyclableBitmap.img_catch(this, Uri.parse(Constant.USER_IMAGE_PATH));
		if (showedImg != null) {
			viewImg.setImageBitmap(showedImg);
		}
		TextView teamName = (TextView) puzzleResultView.findViewById(R.id.name);
		TextView teamScore = (TextView) puzzleResultView.findViewById(R.id.score);
		TextView teamTime = (TextView) puzzleResultView.findViewById(R.id.time);
		TextView clearDate = (TextView) puzzleResultView.findViewById(R.id.clearDate);
		if (puzzle != null) {
			teamName.setText(puzzle.getTeamName());
			teamScore.setText(puzzle.getTeamScore());
			teamTime.setText(puzzle.getTeamTime());
			if(puzzle.getClearDate() != null && puzzle.getClearDate().length() > 0) {
				clearDate.setText(getString(R.string.clear_date_title) + " " + puzzle.getClearDate());
			}
		}
		ImageView viewBg = (ImageView) puzzleResultView.findViewById(R.id.viewBg);
		viewBg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_deepwater_01));
		ImageView resultBg = (ImageView) puzzleResultView.findViewById(R.id.resultBg);
		resultBg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.image_gameclear_scorebg));
		functionPanel = puzzleResultView.findViewById(R.id.functionPanel);
		Button close = (Button) puzzleResultView.findViewById(R.id.resultClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In backward mode the score screen opens first. The panel is hidden 500 ms later
				// so it stays on screen until the new activity covers it.
				if (backward) {
					Intent intent = new Intent(GameMap.this, GameScoreActivity.class);
					startActivityForResult(intent, 104);
					handler.postDelayed(new Runnable() {
						public void run() {
							if (puzzleResultView != null) {
								puzzleResultView.setVisibility(View.GONE);
							}
						}
					}, 500);
				} else {
					puzzleResultView.setVisibility(View.GONE);
				}
			}
		});
		resultBackward = backward;
		Button share = (Button) puzzleResultView.findViewById(R.id.resultShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				captureScreenShot();
			}
		});
		Button resultAR = (Button) puzzleResultView.findViewById(R.id.resultAR);
		// The AR button works only when the check value is exactly 1; for any other value it is
		// hidden.
		if (puzzle.getResultARImageCheck() == 1) {
			resultAR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PermissionUtils.PermissionListener permissionListener = new PermissionUtils.PermissionListener() {
						@Override
						public void onPermissionGranted() {
							openPuzzleARCamera(puzzle, true);
						}
					};
					if(permissionListenerHashMap == null) {
						permissionListenerHashMap = new HashMap<Integer, PermissionUtils.PermissionListener>();
					}
					// The listener is stored under request code 1, the same code passed to
					// requestPermission, so it can be found again by that code.
					permissionListenerHashMap.put(1, permissionListener);
					PermissionUtils.requestPermission(GameMap.this, new String[] {Manifest.permission.CAMERA}, getString(R.string.permission_request_camera_ar), 1, permissionListener);
				}
			});
		} else {
			resultAR.setVisibility(View.GONE);
		}
	}

	/**
	 * When action is true, the AR screen opens only after the notice dialog is confirmed;
	 * otherwise it opens straight away. Both paths use request code 103.
	 */
	private void openPuzzleARCamera(final Puzzle puzzle, boolean action) {
		if (action) {
			// Any earlier notice dialog is cancelled so that only one is shown.
			if (arNoticeDialog != null) {
				arNoticeDialog.cancel();
			}
			arNoticeDialog = SystemDialog.systemMessageDialog(GameMap.this, getString(R.string.helpful_tips),
					getString(R.string.ar_use_notice), getString(R.string.confirm),
					R.color.gray14, new SystemDialog.SystemDialogMethod() {
						@Override
						public void systemDialogOnClick() {
							Intent intent = new Intent(GameMap.this, GameEndARActivity.class);
							intent.putExtra("puzzle_id", puzzle.getId());
							startActivityForResult(intent, 103);
						}
					}, null,
					-1, null);
			if (arNoticeDialog != null) {
				arNoticeDialog.show();
			}
		} else {
			Intent intent = new Intent(GameMap.this, GameEndARActivity.class);
			intent.putExtra("puzzle_id", puzzle.getId());
			startActivityForResult(intent, 103);
		}
	}

	private void initialPreview() {
		previewFrame = findViewById(R.id.previewFrame);
		BitmapDrawable previewBg = new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_info_white));
		previewFrame.setBackground(previewBg);
		spotPreview = findViewById(R.id.spotPreview);
		puzzlePreview = findViewById(R.id.puzzlePreview);
		previewEntry = (ImageView) findViewById(R.id.previewEntry);
		stageName = (TextView) findViewById(R.id.stageName);
		stageLocation = (TextView) findViewById(R.id.stageLocation);
		stageImage = (ImageView) findViewById(R.id.previewImg);
		spotHint = (TextView) findViewById(R.id.stageHint);
	}

	/**
	 * id -1 or lower means no stage and hides the preview. Any other id is used directly as a
	 * stage list index, so it must be below the list size.
	 */
	private void showPreview(final int id) {
		if (StaticVarRestore.gamePlayO == null || StaticVarRestore.gamePlayO.getStageList() == null) {
			previewFrame.setVisibility(View.GONE);
			previewFrame.setOnClickListener(null);
			return;
		}
		StagePlayObject stagePlayObject = null;
		if (id > -1) {
			stagePlayObject = StaticVarRestore.gamePlayO.getStageList().get(id);
		}
		if (stagePlayObject == null) {
			previewFrame.setVisibility(View.GONE);
			previewFrame.setOnClickListener(null);
			return;
		}
		PuzzleItem puzzleItem = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(stagePlayObject.getSpotKeyId());
		final boolean forDetection = stagePlayObject.getForDetectionOld();
		// A stage not yet detected shows its puzzle hint and a locked button.
		if (!forDetection) {
			spotHint.setText(puzzleItem.getHintMsg());
			stageImage.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.image_stage_hint));
			spotPreview.setVisibility(View.GONE);
			puzzlePreview.setVisibility(View.VISIBLE);
			previewEntry.setImageResource(R.drawable.button_stageopen_locked);
			previewEntry.setVisibility(View.VISIBLE);
			previewFrame.setVisibility(View.VISIBLE);
			previewFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// While the stage is undetected, taps on the preview do nothing.
					if (!forDetection) {
						return;
					}
					callStageDialog(id, 0, false);
				}
			});
		} else {
			stageName.setText(stagePlayObject.getStageName());
			stageLocation.setText("點此開啟介紹");
			stageImage.setImageBitmap(GetRecyclableBitmap.img_catch(this, stagePlayObject.getStageImageUriByFileName("0")));
			spotPreview.setVisibility(View.VISIBLE);
			puzzlePreview.setVisibility(View.GONE);
			previewEntry.setImageResource(R.drawable.on_preview_open_click);
			previewEntry.setVisibility(View.VISIBLE);
			previewFrame.setVisibility(View.VISIBLE);
			previewFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!forDetection) {
						return;
					}
					callStageDialog(id, 0, false);
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The stage menu exists only when Constant.stageDebug is set.
		if (Constant.stageDebug) {
			buildMenu(menu);
			return true;
		}
		return false;
	}

	private void buildMenu(Menu menu) {
		menu.clear();
		if (StaticVarRestore.gamePlayO == null || StaticVarRestore.gamePlayO.getStageList() == null
				|| StaticVarRestore.gamePlayO.getStageList().size() <= 0) {
			return;
		}
		// Item 0 is "backward". Stage items are numbered from 1.
		menu.add(0, 0, 0, getString(R.string.backward));
		int i = 1;
		for (StagePlayObject stage : StaticVarRestore.gamePlayO.getStageList()) {
			for (MapObject map : StaticVarRestore.gamePlayO.getMapArray()) {
				// Only markers without a beacon are listed. A stage whose marker is on several
				// maps gets one item per map.
				if (map.containsMarkerWithNoBeacon(stage.getMarkerId())) {
					String headText = "";
					// Detect type 0 is labelled BCN and 1 is labelled GPS; any other type gets no
					// prefix.
					if (map.getMarkerObject(stage.getMarkerId()).getMarkerDetectType() == 0) {
						headText = "BCN:";
					} else if (map.getMarkerObject(stage.getMarkerId()).getMarkerDetectType() == 1) {
						headText = "GPS:";
					}
					menu.add(0, i, i, Integer.toString(i) + "." + headText + stage.getStageName() + "." + stage.getQrText());
					i++;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == 0) {
				closeOptionsMenu();
				return true;
			} else {
				// Item id minus 1 is used as the index into the stage list.
				int markerId = StaticVarRestore.gamePlayO.getStageList().get(item.getItemId() - 1).getMarkerId();
				MapMarkerObject markerObject = null;
				for (MapObject map : StaticVarRestore.gamePlayO.getMapArray()) {
					for (MapMarkerObject markerO : map.getMapMarkerList()) {
						if (markerO.getMarkerId() == markerId) {
							markerObject = markerO;
							break;
						}
					}
					if (markerObject != null) {
						break;
					}
				}
				// Sends the marker's coordinates as if they were a GPS result. This is skipped
				// while an ad or an event is showing.
				if (markerObject != null && !adViewOn && !eventOn) {
					Intent intent = new Intent("stageFilter");
					Bundle bl = new Bundle();
					bl.putBoolean("provider_check", true);
					bl.putInt("result", markerObject.getMarkerId());
					bl.putDouble("Long", markerObject.getMarkerGpsLong());
					bl.putDouble("Lat", markerObject.getMarkerGpsLat());
					intent.putExtra("data", bl);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			return false;
		}
	}

	public void initialTileAction() {
		correctionAngle = StaticVarRestore.gamePlayO.getMap().getCorrectionAngle();
		// disableInitialCenter skips centering the map only once; it is cleared right after.
		if (!disableInitialCenter) {
			if (StaticVarRestore.gamePlayO.getMap().containsMarkerWithNoBeacon(StaticVarRestore.gamePlayO.getCurrentUserMarkerId())) {
				setUserMarker(StaticVarRestore.gamePlayO.getCurrentUserMarkerId());
			}
			if (StaticVarRestore.gamePlayO.getMap().containsMarkerWithNoBeacon(StaticVarRestore.gamePlayO.getCurrentTargetMarkerId())) {
				setUpMapPath(mTargetAdapter.getList().get(getTargetListStageIndex(StaticVarRestore.gamePlayO.getCurrentTargetIndex())).getStageId());
				updateSelectedMarker(false, mTargetAdapter.getList().get(getTargetListStageIndex(StaticVarRestore.gamePlayO.getCurrentTargetIndex())).getMarkerId());
				if(tileView != null) {
					frameTo(StaticVarRestore.gamePlayO.getMap().getMarkerObject(StaticVarRestore.gamePlayO.getCurrentTargetMarkerId()).getMarkerLeft(), StaticVarRestore.gamePlayO.getMap().getMarkerObject(StaticVarRestore.gamePlayO.getCurrentTargetMarkerId()).getMarkerTop());
				}
			} else {
				// When the current target is not on this map, the first stage in the target list
				// is selected instead.
				if (mTargetAdapter != null && mTargetAdapter.getList() != null && mTargetAdapter.getList().size() > 0) {
					int stageId = mTargetAdapter.getList().get(0).getStageId();
					int markerId = mTargetAdapter.getList().get(0).getMarkerId();
					updateSelectedMarker(false, markerId);
					setUpMapPath(stageId);
					frameTo(StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId).getMarkerLeft(), StaticVarRestore.gamePlayO.getMap().getMarkerObject(markerId).getMarkerTop());
				}
			}
		} else {
			disableInitialCenter = false;
			if (StaticVarRestore.gamePlayO.getMap().containsMarkerWithNoBeacon(StaticVarRestore.gamePlayO.getCurrentTargetMarkerId())) {
				setUpMapPath(mTargetAdapter.getList().get(getTargetListStageIndex(StaticVarRestore.gamePlayO.getCurrentTargetIndex())).getStageId());
				updateSelectedMarker(false, mTargetAdapter.getList().get(getTargetListStageIndex(StaticVarRestore.gamePlayO.getCurrentTargetIndex())).getMarkerId());
			} else {
				if (mTargetAdapter != null && mTargetAdapter.getList() != null && mTargetAdapter.getList().size() > 0) {
					int stageId = mTargetAdapter.getList().get(0).getStageId();
					updateSelectedMarker(false, mTargetAdapter.getList().get(0).getMarkerId());
					setUpMapPath(stageId);
				}
			}
		}
	}

	/**
	 * Returns the position of the first entry with a matching stage id, or -1 if there is no list
	 * or no match.
	 */
	public int getTargetListStageIndex(int stageId) {
		if (mTargetAdapter != null && mTargetAdapter.getList() != null) {
			for (StagePlayObject stageO : mTargetAdapter.getList()) {
				if (stageId == stageO.getStageId()) {
					return mTargetAdapter.getList().indexOf(stageO);
				}
			}
		}
		return -1;
	}

	SensorManager sensorManager;
	private Sensor mSensor,aSensor;
	float magneticFieldValues[], accelerometerValues[], formerValues;

	public void registerOrientationSensor(){
		sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE); //獲取SENSOR_SERVICE
		aSensor= sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor= sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); //創建一個磁場感應器
		// SENSOR_DELAY_FASTEST delivers as many events as the device allows. Each event triggers a
		// full orientation calculation.
		sensorManager.registerListener(GameMap.this,aSensor,SensorManager.SENSOR_DELAY_FASTEST); //為加速度感應器註冊監聽器
		sensorManager.registerListener(GameMap.this,mSensor,SensorManager.SENSOR_DELAY_FASTEST); //為磁場感應器註冊監聽器
	}

	public void unregisterOrientationSensor(){
		// unregisterListener can throw IllegalArgumentException here; it is swallowed so teardown
		// carries on.
		try {
			sensorManager.unregisterListener(GameMap.this);
		}catch (IllegalArgumentException e){

		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			// The first call keeps the passed array as the smoothed state, so a copy is passed to
			// keep that state apart from the event's own array.
			magneticFieldValues = lowPass(event.values.clone(), magneticFieldValues);
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerValues = lowPass(event.values.clone(), accelerometerValues);
		}
		// Runs after every event from either sensor, using the latest smoothed value of the other
		// one.
		calculateOrientation(); //開始旋轉
	}

	public void calculateOrientation() {
		float[] values = new float[3];
		float[] R = new float[9];
		SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
		SensorManager.getOrientation(R, values);
		// getOrientation gives the azimuth in radians, from -π to π. Converted to degrees, -0.5
		// rad is about -28.6°, and with a correctionAngle of 10 the user marker turns to about
		// -18.6°.
		values[0] = (float) Math.toDegrees(values[0]);
		// An azimuth of exactly 0 counts as no reading, so the marker keeps its last rotation.
		if(values[0] != 0){
			formerValues = values[0];
			if(userFrame != null) {
				// Only a non-negative correctionAngle is added; a negative one is ignored.
				userFrame.setRotation(formerValues + (correctionAngle >= 0 ? (float) correctionAngle : 0));
			}
		}
	}

	/**
	 * Exponential smoothing with factor 0.25. The first sample (output null) is stored as is.
	 * After that each value moves a quarter of the way toward the new reading: 10 with a new
	 * reading of 18 becomes 12.
	 */
	protected float[] lowPass( float[] input, float[] output ) {
		if ( output == null ) return input;
		for ( int i=0; i<input.length; i++ ) {
			output[i] += 0.25f * (input[i] - output[i]);
		}
		return output;
	}

	GPSResultReceiver gpsResultReceiver;
}
