package com.lorrelin.jinsha.map;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.TargetListAdapter;
import com.lorrelin.jinsha.bitmap.BitmapDecoderFile;
import com.lorrelin.jinsha.dialog.PuzzleDialog;
import com.lorrelin.jinsha.object.ConversationDialogOld;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.PuzzleItem;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.TileView;
import com.jalralio.tileview.markers.MarkerEventListener;
import com.jalralio.tileview.paths.DrawablePath;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameMap extends ImmersiveActivity implements SensorEventListener{
	Handler handler;
	TileView tileView;

	TargetListAdapter mTargetAdapter;
	DrawablePath directionPath;
    ImageView onUserLocationClick;
    RelativeLayout tileViewRelative;
	boolean markerClicked;
	boolean centerShow;
	boolean puzzle;
    public static boolean isStageFinish;

    Dialog directOpenSpotDialog;
	ConversationDialogOld talkDialog;
	View gameRewardFrame;
	View locationHintFrame;
	View journalFrame;
	View scoreRankFrame;
	Dialog locationHintDialog;
	ImageView locationHintBtn;
	StagePlayObject nextStage;
	private MarkerEventListener markerEventListener;


	/**
	 * Rebuilds the location hint button for a stage. A null stage, or one already answered, greys
	 * out the button and drops its listener. Otherwise the hint dialog leads to a warning dialog,
	 * then to a dialog that opens the spot directly.
	 */
	private void updateHint(final StagePlayObject mStage) {
		if (mStage != null && !mStage.getTmAnswerStatusOld()) {
			PuzzleItem puzzleItem = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(
					mStage.getSpotKeyId());
			final String hintMsg = puzzleItem.getHintMsg(), hintTitle = puzzleItem.getHintTitle(), hintImg = puzzleItem
					.getHintImg();

			// A finished stage gets no hint dialog. The button is still enabled below, but a click
			// then does nothing.
			if (!mStage.getTmAnswerStatusOld() && !mStage.getStageFinish()) {
				locationHintDialog = PuzzleDialog.PuzzleLongDialog(
                        this, hintTitle, R.color.dialog_blue,
                        hintMsg, R.color.gray14,
                        hintImg, R.drawable.image_dialog_ottergame_locationhint,
                        R.string.got_it, null, -1, null, new PuzzleDialog.DialogMethod() {
                    @Override
                    public void dialogOnClick() {

                        final Dialog dOpenSpotW = PuzzleDialog.PuzzleLongDialog(
                                GameMap.this,
                                getString(R.string.location_hint_warning_title), R.color.dialog_blue,
                                getString(R.string.location_hint_warning_content), R.color.dialog_red,
                                null, R.drawable.image_dialog_ottergame_locationhelp,
                                R.string.puzzle_not_yet, null, R.string.puzzle_open_spot,
                                new PuzzleDialog.DialogMethod() {
                                    @Override
                                    public void dialogOnClick() {
                                        // Any earlier open-spot dialog is dismissed before the
                                        // field is replaced, so no stale dialog stays on screen.
                                        if (directOpenSpotDialog != null) {
                                            directOpenSpotDialog.dismiss();
                                        }
                                        directOpenSpotDialog = PuzzleDialog.PuzzleShortDialog(
                                                GameMap.this,
                                                getString(R.string.open_spot_title),
                                                R.color.dialog_blue,
                                                getString(R.string.open_spot_content),
                                                R.color.gray14,
                                                null,
                                                R.drawable.image_dialog_ottergame_locationhelp,
                                                R.string.got_it,
                                                new PuzzleDialog.DialogMethod() {
                                                    @Override
                                                    public void dialogOnClick() {
                                                        int spotKeyId = mStage.getSpotKeyId();
                                                        // A negative spot key means the stage has no spot,
                                                        // so nothing is opened or recorded.
                                                        if (spotKeyId >= 0) {

                                                            final StagePlayObject spot = StaticVarRestore.gamePlayO
                                                                    .getStageByKeyId(spotKeyId);
                                                            // Read before any state is changed, so the stage
                                                            // dialog in the delayed block gets the finish state
                                                            // the spot had when it was opened.
                                                            boolean spotFinish = spot != null && spot.getStageFinish();

                                                            if (spot != null) {
                                                                // In puzzle mode only spots flagged for detection
                                                                // can be opened. For any other spot this return
                                                                // skips every step below, including the show_spot
                                                                // record.
                                                                if (puzzle && !spot.getForDetectionOld()) {
                                                                    return;
                                                                }

                                                                StaticVarRestore.gamePlayO.setCurrentStage(spot.getStageId());

                                                                // Only an unfinished spot in puzzle mode is marked
                                                                // as answered. That is kept in memory and in
                                                                // user_game_stage_record, and a
                                                                // location_first_arrived record is written. A
                                                                // finished spot skips straight to marker, map and
                                                                // dialog handling.
                                                                if (puzzle && !spotFinish) {
                                                                    spot.setIsShowing(true);
                                                                    mTargetAdapter.filterShowingList();
                                                                    nextStage = null;
                                                                    // The stage list is indexed by stage id, so the next
                                                                    // stage sits at stageId + 1. nextStage stays null
                                                                    // when the opened spot is the last one.
                                                                    if (StaticVarRestore.gamePlayO.getStageList().size() > spot.getStageId() + 1) {
                                                                        nextStage = StaticVarRestore.gamePlayO.getStageList().get(spot.getStageId() + 1);
                                                                    }
                                                                    spot.setTmAnswerStatusOld(true);
                                                                    ContentValues cvToInsert = new ContentValues();
                                                                    cvToInsert.put("stage_answer_status", 1);
                                                                    CallDBSQLMethod.UpdateDataBaseData(
                                                                            GameMap.this,
                                                                            cvToInsert,
                                                                            "user_game_stage_record",
                                                                            "game_id = "
                                                                                    + StaticVarRestore.gamePlayO.getGameId()
                                                                                    + " AND spot_key_id = "
                                                                                    + spot.getSpotKeyId());
                                                                    PuzzleItem item = StaticVarRestore.gamePlayO
                                                                            .getPuzzle().getItemBySpot(
                                                                                    spot.getSpotKeyId());
                                                                    if (item != null) {
                                                                        // put data into database
                                                                        ContentValues cv = new ContentValues();
                                                                        cv.put("puzzle_id",
                                                                                item.getPuzzleId());
                                                                        cv.put("puzzle_item_id",
                                                                                item.getId());
                                                                        cv.put("guide_id",
                                                                                item.getGuideId());
                                                                        cv.put("spot_key_id",
                                                                                item.getSpotKeyId());
                                                                        // -1 is stored as the user id when no user object is
                                                                        // available.
                                                                        long userId = -1;
                                                                        final UserObject mUser = StaticVarRestore
                                                                                .getUser(GameMap.this);
                                                                        if (mUser != null) {
                                                                            userId = mUser.getUserId();
                                                                        } else {
                                                                            CallDBSQLMethod
                                                                                    .getUserTokenData(GameMap.this);
                                                                            if (mUser != null) {
                                                                                userId = mUser
                                                                                        .getUserId();
                                                                            }
                                                                        }
                                                                        cv.put("user_id", userId);
                                                                        cv.put("time",
                                                                                new SimpleDateFormat(
                                                                                        "yyyy-MM-dd HH:mm:ss")
                                                                                        .format(new Date()));
                                                                        cv.put("type",
                                                                                "location_first_arrived");
                                                                        CallDBSQLMethod
                                                                                .InsertDataBaseData(
                                                                                        GameMap.this,
                                                                                        "puzzle_record_data",
                                                                                        cv);
                                                                    }

                                                                    // Passing null disables the hint button, because
                                                                    // this spot no longer needs a hint.
                                                                    updateHint(null);
                                                                    updateAnswer(spot, new ConversationDialogOld.OnAnswerSend() {
                                                                        @Override
                                                                        public void onSend() {
                                                                            sendAnswer(spot);
                                                                        }
                                                                    });
                                                                }
                                                                // Only markers on the map currently shown are set to
                                                                // complete.
                                                                if (StaticVarRestore.gamePlayO.getMap()
                                                                        .containsMarker(spot.getMarkerId())) {
                                                                    setMapMarkerComplete(spot.getStageId());
                                                                }

                                                                // check activity status
                                                                if (StaticVarRestore.gamePlayO.getActivityList() != null) {
                                                                    checkActivityStatus(
                                                                            spot.getActivityId(),
                                                                            spot.getStampId());
                                                                }
                                                                // get current stage's marker id
                                                                final int markerId = spot
                                                                        .getMarkerId();
                                                                // get markerId's mapId
                                                                int mapIndex = 0, openMapId = -1;
                                                                // mapIndex counts the maps passed before the one
                                                                // holding the marker, so on a match it is that map's
                                                                // position in the map array.
                                                                for (MapObject m : StaticVarRestore.gamePlayO
                                                                        .getMapArray()) {
                                                                    if (m.containsMarker(markerId)) {
                                                                        openMapId = m.getMapId();
                                                                        break;
                                                                    }
                                                                    mapIndex++;
                                                                }
                                                                // The flag is set before onActivityResult is called
                                                                // directly with request code 1 and type "show_spot",
                                                                // so that handler sees the stage as finished.
                                                                isStageFinish = true;
                                                                Intent intent = new Intent();
                                                                intent.putExtra("type",
                                                                        "show_spot");
                                                                GameMap.this.onActivityResult(
                                                                        1, Activity.RESULT_OK,
                                                                        intent);
                                                                // if not the
                                                                // same map
                                                                if (StaticVarRestore.gamePlayO.getMap()
                                                                        .getMapId() != openMapId) {
                                                                    // The current map is switched before the delayed
                                                                    // block runs, because that block reads getMap() to
                                                                    // look up the marker position.
                                                                    StaticVarRestore.gamePlayO
                                                                            .setCurrentMapIndex(mapIndex);
                                                                    executeMapSwitch();
                                                                }

                                                                // The stage dialog, path, selection and framing run
                                                                // one second later. The isFinishing check stops them
                                                                // from touching views once the activity is closing.
                                                                handler.postDelayed(
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (isFinishing()) {
                                                                                    return;
                                                                                }

                                                                                callStageDialog(
                                                                                        spot.getStageId(),
                                                                                        1,
                                                                                        spotFinish);
                                                                                setUpMapPath(spot
                                                                                        .getStageId());
                                                                                updateSelectedMarker(
                                                                                        false,
                                                                                        markerId);
                                                                                if (tileView != null) {
                                                                                    MapMarkerObject marker = StaticVarRestore.gamePlayO
                                                                                            .getMap()
                                                                                            .getMarkerObject(
                                                                                                    markerId);
                                                                                    if (marker != null) {
                                                                                        frameTo(marker.getMarkerLeft(),
                                                                                                marker.getMarkerTop());
                                                                                    }
                                                                                }
                                                                                setUserMarker(markerId);
                                                                                // A -1 value and the "skip" type mark this arrival
                                                                                // as opened through the hint rather than reached on
                                                                                // site.
                                                                                saveMarkerRecord(markerId, -1, "skip");
                                                                            }
                                                                        }, 1000);
                                                            }


                                                            // put data into database
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // This record is written for any non-negative spot
                                                                    // key, even when no stage matches it. It is written
                                                                    // on a worker thread so the insert does not block
                                                                    // the UI.
                                                                    ContentValues cv = new ContentValues();
                                                                    cv.put("puzzle_item_id", puzzleItem.getId());
                                                                    cv.put("puzzle_id", puzzleItem.getPuzzleId());
                                                                    cv.put("guide_id", puzzleItem.getGuideId());
                                                                    cv.put("spot_key_id", puzzleItem.getSpotKeyId());
                                                                    long userId = -1;
                                                                    final UserObject mUser = StaticVarRestore
                                                                            .getUser(GameMap.this);
                                                                    if (mUser != null) {
                                                                        userId = mUser.getUserId();
                                                                    } else {
                                                                        CallDBSQLMethod
                                                                                .getUserTokenData(GameMap.this);
                                                                        if (mUser != null) {
                                                                            userId = mUser
                                                                                    .getUserId();
                                                                        }
                                                                    }
                                                                    cv.put("user_id", userId);
                                                                    cv.put("time",
                                                                            new SimpleDateFormat(
                                                                                    "yyyy-MM-dd HH:mm:ss")
                                                                                    .format(new Date()));
                                                                    cv.put("type",
                                                                            "show_spot");
                                                                    CallDBSQLMethod
                                                                            .InsertDataBaseData(
                                                                                    GameMap.this,
                                                                                    "puzzle_record_data",
                                                                                    cv);
                                                                }
                                                            }).start();
                                                        }
                                                    }
                                                }

                                        );
                                        directOpenSpotDialog.setCancelable(false);
                                        if (directOpenSpotDialog != null) {
                                            directOpenSpotDialog.show();
                                        }
                                    }
                                }, null);
                        if (dOpenSpotW != null) {
                            dOpenSpotW.show();
                        }
                    }
				});
			} else {
				locationHintDialog = null;
			}

			// The listener captures this stage's puzzle item. It is replaced on every call, so
			// clicks always log the latest stage.
			locationHintBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (locationHintDialog != null) {
						// Dismissing first means a click while the dialog is open re-shows it
						// instead of stacking a second one. Every click logs a location_hint_click
						// record on a worker thread.
						locationHintDialog.dismiss();
						locationHintDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// put data into database
								ContentValues cv = new ContentValues();
								cv.put("puzzle_item_id", puzzleItem.getId());
								cv.put("puzzle_id", puzzleItem.getPuzzleId());
								cv.put("guide_id", puzzleItem.getGuideId());
								cv.put("spot_key_id", puzzleItem.getSpotKeyId());
								long userId = -1;
								final UserObject mUser = StaticVarRestore.getUser(GameMap.this);
								if (mUser != null) {
									userId = mUser.getUserId();
								} else {
									CallDBSQLMethod.getUserTokenData(GameMap.this);
									if (mUser != null) {
										userId = mUser.getUserId();
									}
								}
								cv.put("user_id", userId);
								cv.put("time", new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss").format(new Date()));
								cv.put("type", "location_hint_click");
								CallDBSQLMethod.InsertDataBaseData(GameMap.this,
										"puzzle_record_data", cv);
							}
						}).start();
					}
				}
			});

			locationHintFrame.setAlpha(1);
			locationHintBtn.setEnabled(true);
		} else {
			locationHintBtn.setOnClickListener(null);
			locationHintFrame.setAlpha(0.5f);
			locationHintBtn.setEnabled(false);
		}
	}

    /**
     * Does nothing when no conversation dialog exists. The second callback hides the soft keyboard
     * after an answer is sent.
     */
    private void updateAnswer(StagePlayObject mStage, ConversationDialogOld.OnAnswerSend onSend) {
		if (talkDialog != null) {
			talkDialog.setPuzzleAnswer(mStage, onSend, new ConversationDialogOld.OnAnswerSend() {
				@Override
				public void onSend() {
					hideSoftKeyboard();
				}
			});
		}
	}


	// ----- TileView -----
	@SuppressWarnings("deprecation")
	private void initialTileView(boolean needFrameTo) {
		tileView = new TileView(GameMap.this);

		// The TileView is created before this check, so the field is non-null even when there is
		// no map. In that case it is never sized or added to the layout.
		if (StaticVarRestore.gamePlayO.getMap() == null) {
			return;
		}
		tileView.setSize((int) StaticVarRestore.gamePlayO.getMap().getMapWidth(), (int) StaticVarRestore.gamePlayO
				.getMap().getMapHeight());
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		tileView.setLayoutParams(rllp);

		tileView.setCacheEnabled(false);

		tileView.setTileDecoder(new BitmapDecoderFile());
		tileView.setDownsampleDecoder(new BitmapDecoderFile());
		// Common prefix for this map's image files, built from the game id and the map id.
		final String prePath = "file://" + Constant.IMAGE_FOLDER_PATH + Integer.toString(StaticVarRestore.gamePlayO.getGameId())
				+ Constant.MAP_LAYER_FOLDER_PATH + Integer.toString(StaticVarRestore.gamePlayO.getMap().getMapId());
		// One detail level per zoom step (1, 0.5, 0.25, 0.125). Each level reads tiles from a
		// folder named by scale times 1000, and TileView fills in %col% and %row%. All levels
		// share one downsample image.
		tileView.addDetailLevel(1f, prePath + Constant.MAP_CROP_FOLDER_PATH + "1000/%col%_%row%.jpg",
				prePath + Constant.MAP_DOWNSAMPLE_FOLDER_PATH + "downSample.jpg");
		tileView.addDetailLevel(0.5f, prePath + Constant.MAP_CROP_FOLDER_PATH + "500/%col%_%row%.jpg",
				prePath + Constant.MAP_DOWNSAMPLE_FOLDER_PATH + "downSample.jpg");
		tileView.addDetailLevel(0.25f, prePath + Constant.MAP_CROP_FOLDER_PATH + "250/%col%_%row%.jpg",
				prePath + Constant.MAP_DOWNSAMPLE_FOLDER_PATH + "downSample.jpg");
		tileView.addDetailLevel(0.125f, prePath + Constant.MAP_CROP_FOLDER_PATH + "125/%col%_%row%.jpg",
				prePath + Constant.MAP_DOWNSAMPLE_FOLDER_PATH + "downSample.jpg");

		// Relative bounds of 0..1 mean marker and frame coordinates are fractions of the map size.
		tileView.defineRelativeBounds(0, 0, 1, 1);
		// Offsets of -0.5 and -1 put each marker's bottom centre on its point.
		tileView.setMarkerAnchorPoints(-0.5f, - 1f);
		tileView.addMarkerEventListener(markerEventListener);
		// Automatic fitting is off because the scale limits and starting scale are set by hand
		// below.
		tileView.setScaleToFit(false);
		addPuzzleMarker(tileView);

		// auto set scale, keep small scale for spot's layout
		double mapRatioW = StaticVarRestore.gamePlayO.getMap().getMapWidth();
		mapRatioW /= (double) StaticVarRestore.screenWidth;
		double mapRatioH = (double) StaticVarRestore.gamePlayO.getMap().getMapHeight();
		mapRatioH /= (double) StaticVarRestore.screenHeight;
		// Smallest zoom that still fits the whole map on screen, taken from the side that
		// overflows more. Example: a 4000x2000 map on a 1000x1000 screen gives ratios 4 and 2, so
		// the limit is 1/4 = 0.25 and the full width fits. It is capped at 1 so a map smaller than
		// the screen never gets a minimum above the maximum of 1.
		double scaleThreshold = (mapRatioW > mapRatioH) ? (1 / mapRatioW) : (1 / mapRatioH);
		scaleThreshold = (scaleThreshold > 1f) ? (1f) : (scaleThreshold);
		tileView.setScaleLimits(scaleThreshold, 1);

		// set up init scale
		double newScale = (mapRatioW > mapRatioH) ? (StaticVarRestore.screenHeight / (double) StaticVarRestore.gamePlayO
				.getMap().getMapHeight()) : (StaticVarRestore.screenWidth / (double) StaticVarRestore.gamePlayO.getMap()
				.getMapWidth());
		// Start by filling the screen along the side that overflows less, leaving the other side
		// to scroll. With the 4000x2000 map on a 1000x1000 screen this is 1000/2000 = 0.5. That is
		// never below the minimum computed above, since 1/ratioH >= 1/ratioW when ratioW > ratioH.
		// The value is clamped to 0..1 because a map smaller than the screen would give more than
		// 1.
		if (newScale < 0) {
			tileView.setScale(0);
		} else if (newScale > 1f) {
			tileView.setScale(1);
		} else {
			tileView.setScale(newScale);
		}

		// Framing to the origin happens only when the caller asks for it.
		if (needFrameTo)
			frameTo(0, 0);

		tileViewRelative.addView(tileView);
		tileView.addTileViewEventListener(new TileView.TileViewEventListener() {
			@Override
			public void onRenderStart() {

			}

			@Override
			public void onRenderComplete() {

			}

			@Override
			public void onZoomStart(double scale) {

			}

			@Override
			public void onZoomComplete(double scale) {

			}

			@Override
			public void onTap(int x, int y) {
				// A tap that comes right after a marker click only clears the flag, so the
				// selection made by the marker survives.
				if (markerClicked) {
					markerClicked = false;
				} else {
					// A tap on empty map clears the current target, then resets the marker
					// highlight and the list selection and removes the direction path.
					if (StaticVarRestore.gamePlayO.getCurrentTargetIndex() != -1) {
						StaticVarRestore.gamePlayO.setCurrentTargetIndex(-1);
						updateSelectedMarker(false, -1);
						mTargetAdapter.setSelected(-1);
						if (tileView != null && directionPath != null) {
							tileView.removePath(directionPath);
						}
						directionPath = null;
					}
				}
			}

			@Override
			public void onDoubleTap(int x, int y) {

			}

            @Override
            public void onFingerDown(int x, int y) {

            }

			@Override
			public void onPinch(int x, int y) {

			}

			@Override
            public void onFingerUp(int x, int y) {

            }

            @Override
			public void onPinchStart(int x, int y) {

			}

			@Override
            public void onPinchComplete(int x, int y) {

            }

            @Override
            public void onDrag(int x, int y) {

            }

			@Override
			public void onDetailLevelChanged() {

			}

			@Override
			public void onScaleChanged(double scale) {

			}

			@Override
			public void onScrollChanged(int x, int y) {

			}

			@Override
			public void onFling(int velocityX, int velocityY, int scroller1, int scroller2) {

			}

			@Override
			public void onFlingComplete(int x, int y) {

			}
		});
	}

	/**
	 * Fades out the overlay frames. centerShow records that the location button was visible, so
	 * showTitleBar brings it back only in that case.
	 */
	private void hideTitleBar() {
		startFadeOutAnimation(locationHintFrame);
		locationHintFrame.setVisibility(View.INVISIBLE);

		if (journalFrame != null) {
			startFadeOutAnimation(journalFrame);
			journalFrame.setVisibility(View.INVISIBLE);
		}

		startFadeOutAnimation(scoreRankFrame);
		scoreRankFrame.setVisibility(View.INVISIBLE);

		startFadeOutAnimation(gameRewardFrame);
		gameRewardFrame.setVisibility(View.INVISIBLE);

		if (onUserLocationClick != null) {
			if (onUserLocationClick.getVisibility() == View.VISIBLE) {
				centerShow = true;
				startFadeOutAnimation(onUserLocationClick);
				onUserLocationClick.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void showTitleBar() {
		startFadeInAnimation(locationHintFrame);
		locationHintFrame.setVisibility(View.VISIBLE);

		if (journalFrame != null) {
			startFadeInAnimation(journalFrame);
			journalFrame.setVisibility(View.VISIBLE);
		}

		startFadeInAnimation(scoreRankFrame);
		scoreRankFrame.setVisibility(View.VISIBLE);

		startFadeInAnimation(gameRewardFrame);
		gameRewardFrame.setVisibility(View.VISIBLE);

		// The location button is restored only if hideTitleBar found it visible.
		if (onUserLocationClick != null && centerShow) {
			startFadeInAnimation(onUserLocationClick);
			onUserLocationClick.setVisibility(View.VISIBLE);
		}
	}

	private void startFadeInAnimation(View view) {
		Animation animation1 = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		// Fade in and fade out both use 300 ms, so showing and hiding take the same time.
		animation1.setDuration(300);
		view.setAnimation(animation1);
		view.animate();
	}

	private void startFadeOutAnimation(View view) {
		Animation animation2 = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		animation2.setDuration(300);
		view.setAnimation(animation2);
		view.animate();
	}

}
