package com.lorrelin.jinsha.map;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.DBUpdateStageVisitCountAsynctask;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.PuzzleDialog;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.gps.LocationUtils;
import com.lorrelin.jinsha.object.ConversationDialogOld;
import com.lorrelin.jinsha.object.CornerMapObject;
import com.lorrelin.jinsha.object.EventView;
import com.lorrelin.jinsha.object.InGuideAdView;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.thread.ServerUpdateStageVisitCountThread;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.web.TeamWaitingView;
import com.jalralio.tileview.TileView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameMap extends ImmersiveActivity implements SensorEventListener{
	TileView tileView;

	boolean onPause;
	boolean adViewOn;
	boolean eventOn;
	boolean onDestroy;
	boolean mapSwitch;
	boolean mapSwitchStart;
	boolean disableInitialCenter;
	int cornerMapCurrentId;
	
	BroadcastReceiver scheduleAlarmReceiver;
	BroadcastReceiver advertisementAlarmReceiver;
	
	FrameLayout basedFrame;
	Dialog puzzleUploadDialog;
	Dialog puzzleFinishDialog;
	GPSResultReceiver gpsResultReceiver;

	
	Handler handler;
	ConversationDialogOld talkDialog;
	EventView eventView;

	InGuideAdView adView;
	Dialog backDialog;

	boolean notice;

	@Override
	protected void onPause(){
		super.onPause();
		
		onPause = true;
		
		this.unregisterOrientationSensor();
		stopGPSService();
		// With openMap set, the GPS service is unbound here. Otherwise onDestroy unbinds it.
		if(openMap) unbindWithGPSService();
		
		
		GetRecyclableBitmap.cleanAllImage();
		
		//unregister the receivers registered while running
		try{LocalBroadcastManager.getInstance(this).unregisterReceiver(scheduleAlarmReceiver);}
		catch (Exception e) {}
		if(gpsResultReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsResultReceiver);
			gpsResultReceiver = null;
		}
		try{LocalBroadcastManager.getInstance(this).unregisterReceiver(advertisementAlarmReceiver);}
		catch (Exception e) {}
		
		//check if need to start update thread onPause
		if(StaticVarRestore.recordUploadService == null) StaticVarRestore.recordUploadService = new ServerUpdateStageVisitCountThread(this);
		if(StaticVarRestore.recordUploadService != null) StaticVarRestore.recordUploadService.startOnPauseUpdateThread(StaticVarRestore.tempUserId);
	}
	
	@Override
	protected void onDestroy() {
		if(tileView != null){
			tileView.clear();
			tileView = null;
		}


		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 31002 is the id used by triggerBackgroundNotify, so the background notice is removed
		// with the activity.
		mNotificationManager.cancel(31002);
		
		if(talkDialog != null) talkDialog.checkAndStopVoicePlaying();
		if(backDialog != null && backDialog.isShowing()) backDialog.dismiss();

		if(!openMap){
			stopGPSService();
	        unbindWithGPSService();
		}

		if(eventView != null){
			eventView.onEventDestroyed();
			eventView = null;
		}
		if(adView != null){
			adView.onAdViewDestroyed();
			adView = null;
		}
		if(talkDialog != null){
			talkDialog.onConversationDialogOldDestroyed();
			// The dialog is detached from basedFrame before the reference is dropped.
			basedFrame.removeView(talkDialog);
			talkDialog = null;
		}
		
		super.onDestroy();
	}

	public void triggerBackgroundNotify(){
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new Notification.Builder(this);
		mBuilder.setContentTitle(getString(R.string.spot_alert))
		  .setContentText(getString(R.string.resume_tips))
		  .setSmallIcon(R.drawable.app_icon_white)
		  .setLargeIcon(GetRecyclableBitmap.img_catch(GameMap.this, R.drawable.app_icon_large));
		  
		  // From API 26 a notification needs a channel. This one has no sound, so the notice is
		  // silent.
		  if(Build.VERSION.SDK_INT>=26){
			  String name = getString(R.string.guide);
			  int importance = NotificationManager.IMPORTANCE_DEFAULT;
			  NotificationChannel mChannel = new NotificationChannel("ch_map_bg", name, importance);
		      mChannel.setSound(null, null);
			  mNotificationManager.createNotificationChannel(mChannel);
		      mBuilder.setChannelId("ch_map_bg");
		  }
		  
		  Intent notificationIntent = new Intent(this, GameMap.class);

		    // CLEAR_TOP with SINGLE_TOP returns to a running GameMap instance instead of stacking
		    // a new one.
		    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		      | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  // Creates an PendingIntent for the Intent
		  PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		  
		  mBuilder.setContentIntent(contentIntent);
		  mBuilder.setOngoing(false);
		  Notification n = mBuilder.build();
		  n.ledOffMS = 1000; //LED OFF: 1000 ms 
		  n.ledOnMS = 1000; //LED ON: 1000 ms 
		  n.ledARGB = 0xff0000ff; //LED color: Blue 
		  n.flags|= Notification.FLAG_SHOW_LIGHTS ; //show LED 
		  n.flags|= Notification.FLAG_AUTO_CANCEL ; //tap to be removed
		  mNotificationManager.notify(31002, n);

	}


	/**
	 * Only the first other map holding this beacon counts. If the user's marker is already placed
	 * at that beacon there, the loop still stops without switching, so a later map with the same
	 * beacon is never tried.
	 */
	public boolean checkMapSwitch(int major, int minor, final int markerId, final int battery){
			//only the first other map holding this beacon is considered
			boolean mapswitch = false;
			for(MapObject m : StaticVarRestore.gamePlayO.getMapArray()){
				if(m.getMapId() != StaticVarRestore.gamePlayO.getMap().getMapId()){
					// The map must not be the current one by either id or index. indexOf finds the
					// first equal entry, so duplicate entries resolve to the lower index.
					if(m.containsBeacon(major, minor) && StaticVarRestore.gamePlayO.getCurrentMapIndex() != StaticVarRestore.gamePlayO.getMapArray().indexOf(m)){
						if(!m.checkUserMarkerLocation(major, minor, StaticVarRestore.gamePlayO.getCurrentUserMarkerId())){
							
							mapswitch = true;
							StaticVarRestore.gamePlayO.setCurrentMapIndex(StaticVarRestore.gamePlayO.getMapArray().indexOf(m));
						}
						break;
					}
				}
			}
			
			if(mapswitch){
				
				mapSwitch = true;
				disableInitialCenter = true;
				

				
				// Two one-second delays: the switch runs 1000 ms after detection, and the beacon
				// event fires 1000 ms after that, on the new map. The mapSwitchStart check drops a
				// second detection while one switch is still pending.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						if(!mapSwitchStart){
							mapSwitchStart = true;
							executeMapSwitch();

							//trigger beacon event after the map switch
							handler.postDelayed(new Runnable(){

								@Override
								public void run() {
									// The activity may finish during the two-second wait, so
									// nothing is triggered or saved then.
									if(!isFinishing()){
										triggerBeaconEventWithoutSequence(markerId);
										
										//reset new user marker
										StaticVarRestore.gamePlayO.setCurrentUserMarkerId(markerId);
										handler.post(new Runnable(){

											@Override
											public void run() {
												setUserMarker(markerId);
											}
											
										});

										saveMarkerRecord(markerId,battery,"beacon");
										centerToUserLocation();
										
										StagePlayObject currentStage = StaticVarRestore.gamePlayO.getStageByMarkerId(markerId);
										// The visit count is only updated when the marker belongs
										// to a stage.
										if(currentStage != null){
											new DBUpdateStageVisitCountAsynctask(GameMap.this, new DBUpdateStageVisitCountAsynctask.DBUpdateStageVisitCountMethod(){

												@Override
												public void afterDBUpdateStageVisitCount(String message) {
													
												}
											},StaticVarRestore.gamePlayO.getGameId(),currentStage.getStageId());
											
										}
									}
								}
								
							},1000);
						}
					}
					
				},1000);
			}


		
		return mapswitch;
	}

	public void initialAdView(boolean open){
		adView = new InGuideAdView(this,StaticVarRestore.gamePlayO.getAdList(), new InGuideAdView.OnAdClose(){

			@Override
			public void onClose() {
				hideAdView();
			}
		
		},open,1); 
		handler.post(new Runnable(){

			@Override
			public void run() {
				// The view is attached in a later message, so it may have been destroyed or
				// already added by then.
				if(adView != null && adView.getParent() == null) basedFrame.addView(adView);
			}
			
		});
		
	}
	
	private void hideAdView(){
		adViewOn = false;
		// The talk dialog is created on demand, because its person image is shown again here.
		if(talkDialog == null) initialPopViews();
		talkDialog.setRightPersonImageVisibility(View.VISIBLE);
		adView.hideAdView(GameMap.this);
		
	}
	
	private void hideEventView(){
		eventOn = false;
		if(talkDialog == null) initialPopViews();
		talkDialog.setRightPersonImageVisibility(View.VISIBLE);
		eventView.hideEventView(GameMap.this);
		
	}
	
	/**
	 * Unlike the beacon overload, this neither checks the user's current marker nor sets
	 * disableInitialCenter.
	 */
	public boolean checkMapSwitch(int markerId){
	
			
			boolean mapswitch = false;
			for(MapObject m : StaticVarRestore.gamePlayO.getMapArray()){
				if(m.getMapId() != StaticVarRestore.gamePlayO.getMap().getMapId()){
					if(m.containsMarkerWithNoBeacon(markerId) && StaticVarRestore.gamePlayO.getCurrentMapIndex() != StaticVarRestore.gamePlayO.getMapArray().indexOf(m)){
						mapswitch = true;
						StaticVarRestore.gamePlayO.setCurrentMapIndex(StaticVarRestore.gamePlayO.getMapArray().indexOf(m));
						break;
					}
				}
			}
			
			if(mapswitch){
				mapSwitch = true;
				
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						if(!mapSwitchStart){
							mapSwitchStart = true;
							executeMapSwitch();

						}
					}
					
				},1000);
			}

		
		return mapswitch;
	}
	
	/**
	 * With checkToSwitch set, a corner map already loaded through cornerMapCurrentId is not loaded
	 * again. Without it, any other corner map containing the point is loaded.
	 */
	public boolean checkGpsMapSwitch(final double longitude, final double latitude,final boolean checkToSwitch, final PositioningAfterSwitch onSwitch){
		//corner check if the gps triggered map belongs to inside any corner checkpoint maps
			if(StaticVarRestore.gamePlayO==null) return false;
			if(StaticVarRestore.gamePlayO.getMapArray() == null) return false;
			
			boolean mapswitch = false;
			for(MapObject map : StaticVarRestore.gamePlayO.getMapArray()){
				if (map.getMapId() == StaticVarRestore.gamePlayO.getMap().getMapId()) continue;
				if(map.getCornerMapObject() == null) continue;
					CornerMapObject cornerPositionObject = map.getCornerMapObject();
				
					double[] cornerPosition = CornerPositioningUtils.getMapPosition(longitude, latitude, cornerPositionObject.getTopLeftLong(), cornerPositionObject.getTopLeftLat(), cornerPositionObject.getTopRightLong(), cornerPositionObject.getTopRightLat(),
							cornerPositionObject.getBottomLeftLong(), cornerPositionObject.getBottomLeftLat());
					// getMapPosition gives the point's place inside the map's corner frame. Both
					// values must lie in 0..1, so [0.5, 0.25] is inside and [1.2, 0.4] is outside.
					if(cornerPosition[0]>= 0 && cornerPosition[0] <= 1 && cornerPosition[1]>= 0 && cornerPosition[1] <= 1){
						
						// A hit on the map that is already current is skipped, and the search goes
						// on to the next corner map.
						if(StaticVarRestore.gamePlayO.getCurrentMapIndex() == StaticVarRestore.gamePlayO.getMapArray().indexOf(map)) continue;
						
						//check if cornermap need to load next map or not
						if(!checkToSwitch || cornerMapCurrentId != StaticVarRestore.gamePlayO.getMapArray().indexOf(map)){
							mapswitch = true;
							StaticVarRestore.gamePlayO.setCurrentMapIndex(StaticVarRestore.gamePlayO.getMapArray().indexOf(map));
							cornerMapCurrentId = StaticVarRestore.gamePlayO.getMapArray().indexOf(map);
						}
						// The first corner map containing the point ends the search, whether or
						// not it switched.
						break; 
					}
				}
			
			
			if(mapswitch){
				mapSwitch = true;
				
				// Posted with no delay, unlike the marker-based checkMapSwitch.
				handler.post(new Runnable(){

					@Override
					public void run() {
						if(!mapSwitchStart){
							mapSwitchStart = true;
							
							executeMapSwitch(onSwitch);
						}
					}
					
				});
			}


		
		return mapswitch;
	}
	
	public boolean checkGpsMapSwitch(final int markerId, PositioningAfterSwitch onSwitch){
	
			if(StaticVarRestore.gamePlayO==null) return false;
			if(StaticVarRestore.gamePlayO.getMapArray() == null) return false;
			
			boolean mapswitch = false;
			for(MapObject m : StaticVarRestore.gamePlayO.getMapArray()){
				if(m.getMapId() != StaticVarRestore.gamePlayO.getMap().getMapId()){
					if(m.containsMarkerWithNoBeacon(markerId) && StaticVarRestore.gamePlayO.getCurrentMapIndex() != StaticVarRestore.gamePlayO.getMapArray().indexOf(m)){
						// A marker the user is already on does not switch maps, but it still ends
						// the search.
						if(markerId != StaticVarRestore.gamePlayO.getCurrentUserMarkerId()){
							mapswitch = true;
							StaticVarRestore.gamePlayO.setCurrentMapIndex(StaticVarRestore.gamePlayO.getMapArray().indexOf(m));
						}
						
						break;
					}
				}
			}
			
			if(mapswitch){

				mapSwitch = true;
				disableInitialCenter = true;
				
				
				handler.post(new Runnable(){

					@Override
					public void run() {
						if(!mapSwitchStart){
							mapSwitchStart = true;
							
							executeMapSwitch(onSwitch);
						}
					}
					
				});
			}


		
		return mapswitch;
	}

	private void handlePuzzleFinish(final boolean upload){
		

		final AfterRecordUpload afterRecordUpload = new AfterRecordUpload(){

			@Override
			public void onUpload(boolean success) {
				if(isFinishing()) return;
				
				closeProgressDialog();
				
				if(success){
					try{
						String lang = "";
						String userToken = "";
						
						UserObject user = StaticVarRestore.getUser(GameMap.this);
						if(user != null) userToken = user.getUserToken();

						// With no game loaded, guide_id is sent as -1.
						int game_id = -1;
						if (StaticVarRestore.gamePlayO != null) game_id = StaticVarRestore.gamePlayO.getGameId();

						// The locale setting maps 0 to tw, 1 to en, 2 to jp and anything else to
						// tw. A non-numeric setting throws and ends in the error toast below.
						int languageIndex = Integer.valueOf(LocationUtils
								.getLocaleSetting());
						if (languageIndex == 0) {
							lang = "tw";
						} else if (languageIndex == 1) {
							lang = "en";
						} else if (languageIndex == 2) {
							lang = "jp";
						} else {
							lang = "tw";
						}
						String url = "https://app.example/museum/puzzle/team/finish/view?user_token=" + userToken + "&guide_id="
								+ Integer.toString(game_id) + "&language=" + lang;

						Intent fillTeamIntent = new Intent(GameMap.this, TeamWaitingView.class);
						fillTeamIntent.putExtra("spot_video_id", url);
						fillTeamIntent.putExtra("cancel", false);
						startActivityForResult(fillTeamIntent,102);
						
						
						
					}catch(Exception e){
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								Toast.makeText(GameMap.this,R.string.error_msg , Toast.LENGTH_SHORT).show();
							}
							
						});
					}
				}else{
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							if(puzzleUploadDialog != null) puzzleUploadDialog.dismiss();
							puzzleUploadDialog = SystemDialog.systemMessageDialog(GameMap.this, getString(R.string.notice), getString(R.string.puzzle_record_retry), 
									getString(R.string.retry), R.color.blue, new SystemDialog.SystemDialogMethod(){

										@Override
										public void systemDialogOnClick() {
											// A retry shows the finish dialog again, and pressing
											// it re-runs the upload. Cancel leaves the record
											// unsent.
											handlePuzzleFinish(true);
										}
										
									}, getString(R.string.cancel), R.color.gray14, new SystemDialog.SystemDialogMethod(){

										@Override
										public void systemDialogOnClick() {

										}
										
									});
							puzzleUploadDialog.show();
						}
						
					});
				}
			}
			
		};
		
		if(puzzleFinishDialog != null) puzzleFinishDialog.dismiss();
		puzzleFinishDialog = PuzzleDialog.PuzzleShortDialog(this, getString(R.string.puzzle_all_clear_title), 
				R.color.orange_dialog, getString(R.string.puzzle_all_clear_content), 
				R.color.gray14, null, 
				R.drawable.image_dialog_ottergame_congratulation, 
				R.string.got_it, new PuzzleDialog.DialogMethod(){
					@Override
					public void dialogOnClick() {
						showProgressDialog();
						uploadPuzzleRecord(upload,afterRecordUpload);
					}});
		// The dialog cannot be cancelled, so leaving it always goes through the button that starts
		// the upload.
		puzzleFinishDialog.setCancelable(false);
		if(puzzleFinishDialog != null) puzzleFinishDialog.show();
	}

	private void checkPuzzleNew(){
		//change puzzle status and record begin time
		int gameId = StaticVarRestore.gamePlayO.getGameId();
		Puzzle puzzle = CallDBSQLMethod.getPuzzleData(gameId);
		// puzzle_new moves from 0 to 1 only once, so the start_game record is written once per
		// game.
		if(puzzle != null && puzzle.getPuzzleNew() == 0){
			ContentValues puzzleValue = new ContentValues();
			puzzleValue.put("puzzle_new", 1);
			CallDBSQLMethod.UpdateDataBaseData(this, puzzleValue, "puzzle_data", "guide_id = " + gameId);
			
			ContentValues puzzleRecordV = new ContentValues();
			puzzleRecordV.put("puzzle_id", puzzle.getId());
			puzzleRecordV.put("guide_id", gameId);
			UserObject user = StaticVarRestore.getUser(this);
			// With no user, the record is stored with user_id -1.
			long userId=-1;
			if(user != null) userId = user.getUserId();
			else{
				CallDBSQLMethod.getUserTokenData(this);
				if(user != null) userId = user.getUserId();
			}
			puzzleRecordV.put("user_id", userId);
			// The time is formatted in the device's local time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			puzzleRecordV.put("time", format.format(new Date()));
			puzzleRecordV.put("type", "start_game");
			CallDBSQLMethod.InsertDataBaseData(this, "puzzle_record_data", puzzleRecordV);
		}
	}
	
	private void checkPuzzleFinish(){
		//finish the puzzle once every stage is finished and none has the old answer status
		if(StaticVarRestore.gamePlayO == null) return;

		ArrayList<StagePlayObject> stageList = StaticVarRestore.gamePlayO.getStageList();
		Puzzle puzzle = StaticVarRestore.gamePlayO.getPuzzle();

		
		// An empty stage list leaves clear true. The finish step then still runs once, while
		// getPuzzleFinish is 0.
		boolean clear = true;
		for(StagePlayObject stage : stageList){
			if(stage.getStageFinish()){
				if(stage.getTmAnswerStatusOld()) {
					clear = false;
					break;
				}

				
			}else{
				clear = false;
				break;
			}
		}

		if(clear && puzzle.getPuzzleFinish() == 0) handlePuzzleFinish(true);
	}

	
	interface AfterRecordUpload{
		void onUpload(boolean success);
	}
}
