/*
 * Downloads guide data for games one at a time on a single worker thread and loads the result into
 * SQLite. createNewThread adds a GameDownloadObject to a shared queue and submits a task. The task
 * chooses between a pop-file-only download and a full archive download, unpacks the archive when
 * needed, reads the guide JSON and writes each section to its tables through CallDBSQLMethod,
 * mostly via the private check-then-update-or-insert helpers. The queue is guarded by this
 * instance's lock. Progress goes into the object and, through a Handler, to a local broadcast. At
 * the end the object leaves the queue and is handed to the caller's callback.
 */
package com.lorrelin.jinsha.thread;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorrelin.jinsha.file.FilesFolderDelete;
import com.lorrelin.jinsha.file.FilesReader;
import com.lorrelin.jinsha.file.FilesUnPack;
import com.lorrelin.jinsha.network.DownloadServerFile;
import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.object.GameDownloadObject;
import com.lorrelin.jinsha.parser.ContentValuesParser;
import com.lorrelin.jinsha.parser.ContentValuesParserPopFile;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadAllGameStageDataThread {
    /**
     * Log tag shared by every step of the task and by the helpers below.
     */
    private static final String TAG = "DownloadGuide";

    /**
     * Executor with one thread, so submitted downloads run strictly one after another in
     * submission order; a second request waits until the first task returns.
     */
    ExecutorService downloadThreadManager;
    /**
     * Created in the constructor on the calling thread, so posted progress updates run on that
     * thread's Looper, usually the UI thread.
     */
    Handler handler;

    /**
     * Values callers pass as from; this class only forwards from unchanged to the
     * DownloadServerFile calls.
     */
    public static final int FROM_MENU_INFO = 0;
    public static final int FROM_GUIDE_INFO = 1;
    /**
     * Static, so each new instance overwrites it and all instances share the latest context.
     * Several writes below use it in place of the con passed to createNewThread.
     */
    static Context context;

    /**
     * Callback run by the worker thread, not the UI thread, once a task ends on any handled path;
     * it receives the object just removed from the queue.
     */
    public interface DownloadAllGameStageMethod{
        void doAfterDownloadFinish(GameDownloadObject object);
    }


    /**
     * Entries for downloads that are waiting or running. The task adds to it under
     * synchronized(this), and getDownloadObject and removeDownloadObject are synchronized methods
     * on the same lock, so the caller thread and the worker never see it half-changed.
     */
    public ArrayList<GameDownloadObject> gameDownloadQueue;

    /**
     * Must be built on a thread that has a Looper, because the Handler constructor with no
     * arguments binds to the current thread's Looper and throws if there is none.
     */
    public DownloadAllGameStageDataThread(Context con){
        downloadThreadManager = Executors.newFixedThreadPool(1);
        handler = new Handler();
        gameDownloadQueue = new ArrayList<>();
        context = con;
    }

    /**
     * the method for create new thread for download guide data
     * @param notify notification builder object
     * @param con application context
     * @param game the game object need to be download
     * @param downloadMethod the interface for method
     * @param from judge the enter from which activity (menu => 0 ; guide => 1)
     * @param update the downloaded game data need to be update
     */
    public void createNewThread(final NotificationCompat.Builder notify, final Context con, final ArGame game, final DownloadAllGameStageMethod downloadMethod, final int from, final boolean update){
        // Created before the task is submitted so that the progress callbacks below can write to
        // this exact object. Lookups by game.id return the earliest queued entry with that id,
        // which is a different object if the same game is queued twice.
        GameDownloadObject gameObject = new GameDownloadObject(game.id);
        synchronized (this) {
            gameDownloadQueue.add(gameObject);
        }
        // Everything inside run executes later on the single worker thread. The call returns as
        // soon as the task is queued.
        downloadThreadManager.submit(new Runnable() {
            @Override
            public void run() {
                // Only RuntimeException is caught at this level. JSON errors are caught by the
                // inner handlers, and any exception that reaches here marks the object failed with
                // status 3.
                try{
                // get download object and set current download status as ongoing
                    getDownloadObject(game.id).setDownloadStatus(1);

                    // detect if need to delete guide zip file
                    if(update){
                        // Removes an existing archive at the same path the final cleanup deletes,
                        // before a new download for the game starts.
                        FilesFolderDelete.deleteFileDirectory(Constant.ZIP_FOLDER_PATH + "guide_" + game.id + ".zip");
                    }

                    // get all guide data (pop file with image file)
                //detect which file need to download
                // 0 => only pop file / 1 => pop file and resource file
                int fileStatus = 0;
                // Chooses how much to fetch. A fresh download always takes the full archive. An
                // update takes only the pop file when the archive version is unchanged and the pop
                // version is newer. Example: zipVersion 3 vs 3 and popVersion 5 vs 4 gives 0;
                // popVersion 4 vs 4 or zipVersion 4 vs 3 gives 1.
                if(update){

                    // Reads the version numbers of the copy already stored for this game, for the
                    // comparison below.
                    ArGame dbGame = CallDBSQLMethod.getDownloadGuide(con, game.id);

                    if(game.zipVersion == dbGame.zipVersion){
                        if(game.popVersion > dbGame.popVersion){
                            fileStatus = 0;
                        } else {
                            fileStatus = 1;
                        }
                    } else {
                        fileStatus = 1;
                    }
                } else {
                    fileStatus = 1;
                }

                  String zipUrl = game.guideZipUrl;
                  String popUrl = game.guidePopUrl;

                  String downloadFileStatus;
                  if(fileStatus == 0){
                      // Pop-only path: both callbacks write raw download percentages straight into
                      // gameObject, on the download's own thread.
                      downloadFileStatus = DownloadServerFile.downloadPopFile(null, game.id, popUrl, con, new DownloadServerFile.setInfoProgress() {
                          @Override
                          public void setProgressMethod(final int downloadProgress) {

                              gameObject.setDownloadPerProgress(downloadProgress);

                          }
                      }, from, game.id);
                  } else {
                      // Full path: fetches the archive that the unzip step below expands.
                      downloadFileStatus = DownloadServerFile.downloadAllDataFile(null, game.id, zipUrl, con, new DownloadServerFile.setInfoProgress() {
                          @Override
                          public void setProgressMethod(final int downloadProgress) {

                              gameObject.setDownloadPerProgress(downloadProgress);

                          }
                      }, from, game.id);
                  }

                  //check the return value from download file method( null for fail to connect, cancel for pause download)
                  if(downloadFileStatus.equals("null_string")){
                      // Connection failure: reports 2 and marks the object 3 (failed). The JSON
                      // step is skipped, and the task falls through to the callback.
                      setProgress(context ,2);

                      getDownloadObject(game.id).setDownloadStatus(3);

                  } else if(downloadFileStatus.equals("cancel")){
                      // Paused by the user: reports 4 and marks the object 4. No existing data has
                      // been deleted yet, because deletion happens only on success.
                      setProgress(context ,4);

                      getDownloadObject(game.id).setDownloadStatus(4);
                  } else {
                      // start to unzip file data
                      if(fileStatus != 0){
                          // delete original data
                          if(update){
                              // On an update, the stored images and database rows for the game are
                              // removed only after the new archive has arrived, so a failed or
                              // cancelled download leaves the old copy in place.
                              FilesFolderDelete.delete(Constant.IMAGE_FOLDER_PATH + game.id);
                              CallDBSQLMethod.DeleteGameData(context, game.id, false);
                          }
                          // Unzip progress is posted to the handler thread, so these updates can
                          // run after the worker has moved on and the object has left the queue.
                          FilesUnPack.unzip(game.id, new FilesUnPack.setInfoProgress() {
                              @Override
                              public void setProgressMethod(final int status) {

                                  handler.post(new Runnable() {
                                      @Override
                                      public void run() {

                                          // Unzip progress fills the range above 80, capped at
                                          // 100. Example: status 15 gives 95; status 25 gives 105,
                                          // which is clamped to 100.
                                          int progress = status + 80;

                                          if(progress >= 100){

                                              progress = 100;
                                          }

                                          // The shared static progress only rises in this code. A
                                          // lower value produces no broadcast and no change to
                                          // gameObject.
                                          if(progress > StaticVarRestore.downloadProgress){
                                              StaticVarRestore.downloadProgress = progress;

                                              // Local broadcast with action DOWNLOAD_PROGRESS;
                                              // receivers read the int extra progress.
                                              Intent intent = new Intent("DOWNLOAD_PROGRESS");
                                              intent.putExtra("progress", StaticVarRestore.downloadProgress);

                                              LocalBroadcastManager.getInstance(con).sendBroadcast(intent);

                                              gameObject.setDownloadPerProgress(progress);

                                          }
                                      }
                                  });

                              }
                          });

                          // The archive is deleted after unzip returns, at the same path checked
                          // at the start of the task.
                          FilesFolderDelete.deleteFileDirectory(Constant.ZIP_FOLDER_PATH + "guide_" + game.id + ".zip");
                      } else {
                          if(update){
                              // Pop-only update: clears the database rows for the game but keeps
                              // the image folder, since the resource files are not re-downloaded.
                              CallDBSQLMethod.DeleteGameData(context, game.id, false);
                          }

                          handler.post(new Runnable() {
                              @Override
                              public void run() {

                                  // Jumps straight to 100 because there is no unzip phase. If the
                                  // shared value is already 100, gameObject is not updated here.
                                  if(100 > StaticVarRestore.downloadProgress){
                                      StaticVarRestore.downloadProgress = 100;

                                      Intent intent = new Intent("DOWNLOAD_PROGRESS");
                                      intent.putExtra("progress", StaticVarRestore.downloadProgress);

                                      LocalBroadcastManager.getInstance(con).sendBroadcast(intent);

                                      gameObject.setDownloadPerProgress(100);
                                  }
                              }
                          });
                      }
                      // get guide description data from file to string

                      String guideDataString = FilesReader.readSQLiteGameData(game.id);

                      setProgress(context ,0);
                      // Status 2 is set before the text is validated. It remains the final status
                      // only if the JSON import below completes; otherwise it is overwritten with
                      // 3.
                      getDownloadObject(game.id).setDownloadStatus(2);

                      getDownloadObject(game.id).setGameDataString(guideDataString);

                      // Null and empty text are handled the same way: status 3 and setProgress 3,
                      // with no database writes.
                      if(guideDataString == null){
                          getDownloadObject(game.id).setDownloadStatus(3);
                          setProgress(context ,3);
                      } else {
                          // get and save guide description data from json string to SQLite
                          if(guideDataString.length() == 0){
                              getDownloadObject(game.id).setDownloadStatus(3);
                              setProgress(context ,3);
                          } else {

                              try {
                                  // Any exception from here on, including a missing spot_list,
                                  // skips the remaining sections. Control goes to the catch that
                                  // reports setProgress(2) and sets the object's status to 3.
                                  JSONObject gameJSON = new JSONObject(guideDataString);

                                  // save game data
                                  ContentValues gameCV = ContentValuesParserPopFile.gameDataParser(con, gameJSON, game.id, game.city, game.cityEng, game.displayImgUrl, game.hasSound);
                                  // The game row is written first, because the next update locates
                                  // it by game_id.
                                  CallDBSQLMethod.InsertDataBaseData(con, "game_data", gameCV);

                                  String guideImageName = Constant.GUIDE_FOLDER_PATH + "guide_" + game.id + "_image.jpg";
                                  ContentValues guideImageCV = new ContentValues();
                                  guideImageCV.put("user_image_uri", "");
                                  guideImageCV.put("user_image", game.userObj.getUserImage());
                                  guideImageCV.put("user_name", game.author);
                                  // Fills the author fields on the row just inserted. The WHERE
                                  // clause is built by concatenating the numeric game id.
                                  CallDBSQLMethod.UpdateDataBaseData(con, guideImageCV, "game_data", "game_id = " + Integer.toString(game.id));

                                  // spot_list is required. getJSONArray throws when it is missing,
                                  // which skips every later section.
                                  JSONArray spotJSONArray = gameJSON.getJSONArray("spot_list");

                                  Log.e(TAG, "spot");
                                  for (int j = 0; j < spotJSONArray.length(); j++) {
                                      JSONObject itemObject = spotJSONArray.getJSONObject(j);
                                      int spotType = itemObject.getInt("spot_content_type");

                                      //save content type data
                                      ContentValues contentTypeCV = ContentValuesParserPopFile.contentTypeDataParser(con, itemObject, game.id);
                                      // The spot's index j is passed along, and the returned id
                                      // links the stage row written next to its content-type row.
                                      int thisContentId = CallDBSQLMethod.insertContentTypeData(con, j, contentTypeCV, spotType, game.id);

                                      //save SQLite data
                                      ContentValues spotCV = ContentValuesParserPopFile.stageDataParser(con, itemObject, game.id, thisContentId);
                                      CallDBSQLMethod.InsertDataBaseData(con, "game_stage_data", spotCV);

                                      int stageFolderId = itemObject.getInt("spot_folder_id");

                                      // The spot row's own game_id and mdse_id are read back from
                                      // the parsed values. A missing key makes the unboxing throw,
                                      // which goes to the handler at the end of the import.
                                      int gameStageGameId = spotCV.getAsInteger("game_id");
                                      long mdseId = spotCV.getAsLong("mdse_id");
                                      // Merchandise and its store are written only for spots with
                                      // a positive mdse_id. Each is updated if a row with the same
                                      // id exists and inserted otherwise, so shared items are not
                                      // duplicated.
                                      if(mdseId > 0){
                                          // saveMerchandise row if game stage have mdse data
                                          ContentValues mdseCV = ContentValuesParserPopFile.merchandiseDataParser(context, itemObject, mdseId, gameStageGameId, stageFolderId);

                                          //save mdse data
                                          if(CallDBSQLMethod.checkDBIdDataExist(con, "merchandise_data", "mdse_id", mdseId)){
                                              CallDBSQLMethod.UpdateDataBaseData(con, mdseCV, "merchandise_data", " mdse_id = " + mdseId);
                                          } else {
                                              CallDBSQLMethod.InsertDataBaseData(con, "merchandise_data", mdseCV);
                                          }

                                          long storeId = mdseCV.getAsLong("store_id");
                                          ContentValues storeCV = ContentValuesParserPopFile.storeDataParser(context, itemObject, storeId);

                                          //save store data
                                          if(CallDBSQLMethod.checkDBIdDataExist(con, "store_data", "store_id", storeId)){
                                              CallDBSQLMethod.UpdateDataBaseData(con, storeCV, "store_data", " store_id = " + storeId);
                                          } else {
                                              CallDBSQLMethod.InsertDataBaseData(con, "store_data", storeCV);
                                          }
                                      }

                                      // save play / user stage record row at final
                                      ContentValues userStageRecordCV = ContentValuesParser.userGameStageRecordParser(context, itemObject, game.id);

                                      // insert user play stage data if no have data
                                      if (!CallDBSQLMethod.checkDBIdDataExist(context, "user_game_stage_record", "spot_key_id", itemObject.getInt("spot_key_id"))) {
                                          CallDBSQLMethod.InsertDataBaseData(context, "user_game_stage_record", userStageRecordCV);
                                      }
                                  }
                                  try {
                                      Log.e(TAG, "beacon");
                                      // The beacon array is optional. A missing key throws inside
                                      // this local try, which only logs and moves on to the maps.
                                      JSONArray beaconJAsonArray = gameJSON.getJSONArray("beacon");
                                      for (int b = 0; b < beaconJAsonArray.length(); b++) {
                                          JSONObject beaconItem = beaconJAsonArray.getJSONObject(b);
                                          ContentValues beaconCV = ContentValuesParserPopFile.beaconDataParser(context, beaconItem);

                                          // insert or update beacon data to device
                                          if (CallDBSQLMethod.checkDBIdDataExist(con, "ibeacon_data", "ibea_id", beaconCV.getAsInteger("ibea_id"))) {
                                              CallDBSQLMethod.UpdateDataBaseData(con, beaconCV, "ibeacon_data", " ibea_id = " + beaconCV.getAsInteger("ibea_id"));
                                          } else {
                                              CallDBSQLMethod.InsertDataBaseData(con, "ibeacon_data", beaconCV);
                                          }
                                      }
                                  } catch (Exception e) {
                                      // means no beacon data in pop file
                                      Log.d(TAG, "beacon data not found");
                                  }

                                  try{
                                      Log.e(TAG, "map/marker");
                                      // isNull is true both for a missing key and for JSON null.
                                      // The maps array takes priority, and each map's own markers
                                      // array is read.
                                      if(!gameJSON.isNull("maps")){
                                          JSONArray mapArray = gameJSON.getJSONArray("maps");

                                          for (int m = 0; m < mapArray.length(); m++) {
                                              JSONObject mapItem = mapArray.getJSONObject(m);
                                              getMapData(mapItem, game.id, context);

                                              getMarkerData(mapItem, con, "markers");
                                          }

                                      } else if(!gameJSON.isNull("map_id")){
                                          JSONObject mapItem = gameJSON.getJSONObject("map");

                                          getMapData(mapItem, game.id, context);

                                          getMarkerData(gameJSON, con, "marker");
                                      }
                                  } catch(Exception e){
                                      Log.e(TAG, "map or marker CV error");
                                  }

                                  try{
                                      Log.e(TAG, "corner map");
                                      // Each of the optional sections from here through the puzzle
                                      // has its own try, so a bad or missing section is logged and
                                      // the rest still run.
                                      if(!gameJSON.isNull("corner_map")){
                                          JSONArray cornerMapArray = gameJSON.getJSONArray("corner_map");

                                          for (int j = 0; j < cornerMapArray.length(); j++) {
                                              JSONObject cornerMapObject = cornerMapArray.getJSONObject(j);
                                              getCornerMapData(cornerMapObject, context);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.d(TAG, "corner map data not found");
                                      e.printStackTrace();
                                  }

                                  try{
                                      //ad
                                      Log.e(TAG, "ad");
                                      if(!gameJSON.isNull("ad")){
                                          JSONArray adArray = gameJSON.getJSONArray("ad");

                                          for (int j = 0; j < adArray.length(); j++) {
                                              JSONObject adObject = adArray.getJSONObject(j);
                                              getAdData(adObject, context);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "ad CV error");
                                  }

                                  try{
                                      //schedule
                                      Log.e(TAG, "schedule");
                                      if(!gameJSON.isNull("schedule")){
                                          JSONArray scheduleArray = gameJSON.getJSONArray("schedule");

                                          for (int s = 0; s < scheduleArray.length(); s++) {
                                              JSONObject scheduleItem = scheduleArray.getJSONObject(s);
                                              getScheduleData(scheduleItem, game.id, context);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "schedule CV error");
                                  }

                                  try{
                                      Log.e(TAG, "schedule_event");
                                      if(!gameJSON.isNull("schedule_event")){
                                          JSONArray scheduleEventArray = gameJSON.getJSONArray("schedule_event");

                                          for (int se = 0; se < scheduleEventArray.length(); se++) {
                                              // First and end mark the first and last element for
                                              // InsertDataBaseData. With 3 events the flags are
                                              // (true,false), (false,false), (false,true); with a
                                              // single event both are true.
                                              boolean first = false;
                                              boolean end = false;

                                              if(se == 0){
                                                  first = true;
                                              }

                                              if(se == scheduleEventArray.length() - 1){
                                                  end = true;
                                              }

                                              JSONObject scheduleEventItem = scheduleEventArray.getJSONObject(se);
                                              getScheduleEventData(scheduleEventItem, context, first, end);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "schedule event CV error");
                                  }


                                  try{
                                      // activity
                                      if(!gameJSON.isNull("activity")){
                                          // Each activity is written with the current game id
                                          // through the activity upsert helper.
                                          JSONArray activityArray = gameJSON.getJSONArray("activity");

                                          for (int a = 0; a < activityArray.length(); a++) {
                                              JSONObject activityItem = activityArray.getJSONObject(a);
                                              getActivityData(activityItem, context, game.id);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "activity CV error");
                                  }

                                  try{
                                      //stamp
                                      Log.e(TAG, "stamp");
                                      if(!gameJSON.isNull("stamp")){
                                          // Stamps carry the game id and are updated or inserted
                                          // by stamp_id.
                                          JSONArray stampArray = gameJSON.getJSONArray("stamp");

                                          for (int s = 0; s < stampArray.length(); s++) {
                                              JSONObject stampItem = stampArray.getJSONObject(s);
                                              getStampData(stampItem, context, game.id);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "stamp CV error");
                                  }

                                  try{
                                      //guide language
                                      Log.e(TAG, "guide_language");
                                      if(!gameJSON.isNull("guide_language_data")){
                                          JSONArray langArray = gameJSON.getJSONArray("guide_language_data");

                                          for (int l = 0; l < langArray.length(); l++) {
                                              JSONObject guideLangItem = langArray.getJSONObject(l);
                                              getGuideLanguageData(guideLangItem, context);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "guide language data CV error");
                                  }

                                  try{
                                      //spot language
                                      Log.e(TAG, "spot_language");
                                      if(!gameJSON.isNull("spot_language_data")){
                                          // Spot language rows are keyed by spot_language_data_id
                                          // rather than by game.
                                          JSONArray langArray = gameJSON.getJSONArray("spot_language_data");

                                          for (int l = 0; l < langArray.length(); l++) {
                                              JSONObject spotLangItem = langArray.getJSONObject(l);
                                              getSpotLanguageData(spotLangItem, context);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "spot language data CV error");
                                  }

                                  try{
                                      //exhibitors data
                                      Log.e(TAG, "exhibitor");
                                      if(!gameJSON.isNull("exhibitor_data")){
                                          JSONArray exhibitorArray = gameJSON.getJSONArray("exhibitor_data");

                                          // Same first/end flagging as the schedule events, so the
                                          // insert call receives the first and last element of the
                                          // batch.
                                          for (int e = 0; e < exhibitorArray.length(); e++) {
                                              boolean first = false;
                                              boolean end = false;

                                              if(e == 0){
                                                  first = true;
                                              }

                                              if(e == exhibitorArray.length() - 1){
                                                  end = true;
                                              }
                                              JSONObject exhibitorItem = exhibitorArray.getJSONObject(e);
                                              getExhibitorData(exhibitorItem, context, first, end);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "Exhibitors data CV error");
                                  }

                                  // conversation read all
                                  Log.e(TAG, "conversation");
                                  // This section has no local try. getString throws when the key
                                  // is absent, and that exception reaches the import's handler,
                                  // which sets status 3 and skips the puzzle section. A JSON null
                                  // value reads as the text null and is skipped.
                                  if(!gameJSON.getString("conversation").equals("null")){
                                      JSONArray conversationJSONArray = gameJSON.getJSONArray("conversation");

                                      for (int c = 0; c < conversationJSONArray.length(); c++) {
                                              JSONObject conversationItem = conversationJSONArray.getJSONObject(c);
                                              ContentValues conversationCV = ContentValuesParserPopFile.conversationDataParser(context, conversationItem);

                                              // A failed conversation insert is only logged, and
                                              // the loop continues with the next item.
                                              if(!CallDBSQLMethod.InsertDataBaseData(context, "conversation", conversationCV)){
                                                  Log.e(TAG, "conversationFail");
                                              }
                                          }
                                  }

                                  try{
                                      Log.e(TAG, "puzzle");

                                      if(!gameJSON.isNull("puzzle")){
                                          JSONObject puzzleObject = gameJSON.getJSONObject("puzzle");

                                          // The puzzle row is written before its item and
                                          // word-pack arrays, and each of those arrays is
                                          // optional.
                                          getPuzzleData(puzzleObject, context);

                                          if(!puzzleObject.isNull("puzzle_item")){
                                              JSONArray puzzleItemArray = puzzleObject.getJSONArray("puzzle_item");

                                              getPuzzleItemData(puzzleItemArray, con, "puzzle_item");
                                          }

                                          if(!puzzleObject.isNull("puzzle_item_word_pack")){
                                              JSONArray puzzleWordPackArray = puzzleObject.getJSONArray("puzzle_item_word_pack");

                                              getPuzzleWordPackData(puzzleWordPackArray, con);
                                          }
                                      }
                                  }catch (Exception e){
                                      Log.e(TAG, "puzzle CV error");
                                  }

                                  // Reached only when every required step has passed. The object
                                  // keeps status 2.
                                  setProgress(context, 1);
                              } catch (Exception e) {
                                  Log.e(TAG, e.toString());

                                  // Handles JSON or runtime failures from the import: status 3 and
                                  // setProgress 2. Rows written before the failure stay in the
                                  // database.
                                  getDownloadObject(game.id).setDownloadStatus(3);
                                  setProgress(context, 2);
                              }
                          }
                      }
                  }

                } catch (RuntimeException e){
                    // have error occur while doing task
                    getDownloadObject(game.id).setDownloadStatus(3);


                    // Any runtime error from the download, unpack or file steps ends up here.
                    setProgress(context ,3);
                }

                // execute interface for method
                downloadMethod.doAfterDownloadFinish(removeDownloadObject(game.id));
            }
        });
    }

    /**
     * Inserts markers in array order and passes first/end flags for the first and last index. Its
     * own catch means a missing or bad marker array does not stop the caller's loop over the
     * remaining maps.
     */
    private void getMarkerData(JSONObject dataObj, Context con, String typeName) {
        try{
        JSONArray markerArray = dataObj.getJSONArray(typeName);

        for (int i = 0; i < markerArray.length(); i++) {
            JSONObject markerObject = markerArray.getJSONObject(i);

            ContentValues markerCV = ContentValuesParserPopFile.markerDataParser(context, markerObject);

            boolean first = false;
            boolean end = false;

            if(i == 0){
                first = true;
            }

            if(i == markerArray.length() - 1){
                end = true;
            }

            CallDBSQLMethod.InsertDataBaseData(con, "map_marker", markerCV, first, end);
        }
        } catch(Exception e){
            Log.e(TAG, "marker CV error");
        }
    }

    /**
     * Updates the advertisement row when its ad_id already exists and inserts it otherwise. A
     * missing ad_id would throw on unboxing, which the caller's ad section catches.
     */
    private void getAdData(JSONObject adObject, Context con) {
        ContentValues adCV = ContentValuesParserPopFile.advertisementDataParser(adObject);

        if(CallDBSQLMethod.checkDBIdDataExist(con, "advertisement", "ad_id", adCV.getAsInteger("ad_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, adCV, "advertisement", " ad_id = " + adCV.getAsInteger("ad_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "advertisement", adCV);
        }
    }

    /**
     * Parses with the static context but checks and writes with con. Existing map_id rows are
     * updated, new ones inserted.
     */
    private void getMapData(JSONObject mapObject, int guideId, Context con) {
        ContentValues mapCV = ContentValuesParserPopFile.mapDataParser(context, mapObject, guideId);

        if(CallDBSQLMethod.checkDBIdDataExist(con, "map", "map_id", mapCV.getAsInteger("map_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, mapCV, "map", " map_id = " + mapCV.getAsInteger("map_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "map", mapCV);
        }
    }

    /**
     * Same check-then-update-or-insert pattern for corner_map_data, keyed by map_id.
     */
    private void getCornerMapData(JSONObject mapObject, Context con) {
        ContentValues mapCV = ContentValuesParserPopFile.cornerMapDataParser(mapObject, con);

        if(CallDBSQLMethod.checkDBIdDataExist(con, "corner_map_data", "map_id", mapCV.getAsInteger("map_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, mapCV, "corner_map_data", " map_id = " + mapCV.getAsInteger("map_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "corner_map_data", mapCV);
        }
    }

    /**
     * Schedules are tied to the guide id given and are upserted by schedule_id.
     */
    private void getScheduleData(JSONObject scheduleObject, int guideId, Context con) {
        ContentValues scheduleCV = ContentValuesParserPopFile.scheduleDataParser(scheduleObject, guideId);


        if(CallDBSQLMethod.checkDBIdDataExist(con, "schedule_data", "schedule_id", scheduleCV.getAsInteger("schedule_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, scheduleCV, "schedule_data", " schedule_id = " + scheduleCV.getAsInteger("schedule_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "schedule_data", scheduleCV);
        }
    }

    /**
     * Plain insert with first/end batch flags; no existence check is made.
     */
    private void getScheduleEventData(JSONObject adObject, Context con, boolean first, boolean end) {
        ContentValues scheduleEventCV = ContentValuesParserPopFile.scheduleEventDataParser(adObject);
        CallDBSQLMethod.InsertDataBaseData(con, "schedule_event_data", scheduleEventCV, first, end);

    }


    /**
     * Upserts an activity row by activity_id. The parser also receives the context and the guide
     * id.
     */
    private void getActivityData(JSONObject adObject, Context con, int guideId) {
        ContentValues activityCV = ContentValuesParserPopFile.activityDataParser(adObject, con, guideId);


        if(CallDBSQLMethod.checkDBIdDataExist(con, "activity", "activity_id", activityCV.getAsInteger("activity_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, activityCV, "activity", " activity_id = " + activityCV.getAsInteger("activity_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "activity", activityCV);
        }

    }

    /**
     * Upserts a stamp row by stamp_id, with the parsed values tied to guideId.
     */
    private void getStampData(JSONObject adObject, Context con, int guideId) {
        ContentValues stampCV = ContentValuesParserPopFile.stampDataParser(adObject, guideId);

        if(CallDBSQLMethod.checkDBIdDataExist(con, "stamp", "stamp_id", stampCV.getAsInteger("stamp_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, stampCV, "stamp", " stamp_id = " + stampCV.getAsInteger("stamp_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "stamp", stampCV);
        }

    }

    /**
     * Upserts guide language rows by guide_language_data_id.
     */
    private void getGuideLanguageData(JSONObject adObject, Context con) {
        ContentValues languageCV = ContentValuesParserPopFile.guideLanguageDataParser(adObject);

        if(CallDBSQLMethod.checkDBIdDataExist(con, "guide_language_data", "guide_language_data_id", languageCV.getAsInteger("guide_language_data_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, languageCV, "guide_language_data", " guide_language_data_id = " + languageCV.getAsInteger("guide_language_data_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "guide_language_data", languageCV);
        }

    }

    /**
     * Upserts spot language rows by spot_language_data_id.
     */
    private void getSpotLanguageData(JSONObject adObject, Context con) {
        ContentValues languageCV = ContentValuesParserPopFile.spotLanguageDataParser(adObject);

        if(CallDBSQLMethod.checkDBIdDataExist(con, "spot_language_data", "spot_language_data_id", languageCV.getAsInteger("spot_language_data_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, languageCV, "spot_language_data", " spot_language_data_id = " + languageCV.getAsInteger("spot_language_data_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "spot_language_data", languageCV);
        }

    }

    /**
     * Plain batch insert with first/end flags, like the schedule events.
     */
    private void getExhibitorData(JSONObject adObject, Context con, boolean first, boolean end) {
        ContentValues exhibitorCV = ContentValuesParserPopFile.exhibitorsDataParser(adObject);

        CallDBSQLMethod.InsertDataBaseData(con, "exhibitors_data", exhibitorCV, first, end);
    }

    /**
     * Upserts the single puzzle row by puzzle_id before its items are written.
     */
    private void getPuzzleData(JSONObject adObject, Context con) {
        ContentValues puzzleCV = ContentValuesParserPopFile.puzzleDataParser(adObject);

        if(CallDBSQLMethod.checkDBIdDataExist(con, "puzzle_data", "puzzle_id", puzzleCV.getAsInteger("puzzle_id"))){
            CallDBSQLMethod.UpdateDataBaseData(con, puzzleCV, "puzzle_data", " puzzle_id = " + puzzleCV.getAsInteger("puzzle_id"));
        } else {
            CallDBSQLMethod.InsertDataBaseData(con, "puzzle_data", puzzleCV);
        }
    }

    /**
     * Inserts puzzle items in array order with first/end flags. typeName is not read here. Errors
     * are caught locally, so the word-pack step still runs.
     */
    private void getPuzzleItemData(JSONArray itemJSONArray, Context con, String typeName) {
        try{
            for (int i = 0; i < itemJSONArray.length(); i++) {
                JSONObject objectItem = itemJSONArray.getJSONObject(i);

                ContentValues puzzleItemCV = ContentValuesParserPopFile.puzzleItemDataParser(objectItem);

                boolean first = false;
                boolean end = false;

                if(i == 0){
                    first = true;
                }

                if(i == itemJSONArray.length() - 1){
                    end = true;
                }

                CallDBSQLMethod.InsertDataBaseData(con, "puzzle_item_data", puzzleItemCV, first, end);
            }
        } catch(Exception e){
            Log.e(TAG, "puzzle CV error");
        }
    }

    /**
     * Same batched insert for word packs, with its own catch.
     */
    private void getPuzzleWordPackData(JSONArray itemJSONArray, Context con) {
        try{
            for (int i = 0; i < itemJSONArray.length(); i++) {
                JSONObject objectItem = itemJSONArray.getJSONObject(i);

                ContentValues puzzleWordPackCV = ContentValuesParserPopFile.puzzleWordPackDataParser(objectItem);

                boolean first = false;
                boolean end = false;

                if(i == 0){
                    first = true;
                }

                if(i == itemJSONArray.length() - 1){
                    end = true;
                }

                CallDBSQLMethod.InsertDataBaseData(con, "puzzle_word_pack_data", puzzleWordPackCV, first, end);
            }
        } catch(Exception e){
            Log.e(TAG, "puzzle CV error");
        }
    }

    /**
     * Callers pass 0 once data is read, 1 on a complete import, 2 on connection failure or an
     * import exception, 3 on missing or empty data or a runtime error, and 4 on cancel.
     */
    public static void setProgress(final Context con, final int status){

    }

    /**
     * Linear search that returns the first entry with the id, or null when none is queued. Callers
     * in the task chain a setter directly on the result.
     */
    public synchronized GameDownloadObject getDownloadObject(int id){
        GameDownloadObject targetObject = null;
        for(GameDownloadObject object : gameDownloadQueue){
            if(object.getGameId() == id){
                targetObject = object;
                break;
            }
        }
        return targetObject;
    }

    /**
     * Removes the first entry with the id and returns it. If no entry matches, i ends equal to the
     * list size and remove throws IndexOutOfBoundsException, so callers must know the id is
     * queued.
     */
    public synchronized GameDownloadObject removeDownloadObject(int id){

        int i = 0;
        for(GameDownloadObject object : gameDownloadQueue){
            if(object.getGameId() == id){
                break;
            } else {
                i += 1;
            }
        }
        return gameDownloadQueue.remove(i);
    }
}
