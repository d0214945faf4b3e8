/*
 * Builds one ContentValues row for each section of a pop file. Each public method reads a
 * JSONObject, takes required keys with get* (which throw when a key is absent or the wrong type)
 * and optional ones with opt* and a default, and adds local file uris derived from the guide id.
 * Every method starts from a fresh ContentValues and catches any exception, logs it under TAG and
 * returns null, so a half-filled row never reaches the caller. The methods share no state besides
 * TAG, so they can run in any order. The two private helpers build the guide folder prefix and
 * turn nested JSON into stored text.
 */
package com.lorrelin.jinsha.parser;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorrelin.jinsha.utility.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns the sections of a guide's pop file into rows for the guide tables. Each method returns
 * null when a required key is missing. Local image paths point into the unpacked guide folder,
 * IMAGE_FOLDER_PATH + guide id (see FilesUnPack for its layout).
 *
 * Pop file layout (top level): the game fields (game_name, game_intro, game_type, game_version,
 * guide_zip_version, guide_pop_version, game_indoor_or_outdoor, map_id "id,id", ...) and the
 * arrays spot_list, maps (each with markers), corner_map, beacon, conversation, activity, stamp,
 * ad, schedule, schedule_event, guide_language_data, spot_language_data, exhibitor_data and the
 * object puzzle (with puzzle_item and puzzle_item_word_pack).
 */
public class ContentValuesParserPopFile {
    /**
     * Log tag used by every catch block in this class.
     */
    private static String TAG = "ContentValuesParserPopFile";

    private static String guideFolder(int guideId) {
        return "file://" + Constant.IMAGE_FOLDER_PATH + guideId + "/";
    }

    /** A JSON array or object stored as its text; a plain value as it is. */
    private static String jsonText(JSONObject obj, String key, String fallback) {
        // isNull is true both for an absent key and for a JSON null, so either case returns the
        // fallback.
        if (obj.isNull(key)) {
            return fallback;
        }
        Object value = obj.opt(key);
        // Nested values are stored as compact JSON text. For example, the array [1,2] is stored as
        // "[1,2]", ready to be parsed again when read.
        if (value instanceof JSONArray || value instanceof JSONObject) {
            return value.toString();
        }
        // Any other value goes through optString, which turns numbers and booleans into text, so 5
        // becomes "5".
        return obj.optString(key, fallback);
    }

    /**
     * Builds the game row of a guide. game_name, game_intro, game_version, guide_zip_version,
     * guide_pop_version, game_indoor_or_outdoor and game_type are required, and the three
     * versions, indoor_or_outdoor and type must be numbers. city, cityEng and imageUrl come from
     * the caller, not the pop file, and hasSound alone sets game_stage_voice_check to 1 or 0.
     */
    public static ContentValues gameDataParser(Context con, JSONObject obj, int gameID, String city, String cityEng, String imageUrl, boolean hasSound)
    {
        ContentValues values = new ContentValues();

        try
        {
            // Read once because it is stored as game_img and is also the fallback for
            // game_stage_image when that key is absent. A missing game_img gives "", and that
            // empty text is then the fallback.
            String gameImage = obj.optString("game_img");

            values.put("game_id", gameID);
            values.put("user_id", obj.optInt("user_id", 0));
            values.put("game_name", obj.getString("game_name"));
            values.put("game_img", gameImage);
            // game_img_uri always points at guideImage.jpg in the guide folder, whether or not
            // game_img is empty.
            values.put("game_img_uri", guideFolder(gameID) + "guideImage.jpg");
            values.put("stage_num", obj.optInt("stage_num", 0));
            values.put("game_intro", obj.getString("game_intro"));
            values.put("publicity", obj.optInt("publicity", 1));
            values.put("game_region", city);
            values.put("game_region_eng", cityEng);
            // The small and the medium image columns both get the same caller-given url.
            values.put("game_small_img", imageUrl);
            values.put("game_medium_img", imageUrl);
            values.put("game_stage_image", obj.optString("game_stage_image", gameImage));
            values.put("game_update_time", obj.optString("game_update_time"));
            values.put("stage_squence", obj.optInt("stage_squence", 0));
            // getInt also accepts a numeric string such as "3", but a non-numeric value throws,
            // and the catch then nulls the whole row.
            values.put("game_version", obj.getInt("game_version"));
            values.put("guide_zip_version", obj.getInt("guide_zip_version"));
            values.put("guide_pop_version", obj.getInt("guide_pop_version"));
            values.put("game_sponsor", obj.optInt("game_sponsor", 0));
            values.put("game_stage_voice_check", hasSound ? 1 : 0);
            values.put("game_indoor_or_outdoor", obj.getInt("game_indoor_or_outdoor"));
            // comma list of the guide's map ids, e.g. "52101,52102"
            values.put("map_id", obj.optString("map_id", ""));
            values.put("language_id", obj.optInt("language_id", 0));
            values.put("guide_zip", obj.optString("guide_zip"));
            values.put("guide_pop_url", obj.optString("guide_pop_url"));
            values.put("guide_mode", obj.optString("guide_mode"));
            values.put("game_type", obj.getInt("game_type"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            // Drops the partly filled row, so callers get null rather than a row that lacks
            // required columns.
            values = null;
        }
        return values;
    }

    /**
     * Content row of a spot, by spot_content_type: 1 is text (spot_content_text) with an optional
     * image (spot_content_image); the other table types copy the entries of "spot_content". Types
     * without a table give null.
     */
    public static ContentValues contentTypeDataParser(Context con, JSONObject spotObject, int gameID)
    {
        // Only the text type and the table types build a row here. Every other path, including an
        // exception, returns null.
        ContentValues values = new ContentValues();
        try
        {
            // A missing or non-numeric spot_content_type throws and yields null. Type 2 falls
            // through the switch to the null after it, the same as 0 or 9.
            switch(spotObject.getInt("spot_content_type"))
            {
                case 1:
                    String image = spotObject.optString("spot_content_image", "");
                    values.put("stage_content_text", spotObject.optString("spot_content_text"));
                    values.put("stage_content_image", image);
                    // The image uri is added only when spot_content_image is non-empty, so a
                    // text-only row has no stage_content_image_uri key. spot_folder_id is read
                    // only inside this branch, so a missing folder id fails the row only when an
                    // image is present.
                    if(image.length() > 0) {
                        // For example, guide 52 with spot folder 7 gives the guide folder +
                        // "7/gameContent/0.jpg", the one content image of the spot.
                        values.put("stage_content_image_uri", guideFolder(gameID) + spotObject.getInt("spot_folder_id") + "/gameContent/0.jpg");
                    }
                    return values;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // spot_content must be a JSON object, or getJSONObject throws and the row is
                    // null. Its key names are used directly as column names, with no renaming.
                    JSONObject content = spotObject.getJSONObject("spot_content");
                    Iterator<String> keys = content.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        // getString turns numbers and booleans into text, so every column of a
                        // table-type row is filled with a string.
                        values.put(key, content.getString(key));
                    }
                    return values;
            }
            return null;
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * One game_stage_data row. stage_id is the spot_id; the image uris are folders under
     * IMAGE_FOLDER_PATH + gameID + "/" + spot_folder_id (spotImage/N.jpg,
     * spotRecognitionResultImage/N.png).
     */
    public static ContentValues stageDataParser(Context con, JSONObject spotObject, int gameID, int contentTypeId)
    {
        ContentValues values = new ContentValues();

        try
        {
            // spot_folder_id is required and selects the spot's subfolder. Every per-spot uri
            // below shares this prefix: for guide 52 and folder 7 it is the guide folder + "7/".
            String folder = guideFolder(gameID) + spotObject.getInt("spot_folder_id") + "/";
            // Read before the puts because it fills its own column and also sets the default of
            // stage_recognition_check.
            int resultImageCount = spotObject.optInt("spot_recognition_result_image_count", 0);
            // Kept in a variable because it both fills stage_voice_check and decides which voice
            // uri is stored.
            int voiceCheck = spotObject.optInt("spot_voice_check", 0);
            // Defaults to "" so that length() below is safe and an absent video id means no
            // preview path.
            String videoId = spotObject.optString("spot_video_id", "");

            values.put("game_id", gameID);
            // Besides spot_folder_id, the required keys here are spot_id, spot_key_id, spot_name,
            // spot_long, spot_lat and spot_content_type. Without any of them the whole row is
            // null.
            values.put("stage_id", spotObject.getInt("spot_id"));
            values.put("spot_key_id", spotObject.getInt("spot_key_id"));
            values.put("language_id", spotObject.optInt("language_id", 0));
            values.put("stage_name", spotObject.getString("spot_name"));
            values.put("stage_intro", spotObject.optString("spot_intro"));
            values.put("stage_img", spotObject.optString("spot_image"));
            // Stored as the folder itself with no file name, unlike the voice and preview paths
            // below, which name a single file.
            values.put("stage_img_uri", folder + "spotImage");
            values.put("stage_long", spotObject.getDouble("spot_long"));
            values.put("stage_lat", spotObject.getDouble("spot_lat"));
            values.put("stage_angle_x", spotObject.optDouble("spot_angle_x", 0));
            values.put("stage_angle_y", spotObject.optDouble("spot_angle_y", 0));
            values.put("stage_angle_z", spotObject.optDouble("spot_angle_z", 0));
            values.put("recognition_scene_img", spotObject.optString("spot_recognition_scene_image"));
            values.put("recognition_scene_img_uri", folder + "spotRecognitionSceneImage");
            values.put("recognition_result_img", spotObject.optString("spot_recognition_result_image"));
            values.put("recognition_result_img_uri", folder + "spotRecognitionResultImage");
            values.put("recognition_result_text", spotObject.optString("spot_recognition_result_text"));
            // An explicit spot_recognition_check wins. Without it, recognition is on only when
            // result images exist: a count of 3 gives 1, and a count of 0 gives 0.
            values.put("stage_recognition_check", spotObject.optInt("spot_recognition_check", resultImageCount > 0 ? 1 : 0));
            // Derived from the caller's contentTypeId, not the JSON: any positive id gives 1, and
            // 0 or a negative id gives 0.
            values.put("content_check", contentTypeId > 0 ? 1 : 0);
            values.put("content_type", spotObject.getInt("spot_content_type"));
            values.put("content_type_id", contentTypeId);
            values.put("stage_voice_check", voiceCheck);
            values.put("stage_voice", spotObject.optString("spot_voice"));
            // Only a voiceCheck of exactly 1 gives a file path. A voiceCheck of 0, 2 or any other
            // value stores the literal text "null_string", not a database null.
            values.put("stage_voice_uri", voiceCheck == 1 ? folder + "voiceRecord.mp3" : "null_string");
            values.put("marker_id", spotObject.optInt("marker_id", 0));
            // Read as a long, like the long mdseId taken by merchandiseDataParser.
            values.put("mdse_id", spotObject.optLong("mdse_id", 0));
            values.put("location_type", spotObject.optInt("spot_location_type", 0));
            values.put("relation_guide_id", spotObject.optInt("relation_guide_id", 0));
            // Defaults to 1 image when absent, while the result image count above defaults to 0.
            values.put("spot_image_count", spotObject.optInt("spot_image_count", 1));
            values.put("spot_recognition_result_image_count", resultImageCount);
            values.put("spot_ar_type", spotObject.optInt("spot_ar_type", 0));
            values.put("spot_ar_move_switch", spotObject.optInt("spot_ar_move_switch", 0));
            values.put("spot_video_id", videoId);
            // The preview path is added only for a non-empty video id, so a row without a video
            // leaves that column out of the insert or update.
            if(videoId.length() > 0) {
                values.put("spot_video_preview_image_path", folder + "spotVideoPreviewImg/0.jpg");
            }
            values.put("spot_qrcode_text", spotObject.optString("spot_qrcode_text"));
            values.put("spot_address", spotObject.optString("spot_address"));
            values.put("spot_type", spotObject.optString("spot_type"));
            values.put("daily_extra_play_count", spotObject.optInt("daily_extra_play_count", 0));
            values.put("is_high_bonus", spotObject.optInt("is_high_bonus", 0));
            values.put("point", spotObject.optInt("point", 0));
            values.put("score_threshold", spotObject.optInt("score_threshold", 0));
            values.put("dice_count", spotObject.optInt("dice_count", 0));
            // An absent or null favorites stores "[]", the empty array text. An array is stored as
            // its JSON text, and a plain value is stored as it is.
            values.put("favorites", jsonText(spotObject, "favorites", "[]"));
            values.put("item", spotObject.optInt("item", 0));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * The merchandise of a spot. Its image is a folder like a spot's (merchandiseImage/N.jpg),
     * because a merchandise spot shows it in place of the spot image.
     */
    public static ContentValues merchandiseDataParser(Context con, JSONObject spotObject, long mdseId, int gameID, int stageFolderId)
    {
        ContentValues values = new ContentValues();
        try
        {
            // The key is the caller's mdseId and is not read from the JSON.
            values.put("mdse_id", mdseId);
            // mdse_name and store_id are the only required keys here. Without either one the row
            // is null.
            values.put("mdse_name", spotObject.getString("mdse_name"));
            values.put("mdse_price", spotObject.optDouble("mdse_price", 0));
            values.put("mdse_intro", spotObject.optString("mdse_intro"));
            // Unlike the spot uris, this path uses the caller's stageFolderId rather than
            // spot_folder_id from the JSON. For example, guide 52 and folder 7 give the guide
            // folder + "7/merchandiseImage".
            values.put("mdse_image", guideFolder(gameID) + stageFolderId + "/merchandiseImage");
            values.put("mdse_voice", spotObject.optString("mdse_voice"));
            values.put("mdse_type_id", spotObject.optInt("mdse_type_id", 0));
            // Read as a long, matching the long storeId of storeDataParser.
            values.put("store_id", spotObject.getLong("store_id"));
            values.put("mdse_place", spotObject.optString("mdse_place"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Builds a store row keyed by the caller's storeId. Only store_name is required. A missing
     * address, phone or invoice is stored as "".
     */
    public static ContentValues storeDataParser(Context con, JSONObject spotObject, long storeId)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("store_id", storeId);
            values.put("store_name", spotObject.getString("store_name"));
            values.put("store_address", spotObject.optString("store_address"));
            values.put("store_phone", spotObject.optString("store_phone"));
            values.put("store_invoice", spotObject.optString("store_invoice"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues beaconDataParser(Context con, JSONObject beaconObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // ibea_id, ibea_UUID, ibea_major and ibea_minor are required. Major and minor are read
            // with getString, so numeric JSON values are stored as text, e.g. 1 becomes "1".
            values.put("ibea_id", beaconObject.getInt("ibea_id"));
            values.put("ibea_UUID", beaconObject.getString("ibea_UUID"));
            values.put("ibea_data_query_id", beaconObject.optString("ibea_data_query_id"));
            values.put("ibea_major", beaconObject.getString("ibea_major"));
            values.put("ibea_minor", beaconObject.getString("ibea_minor"));
            // A missing ibea_rssi is stored as 0, and a missing coop_id also as 0.
            values.put("ibea_rssi", beaconObject.optDouble("ibea_rssi", 0));
            values.put("ibea_name", beaconObject.optString("ibea_name"));
            values.put("ibea_place", beaconObject.optString("ibea_place"));
            values.put("ibea_subplace", beaconObject.optString("ibea_subplace"));
            values.put("coop_id", beaconObject.optInt("coop_id", 0));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * marker_left and marker_top are fractions of the map size. marker_neighbor, when present, is
     * an array of {marker_id, distance}.
     */
    public static ContentValues markerDataParser(Context con, JSONObject markerObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // marker_id, map_id, marker_left and marker_top are required. The gps fields default
            // to 0, so a marker without gps data gets longitude 0, latitude 0 and range 0.
            values.put("marker_id", markerObject.getInt("marker_id"));
            values.put("map_id", markerObject.getInt("map_id"));
            values.put("marker_type", markerObject.optInt("marker_type", 0));
            values.put("ibea_id", markerObject.optInt("ibea_id", 0));
            values.put("marker_left", markerObject.getDouble("marker_left"));
            values.put("marker_top", markerObject.getDouble("marker_top"));
            values.put("marker_detect_type", markerObject.optInt("marker_detect_type", 0));
            values.put("marker_gps_long", markerObject.optDouble("marker_gps_long", 0));
            values.put("marker_gps_lat", markerObject.optDouble("marker_gps_lat", 0));
            values.put("marker_gps_detect_range", markerObject.optDouble("marker_gps_detect_range", 0));
            // An array is stored as its JSON text. An absent or null marker_neighbor is stored as
            // "", not "[]".
            values.put("marker_neighbor", jsonText(markerObject, "marker_neighbor", ""));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues advertisementDataParser(JSONObject adObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // ad_id, ad_location and guide_id are required and must be numbers. The text columns
            // default to "".
            values.put("ad_id", adObject.getInt("ad_id"));
            values.put("ad_name", adObject.optString("ad_name"));
            values.put("ad_description", adObject.optString("ad_description"));
            values.put("ad_image", adObject.optString("ad_image"));
            // An absent start_time is stored as the zero datetime text rather than "".
            values.put("start_time", adObject.optString("start_time", "0000-00-00 00:00:00"));
            values.put("ad_url", adObject.optString("ad_url"));
            values.put("ad_location", adObject.getInt("ad_location"));
            values.put("ad_location_priority", adObject.optInt("ad_location_priority", 0));
            values.put("guide_id", adObject.getInt("guide_id"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * map_uri is the map's folder in the guide (MAP_LAYER_FOLDER_PATH + map id), which holds the
     * crop tiles and the downsample image.
     */
    public static ContentValues mapDataParser(Context con, JSONObject mapObject, int guideId)
    {
        ContentValues values = new ContentValues();
        try
        {
            // Read once because the id is both the row key and the last part of map_uri. A missing
            // map_id, map_height or map_width nulls the row.
            int mapId = mapObject.getInt("map_id");
            values.put("map_id", mapId);
            values.put("map_name", mapObject.optString("map_name"));
            values.put("map_height", mapObject.getDouble("map_height"));
            values.put("map_width", mapObject.getDouble("map_width"));
            // A missing map_scale defaults to 1, while the correction angle and most other numbers
            // here default to 0.
            values.put("map_scale", mapObject.optDouble("map_scale", 1));
            values.put("map_place", mapObject.optString("map_place"));
            values.put("map_correction_angle", mapObject.optDouble("map_correction_angle", 0));
            values.put("map_url", mapObject.optString("map_url"));
            // Built by hand rather than with guideFolder: MAP_LAYER_FOLDER_PATH is placed between
            // the guide id and the map id, and no slash is appended after the map id.
            values.put("map_uri", "file://" + Constant.IMAGE_FOLDER_PATH + guideId + Constant.MAP_LAYER_FOLDER_PATH + mapId);
            values.put("map_type", mapObject.optInt("map_type", 0));
            // An absent or null map_route stores "{}", the empty object text, where markers store
            // "" and spots "[]".
            values.put("map_route", jsonText(mapObject, "map_route", "{}"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Reads three corners of a map: top-left, top-right and bottom-left, each as a longitude and a
     * latitude. All six numbers and map_id are required, so one missing value nulls the row.
     */
    public static ContentValues cornerMapDataParser(JSONObject cornerObject, Context con)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("map_id", cornerObject.getInt("map_id"));
            values.put("map_top_left_long", cornerObject.getDouble("map_top_left_long"));
            values.put("map_top_left_lat", cornerObject.getDouble("map_top_left_lat"));
            values.put("map_top_right_long", cornerObject.getDouble("map_top_right_long"));
            values.put("map_top_right_lat", cornerObject.getDouble("map_top_right_lat"));
            values.put("map_bottom_left_long", cornerObject.getDouble("map_bottom_left_long"));
            values.put("map_bottom_left_lat", cornerObject.getDouble("map_bottom_left_lat"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues scheduleDataParser(JSONObject scheduleObject, int guideId)
    {
        ContentValues values = new ContentValues();
        try
        {
            // schedule_id and schedule_name are required. game_id is set from the caller's guideId
            // and is not read from the JSON.
            values.put("schedule_id", scheduleObject.getInt("schedule_id"));
            values.put("game_id", guideId);
            values.put("schedule_name", scheduleObject.getString("schedule_name"));
            values.put("schedule_description", scheduleObject.optString("schedule_description"));
            values.put("schedule_image", scheduleObject.optString("schedule_image"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /** Times are "yyyy-MM-dd HH:mm:ss". */
    public static ContentValues scheduleEventDataParser(JSONObject eventObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // The event id, schedule id, name and start time are required. A missing end time
            // becomes "", so a row can have a start and no end.
            values.put("schedule_event_id", eventObject.getInt("schedule_event_id"));
            values.put("schedule_id", eventObject.getInt("schedule_id"));
            values.put("schedule_event_name", eventObject.getString("schedule_event_name"));
            values.put("schedule_event_description", eventObject.optString("schedule_event_description"));
            values.put("schedule_event_image", eventObject.optString("schedule_event_image"));
            values.put("schedule_event_holder", eventObject.optString("schedule_event_holder"));
            values.put("schedule_event_place", eventObject.optString("schedule_event_place"));
            values.put("schedule_event_start_time", eventObject.getString("schedule_event_start_time"));
            values.put("schedule_event_end_time", eventObject.optString("schedule_event_end_time"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * activity_prize (prize exchanged on this device) is not part of the pop file, so an update
     * keeps it.
     */
    public static ContentValues activityDataParser(JSONObject activityObject, Context con, int guideId)
    {
        ContentValues values = new ContentValues();
        try
        {
            // activity_id and activity_name are required. guide_id comes from the caller, and the
            // start and end times default to "".
            values.put("activity_id", activityObject.getInt("activity_id"));
            values.put("activity_name", activityObject.getString("activity_name"));
            values.put("activity_description_rule", activityObject.optString("activity_description_rule"));
            values.put("activity_description_prize", activityObject.optString("activity_description_prize"));
            values.put("activity_description_notice", activityObject.optString("activity_description_notice"));
            values.put("activity_image", activityObject.optString("activity_image"));
            values.put("activity_start_time", activityObject.optString("activity_start_time"));
            values.put("activity_end_time", activityObject.optString("activity_end_time"));
            values.put("activity_holder", activityObject.optString("activity_holder"));
            values.put("activity_type", activityObject.optInt("activity_type", 0));
            values.put("activity_offline_prize_title", activityObject.optString("activity_offline_prize_title"));
            values.put("activity_offline_prize_description", activityObject.optString("activity_offline_prize_description"));
            values.put("activity_stamp_collect_count", activityObject.optInt("activity_stamp_collect_count", 0));
            values.put("guide_id", guideId);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues stampDataParser(JSONObject stampObject, int guideId)
    {
        ContentValues values = new ContentValues();
        try
        {
            // stamp_id, activity_id and spot_key_id are required. spot_id defaults to 0, and
            // guide_id is the caller's.
            values.put("stamp_id", stampObject.getInt("stamp_id"));
            values.put("stamp_image", stampObject.optString("stamp_image"));
            values.put("activity_id", stampObject.getInt("activity_id"));
            values.put("guide_id", guideId);
            values.put("spot_id", stampObject.optInt("spot_id", 0));
            values.put("spot_key_id", stampObject.getInt("spot_key_id"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues guideLanguageDataParser(JSONObject languageObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // Every column except guide_intro is required. guide_language must be a number, and a
            // non-numeric value nulls the row.
            values.put("guide_language_data_id", languageObject.getInt("guide_language_data_id"));
            values.put("guide_id", languageObject.getInt("guide_id"));
            values.put("guide_name", languageObject.getString("guide_name"));
            values.put("guide_intro", languageObject.optString("guide_intro"));
            values.put("guide_language", languageObject.getInt("guide_language"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues spotLanguageDataParser(JSONObject languageObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // Keyed by spot_key_id, like spot rows. The id, guide, key, name and language are
            // required, and the intro and recognition text default to "".
            values.put("spot_language_data_id", languageObject.getInt("spot_language_data_id"));
            values.put("guide_id", languageObject.getInt("guide_id"));
            values.put("spot_key_id", languageObject.getInt("spot_key_id"));
            values.put("spot_name", languageObject.getString("spot_name"));
            values.put("spot_intro", languageObject.optString("spot_intro"));
            values.put("spot_recognition_result_text", languageObject.optString("spot_recognition_result_text"));
            values.put("spot_language", languageObject.getInt("spot_language"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues exhibitorsDataParser(JSONObject exhibitorObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("exhibitor_id", exhibitorObject.getInt("exhibitor_id"));
            values.put("guide_id", exhibitorObject.getInt("guide_id"));
            // spot_key_id defaults to 0, while map_id, map_x and map_y below default to -1.
            values.put("spot_key_id", exhibitorObject.optInt("spot_key_id", 0));
            values.put("exhibitor_name", exhibitorObject.getString("exhibitor_name"));
            values.put("exhibitor_region_color", exhibitorObject.optString("exhibitor_region_color"));
            values.put("exhibitor_type", exhibitorObject.optInt("exhibitor_type", 0));
            // With no map data, map_id, map_x and map_y are all stored as -1 rather than 0.
            values.put("map_id", exhibitorObject.optInt("map_id", -1));
            values.put("map_x", exhibitorObject.optInt("map_x", -1));
            values.put("map_y", exhibitorObject.optInt("map_y", -1));
            values.put("exhibitor_region", exhibitorObject.optString("exhibitor_region"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * stage_id is the stage's position in the game (the stage count for the closing talk) and
     * stage_position the talk within it. person_image names conversation/NAME.png in the guide.
     */
    public static ContentValues conversationDataParser(Context con, JSONObject dialogueObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // game_id is read from each dialogue object, not passed in, and is needed before the
            // puts to build the image uri.
            int gameID = dialogueObject.getInt("game_id");
            // Required because it names the picture file. For example, "guide" in guide 52 gives
            // the guide folder + "conversation/guide.png".
            String personImage = dialogueObject.getString("person_image");

            values.put("game_id", gameID);
            values.put("stage_id", dialogueObject.getInt("stage_id"));
            values.put("conversation_order", dialogueObject.optInt("conversation_order", 0));
            values.put("stage_position", dialogueObject.optInt("stage_position", 0));
            values.put("person_id", dialogueObject.optInt("person_id", 0));
            values.put("person_image", personImage);
            values.put("person_image_uri", guideFolder(gameID) + "conversation/" + personImage + ".png");
            values.put("person_name", dialogueObject.optString("person_name"));
            // person_text is required, while person_name may be absent and is then stored as "".
            values.put("person_text", dialogueObject.getString("person_text"));
        }
        catch(Exception e)
        {
            values = null;
            Log.e(TAG, e.toString());
        }
        return values;
    }

    /**
     * Progress kept on the device (puzzle_new, puzzle_finish, team_*) is not part of the pop file,
     * so an update keeps it.
     */
    public static ContentValues puzzleDataParser(JSONObject puzzleObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // puzzle_id, guide_id and title are required. The messages, images and voices default
            // to "", and the flags default to 0.
            values.put("puzzle_id", puzzleObject.getInt("puzzle_id"));
            values.put("guide_id", puzzleObject.getInt("guide_id"));
            values.put("title", puzzleObject.getString("title"));
            values.put("description", puzzleObject.optString("description"));
            values.put("beginning_message", puzzleObject.optString("beginning_message"));
            values.put("beginning_image", puzzleObject.optString("beginning_image"));
            values.put("ending_message", puzzleObject.optString("ending_message"));
            values.put("ending_image", puzzleObject.optString("ending_image"));
            values.put("result_message", puzzleObject.optString("result_message"));
            values.put("result_image", puzzleObject.optString("result_image"));
            values.put("result_ar_check", puzzleObject.optInt("result_ar_check", 0));
            values.put("type", puzzleObject.optInt("type", 0));
            values.put("beginning_voice", puzzleObject.optString("beginning_voice"));
            values.put("ending_voice", puzzleObject.optString("ending_voice"));
            values.put("ignore_location", puzzleObject.optInt("ignore_location", 0));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues puzzleItemDataParser(JSONObject itemObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // puzzle_item_id, puzzle_id, guide_id, spot_key_id, question and answer are required.
            // Without any of them the item row is null.
            values.put("puzzle_item_id", itemObject.getInt("puzzle_item_id"));
            values.put("puzzle_id", itemObject.getInt("puzzle_id"));
            values.put("guide_id", itemObject.getInt("guide_id"));
            values.put("spot_key_id", itemObject.getInt("spot_key_id"));
            // spot_id defaults to -1 here, while stamps default it to 0.
            values.put("spot_id", itemObject.optInt("spot_id", -1));
            values.put("title", itemObject.optString("title"));
            values.put("question", itemObject.getString("question"));
            values.put("question_html", itemObject.optString("question_html"));
            values.put("answer", itemObject.getString("answer"));
            values.put("is_html", itemObject.optInt("is_html", 0));
            values.put("difficulty", itemObject.optInt("difficulty", 0));
            values.put("solving_content", itemObject.optString("solving_content"));
            values.put("type", itemObject.optString("type"));
            // The hint, answer feedback and story texts are all optional and are read in one loop.
            // Each absent key is stored as "".
            String[] texts = {"hint_message", "hint_image", "hint_title",
                    "answer_hint_message", "answer_hint_image", "answer_hint_title",
                    "answer_correct_message", "answer_correct_image", "answer_correct_title",
                    "answer_wrong_message", "answer_wrong_image", "answer_wrong_title",
                    "story_before_title", "story_before_content", "story_before_image",
                    "story_after_title", "story_after_content", "story_after_image"};
            for(String key : texts) {
                values.put(key, itemObject.optString(key));
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    public static ContentValues puzzleWordPackDataParser(JSONObject wordPackObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            // id, puzzle_id, puzzle_item_id, guide_id, input and reply are required. spot_key_id
            // defaults to 0 and spot_id to -1, as for puzzle items.
            values.put("id", wordPackObject.getInt("id"));
            values.put("puzzle_id", wordPackObject.getInt("puzzle_id"));
            values.put("puzzle_item_id", wordPackObject.getInt("puzzle_item_id"));
            values.put("guide_id", wordPackObject.getInt("guide_id"));
            values.put("spot_key_id", wordPackObject.optInt("spot_key_id", 0));
            values.put("spot_id", wordPackObject.optInt("spot_id", -1));
            // getString turns a numeric keyword into text, so an input of 42 is stored as "42".
            values.put("input", wordPackObject.getString("input"));
            values.put("reply", wordPackObject.getString("reply"));
            values.put("type", wordPackObject.optString("type"));
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }
}
