/*
 * Acts as a static SQLite access layer for guides, stages, maps, puzzles, ads, social lists and
 * usage records, all kept in one app database. Almost every method gets the shared helper from
 * getDBHelperInstance, reopens the database into the static db field and runs SQL built by string
 * concatenation. GetAllData loads one guide into the shared StaticVarRestore.gamePlayO in a fixed
 * order: getGameData creates that object, getStageData adds its stages, and later loaders attach
 * conversations, progress, ads, schedules, activities, exhibitors, puzzles and maps to it. Some
 * readers, such as getGameData, getMapData, getMarkerData, getPuzzleData and getDBIbeaconData,
 * never open the database themselves, so they only work after another method has left db open.
 * Upload readers return JSON built from record tables, and the Delete*Data methods empty those
 * tables afterwards.
 */
package com.lorrelin.jinsha.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.gps.LocationUtils;
import com.lorrelin.jinsha.object.ActivityObject;
import com.lorrelin.jinsha.object.AdObject;
import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.object.BeaconObject;
import com.lorrelin.jinsha.object.ConversationObject;
import com.lorrelin.jinsha.object.CornerMapObject;
import com.lorrelin.jinsha.object.ExhibitorObject;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.IntegerStringPair;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.MapRouteObject;
import com.lorrelin.jinsha.object.MerchandiseObject;
import com.lorrelin.jinsha.object.NotificationObject;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.object.PuzzleItem;
import com.lorrelin.jinsha.object.PuzzleWordPack;
import com.lorrelin.jinsha.object.ScheduleEventObject;
import com.lorrelin.jinsha.object.ScheduleObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.StampObject;
import com.lorrelin.jinsha.object.StoreObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers use only the static members; an instance keeps nothing from the Context given to its
 * constructor.
 */
public class CallDBSQLMethod {
	/**
	 * Holds the handle opened most recently by any method. Methods that query without opening rely
	 * on whatever this holds, so they only work after an opener has run. getUpdateVersion closes
	 * this handle, so such a method must not run after it until another method reopens db.
	 */
	static SQLiteDatabase db;
	/**
	 * The concatenation yields the stored file name with its .db suffix. DeleteDataBase passes it
	 * to Context.deleteDatabase.
	 */
	public static String db_name = "lorrelin_database" +".db";
	/**
	 * Reused by getDBHelperInstance once set. Each opening method reassigns it from that call.
	 */
	static SQLiteDBHelper mDbHelper;

	private int game_id = 0;
	private static final String TAG = "CallDBSQLMethod";

	/**
	 * Nothing is opened or stored here. All database work goes through the static methods.
	 */
	public CallDBSQLMethod(Context con) {
	}

	/**
	 * Removes the whole database file through Context.deleteDatabase. The static helper and db
	 * fields are left as they are, which is why clearAllTableData closes the helper before calling
	 * this.
	 */
	public static void DeleteDataBase(Context con) {
		con.deleteDatabase(db_name);
	}

	/**
	 * Drops the named table together with its schema, not just its rows. The name is pasted
	 * straight into the SQL, so it must be a bare table name. CreateTable can rebuild missing
	 * tables through the helper's onCreate.
	 */
	public static void DeleteDataBaseTable(Context con , String TableName) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TableName);
	}

	/**
	 * Removes every row but keeps the schema. VACUUM then rewrites the database file so that the
	 * space freed by the delete is returned.
	 */
	public static void clearTableData(Context con , String TableName) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		db.execSQL("delete from " + TableName);
		db.execSQL("VACUUM");
	}

	/**
	 * ConditionWord is appended directly after the table name with no separator. It must therefore
	 * start with a space and a WHERE clause. For example, " where game_id = 3" produces "delete
	 * from game_data where game_id = 3".
	 */
	public static void clearTableData(Context con , String TableName , String ConditionWord) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		db.execSQL("delete from " + TableName + ConditionWord);
		db.execSQL("VACUUM");
	}

	/**
	 * tablename is never read. The helper's onCreate runs against the open writable database, so
	 * which tables appear depends entirely on what onCreate creates.
	 */
	public static void CreateTable(Context con, String tablename) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		mDbHelper.onCreate(db);
	}

	/**
	 * Empties each listed table in turn, then vacuums, closes the helper and deletes the database
	 * file. Any table missing from the schema makes execSQL throw before the file is removed.
	 */
	public static void clearAllTableData(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		db.execSQL("delete from " + "content_type_boat");
		db.execSQL("delete from " + "content_type_dragon");
		db.execSQL("delete from " + "content_type_1");
		db.execSQL("delete from " + "content_type_move");
		db.execSQL("delete from " + "content_type_rumor");
		db.execSQL("delete from " + "content_type_wine");
		db.execSQL("delete from " + "content_type_voice");
		db.execSQL("delete from " + "conversation");
		db.execSQL("delete from " + "game_data");
		db.execSQL("delete from " + "game_stage_data");
		db.execSQL("delete from " + "temp_content_type_1");
		db.execSQL("delete from " + "temp_game_data");
		db.execSQL("delete from " + "temp_game_stage_data");
		db.execSQL("delete from " + "user_data");
		db.execSQL("delete from " + "user_game_stage_record");
		db.execSQL("delete from " + "update_version");
		db.execSQL("delete from " + "language_type");
		db.execSQL("delete from " + "game_type");
		db.execSQL("delete from " + "friend_list");
		db.execSQL("delete from " + "follow_list");
		db.execSQL("delete from " + "notification_list");
		db.execSQL("delete from " + "ibeacon_data");
		db.execSQL("delete from " + "merchandise_data");
		db.execSQL("delete from " + "store_data");
		db.execSQL("delete from " + "payment_info_credit_card_data");
		db.execSQL("delete from " + "purchase_history_data");
		db.execSQL("delete from " + "map");
		db.execSQL("delete from " + "map_marker");
		db.execSQL("delete from " + "advertisement");
		db.execSQL("delete from " + "activity");
		db.execSQL("delete from " + "stamp");
		db.execSQL("delete from " + "guide_language_data");
		db.execSQL("delete from " + "spot_language_data");
		db.execSQL("delete from " + "exhibitors_data");
		db.execSQL("delete from " + "delete_guide_record_data");
		db.execSQL("delete from " + "guide_download_data");
		db.execSQL("delete from " + "ticket_data");
		db.execSQL("delete from " + "spot_preview_record");
		db.execSQL("delete from " + "tour_rating");
		db.execSQL("delete from " + "puzzle_data");
		db.execSQL("delete from " + "puzzle_item_data");
		db.execSQL("delete from " + "purchased_item_data");
		db.execSQL("delete from " + "coupon_data");
		// Shrinks the file before it is closed and removed below.
		db.execSQL("VACUUM");
		// Closing the helper first releases the open file handle before DeleteDataBase removes the
		// file.
		mDbHelper.close();
		DeleteDataBase(con);
	}

	/**
	 * Deletes one guide and the rows that hang off it. Map and marker rows go first, using the ids
	 * stored in the game row. Then the game row goes, followed by per-stage language, beacon and
	 * content rows, then the stage, conversation, advertisement, schedule, stamp, language,
	 * exhibitor and puzzle-item rows. Activity rows go only when is_delete_activity is true. The
	 * method returns false at the first delete that reports -1; deletes done before that point
	 * stay done, because no transaction wraps them.
	 */
	public static boolean DeleteGameData(Context con , int AllgameId, boolean is_delete_activity) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		
		
		// The game row is read before it is deleted below, because the map ids exist only in its
		// map_id column.
		Cursor DData = db.rawQuery("select *from game_data where game_id = " + AllgameId , null);
		int Dcounts = DData.getCount();
		if(Dcounts != 0) {
			DData.moveToFirst();
			for(int i=0;i<Dcounts;i++) {
				String mapIdString = DData.getString(DData.getColumnIndex("map_id"));
				// map_id holds a comma-separated list; for example, "4,7" deletes maps 4 and 7 and
				// their markers. All entries are parsed before any delete runs. If one entry fails
				// to parse, including an empty column, the catch skips every map of that row.
				String[] map_id_array = mapIdString.split(",");
				int map_index = 0;
				int[] map_id = new int[map_id_array.length];
				try {
					if(map_id_array.length > 0) {
						for(String id : map_id_array) {
							map_id[map_index] = Integer.valueOf(map_id_array[map_index]).intValue();
							map_index++;
						}
					}
					if(map_id.length > 0) {
						for(int id : map_id) {
							db.delete("map", "map_id = " + id, null);
							db.delete("map_marker", "map_id = " + id, null);
						}
					}
				} catch(Exception e) {
					Log.d(TAG, "No map to delete");
				}
				DData.moveToNext();
			}
		}
		DData.close();
		
		// The game row is deleted before any stage cleanup. A -1 result stops the method with the
		// stage data still in place.
		long result_game = db.delete("game_data", "game_id = " + AllgameId, null);
		if(result_game == -1) {
			return false;
		}
		// The stage rows must be read before game_stage_data is deleted further down. Each row
		// supplies the spot_key_id, marker_id and content_type_id that lead to its child rows.
		Cursor gdata = db.rawQuery("select *from game_stage_data where game_id = " + AllgameId , null);
		int counts = gdata.getCount();
		if(counts != 0) {
			gdata.moveToFirst();
			for(int i=0;i<counts;i++) {
				// Language packs are keyed by spot_key_id only here, so every language row for
				// that spot key is removed, whatever guide it is stored under.
				int spotKeyId = gdata.getInt(gdata.getColumnIndex("spot_key_id"));
				try {
					result_game = db.delete("spot_language_data", "spot_key_id = " + spotKeyId , null);
					if(result_game == -1) {
						return false;
					}
				} catch (Exception e) {
					Log.e(TAG,"No language pack to remove");
				}
				int gcheck = gdata.getInt(gdata.getColumnIndex("content_check"));
				int gtype = gdata.getInt(gdata.getColumnIndex("content_type"));
				int typeid = gdata.getInt(gdata.getColumnIndex("content_type_id"));
				
				// A positive marker id leads through map_marker to the beacon linked to that
				// marker. Marker rows already removed by the map step above return no rows here,
				// so their beacons stay.
				int markerId = gdata.getInt(gdata.getColumnIndex("marker_id"));
				if (markerId > 0) {
					Cursor mdata = db.rawQuery("select * from map_marker where marker_id = " + markerId, null);
					int marker_counts = mdata.getCount();
					if(marker_counts != 0) {
						mdata.moveToFirst();
						for(int ii = 0; ii < marker_counts; ii++) {
							int ibeaId = mdata.getInt(mdata.getColumnIndex("ibea_id"));
							if (ibeaId > 0) {
								result_game = db.delete("ibeacon_data", "ibea_id = " + ibeaId , null);
								if(result_game == -1) {
									return false;
								}
							}
							mdata.moveToNext();
						}
					}
					mdata.close();
				}

				// Only stages with content_check 1 own a content row. content_type picks the
				// table, for example 3 maps to content_type_rumor. A type with no case, such as 2,
				// keeps the sentinel, so nothing is deleted for that stage.
				if(gcheck == 1){
					// Sentinel meaning that no content table matched the type.
					String table = "null_string";
					switch(gtype) {
					case 1 :
						table = "content_type_1";
						break;
					case 3 :
						table = "content_type_rumor";
						break;
					case 4 :
						table = "content_type_wine";
						break;
					case 5 :
						table = "content_type_move";
						break;
					case 6 :
						table = "content_type_voice";
						break;
					case 7 :
						table = "content_type_boat";
						break;
					case 8 :
						table = "content_type_dragon";
						break;
					}
					if(!table.equals("null_string")) {
						// The result of this delete is not checked, so a failure here does not
						// stop the cascade.
						result_game = db.delete(table, "content_type_id = " + typeid , null);
					}
				}
				gdata.moveToNext();
			}
		}
		gdata.close();
		
		// Stage rows are removed only after the loop above has finished using them.
		result_game = db.delete("game_stage_data", "game_id = " + AllgameId , null);
		if(result_game == -1) {
			return false;
		}
		result_game = db.delete("conversation", "game_id = " + AllgameId , null);
		if(result_game == -1) {
			return false;
		}
		result_game = db.delete("advertisement", "guide_id = " + AllgameId , null);
		if(result_game == -1) {
			return false;
		}
		// Schedule ids are collected first, so that each schedule's events are removed before the
		// schedule rows that name them.
		Cursor schedule_data = db.rawQuery("select *from schedule_data where game_id = " + AllgameId , null);
		int schedule_counts = schedule_data.getCount();
		if(schedule_counts != 0) {
			schedule_data.moveToFirst();
			for(int i=0;i<schedule_counts;i++) {
				int scheduleId = schedule_data.getInt(schedule_data.getColumnIndex("schedule_id"));
				if(scheduleId > 0)
				{
					result_game = db.delete("schedule_event_data", "schedule_id = " + scheduleId , null);
					if(result_game == -1) {
						return false;
					}
				}
				schedule_data.moveToNext();
			}
		}
		schedule_data.close();
		
		// Schedule rows are deleted once their events are gone.
		result_game = db.delete("schedule_data", "game_id = " + AllgameId , null);
		if(result_game == -1) {
			return false;
		}
		// Activity rows survive unless the caller asks for their removal. The stamp rows below are
		// deleted in either case.
		if(is_delete_activity) {
		    result_game = db.delete("activity", "guide_id = " + AllgameId , null);
		    if(result_game == -1) {
			    return false;
		    }
		}
		result_game = db.delete("stamp", "guide_id = " + AllgameId , null);
		if(result_game == -1) {
			return false;
		}
		result_game = db.delete("guide_language_data", "guide_id = " + AllgameId , null);
		if(result_game == -1) {
			return false;
		}
		result_game = db.delete("exhibitors_data", "guide_id = " + AllgameId , null);
		if(result_game == -1) {
			return false;
		}
        // The last step of the cascade; success here returns true.
        result_game = db.delete("puzzle_item_data", "guide_id = " + AllgameId , null);
        if(result_game == -1) {
            return false;
        }
		return true;
	}

	/**
	 * Removes a stage from the temp tables. For content type 1 it first deletes the matching
	 * temp_content_type_1 row, then the temp_game_stage_data row. Other content types leave their
	 * content rows in place. Only a -1 from the final delete returns false.
	 */
	public static boolean DeleteCreatedStageData(Context con , int stageId) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		Cursor gdata = db.rawQuery("select *from temp_game_stage_data where stage_id = " + stageId , null);
		int counts = gdata.getCount();
		if(counts != 0) {
			gdata.moveToFirst();
			for(int i=0;i<counts;i++) {
				int gtype = gdata.getInt(gdata.getColumnIndex("content_type"));
				int typeid = gdata.getInt(gdata.getColumnIndex("content_type_id"));
				if(gtype == 1){
					// String.format gets a fully built string with no arguments, so it returns the
					// text unchanged as long as it contains no percent sign.
					db.execSQL(String.format("DELETE FROM temp_content_type_1 WHERE content_type_id = " + typeid));
				}
				
				gdata.moveToNext();
			}
		}
		
		gdata.close();
		long result_game = db.delete("temp_game_stage_data", "stage_id = " + stageId , null);
		if(result_game == -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Creates a per-user chat table named from the id; for example, userId 42 gives
	 * user_42_chat_record. IF NOT EXISTS leaves an existing table and its rows alone. message is
	 * not written anywhere.
	 */
	public static void CreateUserChatRecord(Context con,String message,long userId) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		String createTable = "CREATE TABLE IF NOT EXISTS user_"+userId+"_chat_record"
				+ " (chat_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "chat_side int ,"
				+ "chat_text text NOT NULL DEFAULT 'null_string',"
				+ "chat_time text NOT NULL )";
		db.execSQL(createTable);
	}

	/**
	 * Opens the writable database and reports whether insert returned a row id other than -1.
	 */
	public static boolean InsertDataBaseData(Context con, String Dbtable, ContentValues values) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		// The empty string is passed as SQLiteDatabase.insert's nullColumnHack argument.
		long checknull = db.insert(Dbtable, "", values);
		if(checknull == -1)
			return false;
		return true;
	}

	/**
	 * Lets a caller group several inserts into one transaction. The first call passes isOpen to
	 * open db and begin the transaction, middle calls pass false for both flags, and the last call
	 * passes isClose to mark the transaction successful and end it. Middle calls reuse the static
	 * db opened by the first.
	 */
	public static boolean InsertDataBaseData(Context con, String Dbtable, ContentValues values, boolean isOpen, boolean isClose) {
		if (isOpen) {
			mDbHelper = getDBHelperInstance(con);
			db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
		}
		long checknull = db.insert(Dbtable, "", values);
		// Ending the transaction without marking it successful rolls back every row inserted since
		// beginTransaction, not just this one.
		if (checknull == -1) {
			db.endTransaction();
			return false;
		} else {
			if (isClose) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * condition is never read, so this behaves exactly like the three-argument insert.
	 */
	public static boolean InsertDataBaseDataWithCondition(Context con, String Dbtable, ContentValues values, String condition) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		long checknull = db.insert(Dbtable, "", values);
		if(checknull == -1)
			return false;
		return true;
	}

	/**
	 * update returns the number of rows changed. A where clause that matches nothing gives 0 and
	 * still returns true, so true does not prove that a row was updated.
	 */
	public static boolean UpdateDataBaseData(Context con, ContentValues values, String Dbtable, String whereclause) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		long checknull = db.update(Dbtable, values, whereclause, null);
		if(checknull == -1)
			return false;
		return true;
	}

	/**
	 * isClose is never read. With isOpen false, the update runs on whatever db an earlier call
	 * left open.
	 */
	public static boolean UpdateDataBaseData(Context con, ContentValues values, String Dbtable, String whereclause, boolean isOpen, boolean isClose) {
		if (isOpen) {
			mDbHelper = getDBHelperInstance(con);
			db = mDbHelper.getWritableDatabase();
		}
		long checknull = db.update(Dbtable, values, whereclause, null);
		if (checknull == -1)
			return false;
		return true;
	}

	/**
	 * Returns true when at least one game_data row has this id.
	 */
	public static boolean CheckSQLiteGameId(Context con , int id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor userdata = db.rawQuery("select * from game_data where game_id = " + id, null);
		int counts = userdata.getCount();
		if(counts != 0) {
			userdata.close();
			return true;
		}
		userdata.close();
		return false;
	}

	/**
	 * Returns true if any stored row for gid has exactly gversion. For example, a stored 5 with
	 * gversion 5 gives true, and gversion 6 gives false. No row for gid also gives false.
	 */
	public static boolean CheckSQLiteGameVersion(Context con , int gid , int gversion) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor userdata = db.rawQuery("select game_version from game_data where game_id = " + gid , null);

		int counts = userdata.getCount();
		if(counts != 0) {
			userdata.moveToFirst();
			for(int i=0;i<counts;i++) {
				if(gversion == userdata.getInt(userdata.getColumnIndex("game_version"))) {
					userdata.close();
					return true;
				}
				userdata.moveToNext();
			}
		}
		userdata.close();
		return false;
	}

	
	/**
	 * Lists every stored game id in the cursor's order. An empty table gives an empty list, not
	 * null.
	 */
	public static ArrayList<Integer> getSQLiteGameData(Context con) {
		ArrayList<Integer>g_data = new ArrayList<Integer>();
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor userdata = db.rawQuery("select * from game_data" , null);

		
		int counts = userdata.getCount();
		if(counts != 0) {
			userdata.moveToFirst();
	        for(int i=0;i<counts;i++) {
	        	g_data.add(userdata.getInt(userdata.getColumnIndex("game_id")));
	            userdata.moveToNext();
	        }
		}
		userdata.close();
		return g_data;
	}

	/**
	 * Rebuilds StaticVarRestore.gamePlayO for one guide and returns "success" or "fail".
	 * getGameData must succeed first, because it creates gamePlayO. getStageData must succeed
	 * next, because the progress, stamp and puzzle steps look stages up in it. The loaders after
	 * that ignore their own "fail" results. Any exception, including one from the map step, turns
	 * the result into "fail".
	 */
	public static String GetAllData(Context con , int game_id, ArrayList<Integer> spotFilterList, ArrayList<Integer> stampFilterList, String mode) {
		boolean is_ok = true;
		
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		try{
			if(!getGameData(game_id, con).equals("success")) {
				is_ok = false;
			} else {
				if(!getStageData(game_id, con, spotFilterList).equals("success")) {
					is_ok =false;
				} else {
					getConversationData(game_id , con);
					getInstructionData(game_id , con);
					getUserGameStageRecordData(game_id , con);
					
					// continue from the step after the last finished stage
					if(StaticVarRestore.gamePlayO.getGameStageSequence()) {
						// Worked example: finish flags true, false, true, false leave maxStep at
						// index 2, so the step becomes 3. When no stage is finished, maxStep stays
						// -1 and the step is 0. This value replaces whatever
						// getUserGameStageRecordData set.
						int maxStep = -1;
						int curStep = 0;
						for(StagePlayObject stage:StaticVarRestore.gamePlayO.getStageList()) {
							if(stage.getStageFinish() == true)
								maxStep = curStep;
							curStep++;
						}
						StaticVarRestore.gamePlayO.setGameStep(maxStep+1);
					}
					
					getMapAdvertisementData(game_id , con);
					getTimerAdvertisementData(game_id , con);

					try {
						// The false flags reuse the database opened at the top of this method.
						ArrayList<ScheduleObject> schedule_data = getScheduleData(game_id , con , false , false);
						if(schedule_data != null)
							StaticVarRestore.gamePlayO.setScheduleList(schedule_data);
					} catch (Exception e) {
						Log.d(TAG,"No schedule");
					}
					
					try {
						// In travel mode the activity stamps are filtered by stampFilterList.
						// Every other mode reuses spotFilterList, and a null or empty list keeps
						// all stamps.
						if("travel".equals(mode)) {
							ArrayList<ActivityObject> activity_data = getActivityData(game_id , con, false , stampFilterList);
							if(activity_data != null)
								StaticVarRestore.gamePlayO.setActivityList(activity_data);
						} else {
							ArrayList<ActivityObject> activity_data = getActivityData(game_id , con, false , spotFilterList);
							if(activity_data != null)
								StaticVarRestore.gamePlayO.setActivityList(activity_data);
						}
					} catch (Exception e) {
						Log.d(TAG, "No activity");
					}
					
					try {
						ArrayList<ExhibitorObject> exhibitor_data = getExhibitorData(game_id , con, false , false);
						if(exhibitor_data != null)
							StaticVarRestore.gamePlayO.setExhibitorList(exhibitor_data);
					} catch (Exception e) {
						Log.d(TAG, "No exhibitor");
					}
					
					try {
					     // getPuzzleData uses the db opened above. Each stage gets the first
					     // non-null item with the same spot key, and its has-puzzle flag is set to
					     // match. Stages are left untouched when the puzzle has no item list.
					     Puzzle puzzleData = getPuzzleData(game_id);
					     if (puzzleData != null) {
					         StaticVarRestore.gamePlayO.setPuzzle(puzzleData);
					         for(StagePlayObject stage:StaticVarRestore.gamePlayO.getStageList()) {
					             boolean has_puzzle = false;
					             ArrayList<PuzzleItem> puzzleItemList = puzzleData.getItems();
					             if (puzzleItemList != null) {
					                 for(PuzzleItem pzItem:puzzleItemList) {
					                     if (pzItem != null) {
					                         if (pzItem.getSpotKeyId() == stage.getSpotKeyId()) {
					                             has_puzzle = true;
					                             stage.setPuzzleItem(pzItem);
					                             break;
					                         }
					                     }
					                 }
					                 stage.setHasPuzzle(has_puzzle);
					             }
					         }
					     }
					 } catch (Exception e) {
					     Log.d(TAG, "No puzzle");
					 }

					 // For travel and integrated modes, the puzzle is replaced by one built only
					 // from the items stored under the fixed guide id 5210, and every stage is
					 // matched again against those items. When that guide has no items, setItems
					 // gets null and the stages keep their earlier assignment. A null mode throws
					 // here, and the outer catch turns it into "fail".
					 if (mode.equals("travel") || mode.equals("integrated")) {
					     try {
					         Puzzle stubPuzzleData = new Puzzle();
					         ArrayList<PuzzleItem> stubPuzzleItems = getPuzzleItemsByGuideId(5210);
					         stubPuzzleData.setItems(stubPuzzleItems);

					         StaticVarRestore.gamePlayO.setPuzzle(stubPuzzleData);
					         for(StagePlayObject stage:StaticVarRestore.gamePlayO.getStageList()) {
					             boolean has_puzzle = false;
					             ArrayList<PuzzleItem> puzzleItemList = stubPuzzleData.getItems();
					             if (puzzleItemList != null) {
					                 for(PuzzleItem pzItem:puzzleItemList) {
					                     if (pzItem != null) {
					                         if (pzItem.getSpotKeyId() == stage.getSpotKeyId()) {
					                             has_puzzle = true;
					                             stage.setPuzzleItem(pzItem);
					                             break;
					                         }
					                     }
					                 }
					                 stage.setHasPuzzle(has_puzzle);
					             }
					         }
					     } catch (Exception e) {
					         Log.d(TAG, "No puzzle");
					 	}
					}
				}
			}
			// Maps load only for indoor values 1, 2 or 3, the same values for which getGameData
			// parses map ids. Each id adds one MapObject to gamePlayO through getMapData, whose
			// own "fail" result is ignored.
			if(StaticVarRestore.gamePlayO.getIndoor()==1 || StaticVarRestore.gamePlayO.getIndoor()==2 || StaticVarRestore.gamePlayO.getIndoor()==3) {
				if(StaticVarRestore.gamePlayO.getGameMapId().length > 0) {
					for(int i=0;i<StaticVarRestore.gamePlayO.getGameMapId().length;i++) {
						getMapData(con , StaticVarRestore.gamePlayO.getGameMapId()[i] , game_id , spotFilterList);
					}
			    }
		    }
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			is_ok =false;
		}
		
		if(is_ok)
			return "success";
		return "fail";
	}

	/**
	 * Reads the markers of one map from the already open db. A marker's beacon is loaded only when
	 * its ibea_id is positive and its detect type is 0. The method returns null both on error and
	 * when no marker is kept, so callers cannot tell the two cases apart.
	 */
	public static ArrayList<MapMarkerObject> getMarkerData(Context con, int map_id, int game_id,ArrayList<Integer> spotFilterList) {
		Cursor markerdata = db.rawQuery("select * from map_marker where map_id = " + map_id , null);
		ArrayList<MapMarkerObject> markerinfo = new ArrayList<MapMarkerObject>();
		try {
			int marker_counts = markerdata.getCount();
			if(marker_counts != 0) {
				markerdata.moveToFirst();
				for(int i=0;i<marker_counts;i++) {
					int marker_id = markerdata.getInt(markerdata.getColumnIndex("marker_id"));
					int marker_type = markerdata.getInt(markerdata.getColumnIndex("marker_type"));
					int ibeacon_id = markerdata.getInt(markerdata.getColumnIndex("ibea_id"));
					double marker_left = markerdata.getDouble(markerdata.getColumnIndex("marker_left"));
					double marker_top = markerdata.getDouble(markerdata.getColumnIndex("marker_top"));
					int m_detect_type = markerdata.getInt(markerdata.getColumnIndex("marker_detect_type"));
					double longitude = markerdata.getDouble(markerdata.getColumnIndex("marker_gps_long"));
					double latitude = markerdata.getDouble(markerdata.getColumnIndex("marker_gps_lat"));
					double detectRange = markerdata.getDouble(markerdata.getColumnIndex("marker_gps_detect_range"));
					BeaconObject ibData = null;
					// Beacon data comes from getDBIbeaconData, which also relies on the db left
					// open.
					if (ibeacon_id > 0 && m_detect_type == 0) {
					    ibData = getDBIbeaconData(con, ibeacon_id);
					}
					MapMarkerObject temp = new MapMarkerObject(marker_id, m_detect_type, marker_left, marker_top, marker_type, ibData, longitude, latitude, detectRange);
					boolean is_filter = false;
					StagePlayObject spot = null;
					// With a non-empty filter, a marker is kept only when getStageDataByMarkerId
					// finds its stage and that stage's spot key is in the list. Markers with no
					// stage are dropped. getStageDataByMarkerId reopens the database and reassigns
					// db, once per marker.
					if (spotFilterList!=null && spotFilterList.size() > 0) {
						// keep only markers whose spot is in the filter list
						is_filter = true;
						spot = getStageDataByMarkerId(con, game_id, marker_id);
						if (spot != null) {
							for(int spotKeyId:spotFilterList) {
								if (spotKeyId == spot.getSpotKeyId()) {
									is_filter = false;
									break;
								}
							}
						}
					}
					
					if (!is_filter) {
    					markerinfo.add(temp);
					}
					markerdata.moveToNext();
				}
			}
		} catch (Exception e) {
			markerdata.close();
			return null;
		}
		markerdata.close();
		// An empty result is reported as null rather than an empty list. getMapData replaces that
		// null with an empty list.
		if(markerinfo.size() > 0)
			return markerinfo;
		else
			return null;
	}

	/**
	 * Loads one map row, its filtered markers, the neighbor routes between markers and, for
	 * map_type 2, its corner coordinates, then appends a MapObject to gamePlayO. Returns "fail"
	 * when the row is missing or anything throws, and null on success. Success is therefore
	 * signalled by null, not "success".
	 */
	public static String getMapData(Context con, int map_id, int game_id, ArrayList<Integer> spotFilterList) {
		Cursor mapdata = db.rawQuery("select * from map where map_id = " + map_id , null);
		String map_name = "";
		double map_height = 0;
		double map_width = 0;
		double pixel_meter_scale = 0;
		double correction_angle = 0;
		int map_type = 1;
		String location_address = "";
		String map_url  = "";
		String map_uri  = "";
		String map_route = "{}";
		ArrayList<MapMarkerObject> object = null;
		
		try {
			if(mapdata.getCount() != 0) {
				mapdata.moveToFirst();
				map_name = mapdata.getString(mapdata.getColumnIndex("map_name"));
				map_height = mapdata.getDouble(mapdata.getColumnIndex("map_height"));
				map_width = mapdata.getDouble(mapdata.getColumnIndex("map_width"));
				pixel_meter_scale = mapdata.getDouble(mapdata.getColumnIndex("map_scale"));
				location_address = mapdata.getString(mapdata.getColumnIndex("map_place"));
				map_url = mapdata.getString(mapdata.getColumnIndex("map_url"));
				map_uri  = mapdata.getString(mapdata.getColumnIndex("map_uri"));
				map_route = mapdata.getString(mapdata.getColumnIndex("map_route"));
				
				correction_angle = mapdata.getDouble(mapdata.getColumnIndex("map_correction_angle"));
				
				map_type = mapdata.getInt(mapdata.getColumnIndex("map_type"));
				object = getMarkerData(con,map_id, game_id, spotFilterList);
				// A null marker list becomes an empty one, so the route pass and MapObject always
				// get a list.
				if (object == null) object = new ArrayList<MapMarkerObject>();
				
				//check if marker has neighbor
				ArrayList<MapMarkerObject> all_marker = new ArrayList<MapMarkerObject>(object);
				for (int i=0;i<all_marker.size();i+=1) {
		    		Cursor mdata = db.rawQuery("select * from map_marker where marker_id = " + all_marker.get(i).getMarkerId() , null);
		    		if(mdata.getCount() != 0) {
		    			mdata.moveToFirst();
		    			// marker_neighbor holds a JSON array of objects with marker_id and
		    			// distance. For example, [{"marker_id":12,"distance":30}] gives one route
		    			// to marker 12 with length 30, provided marker 12 was kept.
		    			String marker_neighbor = mdata.getString(mdata.getColumnIndex("marker_neighbor"));
		    			if(marker_neighbor != null)
		                    if(!marker_neighbor.equals("")) {
		                    	try {
		                            JSONArray neighbor_ray = new JSONArray(marker_neighbor);
		                    		// The array gets one slot per neighbor entry.
		                    		MapRouteObject[] route = new MapRouteObject[((neighbor_ray.length() >= 0) ? neighbor_ray.length() : 0 )];
		                    		for(int j=0;j<neighbor_ray.length();j++) {
		                    			int key = 0;
		                    			for(key=0;key<all_marker.size();key++) {
		                    				if (neighbor_ray.getJSONObject(j).getInt("marker_id") == all_marker.get(key).getMarkerId()) break;
		                    			}
		                    			// unknown neighbor falls back to the first marker
		                    			if (key >= all_marker.size()) key = 0;
		                    			route[j] = new MapRouteObject(all_marker.get(key), neighbor_ray.getJSONObject(j).getInt("distance"));
		                    		}
		                    		object.get(i).mRoute = route;
		                    	} catch (JSONException e) {
		                    		Log.e(TAG, e.toString());
		                    	}
		                    }
		    		}
		    		mdata.close();
		    	}
				CornerMapObject cornerMapData = null;
				// Only map_type 2 carries corner coordinates. Other types pass null to MapObject.
				if (map_type == 2) {
					cornerMapData = getCornerMapData(con, map_id);
				}
				StaticVarRestore.gamePlayO.addMap(new MapObject(map_id, map_name, location_address, map_height, map_width, pixel_meter_scale, object, map_url, map_uri, map_route, correction_angle, map_type, cornerMapData));
				mapdata.moveToNext();
			} else {
				mapdata.close();
				return "fail";
			}
		} catch (Exception e) {
			mapdata.close();
			return "fail";
		}
		mapdata.close();
		return null;
	}
	
	/**
	 * Opens the database itself. GROUP BY map_id reduces the rows to one per map, so at most one
	 * CornerMapObject is built, from the top-left, top-right and bottom-left corners. Returns null
	 * when no row exists or a read fails.
	 */
	public static CornerMapObject getCornerMapData(Context con, int map_id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor corner_map_data = db.rawQuery("select * from corner_map_data WHERE map_id = "+map_id+" group by map_id" , null);
		try {
			if(corner_map_data.getCount() == 0) {
				corner_map_data.close();
				return null;
			}
			corner_map_data.moveToFirst();
			CornerMapObject cornerMap = null;
			int cm_counts = corner_map_data.getCount();
			for(int i=0;i<cm_counts;i++) {
				double map_top_left_long = corner_map_data.getDouble(corner_map_data.getColumnIndex("map_top_left_long"));
				double map_top_left_lat = corner_map_data.getDouble(corner_map_data.getColumnIndex("map_top_left_lat"));
				double map_top_right_long = corner_map_data.getDouble(corner_map_data.getColumnIndex("map_top_right_long"));
				double map_top_right_lat = corner_map_data.getDouble(corner_map_data.getColumnIndex("map_top_right_lat"));
				double map_bottom_left_long = corner_map_data.getDouble(corner_map_data.getColumnIndex("map_bottom_left_long"));
				double map_bottom_left_lat = corner_map_data.getDouble(corner_map_data.getColumnIndex("map_bottom_left_lat"));
				cornerMap = new CornerMapObject(map_top_left_long, map_top_left_lat, map_top_right_long, map_top_right_lat, map_bottom_left_long, map_bottom_left_lat);
				corner_map_data.moveToNext();
			}
			corner_map_data.close();
			return cornerMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		corner_map_data.close();
		return null;
	}

	/**
	 * Reads the first user_data row, installs it as the current user through
	 * StaticVarRestore.setUser and returns its token. "fail" means that no row exists or a read
	 * threw. The image argument is always the fixed userImage.png under Constant.USER_FOLDER_PATH;
	 * the stored user_image path is passed separately.
	 */
	public static String getUserTokenData(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor userdata = db.rawQuery("select * from user_data" , null);
		String account_token = "";
		try {
			if(userdata.getCount() != 0) {
				userdata.moveToFirst();
				account_token = userdata.getString(userdata.getColumnIndex("user_token"));
				String nick_name = userdata.getString(userdata.getColumnIndex("user_nickname"));
				String intro = userdata.getString(userdata.getColumnIndex("user_intro"));
				String image = "file://" + Constant.USER_FOLDER_PATH + "userImage.png";
				String user_img_path = userdata.getString(userdata.getColumnIndex("user_image"));
				int is_public = userdata.getInt(userdata.getColumnIndex("is_valid"));
				String account = userdata.getString(userdata.getColumnIndex("account"));
				long fb_id = -1;
				try {
					// A null or non-numeric fb_id keeps -1 instead of failing the whole read.
					fb_id = Long.valueOf(userdata.getString(userdata.getColumnIndex("fb_id")));
				} catch (Exception e) {}
				int user_auth = userdata.getInt(userdata.getColumnIndex("user_auth"));
				String email = userdata.getString(userdata.getColumnIndex("email"));
				// Friend, follow and game counts are passed as zeros; this method does not load
				// them.
				StaticVarRestore.setUser(new UserObject(email, account, account_token, nick_name, 0, fb_id, 0, image, user_img_path, user_auth, 0, 0, intro, is_public,con));
				userdata.moveToNext();
			} else {
				userdata.close();
				return "fail";
			}
		} catch (Exception e) {
			userdata.close();
			return "fail";
		}
		userdata.close();
		return account_token;
	}

	/**
	 * Builds gamePlayO from the game_data row for game_id, using the db left open by the caller;
	 * GetAllData opens it just before. If several rows match, each iteration replaces gamePlayO,
	 * so the last row wins. Returns "fail" only when no row matches.
	 */
	public static String getGameData(int game_id ,Context con) {
		Cursor gamedata = db.rawQuery("select * from game_data where game_id = " + game_id , null);

		int counts = gamedata.getCount();
		if(counts != 0) {
			gamedata.moveToFirst();
			for(int i=0;i<counts;i++) {

				int id = gamedata.getInt(gamedata.getColumnIndex("game_id"));
				int user_id = gamedata.getInt(gamedata.getColumnIndex("user_id"));
				String user_name = gamedata.getString(gamedata.getColumnIndex("user_name"));
				String user_img_uri = gamedata.getString(gamedata.getColumnIndex("user_image_uri"));
				String Gname = gamedata.getString(gamedata.getColumnIndex("game_name"));
				String GimgUri = gamedata.getString(gamedata.getColumnIndex("game_img_uri"));
				String Gintro = gamedata.getString(gamedata.getColumnIndex("game_intro"));
				// stage_squence 0 turns sequence off, and any other value turns it on; for
				// example, 2 gives true.
				int seq = gamedata.getInt(gamedata.getColumnIndex("stage_squence"));
				int game_sponsor = gamedata.getInt(gamedata.getColumnIndex("game_sponsor"));
				boolean GseqBool;
				if(seq == 0)
					GseqBool = false;
				else
					GseqBool = true;
				int indoor = gamedata.getInt(gamedata.getColumnIndex("game_indoor_or_outdoor"));
				
				String temp = gamedata.getString(gamedata.getColumnIndex("map_id"));
				// map_id is parsed only for indoor 1 to 3; for example, "3,8" gives {3, 8}. Other
				// indoor values, or any entry that fails to parse, leave the array null.
				String[] temp_array = temp.split(",");
				int i_temp = 0;
				int[] map_id = new int[temp_array.length];
				try {
				    if(indoor == 1 || indoor == 2 || indoor == 3) {
					    for(String a :temp_array) {
						    map_id[i_temp] = Integer.valueOf(temp_array[i_temp]).intValue();
						    i_temp ++;
					    }
				    } else {
						map_id = null;
					}
				} catch (Exception e) {
					map_id = null;
				}
				
				int language_id = gamedata.getInt(gamedata.getColumnIndex("language_id"));
				// The saved "language" preference is seeded once from
				// LocationUtils.getLocaleSetting and stored. Later reads then use the saved value
				// directly.
				SharedPreferences setting = con.getSharedPreferences("setting", Context.MODE_PRIVATE);
				int systemLanguage = setting.getInt("language",-1);
				if (systemLanguage == -1) {
					systemLanguage = Integer.valueOf(LocationUtils.getLocaleSetting());
					SharedPreferences.Editor editor = setting.edit();
					editor.putInt("language", systemLanguage);
					editor.apply();
				}
				// When the app language differs from the row's language_id, the translated name
				// and intro replace the stored ones. A missing translation returns null and keeps
				// the originals.
				if (systemLanguage != language_id) {
					try {
						HashMap<String, String> languageData = CallDBSQLMethod.getGuideLanguageData(game_id, systemLanguage, con);
						if (languageData != null) {
							Gname = languageData.get("guide_name");
							Gintro = languageData.get("guide_intro");
						}
					} catch (Exception e) { Log.e("Language Data Error: ", "GUIDE"); }
				}
				
				String mode = gamedata.getString(gamedata.getColumnIndex("guide_mode"));
				
				// A new GamePlayObject replaces any previous guide. Loaders run after this add to
				// the new object.
				StaticVarRestore.gamePlayO = new GamePlayObject(id, Gname, Gintro, Uri.parse(GimgUri), GseqBool, 0, game_sponsor , user_id, user_name, user_img_uri, indoor, map_id);
				StaticVarRestore.gamePlayO.setMode(mode);
				gamedata.moveToNext();
			}
		} else {
			gamedata.close();
			return "fail";
		}
		gamedata.close();
		return "success";
	}

	/**
	 * Uses the already open db. Returns guide_name and guide_intro for one guide and language;
	 * when several rows match, the last overwrites the earlier ones. Returns null when there is no
	 * translation.
	 */
	public static HashMap<String, String> getGuideLanguageData(int guide_id, int language, Context con) {
		Cursor guide_language_data = db.rawQuery("select * from guide_language_data where guide_id = " + guide_id + " AND guide_language = " + language , null);
		if(guide_language_data.getCount() != 0) {
			guide_language_data.moveToFirst();
			HashMap<String, String> languageData = new HashMap<String, String>();
			int counts = guide_language_data.getCount();
			for(int i=0;i<counts;i++) {
				String guide_name = guide_language_data.getString(guide_language_data.getColumnIndex("guide_name"));
				String guide_intro = guide_language_data.getString(guide_language_data.getColumnIndex("guide_intro"));
				languageData.put("guide_name", guide_name);
				languageData.put("guide_intro", guide_intro);
				guide_language_data.moveToNext();
			}
			guide_language_data.close();
			return languageData;
		} else {
			guide_language_data.close();
			return null;
		}
	}
	
	/**
	 * Same as the guide lookup, for spot_name, spot_intro and spot_recognition_result_text of one
	 * spot key within one guide. Returns null when there is no row, so callers keep their own
	 * text.
	 */
	public static HashMap<String, String> getSpotLanguageData(int game_id, int spot_key_id, int language, Context con) {
		Cursor spot_language_data = db.rawQuery("select * from spot_language_data where spot_key_id = " + spot_key_id + " AND spot_language = " + language + " AND guide_id = " + game_id , null);
		if(spot_language_data.getCount() != 0) {
			spot_language_data.moveToFirst();
			HashMap<String, String> languageData = new HashMap<String, String>();
			int counts = spot_language_data.getCount();
			for(int i=0;i<counts;i++) {
				String spot_name = spot_language_data.getString(spot_language_data.getColumnIndex("spot_name"));
				String spot_intro = spot_language_data.getString(spot_language_data.getColumnIndex("spot_intro"));
				String spot_result_text = spot_language_data.getString(spot_language_data.getColumnIndex("spot_recognition_result_text"));
				languageData.put("spot_name", spot_name);
				languageData.put("spot_intro", spot_intro);
				languageData.put("spot_recognition_result_text", spot_result_text);
				spot_language_data.moveToNext();
			}
			spot_language_data.close();
			return languageData;
		} else {
			spot_language_data.close();
			return null;
		}
	}
	
	/**
	 * Opens the database itself and returns the guide's ads with ad_location 1 in cursor order.
	 * Returns null, not an empty list, when there are none.
	 */
	public static ArrayList<AdObject> getCoverAdvertisementData(int game_id, Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor ad_data = db.rawQuery("select * from advertisement where guide_id = " + game_id + " AND ad_location = 1" , null);

		int counts = ad_data.getCount();
		if(counts != 0) {
			ad_data.moveToFirst();
			ArrayList<AdObject> ads = new ArrayList<AdObject>();
			for(int i=0;i<counts;i++) {

				int id = ad_data.getInt(ad_data.getColumnIndex("ad_id"));
				int guide_id = ad_data.getInt(ad_data.getColumnIndex("guide_id"));
				String name = ad_data.getString(ad_data.getColumnIndex("ad_name"));
				String describe = ad_data.getString(ad_data.getColumnIndex("ad_description"));
				String image = ad_data.getString(ad_data.getColumnIndex("ad_image"));
				String url = ad_data.getString(ad_data.getColumnIndex("ad_url"));
				int loc = ad_data.getInt(ad_data.getColumnIndex("ad_location"));
				int priority = ad_data.getInt(ad_data.getColumnIndex("ad_location_priority"));
				ads.add(new AdObject(id , name , describe , image , url , loc , priority,guide_id));
				ad_data.moveToNext();
			}
			ad_data.close();
			return ads;
		} else {
			ad_data.close();
			return null;
		}
	}

	/**
	 * Same as the cover ads, for ad_location 0.
	 */
	public static ArrayList<AdObject> getPreviewAdvertisementData(int game_id, Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor ad_data = db.rawQuery("select * from advertisement where guide_id = " + game_id + " AND ad_location = 0" , null);

		int counts = ad_data.getCount();
		if(counts != 0) {
			ad_data.moveToFirst();
			ArrayList<AdObject> ads = new ArrayList<AdObject>();
			for(int i=0;i<counts;i++) {

				int id = ad_data.getInt(ad_data.getColumnIndex("ad_id"));
				int guide_id = ad_data.getInt(ad_data.getColumnIndex("guide_id"));
				String name = ad_data.getString(ad_data.getColumnIndex("ad_name"));
				String describe = ad_data.getString(ad_data.getColumnIndex("ad_description"));
				String image = ad_data.getString(ad_data.getColumnIndex("ad_image"));
				String url = ad_data.getString(ad_data.getColumnIndex("ad_url"));
				int loc = ad_data.getInt(ad_data.getColumnIndex("ad_location"));
				int priority = ad_data.getInt(ad_data.getColumnIndex("ad_location_priority"));
				ads.add(new AdObject(id , name , describe , image , url , loc , priority,guide_id));
				ad_data.moveToNext();
			}
			ad_data.close();
			return ads;
		} else {
			ad_data.close();
			return null;
		}
	}
	
	/**
	 * Uses the open db and stores ads with location 2 on gamePlayO, highest ad_location_priority
	 * first. "fail" with no ads leaves the ad list on gamePlayO unchanged.
	 */
	public static String getMapAdvertisementData(int game_id , Context con) {
		Cursor ad_data = db.rawQuery("select * from advertisement where guide_id = " + game_id + " AND ad_location = 2 ORDER BY ad_location_priority DESC" , null);
		
		int counts = ad_data.getCount();
		if(counts != 0) {
			ad_data.moveToFirst();
			ArrayList<AdObject> ads = new ArrayList<AdObject>();
			for(int i=0;i<counts;i++) {
				
				int id = ad_data.getInt(ad_data.getColumnIndex("ad_id"));
				int guide_id = ad_data.getInt(ad_data.getColumnIndex("guide_id"));
				String name = ad_data.getString(ad_data.getColumnIndex("ad_name"));
				String describe = ad_data.getString(ad_data.getColumnIndex("ad_description"));
				String image = ad_data.getString(ad_data.getColumnIndex("ad_image"));
				String url = ad_data.getString(ad_data.getColumnIndex("ad_url"));
				int loc = ad_data.getInt(ad_data.getColumnIndex("ad_location"));
				int priority = ad_data.getInt(ad_data.getColumnIndex("ad_location_priority"));
				ads.add(new AdObject(id , name , describe , image , url , loc , priority,guide_id));
				ad_data.moveToNext();
			}
			StaticVarRestore.gamePlayO.setAdList(ads);
			ad_data.close();
			return "success";
		} else {
			ad_data.close();
			return "fail";
		}
	}
	
	/**
	 * Same as the map ads, for location 3. It also keeps each ad's start_time and stores the list
	 * as the timer ad list.
	 */
	public static String getTimerAdvertisementData(int game_id , Context con) {
		Cursor ad_data = db.rawQuery("select * from advertisement where guide_id = " + game_id + " AND ad_location = 3 ORDER BY ad_location_priority DESC" , null);
		
		int counts = ad_data.getCount();
		if(counts != 0) {
			ad_data.moveToFirst();
			ArrayList<AdObject> ads = new ArrayList<AdObject>();
			for(int i=0;i<counts;i++) {
				
				int id = ad_data.getInt(ad_data.getColumnIndex("ad_id"));
				int guide_id = ad_data.getInt(ad_data.getColumnIndex("guide_id"));
				String name = ad_data.getString(ad_data.getColumnIndex("ad_name"));
				String describe = ad_data.getString(ad_data.getColumnIndex("ad_description"));
				String image = ad_data.getString(ad_data.getColumnIndex("ad_image"));
				String url = ad_data.getString(ad_data.getColumnIndex("ad_url"));
				int loc = ad_data.getInt(ad_data.getColumnIndex("ad_location"));
				int priority = ad_data.getInt(ad_data.getColumnIndex("ad_location_priority"));
				String start_time = ad_data.getString(ad_data.getColumnIndex("start_time"));
				ads.add(new AdObject(id , name , describe , image , url , loc , priority,guide_id,start_time));
				ad_data.moveToNext();
			}
			StaticVarRestore.gamePlayO.setAdTimerList(ads);
			ad_data.close();
			return "success";
		} else {
			ad_data.close();
			return "fail";
		}
	}
	
	/**
	 * With isOpen false, this reuses db. getStampData reopens the database for each activity
	 * anyway. prize 1 marks the prize as exchanged; any other value, such as 0, leaves it
	 * unexchanged. Returns null when the guide has no activities.
	 */
	public static ArrayList<ActivityObject> getActivityData(int guide_id, Context con, boolean isOpen, ArrayList<Integer> spotFilterList) {
		if (isOpen) {
		    mDbHelper = getDBHelperInstance(con);
		    db = mDbHelper.getReadableDatabase();
		}
		Cursor activity_data = db.rawQuery("select * from activity where guide_id = " + guide_id , null);

		int counts = activity_data.getCount();
		if(counts != 0) {
			activity_data.moveToFirst();
			ArrayList<ActivityObject> obs = new ArrayList<ActivityObject>();
			for(int i=0;i<counts;i++) {

				int id = activity_data.getInt(activity_data.getColumnIndex("activity_id"));
				String name = activity_data.getString(activity_data.getColumnIndex("activity_name"));
				String description_rule = activity_data.getString(activity_data.getColumnIndex("activity_description_rule"));
				String description_prize = activity_data.getString(activity_data.getColumnIndex("activity_description_prize"));
				String description_notice = activity_data.getString(activity_data.getColumnIndex("activity_description_notice"));
				int prize = activity_data.getInt(activity_data.getColumnIndex("activity_prize"));
				int stamp_count = activity_data.getInt(activity_data.getColumnIndex("activity_stamp_collect_count"));
				int ac_type = activity_data.getInt(activity_data.getColumnIndex("activity_type"));
				String offline_prize = activity_data.getString(activity_data.getColumnIndex("activity_offline_prize_title"));
				String offline_prize_description = activity_data.getString(activity_data.getColumnIndex("activity_offline_prize_description"));
				// Each activity carries its stamps, filtered by spotFilterList as described on
				// getStampData.
				ArrayList<StampObject> objects = getStampData(id , guide_id ,con, spotFilterList);
				ActivityObject temp = new ActivityObject(id, name, description_rule, description_prize, description_notice, guide_id, stamp_count, objects, ac_type, offline_prize, offline_prize_description);
				if (prize == 1) {
					temp.setPrizeExchanged(true);
				} else {
					temp.setPrizeExchanged(false);
				}
				obs.add(temp);

				activity_data.moveToNext();
			}
			activity_data.close();
			return obs;
		} else {
			activity_data.close();
			return null;
		}
	}
	
	/**
	 * Groups exhibitors by region. Regions appear in first-seen order, each as a header object
	 * followed by its exhibitors. For example, rows A(North), B(South), C(North) give North, A, C,
	 * South, B. update is never read. Returns null when there are no rows.
	 */
	public static ArrayList<ExhibitorObject> getExhibitorData(int guide_id, Context con, boolean isOpen, boolean update) {
		if (isOpen) {
			mDbHelper = getDBHelperInstance(con);
			db = mDbHelper.getReadableDatabase();
		}
		Cursor exhibitor_data = db.rawQuery("select * from exhibitors_data where guide_id = " + guide_id , null);

		int counts = exhibitor_data.getCount();
		if(counts != 0) {
			exhibitor_data.moveToFirst();
			ArrayList<ExhibitorObject> obs = new ArrayList<ExhibitorObject>();
			ArrayList<String[]> regions = new ArrayList<String[]>();
			for(int i=0;i<counts;i++) {

				int id = exhibitor_data.getInt(exhibitor_data.getColumnIndex("exhibitor_id"));
				int spot_key_id = exhibitor_data.getInt(exhibitor_data.getColumnIndex("spot_key_id"));
				String name = exhibitor_data.getString(exhibitor_data.getColumnIndex("exhibitor_name"));
				int type = exhibitor_data.getInt(exhibitor_data.getColumnIndex("exhibitor_type"));
				String region = exhibitor_data.getString(exhibitor_data.getColumnIndex("exhibitor_region"));
				// The region name is paired with its color. Only the color of the first row seen
				// for a region is kept for its header.
				String[] region_string = { region, exhibitor_data.getString(exhibitor_data.getColumnIndex("exhibitor_region_color")) };
				boolean is_add = false;
				for(String[] temp:regions) {
					if (region_string[0].equals(temp[0])) {
						is_add = true;
						break;
					}
				}
				if (!is_add) regions.add(region_string);
				int map_id = exhibitor_data.getInt(exhibitor_data.getColumnIndex("map_id"));
				int map_x = exhibitor_data.getInt(exhibitor_data.getColumnIndex("map_x"));
				int map_y = exhibitor_data.getInt(exhibitor_data.getColumnIndex("map_y"));
				ExhibitorObject e = new ExhibitorObject(id, guide_id, spot_key_id, name, type, region, map_id, map_x, map_y);
				obs.add(e);

				exhibitor_data.moveToNext();
			}
			ArrayList<ExhibitorObject> obs_return = new ArrayList<ExhibitorObject>();
			for(String[] r : regions) {
				obs_return.add(new ExhibitorObject(r[0], r[1]));
				for (ExhibitorObject o : obs) {
					if (o.getRegion().equals(r[0])) {
						// contains relies on ExhibitorObject.equals, so an exhibitor that equals
						// one already added is not added twice.
						if (!obs_return.contains(o))
							obs_return.add(o);
					}
				}
			}
			exhibitor_data.close();
			return obs_return;
		} else {
			exhibitor_data.close();
			return null;
		}
	}
	
	/**
	 * Opens the database and reads the stamps of one activity, ordered by spot key. Returns null
	 * when no row matches at all, but an empty list when every row was filtered out.
	 */
	public static ArrayList<StampObject> getStampData(int activity_id, int guide_id, Context con, ArrayList<Integer> spotFilterList) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor stamp_data = db.rawQuery("select * from stamp where activity_id = " + activity_id + " AND guide_id = " + guide_id + " ORDER BY spot_key_id" , null);

		int counts = stamp_data.getCount();
		if(counts != 0) {
			stamp_data.moveToFirst();
			ArrayList<StampObject> obs = new ArrayList<StampObject>();
			for(int i=0;i<counts;i++) {
				int id = stamp_data.getInt(stamp_data.getColumnIndex("stamp_id"));
				String stamp_image = stamp_data.getString(stamp_data.getColumnIndex("stamp_image"));
				int spot_key_id = stamp_data.getInt(stamp_data.getColumnIndex("spot_key_id"));
				int spot_id = stamp_data.getInt(stamp_data.getColumnIndex("spot_id"));
				// With a non-empty filter, stamps whose spot key is not listed are skipped. A kept
				// stamp takes its spot_id from the id of the stage in gamePlayO with the same key;
				// since getStageData stores list positions as ids, this is that stage's position.
				// Without a filter, the stored spot_id stays.
				if (spotFilterList != null && spotFilterList.size() > 0) {
					boolean is_filter = true;
					for(int key : spotFilterList) {
						if (key == spot_key_id) {
							is_filter = false;
							break;
						}
					}
					if (is_filter) {
						stamp_data.moveToNext();
						continue;
					} else {
						if (StaticVarRestore.gamePlayO != null && StaticVarRestore.gamePlayO.getStageList() != null) {
							for(StagePlayObject p : StaticVarRestore.gamePlayO.getStageList()) {
								if (spot_key_id == p.getSpotKeyId()) {
									spot_id = p.getStageId();
									break;
								}
							}
						}
					}
				}
				StampObject s = new StampObject(id, stamp_image, activity_id, guide_id, spot_key_id, spot_id);
				obs.add(s);
				stamp_data.moveToNext();
			}
			stamp_data.close();
			return obs;
		} else {
			stamp_data.close();
			return null;
		}
	}
	
	/**
	 * Any exception in loading returns null. update is passed on to getScheduleEventData, which
	 * ignores it, and that call reopens the database for every schedule.
	 */
	public static ArrayList<ScheduleObject> getScheduleData(int game_id, Context con, boolean isOpen, boolean update) {
		try {
			if (isOpen) {
				mDbHelper = getDBHelperInstance(con);
				db = mDbHelper.getReadableDatabase();
			}
			Cursor schedule_data = db.rawQuery("select * from schedule_data where game_id = " + game_id , null);
			
			int counts = schedule_data.getCount();
			if(counts != 0) {
				schedule_data.moveToFirst();
				ArrayList<ScheduleObject> obs = new ArrayList<ScheduleObject>();
				for(int i=0;i<counts;i++) {
					
					int id = schedule_data.getInt(schedule_data.getColumnIndex("schedule_id"));
					String name = schedule_data.getString(schedule_data.getColumnIndex("schedule_name"));
					String description = schedule_data.getString(schedule_data.getColumnIndex("schedule_description"));
					String image = schedule_data.getString(schedule_data.getColumnIndex("schedule_image"));
					// Events are null rather than empty when a schedule has none.
					ArrayList<ScheduleEventObject> schedule_event = getScheduleEventData(id, con, update);
					ScheduleObject o = new ScheduleObject(id, name, description, image, game_id, schedule_event);
					obs.add(o);
					
					schedule_data.moveToNext();
				}
				schedule_data.close();
				return obs;
			} else {
				schedule_data.close();
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
	
	/**
	 * Opens the database and lists the events of one schedule. Returns null when there are none.
	 * update is never read.
	 */
	public static ArrayList<ScheduleEventObject> getScheduleEventData(int schedule_id, Context con, boolean update) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor schedule_event_data = db.rawQuery("select * from schedule_event_data where schedule_id = " + schedule_id , null);

		int counts = schedule_event_data.getCount();
		if(counts != 0) {
			schedule_event_data.moveToFirst();
			ArrayList<ScheduleEventObject> obs = new ArrayList<ScheduleEventObject>();
			for(int i=0;i<counts;i++) {
				
				int id = schedule_event_data.getInt(schedule_event_data.getColumnIndex("schedule_event_id"));
				String name = schedule_event_data.getString(schedule_event_data.getColumnIndex("schedule_event_name"));
				String description = schedule_event_data.getString(schedule_event_data.getColumnIndex("schedule_event_description"));
				String image = schedule_event_data.getString(schedule_event_data.getColumnIndex("schedule_event_image"));
				String holder = schedule_event_data.getString(schedule_event_data.getColumnIndex("schedule_event_holder"));
				String place = schedule_event_data.getString(schedule_event_data.getColumnIndex("schedule_event_place"));
				String start_time = schedule_event_data.getString(schedule_event_data.getColumnIndex("schedule_event_start_time"));
				String end_time = schedule_event_data.getString(schedule_event_data.getColumnIndex("schedule_event_end_time"));
				ScheduleEventObject o = new ScheduleEventObject(id, name, description, schedule_id, holder, place, image, start_time, end_time);
				obs.add(o);
				
				schedule_event_data.moveToNext();
			}
			schedule_event_data.close();
			return obs;
		} else {
			schedule_event_data.close();
			return null;
		}
	}

	/**
	 * Finds the stage whose QR text equals qrdata. The text is bound as a ? argument, so it needs
	 * no escaping. When several rows match, the last one built is returned; when none match, the
	 * result is null. The returned stage carries the caller's qrdata as its QR text.
	 */
	public static StagePlayObject getStageDataByQr(Context con, String qrdata) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor stagedata = db.rawQuery("select * from game_stage_data where spot_qrcode_text = ?" , new String[] { String.valueOf(qrdata) });

		int counts = stagedata.getCount();
		if(counts != 0) {
			stagedata.moveToFirst();
			StagePlayObject temp = null;
			for(int i=0;i<counts;i++) {

				int id = stagedata.getInt(stagedata.getColumnIndex("stage_id"));
				int spot_key_id = stagedata.getInt(stagedata.getColumnIndex("spot_key_id"));
				String name = stagedata.getString(stagedata.getColumnIndex("stage_name"));
				String intro = stagedata.getString(stagedata.getColumnIndex("stage_intro"));
				String uri = stagedata.getString(stagedata.getColumnIndex("stage_img_uri"));
				// A path that contains the images-folder marker but not the current
				// Constant.IMAGE_FOLDER_PATH is rebased through replacePrivateSpacePath. The same
				// rule applies to the result image, the voice and the video preview below.
				if (uri != null && uri.contains(".Jinsha/images/") && !uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    uri = replacePrivateSpacePath(uri);
				}
				double longitude = stagedata.getDouble(stagedata.getColumnIndex("stage_long"));
				double latitude = stagedata.getDouble(stagedata.getColumnIndex("stage_lat"));
				double angle_x = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_x"));
				double angle_y = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_y"));
				double angle_z = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_z"));
				String recognition_uri = stagedata.getString(stagedata.getColumnIndex("recognition_scene_img_uri"));
				String result_uri = stagedata.getString(stagedata.getColumnIndex("recognition_result_img_uri"));
				if (result_uri != null && result_uri.contains(".Jinsha/images/") && !result_uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    result_uri = replacePrivateSpacePath(result_uri);
				}
				String result_text = stagedata.getString(stagedata.getColumnIndex("recognition_result_text"));
				int check = stagedata.getInt(stagedata.getColumnIndex("content_check"));
				int recognition_check = stagedata.getInt(stagedata.getColumnIndex("stage_recognition_check"));
				int voice_check = stagedata.getInt(stagedata.getColumnIndex("stage_voice_check"));
				String voice_uri = stagedata.getString(stagedata.getColumnIndex("stage_voice_uri"));
				if (voice_uri != null && voice_uri.contains(".Jinsha/images/") && !voice_uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    voice_uri = replacePrivateSpacePath(voice_uri);
				}
				int type = stagedata.getInt(stagedata.getColumnIndex("content_type"));
				int content_type_id = stagedata.getInt(stagedata.getColumnIndex("content_type_id"));
				int item = stagedata.getInt(stagedata.getColumnIndex("item"));
				int relation = stagedata.getInt(stagedata.getColumnIndex("relation_guide_id"));
				int marker_id = stagedata.getInt(stagedata.getColumnIndex("marker_id"));
				int mdse_id = stagedata.getInt(stagedata.getColumnIndex("mdse_id"));
				MerchandiseObject mdse_data = null;
				// A positive mdse_id loads the merchandise row, and its image replaces the stage
				// image.
				if (mdse_id > 0) {
				    mdse_data = getDBMerchandiseData(con, mdse_id);
				    uri = mdse_data.getImage();
				}
				
				int location_type = stagedata.getInt(stagedata.getColumnIndex("location_type"));
				int language_id = stagedata.getInt(stagedata.getColumnIndex("language_id"));

				int spot_image_count = stagedata.getInt(stagedata.getColumnIndex("spot_image_count"));
				int spot_result_image_count = stagedata.getInt(stagedata.getColumnIndex("spot_recognition_result_image_count"));
				int spot_ar_type = stagedata.getInt(stagedata.getColumnIndex("spot_ar_type"));
				int spot_ar_move_switch = stagedata.getInt(stagedata.getColumnIndex("spot_ar_move_switch"));
				String spot_video_id = stagedata.getString(stagedata.getColumnIndex("spot_video_id"));
				
				String spot_video_preview_image = stagedata.getString(stagedata.getColumnIndex("spot_video_preview_image_path"));
				if (spot_video_preview_image != null && spot_video_preview_image.contains(".Jinsha/images/") && !spot_video_preview_image.contains(Constant.IMAGE_FOLDER_PATH)) {
				    spot_video_preview_image = replacePrivateSpacePath(spot_video_preview_image);
				}
				
				int game_id = stagedata.getInt(stagedata.getColumnIndex("game_id"));
				
				// The language preference is seeded as in getGameData. A differing language swaps
				// in the translated spot name, intro and result text.
				SharedPreferences setting = con.getSharedPreferences("setting", Context.MODE_PRIVATE);
				int systemLanguage = setting.getInt("language",-1);
				if (systemLanguage == -1) {
					systemLanguage = Integer.valueOf(LocationUtils.getLocaleSetting());
					SharedPreferences.Editor editor = setting.edit();
					editor.putInt("language", systemLanguage);
					editor.apply();
				}
				if (systemLanguage != language_id) {
					try {
						HashMap<String, String> languageData = CallDBSQLMethod.getSpotLanguageData(game_id, spot_key_id, systemLanguage, con);
						if (languageData != null) {
							name = languageData.get("spot_name");
							intro = languageData.get("spot_intro");
							result_text = languageData.get("spot_recognition_result_text");
						}
					} catch (Exception e) { Log.e("Language Data Error: ", "GUIDE"); }
				}
				
				String spot_address = stagedata.getString(stagedata.getColumnIndex("spot_address"));
				String spot_type = stagedata.getString(stagedata.getColumnIndex("spot_type"));
                
				String spot_qrcode_text = qrdata;
                
				temp = new StagePlayObject(id, spot_key_id, name, intro, Uri.parse(uri), Uri.parse(recognition_uri), Uri.parse(result_uri), result_text, longitude,
						latitude, angle_x, angle_y, angle_z, (check==1?true:false), type ,(recognition_check==1?true:false), (voice_check==1?true:false), marker_id, voice_uri, mdse_id, mdse_data, relation, location_type, spot_image_count, spot_result_image_count, spot_ar_type, spot_ar_move_switch, spot_video_id, spot_video_preview_image, spot_qrcode_text, game_id, spot_address, spot_type);

				// These counters are set after construction, because the constructor does not take
				// them.
				int daily_extra_play_count = stagedata.getInt(stagedata.getColumnIndex("daily_extra_play_count"));
				int is_high_bonus = stagedata.getInt(stagedata.getColumnIndex("is_high_bonus"));
				int point = stagedata.getInt(stagedata.getColumnIndex("point"));
				int score_threshold = stagedata.getInt(stagedata.getColumnIndex("score_threshold"));
				int dice_count = stagedata.getInt(stagedata.getColumnIndex("dice_count"));
                String item_favorite = stagedata.getString(stagedata.getColumnIndex("favorites"));
				
				temp.setArrivedGetCount(daily_extra_play_count);
				temp.setIsHighBonus(is_high_bonus);
				temp.setPoint(point);
				temp.setScoreThreshold(score_threshold);
				temp.setDiceCount(dice_count);
                temp.setFavorites(item_favorite);
				
				stagedata.moveToNext();
			}
			stagedata.close();
			return temp;
		} else {
			stagedata.close();
			return null;
		}
	}

	/**
	 * Finds a stage by spot key across all guides. The last matching row becomes the result and
	 * supplies the game_id used for the translation lookup. Returns null when the key has no
	 * stage.
	 */
	public static StagePlayObject getStageDataByKeyId(Context con, int key_id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor stagedata = db.rawQuery("select * from game_stage_data where spot_key_id = '" + key_id + "'" , null);

		int counts = stagedata.getCount();
		if(counts != 0) {
			stagedata.moveToFirst();
			StagePlayObject temp = null;
			for(int i=0;i<counts;i++) {

				int id = stagedata.getInt(stagedata.getColumnIndex("stage_id"));
				int game_id = stagedata.getInt(stagedata.getColumnIndex("game_id"));
				String name = stagedata.getString(stagedata.getColumnIndex("stage_name"));
				String intro = stagedata.getString(stagedata.getColumnIndex("stage_intro"));
				String uri = stagedata.getString(stagedata.getColumnIndex("stage_img_uri"));
				if (uri != null && uri.contains(".Jinsha/images/") && !uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    uri = replacePrivateSpacePath(uri);
				}
				double longitude = stagedata.getDouble(stagedata.getColumnIndex("stage_long"));
				double latitude = stagedata.getDouble(stagedata.getColumnIndex("stage_lat"));
				double angle_x = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_x"));
				double angle_y = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_y"));
				double angle_z = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_z"));
				String recognition_uri = stagedata.getString(stagedata.getColumnIndex("recognition_scene_img_uri"));
				String result_uri = stagedata.getString(stagedata.getColumnIndex("recognition_result_img_uri"));
				if (result_uri != null && result_uri.contains(".Jinsha/images/") && !result_uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    result_uri = replacePrivateSpacePath(result_uri);
				}
				String result_text = stagedata.getString(stagedata.getColumnIndex("recognition_result_text"));
				int check = stagedata.getInt(stagedata.getColumnIndex("content_check"));
				int recognition_check = stagedata.getInt(stagedata.getColumnIndex("stage_recognition_check"));
				int voice_check = stagedata.getInt(stagedata.getColumnIndex("stage_voice_check"));
				String voice_uri = stagedata.getString(stagedata.getColumnIndex("stage_voice_uri"));
				if (voice_uri != null && voice_uri.contains(".Jinsha/images/") && !voice_uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    voice_uri = replacePrivateSpacePath(voice_uri);
				}
				int type = stagedata.getInt(stagedata.getColumnIndex("content_type"));
				int content_type_id = stagedata.getInt(stagedata.getColumnIndex("content_type_id"));
				int item = stagedata.getInt(stagedata.getColumnIndex("item"));
				int relation = stagedata.getInt(stagedata.getColumnIndex("relation_guide_id"));
				int marker_id = stagedata.getInt(stagedata.getColumnIndex("marker_id"));
				int mdse_id = stagedata.getInt(stagedata.getColumnIndex("mdse_id"));
				MerchandiseObject mdse_data = null;
				if (mdse_id > 0) {
				    mdse_data = getDBMerchandiseData(con, mdse_id);
				    uri = mdse_data.getImage();
				}
				
				int location_type = stagedata.getInt(stagedata.getColumnIndex("location_type"));
				int language_id = stagedata.getInt(stagedata.getColumnIndex("language_id"));

				int spot_image_count = stagedata.getInt(stagedata.getColumnIndex("spot_image_count"));
				int spot_result_image_count = stagedata.getInt(stagedata.getColumnIndex("spot_recognition_result_image_count"));
				int spot_ar_type = stagedata.getInt(stagedata.getColumnIndex("spot_ar_type"));
				int spot_ar_move_switch = stagedata.getInt(stagedata.getColumnIndex("spot_ar_move_switch"));
				String spot_video_id = stagedata.getString(stagedata.getColumnIndex("spot_video_id"));
				
				String spot_video_preview_image = stagedata.getString(stagedata.getColumnIndex("spot_video_preview_image_path"));
				if (spot_video_preview_image != null && spot_video_preview_image.contains(".Jinsha/images/") && !spot_video_preview_image.contains(Constant.IMAGE_FOLDER_PATH)) {
				    spot_video_preview_image = replacePrivateSpacePath(spot_video_preview_image);
				}
				
				String spot_qrcode_text = stagedata.getString(stagedata.getColumnIndex("spot_qrcode_text"));
				
				SharedPreferences setting = con.getSharedPreferences("setting", Context.MODE_PRIVATE);
				int systemLanguage = setting.getInt("language",-1);
				if (systemLanguage == -1) {
					systemLanguage = Integer.valueOf(LocationUtils.getLocaleSetting());
					SharedPreferences.Editor editor = setting.edit();
					editor.putInt("language", systemLanguage);
					editor.apply();
				}
				if (systemLanguage != language_id) {
					try {
						HashMap<String, String> languageData = CallDBSQLMethod.getSpotLanguageData(game_id, key_id, systemLanguage, con);
						if (languageData != null) {
							name = languageData.get("spot_name");
							intro = languageData.get("spot_intro");
							result_text = languageData.get("spot_recognition_result_text");
						}
					} catch (Exception e) { Log.e("Language Data Error: ", "GUIDE"); }
				}
				
				String spot_address = stagedata.getString(stagedata.getColumnIndex("spot_address"));
				String spot_type = stagedata.getString(stagedata.getColumnIndex("spot_type"));
                
				
				// key_id is passed unchanged rather than read back from the row.
				temp = new StagePlayObject(id, key_id, name, intro, Uri.parse(uri), Uri.parse(recognition_uri), Uri.parse(result_uri), result_text, longitude,
						latitude, angle_x, angle_y, angle_z, (check==1?true:false), type ,(recognition_check==1?true:false), (voice_check==1?true:false), marker_id, voice_uri, mdse_id, mdse_data, relation, location_type, spot_image_count, spot_result_image_count, spot_ar_type, spot_ar_move_switch, spot_video_id, spot_video_preview_image, spot_qrcode_text, game_id, spot_address, spot_type);
				
				/* Daily Extra Play */
				int daily_extra_play_count = stagedata.getInt(stagedata.getColumnIndex("daily_extra_play_count"));
				int is_high_bonus = stagedata.getInt(stagedata.getColumnIndex("is_high_bonus"));
				int point = stagedata.getInt(stagedata.getColumnIndex("point"));
				int scoreThreshold = stagedata.getInt(stagedata.getColumnIndex("score_threshold"));
				int diceCount = stagedata.getInt(stagedata.getColumnIndex("dice_count"));
                String item_favorite = stagedata.getString(stagedata.getColumnIndex("favorites"));
				
				temp.setArrivedGetCount(daily_extra_play_count);
				temp.setIsHighBonus(is_high_bonus);
				temp.setPoint(point);
				temp.setScoreThreshold(scoreThreshold);
				temp.setDiceCount(diceCount);
                temp.setFavorites(item_favorite);
				
				stagedata.moveToNext();
			}
			stagedata.close();
			return temp;
		} else {
			stagedata.close();
			return null;
		}
	}

	/**
	 * Passing game_id -1 drops the guide condition and searches markers in every guide. With
	 * several matches, the last row wins. getMarkerData calls this once for every marker when a
	 * filter is active.
	 */
	public static StagePlayObject getStageDataByMarkerId(Context con, int game_id, int marker_id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor stagedata = game_id != -1? 
				           db.rawQuery("select * from game_stage_data where game_id = '" + game_id + "' AND marker_id = '" + marker_id + "'" , null):
				           db.rawQuery("select * from game_stage_data where marker_id = '" + marker_id + "'" , null);

		int counts = stagedata.getCount();
		if(counts != 0) {
			stagedata.moveToFirst();
			StagePlayObject temp = null;
			for(int i=0;i<counts;i++) {
				int key_id = stagedata.getInt(stagedata.getColumnIndex("spot_key_id"));
				int id = stagedata.getInt(stagedata.getColumnIndex("stage_id"));
				String name = stagedata.getString(stagedata.getColumnIndex("stage_name"));
				String intro = stagedata.getString(stagedata.getColumnIndex("stage_intro"));
				String uri = stagedata.getString(stagedata.getColumnIndex("stage_img_uri"));
				if (uri != null && uri.contains(".Jinsha/images/") && !uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    uri = replacePrivateSpacePath(uri);
				}
				double longitude = stagedata.getDouble(stagedata.getColumnIndex("stage_long"));
				double latitude = stagedata.getDouble(stagedata.getColumnIndex("stage_lat"));
				double angle_x = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_x"));
				double angle_y = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_y"));
				double angle_z = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_z"));
				String recognition_uri = stagedata.getString(stagedata.getColumnIndex("recognition_scene_img_uri"));
				String result_uri = stagedata.getString(stagedata.getColumnIndex("recognition_result_img_uri"));
				if (result_uri != null && result_uri.contains(".Jinsha/images/") && !result_uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    result_uri = replacePrivateSpacePath(result_uri);
				}
				String result_text = stagedata.getString(stagedata.getColumnIndex("recognition_result_text"));
				int check = stagedata.getInt(stagedata.getColumnIndex("content_check"));
				int recognition_check = stagedata.getInt(stagedata.getColumnIndex("stage_recognition_check"));
				int voice_check = stagedata.getInt(stagedata.getColumnIndex("stage_voice_check"));
				String voice_uri = stagedata.getString(stagedata.getColumnIndex("stage_voice_uri"));
				if (voice_uri != null && voice_uri.contains(".Jinsha/images/") && !voice_uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    voice_uri = replacePrivateSpacePath(voice_uri);
				}
				int type = stagedata.getInt(stagedata.getColumnIndex("content_type"));
				int content_type_id = stagedata.getInt(stagedata.getColumnIndex("content_type_id"));
				int item = stagedata.getInt(stagedata.getColumnIndex("item"));
				int relation = stagedata.getInt(stagedata.getColumnIndex("relation_guide_id"));
				int markerId = stagedata.getInt(stagedata.getColumnIndex("marker_id"));
				int mdse_id = stagedata.getInt(stagedata.getColumnIndex("mdse_id"));
				MerchandiseObject mdse_data = null;
				if (mdse_id > 0) {
				    mdse_data = getDBMerchandiseData(con, mdse_id);
				    uri = mdse_data.getImage();
				}
				
				int location_type = stagedata.getInt(stagedata.getColumnIndex("location_type"));
				int language_id = stagedata.getInt(stagedata.getColumnIndex("language_id"));

				int spot_image_count = stagedata.getInt(stagedata.getColumnIndex("spot_image_count"));
				int spot_result_image_count = stagedata.getInt(stagedata.getColumnIndex("spot_recognition_result_image_count"));
				int spot_ar_type = stagedata.getInt(stagedata.getColumnIndex("spot_ar_type"));
				int spot_ar_move_switch = stagedata.getInt(stagedata.getColumnIndex("spot_ar_move_switch"));
				String spot_video_id = stagedata.getString(stagedata.getColumnIndex("spot_video_id"));
				
				String spot_video_preview_image = stagedata.getString(stagedata.getColumnIndex("spot_video_preview_image_path"));
				if (spot_video_preview_image != null && spot_video_preview_image.contains(".Jinsha/images/") && !spot_video_preview_image.contains(Constant.IMAGE_FOLDER_PATH)) {
				    spot_video_preview_image = replacePrivateSpacePath(spot_video_preview_image);
				}
				
				String spot_qrcode_text = stagedata.getString(stagedata.getColumnIndex("spot_qrcode_text"));
				int stage_game_id = stagedata.getInt(stagedata.getColumnIndex("game_id"));
				SharedPreferences setting = con.getSharedPreferences("setting", Context.MODE_PRIVATE);
				int systemLanguage = setting.getInt("language",-1);
				if (systemLanguage == -1) {
					systemLanguage = Integer.valueOf(LocationUtils.getLocaleSetting());
					SharedPreferences.Editor editor = setting.edit();
					editor.putInt("language", systemLanguage);
					editor.apply();
				}
				if (systemLanguage != language_id) {
					try {
						// The translation is looked up with the row's own game_id, which matters
						// when game_id -1 searched every guide.
						HashMap<String, String> languageData = CallDBSQLMethod.getSpotLanguageData(stage_game_id, key_id, systemLanguage, con);
						if (languageData != null) {
							name = languageData.get("spot_name");
							intro = languageData.get("spot_intro");
							result_text = languageData.get("spot_recognition_result_text");
						}
					} catch (Exception e) { Log.e("Language Data Error: ", "GUIDE"); }
				}
				
				String spot_address = stagedata.getString(stagedata.getColumnIndex("spot_address"));
				String spot_type = stagedata.getString(stagedata.getColumnIndex("spot_type"));
                
				temp = new StagePlayObject(id, key_id, name, intro, Uri.parse(uri), Uri.parse(recognition_uri), Uri.parse(result_uri), result_text, longitude,
						latitude, angle_x, angle_y, angle_z, (check==1?true:false), type, (recognition_check==1?true:false), (voice_check==1?true:false), markerId, voice_uri, mdse_id, mdse_data, relation, location_type, spot_image_count, spot_result_image_count, spot_ar_type, spot_ar_move_switch, spot_video_id, spot_video_preview_image, spot_qrcode_text, stage_game_id, spot_address, spot_type);
				
				/* Daily Extra Play */
				int daily_extra_play_count = stagedata.getInt(stagedata.getColumnIndex("daily_extra_play_count"));
				int is_high_bonus = stagedata.getInt(stagedata.getColumnIndex("is_high_bonus"));
				int point = stagedata.getInt(stagedata.getColumnIndex("point"));
				int scoreThreshold = stagedata.getInt(stagedata.getColumnIndex("score_threshold"));
				int diceCount = stagedata.getInt(stagedata.getColumnIndex("dice_count"));
                String item_favorite = stagedata.getString(stagedata.getColumnIndex("favorites"));
				
				temp.setArrivedGetCount(daily_extra_play_count);
				temp.setIsHighBonus(is_high_bonus);
				temp.setPoint(point);
				temp.setScoreThreshold(scoreThreshold);
				temp.setDiceCount(diceCount);
                temp.setFavorites(item_favorite);
				
				stagedata.moveToNext();
			}
			stagedata.close();
			return temp;
		} else {
			stagedata.close();
			return null;
		}
	}

	/**
	 * Appends one stage to gamePlayO for each stage row of game_id, in stage_id order. Spot keys
	 * missing from a non-empty filter are skipped. Returns "fail" only when the guide has no stage
	 * rows; if every row is filtered out, the result is still "success" with no stages.
	 */
	public static String getStageData(int game_id ,Context con, ArrayList<Integer> spotFilterList) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor stagedata = db.rawQuery("select * from game_stage_data where game_id = " + game_id + " ORDER BY stage_id" , null);

		int counts = stagedata.getCount();
		if(counts != 0) {
			stagedata.moveToFirst();
			for(int i=0;i<counts;i++) {
				int id = stagedata.getInt(stagedata.getColumnIndex("stage_id"));
				int key_id = stagedata.getInt(stagedata.getColumnIndex("spot_key_id"));
				if (spotFilterList != null && spotFilterList.size() > 0) {
					boolean is_filter = true;
					for(int key : spotFilterList) {
						if (key == key_id) {
							is_filter = false;
							break;
						}
					}
					if (is_filter) {
						stagedata.moveToNext();
						continue;
					}
				}
				String name = stagedata.getString(stagedata.getColumnIndex("stage_name"));
				String intro = stagedata.getString(stagedata.getColumnIndex("stage_intro"));
				String uri = stagedata.getString(stagedata.getColumnIndex("stage_img_uri"));
				if (uri != null && uri.contains(".Jinsha/images/") && !uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    uri = replacePrivateSpacePath(uri);
				}
				double longitude = stagedata.getDouble(stagedata.getColumnIndex("stage_long"));
				double latitude = stagedata.getDouble(stagedata.getColumnIndex("stage_lat"));
				double angle_x = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_x"));
				double angle_y = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_y"));
				double angle_z = stagedata.getDouble(stagedata.getColumnIndex("stage_angle_z"));
				String recognition_uri = stagedata.getString(stagedata.getColumnIndex("recognition_scene_img_uri"));
				String result_uri = stagedata.getString(stagedata.getColumnIndex("recognition_result_img_uri"));
				if (result_uri != null && result_uri.contains(".Jinsha/images/") && !result_uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    result_uri = replacePrivateSpacePath(result_uri);
				}
				String result_text = stagedata.getString(stagedata.getColumnIndex("recognition_result_text"));
				int check = stagedata.getInt(stagedata.getColumnIndex("content_check"));
				int recognition_check = stagedata.getInt(stagedata.getColumnIndex("stage_recognition_check"));
				int voice_check = stagedata.getInt(stagedata.getColumnIndex("stage_voice_check"));
				String voice_uri = stagedata.getString(stagedata.getColumnIndex("stage_voice_uri"));
				if (voice_uri != null && voice_uri.contains(".Jinsha/images/") && !voice_uri.contains(Constant.IMAGE_FOLDER_PATH)) {
				    voice_uri = replacePrivateSpacePath(voice_uri);
				}
				int type = stagedata.getInt(stagedata.getColumnIndex("content_type"));
				int content_type_id = stagedata.getInt(stagedata.getColumnIndex("content_type_id"));
				int item = stagedata.getInt(stagedata.getColumnIndex("item"));
				int relation = stagedata.getInt(stagedata.getColumnIndex("relation_guide_id"));
				int marker_id = stagedata.getInt(stagedata.getColumnIndex("marker_id"));
				int mdse_id = stagedata.getInt(stagedata.getColumnIndex("mdse_id"));
				MerchandiseObject mdse_data = null;
				if (mdse_id > 0) {
				    mdse_data = getDBMerchandiseData(con, mdse_id);
				    uri = mdse_data.getImage();
				}
				
				int location_type = stagedata.getInt(stagedata.getColumnIndex("location_type"));
				int language_id = stagedata.getInt(stagedata.getColumnIndex("language_id"));

				int spot_image_count = stagedata.getInt(stagedata.getColumnIndex("spot_image_count"));
				int spot_result_image_count = stagedata.getInt(stagedata.getColumnIndex("spot_recognition_result_image_count"));
				int spot_ar_type = stagedata.getInt(stagedata.getColumnIndex("spot_ar_type"));
				int spot_ar_move_switch = stagedata.getInt(stagedata.getColumnIndex("spot_ar_move_switch"));
				String spot_video_id = stagedata.getString(stagedata.getColumnIndex("spot_video_id"));
				
				String spot_video_preview_image = stagedata.getString(stagedata.getColumnIndex("spot_video_preview_image_path"));
				if (spot_video_preview_image != null && spot_video_preview_image.contains(".Jinsha/images/") && !spot_video_preview_image.contains(Constant.IMAGE_FOLDER_PATH)) {
				    spot_video_preview_image = replacePrivateSpacePath(spot_video_preview_image);
				}
				
				SharedPreferences setting = con.getSharedPreferences("setting", Context.MODE_PRIVATE);
				String spot_qrcode_text = stagedata.getString(stagedata.getColumnIndex("spot_qrcode_text"));
				int systemLanguage = setting.getInt("language",-1);
				if (systemLanguage == -1) {
					systemLanguage = Integer.valueOf(LocationUtils.getLocaleSetting());
					SharedPreferences.Editor editor = setting.edit();
					editor.putInt("language", systemLanguage);
					editor.apply();
				}
				if (systemLanguage != language_id) {
					try {
						HashMap<String, String> languageData = CallDBSQLMethod.getSpotLanguageData(game_id, key_id, systemLanguage, con);
						if (languageData != null) {
							name = languageData.get("spot_name");
							intro = languageData.get("spot_intro");
							result_text = languageData.get("spot_recognition_result_text");
						}
					} catch (Exception e) { Log.e("Language Data Error: ", "GUIDE"); }
				}
				
				String spot_address = stagedata.getString(stagedata.getColumnIndex("spot_address"));
				String spot_type = stagedata.getString(stagedata.getColumnIndex("spot_type"));
                
				// The stage id becomes the stage's position in gamePlayO's list, so the third
				// stage kept gets id 2. Ids stay dense even when rows are filtered out. The stored
				// stage_id is used only when there is no stage list yet.
				int j_index = id;
				if (StaticVarRestore.gamePlayO != null && StaticVarRestore.gamePlayO.getStageList() != null) {
					j_index = StaticVarRestore.gamePlayO.getStageList().size();
				}
				StaticVarRestore.stagePlayO = new StagePlayObject(j_index, key_id, name, intro, Uri.parse(uri) , Uri.parse(recognition_uri) , Uri.parse(result_uri), result_text, longitude,
						latitude, angle_x, angle_y, angle_z, (check==1?true:false), type, (recognition_check==1?true:false), (voice_check==1?true:false), marker_id, voice_uri, mdse_id, mdse_data, relation, location_type, spot_image_count, spot_result_image_count, spot_ar_type, spot_ar_move_switch, spot_video_id, spot_video_preview_image, spot_qrcode_text, game_id, spot_address, spot_type);
				
				/* Daily Extra Play */
				int daily_extra_play_count = stagedata.getInt(stagedata.getColumnIndex("daily_extra_play_count"));
				int is_high_bonus = stagedata.getInt(stagedata.getColumnIndex("is_high_bonus"));
				int point = stagedata.getInt(stagedata.getColumnIndex("point"));
				int scoreThreshold = stagedata.getInt(stagedata.getColumnIndex("score_threshold"));
				int diceCount = stagedata.getInt(stagedata.getColumnIndex("dice_count"));
                String item_favorite = stagedata.getString(stagedata.getColumnIndex("favorites"));
				
				StaticVarRestore.stagePlayO.setArrivedGetCount(daily_extra_play_count);
				StaticVarRestore.stagePlayO.setIsHighBonus(is_high_bonus);
				StaticVarRestore.stagePlayO.setPoint(point);
				StaticVarRestore.stagePlayO.setScoreThreshold(scoreThreshold);
				StaticVarRestore.stagePlayO.setDiceCount(diceCount);
                StaticVarRestore.stagePlayO.setFavorites(item_favorite);
				
				StaticVarRestore.gamePlayO.addStage(StaticVarRestore.stagePlayO);
				// stagePlayO is a shared slot that holds only the stage being built, and it is
				// cleared after each add.
				StaticVarRestore.stagePlayO = null;
				stagedata.moveToNext();
			}
		} else {
			stagedata.close();
			return "fail";
		}
		stagedata.close();
		return "success";
	}

	/**
	 * Ordering by stage, position and conversation_order adds each stage's lines to gamePlayO in
	 * playback order. Returns "fail" when there are none, which GetAllData ignores.
	 */
	public static String getConversationData(int game_id, Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		String sql = "select * from conversation where game_id = " + game_id + " ORDER BY stage_id, stage_position, conversation_order";
		Cursor conversation_data = db.rawQuery(sql , null);

		int counts = conversation_data.getCount();
		if(counts != 0) {
			conversation_data.moveToFirst();
			for(int i=0;i<counts;i++) {

				int id = conversation_data.getInt(conversation_data.getColumnIndex("stage_id"));
				int position = conversation_data.getInt(conversation_data.getColumnIndex("stage_position"));
				String person_name = conversation_data.getString(conversation_data.getColumnIndex("person_name"));
				String person_text = conversation_data.getString(conversation_data.getColumnIndex("person_text"));
				String person_uri = conversation_data.getString(conversation_data.getColumnIndex("person_image_uri"));
				int image_id = conversation_data.getInt(conversation_data.getColumnIndex("person_id"));
				StaticVarRestore.gamePlayO.addConversation(id, position, new ConversationObject(person_name, person_text, Uri.parse(person_uri), image_id));

				conversation_data.moveToNext();
			}
		} else {
			conversation_data.close();
			return "fail";
		}
		conversation_data.close();
		return "success";
	}

	/**
	 * Adds each instruction image to gamePlayO under its stage_id, ordered by instruction_order
	 * within a stage.
	 */
	public static String getInstructionData(int game_id, Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		String sql = "select * from instruction where game_id = " + game_id + " ORDER BY stage_id, instruction_order";
		Cursor instruction_data = db.rawQuery(sql , null);

		int counts = instruction_data.getCount();
		if(counts != 0) {
			instruction_data.moveToFirst();
			for(int i=0;i<counts;i++) {

				int id = instruction_data.getInt(instruction_data.getColumnIndex("stage_id"));
				String instruction_uri = instruction_data.getString(instruction_data.getColumnIndex("instruction_image_uri"));
				Log.i(TAG, instruction_uri);
				StaticVarRestore.gamePlayO.addInstruction(id, instruction_uri);

				instruction_data.moveToNext();
			}
		} else {
			instruction_data.close();
			return "fail";
		}
		instruction_data.close();
		return "success";
	}

	/**
	 * Copies saved progress onto the stages of gamePlayO that have the same spot key. Records
	 * whose stage is absent, for example because it was filtered out, are skipped. Returns "fail"
	 * when the guide has no records.
	 */
	public static String getUserGameStageRecordData(int game_id ,Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		String sql = "select * from user_game_stage_record where game_id = " + game_id + " ORDER BY stage_id";
		Cursor gamestagedata = db.rawQuery(sql , null);

		int counts = gamestagedata.getCount();
		if(counts != 0) {
			gamestagedata.moveToFirst();
			for(int i=0;i<counts;i++) {

				int finish = gamestagedata.getInt(gamestagedata.getColumnIndex("stage_finish"));
				int key_id = gamestagedata.getInt(gamestagedata.getColumnIndex("spot_key_id"));
				int tmDetection = gamestagedata.getInt(gamestagedata.getColumnIndex("stage_for_detection"));
				int tmAnswerStatus = gamestagedata.getInt(gamestagedata.getColumnIndex("stage_answer_status"));
				int gameStatus = gamestagedata.getInt(gamestagedata.getColumnIndex("game_status"));
				int isArrived = gamestagedata.getInt(gamestagedata.getColumnIndex("is_arrived"));
				int remain_count_total = gamestagedata.getInt(gamestagedata.getColumnIndex("remain_count_total"));
				int remain_count_normal = gamestagedata.getInt(gamestagedata.getColumnIndex("remain_count_normal"));
				int remain_count_extra = gamestagedata.getInt(gamestagedata.getColumnIndex("remain_count_extra"));

				if(StaticVarRestore.gamePlayO.getStageByKeyId(key_id) != null) {
    				if(finish == 1) {
    					StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setStageFinish(true);
    					if(StaticVarRestore.gamePlayO.getGameStageSequence()) {
    						// For sequential guides, each finished record sets the step to its row
    						// index plus 1, so the last finished row in stage_id order decides.
    						// GetAllData recomputes the step from the stage flags afterwards.
    						StaticVarRestore.gamePlayO.setGameStep(i + 1);
    					}
    				} else {
    					StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setStageFinish(false);
    				}
    				
    				StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setForDetection(tmDetection);
    				StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setTmAnswerStatus(tmAnswerStatus);
    				StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setGameStatus(gameStatus);
    				StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setIsArrived(isArrived);
    				
    				StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setRemainCountTotal(remain_count_total);
    				StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setRemainCountNormal(remain_count_normal);
    				StaticVarRestore.gamePlayO.getStageByKeyId(key_id).setRemainCountExtra(remain_count_extra);
				}

				Log.i(TAG, Integer.toString(finish));
				gamestagedata.moveToNext();
			}
		} else {
			gamestagedata.close();
			return "fail";
		}
		gamestagedata.close();
		return "success";
	}

	/**
	 * Returns stage_for_detection from the last record, with the highest stage_id, for this spot
	 * key in any guide. Returns -1 when there is none.
	 */
	public static int getSpotForDetection(int spot_key_id, Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		String sql = "select * from user_game_stage_record where spot_key_id = " + spot_key_id + " ORDER BY stage_id";
		Cursor gamestagedata = db.rawQuery(sql , null);

		int counts = gamestagedata.getCount();
		if(counts != 0) {
			gamestagedata.moveToFirst();
			int isForDetection = -1;
			for(int i=0;i<counts;i++) {
				isForDetection = gamestagedata.getInt(gamestagedata.getColumnIndex("stage_for_detection"));
				gamestagedata.moveToNext();
			}
			gamestagedata.close();
			return isForDetection;
		} else {
			gamestagedata.close();
			return -1;
		}
	}
	
	/**
	 * Inserts values into the content table chosen by type, using the same mapping as
	 * DeleteGameData, and returns the new row id cast to int. It returns -1 on insert failure and
	 * 0 for a type with no table, such as 2. stage_id and game_id are not used.
	 */
	public static int insertContentTypeData(Context con, int stage_id, ContentValues values, int type, int game_id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		long content_type_id = 0;

		switch(type) {
		case 1 :
			content_type_id = db.insert("content_type_1", "", values);
			break;
		case 3 :
			content_type_id = db.insert("content_type_rumor", "", values);
			break;
		case 4 :
			content_type_id = db.insert("content_type_wine", "", values);
			break;
		case 5 :
			content_type_id = db.insert("content_type_move", "", values);
			break;
		case 6 :
			content_type_id = db.insert("content_type_voice", "", values);
			break;
		case 7 :
			content_type_id = db.insert("content_type_boat", "", values);
			break;
		case 8 :
			content_type_id = db.insert("content_type_dragon", "", values);
			break;
		}
		return (int)content_type_id;
	}
	
	public static void updateGameStepRecord(Context con, int game_id, int spot_key_id) {
		ContentValues values = new ContentValues();
		values.put("stage_finish", 1);
		values.put("is_arrived", 1);
		// Marks the record finished and arrived. UpdateDataBaseData reopens the database.
		UpdateDataBaseData(con, values, "user_game_stage_record", "game_id = " + game_id + " AND spot_key_id = " + spot_key_id);
	}
	
	public static void updateMonthlyRecord(Context con, int game_id, int spot_key_id, int tmAnswerStatus) {
		ContentValues values = new ContentValues();
		values.put("stage_finish", 1);
		values.put("is_arrived", 1);
		// Only a status of 0 or more is written. -1 leaves the stored answer status unchanged.
		if (tmAnswerStatus > -1) values.put("stage_answer_status", tmAnswerStatus);
		UpdateDataBaseData(con, values, "user_game_stage_record", "game_id = " + game_id + " AND spot_key_id = " + spot_key_id);
	}
	
	public static void updateTravelRecord(Context con, int game_id, int spot_key_id, int tmDetection) {
		ContentValues values = new ContentValues();
		values.put("stage_finish", 1);
		values.put("is_arrived", 1);
		// A detection value of -1 leaves the stored stage_for_detection unchanged.
		if (tmDetection > -1) values.put("stage_for_detection", tmDetection);
		UpdateDataBaseData(con, values, "user_game_stage_record", "game_id = " + game_id + " AND spot_key_id = " + spot_key_id);
	}
	
	public static void addAdVisitRecord(Context con, int ad_id, int user_id, String Time, String Type) {
		ContentValues values = new ContentValues();
		values.put("ad_id", ad_id);
		values.put("user_id", user_id);
		values.put("time", Time);
		values.put("type", Type);
		InsertDataBaseData(con, "ad_visit_record", values);
	}

	/**
	 * The stage_id argument is stored in the spot_key_id column.
	 */
	public static void addSpotPreviewRecord(Context con, int stage_id, int user_id, String Time) {
		ContentValues values = new ContentValues();
		values.put("spot_key_id", stage_id);
		values.put("user_id", user_id);
		values.put("time", Time);
		InsertDataBaseData(con, "spot_preview_record", values);
	}
	
	/**
	 * Builds {"data_array": [...]} from every preview record, whoever stored it. Each entry
	 * carries the caller's user_id, cast to int so that only the low 32 bits remain. Returns null
	 * when the table is empty or a read fails.
	 */
	public static JSONObject getSpotPreviewCountData(Context con, long user_id) {
		mDbHelper = getDBHelperInstance(con);
        db = mDbHelper.getReadableDatabase();
        Cursor spotPreviewData = db.rawQuery("select * from spot_preview_record", null);
        JSONObject jRoot = new JSONObject();
        JSONArray jRay = new JSONArray();
        if(spotPreviewData.getCount() != 0) {
            try {
            	spotPreviewData.moveToFirst();
            	for(int i=0;i<spotPreviewData.getCount();i++) {
            		JSONObject temp = new JSONObject();
                    temp.put("spot_key_id", spotPreviewData.getInt(spotPreviewData.getColumnIndex("spot_key_id")));
                    temp.put("time", spotPreviewData.getString(spotPreviewData.getColumnIndex("time")));
                    temp.put("user_id", (int)user_id);
                	jRay.put(temp);
                	spotPreviewData.moveToNext();
            	}
                jRoot.put("data_array", jRay);
            } catch(Exception e) {
                Log.e(TAG, e.toString());
            	spotPreviewData.close();
                return null;
            }
        } else {
        	spotPreviewData.close();
            return null;
        }
        spotPreviewData.close();
		return jRoot;
	}
	
	/**
	 * Returns a bare array rather than a wrapped object. guide_id is exported under the key
	 * game_id, and every entry carries the caller's user_id.
	 */
	public static JSONArray getTourRatingData(Context con, long user_id) {
		mDbHelper = getDBHelperInstance(con);
        db = mDbHelper.getReadableDatabase();
        Cursor tourRatingData = db.rawQuery("select * from tour_rating", null);
        JSONArray jRay = new JSONArray();
        if(tourRatingData.getCount() != 0) {
            try {
            	tourRatingData.moveToFirst();
            	for(int i=0;i<tourRatingData.getCount();i++) {
            		JSONObject temp = new JSONObject();
                    temp.put("guide_rank", tourRatingData.getInt(tourRatingData.getColumnIndex("guide_rank")));
                    temp.put("comment_message", tourRatingData.getString(tourRatingData.getColumnIndex("comment_message")));
                    temp.put("game_id", tourRatingData.getInt(tourRatingData.getColumnIndex("guide_id")));
                    temp.put("user_id", (int)user_id);
                    jRay.put(temp);
                	tourRatingData.moveToNext();
            	}
            } catch(Exception e) {
                Log.e(TAG, e.toString());
            	tourRatingData.close();
                return null;
            }
        } else {
        	tourRatingData.close();
            return null;
        }
        tourRatingData.close();
		return jRay;
	}
	
	/**
	 * Same shape as the preview export, with ad_id, time and type for each ad visit.
	 */
	public static JSONObject getAdVisitCountData(Context con, long user_id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor adVisitData = db.rawQuery("select * from ad_visit_record", null);
		JSONObject jRoot = new JSONObject();
		JSONArray jRay = new JSONArray();
		if(adVisitData.getCount() != 0) {
			try {
				adVisitData.moveToFirst();
				for(int i=0;i<adVisitData.getCount();i++) {
					JSONObject temp = new JSONObject();
					temp.put("ad_id", adVisitData.getInt(adVisitData.getColumnIndex("ad_id")));
					temp.put("time", adVisitData.getString(adVisitData.getColumnIndex("time")));
					temp.put("type", adVisitData.getString(adVisitData.getColumnIndex("type")));
					temp.put("user_id", (int)user_id);
					jRay.put(temp);
					adVisitData.moveToNext();
				}
				jRoot.put("data_array", jRay);
			} catch(Exception e) {
				Log.e(TAG, e.toString());
				adVisitData.close();
				return null;
			}
		} else {
			adVisitData.close();
			return null;
		}
		adVisitData.close();
		return jRoot;
	}
	
	/**
	 * Same shape again. The time comes from delete_guide_record_time, and each entry includes the
	 * guide_download_id.
	 */
	public static JSONObject getGuideDeleteRecordData(Context con, long user_id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor guideDeleteData = db.rawQuery("select * from delete_guide_record_data", null);
		JSONObject jRoot = new JSONObject();
		JSONArray jRay = new JSONArray();
		if(guideDeleteData.getCount() != 0) {
			try {
				guideDeleteData.moveToFirst();
				for(int i=0;i<guideDeleteData.getCount();i++) {
					JSONObject temp = new JSONObject();
					temp.put("guide_id", guideDeleteData.getInt(guideDeleteData.getColumnIndex("guide_id")));
					temp.put("guide_download_id", guideDeleteData.getInt(guideDeleteData.getColumnIndex("guide_download_id")));
					temp.put("time", guideDeleteData.getString(guideDeleteData.getColumnIndex("delete_guide_record_time")));
					temp.put("user_id", (int)user_id);
					jRay.put(temp);
					guideDeleteData.moveToNext();
				}
				jRoot.put("data_array", jRay);
			} catch(Exception e) {
				Log.e(TAG, e.toString());
				guideDeleteData.close();
				return null;
			}
		} else {
			guideDeleteData.close();
			return null;
		}
		guideDeleteData.close();
		return jRoot;
	}
	
	/**
	 * Returns the last non-negative guide_download_id among the guide's rows. Returns -1 when
	 * there is no row, when every id is negative, or when a read fails.
	 */
	public static int getGuideDownloadId(Context con, int guideId) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor guideDownloadData = db.rawQuery("select * from guide_download_data WHERE guide_id = "+guideId, null);
		if(guideDownloadData.getCount() != 0) {
			try {
				guideDownloadData.moveToFirst();
				int guide_dowanload_id = -1;
				for(int i=0;i<guideDownloadData.getCount();i++) {
					int id = guideDownloadData.getInt(guideDownloadData.getColumnIndex("guide_download_id"));
					if (id >= 0) guide_dowanload_id = id;
					guideDownloadData.moveToNext();
				}
				guideDownloadData.close();
				return guide_dowanload_id;
			} catch(Exception e) {
				Log.e(TAG, e.toString());
				guideDownloadData.close();
				return -1;
			}
		} else {
			guideDownloadData.close();
			return -1;
		}
	}
	
	/**
	 * source is stored in the bcn_battery_level column; getStageVisitCountData maps it back to a
	 * label.
	 */
	public static void addSpotVisitRecord(Context con, int game_id, int spot_id, int spot_key_id, int user_id, String Time, int marker_id, int source, String type) {
		ContentValues values = new ContentValues();
		values.put("spot_key_id", spot_key_id);
		values.put("guide_id", game_id);
		values.put("spot_id", spot_id);
		values.put("user_id", user_id);
		values.put("spot_visit_time", Time);
		values.put("marker_id", marker_id);
		values.put("bcn_battery_level", source);
		values.put("type", type);
		InsertDataBaseData(con, "spot_visit_record", values);
	}
	
	/**
	 * Reads stage_visit_count from the last matching record, or 0 when there is none, adds 1 and
	 * writes the result to every matching record; for example, a stored 4 becomes 5. With no
	 * record, the update changes nothing.
	 */
	public static void updateStageVisitCountRecord(Context con, int game_id, int stage_id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		Cursor gamestagedata = db.rawQuery("select * from user_game_stage_record where game_id = " + game_id + " AND stage_id = "+stage_id , null);
		int counts = gamestagedata.getCount();
		int visit_count = 0;
		if(counts != 0) {
			gamestagedata.moveToFirst();
			for(int i=0;i<gamestagedata.getCount();i++) {
				visit_count = gamestagedata.getInt(gamestagedata.getColumnIndex("stage_visit_count"));
				gamestagedata.moveToNext();
			}
		}
		gamestagedata.close();
		visit_count = visit_count + 1;
		ContentValues values = new ContentValues();
		values.put("stage_visit_count", visit_count);
		UpdateDataBaseData(con, values, "user_game_stage_record", "game_id = " + game_id + " AND stage_id = " + stage_id);
	}
	
	/**
	 * Exports every spot visit. The source code stored in bcn_battery_level maps to a label: 0
	 * gives collection, 1 month, 2 travel, 3 dicegame, and any other value an empty string.
	 */
	public static JSONObject getStageVisitCountData(Context con, long user_id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor stageVisitData = db.rawQuery("select * from spot_visit_record", null);
		JSONObject jRoot = new JSONObject();
		JSONArray jRay = new JSONArray();
		if(stageVisitData.getCount() != 0) {
			try {
				stageVisitData.moveToFirst();
				for(int i=0;i<stageVisitData.getCount();i++) {
					JSONObject temp = new JSONObject();
					temp.put("spot_visit_id",stageVisitData.getInt(stageVisitData.getColumnIndex("spot_visit_id")));
					temp.put("guide_id",stageVisitData.getInt(stageVisitData.getColumnIndex("guide_id")));
					temp.put("spot_id",stageVisitData.getInt(stageVisitData.getColumnIndex("spot_id")));
					temp.put("spot_key_id",stageVisitData.getInt(stageVisitData.getColumnIndex("spot_key_id")));
					temp.put("time", stageVisitData.getString(stageVisitData.getColumnIndex("spot_visit_time")));
					temp.put("marker_id", stageVisitData.getString(stageVisitData.getColumnIndex("marker_id")));
					String source = "";
					switch (stageVisitData.getInt(stageVisitData.getColumnIndex("bcn_battery_level"))) {
					case 0:
					    source = "collection";
						break;
					case 1:
						source = "month";
						break;
					case 2:
						source = "travel";
						break;
					case 3:
						source = "dicegame";
						break;
					default:
						source = "";
					}
					temp.put("source", source);
					temp.put("type", stageVisitData.getString(stageVisitData.getColumnIndex("type")));
					temp.put("user_id", (int)user_id);
					jRay.put(temp);
					stageVisitData.moveToNext();
				}
				jRoot.put("data_array", jRay);
			} catch(Exception e) {
				Log.e(TAG, e.toString());
				stageVisitData.close();
				return null;
			}
		} else {
			stageVisitData.close();
			return null;
		}
		stageVisitData.close();
		return jRoot;
	}
	
	public static boolean DeleteDBStageVisitData(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		// clearTableData opens its own writable database, so the readable open above has no effect
		// on the delete. Success is always reported as true.
		clearTableData(con, "spot_visit_record");
		return true;
	}
	
	public static boolean DeleteDBAdVisitData(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		clearTableData(con, "ad_visit_record");
		return true;
	}
	
	public static boolean DeleteDBSpotPreviewData(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		clearTableData(con, "spot_preview_record");
		return true;
	}
	
	public static boolean DeleteDBTourRatingData(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		clearTableData(con, "tour_rating");
		return true;
	}
	
	public static boolean DeleteDBGuideDeleteRecordData(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		clearTableData(con, "delete_guide_record_data");
		return true;
	}
	
	/**
	 * Language names ordered by language_id. Returns null when the table is empty or a read fails.
	 */
	public static ArrayList<String> getLanguageType(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor l_type = db.rawQuery("select * from language_type Order by language_id ASC", null);
		ArrayList<String> language_type = new ArrayList<String>();
		if(l_type.getCount() != 0) {
			try {
				l_type.moveToFirst();
				for(int i=0;i<l_type.getCount();i++) {
					String temp = l_type.getString(l_type.getColumnIndex("language_name"));
					language_type.add(temp);
					l_type.moveToNext();
				}

			} catch(Exception e) {
				Log.e(TAG, e.toString());
				l_type.close();
				return null;
			}
		} else {
			l_type.close();
			return null;
		}
		l_type.close();
		return language_type;
	}
	
	/**
	 * systemLanguage 0 selects name_zh and 1 selects name_en. Any other value stores null names
	 * but keeps the type ids.
	 */
	public static ArrayList<IntegerStringPair> getGameType(Context con, int systemLanguage) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor g_type = db.rawQuery("select * from game_type", null);
		ArrayList<IntegerStringPair> game_type = new ArrayList<IntegerStringPair>();
		if(g_type.getCount() != 0) {
			try {
				g_type.moveToFirst();
				for(int i=0;i<g_type.getCount();i++) {
					String type_name = null;
					if (systemLanguage == 0) {
						type_name = g_type.getString(g_type.getColumnIndex("name_zh"));
					} else if (systemLanguage == 1) {
						type_name = g_type.getString(g_type.getColumnIndex("name_en"));
					}
					int type_id = g_type.getInt(g_type.getColumnIndex("type_id"));
					game_type.add(new IntegerStringPair(type_id, type_name));
					g_type.moveToNext();
				}

			} catch(Exception e) {
				Log.e(TAG, e.toString());
				g_type.close();
				return null;
			}
		} else {
			g_type.close();
			return null;
		}
		g_type.close();
		return game_type;
	}
	
	/**
	 * Returns the three version ids of the last update_version row, or zeros when the table is
	 * empty. It closes the shared db afterwards, so a method that uses db without opening it must
	 * not follow until another method reopens it.
	 */
	public static JSONObject getUpdateVersion(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		JSONObject Version = new JSONObject();
		try {
			Cursor sql_version = db.rawQuery("select * from update_version", null);
			if(sql_version.getCount() != 0) {
				sql_version.moveToFirst();
				for(int i=0;i<sql_version.getCount();i++) {
					Version.put("database_version_id", sql_version.getInt(sql_version.getColumnIndex("database_version_id")));
					Version.put("language_version_id", sql_version.getInt(sql_version.getColumnIndex("language_version_id")));
          			Version.put("game_type_version_id", sql_version.getInt(sql_version.getColumnIndex("game_type_version_id")));
					sql_version.moveToNext();
				}
			} else {
				Version.put("language_version_id", 0);
				Version.put("database_version_id", 0);
				Version.put("game_type_version_id", 0);
			}
			sql_version.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			db.close();
			return null;
		}
		return Version;
	}
	
	/**
	 * Returns true when the table holds at least one row.
	 */
	public static boolean checkUpdateVersionExist(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor sql_version = db.rawQuery("select * from update_version", null);
		if(sql_version.getCount() != 0) {
			sql_version.close();
			return true;
		}
		sql_version.close();
		return false;
	}
	
	/**
	 * Pages hold 12 rows: loadIndex 0 gives rows 0 to 11, and loadIndex 2 uses OFFSET 24. A
	 * negative loadIndex returns every row. GROUP BY user_id collapses duplicate entries for one
	 * user. Returns null for an empty page or an error.
	 */
	public static ArrayList<UserObject> getFriendList(Context con, int loadIndex) {
		int viewIdx = loadIndex * 12;
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor friend_list;
		ArrayList<UserObject> friends = new ArrayList<UserObject>();
		try {
			if (viewIdx < 0)
			    friend_list = db.rawQuery("select * from friend_list GROUP BY user_id ORDER BY user_name", null);
			else
	            friend_list = db.rawQuery("select * from friend_list GROUP BY user_id ORDER BY user_name LIMIT 12 OFFSET "+Integer.toString(viewIdx), null);
			if(friend_list.getCount() != 0) {
				friend_list.moveToFirst();
				for(int i=0;i<friend_list.getCount();i++) {
					int user_id = friend_list.getInt(friend_list.getColumnIndex("user_id"));
					String user_name = friend_list.getString(friend_list.getColumnIndex("user_name"));
					int update_status = friend_list.getInt(friend_list.getColumnIndex("friend_status"));
					int user_auth = friend_list.getInt(friend_list.getColumnIndex("user_auth"));
					int game_create_num = friend_list.getInt(friend_list.getColumnIndex("game_create_num"));
					int game_recommend_num = friend_list.getInt(friend_list.getColumnIndex("game_recommend_num"));
					String user_img_uri = friend_list.getString(friend_list.getColumnIndex("user_image_uri"));
					String user_img_url = friend_list.getString(friend_list.getColumnIndex("user_image_url"));
					UserObject temp = new UserObject(user_id, user_name, update_status, user_img_url, user_auth, game_recommend_num, game_create_num);
					friends.add(temp);
					friend_list.moveToNext();
				}
			} else {
				friend_list.close();
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			return null;
		}
		friend_list.close();
		return friends;
	}
	
	/**
	 * Same paging and grouping as getFriendList. Each entry also carries follow_num and its
	 * update_status.
	 */
	public static ArrayList<UserObject> getFollowList(Context con, int loadIndex) {
		int viewIdx = loadIndex * 12;
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor follow_list;
		ArrayList<UserObject> followers = new ArrayList<UserObject>();
		try {
			if (viewIdx < 0)
			    follow_list = db.rawQuery("select * from follow_list GROUP BY user_id ORDER BY user_name", null);
			else
			    follow_list = db.rawQuery("select * from follow_list GROUP BY user_id ORDER BY user_name LIMIT 12 OFFSET "+Integer.toString(viewIdx), null);
			if(follow_list.getCount() != 0) {
				follow_list.moveToFirst();
				for(int i=0;i<follow_list.getCount();i++) {
					int user_id = follow_list.getInt(follow_list.getColumnIndex("user_id"));
					String user_name = follow_list.getString(follow_list.getColumnIndex("user_name"));
					int update_status = follow_list.getInt(follow_list.getColumnIndex("update_status"));
					int follow_num = follow_list.getInt(follow_list.getColumnIndex("follow_num"));
					int user_auth = follow_list.getInt(follow_list.getColumnIndex("user_auth"));
					int game_create_num = follow_list.getInt(follow_list.getColumnIndex("game_create_num"));
					int game_recommend_num = follow_list.getInt(follow_list.getColumnIndex("game_recommend_num"));
					String user_img_uri = follow_list.getString(follow_list.getColumnIndex("user_image_uri"));
					String user_img_url = follow_list.getString(follow_list.getColumnIndex("user_image_url"));
					UserObject temp = new UserObject(user_id, follow_num, user_name, user_img_url, update_status, user_auth, game_recommend_num, game_create_num);
					followers.add(temp);
					follow_list.moveToNext();
				}
			} else {
				follow_list.close();
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			return null;
		}
		follow_list.close();
		return followers;
	}
	
	/**
	 * Builds one object per notification, by type. Type 0 holds the guide before its sender, type
	 * 1 only the sender, and type 2 the sender before the guide, so a different constructor is
	 * chosen. Other types are skipped. Every branch advances the cursor itself, so that the loop
	 * count and cursor position stay in step.
	 */
	public static ArrayList<NotificationObject> getNotificationList(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor notification_list;
		ArrayList<NotificationObject> notifications = new ArrayList<NotificationObject>();
		try {
			notification_list = db.rawQuery("select * from notification_list", null);
			if(notification_list.getCount() != 0) {
				notification_list.moveToFirst();
				for(int i=0;i<notification_list.getCount();i++) {
					long notification_id = notification_list.getInt(notification_list.getColumnIndex("notification_id"));
					int notification_type = notification_list.getInt(notification_list.getColumnIndex("notification_type"));
					int update_status = notification_list.getInt(notification_list.getColumnIndex("update_status"));
					switch(notification_type) {
					case 0:
						long user_id0 = notification_list.getInt(notification_list.getColumnIndex("user_id"));
						String user_name0 = notification_list.getString(notification_list.getColumnIndex("user_name"));
						int user_auth0 = notification_list.getInt(notification_list.getColumnIndex("user_auth"));
						int game_create_num0 = notification_list.getInt(notification_list.getColumnIndex("game_create_num"));
						int game_recommend_num0 = notification_list.getInt(notification_list.getColumnIndex("game_recommend_num"));
						String user_image_url0 = notification_list.getString(notification_list.getColumnIndex("user_image_url"));
						String user_image_uri0 = notification_list.getString(notification_list.getColumnIndex("user_image_uri"));
						int guide_id = notification_list.getInt(notification_list.getColumnIndex("guide_id"));
						String guide_name = notification_list.getString(notification_list.getColumnIndex("guide_name"));
						String description = notification_list.getString(notification_list.getColumnIndex("description"));
						double game_avg_rank = notification_list.getDouble(notification_list.getColumnIndex("game_avg_rank"));
						int game_type = notification_list.getInt(notification_list.getColumnIndex("game_type"));
						String game_stage_image = notification_list.getString(notification_list.getColumnIndex("game_stage_image"));
						String game_update_time = notification_list.getString(notification_list.getColumnIndex("game_update_time"));
						String game_region = notification_list.getString(notification_list.getColumnIndex("game_region"));
						int game_version = notification_list.getInt(notification_list.getColumnIndex("game_version"));
						int guide_zip_version = notification_list.getInt(notification_list.getColumnIndex("guide_zip_version"));
						int guide_pop_version = notification_list.getInt(notification_list.getColumnIndex("guide_pop_version"));
						String guide_image_url = notification_list.getString(notification_list.getColumnIndex("guide_image_url"));
						String guide_image_uri = notification_list.getString(notification_list.getColumnIndex("guide_image_uri"));
						long guide_user_id = notification_list.getInt(notification_list.getColumnIndex("guide_user_id"));
						String guide_user_name = notification_list.getString(notification_list.getColumnIndex("guide_user_name"));
						int guide_user_auth = notification_list.getInt(notification_list.getColumnIndex("guide_user_auth"));
						int guide_game_create_num = notification_list.getInt(notification_list.getColumnIndex("guide_game_create_num"));
						int guide_game_recommend_num = notification_list.getInt(notification_list.getColumnIndex("guide_game_recommend_num"));
						String guide_user_image_url = notification_list.getString(notification_list.getColumnIndex("guide_user_image_url"));
						String guide_user_image_uri = notification_list.getString(notification_list.getColumnIndex("guide_user_image_uri"));
						int game_indoor_or_outdoor = notification_list.getInt(notification_list.getColumnIndex("game_indoor_or_outdoor"));
						// Fields the notification row does not hold are passed as null or -1.
						ArGame ArGame0 = new ArGame(guide_id, null, guide_name, description, guide_image_url, game_avg_rank, game_type, -1, game_stage_image, 
								user_name0, game_update_time, game_region, null, game_version, guide_zip_version, guide_pop_version, -1, guide_image_url, guide_image_url, -1, -1L, false,
								new UserObject(guide_user_id, guide_user_image_url, guide_user_name, guide_user_auth, guide_game_create_num, guide_game_recommend_num),null, game_indoor_or_outdoor, null, null, null, null);
						NotificationObject temp0 = new NotificationObject(notification_id, notification_type, update_status, ArGame0,
								new UserObject(user_id0, user_image_url0, user_name0, user_auth0, game_create_num0, game_recommend_num0));
						notifications.add(temp0);
						notification_list.moveToNext();
						break;
					case 1:
						long user_id1 = notification_list.getInt(notification_list.getColumnIndex("user_id"));
						String user_name1 = notification_list.getString(notification_list.getColumnIndex("user_name"));
						int user_auth1 = notification_list.getInt(notification_list.getColumnIndex("user_auth"));
						int game_create_num1 = notification_list.getInt(notification_list.getColumnIndex("game_create_num"));
						int game_recommend_num1 = notification_list.getInt(notification_list.getColumnIndex("game_recommend_num"));
						String user_image_url1 = notification_list.getString(notification_list.getColumnIndex("user_image_url"));
						String user_image_uri1 = notification_list.getString(notification_list.getColumnIndex("user_image_uri"));
						NotificationObject temp1 = new NotificationObject(notification_id, notification_type, update_status, new UserObject(user_id1, user_image_url1, user_name1, user_auth1, game_create_num1, 
								game_recommend_num1));
						notifications.add(temp1);
						notification_list.moveToNext();
						break;
					case 2:
						long user_id2 = notification_list.getInt(notification_list.getColumnIndex("user_id"));
						String user_name2 = notification_list.getString(notification_list.getColumnIndex("user_name"));
						int user_auth2 = notification_list.getInt(notification_list.getColumnIndex("user_auth"));
						int game_create_num2 = notification_list.getInt(notification_list.getColumnIndex("game_create_num"));
						int game_recommend_num2 = notification_list.getInt(notification_list.getColumnIndex("game_recommend_num"));
						String user_image_url2 = notification_list.getString(notification_list.getColumnIndex("user_image_url"));
						String user_image_uri2 = notification_list.getString(notification_list.getColumnIndex("user_image_uri"));
						int guide_id2 = notification_list.getInt(notification_list.getColumnIndex("guide_id"));
						String guide_name2 = notification_list.getString(notification_list.getColumnIndex("guide_name"));
						String description2 = notification_list.getString(notification_list.getColumnIndex("description"));
						double game_avg_rank2 = notification_list.getDouble(notification_list.getColumnIndex("game_avg_rank"));
						int game_type2 = notification_list.getInt(notification_list.getColumnIndex("game_type"));
						String game_stage_image2 = notification_list.getString(notification_list.getColumnIndex("game_stage_image"));
						String game_update_time2 = notification_list.getString(notification_list.getColumnIndex("game_update_time"));
						String game_region2 = notification_list.getString(notification_list.getColumnIndex("game_region"));
						int game_version2 = notification_list.getInt(notification_list.getColumnIndex("game_version"));
						int guide_zip_version2 = notification_list.getInt(notification_list.getColumnIndex("guide_zip_version"));
						int guide_pop_version2 = notification_list.getInt(notification_list.getColumnIndex("guide_pop_version"));
						String guide_image_url2 = notification_list.getString(notification_list.getColumnIndex("guide_image_url"));
						String guide_image_uri2 = notification_list.getString(notification_list.getColumnIndex("guide_image_uri"));
						long guide_user_id2 = notification_list.getInt(notification_list.getColumnIndex("guide_user_id"));
						String guide_user_name2 = notification_list.getString(notification_list.getColumnIndex("guide_user_name"));
						int guide_user_auth2 = notification_list.getInt(notification_list.getColumnIndex("guide_user_auth"));
						int guide_game_create_num2 = notification_list.getInt(notification_list.getColumnIndex("guide_game_create_num"));
						int guide_game_recommend_num2 = notification_list.getInt(notification_list.getColumnIndex("guide_game_recommend_num"));
						String guide_user_image_url2 = notification_list.getString(notification_list.getColumnIndex("guide_user_image_url"));
						String guide_user_image_uri2 = notification_list.getString(notification_list.getColumnIndex("guide_user_image_uri"));
						int game_indoor_or_outdoor2 = notification_list.getInt(notification_list.getColumnIndex("game_indoor_or_outdoor"));
						ArGame ArGame2 = new ArGame(guide_id2, null, guide_name2, description2, guide_image_url2, game_avg_rank2, game_type2, -1, game_stage_image2, 
								user_name2, game_update_time2, game_region2, null, game_version2, guide_zip_version2, guide_pop_version2, -1, guide_image_url2, guide_image_url2, -1, -1L, false,
								new UserObject(guide_user_id2, guide_user_image_url2, guide_user_name2, guide_user_auth2, guide_game_create_num2,guide_game_recommend_num2),null, game_indoor_or_outdoor2, null, null, null, null);
						NotificationObject temp2 = new NotificationObject(notification_id, notification_type, update_status,
								new UserObject(user_id2, user_image_url2, user_name2, user_auth2, game_create_num2, game_recommend_num2), ArGame2);
						notifications.add(temp2);
						notification_list.moveToNext();
						break;
					default:
						notification_list.moveToNext();
						break;
					}
				}
			} else {
				notification_list.close();
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			return null;
		}
		notification_list.close();
		return notifications;
	}
	
	/**
	 * Resets update_status to 0 for one notification. Success is always reported as true.
	 */
	public static boolean updateDBNotificationUpdateStatusData(Context con, long id){
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("update_status", 0);
		UpdateDataBaseData(con, values, "notification_list", "notification_id = " + id);
		return true;
	}
	
	/**
	 * Same reset for one followed user.
	 */
	public static boolean updateDBFollowUpdateStatusData(Context con, int id){
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("update_status", 0);
		UpdateDataBaseData(con, values, "follow_list", "user_id = " + id);
		return true;
	}
	
	/**
	 * Removes every friend row for the user and reports failure only on -1.
	 */
	public static boolean deleteDBFriendData(Context con, long user_id){
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		long l_count = db.delete("friend_list","user_id = "+user_id,null);
		if(l_count == -1) { // 刪除失敗
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean deleteDBFollowData(Context con, long user_id){
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getWritableDatabase();
		long l_count = db.delete("follow_list","user_id = "+user_id,null);
		if(l_count == -1) { // 刪除失敗
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Lists downloaded guides, newest id first, in pages of 12 as in getFriendList. A negative
	 * loadIndex returns every row in table order. Each guide gets a placeholder bitmap, a
	 * translated name and intro where one exists, and its cover and preview ads. Returns null for
	 * no rows or any error.
	 */
	public static ArrayList<ArGame> getMyDownloadGameList(Context con, int loadIndex) {
		int viewIdx = loadIndex * 12;
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor gamedata = null;
		ArrayList<ArGame> objects = null;
		try {
			if (viewIdx < 0)
			    gamedata = db.rawQuery("select * from game_data" , null);
			else
				gamedata = db.rawQuery("select * from game_data ORDER BY id DESC LIMIT 12 OFFSET " + Integer.toString(viewIdx), null);
			
			if(gamedata.getCount() == 0) {
				if(gamedata != null) {
					gamedata.close();
				}
				return null;
			}
			gamedata.moveToFirst();
			
			for(int i=0;i<gamedata.getCount();i++) {
				
				String Gimg = gamedata.getString(gamedata.getColumnIndex("game_img"));
				int Gid = gamedata.getInt(gamedata.getColumnIndex("game_id"));
				String Gname = gamedata.getString(gamedata.getColumnIndex("game_name"));
				String Gintro = gamedata.getString(gamedata.getColumnIndex("game_intro"));
				// The same app-resource placeholder image is loaded for every guide.
				Bitmap gittur = GetRecyclableBitmap.img_catch(con, Uri.parse("android.resource://com.lorrelin/drawable/guidance_loading_icon_with_bg"));
				int game_type = gamedata.getInt(gamedata.getColumnIndex("game_type"));
				String game_stage_image = gamedata.getString(gamedata.getColumnIndex("game_stage_image"));
				String creator_name = gamedata.getString(gamedata.getColumnIndex("user_name"));
				String update_time = gamedata.getString(gamedata.getColumnIndex("game_update_time"));
				String region = gamedata.getString(gamedata.getColumnIndex("game_region"));
				String region_eng = gamedata.getString(gamedata.getColumnIndex("game_region_eng"));
				int game_version = gamedata.getInt(gamedata.getColumnIndex("game_version"));
				int guide_zip_version = gamedata.getInt(gamedata.getColumnIndex("guide_zip_version"));
				int guide_pop_version = gamedata.getInt(gamedata.getColumnIndex("guide_pop_version"));
				String imgUrl = gamedata.getString(gamedata.getColumnIndex("game_small_img"));
				String imgUrlMedium = gamedata.getString(gamedata.getColumnIndex("game_medium_img"));
				long userIndex = gamedata.getLong(gamedata.getColumnIndex("user_id"));
				int isPublic = gamedata.getInt(gamedata.getColumnIndex("publicity"));
				String user_url = gamedata.getString(gamedata.getColumnIndex("user_image"));
				boolean stage_voice_check = gamedata.getInt(gamedata.getColumnIndex("game_stage_voice_check")) == 1;
				int indoor = gamedata.getInt(gamedata.getColumnIndex("game_indoor_or_outdoor"));
				
				int language_id = gamedata.getInt(gamedata.getColumnIndex("language_id"));
				
				SharedPreferences setting = con.getSharedPreferences("setting", Context.MODE_PRIVATE);
				int systemLanguage = setting.getInt("language",-1);
				if (systemLanguage == -1) {
					systemLanguage = Integer.valueOf(LocationUtils.getLocaleSetting());
					SharedPreferences.Editor editor = setting.edit();
					editor.putInt("language", systemLanguage);
					editor.apply();
				}
				if (systemLanguage != language_id) {
					try {
						HashMap<String, String> languageData = CallDBSQLMethod.getGuideLanguageData(Gid, systemLanguage, con);
						if (languageData != null) {
							Gname = languageData.get("guide_name");
							Gintro = languageData.get("guide_intro");
						}
					} catch (Exception e) { Log.e("Language Data Error: ", "GUIDE"); }
				}
				
				String zip_path = gamedata.getString(gamedata.getColumnIndex("guide_zip"));
				String pop_url = gamedata.getString(gamedata.getColumnIndex("guide_pop_url"));

				ArGame temp = new ArGame(Gid, gittur , Gname, Gintro, Gimg, 0d, game_type, 0, game_stage_image, creator_name, update_time, region, region_eng, game_version, 
						guide_zip_version, guide_pop_version, 0, imgUrl, imgUrlMedium, isPublic, -1L, stage_voice_check, new UserObject(userIndex, user_url ,creator_name, 0, 0, 0),
						null, indoor, null, null, zip_path, pop_url);
				
				// Both ad readers reopen the database. A null result leaves the guide's default ad
				// lists in place.
				ArrayList<AdObject> cover_ads = getCoverAdvertisementData(Gid, con);
				ArrayList<AdObject> preview_ads = getPreviewAdvertisementData(Gid, con);
				
				if(cover_ads != null)
					temp.adCoverList = cover_ads;
				if(preview_ads != null)
					temp.adPreviewList = preview_ads;
				
                if (objects == null) {
                	objects = new ArrayList<ArGame>();
                }
				objects.add(temp);
				gamedata.moveToNext();
			}
			if(gamedata != null) {
				gamedata.close();
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			if(gamedata != null) {
				gamedata.close();
			}
			return null;
		}
		return objects;
	}
	
	/**
	 * Same mapping as getMyDownloadGameList for one guide id. If several rows match, the last one
	 * built is returned; with none or on error, null.
	 */
	public static ArGame getDownloadGuide(Context con, int gameId) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor gamedata = null;
		ArGame temp = null;
		try {
			gamedata = db.rawQuery("select * from game_data where game_id = " + gameId , null);
			
			if(gamedata.getCount() == 0) {
				if(gamedata != null) {
					gamedata.close();
				}
				return null;
			}
			gamedata.moveToFirst();
			
			for(int i=0;i<gamedata.getCount();i++) {
				
				String Gimg = gamedata.getString(gamedata.getColumnIndex("game_img"));
				int Gid = gamedata.getInt(gamedata.getColumnIndex("game_id"));
				String Gname = gamedata.getString(gamedata.getColumnIndex("game_name"));
				String Gintro = gamedata.getString(gamedata.getColumnIndex("game_intro"));
				Bitmap gittur = GetRecyclableBitmap.img_catch(con, Uri.parse("android.resource://com.lorrelin/drawable/guidance_loading_icon_with_bg"));
				int game_type = gamedata.getInt(gamedata.getColumnIndex("game_type"));
				String game_stage_image = gamedata.getString(gamedata.getColumnIndex("game_stage_image"));
				String creator_name = gamedata.getString(gamedata.getColumnIndex("user_name"));
				String update_time = gamedata.getString(gamedata.getColumnIndex("game_update_time"));
				String region = gamedata.getString(gamedata.getColumnIndex("game_region"));
				String region_eng = gamedata.getString(gamedata.getColumnIndex("game_region_eng"));
				int game_version = gamedata.getInt(gamedata.getColumnIndex("game_version"));
				int guide_zip_version = gamedata.getInt(gamedata.getColumnIndex("guide_zip_version"));
				int guide_pop_version = gamedata.getInt(gamedata.getColumnIndex("guide_pop_version"));
				String imgUrl = gamedata.getString(gamedata.getColumnIndex("game_small_img"));
				String imgUrlMedium = gamedata.getString(gamedata.getColumnIndex("game_medium_img"));
				long userIndex = gamedata.getLong(gamedata.getColumnIndex("user_id"));
				int isPublic = gamedata.getInt(gamedata.getColumnIndex("publicity"));
				String user_url = gamedata.getString(gamedata.getColumnIndex("user_image"));
				boolean stage_voice_check = gamedata.getInt(gamedata.getColumnIndex("game_stage_voice_check")) == 1;
				int indoor = gamedata.getInt(gamedata.getColumnIndex("game_indoor_or_outdoor"));
				
				int language_id = gamedata.getInt(gamedata.getColumnIndex("language_id"));
				
				SharedPreferences setting = con.getSharedPreferences("setting", Context.MODE_PRIVATE);
				int systemLanguage = setting.getInt("language",-1);
				if (systemLanguage == -1) {
					systemLanguage = Integer.valueOf(LocationUtils.getLocaleSetting());
					SharedPreferences.Editor editor = setting.edit();
					editor.putInt("language", systemLanguage);
					editor.apply();
				}
				if (systemLanguage != language_id) {
					try {
						HashMap<String, String> languageData = CallDBSQLMethod.getGuideLanguageData(Gid, systemLanguage, con);
						if (languageData != null) {
							Gname = languageData.get("guide_name");
							Gintro = languageData.get("guide_intro");
						}
					} catch (Exception e) { Log.e("Language Data Error: ", "GUIDE"); }
				}
				
				String zip_path = gamedata.getString(gamedata.getColumnIndex("guide_zip"));
				String pop_url = gamedata.getString(gamedata.getColumnIndex("guide_pop_url"));

				temp = new ArGame(Gid, gittur , Gname, Gintro, Gimg, 0d, game_type, 0, game_stage_image, creator_name, update_time, region, region_eng, game_version, 
						guide_zip_version, guide_pop_version, 0, imgUrl, imgUrlMedium, isPublic, -1L, stage_voice_check, new UserObject(userIndex, user_url ,creator_name, 0, 0, 0),
						null, indoor, null, null, zip_path, pop_url);
				
				ArrayList<AdObject> cover_ads = getCoverAdvertisementData(Gid, con);
				ArrayList<AdObject> preview_ads = getPreviewAdvertisementData(Gid, con);
				
				if(cover_ads != null)
					temp.adCoverList = cover_ads;
				if(preview_ads != null)
					temp.adPreviewList = preview_ads;
				
				gamedata.moveToNext();
			}
			if(gamedata != null) {
				gamedata.close();
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			if(gamedata != null) {
				gamedata.close();
			}
			return null;
		}
		return temp;
	}
	
	/**
	 * Returns gap_version from the last user_data row, or -1 when there is none or a read fails.
	 */
	public static int getDBFriendListDataVersion(Context con) {
		
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor userdata = db.rawQuery("select * from user_data", null);
		
		try {
			if(userdata.getCount() != 0) {
				userdata.moveToFirst();
				int version = -1;
				for(int i=0;i<userdata.getCount();i++) {
					version = userdata.getInt(userdata.getColumnIndex("gap_version"));
					userdata.moveToNext();
				}
				userdata.close();
				return version;
			} else {
				userdata.close();
				return -1;
			}
		} catch (Exception e) {
			userdata.close();
			return -1;
		}
	}

	/**
	 * Returns the cached mDbHelper when set; otherwise it returns SQLiteDBHelper.getInstance. The
	 * result is not stored here, because callers assign it to mDbHelper themselves. synchronized
	 * covers only this lookup.
	 */
	public static synchronized SQLiteDBHelper getDBHelperInstance(Context con) {
		if (mDbHelper == null) return SQLiteDBHelper.getInstance(con);
		return mDbHelper;
	}
	
	/**
	 * Loads every value of check_key in the table and tests membership; for example, stored ids 3
	 * and 9 with id 9 give true. An empty table, an unknown column or any read error gives false.
	 */
	public static boolean checkDBIdDataExist(Context con, String table_name, String check_key, long id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor data = db.rawQuery("select * from " + table_name ,null);
		
		ArrayList<Long> rather = new ArrayList<Long>();
		try {
			if(data.getCount() == 0) {
				data.close();
				return false;
			}
			data.moveToFirst();
			for(int i=0;i<data.getCount();i++) {
				rather.add(data.getLong(data.getColumnIndex(check_key)));
				data.moveToNext();
			}
			data.close();
		} catch (Exception e) {
			data.close();
			return false;
		}
		return rather.contains(id);
	}
	
	/**
	 * Uses the db already open. The loop returns the first row whose ibea_id equals id, or null
	 * when none does or a read fails.
	 */
	public static BeaconObject getDBIbeaconData(Context con, long id) {
		Cursor data = db.rawQuery("select * from ibeacon_data WHERE ibea_id = " + id ,null);
		
		try {
			if(data.getCount() != 0) {
				data.moveToFirst();
				BeaconObject rather = null;
				for(int i=0;i<data.getCount();i++) {
					long current_id = data.getInt(data.getColumnIndex("ibea_id"));
					if(id == current_id) {
						String uuid = data.getString(data.getColumnIndex("ibea_UUID"));
						String data_query_id = data.getString(data.getColumnIndex("ibea_data_query_id"));
						int major = data.getInt(data.getColumnIndex("ibea_major"));
						int minor = data.getInt(data.getColumnIndex("ibea_minor"));
						int rssi = data.getInt(data.getColumnIndex("ibea_rssi"));
						String name = data.getString(data.getColumnIndex("ibea_name"));
						String place = data.getString(data.getColumnIndex("ibea_place"));
						String sub_place = data.getString(data.getColumnIndex("ibea_subplace"));
						long coop_id = data.getInt(data.getColumnIndex("coop_id"));
						rather = new BeaconObject(current_id, uuid, data_query_id, major, minor, rssi, name, place, sub_place, coop_id);
						break;
					} else {
						data.moveToNext();
					}
				}
				data.close();
				return rather;
			} else {
				data.close();
				return null;
			}
		} catch (Exception e) {
			data.close();
			return null;
		}
	}
	
	/**
	 * Opens the database and builds the merchandise with its store. If the store lookup throws,
	 * the store is left null and the merchandise is still returned.
	 */
	public static MerchandiseObject getDBMerchandiseData(Context con, long id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor data = db.rawQuery("select * from merchandise_data WHERE mdse_id = " + id ,null);
		
		try {
			if(data.getCount() != 0) {
				data.moveToFirst();
				MerchandiseObject rather = null;
				for(int i=0;i<data.getCount();i++) {
					long current_id = data.getInt(data.getColumnIndex("mdse_id"));
					if(id == current_id) {
						String name = data.getString(data.getColumnIndex("mdse_name"));
						int price = data.getInt(data.getColumnIndex("mdse_price"));
						String introduction = data.getString(data.getColumnIndex("mdse_intro"));
						String image = data.getString(data.getColumnIndex("mdse_image"));
						String voice = data.getString(data.getColumnIndex("mdse_voice"));
						int type_id = data.getInt(data.getColumnIndex("mdse_type_id"));
						long store_id = data.getInt(data.getColumnIndex("store_id"));
						String place = data.getString(data.getColumnIndex("mdse_place"));
						StoreObject store_data = null;
						try {
							store_data = getDBStoreData(con, store_id);
						} catch (Exception e) {
							Log.e(TAG, "Store object retreive failed");
						}
						rather = new MerchandiseObject(current_id, name, price, introduction, image, voice, type_id, store_id, place, store_data);
						break;
					} else {
						data.moveToNext();
					}
				}
				data.close();
				return rather;
			} else {
				data.close();
				return null;
			}
		} catch (Exception e) {
			data.close();
			return null;
		}
	}
	
	/**
	 * Returns the first store row with this id. Returns null when none matches or a read fails.
	 */
	public static StoreObject getDBStoreData(Context con, long id) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor data = db.rawQuery("select * from store_data WHERE store_id = " + id ,null);
		
		try {
			if(data.getCount() != 0) {
				data.moveToFirst();
				StoreObject rather = null;
				for(int i=0;i<data.getCount();i++) {
					long current_id = data.getInt(data.getColumnIndex("store_id"));
					if(id == current_id) {
						String name = data.getString(data.getColumnIndex("store_name"));
						String address = data.getString(data.getColumnIndex("store_address"));
						String phone = data.getString(data.getColumnIndex("store_phone"));
						String invoice = data.getString(data.getColumnIndex("store_invoice"));
						rather = new StoreObject(current_id, name, address, phone, invoice);
						break;
					} else {
						data.moveToNext();
					}
				}
				data.close();
				return rather;
			} else {
				data.close();
				return null;
			}
		} catch (Exception e) {
			data.close();
			return null;
		}
	}
	
	/**
	 * Lists the game id of every purchase row as a Long. Returns null when the table is empty or a
	 * read fails.
	 */
	public static ArrayList<Long> getDBPurchaseHistoryData(Context con) {
		mDbHelper = getDBHelperInstance(con);
		db = mDbHelper.getReadableDatabase();
		Cursor data = db.rawQuery("select * from " + "purchase_history_data" ,null);
		
		ArrayList<Long> rather = new ArrayList<Long>();
		try {
			if(data.getCount() != 0) {
				data.moveToFirst();
				for(int i=0;i<data.getCount();i++) {
					rather.add((long) data.getInt(data.getColumnIndex("game_id")));
					data.moveToNext();
				}
			} else {
				data.close();
				return null;
			}
		} catch (Exception e) {
			data.close();
			return null;
		}
		data.close();
		return rather;
	}
	
	/**
	 * Uses the db already open. GROUP BY puzzle_id and reading only the first row mean that one
	 * puzzle per guide is returned, even if several exist. Its items and word packs are attached,
	 * and each list is null when empty. ignore_location 1 becomes true.
	 */
	public static Puzzle getPuzzleData(int guideId) {
	        Cursor c_puzzle = db.rawQuery("select * from puzzle_data where guide_id = " + guideId + " group by puzzle_id" , null);
	        Puzzle puzzle;
	        try {
	                if(c_puzzle.getCount() == 0) {
	                        c_puzzle.close();
	                        return null;
	                }

	                c_puzzle.moveToFirst();
	                int puzzleId = c_puzzle.getInt(c_puzzle.getColumnIndex("puzzle_id"));
	                String title = c_puzzle.getString(c_puzzle.getColumnIndex("title"));
	                String description = c_puzzle.getString(c_puzzle.getColumnIndex("description"));
	                String beginningMessage = c_puzzle.getString(c_puzzle.getColumnIndex("beginning_message"));
	                String beginningImage = c_puzzle.getString(c_puzzle.getColumnIndex("beginning_image"));
	                String endingMessage = c_puzzle.getString(c_puzzle.getColumnIndex("ending_message"));
	                String endingImage = c_puzzle.getString(c_puzzle.getColumnIndex("ending_image"));
	                String resultMessage = c_puzzle.getString(c_puzzle.getColumnIndex("result_message"));
	                String resultImage = c_puzzle.getString(c_puzzle.getColumnIndex("result_image"));
	                int puzzleNew = c_puzzle.getInt(c_puzzle.getColumnIndex("puzzle_new"));
	                int puzzleFinish = c_puzzle.getInt(c_puzzle.getColumnIndex("puzzle_finish"));
	                String teamName = c_puzzle.getString(c_puzzle.getColumnIndex("team_name"));
	                String teamScore = c_puzzle.getString(c_puzzle.getColumnIndex("team_score"));
	                String teamTime = c_puzzle.getString(c_puzzle.getColumnIndex("team_time"));
	                String teamClearDate = c_puzzle.getString(c_puzzle.getColumnIndex("team_clear_date"));
	                int puzzleTeamReset = c_puzzle.getInt(c_puzzle.getColumnIndex("puzzle_team_reset"));
	                int type = c_puzzle.getInt(c_puzzle.getColumnIndex("type"));
	                String beginningVoice = c_puzzle.getString(c_puzzle.getColumnIndex("beginning_voice"));
	                String endingVoice = c_puzzle.getString(c_puzzle.getColumnIndex("ending_voice"));
	                int resultArCheck = c_puzzle.getInt(c_puzzle.getColumnIndex("result_ar_check"));
	                int ignoreLocation = c_puzzle.getInt(c_puzzle.getColumnIndex("ignore_location"));
	                ArrayList<PuzzleItem> items = getPuzzleItems(puzzleId);
	                ArrayList<PuzzleWordPack> wordPacks = getPuzzleWordPacks(puzzleId);

	                puzzle = new Puzzle(puzzleId, guideId, title, description, beginningMessage, beginningImage,
	                                endingMessage, endingImage, resultMessage, resultImage,
	                                puzzleNew, puzzleFinish, teamName, teamScore, teamTime, teamClearDate,
	                                puzzleTeamReset, type, beginningVoice, endingVoice, resultArCheck, ignoreLocation == 1 ? true : false);
	                puzzle.setItems(items);
	                puzzle.setWordPacks(wordPacks);
	                c_puzzle.moveToNext();
	        } catch(Exception e) {
	                c_puzzle.close();
	                return null;
	        }
	        c_puzzle.close();
	        return puzzle;
	}

	public static ArrayList<PuzzleItem> getPuzzleItems(int puzzleId) {
	        // Items of one puzzle, one per puzzle_item_id, ordered by spot_id. Returns null when
	        // there are none or a read fails.
	        Cursor c_puzzle_item = db.rawQuery("select * from puzzle_item_data where puzzle_id = " + puzzleId + " group by puzzle_item_id ORDER BY spot_id", null);
	        ArrayList<PuzzleItem> items = new ArrayList<PuzzleItem>();
	        try {
	                if(c_puzzle_item.getCount() == 0) {
	                        c_puzzle_item.close();
	                        return null;
	                }

	                c_puzzle_item.moveToFirst();
	                for(int i=0;i<c_puzzle_item.getCount();i++) {
	                        int puzzleItemId = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("puzzle_item_id"));
	                        int guideId = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("guide_id"));
	                        int spotKeyId = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("spot_key_id"));
	                        int spotId = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("spot_id"));
	                        String hintMessage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("hint_message"));
	                        String hintImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("hint_image"));
	                        String hintTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("hint_title"));
	                        String title = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("title"));
	                        String question = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("question"));
	                        String answer = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer"));
	                        String answerHintMessage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_hint_message"));
	                        String answerHintImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_hint_image"));
	                        String answerHintTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_hint_title"));
	                        String answerCorrectMessage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_correct_message"));
	                        String answerCorrectImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_correct_image"));
	                        String answerCorrectTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_correct_title"));
	                        String answerWrongMessage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_wrong_message"));
	                        String answerWrongImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_wrong_image"));
	                        String answerWrongTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_wrong_title"));
	                        String type = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("type"));
	                        String solvingContent = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("solving_content"));
	                        int answerCount = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("answer_count"));
	                        int isHtml = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("is_html"));
	                        String questionHtml = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("question_html"));
	                        int difficulty = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("difficulty"));
	                        String storyBeforeTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_before_title"));
	                        String storyBeforeContent = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_before_content"));
	                        String storyBeforeImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_before_image"));
	                        String storyAfterTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_after_title"));
	                        String storyAfterContent = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_after_content"));
	                        String storyAfterImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_after_image"));
	                        PuzzleItem item = new PuzzleItem(puzzleItemId, puzzleId, guideId, spotKeyId, spotId, hintMessage, hintImage,
	                                        hintTitle, title, question, answer, answerHintMessage, answerHintImage, answerHintTitle,
	                                        answerCorrectMessage, answerCorrectImage, answerCorrectTitle, answerWrongMessage,
	                                        answerWrongImage, answerWrongTitle, type, solvingContent, answerCount, isHtml, questionHtml, difficulty,
	                                        storyBeforeTitle, storyBeforeContent, storyBeforeImage, storyAfterTitle, storyAfterContent, storyAfterImage);
	                        items.add(item);
	                        c_puzzle_item.moveToNext();
	                }
	        } catch(Exception e) {
	                c_puzzle_item.close();
	                return null;
	        }
	        c_puzzle_item.close();
	        if (items.size() > 0) return items;
	        return null;
	}

	public static ArrayList<PuzzleItem> getPuzzleItemsByGuideId(int guideId) {
	        // Takes every item stored under the guide, with no grouping or ordering. Each item's
	        // puzzle_id is read from its row, and its guide id is the argument.
	        Cursor c_puzzle_item = db.rawQuery("select * from puzzle_item_data where guide_id = " + guideId, null);
	        ArrayList<PuzzleItem> items = new ArrayList<PuzzleItem>();
	        try {
	                if(c_puzzle_item.getCount() == 0) {
	                        c_puzzle_item.close();
	                        return null;
	                }

	                c_puzzle_item.moveToFirst();
	                for(int i=0;i<c_puzzle_item.getCount();i++) {
	                        int puzzleItemId = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("puzzle_item_id"));
	                        int spotKeyId = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("spot_key_id"));
	                        int spotId = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("spot_id"));
	                        String hintMessage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("hint_message"));
	                        String hintImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("hint_image"));
	                        String hintTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("hint_title"));
	                        String title = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("title"));
	                        String question = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("question"));
	                        String answer = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer"));
	                        String answerHintMessage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_hint_message"));
	                        String answerHintImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_hint_image"));
	                        String answerHintTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_hint_title"));
	                        String answerCorrectMessage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_correct_message"));
	                        String answerCorrectImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_correct_image"));
	                        String answerCorrectTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_correct_title"));
	                        String answerWrongMessage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_wrong_message"));
	                        String answerWrongImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_wrong_image"));
	                        String answerWrongTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("answer_wrong_title"));
	                        String type = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("type"));
	                        String solvingContent = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("solving_content"));
	                        int answerCount = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("answer_count"));
	                        int isHtml = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("is_html"));
	                        String questionHtml = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("question_html"));
	                        int difficulty = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("difficulty"));
	                        String storyBeforeTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_before_title"));
	                        String storyBeforeContent = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_before_content"));
	                        String storyBeforeImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_before_image"));
	                        String storyAfterTitle = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_after_title"));
	                        String storyAfterContent = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_after_content"));
	                        String storyAfterImage = c_puzzle_item.getString(c_puzzle_item.getColumnIndex("story_after_image"));
	                        int puzzleId = c_puzzle_item.getInt(c_puzzle_item.getColumnIndex("puzzle_id"));
	                        PuzzleItem item = new PuzzleItem(puzzleItemId, puzzleId, guideId, spotKeyId, spotId, hintMessage, hintImage,
	                                        hintTitle, title, question, answer, answerHintMessage, answerHintImage, answerHintTitle,
	                                        answerCorrectMessage, answerCorrectImage, answerCorrectTitle, answerWrongMessage,
	                                        answerWrongImage, answerWrongTitle, type, solvingContent, answerCount, isHtml, questionHtml, difficulty,
	                                        storyBeforeTitle, storyBeforeContent, storyBeforeImage, storyAfterTitle, storyAfterContent, storyAfterImage);
	                        items.add(item);
	                        c_puzzle_item.moveToNext();
	                }
	        } catch(Exception e) {
	                c_puzzle_item.close();
	                return null;
	        }
	        c_puzzle_item.close();
	        if (items.size() > 0) return items;
	        return null;
	}

	public static ArrayList<PuzzleWordPack> getPuzzleWordPacks(int puzzleId) {
	        // Word packs of one puzzle in cursor order. Returns null when there are none or a read
	        // fails.
	        Cursor c_puzzle_word_pack = db.rawQuery("select * from puzzle_word_pack_data where puzzle_id = " + puzzleId , null);
	        ArrayList<PuzzleWordPack> wordPacks = new ArrayList<PuzzleWordPack>();
	        try {
	                if(c_puzzle_word_pack.getCount() == 0) {
	                        c_puzzle_word_pack.close();
	                        return null;
	                }

	                c_puzzle_word_pack.moveToFirst();
	                for(int i=0;i<c_puzzle_word_pack.getCount();i++) {
	                        int id = c_puzzle_word_pack.getInt(c_puzzle_word_pack.getColumnIndex("id"));
	                        int puzzleItemId = c_puzzle_word_pack.getInt(c_puzzle_word_pack.getColumnIndex("puzzle_item_id"));
	                        int guideId = c_puzzle_word_pack.getInt(c_puzzle_word_pack.getColumnIndex("guide_id"));
	                        int spotKeyId = c_puzzle_word_pack.getInt(c_puzzle_word_pack.getColumnIndex("spot_key_id"));
	                        int spotId = c_puzzle_word_pack.getInt(c_puzzle_word_pack.getColumnIndex("spot_id"));
	                        String input = c_puzzle_word_pack.getString(c_puzzle_word_pack.getColumnIndex("input"));
	                        String reply = c_puzzle_word_pack.getString(c_puzzle_word_pack.getColumnIndex("reply"));
	                        String type = c_puzzle_word_pack.getString(c_puzzle_word_pack.getColumnIndex("type"));
	                        PuzzleWordPack wordPack = new PuzzleWordPack(id, puzzleId, puzzleItemId, guideId, spotKeyId, spotId, input,
	                                        reply, type);
	                        wordPacks.add(wordPack);
	                        c_puzzle_word_pack.moveToNext();
	                }
	        } catch(Exception e) {
	                c_puzzle_word_pack.close();
	                return null;
	        }
	        c_puzzle_word_pack.close();
	        if (wordPacks.size() > 0) return wordPacks;
	        return null;
	}

	/**
	 * Exports answer records for one puzzle, or for all puzzles when puzzleId is -1, as
	 * {"data_array": [...]}. Unlike the other exports, user_id comes from each stored row. Returns
	 * null when there are no records or a read fails.
	 */
	public static JSONObject getPuzzleRecordData(Context con, int puzzleId) {
	        mDbHelper = getDBHelperInstance(con);
	        db = mDbHelper.getReadableDatabase();
	        JSONObject jRoot = new JSONObject();
	        JSONArray jRay  = new JSONArray();
	        String query = "select * from puzzle_record_data where puzzle_id = " + puzzleId;
	        if (puzzleId == -1) query = "select * from puzzle_record_data";
	        Cursor c_puzzle_record = db.rawQuery(query, null);

	        if (c_puzzle_record.getCount() != 0) {
	                try {
	                        c_puzzle_record.moveToFirst();
	                        for(int i = 0; i < c_puzzle_record.getCount(); i++) {
	                                JSONObject t = new JSONObject();
	                                t.put("puzzle_id", c_puzzle_record.getInt(c_puzzle_record.getColumnIndex("puzzle_id")));
	                                t.put("puzzle_item_id", c_puzzle_record.getInt(c_puzzle_record.getColumnIndex("puzzle_item_id")));
	                                t.put("guide_id", c_puzzle_record.getString(c_puzzle_record.getColumnIndex("guide_id")));
	                                t.put("spot_key_id", c_puzzle_record.getInt(c_puzzle_record.getColumnIndex("spot_key_id")));
	                                t.put("user_id", c_puzzle_record.getInt(c_puzzle_record.getColumnIndex("user_id")));
	                                t.put("input_content", c_puzzle_record.getString(c_puzzle_record.getColumnIndex("input_content")));
	                                t.put("correct_or_wrong", c_puzzle_record.getString(c_puzzle_record.getColumnIndex("correct_or_wrong")));
	                                t.put("hint_is_appear", c_puzzle_record.getString(c_puzzle_record.getColumnIndex("hint_is_appear")));
	                                t.put("time", c_puzzle_record.getString(c_puzzle_record.getColumnIndex("time")));
	                                t.put("type", c_puzzle_record.getString(c_puzzle_record.getColumnIndex("type")));
	                                jRay.put(t);
	                                c_puzzle_record.moveToNext();
	                        }
	                        jRoot.put("data_array", jRay);
	                        c_puzzle_record.close();
	                        return jRoot;
	                } catch (Exception e) {
	                        Log.e(TAG, e.toString());
	                        c_puzzle_record.close();
	                        return null;
	                }
	        } else {
	                c_puzzle_record.close();
	                return null;
	        }        
	}

	private static String replacePrivateSpacePath(String origin) {
	        int index = origin.indexOf(".Jinsha/images/");
	        return "file://" + Constant.IMAGE_FOLDER_PATH + origin.substring(index + ".Jinsha/images/".length());
	}
}
