package com.lorrelin.jinsha.map;

import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.hardware.SensorEventListener;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.TargetListAdapter;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.object.ActivityObject;
import com.lorrelin.jinsha.object.ConversationDialogOld;
import com.lorrelin.jinsha.object.EventView;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.PuzzleItem;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.StampObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.SoundPlayer;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.TileView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GameMap extends ImmersiveActivity implements SensorEventListener {


	static int lastStage = -1;
	public static boolean isStageFinish = false;

	TargetListAdapter mTargetAdapter;
	Vibrator vib;
	Dialog locationHintDialog;
	StagePlayObject nextStage;
	boolean puzzle;
	EventView eventView;
	ArrayList<ImageView> markerList;
	HashMap<ImageView, Integer> markerMap;
	ConversationDialogOld talkDialog;
	boolean repeatDetectFinishedSpot;
	boolean directTrigger;
	boolean switchMap;
	boolean mapSwitchStart;
	boolean onPause;


	/**
	 * Handles a detected marker without checking sequence order. Every stage with this marker id
	 * is processed in list order. In puzzle mode, the early return on a spot not open for
	 * detection ends the whole scan, not just that spot.
	 */
	public void triggerBeaconEventWithoutSequence(int markerId) {
		if (StaticVarRestore.gamePlayO != null
				&& StaticVarRestore.gamePlayO.getStageList() != null) {
			for (StagePlayObject spot : StaticVarRestore.gamePlayO.getStageList()) {
				if (spot.getMarkerId() == markerId) {
					//解謎模式只接受已開放偵測的點
					if (puzzle && !spot.getForDetectionOld()) {
						return;
					}
					StaticVarRestore.gamePlayO.setCurrentStage(spot.getStageId());
					boolean trigger;
					if (puzzle) {
						// In puzzle mode an answered spot keeps firing after it is finished.
						// Otherwise a finished spot fires only when repeatDetectFinishedSpot is
						// set.
						trigger = spot.getTmAnswerStatusOld() || !spot.getStageFinish()
								|| repeatDetectFinishedSpot;
					} else {
						trigger = !spot.getStageFinish() || repeatDetectFinishedSpot;
					}
					//對話框顯示中時只有直接觸發才處理
					if (talkDialog != null && talkDialog.getDialogShowStatus() && trigger) {
						trigger = directTrigger;
					}
					if (StaticVarRestore.gamePlayO.getActivityList() != null) {
						checkActivityStatus(spot.getActivityId(), spot.getStampId());
					}
					if (trigger) {
						int stageId = spot.getStageId();
						// This is the first arrival at an unfinished puzzle spot. It shows the
						// spot in the target list, stores answer status 1, and logs
						// "location_first_arrived" when the puzzle has an item for this spot.
						if (puzzle && !spot.getStageFinish()) {
							spot.setIsShowing(true);
							mTargetAdapter.filterShowingList();
							nextStage = null;
							// Stage ids are used as list indexes. nextStage is the entry after
							// this one, or null at the last stage. For example, stageId 4 in a
							// list of 5 leaves it null.
							if (StaticVarRestore.gamePlayO.getStageList().size() > stageId + 1) {
								nextStage = StaticVarRestore.gamePlayO.getStageList()
										.get(stageId + 1);
							}
							spot.setTmAnswerStatusOld(true);
							ContentValues cv = new ContentValues();
							cv.put("stage_answer_status", 1);
							CallDBSQLMethod.UpdateDataBaseData(this, cv, "user_game_stage_record", "game_id = " + StaticVarRestore.gamePlayO.getGameId() + " AND spot_key_id = " + spot.getSpotKeyId());
							PuzzleItem item = StaticVarRestore.gamePlayO.getPuzzle()
									.getItemBySpot(spot.getSpotKeyId());
							if (item != null) {
								ContentValues record = new ContentValues();
								record.put("puzzle_id", item.getPuzzleId());
								record.put("puzzle_item_id", item.getId());
								record.put("guide_id", item.getGuideId());
								record.put("spot_key_id", item.getSpotKeyId());
								UserObject user = StaticVarRestore.getUser(this);
								// If no user is available, -1 is stored as user_id.
								long userId = -1L;
								if (user != null) {
									userId = user.getUserId();
								} else {
									CallDBSQLMethod.getUserTokenData(this);
									if (user != null) {
										userId = user.getUserId();
									}
								}
								record.put("user_id", userId);
								record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
								record.put("type", "location_first_arrived");
								CallDBSQLMethod.InsertDataBaseData(this, "puzzle_record_data", record);
							}
							updateHint(null);
							updateAnswer(spot, new ConversationDialogOld.OnAnswerSend() {
								@Override
								public void onSend() {
									sendAnswer(spot);
								}
							});
						}
						// lastStage is static, so the stage whose dialog was last opened is not
						// opened again, even by another instance of this activity.
						if (stageId == lastStage) {
							return;
						}
						if (StaticVarRestore.gamePlayO.getStageList().size() >= spot.getStageId() + 1
								&& lastStage != spot.getStageId()) {
							if (onPause) {
								triggerBackgroundNotify();
							}
							callStageDialog(spot.getStageId(), 1, spot.getStageFinish());
							// Sequential games move gameStep forward by one only when the
							// triggered stage is the step being waited on. For example, triggering
							// step 2 sets gameStep to 3.
							if (StaticVarRestore.gamePlayO.getGameStageSequence()
									&& StaticVarRestore.gamePlayO.getCurrentStage() == StaticVarRestore.gamePlayO.getGameStep()
									&& StaticVarRestore.gamePlayO.getCurrentStage() < StaticVarRestore.gamePlayO.getStageList().size()) {
								StaticVarRestore.gamePlayO.setGameStep(StaticVarRestore.gamePlayO.getCurrentStage() + 1);
							}
							// Marker icons are left alone while a map switch has started.
							if (!mapSwitchStart) {
								setMapMarkerComplete(StaticVarRestore.gamePlayO.getCurrentStage());
							}
						}
					}
					// This runs for each matching spot even when trigger is false. So the current
					// stage is always marked finished, and onActivityResult(1, -1, null) is always
					// called.
					isStageFinish = true;
					StaticVarRestore.gamePlayO.getStageList()
							.get(StaticVarRestore.gamePlayO.getCurrentStage()).setStageFinish(true);
					onActivityResult(1, -1, null);
				}
			}
		}
	}

	/**
	 * Uses the same matching as checkActivityStatus in any mode. It also posts a clue toast to the
	 * UI thread for each stamp newly finished.
	 */
	private void checkPuzzleActivityStatus(int activityId, int stampId) {
		if (StaticVarRestore.gamePlayO.getActivityList() != null) {
			if (StaticVarRestore.gamePlayO.getActivityList().size() > 0) {
				for (ActivityObject activity : StaticVarRestore.gamePlayO
						.getActivityList()) {
					if (activity.getId() == activityId
							&& activity.getStampList() != null) {
						for (StampObject stamp : activity.getStampList()) {
							if (stamp.getId() == stampId && !stamp.getFinish()) {
								stamp.setFinish(true);
								if (eventView == null) {
									initialEvent(false);
								}
								eventView.checkStampStatus(
										StaticVarRestore.gamePlayO
												.getActivityList(),
										GameMap.this);
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.clue_obtain, Toast.LENGTH_LONG).show();
									}
								});
							}
						}

					}
				}
			}
		}
	}
	/**
	 * Outside puzzle mode, this marks every unfinished stamp with this id in the matching activity
	 * as finished. It creates the event view if needed before refreshing it. In puzzle mode it
	 * does nothing.
	 */
	private void checkActivityStatus(int activityId, int stampId) {
		if (!puzzle) {
			if (StaticVarRestore.gamePlayO.getActivityList() != null) {
				if (StaticVarRestore.gamePlayO.getActivityList().size() > 0) {
					for (ActivityObject activity : StaticVarRestore.gamePlayO
							.getActivityList()) {
						if (activity.getId() == activityId
								&& activity.getStampList() != null) {
							for (StampObject stamp : activity.getStampList()) {
								if (stamp.getId() == stampId
										&& !stamp.getFinish()) {
									stamp.setFinish(true);
									if (eventView == null) {
										initialEvent(false);
									}
									eventView.checkStampStatus(
											StaticVarRestore.gamePlayO
													.getActivityList(),
											GameMap.this);
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Finds the marker view for the stage at this index. If no view matches, nothing changes. The
	 * bitmap is set on the UI thread, so this may be called from another thread.
	 */
	public void setMapMarkerComplete(int stage) {
		boolean isCurrentTarget = false;
		boolean puzzleStageFinished = false;
		int index = -1;
		for (ImageView markers : markerList) {
			if (StaticVarRestore.gamePlayO.getStageList().get(stage)
					.getMarkerId() == markerMap.get(markers).intValue()) {
				index = markerList.indexOf(markers);

				if (StaticVarRestore.gamePlayO.getCurrentTargetMarkerId() == markerMap
						.get(markers).intValue()) {
					isCurrentTarget = true;
				}
				if (puzzle) {
					puzzleStageFinished = StaticVarRestore.gamePlayO
							.getStageList().get(stage).getTmAnswerStatusOld();
				}
				break;
			}
		}
		if (index >= 0) {
			final boolean fIsCurrentTarget = isCurrentTarget;
			final boolean fPuzzleStageFinished = puzzleStageFinished;
			final int finalIndex = index;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The current target is drawn larger, at 24x30 dp instead of 20x25 dp. In
					// puzzle mode an answered stage shows the normal icon rather than the cleared
					// one.
					if (fIsCurrentTarget) {
						int image = R.drawable.icon_spot_otter_cleared_selected;
						if (puzzle) {
							if (fPuzzleStageFinished) {
								image = R.drawable.icon_spot_otter_normal_selected;
							}
						}
						markerList
								.get(finalIndex)
								.setImageBitmap(
										BitmapUtils
												.scaleBitmap(
														(int) BitmapUtils
																.convertDpToPixel(
																		GameMap.this,
																		24),
														(int) BitmapUtils
																.convertDpToPixel(
																		GameMap.this,
																		30),
														GetRecyclableBitmap
																.img_catch(
																		GameMap.this,
																		image)));
					} else {
						int image = R.drawable.icon_spot_otter_cleared;
						if (puzzle) {
							if (fPuzzleStageFinished) {
								image = R.drawable.icon_spot_otter_normal;
							}
						}
						markerList
								.get(finalIndex)
								.setImageBitmap(
										BitmapUtils
												.scaleBitmap(
														(int) BitmapUtils
																.convertDpToPixel(
																		GameMap.this,
																		20),
														(int) BitmapUtils
																.convertDpToPixel(
																		GameMap.this,
																		25),
														GetRecyclableBitmap
																.img_catch(
																		GameMap.this,
																		image)));
					}
				}
			});

		}
	}

	private void initialVibrate() {
		vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	}

	/**
	 * Rebuilds markerList and markerMap from scratch, so marker views created earlier are no
	 * longer tracked. The first pass opens stage 0 for detection, hides unfinished stages and
	 * shows finished ones.
	 */
	public void addPuzzleMarker(TileView tileView) {
		markerMap = new HashMap<>();
		markerList = new ArrayList<>();
		boolean hasLastEntity = false;
		StagePlayObject lastStage = null;
		for (StagePlayObject spot : StaticVarRestore.gamePlayO.getStageList()) {
			if (spot.getStageId() == 0) {//第一關開放偵測
				if (!spot.getStageFinish()) {
					if (!spot.getForDetectionOld()) {
						spot.setForDetectionOld(true);
						ContentValues cv = new ContentValues();
						cv.put("stage_for_detection", 1);
						CallDBSQLMethod.UpdateDataBaseData(this, cv, "user_game_stage_record", "game_id = " + StaticVarRestore.gamePlayO.getGameId() + " AND spot_key_id = " + spot.getSpotKeyId());
					}
				}
			}
			if (!spot.getStageFinish()) {
				spot.setIsShowing(false);
				if (!hasLastEntity) {
					//取最前面可偵測的未完成關卡
					if (lastStage != null) {
						if (spot.getStageId() < lastStage.getStageId()) {
							if (spot.getForDetectionOld()) {
								lastStage = spot;
							}
						}
					} else {
						if (spot.getForDetectionOld()) {
							lastStage = spot;
						}
					}

				}
			} else {
				spot.setIsShowing(true);
				// Once a finished, answered stage is met, it becomes lastStage. Later unfinished
				// stages can no longer replace it, though a later answered one still does.
				if (spot.getTmAnswerStatusOld()) {
					hasLastEntity = true;
					if (StaticVarRestore.gamePlayO.getStageList().size() > spot
							.getStageId() + 1) {
						nextStage = StaticVarRestore.gamePlayO.getStageList()
								.get(spot.getStageId() + 1);
					}
					updateHint(null);
					lastStage = spot;
					updateAnswer(spot, new ConversationDialogOld.OnAnswerSend() {
						@Override
						public void onSend() {
							sendAnswer(spot);
							talkDialog.requestFocus();
						}
					});


				}
			}
		}

		// Each map marker gets one view. It takes the icon of the first showing stage with that
		// marker id. If no stage is showing, it has no image.
		for (MapMarkerObject marker : StaticVarRestore.gamePlayO.getMap()
				.getMapMarkerList()) {
			ImageView newMarker = new ImageView(this);
			newMarker.setLayoutParams(new ViewGroup.LayoutParams((int) BitmapUtils
					.convertDpToPixel(this, 20), (int) BitmapUtils
					.convertDpToPixel(this, 25)));
			for (StagePlayObject spot : StaticVarRestore.gamePlayO
					.getStageList()) {
				if (spot.getMarkerId() == marker.getMarkerId()
						&& spot.getIsShowing()) {
					// The cleared icon marks a stage that is finished but not yet answered.
					if (spot.getStageFinish() && !spot.getTmAnswerStatusOld()) {
						newMarker
								.setImageBitmap(BitmapUtils
										.scaleBitmap(
												(int) BitmapUtils
														.convertDpToPixel(
																this, 20),
												(int) BitmapUtils
														.convertDpToPixel(
																this, 25),
												GetRecyclableBitmap
														.img_catch(this,
																R.drawable.icon_spot_otter_cleared)));
					} else {
						newMarker
								.setImageBitmap(BitmapUtils
										.scaleBitmap(
												(int) BitmapUtils
														.convertDpToPixel(
																this, 20),
												(int) BitmapUtils
														.convertDpToPixel(
																this, 25),
												GetRecyclableBitmap
														.img_catch(
																this,
																R.drawable.icon_spot_otter_normal)));
					}
					break;
				}
			}
			markerList.add(newMarker);
			// The view-to-marker-id map is what setMapMarkerComplete uses to find a stage's view.
			markerMap.put(newMarker, marker.getMarkerId());
			tileView.addMarker(markerList.get(markerList.size() - 1),
					marker.getMarkerLeft(), marker.getMarkerTop());
		}
		boolean puzzleFinish = CallDBSQLMethod.getPuzzleData(
				StaticVarRestore.gamePlayO.getGameId()).getPuzzleFinish() == 1;
		// The location hint is shown only while the puzzle is unfinished and a target stage
		// exists. switchMap stays true afterwards, so the dialog and sound play once.
		if (!puzzleFinish) {

			if (lastStage != null) {
				updateHint(lastStage);
				updateAnswer(null, null);
				if (!switchMap) {
					if (locationHintDialog != null) {
						locationHintDialog.show();
						SoundPlayer.playSound(R.raw.location_hint);
					}
				}
				switchMap = true;
			}
		}

	}

}
