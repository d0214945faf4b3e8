/*
 * Turns server JSON objects, model objects and plain arguments into Android ContentValues rows,
 * mapping each source field to a fixed column key. Every method is static and keeps no state, and
 * none of them reads the Context parameter, so they can be called in any order. The JSON-based
 * builders read every required field before putting any. On any exception they log it under TAG
 * and return null, so callers must test for null instead of catching. The argument-based builders
 * mostly copy values straight across, and several write the literal text "null_string" into *_uri
 * columns.
 */
package com.lorrelin.jinsha.parser;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.object.NotificationObject;
import com.lorrelin.jinsha.object.UserObject;

import org.json.JSONObject;

/**
 * Has no instance state; each builder creates and returns its own new ContentValues, so no two
 * calls share a row.
 */
public class ContentValuesParser {
    /**
     * Log tag used by every catch block below; it only labels the log line and never affects a
     * returned value.
     */
    private static String TAG = "ContentValuesParser";
    /**
     * Builds a game row from one game JSON object. All sixteen fields are required: getInt and
     * getString throw JSONException when a key is absent, and getInt also throws when a value
     * can't be read as a number. The catch then turns the whole result into null. getInt accepts
     * numeric strings and truncates doubles, so a stage_num of 3.9 is stored as 3.
     */
    public static ContentValues gameDataParser(Context con, JSONObject obj)
    {
        ContentValues values = new ContentValues();

        try
        {
            // All reads come before any put, so a failure on any key stops the method before the
            // row is filled, and the catch replaces it with null anyway.
            int gameID = obj.getInt("game_id");
            int gameUserID = obj.getInt("user_id");
            String gameName = obj.getString("game_name");
            String gameImage = obj.getString("game_img");
            int gameStageNum = obj.getInt("stage_num");
            String gameIntroduction = obj.getString("game_intro");
            int gameShareCheck = obj.getInt("publicity");
            String gameRegion = obj.getString("game_region");
            int gameStageSort = obj.getInt("stage_squence");
            int gameSponsoredCheck = obj.getInt("game_sponsor");
            int guideVersion = obj.getInt("game_version");
            int guideZipVersion = obj.getInt("guide_zip_version");
            int guidePopVersion = obj.getInt("guide_pop_version");
            int gameType = obj.getInt("game_type");
            String gameUpdate = obj.getString("game_update_time");
            // map_id must be present
            int mapId = obj.getInt("map_id");
            // Column keys mirror the JSON keys exactly, including the spelling stage_squence, so
            // the table schema must use these same names.
            values.put("game_id" , gameID);
            values.put("user_id" , gameUserID);
            values.put("game_name" , gameName);
            values.put("game_img" , gameImage);
            values.put("stage_squence" , gameStageSort);
            values.put("stage_num" , gameStageNum);
            values.put("game_intro" , gameIntroduction);
            values.put("publicity", gameShareCheck);
            values.put("game_region", gameRegion);
            values.put("game_type", gameType);
            values.put("game_sponsor" , gameSponsoredCheck);
            values.put("game_version" , guideVersion);
            values.put("guide_zip_version", guideZipVersion);
            values.put("guide_pop_version", guidePopVersion);
            values.put("game_update_time" , gameUpdate);
            // game_img is copied into game_small_img and game_medium_img too, so all three columns
            // hold the same image value after this row is written.
            values.put("game_small_img", gameImage);
            values.put("game_medium_img", gameImage);
            values.put("map_id" , mapId);
        }
        catch(Exception e)
        {
            // Only the exception text is logged, with no stack trace; the caller learns of the
            // failure only through the null return.
            Log.e(TAG, e.toString());
            values = null;
        }
        // Null on any parse failure, so the caller must test the result before inserting it.
        return values;
    }

    /**
     * Builds a stage row from a stage JSON object plus two values the caller supplies: gameID and
     * contentTypeId are copied as given and never compared with anything in the JSON. Any of the
     * sixteen JSON reads failing yields null.
     */
    public static ContentValues stageDataParser(Context con, JSONObject stageContentObject, int gameID, int contentTypeId)
    {
        ContentValues values = new ContentValues();

        try
        {
            int stageID = stageContentObject.getInt("stage_id");
            String stageName = stageContentObject.getString("stage_name");
            String stageIntroduction = stageContentObject.getString("stage_intro");
            String stageImg = stageContentObject.getString("stage_img");
            // stage_long is read into xCoordinate and stage_lat into yCoordinate; getDouble throws
            // for a missing or non-numeric value, such as an empty string, which ends in a null
            // result.
            double xCoordinate = stageContentObject.getDouble("stage_long");
            double yCoordinate = stageContentObject.getDouble("stage_lat");
            double xAngle = stageContentObject.getDouble("stage_angle_x");
            double yAngle = stageContentObject.getDouble("stage_angle_y");
            double zAngle = stageContentObject.getDouble("stage_angle_z");
            int imageRecognition = stageContentObject.getInt("stage_recognition_check");
            String recognitionSceneImgDirectory = stageContentObject.getString("recognition_scene_img");
            String recognitionResultImgDirectory = stageContentObject.getString("recognition_result_img");
            String recognitionResultTxt = stageContentObject.getString("recognition_result_text");
            // The item key is read as an int count; a fractional value would be truncated, so 2.7
            // becomes 2.
            int stageRewardCount = stageContentObject.getInt("item");
            int contentCheck = stageContentObject.getInt("content_check");
            int contentType = stageContentObject.getInt("content_type");


            values.put("game_id" , gameID);
            values.put("stage_id" , stageID);
            values.put("stage_name" , stageName);
            values.put("stage_intro" , stageIntroduction);
            values.put("stage_img" , stageImg);
            values.put("stage_long" , xCoordinate);
            values.put("stage_lat" , yCoordinate);
            values.put("stage_angle_x" , xAngle);
            values.put("stage_angle_y" , yAngle);
            values.put("stage_angle_z" , zAngle);

            // The recognition fields are stored whatever stage_recognition_check holds; unlike
            // stageTempDataParser, this method doesn't gate them on that flag.
            values.put("recognition_scene_img", recognitionSceneImgDirectory);
            values.put("recognition_result_img",recognitionResultImgDirectory);
            values.put("recognition_result_text", recognitionResultTxt);

            values.put("stage_recognition_check",imageRecognition);

            values.put("content_check" ,contentCheck);
            values.put("content_type" , contentType);
            // content_type_id comes from the argument, while content_type comes from the JSON, so
            // the row carries both side by side.
            values.put("content_type_id" , contentTypeId);
            values.put("item" , stageRewardCount);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Chooses which columns to build from the JSON's content_type. Each handled code (1, 3, 4, 5,
     * 6, 7, 8) reads its own fixed set of string keys and returns at once. A code with no case,
     * such as 2, falls out of the switch to return null. A missing key or a missing content_type
     * also gives null, so callers can't tell an unknown type from a broken object.
     */
    public static ContentValues contentTypeDataParser(Context con, JSONObject stageContentObject)
    {
        ContentValues values = new ContentValues();
        try
        {

            // content_type is read once as the switch key and is not put into the result, so the
            // row holds only the type-specific columns.
            switch(stageContentObject.getInt("content_type"))
            {
                // Code 1 stores only a text and an image key; stageContentTempDataParser builds
                // the same two columns for code 1 from plain arguments.
                case 1:
                    String stageTxt = stageContentObject.getString("stage_content_text");
                    String stageImageId = stageContentObject.getString("stage_content_image");

                    values.put("stage_content_text" ,stageTxt);
                    values.put("stage_content_image",stageImageId);

                    return values;
                // Code 3 needs five center images, two move images and a background; all eight
                // must be present or the whole result becomes null.
                case 3:
                    String centerImageHappy = stageContentObject.getString("center_image_happy");
                    String centerImagePeace = stageContentObject.getString("center_image_peace");
                    String centerImageAngry = stageContentObject.getString("center_image_angry");
                    String centerImageAngryLeft = stageContentObject.getString("center_image_angry_left");
                    String centerImageAngryRight = stageContentObject.getString("center_image_angry_right");

                    String moveImageLeft = stageContentObject.getString("move_image_left");
                    String moveImageRight = stageContentObject.getString("move_image_right");

                    // Every case except code 1 writes background_image, so each of those types
                    // fills the same column.
                    String backgroundFly = stageContentObject.getString("background_image");
                    values.put("center_image_happy" ,centerImageHappy);
                    values.put("center_image_peace", centerImagePeace);
                    values.put("center_image_angry", centerImageAngry);
                    values.put("center_image_angry_left", centerImageAngryLeft);
                    values.put("center_image_angry_right", centerImageAngryRight);
                    values.put("move_image_left", moveImageLeft);
                    values.put("move_image_right", moveImageRight);

                    values.put("background_image",backgroundFly);

                    return values;
                // Code 4 reads four center images keyed empty, low, high and full, plus a
                // background.
                case 4:
                    String clickedEmpty = stageContentObject.getString("center_image_empty");
                    String clickedLower = stageContentObject.getString("center_image_low");
                    String clickedHigher = stageContentObject.getString("center_image_high");
                    String clickedFull = stageContentObject.getString("center_image_full");
                    String backgroundSound = stageContentObject.getString("background_image");
                    values.put("center_image_empty" ,clickedEmpty);
                    values.put("center_image_low" ,clickedLower);
                    values.put("center_image_high" ,clickedHigher);
                    values.put("center_image_full" ,clickedFull);
                    values.put("background_image" ,backgroundSound);
                    return values;
                // Code 5 reads target_long and target_lat with getString, unlike the stage
                // coordinates read with getDouble. A number such as 121.5 therefore arrives as the
                // text "121.5" and is stored as a String.
                case 5:
                    String puzzleName = stageContentObject.getString("hint_name");

                    String puzzleIntro = stageContentObject.getString("hint_intro");
                    String puzzleImgDirectory = stageContentObject.getString("hint_image");
                    String targetX = stageContentObject.getString("target_long");
                    String targetY = stageContentObject.getString("target_lat");
                    String targetDirectory = stageContentObject.getString("target_name");
                    String targetIntro = stageContentObject.getString("target_intro");
                    String targetImage = stageContentObject.getString("target_image");
                    String backgroundPuzzle = stageContentObject.getString("background_image");

                    values.put("hint_name", puzzleName);
                    values.put("hint_intro", puzzleIntro);
                    values.put("hint_image", puzzleImgDirectory);
                    values.put("target_long", targetX);
                    values.put("target_lat", targetY);
                    values.put("target_name", targetDirectory);
                    values.put("target_intro", targetIntro);
                    values.put("target_image", targetImage);

                    values.put("background_image", backgroundPuzzle);

                    return values;
                // Code 6 stores four question texts and answer_text as strings; nothing here
                // checks that answer_text matches one of the four.
                case 6:
                    String quizImage = stageContentObject.getString("question_image");
                    String quizTxt1 = stageContentObject.getString("question_text_1");
                    String quizTxt2 = stageContentObject.getString("question_text_2");
                    String quizTxt3 = stageContentObject.getString("question_text_3");
                    String quizTxt4 = stageContentObject.getString("question_text_4");

                    String quizAnswerCheck = stageContentObject.getString("answer_text");

                    String backgroundQuiz = stageContentObject.getString("background_image");

                    values.put("question_image", quizImage);
                    values.put("question_text_1", quizTxt1);
                    values.put("question_text_2", quizTxt2);
                    values.put("question_text_3", quizTxt3);
                    values.put("question_text_4", quizTxt4);

                    values.put("answer_text", quizAnswerCheck);

                    values.put("background_image", backgroundQuiz);
                    return values;
                // Code 8 comes before code 7 in the switch; the order doesn't matter because each
                // case returns.
                case 8:
                    String aerTarget = stageContentObject.getString("target_image");
                    String aerAnswer = stageContentObject.getString("target_hit_image");
                    String aerImage = stageContentObject.getString("move_image");

                    String backgroundAer = stageContentObject.getString("background_image");

                    values.put("target_image", aerTarget);
                    values.put("target_hit_image", aerAnswer);
                    values.put("move_image", aerImage);

                    values.put("background_image", backgroundAer);
                    return values;
                // Code 7 shares target_image with codes 5 and 8, so that column holds whichever
                // image the current type supplies.
                case 7:
                    String shakeImage_1 = stageContentObject.getString("shake_image_1");
                    String shakeImage_2 = stageContentObject.getString("shake_image_2");
                    String shakeTarget = stageContentObject.getString("target_image");

                    String backgroundShake = stageContentObject.getString("background_image");

                    values.put("shake_image_1", shakeImage_1);
                    values.put("shake_image_2", shakeImage_2);
                    values.put("target_image", shakeTarget);
                    values.put("background_image", backgroundShake);
                    return values;
            }
            // Reached only for a content_type with no matching case; the method returns null here
            // rather than an empty row.
            return null;
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            return null;
        }
    }
    /**
     * Builds one dialogue line keyed by game_id, stage_id and conversation_order. All eight JSON
     * fields are required, and any failure returns null.
     */
    public static ContentValues conversationDataParser(Context con, JSONObject dialogueObject)
    {
        ContentValues values = new ContentValues();
        try
        {

            // Reads finish before the first put, so a bad field leaves nothing for the caller but
            // null.
            int gameID = dialogueObject.getInt("game_id");
            int stageID = dialogueObject.getInt("stage_id");
            int dialogueIndex = dialogueObject.getInt("conversation_order");
            int dialogueSide = dialogueObject.getInt("stage_position");
            String dialoguePersonImage = dialogueObject.getString("person_image");
            int dialoguePerson = dialogueObject.getInt("person_id");
            String dialogueText = dialogueObject.getString("person_text");
            String dialoguePersonName = dialogueObject.getString("person_name");

            values.put("game_id", gameID);
            values.put("stage_id", stageID);
            values.put("conversation_order", dialogueIndex);
            values.put("stage_position", dialogueSide);
            values.put("person_id",  dialoguePerson);
            values.put("person_image", dialoguePersonImage);
            // person_image_uri has no JSON source and is set to the literal text "null_string",
            // not SQL NULL, so a query testing IS NULL won't match it.
            values.put("person_image_uri", "null_string");
            values.put("person_text", dialogueText);
            values.put("person_name", dialoguePersonName);
        }
        catch(Exception e)
        {
            values = null;
            Log.e(TAG, e.toString());
        }
        return values;
    }

    /**
     * Builds one instruction image row; instruction_id, game_id, stage_id and instruction_order
     * must each read as an int, or the result is null.
     */
    public static ContentValues instructionDataParser(Context con, JSONObject instructionObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            int instructionId = instructionObject.getInt("instruction_id");
            int gameID = instructionObject.getInt("game_id");
            int stageID = instructionObject.getInt("stage_id");

            int instructionIndex = instructionObject.getInt("instruction_order");
            String instructionImage = instructionObject.getString("instruction_image");

            values.put("instruction_id", instructionId);
            values.put("game_id", gameID);
            values.put("stage_id", stageID);
            values.put("instruction_order", instructionIndex);
            values.put("instruction_image", instructionImage);
            // As with person_image_uri, the uri column starts as the text "null_string" instead of
            // being left out.
            values.put("instruction_image_uri" , "null_string");
        }
        catch(Exception e)
        {
            values = null;
            Log.e(TAG, e.toString());
        }
        return values;
    }

    /**
     * Starts a fresh progress record for one stage. gameID comes from the caller, the JSON
     * supplies only spot_key_id and spot_id, and all four counters begin at 0.
     */
    public static ContentValues userGameStageRecordParser(Context con, JSONObject stageObject, int gameID)
    {
        ContentValues values = new ContentValues();
        try
        {

            int spotKeyID = stageObject.getInt("spot_key_id");
            int spotID = stageObject.getInt("spot_id");

            // spot_key_id is written to both id and spot_key_id, and spot_id is stored under
            // stage_id. For example, {"spot_key_id":12,"spot_id":3} with gameID 5 gives id=12,
            // spot_key_id=12, stage_id=3 and game_id=5.
            values.put("id", spotKeyID);
            values.put("game_id", gameID);
            values.put("stage_id", spotID);
            values.put("spot_key_id", spotKeyID);
            // stage_visit_count is zeroed here but left out of gameRecordDeleteParser, so only a
            // newly built record resets it.
            values.put("stage_visit_count", 0);
            values.put("stage_finish", 0);
            values.put("stage_for_detection", 0);
            values.put("stage_answer_status", 0);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Reads content_type_id and stage_content_text from an image JSON object; stageImageParser
     * below builds the same two columns from the same keys.
     */
    public static ContentValues gameImageParser(Context con, JSONObject imageObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            int contentTypeID = imageObject.getInt("content_type_id");
            String stageContentTxt = imageObject.getString("stage_content_text");

            values.put("content_type_id", contentTypeID);
            values.put("stage_content_text", stageContentTxt);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Gives the same keys and result as gameImageParser; either one returns null when
     * content_type_id is missing or not numeric.
     */
    public static ContentValues stageImageParser(Context con, JSONObject imageObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            int contentTypeID = imageObject.getInt("content_type_id");
            String stageContentTxt = imageObject.getString("stage_content_text");

            values.put("content_type_id", contentTypeID);
            values.put("stage_content_text", stageContentTxt);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Puts step under game_step and stage under game_stage_step. Only puts are done here, so
     * unlike the JSON parsers it never returns null.
     */
    public static ContentValues updateGameStepParser(Context con, int step, int stage)
    {
        ContentValues values = new ContentValues();

        values.put("game_step", step);
        values.put("game_stage_step", stage);

        return values;
    }

    /**
     * Only content type 1 adds columns. Any other type returns an empty ContentValues, not null,
     * so a caller checking only for null gets a row with nothing in it.
     */
    public static ContentValues stageContentTempDataParser(Context con, int contentType, String stageContentTxt, String stageContentImg)
    {
        ContentValues values = new ContentValues();

        switch (contentType)
        {
            case 1:
                values.put("stage_content_text", stageContentTxt);
                values.put("stage_content_image", stageContentImg);

                break;
        }


        return values;
    }

    /**
     * contentTypeId is narrowed from long to int with a plain cast, which keeps the low 32 bits;
     * 4294967297L would be stored as 1.
     */
    public static ContentValues stageContentTypeTempDataParser(Context con, int contentType,long contentTypeId)
    {
        ContentValues values = new ContentValues();



        values.put("content_type", contentType);
        values.put("content_type_id", (int)contentTypeId);

        return values;
    }

    /**
     * Builds a stage row from editor values rather than server JSON. Booleans become 1 or 0 in
     * integer columns. The recognition flag drives two other fields: when it is off, the result
     * columns get "null_string" and content_check is forced to 0.
     */
    public static ContentValues stageTempDataParser(Context con,int tempId,double gpsLong, double gpsLat, double X,
                                                    double Y, double Z,String stageSceneUri,
                                                    String stageRecognitionUri, String stageRecognitionTxt, boolean stageContentCheck,
                                                    int stageContentType,String stageName, String stageIntro,
                                                    String stageImageUri, boolean stageRecognitionCheck,
                                                    boolean stageVoiceCheck, String stageVoice)
    {
        ContentValues values = new ContentValues();

        // tempId is stored as stage_id, so the caller chooses the id. X, Y and Z become the three
        // stage angles, while the location comes from gpsLong and gpsLat.
        values.put("stage_id", tempId);
        values.put("stage_angle_x", X);
        values.put("stage_angle_y", Y);
        values.put("stage_angle_z", Z);
        values.put("stage_long", gpsLong);
        values.put("stage_lat", gpsLat);

        // The scene uri is stored whatever the recognition flag holds; only the result uri and
        // text depend on it.
        values.put("recognition_scene_img_uri", stageSceneUri);

        if (stageRecognitionCheck) {
            values.put("stage_recognition_check", 1);

            values.put("recognition_result_img_uri",stageRecognitionUri);
            values.put("recognition_result_text",stageRecognitionTxt);

        } else {
            values.put("stage_recognition_check", 0);

            values.put("recognition_result_img_uri","null_string");
            values.put("recognition_result_text", "null_string");
            // content is only checked when recognition is enabled
            stageContentCheck = false;
        }

        // Example: stageRecognitionCheck false and stageContentCheck true give
        // stage_recognition_check 0 and content_check 0, because the else branch above cleared the
        // local flag before this test.
        if (stageContentCheck) {
            values.put("content_check", 1);

        } else {
            values.put("content_check", 0);

        }

        // content_type is stored even when content_check is 0, so a row can carry a type while its
        // content flag is off.
        values.put("content_type", stageContentType);
        values.put("stage_name", stageName);
        values.put("stage_intro", stageIntro);
        values.put("stage_img_uri", stageImageUri);


        if(stageVoiceCheck)
        {
            values.put("stage_voice_check", 1);

        }
        else
        {
            values.put("stage_voice_check", 0);

        }
        // stage_voice is stored even when stageVoiceCheck is false; only stage_voice_check records
        // whether the voice applies.
        values.put("stage_voice", stageVoice);


        return values;
    }

    /**
     * Copies seven editor fields into a game row. tempLanguage goes to game_language, and imgUri
     * goes to game_img_uri, a different column from the game_img that gameDataParser fills.
     */
    public static ContentValues gameTempDataParser(Context con, String name, String introduction, String imgUri, int step, int gameType, int tempLanguage, int publicity)
    {
        ContentValues values = new ContentValues();

        values.put("game_name", name);

        values.put("game_intro", introduction);
        values.put("game_img_uri", imgUri);
        values.put("game_step", step);
        values.put("game_type",gameType);
        values.put("game_language",tempLanguage);
        values.put("publicity",publicity);

        return values;
    }

    /**
     * Resets the three progress flags to 0 for an update. stage_visit_count and all id columns are
     * left out, so an update with these values keeps them as they were.
     */
    public static ContentValues gameRecordDeleteParser(Context con)
    {
        ContentValues values = new ContentValues();;

        values.put("stage_finish", 0);
        values.put("stage_for_detection", 0);
        values.put("stage_answer_status", 0);

        return values;
    }

    /**
     * Maps guide_type_id to type_id and the two names to name_zh and name_en. The row is created
     * only after all three reads succeed, and any failure returns null.
     */
    public static ContentValues gameTypeDataParser(Context con, JSONObject typeObject)
    {
        try
        {
            int typeId = typeObject.getInt("guide_type_id");
            String tempNameZh = typeObject.getString("guide_type_name_zh");
            String tempNameEn = typeObject.getString("guide_type_name_en");

            ContentValues values = new ContentValues();



            values.put("type_id", typeId);
            values.put("name_zh", tempNameZh);
            values.put("name_en", tempNameEn);



            return values;
        } catch(Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Maps language_id and language_name one to one; a missing key or a non-numeric id returns
     * null.
     */
    public static ContentValues languageTypeDataParser(Context con, JSONObject languageObject)
    {
        try
        {
            int languageId = languageObject.getInt("language_id");
            String languageName = languageObject.getString("language_name");

            ContentValues values = new ContentValues();

            values.put("language_id", languageId);

            values.put("language_name", languageName);



            return values;
        } catch(Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Puts the four version numbers in parameter order: version to version_id, databaseVersion to
     * database_version_id, languageVersion to language_version_id and typeVersion to
     * game_type_version_id.
     */
    public static ContentValues updateDataParser(Context con, int version, int databaseVersion, int languageVersion, int typeVersion)
    {
        try
        {
            ContentValues values = new ContentValues();

            values.put("version_id", version);
            values.put("database_version_id", databaseVersion);
            values.put("language_version_id", languageVersion);
            values.put("game_type_version_id", typeVersion);

            return values;
        } catch(Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Copies a friend's profile from a UserObject. getFriendStatus feeds friend_status,
     * getUserIdentity feeds user_auth, getGuideNum feeds game_create_num and getFavoriteNum feeds
     * game_recommend_num. A null userObject throws NullPointerException on the first getter, and
     * the catch turns that into a null result.
     */
    public static ContentValues communityInsertUserFriendParser(Context con, UserObject userObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            long userId = userObject.getUserId();
            String userName = userObject.getUserName();
            int userStatus = userObject.getFriendStatus();
            int userIdentity = userObject.getUserIdentity();
            int userGameNum = userObject.getGuideNum();
            int userFavoriteNum = userObject.getFavoriteNum();
            String userImageUrl = userObject.getUserImage();

            values.put("user_id", userId);
            values.put("user_name", userName);
            values.put("friend_status", userStatus);
            values.put("user_auth", userIdentity);
            values.put("game_create_num", userGameNum);
            values.put("game_recommend_num", userFavoriteNum);
            values.put("user_image_url", userImageUrl);
            values.put("user_image_uri", "null_string");
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Uses the same profile columns as the friend builder, except that friend_status is replaced
     * by follow_num from getFollowCount and update_status from getUpdateStatus.
     */
    public static ContentValues communityInsertUserFollowParser(Context con, UserObject userObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            long userId = userObject.getUserId();
            String userName = userObject.getUserName();

            int userIdentity = userObject.getUserIdentity();
            int userGameNum = userObject.getGuideNum();
            int userFavoriteNum = userObject.getFavoriteNum();
            int userFollowNum = userObject.getFollowCount();
            int userFollowStatus = userObject.getUpdateStatus();
            String userImageUrl = userObject.getUserImage();

            values.put("user_id", userId);
            values.put("user_name", userName);
            values.put("user_auth", userIdentity);
            values.put("game_create_num", userGameNum);
            values.put("game_recommend_num", userFavoriteNum);
            values.put("follow_num", userFollowNum);
            values.put("update_status", userFollowStatus);
            values.put("user_image_url", userImageUrl);
            values.put("user_image_uri", "null_string");
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Flattens a notification into one row: notification fields first, then its sender's profile,
     * then for types 0 and 2 the linked guide and that guide's author. Type 1 keeps only the
     * notification and sender columns. Any other type returns null, and so does a missing user or
     * guide object, through the NullPointerException caught below.
     */
    public static ContentValues communityInsertNotificationParser(Context con, NotificationObject notiObject)
    {
        ContentValues values = new ContentValues();
        try
        {
            long notificationId = notiObject.getId();
            int notificationType = notiObject.getType();
            int updateStatus = notiObject.getUpdateStatus();
            values.put("notification_id", notificationId);
            values.put("notification_type", notificationType);
            values.put("update_status", updateStatus);

            // The sender uses plain user_ keys, while the guide author below uses guide_-prefixed
            // keys, so the two users don't overwrite each other in the same row.
            UserObject userObject = notiObject.getUserObject();
            long userId = userObject.getUserId();
            String userName = userObject.getUserName();
            int userIdentity = userObject.getUserIdentity();
            int userGameNum = userObject.getGuideNum();
            int userFavoriteNum = userObject.getFavoriteNum();
            String userImageUrl = userObject.getUserImage();
            values.put("user_id", userId);
            values.put("user_name", userName);
            values.put("user_auth", userIdentity);
            values.put("game_create_num", userGameNum);
            values.put("game_recommend_num", userFavoriteNum);
            values.put("user_image_url", userImageUrl);
            values.put("user_image_uri", "null_string");

            // The type is checked only after the common columns are filled; for an unknown type
            // that partly filled row is discarded by setting values to null.
            switch (notificationType)
            {
                case 0:
                case 2:
                    // Types 0 and 2 need a guide object that has an author; a null from
                    // getGuideObject or a null userObj ends the whole row through the catch.
                    ArGame guideObject = notiObject.getGuideObject();
                    int guideId = guideObject.id;
                    String guideName = guideObject.name;
                    String guideDescription = guideObject.description;
                    double guideStars = guideObject.stars;
                    int guideType = guideObject.type;
                    String imageUrl = guideObject.displayImgUrl;
                    String gameUpdateDate = guideObject.date;
                    String city = guideObject.city;
                    String cityEng = guideObject.cityEng;
                    int guideVersion = guideObject.version;
                    int guideZipVersion = guideObject.zipVersion;
                    int guidePopVersion = guideObject.popVersion;
                    String guideImageUrl = guideObject.url;

                    values.put("guide_id", guideId);
                    values.put("guide_name", guideName);
                    values.put("description", guideDescription);
                    // stars is a double and goes to game_avg_rank unchanged, so 4.5 stays 4.5.
                    values.put("game_avg_rank", guideStars);
                    values.put("game_type", guideType);
                    // displayImgUrl goes to game_stage_image, while url goes to guide_image_url,
                    // so the two image fields land in differently named columns.
                    values.put("game_stage_image", imageUrl);
                    values.put("game_update_time", gameUpdateDate);
                    values.put("game_region", city);
                    values.put("game_region_eng", cityEng);
                    values.put("game_version", guideVersion);
                    values.put("guide_zip_version", guideZipVersion);
                    values.put("guide_pop_version", guidePopVersion);
                    values.put("guide_image_url", guideImageUrl);
                    values.put("guide_image_uri", "null_string");

                    UserObject guideUserObject = guideObject.userObj;
                    long guideUserId = guideUserObject.getUserId();
                    String guideUserName = guideUserObject.getUserName();
                    int guideUserIdentity = guideUserObject.getUserIdentity();
                    int guideUserGameNum = guideUserObject.getGuideNum();
                    int guideUserFavoriteNum = guideUserObject.getFavoriteNum();
                    String guideUserImageUrl = guideUserObject.getUserImage();
                    values.put("guide_user_id", guideUserId);
                    values.put("guide_user_name", guideUserName);
                    values.put("guide_user_auth", guideUserIdentity);
                    values.put("guide_game_create_num", guideUserGameNum);
                    values.put("guide_game_recommend_num", guideUserFavoriteNum);
                    values.put("guide_user_image_url", guideUserImageUrl);
                    values.put("guide_user_image_uri", "null_string");
                    break;
                // Type 1 adds nothing beyond the notification and sender columns already put.
                case 1:
                    break;
                default:
                    values = null;
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Builds one message row with side, text and time; the time is stored as whatever string the
     * caller passes, with no parsing.
     */
    public static ContentValues chatDataParser(Context con, long targetUserId, int chatSide, String messageTxt, String date)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("chat_side", chatSide);
            values.put("chat_text", messageTxt);
            values.put("chat_time", date);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Builds a conversation-list entry for targetUserId. update_status is set to 1 on every entry
     * built here, and chatDataParser's chat_side column is not included.
     */
    public static ContentValues chatDataListParser(Context con, long targetUserId, String userName, String messageTxt, String date)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("user_id", targetUserId);
            values.put("user_name", userName);
            values.put("chat_text", messageTxt);
            values.put("chat_time", date);
            values.put("update_status", 1);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
            values = null;
        }
        return values;
    }

    /**
     * Stores the six card fields as the strings given, with no format check; the due month and
     * year go to separate columns.
     */
    public static ContentValues paymentInfoCreditCardParser(Context con, String creditCardNum, String creditCardHolderName, String creditCardSecurityCode, String creditCardDueDateMonth, String creditCardDueDateYear, String creditCardPhoneNumber)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("credit_card_number", creditCardNum);
            values.put("credit_card_holder_name", creditCardHolderName);
            values.put("credit_card_security_code", creditCardSecurityCode);
            values.put("credit_card_due_date_month", creditCardDueDateMonth);
            values.put("credit_card_due_date_year", creditCardDueDateYear);
            values.put("credit_card_phone_number", creditCardPhoneNumber);
        }
        catch(Exception e)
        {
            values = null;
            Log.e(TAG, e.toString());
        }
        return values;
    }

    /**
     * Copies a ticket check into twelve columns. ticketCheckEndTime is stored under expire_time
     * and ticketToken under ticket_check_token, and the time values are kept as text with no
     * parsing.
     */
    public static ContentValues ticketCheckDataParser(Context con, long ticketCheckId, long ticketId, long guideId, String ticketCheckName, int ticketCheckPrice, String ticketCheckCreatedTime, String ticketCheckStartTime, String ticketCheckEndTime, int ticketCheckIsUsed, String ticketCheckQrcodeImage, String ticketCheckTime, String ticketToken)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("ticket_check_id", ticketCheckId);
            values.put("ticket_id", ticketId);
            values.put("guide_id", guideId);
            values.put("ticket_check_name", ticketCheckName);
            values.put("ticket_check_price", ticketCheckPrice);
            values.put("created_time", ticketCheckCreatedTime);
            values.put("start_time", ticketCheckStartTime);
            values.put("expire_time", ticketCheckEndTime);
            values.put("is_used", ticketCheckIsUsed);
            values.put("qrcode_image", ticketCheckQrcodeImage);
            values.put("check_time", ticketCheckTime);
            values.put("ticket_check_token", ticketToken);
        }
        catch(Exception e)
        {
            values = null;
            Log.e(TAG, e.toString());
        }
        return values;
    }

    /**
     * Copies a purchased item into twenty-four columns. Most keys are snake_case, but
     * guideMediumImage and guideImage are camelCase, so the table must declare those two columns
     * with exactly that spelling. purchasedItemEndTime goes to expire_time, purchasedItemQrCode to
     * qrcode_image and purchasedItemCount to count.
     */
    public static ContentValues purchasedItemDataParser(Context con, long purchasedItemId, String purchasedItemSerialNumber, String purchasedItemShareCode, String purchasedItemName, String purchasedItemDescription, long purchasedItemUserId, String purchasedItemPreUserId, String purchasedItemOrderId, String purchasedItemOrderItemId, String purchasedItemMerchandiseId, String purchasedItemMerchandiseItemId, String purchasedItemCreatedTime, String purchasedItemStartTime, String purchasedItemEndTime, String purchasedItemCheckTime, String purchasedItemType, long purchasedItemGuideId, String purchasedItemQrCode, String purchasedItemTransferTime, int purchasedItemIsUsed, int purchasedItemCount, String purchasedItemGuideMediumImage, String purchasedItemGuideName, String purchasedItemGuideImage)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("purchased_item_id", purchasedItemId);
            values.put("serial_number", purchasedItemSerialNumber);
            values.put("share_code", purchasedItemShareCode);
            values.put("name", purchasedItemName);
            values.put("description", purchasedItemDescription);
            values.put("user_id", purchasedItemUserId);
            // pre_user_id takes a String while user_id above takes a long, so the two user ids are
            // stored with different value types.
            values.put("pre_user_id", purchasedItemPreUserId);
            values.put("order_id", purchasedItemOrderId);
            values.put("order_item_id", purchasedItemOrderItemId);
            values.put("merchandise_id", purchasedItemMerchandiseId);
            values.put("merchandise_item_id", purchasedItemMerchandiseItemId);
            values.put("created_time", purchasedItemCreatedTime);
            values.put("start_time", purchasedItemStartTime);
            values.put("expire_time", purchasedItemEndTime);
            values.put("check_time", purchasedItemCheckTime);
            values.put("type", purchasedItemType);
            values.put("guide_id", purchasedItemGuideId);
            values.put("qrcode_image", purchasedItemQrCode);
            values.put("transfer_time", purchasedItemTransferTime);
            values.put("is_used", purchasedItemIsUsed);
            values.put("count", purchasedItemCount);
            values.put("guideMediumImage", purchasedItemGuideMediumImage);
            values.put("guide_name", purchasedItemGuideName);
            values.put("guideImage", purchasedItemGuideImage);
        }
        catch(Exception e)
        {
            values = null;
            Log.e(TAG, e.toString());
        }
        return values;
    }
}
