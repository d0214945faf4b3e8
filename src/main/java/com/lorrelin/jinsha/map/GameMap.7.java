package com.lorrelin.jinsha.map;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.ScreenShotFilesMkdirAsynctask;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.jinsha.GameScoreActivity;
import com.lorrelin.jinsha.object.ConversationDialogOld;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.TileView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Map screen on a TileView. Each back press closes one overlay, checked in a fixed order, before
 * the activity is allowed to finish.
 */
public class GameMap extends ImmersiveActivity implements SensorEventListener {
	TileView tileView;
	TextView toolbarTitle, toolbarTextBtn;
	HashMap<ImageView, Integer> markerMap;
	Handler handler;
	ArrayList<ImageView> markerList;
	RelativeLayout cover;
	Bitmap screenCapture;
	boolean onDestroy;
	ConversationDialogOld talkDialog;
	boolean otherActivity;
	View infoView;
	FrameLayout basedFrame;
	StoryBoardListener storyBoardListener;
	View functionPanel;
	int selectedMarkerId;
	View puzzleResultView, storyBoard;
	boolean resultBackward, adViewOn, eventOn;

	private interface StoryBoardListener {
		void onShow();
		void onHide();
	}

	/**
	 * Order: puzzle result, info view, ad view, story board, event view, talk dialog; only when
	 * none is showing does the screen finish and log a "leave_guide" row.
	 */
	private void backAction() {
		hideSoftKeyboard();
		Boolean infoViewOn = false;
		if(infoView != null && infoView.getVisibility() == View.VISIBLE) {
			infoViewOn = true;
		}

		Boolean storyBoardOn = false;
		if(storyBoard != null && storyBoard.getVisibility() == View.VISIBLE) {
			storyBoardOn = true;
		}

		if(puzzleResultView != null && puzzleResultView.getVisibility() == View.VISIBLE) {
			// resultBackward is cleared before the score screen opens, so the next back press just
			// hides the result view.
			if(resultBackward) {
				resultBackward = false;
				Intent resultIntent = new Intent(this, GameScoreActivity.class);
				startActivityForResult(resultIntent, 104);

				// The result view stays visible for 500 ms while the score screen opens; it is
				// checked again because it may be nulled before the runnable runs.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (puzzleResultView != null) {
							puzzleResultView.setVisibility(View.GONE);
						}
					}
				}, 500);
			} else {
				puzzleResultView.setVisibility(View.GONE);
			}
		} else {
			if(infoViewOn) {
				infoView.setVisibility(View.GONE);
				if (StaticVarRestore.gamePlayO.getGameId() == 2526) {
					toolbarTitle.setText(R.string.sidebar_zoo);
				} else if (StaticVarRestore.gamePlayO.getGameId() == 2594) {
					toolbarTitle.setText(R.string.sidebar_festival);
				}
				enableViews(false);
			} else if(adViewOn) {
				hideAdView();
			} else if (storyBoardOn) {
				storyBoard.setVisibility(View.GONE);
				if (StaticVarRestore.gamePlayO.getGameId() == 2526) {
					toolbarTitle.setText(R.string.sidebar_zoo);
				} else if (StaticVarRestore.gamePlayO.getGameId() == 2594) {
					toolbarTitle.setText(R.string.sidebar_festival);
				}
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				enableViews(false);
				mDrawerToggle.syncState();
				if(storyBoardListener != null) {
					storyBoardListener.onHide();
				}
			} else if(eventOn) {
				hideEventView();
			} else {
				if (talkDialog != null && talkDialog.getDialogShowStatus()) {
					talkDialog.setDialogShow(true, 2);
					if (StaticVarRestore.gamePlayO.getGameId() == 2526) {
						toolbarTitle.setText(R.string.sidebar_zoo);
					} else if (StaticVarRestore.gamePlayO.getGameId() == 2594) {
						toolbarTitle.setText(R.string.sidebar_festival);
					}
					toolbarTextBtn.setVisibility(View.GONE);
					enableViews(false);
				} else {
					// The activity starts finishing before the record is written; the insert still
					// uses this activity as its context.
					finishActivity();

					ContentValues cv = new ContentValues();
					cv.put("guide_id", StaticVarRestore.gamePlayO.getGameId());

					// Stays -1 when no user is found.
					long user_id = -1;
					UserObject user = StaticVarRestore.getUser(this);
					if(user != null) {
						user_id = user.getUserId();
					} else {
						CallDBSQLMethod.getUserTokenData(this);
						if(user != null)
							user_id = user.getUserId();
					}
					cv.put("user_id", user_id);

					// Stored as text in the device's default time zone.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					cv.put("time", formatter.format(new java.util.Date()));
					cv.put("type", "leave_guide");

					CallDBSQLMethod.InsertDataBaseData(this, "puzzle_record_data", cv);
				}
			}
		}
	}

	/**
	 * Both flags are set before super.onBackPressed() starts finishing the activity.
	 */
	private void finishActivity() {
		otherActivity = true;
		onDestroy = true;
		super.onBackPressed();
	}

	/**
	 * The system back action is reached only through finishActivity().
	 */
	@Override
	public void onBackPressed() {
		backAction();
	}

	private void captureScreenShot() {
		showProgressDialog();
		//add cover
		cover = new RelativeLayout(this);
		cover.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		cover.setBackgroundColor(ContextCompat.getColor(this, R.color.zxing_transparent));
		// The cover sits over the frame during the capture and is removed in the callback.
		basedFrame.addView(cover);
		// The panel is shown again in the callback whether saving succeeded or not.
		functionPanel.setVisibility(View.GONE);
		screenCapture = loadLargeBitmapFromView(puzzleResultView);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		// Names have one-second resolution, so two captures in the same second get the same name.
		String fileNameString = formatter.format(new Date());
		new ScreenShotFilesMkdirAsynctask(GameMap.this, new ScreenShotFilesMkdirAsynctask.FilesMkdirMethod() {
			@Override
			public void afterFilesMkdir(final String fileUrl) {
				closeProgressDialog();
				functionPanel.setVisibility(View.VISIBLE);
				// "error" is the failure value from the task; no share is offered then.
				if (!fileUrl.equals("error")) {
					Log.d("GameMap", "Picture saved");
					Intent share = new Intent(Intent.ACTION_SEND);
					// share through a FileProvider uri with grant flags on Android 7.0+
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// The path is rebuilt from the screenshot folder plus the last segment of
						// the returned URL.
						String fileName = Constant.SCREENSHOT_FOLDER_PATH + getFileName(Uri.parse(fileUrl));
						Uri imageUri = FileProvider.getUriForFile(GameMap.this, "com.lorrelin.jinsha.provider", new File(fileName));

						share.setType("image/*");
						share.putExtra(Intent.EXTRA_STREAM, imageUri);
						share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					} else {
						String fileName = "file://" + Constant.SCREENSHOT_FOLDER_PATH + getFileName(Uri.parse(fileUrl));

						share.setType("image/*");
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileName));
					}

					startActivity(Intent.createChooser(share, getResources().getString(R.string.share_game)));
				}

				// Both are released on success and on failure.
				screenCapture = null;
				if (cover != null) {
					cover.setVisibility(View.GONE);
					basedFrame.removeView(cover);
					cover = null;
				}

			}
		}, screenCapture, fileNameString);
	}

	/**
	 * ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 view needs about 8.3 MB. A view with zero
	 * width or height makes createBitmap throw.
	 */
	public Bitmap loadLargeBitmapFromView(View v1) {
		Bitmap returnedBitmap = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		int width =v1.getLayoutParams().width;
		int height= v1.getLayoutParams().height;
		v1.layout(0,0,width,height );
		v1.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * Content URIs use the DISPLAY_NAME column. Otherwise, or when no row comes back, the last
	 * path segment is used: "/a/b/shot.png" gives "shot.png". A path with no '/' is returned
	 * whole.
	 */
	public String getFileName(Uri uri) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	public void frameTo(final double x, final double y) {
		// Zero or negative coordinates are ignored.
		if (x > 0 && y > 0) {
			if (tileView != null) {
				// Posted so the slide runs after the view has laid out.
				tileView.post(new Runnable() {
					@Override
					public void run() {
						if (tileView != null)
							tileView.slideToAndCenter(x, y);
					}
				});
			}
		}
	}

	private void updateSelectedMarker(boolean isNearby, int id) {
		updateSelectedMarkerPuzzle(isNearby, id);
	}

	/**
	 * The selected marker is drawn at 24x30 dp, the others at 20x25 dp. Icons change only for
	 * stages that are showing.
	 */
	private void updateSelectedMarkerPuzzle(boolean isNearby, int id) {
		//find image by id
		//set it as the selected image
		selectedMarkerId = -1;
		ImageView thisMarker = null;
		for(Map.Entry<ImageView, Integer> entry: markerMap.entrySet()
			) {
			// The Integer is unboxed, so this compares values.
			if(entry.getValue() == id) {
				thisMarker = entry.getKey();
				break;
			}
		}
		if(thisMarker != null) { //this id is a marker id
			int selectedStageId = getMarkerStageId(id);
			if(selectedStageId >= 0) {
				// Stage ids are used as indexes into the stage list, so they must match list
				// positions.
				boolean isFinish = StaticVarRestore.gamePlayO.getStageList().get(selectedStageId).getStageFinish();
				boolean isShow = StaticVarRestore.gamePlayO.getStageList().get(selectedStageId).getIsShowing();
				boolean isClear = StaticVarRestore.gamePlayO.getStageList().get(selectedStageId).getTmAnswerStatusOld();
				for (ImageView imageView : markerList) {
					if (imageView.equals(thisMarker)) {
						if(isShow) {
							if (isFinish && !isClear) {
								//set to cleared
								imageView.setImageBitmap(BitmapUtils.scaleBitmap((int)BitmapUtils.convertDpToPixel(GameMap.this, 24),
										(int)BitmapUtils.convertDpToPixel(GameMap.this, 30), GetRecyclableBitmap.img_catch(GameMap.this,
												R.drawable.icon_spot_otter_cleared_selected)));
							} else {//not clear
								//set to normal
								imageView.setImageBitmap(BitmapUtils.scaleBitmap((int)BitmapUtils.convertDpToPixel(GameMap.this, 24),
										(int)BitmapUtils.convertDpToPixel(GameMap.this, 30), GetRecyclableBitmap.img_catch(GameMap.this,
												R.drawable.icon_spot_otter_normal_selected)));
							}
						}
						//update selected id
						selectedMarkerId = id;
					} else {
						// Every view in markerList needs an entry in markerMap; a missing one
						// unboxes null and throws.
						int thisStageId = getMarkerStageId(markerMap.get(imageView));
						if(thisStageId != -1) {
							boolean thisIsFinish = StaticVarRestore.gamePlayO.getStageList().get(thisStageId).getStageFinish();
							boolean thisIsShow = StaticVarRestore.gamePlayO.getStageList().get(thisStageId).getIsShowing();
							boolean thisIsClear = StaticVarRestore.gamePlayO.getStageList().get(thisStageId).getTmAnswerStatusOld();
							if(thisIsShow) {
								if (thisIsFinish && !thisIsClear) {
									//set to cleared
									imageView.setImageBitmap(BitmapUtils.scaleBitmap((int)BitmapUtils.convertDpToPixel(GameMap.this, 20),
											(int)BitmapUtils.convertDpToPixel(GameMap.this, 25), GetRecyclableBitmap.img_catch(GameMap.this,
													R.drawable.icon_spot_otter_cleared)));
								} else {//not clear
									//set to normal
									imageView.setImageBitmap(BitmapUtils.scaleBitmap((int) BitmapUtils.convertDpToPixel(GameMap.this, 20),
											(int) BitmapUtils.convertDpToPixel(GameMap.this, 25), GetRecyclableBitmap.img_catch(GameMap.this,
													R.drawable.icon_spot_otter_normal)));
								}
							}
						}
					}
				}

			}
		} else {
			// An id that matches no marker redraws every marker as unselected.
			for (ImageView imageView : markerList) {
				int thisStageId = getMarkerStageId(markerMap.get(imageView));
				if(thisStageId != -1) {
					boolean isFinish = StaticVarRestore.gamePlayO.getStageList().get(thisStageId).getStageFinish();
					boolean isShow = StaticVarRestore.gamePlayO.getStageList().get(thisStageId).getIsShowing();
					boolean isClear = StaticVarRestore.gamePlayO.getStageList().get(thisStageId).getTmAnswerStatusOld();
					if(isShow) {
						if (isFinish && !isClear) {
							//set to cleared
							imageView.setImageBitmap(BitmapUtils.scaleBitmap((int) BitmapUtils.convertDpToPixel(GameMap.this, 20),
									(int) BitmapUtils.convertDpToPixel(GameMap.this, 25), GetRecyclableBitmap.img_catch(GameMap.this,
											R.drawable.icon_spot_otter_cleared)));
						}else {
							//set to normal
							imageView.setImageBitmap(BitmapUtils.scaleBitmap((int) BitmapUtils.convertDpToPixel(GameMap.this, 20),
									(int) BitmapUtils.convertDpToPixel(GameMap.this, 25), GetRecyclableBitmap.img_catch(GameMap.this,
											R.drawable.icon_spot_otter_normal)));
						}
					}
				}
			}
		}

	}

	/**
	 * Returns the first stage with this marker id, or -1 when none has it.
	 */
	private int getMarkerStageId(int id) {
		for (StagePlayObject stagePlayO: StaticVarRestore.gamePlayO.getStageList()
			 ) {
			if(stagePlayO.getMarkerId() == id)
				return stagePlayO.getStageId();
		}
		return -1;
	}

	private void callStageDialog(final int getIndex, final int type, final boolean is_back) {
		// Stage dialogs are not opened while the ad or event view is shown.
		if(adViewOn || eventOn) {
			return;
		}
		executeCallStageDialog(getIndex, type, is_back);
	}

}
