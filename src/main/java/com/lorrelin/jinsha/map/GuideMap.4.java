package com.lorrelin.jinsha.map;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.bitmap.ImagePagerActivity;
import com.lorrelin.jinsha.jinsha.MapSpot;
import com.lorrelin.jinsha.jinsha.MapsActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceGameActivity;
import com.lorrelin.jinsha.object.EventView;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.GPSActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

public class GuideMap extends GPSActivity implements SensorEventListener  {

	// for search function
	MenuItem mapItem;	
	SearchView searchView;
	boolean isOncreate;
	Handler handler;
	
	// for preview frame
	EventView eventView;		
	TextView mToolbarTitle;		
	View previewFrame;
	ImageView  stageImage;
	ImageView stageMarker;
	TextView stageType;
	TextView stageStatus;
	TextView stageName;
	TextView stageLocation;
	ImageView stageEntry;	
	View diceCounterBar;
	ImageView diceCounter1,diceCounter2,diceCounter3,diceCounter4,diceCounter5,diceCounter6,diceCounter7;
	View diceEmptyBar;
	View diceStatusBar;
	ImageView gameImage;
	TextView gameStatus;
	ImageView gameEntry;	
	TextView gameExtraStatus;	
	TextView diceStatus;		
	boolean adViewOn;
	boolean eventOn;
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// In stage debug mode the stage list is added before menu_spot is inflated, because
    	// buildMenu clears the menu.
    	if(Constant.stageDebug)
    	{
    	    	// create menu list
    	    buildMenu(menu);
    	}
    	
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spot, menu);
        mapItem = menu.findItem(R.id.menu_switch);
		// Only the first menu creation sets up the search with true. Later rebuilds of the menu
		// pass false.
		if (isOncreate) {
			isOncreate = false;
			initialMenuSearch(menu, true);
		} else {
			initialMenuSearch(menu, false);
			// While an event view is shown, the map switch and search are hidden again after 500
			// ms. The toolbar title follows the event view page: index 0 shows travel stamp, any
			// other index shows prize redeem.
			if (eventOn) {
				enableViews(true);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mapItem != null) {
							mapItem.setVisible(false);
						}
						if (searchView != null) {
							searchView.setVisibility(View.GONE);
						}
						if (eventView != null) {
							if (eventView.getCurrentIndex() == 0)
								mToolbarTitle.setText(R.string.travel_stamp);
							else
								mToolbarTitle.setText(R.string.prize_redeem);
						}
					}

				}, 500);
			}
		}
        
      return true;
    }    
	
    private void buildMenu(Menu menu)
    {
    	// The menu is cleared first, so only the backward entry, the stage entries and the items
    	// inflated afterwards remain.
    	menu.clear();
    	
    	if(StaticVarRestore.gamePlayO != null && StaticVarRestore.gamePlayO.getStageList() != null) {
			int counter = 0;
			if (StaticVarRestore.gamePlayO.getStageList().size() > 0) {
				menu.add(0, 0, counter, getString(R.string.backward));
				counter++;
				for (StagePlayObject stage : StaticVarRestore.gamePlayO.getStageList()) {
					for (MapObject mapObject : StaticVarRestore.gamePlayO.getMapArray()) {
						// A stage gets one entry for every map that passes this check, so it can
						// appear more than once.
						if (mapObject.containsMarkerWithNoBeacon(stage.getMarkerId())) {
							String report = "";
							// Detect type 0 is labelled BCN and 1 is labelled GPS. Any other type
							// gets no label.
							if (mapObject.getMarkerObject(stage.getMarkerId()).getMarkerDetectType() == 0)
								report = "BCN:";
							else if (mapObject.getMarkerObject(stage.getMarkerId()).getMarkerDetectType() == 1)
								report = "GPS:";
							// Item ids are the stage id plus one, which keeps id 0 free for the
							// backward entry. onOptionsItemSelected subtracts the one again. The
							// counter sets both the menu order and the number shown in the title.
							menu.add(0, stage.getStageId() + 1, counter, counter + "." + report + stage.getStageName());
							counter++;
						}
					}
				}
			}
    	}
    	
    	
    }
    
    private void doMapDirection()
    {
        // The target marker is looked up only in the map returned by getMap. Without a match, a
        // toast says no spot is selected.
        MapMarkerObject arrived = StaticVarRestore.gamePlayO.getMap().getMarkerObject(StaticVarRestore.gamePlayO.getCurrentTargetMarkerId());
        if(arrived != null)
        {
        	StagePlayObject stageO = StaticVarRestore.gamePlayO.getStageByMarkerId(arrived.getMarkerId());
        	if(stageO != null)
        	{
        		otherActivity = true;
        		MapSpot mapSpot = new MapSpot(stageO.getStageName(),arrived.getMarkerGpsLat(),arrived.getMarkerGpsLong(),stageO.getStageImageUriByFileName("0").toString());        	

        		// An undetected travel stage is sent locked, with its puzzle hint in place of its
        		// name.
        		if(stageO.getSource().equals("travel"))
        		{
        			if(stageO.getForDetection() == 0)
        			{
        				mapSpot.setLocked(true);
        				mapSpot.setName(stageO.getPuzzleItem().getHintMsg());
        			}
        		}
        		
        		Intent intentMap = new Intent(GuideMap.this, MapsActivity.class);
    			intentMap.putExtra("name", getString(R.string.navigation));
    			intentMap.putExtra("mapSpot", mapSpot);
    			startActivity(intentMap);
        	}
        }
        else
        {
        	Toast.makeText(
        			getApplicationContext(),R.string.map_spot_not_select,
        			Toast.LENGTH_SHORT).show();

        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	if(item.getItemId() == R.id.menu_switch)
    	{
    		doMapDirection();
    		return true;
    	}
    	
    	try
    	{
    	
    		// Id 0 is the backward entry added by buildMenu, and it only closes the menu.
    		if(item.getItemId() == 0)
    		{
    			closeOptionsMenu();
    			return true;
    		}
    		
    		// A missing stage throws a NullPointerException on the next line, and the catch below
    		// turns that into false.
    		StagePlayObject stageO = StaticVarRestore.gamePlayO.getStageByStageId(item.getItemId()-1);
    		int arrived = stageO.getMarkerId();
    		MapMarkerObject marker = null;
        	// The breaks stop both loops at the first marker with this id, searched across all
        	// maps.
        	for(MapObject pureMap: StaticVarRestore.gamePlayO.getMapArray())
        	{
        		for(MapMarkerObject mmarker :pureMap.getMapMarkerList())
        		{
        			if(mmarker.getMarkerId() == arrived)
        			{
        				marker = mmarker;
        				break;
        			}
        			if(marker != null)
        				break;
        		}
        		if(marker != null)
        			break;
        	}
        	
        	// we get the result arrived station
        	if(marker != null)
        	{
        		// While the ad view or the event view is open, the selection is passed on and no
        		// broadcast is sent.
        		if(adViewOn)
        			return super.onOptionsItemSelected(item);
        		
				if(eventOn)
					return super.onOptionsItemSelected(item);
				
        		// Sends the chosen marker locally with provider_check set, its id under result,
        		// and its coordinates under Long and Lat.
        		Intent intent = new Intent("integratedFilter");
                Bundle bundle = new Bundle();
                bundle.putBoolean("provider_check", true);        	        	
                bundle.putInt("result", marker.getMarkerId());       	        
                bundle.putDouble("Long", marker.getMarkerGpsLong());        	        
            	bundle.putDouble("Lat", marker.getMarkerGpsLat());
            			                  
                intent.putExtra("data", bundle);
                LocalBroadcastManager.getInstance(GuideMap.this).sendBroadcast(intent);        		
        	}
    	
            return super.onOptionsItemSelected(item);
    	} catch(Exception e) {
    		return false;
    	}
    }	
    
	/**
	 * Fills the preview frame for the stage with this key id, and the same id is passed to
	 * callStageDialog. Without game data or a matching stage, the frame is hidden and its click
	 * listener removed.
	 */
	private void showPreview(final int id) {
		if (StaticVarRestore.gamePlayO == null
				|| StaticVarRestore.gamePlayO.getStageList() == null) {
			previewFrame.setVisibility(View.GONE);
			previewFrame.setOnClickListener(null);
			return;
		}
		
		final StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId(id); 
		if (mStage != null) {
			// All three dice bars are hidden first so that exactly one of them is shown again
			// below.
			diceStatusBar.setVisibility(View.GONE);
			diceEmptyBar.setVisibility(View.GONE);
			diceCounterBar.setVisibility(View.GONE);
			if (mStage.getSource().equals("travel")) {
				stageType.setText("旅行風獅爺");
				stageType.setTextColor(ContextCompat.getColor(this,
						R.color.green));
				// For travel stages the detection state decides what is shown. 0 shows the hint
				// card with a locked entry, 3 counts as collected, and any other value is an
				// unfinished task.
				if (mStage.getForDetection() == 0) {
					stageImage
							.setImageBitmap(
									GetRecyclableBitmap.img_catch(GuideMap.this,
											R.drawable.image_stage_hint));
					stageImage.setEnabled(false);
					Glide.with(this).load(R.drawable.icon_spot_tlion_undetected).dontAnimate().into(stageMarker);
					stageStatus.setText("未抵達");
					stageStatus.setTextColor(ContextCompat.getColor(this,
							R.color.gray));
					stageName.setText("地點提示");
					stageLocation.setText(mStage.getPuzzleItem().getHintMsg());
					Glide.with(this).load(R.drawable.button_enterspot_locked).dontAnimate().into(stageEntry);
					stageEntry.setOnClickListener(null);

				} else if (mStage.getForDetection() == 3) {
					stageImage
							.setImageBitmap(
									GetRecyclableBitmap.img_catch(GuideMap.this,mStage
											.getStageImageUriByFileName("0")));
					stageImage.setEnabled(true);
					stageImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// show picture to the end of the activity
							Intent intent = new Intent(
									GuideMap.this,
									ImagePagerActivity.class);
							// image resources
							int type = 0;
							intent.putExtra(
									"type",
									type);
							String[] urls = new String[1];
							urls[0] = mStage
									.getStageImageUriByFileName("0")
									.toString();
							intent.putExtra(
									"img",
									urls);
							// selected item
							intent.putExtra(
									"selected",
									0);
							startActivity(intent);

						}
					});					
					Glide.with(this).load(R.drawable.icon_spot_tlion_collected).dontAnimate().into(stageMarker);
					stageStatus.setText("已收集");
					stageStatus.setTextColor(ContextCompat.getColor(this,
							R.color.gray6));
					stageName.setText(mStage.getStageName());
					stageLocation.setText(mStage.getAddress());
					stageEntry
							.setImageResource(R.drawable.on_button_enter_spot_travel_click);
					stageEntry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callStageDialog(id, 0, false);
						}
					});

				} else {
					stageImage
							.setImageBitmap(
									GetRecyclableBitmap.img_catch(GuideMap.this,mStage
											.getStageImageUriByFileName("0")));
					stageImage.setEnabled(true);
					stageImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// show picture to the end of the activity
							Intent intent = new Intent(
									GuideMap.this,
									ImagePagerActivity.class);
							// image resources
							int type = 0;
							intent.putExtra(
									"type",
									type);
							String[] urls = new String[1];
							urls[0] = mStage
									.getStageImageUriByFileName("0")
									.toString();
							intent.putExtra(
									"img",
									urls);
							// selected item
							intent.putExtra(
									"selected",
									0);
							startActivity(intent);

						}
					});										
					Glide.with(this).load(R.drawable.icon_spot_tquiz_uncollected).dontAnimate().into(stageMarker);
					stageStatus.setText("任務未完成");
					stageStatus.setTextColor(ContextCompat.getColor(this,
							R.color.gray));
					stageName.setText(mStage.getStageName());
					stageLocation.setText(mStage.getAddress());
					stageEntry
							.setImageResource(R.drawable.on_button_enter_spot_travel_click);
					stageEntry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callStageDialog(id,0,false);
						}
					});

				}

				// On travel stages the dice game unlocks only at detection state 3.
				if (mStage.getForDetection() == 3) {
					if (mStage.getIsHighBonus()) {
						Glide.with(this).load(R.drawable.image_dice_map_game_special).dontAnimate().into(gameImage);
					} else {
						Glide.with(this).load(R.drawable.image_dice_map_game_normal).dontAnimate().into(gameImage);
					}
				} else {
					Glide.with(this).load(R.drawable.image_dice_map_game_locked).dontAnimate().into(gameImage);
				}

				if (mStage.getForDetection() != 3) {
					gameStatus.setText("骰禮挑戰");
					gameExtraStatus.setVisibility(View.GONE);
					diceStatus.setText("完成此處收集後解鎖");
					diceStatusBar.setVisibility(View.VISIBLE);

					Glide.with(this).load(R.drawable.button_dice_enterspot_locked).dontAnimate().into(gameEntry);
					gameEntry.setOnClickListener(null);
				} else {
					gameStatus.setText("骰禮次數");
					
					gameExtraStatus.setText("今日拜見+" + mStage.getArrivedGetCount());
					gameExtraStatus.setVisibility(View.VISIBLE);
					if(mStage.getIsArrived() == 0)
						gameExtraStatus.setTextColor(ContextCompat.getColor(this,R.color.gray11));
					else
						gameExtraStatus.setTextColor(ContextCompat.getColor(this,R.color.light_orange2));						
					
					if (mStage.getRemainCountNormal() == 0 && mStage.getRemainCountExtra() == 0) {
						diceEmptyBar.setVisibility(View.VISIBLE);
					} else {
						diceCounterBar.setVisibility(View.VISIBLE);
						// Extra dice are drawn only when the stage is marked arrived (1).
						// Otherwise only the normal dice appear.
						updateDiceCounter(mStage.getRemainCountNormal(), (mStage.getIsArrived() == 1) ? mStage.getRemainCountExtra() : 0);
					}

					gameEntry
							.setImageResource(R.drawable.on_button_dice_enter_spot_click);
					gameEntry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GuideMap.this,
									DiceGameActivity.class);
							intent.putExtra("spot_key_id", mStage.getSpotKeyId()); 
							// Request code 102 marks the result as coming from the dice game.
							startActivityForResult(intent, 102);
						}
					});
				}

			} else {
				stageImage
						.setImageBitmap(
								GetRecyclableBitmap.img_catch(GuideMap.this, mStage
										.getStageImageUriByFileName("0")));
				stageImage.setEnabled(true);
				stageImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// show picture to the end of the activity
						Intent intent = new Intent(
								GuideMap.this,
								ImagePagerActivity.class);
						// image resources
						int type = 0;
						intent.putExtra(
								"type",
								type);
						String[] urls = new String[1];
						urls[0] = mStage
								.getStageImageUriByFileName("0")
								.toString();
						intent.putExtra("img",
								urls);
						// selected item
						intent.putExtra("selected",
								0);
						startActivity(intent);

					}
				});					
				if (mStage.getStageFinish()) {
					Glide.with(this).load(R.drawable.icon_spot_collected).dontAnimate().into(stageMarker);
					stageStatus.setText("已收集");
					stageStatus.setTextColor(ContextCompat.getColor(this,
							R.color.gray6));
				} else {
					Glide.with(this).load(R.drawable.icon_spot_uncollected).dontAnimate().into(stageMarker);
					stageStatus.setText("未抵達");
					stageStatus.setTextColor(ContextCompat.getColor(this,
							R.color.gray));
				}
				stageType.setText("年度尋找風獅爺");
				stageType.setTextColor(ContextCompat.getColor(this,
						R.color.text_annual_collect));
				stageName.setText(mStage.getStageName());
				stageLocation.setText(mStage.getAddress());
				stageEntry
						.setImageResource(R.drawable.on_button_enter_spot_annual_click);
				stageEntry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callStageDialog(id, 0, false);
					}
				});

				// Annual stages lock or unlock the dice game by getStageFinish instead of by
				// detection state.
				if (!mStage.getStageFinish()) {
					Glide.with(this).load(R.drawable.image_dice_map_game_locked).dontAnimate().into(gameImage);
				} else {
					if (mStage.getIsHighBonus()) {
						Glide.with(this).load(R.drawable.image_dice_map_game_special).dontAnimate().into(gameImage);
					} else {
						Glide.with(this).load(R.drawable.image_dice_map_game_normal).dontAnimate().into(gameImage);
						
					}
				}

				if (!mStage.getStageFinish()) {
					
					gameStatus.setText("骰禮挑戰");
					gameExtraStatus.setVisibility(View.GONE);
					diceStatus.setText("完成此處收集後解鎖");
					diceStatusBar.setVisibility(View.VISIBLE);

					Glide.with(this).load(R.drawable.button_dice_enterspot_locked).dontAnimate().into(gameEntry);
					gameEntry.setOnClickListener(null);
				} else {
					gameStatus.setText("骰禮次數");
					
					gameExtraStatus.setText("今日拜見+" + mStage.getArrivedGetCount());
					gameExtraStatus.setVisibility(View.VISIBLE);
					if(mStage.getIsArrived() == 0)
						gameExtraStatus.setTextColor(ContextCompat.getColor(this,R.color.gray11));
					else
						gameExtraStatus.setTextColor(ContextCompat.getColor(this,R.color.light_orange2));						

					
					if (mStage.getRemainCountNormal() == 0
							&& mStage.getRemainCountExtra() == 0) {
						
						diceEmptyBar.setVisibility(View.VISIBLE);
					} else {
						
						diceCounterBar.setVisibility(View.VISIBLE);
						updateDiceCounter(mStage.getRemainCountNormal(), (mStage.getIsArrived() == 1) ? mStage.getRemainCountExtra() : 0);
					}

					gameEntry
							.setImageResource(R.drawable.on_button_dice_enter_spot_click);
					gameEntry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GuideMap.this,
									DiceGameActivity.class);
							intent.putExtra("spot_key_id", mStage.getSpotKeyId());  
							startActivityForResult(intent, 102);
						}
					});
				}

			}

			previewFrame.setVisibility(View.VISIBLE);
		} else {
			previewFrame.setVisibility(View.GONE);
			previewFrame.setOnClickListener(null);
		}

	}	

	/**
	 * Fills the seven dice slots from left to right: nom normal dice first, then up to ext extra
	 * dice in the slots after them.
	 */
	private void updateDiceCounter(int nom, int ext) {
		int nominal, extra, empty;

		nominal = nom;
		int i;
		// All seven slots are cleared first because the same views are reused for each previewed
		// stage. Otherwise icons from a stage with more dice would stay visible.
		for (i = 0; i < 7; i++) {
			getDiceCounter(i).setImageBitmap(null);
		}
		for (i = 0; i < 7; i++) {
			if (nominal >= i + 1) {
				Glide.with(this).load(R.drawable.icon_dice_number_orangered).dontAnimate().into(getDiceCounter(i));
			}
		}

		extra = ext;
		// Extra dice go only into the slots left after the normal ones, so extras beyond that room
		// are not drawn. With nom 3 and ext 5, slots 0 to 2 get orangered icons, slots 3 to 6 get
		// yellow, and one extra is not shown.
		empty = 7 - nominal;

		// Seven or more normal dice fill every slot, so no extra dice are drawn.
		if (empty <= 0)
			return;
		for (i = 0; i < empty; i++) {
			if (extra >= i + 1) {
				Glide.with(this).load(R.drawable.icon_dice_number_yellow).dontAnimate().into(getDiceCounter(i+nominal));
			}
		}
	}

	/**
	 * Maps slot index 0 to 6 onto the seven counter views. Any other index gives null, so callers
	 * must stay in that range.
	 */
	private ImageView getDiceCounter(int i) {
		switch (i) {
		case 0:
			return diceCounter1;
		case 1:
			return diceCounter2;
		case 2:
			return diceCounter3;
		case 3:
			return diceCounter4;
		case 4:
			return diceCounter5;
		case 5:
			return diceCounter6;
		case 6:
			return diceCounter7;
		}
		return null;
	}	
}
