/*
 * Holds the app's shared values: debug switches, storage folder paths, local table names, JSON,
 * intent and preference keys, server path pieces, request and status codes, and a few fixed
 * coordinates and ids. The only behaviour is initialFolderPath, which moves most storage path
 * fields from the shared storage root to the app's own external files directory. Code that reads a
 * path should run it first, because until then those fields keep their class-load values. Final
 * String and int fields with literal initializers are compile-time constants, so classes that use
 * them compile the values in and must be rebuilt when one changes.
 */
package com.lorrelin.jinsha.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * A static-only holder. Paths and debug flags are public, static and not final, so any code can
 * read or overwrite them at runtime and every reader sees the change. All other members are final.
 * Strings are compared by content, so two constants with the same text cannot be told apart after
 * they are stored or sent, and ints with the same value cannot both be separate cases of one
 * switch statement.
 */
public class Constant {

    //===============================================Debug===============================================//

    public static boolean	gpsDebug						= false;
    /**
     * These flags are all false at class load. They are not final, so they are not compile-time
     * constants: code tests them at runtime, and setting one from anywhere affects every later
     * check in the process. Nothing in this class reads them or changes them.
     */
    public static boolean	stageDebug  					= false;
    public static boolean	newsDialogDebug  				= false;
    public static boolean	arDebug								= false;

    /**
     * Like the other debug flags, this one starts false and is ordinary mutable static state.
     * Since it is read at runtime rather than inlined, it can be turned on from a test or a
     * settings screen without rebuilding the classes that check it.
     */
    public static boolean	createGameRecognitionResult		= false;

    public static boolean	gpsPlayGameFirstStageDebug		= false;
    public static boolean	gpsLogDebug						= false;

    public static boolean	firstTimeTutorialDebug  		= false;
    public static boolean	timerAdDebug  					= false;

    public static boolean	nearGameDebug					= false;
    public static boolean	redeemDebug						= false;
    /**
     * Two more runtime switches, false by default. Both live in the same static field space as
     * every other flag, so changing one affects all threads that read it later. No synchronization
     * or volatile marker is present.
     */
    public static boolean	antiCheatDebug  				= false;
    public static boolean	antiMockDebug					= false;

    public static boolean	paymentDebug  					= false;
    public static boolean	communityDebug					= false;
    public static boolean	scheduleDebug					= false;
    public static boolean	prizeDebug						= false;

    // file path
    public static String 	IMAGE_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/images/";
    /**
     * Each path is built by concatenating the File returned by
     * Environment.getExternalStorageDirectory() with a suffix, so the File's string form, its
     * absolute path, is placed in front. Every folder path ends with a slash so callers can append
     * a file name directly, as in IMAGE_FOLDER_PATH + "a.png". This one uses a folder named Jinsha
     * without the leading dot that the other app folders have. On Unix-style file systems a
     * dot-prefixed name is hidden from normal listings, so this folder stays visible.
     */
    public static String 	APP_IMAGE_FOLDER_PATH 			= Environment.getExternalStorageDirectory() + "/Jinsha/apps/";
    public static String 	QR_TICKET_FOLDER_PATH 			= Environment.getExternalStorageDirectory() + "/.Jinsha/ticket/";
    public static String 	UPDATE_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/update/";
    public static String 	ZIP_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/zip/";
    public static String 	USER_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/user/";
    public static String 	MEDIA_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/media/";
    public static String 	TEMP_IMAGE_FOLDER_PATH 			= Environment.getExternalStorageDirectory() + "/.Jinsha/Temp/";
    /**
     * The screenshot folder sits under DCIM in shared storage. initialFolderPath does not reassign
     * this field, so it keeps the shared-storage value computed at class load even after the other
     * paths move to the app-specific directory.
     */
    public static String 	SCREENSHOT_FOLDER_PATH 			= Environment.getExternalStorageDirectory() + "/DCIM/Jinsha/";
    /**
     * The root of the hidden app tree. Most other folder paths here are this value plus one more
     * segment and a trailing slash. That relationship is not enforced in code: each field is built
     * from its own literal, so changing the root means editing every line.
     */
    public static String 	FOLDER_PATH 					= Environment.getExternalStorageDirectory() + "/.Jinsha/";
    public static String 	DATA_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/data/";
    public static String 	GUIDE_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/guide/";
    public static String 	AUDIO_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/audio/";
    public static String 	AD_FOLDER_PATH 					= Environment.getExternalStorageDirectory() + "/.Jinsha/ad/";

    public static String 	USER_IMAGE_PATH 				= "file://" + Environment.getExternalStorageDirectory() + "/.Jinsha/user/userImage.png";
    /**
     * These three are relative segments with a slash at each end, not absolute paths. Joining them
     * to a base that already ends in a slash gives a double slash. For example, FOLDER_PATH +
     * MAP_LAYER_FOLDER_PATH ends in "/.Jinsha//map/". Most file APIs collapse that, but plain
     * string comparison does not.
     */
    public static String	MAP_LAYER_FOLDER_PATH			= "/map/";

    public static String	MAP_CROP_FOLDER_PATH			= "/crop/";
    public static String	MAP_DOWNSAMPLE_FOLDER_PATH		= "/downSample/";

    /**
     * Declared separately from the other paths but treated like them: initialFolderPath reassigns
     * it to the app-specific directory with the same suffix.
     */
    public static String 	COLLECTION_FOLDER_PATH 				= Environment.getExternalStorageDirectory() + "/.Jinsha/collections/";


    /**
     * Reassigns the storage paths so that they point under the app's own external files directory
     * instead of the shared storage root. The app's own directory needs no storage permission on
     * current Android versions and is removed with the app. Call it with any Context before code
     * reads the paths. Paths already copied into other objects keep their old values. Calling it
     * twice recomputes the same strings. It does not create directories and does not touch
     * SCREENSHOT_FOLDER_PATH or the debug flags.
     */
    public static void initialFolderPath(Context context) {
        // file path
        IMAGE_FOLDER_PATH 				= context.getExternalFilesDir(null) + "/.Jinsha/images/";
        // This keeps the same dot-less folder name as the class-load value, so this folder stays
        // visible in listings, while the others under the same base remain hidden.
        APP_IMAGE_FOLDER_PATH 			= context.getExternalFilesDir(null) + "/Jinsha/apps/";
        QR_TICKET_FOLDER_PATH 			= context.getExternalFilesDir(null) + "/.Jinsha/ticket/";
        UPDATE_FOLDER_PATH 				= context.getExternalFilesDir(null) + "/.Jinsha/update/";
        ZIP_FOLDER_PATH 				= context.getExternalFilesDir(null) + "/.Jinsha/zip/";
        USER_FOLDER_PATH 				= context.getExternalFilesDir(null) + "/.Jinsha/user/";
        MEDIA_FOLDER_PATH 				= context.getExternalFilesDir(null) + "/.Jinsha/media/";
        // The capital T is kept from the class-load value. Android's external storage paths are
        // case-sensitive in app code, so "Temp" and "temp" would be different folders. Any code
        // that builds this path by hand must match the case.
        TEMP_IMAGE_FOLDER_PATH 			= context.getExternalFilesDir(null) + "/.Jinsha/Temp/";
        // With a base directory D, this becomes D + "/.Jinsha/", and each sibling adds one segment
        // after it. For example, DATA_FOLDER_PATH becomes D + "/.Jinsha/data/".
        FOLDER_PATH 					= context.getExternalFilesDir(null) + "/.Jinsha/";
        DATA_FOLDER_PATH 				= context.getExternalFilesDir(null) + "/.Jinsha/data/";
        GUIDE_FOLDER_PATH 				= context.getExternalFilesDir(null) + "/.Jinsha/guide/";
        AUDIO_FOLDER_PATH 				= context.getExternalFilesDir(null) + "/.Jinsha/audio/";
        AD_FOLDER_PATH 					= context.getExternalFilesDir(null) + "/.Jinsha/ad/";

        USER_IMAGE_PATH 				= "file://" + context.getExternalFilesDir(null) + "/.Jinsha/user/userImage.png";
        // These relative segments are set to the same literals they already held, so this block
        // leaves them unchanged. They do not depend on the Context.
        MAP_LAYER_FOLDER_PATH			= "/map/";

        MAP_CROP_FOLDER_PATH			= "/crop/";
        MAP_DOWNSAMPLE_FOLDER_PATH		= "/downSample/";

        // Reassigned last, with the same /.Jinsha/collections/ suffix it had at class load, so it
        // ends up under the same app-specific base as the other moved folders.
        COLLECTION_FOLDER_PATH 				 = context.getExternalFilesDir(null) + "/.Jinsha/collections/";
    }

    //===============================================DataBase Name===============================================//
    public static final String	DB_NAME_ACTIVITY_DATA				= "activity";
    public static final String	DB_NAME_ACTIVITY_STAMP_DATA			= "stamp";
    public static final String	DB_NAME_ADVERTISEMENT				= "advertisement";
    public static final String	DB_NAME_AD_VISIT_RECORD				= "ad_visit_record";
    public static final String	DB_NAME_CHAT_LIST					= "chat_list";
    public static final String	DB_NAME_CONTENT_TYPE				= "content_type";
    public static final String	DB_NAME_CONTENT_TYPE_BOAT			= "content_type_boat";
    public static final String	DB_NAME_CONTENT_TYPE_DRAGON			= "content_type_dragon";
    /**
     * The table for content type 1 takes its id from the number, unlike the other content type
     * tables, which are named by word. DB_NAME_TEMP_CONTENT_TYPE_ID_1 below is its temp
     * counterpart with a "temp_" prefix.
     */
    public static final String	DB_NAME_CONTENT_TYPE_ID_1			= "content_type_1";
    public static final String	DB_NAME_CONTENT_TYPE_MOVE			= "content_type_move";
    public static final String	DB_NAME_CONTENT_TYPE_RUMOR			= "content_type_rumor";
    public static final String	DB_NAME_CONTENT_TYPE_VOICE			= "content_type_voice";
    public static final String	DB_NAME_CONTENT_TYPE_WINE			= "content_type_wine";
    public static final String	DB_NAME_CONVERSATION				= "conversation";
    public static final String	DB_NAME_CORNER_MAP_DATA				= "corner_map_data";
    public static final String	DB_NAME_COUPON_DATA					= "coupon_data";
    public static final String	DB_NAME_DELETE_GUIDE_RECORD_DATA	= "delete_guide_record_data";
    public static final String	DB_NAME_EXHIBITORS_DATA				= "exhibitors_data";
    public static final String	DB_NAME_FOLLOW_LIST					= "follow_list";
    public static final String	DB_NAME_FRIEND_LIST					= "friend_list";
    public static final String	DB_NAME_GAME_DATA					= "game_data";
    public static final String	DB_NAME_GAME_STAGE_DATA				= "game_stage_data";
    public static final String	DB_NAME_GAME_TYPE					= "game_type";
    public static final String	DB_NAME_GUIDE_DOWNLOAD_DATA			= "guide_download_data";
    public static final String	DB_NAME_GUIDE_LANGUAGE_DATA			= "guide_language_data";
    public static final String	DB_NAME_GUIDE_TYPE					= "guide_type";
    public static final String	DB_NAME_IBEACON_DATA				= "ibeacon_data";
    public static final String	DB_NAME_INSTRUCTION					= "instruction";
    public static final String	DB_NAME_LANGUAGE_TYPE				= "language_type";
    /**
     * The table name "map" is the same text as the MAP key, and "activity" and "stamp" above equal
     * ACTIVITY and STAMP further down. Because String equality compares content, a value read back
     * cannot show which constant produced it.
     */
    public static final String	DB_NAME_MAP_DATA					= "map";
    public static final String	DB_NAME_MAP_MARKER_DATA				= "map_marker";
    public static final String	DB_NAME_MERCHANDISE_DATA			= "merchandise_data";
    public static final String	DB_NAME_NOTIFICATION_LIST			= "notification_list";
    /**
     * Table name for stored card details. Its column keys are the CREDIT_CARD_* constants in the
     * merchandise section.
     */
    public static final String	DB_NAME_PAYMENT_INFO_CREDIT_CARD_DATA = "payment_info_credit_card_data";
    public static final String	DB_NAME_PURCHASED_ITEM_DATA			= "purchased_item_data";
    public static final String	DB_NAME_PURCHASE_HISTORY_DATA		= "purchase_history_data";
    public static final String	DB_NAME_PUZZLE_DATA					= "puzzle_data";
    public static final String	DB_NAME_PUZZLE_ITEM_DATA			= "puzzle_item_data";
    public static final String	DB_NAME_PUZZLE_RECORD_DATA			= "puzzle_record_data";
    public static final String	DB_NAME_PUZZLE_WORD_PACK_DATA		= "puzzle_word_pack_data";
    public static final String	DB_NAME_SCHEDULE_DATA				= "schedule_data";
    public static final String	DB_NAME_SCHEDULE_EVENT_DATA			= "schedule_event_data";
    public static final String	DB_NAME_SPOT_LANGUAGE_DATA			= "spot_language_data";
    public static final String	DB_NAME_SPOT_PREVIEW_RECORD			= "spot_preview_record";
    public static final String	DB_NAME_SPOT_VISIT_RECORD			= "spot_visit_record";
    public static final String	DB_NAME_STAMP_RECORD_DATA			= "stamp_record";
    public static final String	DB_NAME_STORE_DATA					= "store_data";
    /**
     * These three temp tables repeat the names of content_type_1, game_data and game_stage_data
     * with a "temp_" prefix. The TEMP_TYPE_* ints further down take the values 0 to 2 for stage,
     * game and review data.
     */
    public static final String	DB_NAME_TEMP_CONTENT_TYPE_ID_1		= "temp_content_type_1";
    public static final String	DB_NAME_TEMP_GAME_DATA				= "temp_game_data";
    public static final String	DB_NAME_TEMP_GAME_STAGE_DATA		= "temp_game_stage_data";
    public static final String	DB_NAME_TICKET_DATA					= "ticket_data";
    public static final String	DB_NAME_TOUR_RATING					= "tour_rating";
    public static final String	DB_NAME_UPDATE_VERSION				= "update_version";
    public static final String	DB_NAME_USER_DATA					= "user_data";
    public static final String	DB_NAME_USER_GAME_STAGE_RECORD		= "user_game_stage_record";

    /**
     * A sentinel text used instead of a real null value. NULL_URI is parsed from it once, when the
     * class is first loaded. Uri.parse does not validate its input, so the result is a relative
     * Uri whose string form is "null_string". Comparing with equals against NULL_URI works;
     * comparing a freshly parsed copy with == does not.
     */
    public static final String	NULL_STRING						= "null_string";
    public static final Uri		NULL_URI						= Uri.parse(NULL_STRING);
    public static final String[] NAMEVALUEPAIR_NAME				= {""};
    /**
     * Short literal tokens. ZERO is the character 0 as a String, not a number, so it has to be
     * compared with equals or parsed before any arithmetic.
     */
    public static final String	ZERO							= "0";
    public static final String	COMMA							= ",";
    public static final String	DASH							= "-";
    public static final String	SHARP							= "#";
    /**
     * The text "null" is also what String.valueOf returns for a null object reference and what
     * concatenation writes for one. A value produced by stringifying a missing object therefore
     * matches this constant, as does a literal "null" sent by the server.
     */
    public static final String	NULL							= "null";
    /**
     * Status texts compared against server replies. Spacing varies: NO_EVENT, NO_USER and
     * NO_RESULT use a space, while NO_FIND, NO_RESPONSE, NO_ACCOUNT and the others use
     * underscores. A match with equals has to use the exact constant, because "no_user" would not
     * equal NO_USER.
     */
    public static final String	NO_FIND							= "no_find";
    public static final String	NO_RESPONSE						= "no_response";
    public static final String	WRONG_LOGIN_INFORMATION 		= "wrong_login_information";
    public static final String	NO_EVENT						= "no event";
    public static final String	NO_USER							= "no user";
    public static final String	NO_ACCOUNT 						= "no_account";
    public static final String	DUPLICATE_ACCOUNT 				= "duplicate_account";
    public static final String	NO_RESULT 						= "no result";
    public static final String	SUCCESS							= "success";
    /**
     * Base address of the app's web pages. It ends with a slash, so relative page paths such as
     * URL_PAGE_ACTIVITY_ZOO can be appended without one.
     */
    public static final String	DOMAIN_JINSHA					= "https://app.example/jinsha/";

    /**
     * An intent action-style name in reverse-domain form. RETURN_RESULT is an uppercase key, so it
     * does not match lowercase keys with the same words.
     */
    public static final String	LOGIN_MENU_ENTRANCE 			= "com.lorrelin.intent.login_menu_entrance";
    public static final String	RETURN_RESULT 					= "RETURN_RESULT";

    //Region
    public static final String	QR_SCANNER_TUTORIAL 			= "qr_scanner_tutorial";
    public static final String	REGION 							= "region";

    /**
     * Language tags in BCP 47 form. Traditional Chinese adds a region subtag, "zh-TW", with a
     * hyphen and an uppercase region, while the others are bare two-letter codes. Code that splits
     * on the hyphen gets "zh" for both Chinese values.
     */
    public static final String 	REGION_SIM_CHINESE 				= "zh";
    public static final String 	REGION_TRA_CHINESE 				= "zh-TW";
    public static final String 	REGION_ENGLISH 					= "en";
    public static final String 	REGION_JAPANESE 				= "ja";
    public static final String	LANG 							= "lang";

    /**
     * Region identifiers in lowercase. REGION_JINSHA matches the "jinsha" part of
     * TRAVEL_INFO_JINSHA below only as a substring. Nothing ties the two together in code.
     */
    public static final String	REGION_LIEYU					= "lieyu";
    public static final String	REGION_JINSHA					= "jinsha";

    //GPS Warning
    public static final String 	PROVIDER_CHECK					= "provider_check";

    // data table
    public static final int		LANGUAGE_CHINESE				= 0;
    public static final int		LANGUAGE_JAPAN					= 2;
    public static final int		LANGUAGE_ENGLISH				= 1;
    public static final String	IS_VALID						= "is_valid";
    public static final String	TEAM_NAME 						= "team_name";
    public static final String	NAME							= "name";
    /**
     * Image names and name-keys for stored pictures. NAME_* entries are camelCase, unlike the
     * snake_case JSON keys elsewhere, so the two kinds cannot be used in place of each other.
     */
    public static final String	NAME_CONTENT_ONE_IMAGE 			= "ContentOneImg";

    public static final String 	NAME_SPOT_VIDEO_PREVIEW_IMAGE 	= "spotVideoPreviewImg";

    public static final String	NAME_GAME_SMALL_IMAGE			= "gameSmallImg";
    public static final String	NAME_GAME_MEDIUM_IMAGE 			= "gameMediumImg";
    public static final String	NAME_GAME_IMAGE					= "gameImg";
    public static final String	NAME_STAGE_IMAGE				= "stageImg";
    public static final String	NAME_SPOT_IMAGE					= "spotImage";
    public static final String	NAME_GUIDE_SMALL_IMAGE 			= "guideSmallImage";
    public static final String	NAME_GUIDE_MEDIUM_IMAGE 		= "guideMediumImage";
    public static final String	NAME_GUIDE_IMAGE				= "guideImage";
    public static final String	NAME_STAGE_RECOGNITION_IMAGE	= "stageRecognitionResultImg";
    public static final String	NAME_SPOT_RECOGNITION_IMAGE		= "spotRecognitionResultImage";
    public static final String	NAME_STAGE_SCENE_IMAGE			= "spotRecognitionSceneImage";
    public static final String	NAME_SPOT_SCENE_IMAGE 			= "spotSceneImage";
    public static final String	TEMP_GAME_IMAGE 				= "tempGameImage";
    public static final String	TEMP_CONTENT_ONE_IMAGE 			= "tempContentOneImage";
    public static final String	TEMP_REC_STAGE_IMAGE 	  		= "tempStageImage";
    public static final String	TEMP_REC_RESULT_IMAGE 	  		= "tempResultImage";
    public static final String	TEMP_REC_SCENE_IMAGE    		= "tempSceneImage";
    /**
     * Temp record kinds: 0 stage, 1 game, 2 review. They share values with many other int groups
     * in this class, such as LAYOUT_STAGE_* and FILTER_*, so a stored int is meaningful only
     * within its own group.
     */
    public static final int		TEMP_TYPE_STAGE_DATA 	  		= 0;
    public static final int		TEMP_TYPE_GAME_DATA 	  		= 1;
    public static final int		TEMP_TYPE_REVIEW_DATA 	  		= 2;

    /**
     * MAP shares its text with DB_NAME_MAP_DATA, and ALL_COMMENT uses snake_case while
     * ALL_COMMENT_LIST further down is camelCase.
     */
    public static final String	MAP								= "map";
    public static final String	ALL_COMMENT						= "all_comment";

    // page source
    public static final String	PAGE_SOURCE						= "pageSource";

    // data tag
    public static final String	URL								= "url";
    public static final String	LINK							= "link";
    public static final String	APP_CODE						= "app_code";
    public static final String	APP_VERSION						= "app_version";
    public static final String	OS_VERSION						= "os_version";
    public static final String	DEVICE_NAME						= "device_name";
    public static final String	DEVICE_ID						= "device_id";
    public static final String	CLIENT_OS						= "client_os";
    public static final String	COLLECTION_VERSION 				= "collection_version";
    public static final String	RESULT_AR_CHECK 				= "result_ar_check";
    public static final String	GENERAL							= "general";
    public static final String	ANDROID							= "android";
    public static final String	ERROR							= "error";
    public static final String	TYPE							= "type";
    public static final String	MARKER_TYPE						= "marker_type";
    /**
     * Provider name texts. They are compared by exact lowercase text, so a stored value has to
     * match in case.
     */
    public static final String	GOOGLE							= "google";
    public static final String	FACEBOOK						= "facebook";
    public static final String	WECHAT 							= "wechat";
    public static final String	GAME_STATUS						= "game_status";
    /**
     * GAME_ID holds the same text as SQL_GAME_ID, so a JSON field and a column read with either
     * constant use the same name, "game_id".
     */
    public static final String	GAME_ID							= "game_id";
    public static final String	SPOTS_COLLECTION				= "spots_collection";

    public static final String	NEW_USER						= "new_user";
    /**
     * USER_ID equals SQL_USER_ID and USER_NAME equals SQL_USER_NAME, so these keys serve both as
     * JSON fields and as column names without any mapping step.
     */
    public static final String	USER_ID							= "user_id";
    public static final String	USER							= "user";
    public static final String	USER_OBJ						= "userObj";
    public static final String	USER_IS_PLAY					= "user_is_play";

    /**
     * Map metadata keys. Corner coordinates come as separate latitude and longitude keys for the
     * top-right, top-left and bottom-left corners. MAP_CORRECTION_ANGLE and MAP_SCALE sit beside
     * them as their own fields.
     */
    public static final String	MAP_ID							= "map_id";
    public static final String	MAP_NAME 						= "map_name";
    public static final String	MAP_INTRO 						= "map_intro";
    public static final String	MAP_TYPE 						= "map_type";
    public static final String	MAP_WIDTH						= "map_width";
    public static final String	MAP_HEIGHT						= "map_height";
    public static final String	MAP_TOP_RIGHT_LAT 				= "map_top_right_lat";
    public static final String	MAP_TOP_RIGHT_LONG 				= "map_top_right_long";
    public static final String	MAP_TOP_LEFT_LAT 				= "map_top_left_lat";
    public static final String	MAP_TOP_LEFT_LONG 				= "map_top_left_long";
    public static final String	MAP_BOTTOM_LEFT_LAT 			= "map_bottom_left_lat";
    public static final String	MAP_BOTTOM_LEFT_LONG 			= "map_bottom_left_long";
    public static final String	MAP_CORRECTION_ANGLE			= "map_correction_angle";
    public static final String	MAP_PLACE						= "map_place";
    public static final String	MAP_SCALE						= "map_scale";
    public static final String	MAP_IMAGE 						= "map_image";
    public static final String	VERSION							= "version";

    /**
     * MAPS and MARKERS are plural array keys. MARKER_ID, MARKER_LEFT and MARKER_TOP name the
     * fields of each element.
     */
    public static final String	MAPS							= "maps";
    public static final String	MARKERS							= "markers";
    public static final String	MARKER_ID						= "marker_id";
    public static final String	MARKER_NEIGHBOR					= "marker_neighbor";
    public static final String	MARKER_LEFT						= "marker_left";
    public static final String	MARKER_TOP						= "marker_top";
    public static final String	MARKER_DETECT_TYPE				= "marker_detect_type";
    public static final String	STATUS 							= "status";
    /**
     * The int 101 also belongs to GENERAL_SCAN_RESULT in the QR section. If both are used as
     * request codes in one activity, a result handler cannot tell them apart by value.
     */
    public static final int 	RANKING_CLEAR_RECORD 			= 101;

    public static final String  AD_ID                           = "ad_id";

    public static final String	TEAM_CLEAR_DATE					= "team_clear_date";

    // guide navigator's information
    public static final String GUIDE_NAVIGATOR_IDENTITY 			= "guide_user_auth";
    public static final String GUIDE_NAVIGATOR_CREATED_GAME_NUM 	= "guide_game_create_num";
    public static final String GUIDE_NAVIGATOR_RECOMMENDED_GAME_NUM = "guide_game_recommend_num";

    // navigator's information
    public static final String	PUZZLE_ID						= "puzzle_id";
    public static final String	CITY							= "city";
    public static final String	COUNTRY 						= "country";
    public static final String	USER_IMAGE						= "user_image";
    public static final String	USER_NAME						= "user_name";
    public static final String	USER_NICKNAME					= "user_nickname";
    /**
     * The two point counters are kept under separate keys, one per point kind. Nothing here adds
     * them together.
     */
    public static final String	USER_POINT_TARO					= "user_point_taro";
    public static final String	USER_POINT_SORGHUM				= "user_point_sorghum";
    public static final String	USER_TIME						= "user_time";
    public static final String	USER_LOCATION					= "user_location";
    public static final String	USER_BIRTHDAY					= "user_birth";
    public static final String	IS_JOIN_ACTIVITY				= "is_join_activity";

    /**
     * APK update keys. APK_VERSION_CODE and APK_VERSION_NAME are separate fields, and the update
     * check endpoint is URL_CHECK_APK_VERSION further down.
     */
    public static final String	APK_VERSION_ID					= "apk_version_id";
    public static final String	APK_VERSION_CODE				= "apk_version_code";
    public static final String	APK_VERSION					= "apk_version";
    public static final String	APK_VERSION_NAME 				= "apk_version_name";
    public static final String	APK_VERSION_URL					= "apk_version_url";
    public static final String	APK_VERSION_MESSAGE 			= "apk_version_message";
    public static final String	APK_VERSION_HINT				= "apk_version_hint";

    /**
     * The key texts differ from the field names: FOLLOW_STATUS reads "follow_type" and
     * FRIEND_STATUS reads "user_relationship". Their int values are the FOLLOW_STATUS_* and
     * FRIEND_STATUS_* constants in the Friend Status section.
     */
    public static final String	FOLLOW_STATUS					= "follow_type";
    public static final String	FRIEND_STATUS					= "user_relationship";
    public static final String	NEW_INVITE_COUNT 				= "new_invite_count";
    public static final String	NEW_NOTIFICATION_COUNT 			= "new_notification_count";
    public static final String	NEW_FRIEND_COUNT 				= "new_friend_count";
    public static final String	FOLLOW_NUM						= "follow_num";
    public static final String	USER_SCORE						= "user_score";
    public static final String	USER_AUTH						= "user_auth";
    public static final String	USER_TRAVELER_STATUS			= "user_traveler_status";
    public static final String	USER_NOTIFICATION_ID 			= "user_notification_id";
    public static final String	USER_PLAY_RECORD 				= "user_play_record";
    public static final String	USER_ACCOUNT					= "user_account";
    public static final String	USER_ACCOUNT_EMAIL 				= "user_account_email";
    public static final String	USER_PASSWORD					= "user_password";
    public static final String	USER_EMAIL						= "user_email";
    public static final String	USER_GENDER						= "user_gender";
    public static final String	USER_COMMENT					= "user_comment";
    public static final String	USER_COMMENT_LIST 				= "userCommentList";
    public static final String	ALL_COMMENT_LIST 				= "allCommentList";
    /**
     * USER_SERVER_IMAGE_NAME is the remote field "user_image". USER_LOCAL_IMAGE_NAME is the
     * on-device file name that ends USER_IMAGE_PATH, so the local file and the remote field use
     * different names.
     */
    public static final String	USER_SERVER_IMAGE_NAME 			= "user_image";
    public static final String	USER_LOCAL_IMAGE_NAME 			= "userImage.png";
    public static final String   	USER_INFORMATION_EMAIL_RECEIVE 					= "user_information_email_receive";

    /**
     * Password-change keys. OLD_PASSWORD and NEW_PASSWORD are separate from PASSWORD and
     * USER_PASSWORD, so each request body uses its own key.
     */
    public static final String	NEED_PASSWORD 					= "need_password";
    public static final String	DEVICE_TOKEN					= "device_token";
    public static final String	OLD_PASSWORD 					= "old_password";
    public static final String	NEW_PASSWORD 					= "new_password";
    public static final String	INTRO							= "intro";

    public static final String	ALT 							= "alt";
    public static final String	VOICE_URL						= "voice_url";

    /**
     * Game metadata keys. GAME_DOWNLOAD_TIME's text is "game_download_num", so search by value,
     * not by name, when tracing it in responses.
     */
    public static final String	GAME_INFO						= "game_info";
    public static final String	GAME_TIME 						= "game_time";
    public static final String	INDOOR_OR_OUTDOOR 				= "game_indoor_or_outdoor";
    public static final String	GAME_COMMENT					= "game_comment";
    public static final String	GAME_RANK 						= "game_rank";
    public static final String	GAME_RANK_COUNT 				= "game_rank_count";
    public static final String	GAME_AVG_RANK 					= "game_avg_rank";
    public static final String	GAME_ID_ARRAY					= "game_id_array";
    public static final String	GAME_DOWNLOAD_TIME 				= "game_download_num";
    public static final String	GAME_COUNTRY 					= "game_country";
    /**
     * Localized field suffixes. They use lowercase with underscores, "zh_tw", while
     * REGION_TRA_CHINESE is "zh-TW". Building one of these keys from a region tag means
     * lowercasing it and replacing the hyphen: "zh-TW" becomes "game_country_" + "zh_tw".
     */
    public static final String	GAME_COUNTRY_ZH 				= "game_country_zh";
    public static final String	GAME_COUNTRY_ZH_TW 				= "game_country_zh_tw";
    public static final String	GAME_COUNTRY_EN 				= "game_country_en";
    public static final String	GAME_COUNTRY_JA 				= "game_country_ja";
    public static final String	GAME_CITY						= "game_city";
    public static final String	GAME_CITY_ZH 					= "game_city_zh";
    public static final String	GAME_CITY_ZH_TW 				= "game_city_zh_tw";
    public static final String	GAME_CITY_EN 					= "game_city_en";
    public static final String	GAME_CITY_JA 					= "game_city_ja";
    public static final String	GAME_UPDATE_TIME 				= "game_update_time";
    public static final String	GAME_COMMENT_TIME 				= "game_comment_update_time";
    public static final String	GAME_RELATION_ARRAY				= "game_relation_array";
    public static final String	GAME_STAGE_IMAGE				= "game_stage_image";
    public static final String	GAME_STAGE_VOICE_CHECK			= "game_stage_voice_check";
    /**
     * Keys for a server-sent notice: a flag plus its title and message.
     */
    public static final String	SHOW_NOTIFY						= "show_notify";
    public static final String	SHOW_NOTIFY_TITLE 				= "show_notify_title";
    public static final String	SHOW_NOTIFY_MESSAGE 			= "show_notify_message";
    public static final String	LOTTERY_STATUS 					= "lottery_status";

    public static final String	NEW_GAME 						= "new_game";
    /**
     * Currency prefix for prices. For example, PRICE_NEW_TAIWAN_DOLLARS + 150 gives "NT$150". It
     * is a display text only and does no conversion.
     */
    public static final String	PRICE_NEW_TAIWAN_DOLLARS		= "NT$";
    public static final String 	IMAGE_URL 						= "image_url";

    public static final String	PHONE_NUMBER 					= "phone_number";

    /**
     * Scoring keys. POINT_TOTAL and POINT are separate fields, and EXPIRE_TIME and DIFFICULTY are
     * plain keys beside them.
     */
    public static final String	SCORE							= "score";
    public static final String	POINT_TOTAL 					= "point_total";
    public static final String	POINT 							= "point";
    public static final String	EXPIRE_TIME 					= "expire_time";
    public static final String	DIFFICULTY 						= "difficulty";

    /**
     * Puzzle keys. PUZZLE_TYPE has the same text as TYPE, "type", so either constant reads the
     * same JSON field.
     */
    public static final String	SPONSOR_LIST 					= "sponsor_list";
    public static final String	PUZZLE							= "puzzle";
    public static final String	PUZZLE_FINISH 					= "puzzle_finish";
    public static final String	PUZZLE_NEW 						= "puzzle_new";
    public static final String	PUZZLE_TEAM_RESET 				= "puzzle_team_reset";
    public static final String	PUZZLE_ITEM						= "puzzle_item";
    public static final String	PUZZLE_ITEM_ID					= "puzzle_item_id";
    public static final String	PUZZLE_TYPE						= "type";
    /**
     * Dice game keys. ENTER_DICEGAME_DATE is one key in snake_case. The dice result fields are the
     * DICE_* constants near the end of the class.
     */
    public static final String	ENTER_DICEGAME_DATE 			= "enter_dicegame_date";
    public static final String	DICEGAME  						= "dicegame";
    public static final String	TIME							= "time";
    public static final String	STORY_AFTER_CONTENT 			= "story_after_content";
    /**
     * ID's text "id" is also used by SQL_STAGE_DATA_ID and NOTIFICATION_ID, so all three name one
     * field.
     */
    public static final String	ID 								= "id";
    public static final String	EVENT 							= "event";
    public static final String	TARGET							= "target";
    public static final String	HAS_BEST_RECORD					= "has_best_record";
    public static final String	BEST_RECORD 					= "best_record";
    public static final String	LAUNCH_TYPE						= "launch_type";
    /**
     * Play count keys. REMAIN_COUNT_TOTAL is a separate field from the normal and extra counts,
     * and nothing here computes it from them.
     */
    public static final String	REMAIN_COUNT_TOTAL				= "remain_count_total";
    public static final String	REMAIN_COUNT_NORMAL 			= "remain_count_normal";
    public static final String	REMAIN_COUNT_EXTRA 				= "remain_count_extra";
    public static final String	DAILY_EXTRA_PLAY_COUNT 			= "daily_extra_play_count";
    public static final String	STAGE_ANSWER_STATUS 			= "stage_answer_status";
    public static final String	STAGE_SCORE						= "stage_score";
    public static final String	STAGE_STATUS					= "stage_status";
    public static final String	IS_FINISH 						= "is_finish";
    public static final String	PUZZLE_ITEM_WORD_PACK 			= "puzzle_item_word_pack";
    /**
     * Intro, image and open/end text keys for named sections. Each section has matching _IMAGE,
     * _TITLE and _CONTENT keys.
     */
    public static final String	INTEGRATED_INTRO 				= "integrated_intro";
    public static final String	ZOO_INTRO 						= "zoo_intro";
    public static final String	FES_INTRO 						= "fes_intro";
    public static final String	MONTH_INTRO 					= "month_intro";
    public static final String	NEWS_DESCRIPTION 				= "news_description";
    public static final String	TRAVEL_INTRO					= "travel_intro";
    public static final String	STAMP_COLLECT_INTRO 			= "stamp_collect_intro";
    public static final String	SPONSOR_INTRO 					= "sponsor_intro";
    public static final String	FES_IMAGE 						= "fes_image";
    public static final String	FES_OPEN_IMAGE 					= "fes_open_image";
    public static final String	FES_OPEN_TITLE 					= "fes_open_title";
    public static final String	FES_OPEN_CONTENT 				= "fes_open_content";
    public static final String	FES_END_IMAGE 					= "fes_end_image";
    public static final String	FES_END_TITLE 					= "fes_end_title";
    public static final String	FES_END_CONTENT 				= "fes_end_content";
    public static final String	ZOO_IMAGE 						= "zoo_image";
    public static final String	ZOO_OPEN_IMAGE 					= "zoo_open_image";
    public static final String	ZOO_OPEN_TITLE 					= "zoo_open_title";
    public static final String	ZOO_OPEN_CONTENT 				= "zoo_open_content";
    public static final String	ZOO_END_IMAGE 					= "zoo_end_image";
    public static final String	ZOO_END_TITLE 					= "zoo_end_title";
    public static final String	ZOO_END_CONTENT 				= "zoo_end_content";
    /**
     * Fixed game ids, stored as compile-time ints, so every comparison against them is compiled
     * into the caller.
     */
    public static final int		ZOO_GAME_ID						= 2526;
    public static final int		FESTIVAL_GAME_ID 				= 2594;
    public static final String	INTEGRATED_IMAGE 				= "integrated_image";
    public static final String	TRAVEL_IMAGE 					= "travel_image";
    public static final String	MONTH_IMAGE 					= "month_image";
    /**
     * TRAVEL_MODE, TRAVELER and AR_PHOTO are keys; TRAVELER_STATUS and USER_TRAVELER_STATUS
     * elsewhere are separate fields.
     */
    public static final String	TRAVEL_MODE 					= "travel_mode";
    public static final String	TRAVELER		 				= "traveler";
    public static final String	AR_PHOTO		 				= "ar_photo";
    public static final String	HAS_MERCHANDISE					= "has_merchandise";
    public static final String	HAS_PURCHASED					= "has_purchased";

    /**
     * Map kind ids: annual 5, month 6, travel 7, integrated 8. They are declared out of numeric
     * order, and nothing below 5 belongs to this group.
     */
    public static final int		MAP_MONTH						= 6;
    public static final int		MAP_TRAVEL						= 7;
    public static final int		MAP_INTEGRATED					= 8;
    public static final int		MAP_ANNUAL						= 5;

    //Sign in and sign up Data
    public static final int		LAYOUT_LOGIN_SOCIAL 			= 0;
    public static final int		LAYOUT_LOGIN_ACT_PSW_SIGNUP 	= 1;
    public static final int		LAYOUT_LOGIN_ACT_PSW_LOGIN_VIEW = 2;

    //Create Game Layout
    public static final int		LAYOUT_STAGE_SCENE 				= 0;
    public static final int		LAYOUT_STAGE_RECOGNITION 		= 1;
    public static final int		LAYOUT_STAGE_INFORMATION 		= 2;
    public static final int		LAYOUT_STAGE_CONTENT_TYPE 		= 3;
    public static final int		LAYOUT_STAGE_CONTENT_TYPE_TEXT 	= 4;
    public static final int		LAYOUT_GAME_REVIEW 				= 5;
    public static final int		LAYOUT_GAME_INFORMATION 		= 6;

    //Spot Data
    public static final String	VISIT_TIMES  					= "visit_times";
    public static final String	REQUIREMENT  					= "requirement";
    public static final String	ITEM_TYPE 						= "item_type";
    public static final String	ITEM_ID 						= "item_id";
    public static final String	ITEM_ATTRIBUTE_ID 				= "item_attribute_id";
    public static final String	ITEM_NAME 						= "item_name";
    public static final String	ITEM_STATUS  					= "item_status";
    public static final String	ITEM_POSITION  					= "item_position";
    public static final String	PURCHASE  						= "purchase";
    public static final String	PURCHASED_ITEM_ID  				= "purchased_item_id";
    public static final String	INSTANT_ITEM_TEMP 				= "intstant_item_temp";

    //merchandise
    public static final String	MERCHANDISE_ID					= "merchandise_id";
    public static final String	MERCHANDISE_ITEM_ID				= "merchandise_item_id";
    public static final String	MDSE_ID							= "mdse_id";
    public static final String	MDSE_NAME						= "mdse_name";
    public static final String	MDSE_IMAGE						= "mdse_image";
    public static final String	MDSE_INTRO						= "mdse_intro";
    public static final String	MDSE_VOICE						= "mdse_voice";
    public static final String	MDSE_PRICE 						= "mdse_price";
    public static final String	MDSE_PLACE						= "mdse_place";
    public static final String	MDSE_TYPE_ID 					= "mdse_type_id";
    public static final String	USER_INFO_ID 					= "user_info_id";
    public static final String	STORE_ID						= "store_id";
    public static final String	TRANSFER_TIME 					= "transfer_time";
    public static final String	ORDER_ID						= "order_id";
    public static final String	ORDER_DATE 						= "order_date";
    public static final String	ORDER_CREATED_TIME 				= "order_created_time";
    public static final String	TOTAL_AMOUNT 					= "total_amount";
    public static final String	TOTAL_COUNT 					= "total_count";
    public static final String	MERCHANT_ID 					= "merchant_id";
    /**
     * The trade number keys end in "_number", not "_no", so their texts are longer than their
     * names suggest.
     */
    public static final String	MERCHANT_TRADE_NO 				= "merchant_trade_number";
    public static final String	TRADE_NO 						= "trade_number";
    public static final String	PAYMENT_TYPE 					= "payment_type";
    public static final String	ORDER_TYPE   					= "order_type";
    public static final String	ORDER_ITEM 						= "order_item";
    public static final String	ORDER_ITEM_ID   				= "order_item_id";
    public static final String	ORDER_ITEM_COUNT  				= "order_item_count";
    public static final String	ORDER_ITEM_TYPE 				= "order_item_type";
    public static final String	ORDER_AMOUNT 					= "order_amount";
    public static final String	IS_USED	 						= "is_used";
    public static final String	IS_COLLECT	 					= "is_collect";
    public static final String	IS_SUCCESS	 					= "is_success";
    public static final String	CHECK_TIME	 					= "check_time";
    public static final String	SUCCESS_TIMES 					= "success_times";
    public static final String	ARRIVE_TIMES 					= "arrive_times";
    public static final String	HAS_BEST_RECORD_ARRIVE			= "has_best_record_arrive";
    public static final String	BEST_RECORD_ARRIVE				= "best_record_arrive";
    public static final String	HAS_BEST_RECORD_SUCCESS			= "has_best_record_success";
    public static final String	BEST_RECORD_SUCCESS				= "best_record_success";
    public static final String	ORDER_ITEM_TYPE_ID  			= "order_item_type_id";
    public static final String	RELATION_GUIDE_ID 				= "relation_guide_id";
    /**
     * Payment form keys. REMEMBER_PAYMENT_INFORMATION flags whether card details are kept, in the
     * table named by DB_NAME_PAYMENT_INFO_CREDIT_CARD_DATA.
     */
    public static final String	REMEMBER_PAYMENT_INFORMATION 	= "remember_payment_information";
    public static final String	FORM_NAME 						= "form_name";
    public static final String	FORM_PHONE 						= "form_phone";
    public static final String	FORM_ADDRESS 					= "form_address";
    /**
     * Card detail field names. These are only key texts; nothing in this class stores or checks
     * the values.
     */
    public static final String	CREDIT_CARD_ID 					= "credit_card_id";
    public static final String	CREDIT_CARD_HOLDER_NAME 		= "credit_card_holder_name";
    public static final String	CREDIT_CARD_NUMBER 				= "credit_card_number";
    public static final String	CREDIT_CARD_PHONE_NUMBER 		= "credit_card_phone_number";
    public static final String	CREDIT_CARD_DUE_DATE_YEAR 		= "credit_card_due_date_year";
    public static final String	CREDIT_CARD_DUE_DATE_MONTH		= "credit_card_due_date_month";
    public static final String	CREDIT_CARD_SECURITY_CODE		= "credit_card_security_code";

    //merchandise spots
    public static final String	TICKET_CHECK_ID					= "ticket_check_id";
    public static final String	TICKET_CHECK_NAME				= "ticket_check_name";
    public static final String	TICKET_CHECK_PRICE				= "ticket_check_price";
    public static final String	TICKET_CHECK_TOKEN				= "ticket_check_token";

    public static final String	TICKET_ID						= "ticket_id";
    public static final String	TICKET_EACH_MAX_COUNT				= "each_max_count";

    /**
     * Ticket set keys, fetched through the URL_TICKET_SET path piece.
     */
    public static final String	TICKET_SET_NAME					= "ticket_set_name";
    public static final String	TICKET_SET_PRICE				= "ticket_set_price";
    public static final String	TICKET_SET_DESCRIPTION			= "ticket_set_description";

    //Prize Data
    public static final String	PRIZE_TITLE						= "prize_title";
    public static final String	PRIZE_IMAGE						= "prize_image";
    public static final String	PRIZE_INTRO						= "prize_intro";
    public static final String	PRIZE_DESCRIPTION				= "prize_description";
    public static final String	PRIZE_POINT						= "prize_point";

    // select type
    public static final String	SELECTED   						= "selected";

    //Navigator Data
    public static final String	NAVIGATOR 						= "navigator";
    public static final String	NAVIGATOR_CREATED_GAME_NUM		= "game_create_num";
    public static final String	NAVIGATOR_RECOMMENDED_GAME_NUM 	= "game_recommend_num";

    //Traveler Data
    public static final String	TRAVELER_STATUS	 				= "traveler_status";

    //Result Data
    public static final String	RESULT							= "result";
    public static final String	RESULTS							= "results";
    public static final String	RESULT_HEAD_UPPERCASE			= "Result";
    public static final String	ORDER_NAME  					= "order_name";
    /**
     * The travel intro keys' texts name stamp collection: "special_stamp_collect_intro" and
     * "lieyu_stamp_collect_intro".
     */
    public static final String	TRAVEL_SPECIAL_INTRO 			= "special_stamp_collect_intro";
    public static final String	TRAVEL_LIEYU_INTRO	 			= "lieyu_stamp_collect_intro";

    /**
     * A request or result code with the value 301.
     */
    public static final int		SEND_LOTTERY	 				= 301;

    //Value TRUE and FALSE
    public static final String	TRUE							= "true";
    public static final String	FALSE							= "false";
    public static final String	MSG								= "msg";
    public static final String	ORDER_FILTER					= "order_filter";
    public static final String	MARKER							= "marker";

    //Database Version ID
    public static final String	SQL_DATABASE_VERSION_ID			= "database_version_id";
    public static final String	SQL_VERSION_ID					= "version_id";

    //Game Type Data
    public static final String	SQL_GAME_TYPE					= "game_type";
    public static final String	SQL_GAME_TYPE_VERSION_ID 		= "game_type_version_id";
    public static final String	SQL_TYPE_ID						= "type_id";
    public static final String	SQL_TYPE_NAME					= "type_name";
    public static final String	SQL_TYPE_NAME_ZH 				= "name_zh";
    public static final String	SQL_TYPE_NAME_EN 				= "name_en";

    // Guide Type Data
    public static final String	GUIDE_TYPE						= "guide_type";
    public static final String	GUIDE_VERSION					= "guide_version";
    public static final String	SQL_GUIDE_TYPE_VERSION_ID 		= "guide_type_version_id";
    public static final String	SQL_GUIDE_TYPE_ID				= "guide_type_id";
    public static final String	SQL_GUIDE_TYPE_NAME_ZH 			= "guide_type_name_zh";
    public static final String	SQL_GUIDE_TYPE_NAME_EN 			= "guide_type_name_en";

    //Game Language Data
    public static final String	SQL_GAME_LANGUAGE 				= "game_language";
    public static final String	SQL_LANGUAGE_VERSION_ID 		= "language_version_id";
    public static final String	SQL_LANGUAGE_ID					= "language_id";
    public static final String	SQL_LANGUAGE_NAME				= "language_name";

    //Game Data
    public static final String	SQL_GAME_VERSION				= "game_version";
    public static final String	SQL_GAME_ID						= "game_id";
    public static final String	SQL_GAME_NAME					= "game_name";
    public static final String	SQL_GAME_SMALL_IMG				= "game_small_img";
    public static final String	SQL_GAME_MEDIUM_IMG 			= "game_medium_img";
    public static final String	SQL_GAME_IMG					= "game_img";
    public static final String	SQL_GAME_IMG_URI				= "game_img_uri";
    public static final String	SQL_GAME_INTRO					= "game_intro";
    public static final String	SQL_GAME_REGION					= "game_region";
    public static final String	SQL_GAME_REGION_ENG 			= "game_region_eng";
    public static final String	SQL_USER_ID						= "user_id";
    public static final String	SQL_USER_NAME					= "user_name";
    public static final String	SQL_USER_INTRO					= "user_intro";
    public static final String	SQL_USER_IMAGE					= "user_image";
    public static final String	SQL_USER_IMAGE_URI 				= "user_image_uri";
    public static final String	SQL_USER_TOKEN					= "user_token";
    public static final String	SQL_GAME_STEP					= "game_step";
    public static final String	SQL_STAGE_NUM					= "stage_num";
    public static final String	SQL_PUBLICITY					= "publicity";
    public static final String	SQL_GAP_VERSION					= "gap_version";
    public static final String	SQL_GAME_SPONSOR				= "game_sponsor";


    //Notification Data
    public static final String	NOTIFICATION_TYPE				= "notification_type";
    public static final String	SQL_NOTIFICATION_ID				= "notification_id";
    public static final String	SQL_NOTIFICATION_TYPE			= "notification_type";
    public static final String	SQL_COMMUNITY_FRIEND_STATUS 	= "friend_status";
    public static final String	SQL_COMMUNITY_FOLLOW_COUNT 		= "follow_num";
    public static final String	SQL_COMMUNITY_UPDATE_STATUS 	= "update_status";
    public static final String	SQL_COMMUNITY_USER_IMAGE_URL 	= "user_image_url";
    public static final String	SQL_COMMUNITY_USER_IMAGE_URI 	= "user_image_uri";

    //User Chat Data
    public static final String	SQL_USER_CHAT_ID				= "chat_id";
    public static final String	SQL_USER_CHAT_TEXT  			= "chat_text";
    public static final String	SQL_USER_CHAT_SIDE  			= "chat_side";
    public static final String	SQL_USER_CHAT_TIME  			= "chat_time";

    //Guide Stage Sequence Data
    public static final String	SQL_GAME_STAGE_SQUENCE  		= "stage_squence";
    public static final String	SQL_GUIDE_STAGE_SQUENCE  		= "guide_spot_squence";
    public static final String	SQL_GUIDE_SPOT_COUNT  			= "guide_spot_count";

    //Spot Data
    public static final String	SQL_SPOT_NAME					= "spot_name";
    public static final String	SQL_SPOT_INTRO 					= "spot_intro";
    public static final String	SQL_SPOT_IMAGE 					= "spot_image";
    public static final String	SQL_SPOT_IMG_URI				= "spot_img_uri";
    public static final String	SQL_SPOT_ANGLE_X 				= "spot_angle_x";
    public static final String	SQL_SPOT_ANGLE_Y 				= "spot_angle_y";
    public static final String	SQL_SPOT_ANGLE_Z 				= "spot_angle_z";
    public static final String	SQL_SPOT_ITEM					= "item";
    public static final String	SQL_SPOT_LAT					= "spot_lat";
    public static final String	SQL_SPOT_LONG					= "spot_long";
    public static final String	SQL_SPOT_ORDER_ID 				= "order_num";
    public static final String	SQL_SPOT_CONTENT_TYPE_ID 		= "spot_content_type_id";
    public static final String	SQL_SPOT_CONTENT_TYPE  			= "spot_content_type";

    /**
     * Spot recognition columns. The scene and result URI columns share their texts with
     * SQL_STAGE_RECOGNITION_SCENE_IMG_URI and SQL_STAGE_RECOGNITION_RESULT_IMG_URI, so spot and
     * stage rows use one column name for each.
     */
    public static final String	SQL_SPOT_RECOGNITION_CHECK  	= "spot_recognition_check";
    public static final String	SQL_SPOT_RECOGNITION_SCENE_IMG 	= "spot_scene_image";
    public static final String	SQL_SPOT_RECOGNITION_SCENE_IMG_URI 	= "recognition_scene_img_uri";
    public static final String	SQL_SPOT_RECOGNITION_RESULT_IMG 	= "spot_recognition_result_image";
    public static final String	SQL_SPOT_RECOGNITION_RESULT_IMG_URI 	= "recognition_result_img_uri";
    public static final String	SQL_SPOT_RECOGNITION_RESULT_TEXT 	= "spot_recognition_result_text";

    public static final String 	SQL_SPOT_CONTENT_CHECK = "spot_content_check";

    /**
     * Spot voice columns: the audio source, its local URI, and a check flag.
     */
    public static final String	SQL_SPOT_VOICE					= "spot_voice";
    public static final String	SQL_SPOT_VOICE_URI				= "spot_voice_uri";
    public static final String	SQL_SPOT_VOICE_CHECK			= "spot_voice_check";
    public static final String	SQL_SPOT_VISIT_COUNT  			= "spot_visit_count";

    public static final String	SQL_SPOT_IMAGE_FOLDER_ID 		= "spot_folder_id";

    //Conversation Data
    public static final String	SQL_CONVERSATION_PERSON_ID 		= "person_id";
    public static final String	SQL_CONVERSATION_NAME 			= "person_name";
    public static final String	SQL_CONVERSATION_TEXT 			= "person_text";
    public static final String	SQL_CONVERSATION_IMAGE  		= "person_image";
    public static final String	SQL_CONVERSATION_IMAGE_URI  	= "person_image_uri";
    public static final String	SQL_CONVERSATION_STAGE_POSITION = "stage_position";
    public static final String	SQL_CONVERSATION_ORDER    		= "conversation_order";

    //Content Type Data
    public static final String	SQL_GAME_CONVERSATION			= "conversation";
    public static final String	SQL_GAME_STAGE_LIST 			= "stagelist";
    public static final String	SQL_STAGE_ID					= "stage_id";
    public static final String	SQL_STAGE_DATA_ID					= "id";
    public static final String	SQL_STAGE_NAME					= "stage_name";
    public static final String	SQL_STAGE_INTRO					= "stage_intro";
    public static final String	SQL_STAGE_IMG					= "stage_img";
    public static final String	SQL_STAGE_IMG_URI				= "stage_img_uri";
    public static final String	SQL_STAGE_LAT 					= "stage_lat";
    public static final String	SQL_STAGE_LONG 					= "stage_long";
    public static final String	SQL_STAGE_IMAGE_FOLDER_ID 		= "image_folder_id";
    public static final String	SQL_STAGE_RECOGNITION_CHECK 	= "stage_recognition_check";
    public static final String	SQL_STAGE_RECOGNITION_SCENE_IMG = "recognition_scene_img";
    public static final String	SQL_STAGE_RECOGNITION_SCENE_IMG_URI = "recognition_scene_img_uri";
    public static final String	SQL_STAGE_RECOGNITION_RESULT_IMG = "recognition_result_img";
    public static final String	SQL_STAGE_RECOGNITION_RESULT_IMG_URI = "recognition_result_img_uri";
    public static final String	SQL_STAGE_RECOGNITION_RESULT_TEXT = "recognition_result_text";
    /**
     * SQL_STAGE_CONTENT_TYPE "content_type" equals DB_NAME_CONTENT_TYPE. SQL_STAGE_CONTENT_TYPE_ID
     * pairs with the CONTENT_TYPE_* ints below.
     */
    public static final String	SQL_STAGE_CONTENT_CHECK	 		= "content_check";
    public static final String	SQL_STAGE_CONTENT_TYPE		 	= "content_type";
    public static final String	SQL_STAGE_CONTENT_TYPE_ID 		= "content_type_id";
    public static final String	SQL_STAGE_VOICE					= "stage_voice";
    public static final String	SQL_STAGE_VOICE_URI				= "stage_voice_uri";
    public static final String	SQL_STAGE_VOICE_CHECK			= "stage_voice_check";
    public static final String	SQL_STAGE_ANGLE_X 				= "stage_angle_x";
    public static final String	SQL_STAGE_ANGLE_Y 				= "stage_angle_y";
    public static final String	SQL_STAGE_ANGLE_Z 				= "stage_angle_z";
    public static final String	SQL_STAGE_VISIT_COUNT 			= "stage_visit_count";
    public static final String	SQL_STAGE_ITEM 					= "item";
    public static final String	SQL_STAGE_ORDER_ID 				= "order_num";
    public static final String	SQL_STORY_TEXT 					= "story_text";
    public static final String	SQL_GAME_STAGE_STEP 			= "game_stage_step";
    public static final String	SQL_STAGE_FINISH 				= "stage_finish";

    /**
     * Content text and background image columns, each image again paired with a *_URI column.
     */
    public static final String	SQL_CONTENT_TYPE_TEXT			= "stage_content_text";
    public static final String	SQL_CONTENT_TYPE_IMAGE 			= "stage_content_image";
    public static final String	SQL_CONTENT_TYPE_IMAGE_URI 		= "stage_content_image_uri";
    public static final String	SQL_CONTENT_TYPE_BACKGROUND 	= "background_image";
    public static final String	SQL_CONTENT_TYPE_BACKGROUND_URI = "background_image_uri";

    /**
     * Content type ids: Google map 0, type 1, rumor 3, wine 4, move 5, voice 6, boat 7, dragon 8.
     * They are declared out of numeric order, and no type in this group uses 2.
     */
    public static final int		CONTENT_TYPE_GOOGLE_MAP				= 0;
    public static final String	CONTENT_TYPE_GOOGLE_MAP_NAME		= "content_type_google_map";
    public static final int		CONTENT_TYPE_1			= 1;
    public static final int		CONTENT_TYPE_MOVE		= 5;
    public static final int		CONTENT_TYPE_RUMOR		= 3;
    public static final int		CONTENT_TYPE_WINE		= 4;
    public static final int		CONTENT_TYPE_VOICE		= 6;
    public static final int		CONTENT_TYPE_BOAT		= 7;
    public static final int		CONTENT_TYPE_DRAGON		= 8;

    /**
     * Move content columns. The target image columns share their texts with the boat and dragon
     * target image constants further down.
     */
    public static final String	SQL_CONTENT_TYPE_MOVE_HINT_INTRO		= "hint_intro";
    public static final String	SQL_CONTENT_TYPE_MOVE_HINT_NAME			= "hint_name";
    public static final String	SQL_CONTENT_TYPE_MOVE_HINT_IMAGE		= "hint_image";
    public static final String	SQL_CONTENT_TYPE_MOVE_HINT_IMAGE_URI	= "hint_image_uri";
    public static final String	SQL_CONTENT_TYPE_MOVE_TARGET_INTRO		= "target_intro";
    public static final String	SQL_CONTENT_TYPE_MOVE_TARGET_NAME		= "target_name";
    public static final String	SQL_CONTENT_TYPE_MOVE_TARGET_IMAGE		= "target_image";
    public static final String	SQL_CONTENT_TYPE_MOVE_TARGET_IMAGE_URI	= "target_image_uri";
    public static final String	SQL_CONTENT_TYPE_MOVE_TARGET_LAT		= "target_lat";
    public static final String	SQL_CONTENT_TYPE_MOVE_TARGET_LONG		= "target_long";

    /**
     * Rumor images: left and right moving images plus five center states, each with a *_URI
     * column.
     */
    public static final String	SQL_CONTENT_TYPE_RUMOR_MOVE_IMAGE_LEFT				= "move_image_left";
    public static final String	SQL_CONTENT_TYPE_RUMOR_MOVE_IMAGE_LEFT_URI			= "move_image_left_uri";
    public static final String	SQL_CONTENT_TYPE_RUMOR_MOVE_IMAGE_RIGHT				= "move_image_right";
    public static final String	SQL_CONTENT_TYPE_RUMOR_MOVE_IMAGE_RIGHT_URI			= "move_image_right_uri";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_HAPPY			= "center_image_happy";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_HAPPY_URI		= "center_image_happy_uri";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_PEACE			= "center_image_peace";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_PEACE_URI		= "center_image_peace_uri";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_ANGRY			= "center_image_angry";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_ANGRY_URI		= "center_image_angry_uri";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_ANGRY_LEFT		= "center_image_angry_left";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_ANGRY_LEFT_URI	= "center_image_angry_left_uri";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_ANGRY_RIGHT		= "center_image_angry_right";
    public static final String	SQL_CONTENT_TYPE_RUMOR_CENTER_IMAGE_ANGRY_RIGHT_URI	= "center_image_angry_right_uri";

    /**
     * Voice content columns: four question texts numbered 1 to 4 and a single answer text.
     */
    public static final String	SQL_CONTENT_TYPE_VOICE_QUESTION_IMAGE		= "question_image";
    public static final String	SQL_CONTENT_TYPE_VOICE_QUESTION_IMAGE_URI	= "question_image_uri";
    public static final String	SQL_CONTENT_TYPE_VOICE_QUESTION_TEXT_1		= "question_text_1";
    public static final String	SQL_CONTENT_TYPE_VOICE_QUESTION_TEXT_2		= "question_text_2";
    public static final String	SQL_CONTENT_TYPE_VOICE_QUESTION_TEXT_3		= "question_text_3";
    public static final String	SQL_CONTENT_TYPE_VOICE_QUESTION_TEXT_4		= "question_text_4";
    public static final String	SQL_CONTENT_TYPE_VOICE_ANSWER_TEXT			= "answer_text";

    /**
     * Wine images for four fill levels, from full to empty, each with a *_URI column.
     */
    public static final String	SQL_CONTENT_TYPE_WINE_CENTER_IMAGE_FULL = "center_image_full";
    public static final String	SQL_CONTENT_TYPE_WINE_CENTER_IMAGE_FULL_URI = "center_image_full_uri";
    public static final String	SQL_CONTENT_TYPE_WINE_CENTER_IMAGE_HIGH = "center_image_high";
    public static final String	SQL_CONTENT_TYPE_WINE_CENTER_IMAGE_HIGH_URI = "center_image_high_uri";
    public static final String	SQL_CONTENT_TYPE_WINE_CENTER_IMAGE_LOW = "center_image_low";
    public static final String	SQL_CONTENT_TYPE_WINE_CENTER_IMAGE_LOW_URI = "center_image_low_uri";
    public static final String	SQL_CONTENT_TYPE_WINE_CENTER_IMAGE_EMPTY = "center_image_empty";
    public static final String	SQL_CONTENT_TYPE_WINE_CENTER_IMAGE_EMPTY_URI = "center_image_empty_uri";

    /**
     * Boat images: a target and two shake frames. SQL_CONTENT_TYPE_BOAT_TARGET_IMAGE and
     * SQL_CONTENT_TYPE_DRAGON_TARGET_IMAGE are both "target_image".
     */
    public static final String	SQL_CONTENT_TYPE_BOAT_TARGET_IMAGE			= "target_image";
    public static final String	SQL_CONTENT_TYPE_BOAT_TARGET_IMAGE_URI 		= "target_image_uri";
    public static final String	SQL_CONTENT_TYPE_BOAT_SHAKE_IMAGE_1			= "shake_image_1";
    public static final String	SQL_CONTENT_TYPE_BOAT_SHAKE_IMAGE_1_URI 	= "shake_image_1_uri";
    public static final String	SQL_CONTENT_TYPE_BOAT_SHAKE_IMAGE_2			= "shake_image_2";
    public static final String	SQL_CONTENT_TYPE_BOAT_SHAKE_IMAGE_2_URI 	= "shake_image_2_uri";

    /**
     * Dragon images: target, hit target and move, each with a *_URI column.
     */
    public static final String	SQL_CONTENT_TYPE_DRAGON_TARGET_IMAGE			= "target_image";
    public static final String	SQL_CONTENT_TYPE_DRAGON_TARGET_IMAGE_URI		= "target_image_uri";
    public static final String	SQL_CONTENT_TYPE_DRAGON_TARGET_HIT_IMAGE		= "target_hit_image";
    public static final String	SQL_CONTENT_TYPE_DRAGON_TARGET_HIT_IMAGE_URI	= "target_hit_image_uri";
    public static final String	SQL_CONTENT_TYPE_DRAGON_MOVE_IMAGE				= "move_image";
    public static final String	SQL_CONTENT_TYPE_DRAGON_MOVE_IMAGE_URI			= "move_image_uri";


    //Instruction Data
    public static final String	SQL_INSTRUCTION_ID				= "instruction_id";
    public static final String	SQL_INSTRUCTION_IMAGE			= "instruction_image";
    public static final String	SQL_INSTRUCTION_IMAGE_URI 		= "instruction_image_uri";
    public static final String	SQL_INSTRUCTION_ORDER 			= "instruction_order";

    //Spot Preview Record Data
    public static final int		WAY_NEXT_CLICK 					= 0;
    public static final int		WAY_POPBUTTON_CLICK 			= 1;
    public static final int		WAY_CONTENT_CLICK 				= 2;

    //Guide Data
    public static final String	SQL_GUIDE_NAME 					= "guide_name";
    public static final String	SQL_GUIDE_IMAGE_URL 			= "guide_image_url";
    public static final String	SQL_GUIDE_IMAGE_URI 			= "guide_image_uri";
    public static final String	SQL_GUIDE_USER_NAME 			= "guide_user_name";
    public static final String	SQL_GUIDE_COMMUNITY_USER_IMAGE_URL 	= "guide_user_image_url";
    public static final String	SQL_GUIDE_COMMUNITY_USER_IMAGE_URI 	= "guide_user_image_uri";
    public static final String	SQL_GUIDE_USER_ID 				= "guide_user_id";
    public static final String	SQL_GUIDE_ID 					= "guide_id";
    public static final String	SQL_GUIDE_SPONSOR 				= "guide_sponsor";

    // Download Check Function Control Value
    public static final int		FILTER_DOWNLOAD 				= 0;
    public static final int		FILTER_RANKING 					= 1;
    public static final int		FILTER_DATE 					= 2;

    // download data type
    public static final String 	DATA_TYPE				    	= "data_type";

    // open status type
    public static final String 	OPEN_STATUS				    	= "open_status";
    public static final String 	OPEN_STATUS_TITLE		    	= "open_status_title";
    public static final String 	OPEN_STATUS_MESSAGE	    		= "open_status_message";

    // open time
    public static final String 	OPEN_TIME				    	= "open_time";
    public static final String 	OPEN_TIME_TITLE			    	= "open_time_title";

    // about content
    public static final String 	ABOUT_CONTENT				    = "about_content";

    //News
    public static final String	NEWS_IMAGE 						= "news_image";
    public static final String	NEWS_NAME 						= "news_name";
    public static final String	NEWS_TARGET 					= "news_target";
    public static final String	NEWS_DISPLAY_DATE 				= "news_display_date";
    public static final String	NEWS_DISPLAY_MONTH 				= "news_display_month";
    public static final String	BATCH 							= "batch";
    public static final String	ACTIVITY 						= "activity";
    public static final String	ACTIVITY_ID 					= "activity_id";
    public static final String	ACTIVITY_NAME 					= "activity_name";

    /**
     * Activity text keys in paired before/after and beginning/ending forms.
     */
    public static final String	ACTIVITY_TYPE 					= "activity_type";
    public static final String	ACTIVITY_INTRO 					= "activity_intro";
    public static final String	ACTIVITY_HOLDER 				= "activity_holder";
    public static final String	PARTICIPANTS 					= "participants";
    public static final String	PARTICIPANTS_TITLE 				= "participants_title";
    public static final String	ACTIVITY_DES_RULE 				= "activity_description_rule";
    public static final String	ACTIVITY_DES_PRIZE 				= "activity_description_prize";
    public static final String	ACTIVITY_DES_NOTICE 			= "activity_description_notice";
    public static final String	BEGINNING_TITLE 				= "beginning_title";
    public static final String	BEGINNING_IMAGE 				= "beginning_image";
    public static final String	BEGINNING_VOICE 				= "beginning_voice";
    public static final String	BEGINNING_MESSAGE 				= "beginning_message";
    public static final String	STORY_BEFORE_TITLE 				= "story_before_title";
    public static final String	STORY_BEFORE_IMAGE 				= "story_before_image";
    public static final String	STORY_BEFORE_CONTENT 			= "story_before_content";
    public static final String	ENDING_TITLE 					= "ending_title";
    public static final String	ENDING_IMAGE 					= "ending_image";
    public static final String	ENDING_VOICE 					= "ending_voice";
    public static final String	ENDING_MESSAGE 					= "ending_message";
    public static final String	STORY_AFTER_TITLE 				= "story_after_title";
    public static final String	STORY_AFTER_IMAGE 				= "story_after_image";

    /**
     * Activity timing and prize keys. START and END hold separate timestamps; nothing here checks
     * their order.
     */
    public static final String	ACTIVITY_STAMP_COLLECT_COUNT 	= "activity_stamp_collect_count";
    public static final String	ACTIVITY_IMAGE 					= "activity_image";
    public static final String	ACTIVITY_START 					= "activity_start_time";
    public static final String	ACTIVITY_END 					= "activity_end_time";
    public static final String	ACTIVITY_PRIZE 					= "activity_prize";
    public static final String	ACTIVITY_OFFLINE_PRIZE_TITLE 	= "activity_offline_prize_title";
    public static final String	ACTIVITY_OFFLINE_PRIZE_DESCRIPTION = "activity_offline_prize_description";

    /**
     * Stamp keys. STAMP equals DB_NAME_ACTIVITY_STAMP_DATA.
     */
    public static final String	STAMP 							= "stamp";
    public static final String	STAMP_ID 						= "stamp_id";
    public static final String	STAMP_IMAGE 					= "stamp_image";
    public static final String	STAMP_COLLECT 					= "stamp_collect";
    public static final String	COLLECT_COUNT 					= "collect_count";


    //Schedule
    public static final String	SCHEDULE 						= "schedule";
    public static final String	SCHEDULE_DESCRIPTION	 		= "schedule_description";
    public static final String	SCHEDULE_IMAGE					= "schedule_image";
    public static final String	SCHEDULE_NAME					= "schedule_name";
    public static final String	SCHEDULE_ID						= "schedule_id";
    public static final String	SCHEDULE_EVENT_ID				= "schedule_event_id";
    public static final String	SCHEDULE_EVENT_NAME 			= "schedule_event_name";
    public static final String	SCHEDULE_EVENT_PLACE 			= "schedule_event_place";
    public static final String	SCHEDULE_EVENT_DESCRIPTION 		= "schedule_event_description";
    public static final String	SCHEDULE_EVENT_START_TIME 		= "schedule_event_start_time";
    public static final String	SCHEDULE_EVENT_END_TIME 		= "schedule_event_end_time";
    public static final String	SCHEDULE_EVENT_IMAGE 			= "schedule_event_image";
    public static final String	SCHEDULE_EVENT_HOLDER 			= "schedule_event_holder";
    public static final String	SCHEDULE_EVENT 					= "schedule_event";

    //QR Code
    public static final int		COUPON_SCAN_RESULT = 102;
    public static final int		GENERAL_SCAN_RESULT = 101;
    public static final int		SCANER_RESULT = 2;
    public static final String	QRCODE_IMAGE = "qrcode_image";
    public static final String	SERIAL_NUMBER = "serial_number";

    //Sponsor
    public static final String	SPONSOR_NAME 					= "sponsor_name";
    public static final String	SPONSOR_SHORT_INTRO 			= "short_intro";
    public static final String	SPONSOR_SMALL_IMAGE 			= "sponsor_small_image";
    public static final String	SPONSOR_LARGE_IMAGE 			= "sponsor_large_image";
    public static final String	SPONSOR_SHARE_IMAGE 			= "sponsor_share_image";
    public static final String	SPONSOR_LINK 					= "sponsor_link";
    public static final String	GAME_CONTENT_FILTER 			= "gameContentFilter";

    /**
     * Coupon and score threshold keys.
     */
    public static final String	COUPON_CODE 					= "coupon_code";
    public static final String	SCORE_THRESHOLD = "score_threshold";

    //Image
    public static final String	IMAGE							= "image";
    public static final String	IMAGE_ARRAY 					= "image_array";
    public static final String	BMP 							= "bmp";

    //Guide Data
    public static final String	ICON							= "icon";

    //AR Game Data
    public static final String	SPOTS							= "spots";
    public static final String	SPOT_ID							= "spot_id";
    public static final String	SPOT_KEY_ID 					= "spot_key_id";
    public static final String	SPOT_TYPE 						= "spot_type";
    public static final String	SPOT_AR_TYPE 					= "spot_ar_type";
    public static final String	SPOT_AR_ORIENTATION 			= "spot_ar_orientation";
    public static final String	SPOT_AR_MOVE_SWITCH 			= "spot_ar_move_switch";
    public static final String	SPOT_LANGUAGE 					= "spot_language";
    public static final String	SPOT_LOCATION_TYPE 				= "spot_location_type";
    public static final String	SPOT_PREVIEW_RECORD_ID 			= "spot_preview_record_id";
    public static final String	SPOT_RECORDS 					= "spot_records";
    public static final String	SPOT_RELATION_GUIDE_ID 			= "spot_relation_guide_id";
    public static final String	SPOT_VIDEO_ID 					= "spot_video_id";
    public static final String	SPOT_VIDEO_PREVIEW_IMAGE_PATH 	= "spot_video_preview_image_path";
    public static final String	SPOT_VISIT_COUNT 				= "spot_visit_count";
    public static final String	SPOT_VISIT_TIME 				= "spot_visit_time";

    /**
     * Spot address, QR text, batch and list keys.
     */
    public static final String	SPOT_QRCODE_TEXT 				= "spot_qrcode_text";
    public static final String 	SPOT_ADDRESS 					= "spot_address";
    public static final String 	SPOT_BATCH 			= "spot_batch";
    public static final String 	SPOT_LIST 			= "spot_list";

    /**
     * Result and hint visibility keys.
     */
    public static final String	RESULT_IMAGE 					= "result_image";
    public static final String	RESULT_MESSAGE 					= "result_message";
    public static final String	HINT_IS_APPEAR 					= "hint_is_appear";

    /**
     * Question and answer keys. ANSWER_CORRECT and ANSWER_WRONG are keys too, not outcome codes.
     */
    public static final String	QUESTION 						= "question";
    public static final String	QUESTION_HTML 					= "question_html";
    public static final String	ANSWER 							= "answer";
    public static final String	CORRECT_OR_WRONG 				= "correct_or_wrong";
    public static final String	SOLVING_CONTENT 				= "solving_content";
    public static final String	ANSWER_WRONG 					= "answer_wrong";
    public static final String	ANSWER_CORRECT 					= "answer_correct";
    public static final String	ANSWER_COUNT 					= "answer_count";

    /**
     * Hint and answer-feedback keys: title, message and image for each state.
     */
    public static final String	HINT_MESSAGE 					= "hint_message";
    public static final String	HINT_IMAGE 						= "hint_image";
    public static final String	HINT_TITLE 						= "hint_title";
    public static final String	ANSWER_HINT_CLICK 				= "answer_hint_click";
    public static final String	ANSWER_HINT_MESSAGE 			= "answer_hint_message";
    public static final String	ANSWER_HINT_IMAGE 				= "answer_hint_image";
    public static final String	ANSWER_HINT_TITLE 				= "answer_hint_title";
    public static final String	ANSWER_CORRECT_TITLE 			= "answer_correct_title";
    public static final String	ANSWER_CORRECT_MESSAGE 			= "answer_correct_message";
    public static final String	ANSWER_CORRECT_IMAGE 			= "answer_correct_image";
    public static final String	ANSWER_WRONG_TITLE 				= "answer_wrong_title";
    public static final String	ANSWER_WRONG_MESSAGE 			= "answer_wrong_message";
    public static final String	ANSWER_WRONG_IMAGE 				= "answer_wrong_image";

    /**
     * Beacon keys. BCN_UUID's text is "bcn_UUID" in mixed case, so matching it depends on case.
     */
    public static final String	BCN_MAJOR 						= "bcn_major";
    public static final String	BCN_MINOR 						= "bcn_minor";
    public static final String	BCN_UUID 						= "bcn_UUID";
    public static final String	BCN_RSSI 						= "bcn_rssi";
    public static final String	BCN_PLACE 						= "bcn_place";
    public static final String	BCN_SUB_PLACE 					= "bcn_subplace";
    public static final String	BCN_BATTERY_LEVEL 				= "bcn_battery_level";
    public static final String	BCN_ID 							= "bcn_id";
    public static final String	BCN_NAME 						= "bcn_name";
    public static final String	BCN_DATA_QUERY_ID 				= "bcn_data_query_id";

    /**
     * A second beacon key family with the "ibea_" prefix. IBEA_ID_START and IBEA_ID_END are
     * separate keys for the two ends of an id range.
     */
    public static final String	IBEA_MAJOR 						= "ibea_major";
    public static final String	IBEA_MINOR 						= "ibea_minor";
    public static final String	IBEA_UUID 						= "ibea_UUID";
    public static final String	IBEA_RSSI 						= "ibea_rssi";
    public static final String	IBEA_PLACE 						= "ibea_place";
    public static final String	IBEA_SUB_PLACE 					= "ibea_subplace";
    public static final String	IBEA_ID 						= "ibea_id";
    public static final String	IBEA_NAME 						= "ibea_name";
    public static final String	IBEA_ID_START 					= "ibea_id_start";
    public static final String	IBEA_ID_END 					= "ibea_id_end";
    public static final String	IBEA_DATA_QUERY_ID 				= "ibea_data_query_id";
    public static final String	SPOT_VISIT_ID 					= "spot_visit_id";
    /**
     * Guide list and comment keys. GUIDE_COMMENT_TIME's text is "guide_comment_update_time".
     */
    public static final String	GUIDE_PRICE						= "guide_price";
    public static final String	GUIDE_LANGUAGE					= "guide_language";
    public static final String	GUIDE_PUBLICITY					= "guide_publicity";
    public static final String	GUIDE_RECOMMEND					= "guide_recommend";
    public static final String	GUIDE_RECOMMEND_NUM				= "guide_recommend_num";
    public static final String	GUIDE_CREATED_NUM				= "guide_create_num";
    public static final String	GUIDE_NUM						= "guide_num";
    public static final String	GUIDE_RELATION_LIST				= "guide_relation_list";
    public static final String	GUIDE_AVG_RANK					= "guide_avg_rank";
    public static final String	GUIDE_RANK						= "guide_rank";
    public static final String	GUIDE_RANK_COUNT				= "guide_rank_count";
    public static final String	GUIDE_COMMENT_RANK				= "guide_comment_rank";
    public static final String	GUIDE_COMMENT_CONTENT			= "guide_comment_content";
    public static final String	GUIDE_COMMENT_TIME				= "guide_comment_update_time";

    //Constant Value
    public static final int		TYPE_INVITE						= 0;
    public static final int		TYPE_ACCEPT						= 1;
    public static final int		TYPE_REFUSE						= 2;
    public static final int		TYPE_CANCEL_INVITE 				= 3;
    public static final int		TYPE_UPDATE_FRIEND_CANCEL 		= 0;
    public static final int		TYPE_UPDATE_FRIEND_ACCEPT 		= 1;

    /**
     * Activity request codes. REQUEST_WEB_SHOP and LEAVE_REQUEST are both 3, so one result handler
     * cannot tell them apart by code.
     */
    public static final int		REQUEST_EDIT_GUIDE 				= 4;
    public static final int		REQUEST_CREATE_GUIDE 			= 5;
    public static final int		REQUEST_WEB_SHOP 				= 3;
    public static final int		LEAVE_REQUEST 					= 3;
    public static final int		PHOTO_PICKED_WITH_DATA 			= 1;
    /**
     * Extra keys carrying the request code and the intent type.
     */
    public static final String	REQUEST_CODE 					= "request_code";
    public static final String	INTENT_TYPE 					= "intent_type";

    //Friend Status
    public static final int		FOLLOW_STATUS_FOLLOW 			= 0;
    public static final int		FOLLOW_STATUS_CANCEL 			= 1;
    public static final int		FRIEND_STATUS_NO_FRIEND 		= 0;
    public static final int		FRIEND_STATUS_SEND 				= 1;
    public static final int		FRIEND_STATUS_INVITED 			= 2;
    public static final int		FRIEND_STATUS_FRIEND 			= 3;

    //Privacy
    public static final int		PRIVACY_PUBLIC 					= 0;
    public static final int		PRIVACY_FRIEND 					= 1;
    public static final int		PRIVACY_SELF 					= 2;

    //Identity
    public static final int		IDENTITY_GUEST 					= 0;
    public static final int		IDENTITY_OFFICIAL 				= 1;
    public static final int		IDENTITY_TRAVELER 				= 2;
    public static final int		IDENTITY_ADMIN 					= 4;

    //Comment Item Type for user
    public static final int		TYPE_FOOD						= 1;
    public static final int		TYPE_SCENE						= 0;

    //Equal Value
    public static final String	SPOT_IMAGE_COUNT 				= "spot_image_count";
    public static final String	SPOT_RECOGNITION_RESULT_IMAGE_COUNT = "spot_recognition_result_image_count";

    //Control Value
    public static final String	UPDATE_MY_WORK 					= "update_my_work";
    public static final String	UPDATE_DRAWER 					= "update_drawer";
    public static final String	UPDATE_CHAT_ICON 				= "update_chat_icon";
    public static final String	UPDATE_USER_INFO 				= "update_user_info";
    public static final String	UPDATE_GALLERY 					= "update_gallery";
    public static final String	UPDATE_STATUS 					= "update_status";

    /**
     * Sync type key and its values: cancel, cancel update and upload.
     */
    public static final String	SYNC_TYPE 						= "sync_type";
    public static final String	CANCEL 							= "cancel";
    public static final String	CANCEL_UPDATE 					= "cancel_update";
    public static final String	UPLOAD 							= "upload";
    public static final String	SIMPLE_URL 						= "simple_url";
    public static final String	UPDATE_CHAT_LIST 				= "update_chat_list";
    public static final String	UPDATE_CHAT_LIST_SELF			= "update_chat_list_self";
    public static final String	DATA							= "data";
    public static final String	INPUT							= "input";
    public static final String	INPUT_CONTENT 					= "input_content";

    //SQL Notification Data
    public static final int		NOTIFICATION_ID_DOWNLOAD 		= 0;
    public static final int		NOTIFICATION_ID_UPLOAD 			= 1;
    public static final int		NOTIFICATION_ID_MAP_GPS 			= 31002;
    public static final int		NOTIFICATION_ID_MESSAGE_RECEIVE = 3;
    public static final int		NOTIFICATION_ID_GENERAL_RECEIVE = 4;
    public static final int		NOTIFICATION_ID_FRIEND_REQUEST 	= 5;

    /**
     * New-notification kinds: comment 0, friend 1, guide 2.
     */
    public static final int		NOTIFICATION_NEW_COMMENT 		= 0;
    public static final int		NOTIFICATION_NEW_FRIEND 		= 1;
    public static final int		NOTIFICATION_NEW_GUIDE 			= 2;

    /**
     * NOTIFICATION_ID is the plain "id", the same text as ID.
     */
    public static final String	NOTIFICATION_ID 				= "id";
    public static final String	NOTIFICATION_DATA 				= "notification_data";
    /**
     * Push update action and notification extra keys.
     */
    public static final String	ACTION_PUSH_NOTIFICATION_UPDATE = "action_push_notification_update";
    public static final String	NOTI_FRIEND_RECEIVE 			= "noti_friend_receive";
    public static final String	NOTI_MESSAGE_RECEIVE 			= "noti_message_receive";
    public static final String	NOTI_NEW_COMMENT 				= "noti_new_comment";
    public static final String	NOTI_GENERAL_UPDATE_NUM 		= "notification_num";
    public static final String	NOTI_INVITING_UPDATE_NUM 		= "inviting_num";
    /**
     * Sound and interval settings keys.
     */
    public static final String	NOTI_SOUND_NOTICE_GNR 			= "noti_sound_notice_general";
    public static final String	NOTI_SOUND_NOTICE_MSG 			= "noti_sound_notice_message";
    public static final String	NOTI_TIME_INTERVAL 				= "noti_time_interval";

    /**
     * Chat extra keys. CHAT_TIME equals SQL_USER_CHAT_TIME.
     */
    public static final String	CHAT_MESSAGE 					= "chat_message";
    public static final String	CHAT_TIME 						= "chat_time";
    public static final String	CHAT_FROM_USER_ID 				= "chat_from_user_id";
    /**
     * Chat side values: left is 1 and right is 0, the reverse of declaration order.
     */
    public static final int		CHAT_LEFT_SIDE 					= 1;
    public static final int		CHAT_RIGHT_SIDE 				= 0;

    /**
     * Pending notification id key.
     */
    public static final String	NOTIFICATION_PENDING_ID 		= "notification_pending_id";

    //Rename or calculate
    public static final String	PLAY_TIME 						= "play_time";

    //URL AD
    public static final String	URL_AD							= "ad/";

    //URL prepare
    public static final String	API_DOMAIN_JINSHA 				= "https://app.example/jinsha/api/";
    public static final String	API_KEY 						= "YOUR_API_KEY";

    /**
     * Server path pieces. Pieces without a leading slash, such as these, append to a base ending
     * in a slash. Pieces with a leading slash follow a segment without one. For example, URL_USER
     * + id + URL_DOWNLOAD_GAME_INFORMATION gives "user/" + id + "/information".
     */
    public static final String	URL_GET_TOKEN 					= "get_token_user_id.php";
    public static final String	URL_APP_COVER 					= "appCoverImage";
    public static final String	URL_NEWS 						= "news";

    /**
     * These page paths already carry a query string, "?download=false", so further path segments
     * cannot be appended; extra parameters need "&".
     */
    public static final String	URL_PAGE_ACTIVITY_ZOO 			= "page/activity/GameTaipeizoo?download=false";
    public static final String	URL_PAGE_ACTIVITY_FES 			= "page/activity/GameJinsha?download=false";

    /**
     * Suffixes that start with a slash, meant to follow an id. URL_DOWNLOAD_GAME_INFORMATION and
     * URL_COMM_DOWNLOAD_USER_INFORMATION are both "/information".
     */
    public static final String	URL_DOWNLOAD_GAME_INFORMATION 	= "/information";
    public static final String	URL_DOWNLOAD_GAME_COMMENT 		= "/comments";
    public static final String	URL_UPDATE_GAME_COMMENT 		= "/update_comment";
    public static final String	URL_DOWNLOAD_USERS 				= "users";
    public static final String	URL_QR_CODE_USER_PREVIEW 		= "/page";
    public static final String	URL_QR_CODE_GUIDE_PREVIEW 		= "/preview";
    public static final String	URL_SEND_USER_CHAT_MESSAGE		= "/message";
    public static final String	URL_UPLOAD_USER_IMAGE		    = "/image";
    public static final String	URL_UPDATE_USER_INTRO		    = "/intro";
    public static final String	URL_UPDATE_USER_GAME_PRIVACY    = "/publicity";
    public static final String	URL_UPDATE_USER_GAME_RECOMMEND  = "/recommend";
    /**
     * URL_SPOT ends with a slash, so a spot id can be appended directly: "spots/" + id.
     */
    public static final String	URL_SPOT 						= "spots/";
    /**
     * Puzzle endpoint paths, written as relative paths without a leading slash.
     */
    public static final String	URL_PUZZLE_TEAM_JOIN 			= "puzzle/team/join";
    public static final String	URL_PUZZLE_TEAM_VIEW 			= "puzzle/team/build/view";
    public static final String	URL_PUZZLE_TEAM_FINISH_VIEW 	= "puzzle/team/finish/view";
    public static final String	URL_PUZZLE_TEAM_CREATE 			= "puzzle/team/create";
    public static final String	URL_PUZZLE_TEAM_PERSONAL_CREATE	= "puzzle/team/personal/create";
    public static final String	URL_PUZZLE_SCORE 				= "puzzle/user/score";
    public static final String	URL_PUZZLE_RECORD_UPDATE 		= "puzzle/record/update";
    public static final String	URL_PUZZLE_TEAM_CHECK 			= "puzzle/team/check";
    public static final String	URL_PUZZLE_TEAM_MEMBER_VIEW		= "puzzle/team/member/view";
    public static final String	URL_PUZZLE_LEADERBOARD 			= "puzzle/team/leaderboard";
    public static final String	URL_PUZZLE_PROGRESS_RECORD 		= "puzzle/user/progress/record";
    public static final String	URL_PUZZLE_PROGRESS_RESET 		= "puzzle/user/progress/reset";

    /**
     * Region list and update list paths.
     */
    public static final String	URL_DOWNLOAD_REGION_LIST 		= "countries_with_cities";
    public static final String	URL_DOWNLOAD_UPDATE 			= "update_list/new";

    /**
     * Guide listing and search paths.
     */
    public static final String	URL_DOWNLOAD_GUIDE 				= "guides";
    public static final String	URL_SEARCH_GUIDE 				= "search";
    public static final String	URL_DOWNLOAD_USER_FRIEND_FUNCTION_LIST = "/friend_function_list";

    /**
     * The download count suffix and two .php upload endpoints.
     */
    public static final String	URL_UPDATE_DOWNLOAD_TIMES 		= "/download_count";
    public static final String	URL_UPDATE_STAGE 				= "upload_game_stage_data.php";
    public static final String	URL_UPLOAD_GUIDE_ZIP 			= "upload_all_game_stage_data_zip.php";

    /**
     * Signup and login .php endpoints.
     */
    public static final String	URL_UPLOAD_FETCH_USER_ID_FB 	= "signup_login_fb.php";
    public static final String	URL_UPLOAD_FETCH_USER_ID_ACCOUNT = "signup_login_account.php";

    /**
     * Community suffixes with a leading slash, plus one .php endpoint and the user search path.
     */
    public static final String	URL_COMM_DOWNLOAD_USER_GUIDE 	= "/guides";
    public static final String	URL_COMM_DOWNLOAD_USER_INFORMATION = "/information";
    public static final String	URL_COMM_DOWNLOAD_NOTIFICATION_LIST = "/notification_list";
    public static final String	URL_COMM_DOWNLOAD_FOLLOWING_LIST 	= "/follow_list";
    public static final String	URL_COMM_DOWNLOAD_INVITING_LIST  	= "/invite_list";
    public static final String	URL_COMM_DOWNLOAD_FRIEND_LIST = "/friend_list";
    public static final String	URL_COMM_DOWNLOAD_GPS_FRIEND 		= "comm_download_gps_friend.php";
    public static final String	URL_COMM_DOWNLOAD_UPDATE_COUNT 		= "/uncheck_count";
    public static final String	URL_COMM_PULL_NOTIFICATION_UPDATE 	= "/background_notice_list";
    public static final String	URL_COMM_UPDATE_NOTIFICATION_STATUS = "/notification_status";
    public static final String	URL_COMM_FUNCTION_FRIEND 			= "/friend_method";
    public static final String	URL_COMM_FUNCTION_FOLLOW 			= "/follow_method";
    public static final String	URL_COMM_SEARCH_USER 				= "user/search";

    /**
     * Sync path.
     */
    public static final String	URL_SYNC 							= "sync";

    public static final String	PLAY_TIMES 							= "play_times";
    /**
     * PLAY_TIMES is a key that sits among paths. The signup and login paths carry a "_v2" suffix.
     */
    public static final String	URL_SIGNUP 							= "sign_v2";
    public static final String	URL_LOGIN 							= "login_v2";
    public static final String	URL_LOGIN_WITH_TOKEN				= "loginWithToken";
    public static final String	URL_TERMS_OF_PURCHASE 				= "TermsOfPurchase";
    public static final String	URL_FORGET_PASSWORD 				= "password/forget";
    public static final String	URL_UPDATE_PASSWORD 				= "update/password";
    public static final String	URL_UPDATE_EMAIL 					= "update/email";
    public static final String	URL_TRAVELER_SIGN_CLASS 			= "traveler_apply";
    public static final String	URL_TRAVELER_SIGN_FORM 				= "travelerApplyView";

    /**
     * Purchased item paths. The transfer path extends the purchased item path by one segment.
     */
    public static final String	URL_PURCHASED_ITEM 					= "purchased_item";
    public static final String	URL_PURCHASED_TRANSFER 				= "purchased_item/transfer";

    /**
     * Coupon check path.
     */
    public static final String	URL_COUPON_CHECK 					= "merchandise/coupon/check";

		/**
		 * Terms page path.
		 */
		public static final String	URL_EULA 							= "eula";

    /**
     * URL_USER ends with a slash, so it takes a user id next.
     */
    public static final String	URL_USER 							= "user/";

    /**
     * Voice record path.
     */
    public static final String	URL_GUIDE_SPOT_VOICE_RECORD					= "guide/spot/voice/record";

    /**
     * Version and download check paths.
     */
    public static final String	URL_CHECK_GUIDE_VERSION 			= "check/guide/version";
    public static final String	URL_CHECK_APK_VERSION 				= "app/version/check";
    public static final String	URL_DOWNLOAD_CHECK 					= "download/check";
    public static final String	URL_DOWNLOAD_ABOUT_CONTENT 			= "app/information";
    public static final String	URL_DOWNLOAD_SPONSOR_LIST 			= "sponsors";

    /**
     * URL_GUIDE ends with a slash, so it takes a guide id next.
     */
    public static final String	URL_GUIDE 							= "guide/";
    public static final String	URL_LATEST_MESSAGE 					= "latest_message";
    public static final String	URL_MESSAGE 						= "message";

    /**
     * FCM token update and visit and preview count paths.
     */
    public static final String	URL_FCM_TOKEN 						= "fcmToken/update";
    public static final String	URL_UPDATE_VISIT_COUNT 				= "visit_count";
    public static final String	URL_UPDATE_PREVIEW_COUNT 			= "preview_count";

    /**
     * Report path.
     */
    public static final String	URL_REPORT_ADD 						= "report/add";

    /**
     * Record deletion path.
     */
    public static final String	URL_DELETE_RECORD 					= "delete_record";

    /**
     * Error log upload path.
     */
    public static final String	URL_UPLOAD_ERROR_LOG 				= "upload_error_log";

    /**
     * Ticket check path. URL_TICKET_SET and URL_LOTTERY below start with a slash.
     */
    public static final String	URL_TICKET_CHECKS 					= "ticket_checks";

    public static final String	URL_TICKET_SET 						= "/ticket_set";

    public static final String	URL_LOTTERY 						= "/lottery";

    /**
     * Activity data paths.
     */
    public static final String	URL_ACTIVITY_LION_DATA 				= "activity/lion/data";
    public static final String	URL_ACTIVITY_DICE_GAME 				= "activity/dicegame/data";

    /**
     * URL_PAY ends with a slash, so URL_PAY + URL_PAYMENT_CREATE_ORDER_GUIDE gives
     * "pay/create_order".
     */
    public static final String	URL_PAY 							= "pay/";
    public static final String	URL_PAYMENT_CREATE_ORDER_GUIDE 		= "create_order";
    public static final String	URL_PAYMENT_COMPLETE_TRANSACTION 	= "order_success";

    /**
     * The privacy policy is a full absolute address, not a relative path, so it is used as is.
     */
    public static final String	URL_PRIVACY_POLICY 						= "https://app.example/jinsha/privacy";

    //Google Map
    public static final double	TOP_LAT											= 24.529445;
    /**
     * The bounding box edges in decimal degrees. TOP_LAT is above BOTTOM_LAT and RIGHT_LNG is east
     * of LEFT_LNG, so the box spans 24.529445 - 24.385033 = 0.144412 degrees of latitude and
     * 118.477638 - 118.209758 = 0.26788 degrees of longitude. A point is inside when both its
     * latitude and its longitude fall between the matching edges.
     */
    public static final double	LEFT_LNG										= 118.209758;
    public static final double	BOTTOM_LAT										= 24.385033;
    public static final double	RIGHT_LNG										= 118.477638;
    /**
     * GPS use kinds numbered 1 to 4. None uses 0.
     */
    public static final int		STAGE_CONSTRUCT_GPS_TYPE		= 1;
    public static final int		GAME_GOOGLE_MAP_GPS_TYPE				= 2;
    public static final int		STAGE_CONTENT_TARGET_PLACE_GPS_TYPE		= 3;
    public static final int		GAME_CUSTOM_GPS_TYPE					= 4;


    /**
     * Beacon marker key, the GPS detect range key and marker image names.
     */
    public static final String	BEACON    						= "beacon";

    public static final String	MARKER_GPS_DETECT_RANGE 		= "marker_gps_detect_range";

    public static final String	MARKER_BEACON_USER_IMAGE_NAME 	    = "player";
    public static final String	MARKER_BEACON_COMPLETE_IMAGE_NAME 	= "marker_complete";
    public static final String	MARKER_BEACON_UNCOMPLETE_IMAGE_NAME = "marker_uncomplete";

    /**
     * Pending-notification targets numbered 0 to 3.
     */
    public static final int		NOTI_PENDING_GUIDE_INFO 		= 0;

    public static final int		NOTI_PENDING_NOTI_LIST 			= 1;
    public static final int		NOTI_PENDING_USER_INFO 			= 2;
    public static final int		NOTI_PENDING_INVITING_LIST 		= 3;

    /**
     * Filter names in camelCase.
     */
    public static final String	STAGE_FILTER 							= "stageFilter";
    public static final String	MY_FILTER 							= "myFilter";
    public static final String	TRAVEL_FILTER 							= "travelFilter";
    public static final String	INTEGRATED_FILTER 						= "integratedFilter";
    public static final String	MONTH_FILTER 							= "monthFilter";
    /**
     * Cover keys.
     */
    public static final String	COVER_URL 								= "cover_url";
    public static final String	COVER_REQUEST 							= "cover_request";
    public static final String	COVER_VERSION 							= "cover_version";
    public static final String	COVER_SWITCH 							= "cover_switch";
    /**
     * TRAVEL_ID, GUIDE_ID and INTEGRATED_ID hold one value, 5210, so comparing against any of them
     * gives the same answer.
     */
    public static final int		TRAVEL_ID				= 5210;
    public static final int		GUIDE_ID				= 5210;
    public static final int		INTEGRATED_ID 				= 5210;
    /**
     * Type keys for dead, follow and friend functions.
     */
    public static final String	DEAD_TYPE 								= "dead_type";
    public static final String	FOLLOW_FUNCTION_TYPE 					= "follow_function_type";
    public static final String	FRIEND_FUNCTION_TYPE = "friend_function_type";
    /**
     * Dice keys. DICE_RESULT_SCORE_SPECIAL_ARRAY holds an array, while DICE_RESULT_SCORE_SPECIAL
     * holds one value.
     */
    public static final String	DICES = "dices";
    public static final String	DICE_COUNT = "dice_count";
    public static final String	DICE_NAME = "dice_name";
    public static final String	DICE_NUM = "dice_num";
    public static final String	DICE_RESULT = "dice_result";
    public static final String	DICE_RESULT_SCORE = "dice_result_score";
    public static final String	DICE_RESULT_SCORE_BASIC = "dice_result_score_basic";
    public static final String	DICE_RESULT_SCORE_SPECIAL = "dice_result_score_special";
    public static final String	DICE_SCORE = "dice_score";
    public static final String	DICE_RESULT_SCORE_SPECIAL_ARRAY = "dice_result_score_special_array";

    /**
     * Storage bucket addresses. The guide, guide pop and user folders each extend URL_S3_IP by one
     * folder segment ending in a slash.
     */
    public static final String	URL_S3_IP 								= "https://s3-ap-northeast-1.amazonaws.com/example-guide-storage/";
    public static final String	URL_S3_GUIDE 							= "https://s3-ap-northeast-1.amazonaws.com/example-guide-storage/guide_zip/";
    public static final String	URL_S3_GUIDE_POP 						= "https://s3-ap-northeast-1.amazonaws.com/example-guide-storage/guide/";
    public static final String	URL_S3_IMAGE_1 							= "https://s3-ap-northeast-1.amazonaws.com/example-guide-storage/user/";
    /**
     * URL_S3_IMAGE_2 starts with a slash and URL_S3_IMAGE_3 is a ".jpg" extension. Joining
     * URL_S3_IMAGE_1 + a + URL_S3_IMAGE_2 + b + URL_S3_IMAGE_3 gives a path ending in
     * "a/user_b.jpg".
     */
    public static final String	URL_S3_IMAGE_2 							= "/user_";
    public static final String	URL_S3_IMAGE_3 							= ".jpg";
    /**
     * Camera source flag key.
     */
    public static final String	FROM_CAMERA 							= "from_camera";
    /**
     * Guide keys. GUIDE_IMG's text is "guide_image", while SQL_GUIDE_IMAGE_URL is a separate
     * field.
     */
    public static final String	GUIDE_INTRO = "guide_intro";
    public static final String	GUIDE_IMG = "guide_image";
    public static final String	GUIDE_SMALL_IMG = "guide_small_image";
    public static final String	GUIDE_MEDIUM_IMG = "guide_medium_image";
    public static final String	GUIDE_POP_URL = "guide_pop_url";
    public static final String	GUIDE_ZIP = "guide_zip";
    public static final String	GUIDE_ZIP_VERSION = "guide_zip_version";
    public static final String	GUIDE_MAP_URI = "map_uri";
    public static final String	GUIDE_MAP_URL = "map_url";
    public static final String	GUIDE_UPDATE_TIME = "guide_update_time";
    public static final String	GUIDE_POP_VERSION = "guide_pop_version";
    public static final String	GUIDE_INDOOR_OR_OUTDOOR = "guide_indoor_or_outdoor";
    /**
     * Guide download and language record keys.
     */
    public static final String	GUIDE_DOWNLOAD_ID = "guide_download_id";
    public static final String	GUIDE_DOWNLOAD_COUNT = "guide_download_count";
    public static final String	GUIDE_DOWNLOAD_DATA_ID = "guide_download_data_id";
    public static final String	GUIDE_LANGUAGE_DATA = "guide_language_data";
    public static final String	GUIDE_LANGUAGE_DATA_ID = "guide_language_data_id";
    public static final String	GUIDE_SPOT_VOICE_CHECK = "guide_spot_voice_check";
    /**
     * Deleted guide record keys.
     */
    public static final String	DELETE_GUIDE_RECORD_DATA_ID = "delete_guide_record_data_id";
    public static final String	DELETE_GUIDE_RECORD_TIME = "delete_guide_record_time";

    /**
     * Detection and stage keys. STAGE_LONG equals SQL_STAGE_LONG and STAGE_NAME equals
     * SQL_STAGE_NAME.
     */
    public static final String	DETECT_FINISHED_SPOT 					= "detect_finished_spot";
    public static final String	IGNORE_LOCATION 						= "ignore_location";
    public static final String	STAGE_LONG 								= "stage_long";
    public static final String	STAGE_NAME 								= "stage_name";
    public static final String	CORNER_MAP 								= "corner_map";
    public static final String	GUIDE_MODE 						= "guide_mode";
    public static final String	STAGE_FOR_DETECTION						= "stage_for_detection";
    public static final String	MARKER_GPS_LONG 						= "marker_gps_long";
    public static final String	MARKER_GPS_LAT							= "marker_gps_lat";
    /**
     * MARKER_DISTANCE and DISTANCE are both "distance".
     */
    public static final String	MARKER_DISTANCE							= "distance";
    /**
     * Map pixel coordinate keys.
     */
    public static final String	MAP_X 					= "map_x";
    public static final String	MAP_Y 					= "map_y";
    /**
     * Map source texts. "general" equals GENERAL and "month" equals MONTH, so these keys cannot be
     * told apart from those.
     */
    public static final String	MAP_SOURCE_GENERAL 		= "general";
    public static final String	MAP_SOURCE_TRAVEL 		= "travel";
    public static final String	MAP_SOURCE_MONTH 		= "month";

    //GPS
    public static final String	LAT								= "Lat";
    /**
     * LAT and LONG start with a capital letter, unlike the lowercase GPS keys. GPS_LNG and
     * GPS_LONG are both "gps_long".
     */
    public static final String	LONG							= "Long";
    public static final String	GPS_LAT							= "gps_lat";
    public static final String	GPS_LNG							= "gps_long";
    public static final String	GPS_LONG						= "gps_long";
    public static final String	LOCATION						= "location";
    /**
     * Location hint and adjustment keys.
     */
    public static final String	LOCATION_HINT					= "location_hint";
    public static final String	DISTANCE						= "distance";
    public static final String	DISTANCE_ADJUST					= "distance_adjust";
    public static final String	SIGNAL_ADJUST					= "signal_adjust";
    /**
     * Radar position keys.
     */
    public static final String	RADAR_ID						= "radar_id";
    public static final String	RADAR_LAT						= "radar_lat";
    public static final String	RADAR_LONG						= "radar_long";

    //Geocoding
    public static final String	ADDRESS							= "address";
    /**
     * These texts match the field names of a public geocoding response: an address_components
     * array whose entries carry long_name and a types list. administrative_area_level_2 is a value
     * to look for inside types.
     */
    public static final String	ADDRESS_COMPONENTS				= "address_components";
    public static final String	ADMINISTRATIVE_AREA_LEVEL_2		= "administrative_area_level_2";
    public static final String	LONG_NAME						= "long_name";
    public static final String	TYPES							= "types";

    //Conversation
    public static final int		CONVERSATION_SHOW_TEXT_DIALOG 	= 0;
    /**
     * Conversation display modes 0 to 5. CONVERSATION_PERSON_ID_VOICE_OVER is 9 and is a person id
     * rather than a mode.
     */
    public static final int		CONVERSATION_SHOW_STAGE_DIALOG 	= 1;
    public static final int		CONVERSATION_SHOW_RIGHT_PERSON 	= 2;
    public static final int		CONVERSATION_PERSON_ID_VOICE_OVER = 9;
    public static final int		CONVERSATION_SHOW_SMALL_TEXT_DIALOG 	= 3;
    public static final int		CONVERSATION_SHOW_ALL_GONE 	= 4;
    public static final int		CONVERSATION_SHOW_MDSE_DIALOG 	= 5;


    /**
     * STAGE_LAT equals SQL_STAGE_LAT.
     */
    public static final String	STAGE_LAT 				= "stage_lat";
    public static final String	PREVIEW_THREAD 			= "preview_thread";
    public static final String	CONTENT 				= "content";
    /**
     * Login state keys.
     */
    public static final String	LOGIN_SKIP 				= "login_skip";
    public static final String	LOGIN_STATUS 			= "login_status";
    public static final String	LOGIN_TYPE 				= "login_type";

    //user view
    public static final String	FRIEND_ID 				= "friend_id";
    /**
     * User view keys: own and previous user ids.
     */
    public static final String	OWN_USER_ID 			= "own_user_id";
    public static final String	PRE_USER_ID 			= "pre_user_id";

    /**
     * Profile and count keys.
     */
    public static final String	BIRTHDAY				= "birthday";
    public static final String	NEW_INVITE_NUM 			= "new_invite_num";
    public static final String	NEW_NOTIFICATION_NUM 	= "new_notification_num";
    public static final String	NOTI_NEW_GUIDE 			= "noti_new_guide";

    /**
     * Contact keys. EMAIL equals FB_PERMISSION_EMAIL.
     */
    public static final String	PHONE					= "phone";
    public static final String	EMAIL					= "email";

    /**
     * STAGE_ID equals SQL_STAGE_ID.
     */
    public static final String	STAGE_ID				= "stage_id";
    public static final String	PASSWORD				= "password";

    /**
     * Spot language data and image list keys.
     */
    public static final String	SPOT_LANGUAGE_DATA_ID   = "spot_language_data_id";
    public static final String	GUIDE_SPOT_IMAGE_LIST	= "guide_spot_image_list";
    public static final String	COUNT 					= "count";
    public static final String	RECOMMEND 				= "recommend";
    public static final String	VIEW_ID 				= "view_id";

    /**
     * Location type and filter keys. GPS_FILTER's text is "GPSFilter" in mixed case.
     */
    public static final String	LOCATION_TYPE 			= "location_type";
    public static final String	ACTIONS 				= "actions";
    public static final String	DIR_FILTER 				= "dirFilter";
    public static final String	GPS_FILTER 				= "GPSFilter";

    //Travel Mode and Month Mode and Special Mode
    public static final String	TRAVEL							= "travel";
    /**
     * Mode texts. "month" equals MAP_SOURCE_MONTH.
     */
    public static final String	MONTH							= "month";
    public static final String	TRAVEL_INFO_JINSHA				= "travelinfo_jinsha";
    public static final String	TRAVEL_INFO_LIEYU				= "travelinfo_lieyu";

    //user_operator
    public static final String	PROFILE_PIC 			= "profile_pic";
    /**
     * Account linking keys.
     */
    public static final String	LANGUAGE				= "language";
    public static final String	FACEBOOK_ID				= "facebook_id";
    public static final String	FACEBOOK_LOGIN_TOKEN	= "facebook_login_token";
    public static final String	FB_ID					= "fb_id";
    /**
     * Permission names requested from a login provider. "email" equals EMAIL.
     */
    public static final String	FB_PERMISSION_EMAIL		= "email";
    public static final String	FB_PERMISSION_BUSINESS_MANAGEMENT = "business_management";
    public static final String	GOOGLE_ID				= "google_id";
    /**
     * Token key for a cross-site request forgery token.
     */
    public static final String	CSRF_TOKEN				= "csrf_token";

    /**
     * Notification id array key.
     */
    public static final String	NOTIFICATION_ID_ARRAY 	= "notification_id_array";

    //map
    public static final int		INTENT_MAP_RANKING 		= 3;
    /**
     * Map-related intent codes: 1 to the AR camera, 2 image capture, and 3 for ranking
     * (INTENT_MAP_RANKING).
     */
    public static final int		INTENT_GAME_GOOGLE_MAP_TO_GAME_ARCAMERA 		= 1;
    public static final int		INTENT_CAMERA_IMAGE_CAPTURE 		= 2;
    /**
     * A local asset page. WebView resolves the android_asset path to the APK's assets folder.
     */
    public static final String	MAP_URL 				= "file:///android_asset/googlemaps.html";
    /**
     * DOWNSAMPLE has the same text as the MAP_DOWNSAMPLE_FOLDER_PATH segment, minus the slashes.
     */
    public static final String	DOWNSAMPLE 				= "downSample";

    /**
     * Settings and spot language keys.
     */
    public static final String	SETTING 				= "setting";

    public static final String	SPOT_LANGUAGE_DATA 		= "spot_language_data";

    /**
     * Ad keys.
     */
    public static final String	AD 						= "ad";
    public static final String	AD_PREVIEW 				= "ad_preview";
    public static final String	AD_URL 					= "ad_url";
    public static final String	AD_IMAGE 				= "ad_image";
    public static final String	AD_NAME 				= "ad_name";
    public static final String	AD_COVER 				= "ad_cover";
    public static final String	AD_VISIT_RECORD_ID 		= "ad_visit_record_id";
    public static final String	AD_DESCRIPTION			= "ad_description";
    public static final String	CAPTION					= "caption";
    public static final String	AD_LOCATION_PRIORITY	= "ad_location_priority";
    public static final String	AD_LOCATION				= "ad_location";
    /**
     * Ad placements numbered 0 to 3: preview, cover, map and timer.
     */
    public static final int		AD_LOCATION_PREVIEW		= 0;
    public static final int		AD_LOCATION_COVER		= 1;
    public static final int		AD_LOCATION_MAP			= 2;
    public static final int		AD_LOCATION_TIMER		= 3;
    public static final String	BANNERS					= "banners";

    /**
     * Country and city keys. The _ENG variants hold a separate name field.
     */
    public static final String	COUNTRY_ID 				= "country_id";
    public static final String	COUNTRY_LIST 			= "country_list";
    public static final String	COUNTRY_NAME 			= "country_name";
    public static final String	COUNTRY_NAME_ENG 		= "country_name_eng";
    public static final String	CITY_LIST 				= "city_list";
    public static final String	CITY_ID 				= "city_id";
    public static final String	CITY_NAME 				= "city_name";
    public static final String	CITY_NAME_ENG 			= "city_name_eng";

    /**
     * Combine keys: the texts item1 and item2 name the inputs and item3 names the result.
     */
    public static final String	COMBINE_ITEM_ONE_ID 			= "item1_id";
    public static final String	COMBINE_ITEM_ONE_ATTRIBUTE_ID 	= "item1_attribute_id";
    public static final String	COMBINE_ITEM_TWO_ID 			= "item2_id";
    public static final String	COMBINE_ITEM_TWO_ATTRIBUTE_ID 	= "item2_attribute_id";
    public static final String	COMBINE_ITEM_RESULT_ID 			= "item3_id";

    /**
     * Generic text keys.
     */
    public static final String	TITLE 					= "title";
    public static final String	DESCRIPTION 			= "description";
    public static final String	SUMMARY 				= "summary";
    public static final String	MESSAGE 				= "message";
    public static final String	NOTICE 					= "notice";

    /**
     * Function and search keys.
     */
    public static final String	FUNCTION_TYPE			= "function_type";

    public static final String	SEARCH_TYPE				= "search_type";
    public static final String	SEARCH_QUERY			= "search_query";

    /**
     * Arrival and id-array keys.
     */
    public static final String	LOCATION_ARRIVED 		= "location_arrived";

    public static final String	FOLLOW_ID_ARRAY 		= "follow_id_array";

    public static final String	ACCOUNT 				= "account";

    public static final String	INVITE_ID_ARRAY 		= "invite_id_array";

    /**
     * Mode, start time and sub-type keys.
     */
    public static final String	ID_NUMBER 				= "id_number";

    public static final String	MODE					= "mode";
    public static final String	START_TIME 				= "start_time";
    public static final String	TYPE_SUB				= "type_sub";

    public static final String	PICTURE					= "picture";

    /**
     * A preference or record key in snake_case.
     */
    public static final String	TARGET_29_FILE_SPACE_TRANSFER_RECORD 	= "target_29_file_space_transfer_record";

    /**
     * Connectivity check steps 0 to 2: request, response, pass.
     */
    public static final int		CHECK_CONNECTIVITY_REQUEST 				= 0;
    public static final int		CHECK_CONNECTIVITY_RESPONSE 			= 1;
    public static final int		CHECK_CONNECTIVITY_PASS 				= 2;

    /**
     * Game and route keys.
     */
    public static final String	GAME 					= "game";

    public static final String	MAP_ROUTE 				= "map_route";
    public static final String	ROUTE_ID 				= "route_id";
    public static final String	ROUTE 					= "route";

    /**
     * Team keys.
     */
    public static final String	TEAM_CODE 				= "team_code";
    public static final String	TEAM_TIME 				= "team_time";
    public static final String	TEAM_SCORE 				= "team_score";

    //Community check
    public static final int		TYPE_FRIEND_SEARCH 		= 0;
    /**
     * Community search kinds 0 to 2: friend, follow, invite.
     */
    public static final int		TYPE_FOLLOW_SEARCH 		= 1;
    public static final int		TYPE_INVITE_SEARCH 		= 2;
    /**
     * Post and sharing keys.
     */
    public static final String	SOURCE 					= "source";
    public static final String	POST_ID 				= "post_id";
    public static final String	REPLY 					= "reply";
    public static final String	COMMENT_MESSAGE 		= "comment_message";
    public static final String	SHARE 					= "share";
    public static final String	SHARE_CODE 				= "share_code";
    public static final String	FAVORITES 				= "favorites";
    public static final String	PUBLISHER 				= "publisher";
    public static final String	CREATED 				= "created";
    public static final String	CREATED_TIME 			= "created_time";

    //AR Check Result
    public static final int		STAGE_FAIL = 3;
    /**
     * AR result codes: complete 2, fail 3, reward 201.
     */
    public static final int		STAGE_COMPLETE = 2;
    public static final int		GAME_REWARD_AR = 201;

    //Result Message
    public static final String	POSITION 				= "position";
    /**
     * Failure texts. FAIL_FB_EXIST's text is "fail_facebook_exist".
     */
    public static final String	FAIL 					= "fail";
    public static final String	FAIL_ACCOUNT_EXIST 		= "fail_account_exist";
    public static final String	FAIL_COLUMN 			= "fail_column";
    public static final String	FAIL_EMAIL_EXIST 		= "fail_email_exist";
    public static final String	FAIL_EXIST 				= "fail_exist";
    public static final String	FAIL_FB_EXIST 			= "fail_facebook_exist";
    public static final String	FAIL_NOT_MATCH 			= "fail_not_match";
    public static final String	FAIL_VALUE_INVALID 		= "fail_value_invalid";
    /**
     * Return keys in capitalized camel case. JSON lookups are case-sensitive, so "rtncode" would
     * not match.
     */
    public static final String	RTN_CODE 				= "RtnCode";
    public static final String	RTN_DATA 				= "RtnData";
    public static final String	RTN_DATA_VERSION 		= "RtnDataVersion";
    public static final String	RTN_MESSAGE 			= "RtnMessage";

    //Other single fix
    public static final int		DOWNLOAD_ID_GAMEDOWNLOAD		= 1;
    /**
     * Download update count key.
     */
    public static final String	DOWNLOAD_UPDATE_COUNT 			= "download_update_count";

    /**
     * resultCode is camelCase, unlike RESULT "result".
     */
    public static final String	RESULT_CODE 			= "resultCode";

    /**
     * Multiplication symbol text.
     */
    public static final String	MULTIPLY_SYMBOL 		= "*";

    //Create Game
    public static final int		CREATE_GAMES 					= 0;
    /**
     * CREATE_GAMES and CREATE_FIRST_TIME are both 0. The refresh flags 0 and 1 form their own
     * group.
     */
    public static final int		CREATE_FIRST_TIME 				= 0;
    public static final int		CREATE_HAVE_TEMP_DATA 			= 1;
    public static final int		CREATE_ANOTHER_STAGE 			= 2;
    public static final int		CREATE_EDIT_STAGE 				= 3;
    public static final int		CREATE_RECEIVE_IMAGE_SINGLE 	= 4;
    public static final int		CREATE_RECEIVE_IMAGE_MULTIPLE 	= 5;
    public static final int		CREATE_NOT_REFRESH 				= 0;
    public static final int		CREATE_REFRESH 					= 1;

    //Game Data Status
    public static final int		GAME_DATA_STATUS_NO_GAME 		= 0;
    /**
     * Game data states: none 0, present 1, newer version 2.
     */
    public static final int		GAME_DATA_STATUS_HAVE_GAME 		= 1;
    public static final int		GAME_DATA_STATUS_HAVE_GAME_NEW_VERSION = 2;

    //Game Review Button
    public static final int		GAME_REVIEW_BUTTON_ALL_CLICKABLE 	= 0;
    /**
     * Review button states: all clickable 0, all disabled 1, then on/off pairs for time (2, 3) and
     * sequence (4, 5).
     */
    public static final int		GAME_REVIEW_BUTTON_ALL_DISCLICKABLE = 1;
    public static final int		GAME_REVIEW_BUTTON_CHANGE_TIME_ON 	= 2;
    public static final int		GAME_REVIEW_BUTTON_CHANGE_TIME_OFF 	= 3;
    public static final int		GAME_REVIEW_BUTTON_SEQUENCE_ON 		= 4;
    public static final int		GAME_REVIEW_BUTTON_SEQUENCE_OFF 	= 5;

    //Store
    public static final String	STORE 					= "store";
    /**
     * Store keys, with five numbered store slots.
     */
    public static final String	STORE_NAME 				= "store_name";
    public static final String	STORE_IMAGE 			= "store_image";
    public static final String	STORE_INTRO 			= "store_intro";
    public static final String	STORE_ADDRESS 			= "store_address";
    public static final String	STORE_PHONE 			= "store_phone";
    public static final String	STORE_INVOICE 			= "store_invoice";
    public static final String	STORE_TEXT 				= "store_text";
    public static final String	STORE_ONE 				= "store_one";
    public static final String	STORE_TWO 				= "store_two";
    public static final String	STORE_THREE 			= "store_three";
    public static final String	STORE_FOUR 				= "store_four";
    public static final String	STORE_FIVE 				= "store_five";
    public static final String	BUSINESS_HOUR 			= "business_hour";
    public static final String	COOP_ID 				= "coop_id";
    /**
     * Store handler codes. Each _REC code is its base plus 5; for example
     * HANDLE_STORE_THREE_ACTIVITY is 333 and 333 + 5 = 338, HANDLE_STORE_THREE_ACTIVITY_REC.
     */
    public static final int		HANDLE_STORE_ONE_ACTIVITY 		= 331;
    public static final int		HANDLE_STORE_TWO_ACTIVITY 		= 332;
    public static final int		HANDLE_STORE_THREE_ACTIVITY 	= 333;
    public static final int		HANDLE_STORE_FOUR_ACTIVITY 		= 334;
    public static final int		HANDLE_STORE_FIVE_ACTIVITY 		= 335;
    public static final int		HANDLE_STORE_ONE_ACTIVITY_REC 	= 336;
    public static final int		HANDLE_STORE_TWO_ACTIVITY_REC 	= 337;
    public static final int		HANDLE_STORE_THREE_ACTIVITY_REC = 338;
    public static final int		HANDLE_STORE_FOUR_ACTIVITY_REC 	= 339;
    public static final int		HANDLE_STORE_FIVE_ACTIVITY_REC 	= 340;

    //Exhibitor
    public static final String	EXHIBITOR_DATA 			= "exhibitor_data";
    /**
     * Exhibitor keys.
     */
    public static final String	EXHIBITOR_ID 			= "exhibitor_id";
    public static final String	EXHIBITOR_NAME 			= "exhibitor_name";
    public static final String	EXHIBITOR_REGION 		= "exhibitor_region";
    public static final String	EXHIBITOR_REGION_COLOR 	= "exhibitor_region_color";
    public static final String	EXHIBITOR_TYPE 			= "exhibitor_type";

    //Rank and Record
    public static final String	RANK 					= "rank";
    /**
     * Rank, record and state flag keys.
     */
    public static final String	RANK_ID 				= "rank_id";
    public static final String	RANK_TYPE 				= "rank_type";
    public static final String	RECORD 					= "record";
    public static final String	RECORDS 				= "records";
    public static final String	IS_RANK_TOP 			= "is_rank_top";
    public static final String	IS_HIGH_BONUS 			= "is_high_bonus";
    public static final String	IS_ARRIVED 				= "is_arrived";
    public static final String	IS_DISABLED 			= "is_disabled";
    public static final String	IS_DOWNLOAD 			= "is_download";
    public static final String	IS_HTML 				= "is_html";
    public static final String	CONTINUE_GAME 			= "continue_game";
    public static final String	TOUR_RATING_ID 			= "tour_rating_id";
    public static final String	STATE 					= "state";
    public static final String	AUTO_PLAY 				= "auto_play";
    public static final String	DIRECT_TRIGGER 			= "direct_trigger";

    //Orientation
    public static final String	ORIENTATION_RESET 		= "orientation_reset";
    /**
     * Axis keys as single uppercase letters.
     */
    public static final String	ORIENTATION_X 			= "X";
    public static final String	ORIENTATION_Y 			= "Y";
    public static final String	ORIENTATION_Z 			= "Z";

    //Tutorial
    public static final String	TUTORIAL_PREFERENCES 			= "tutorial_preferences";
    /**
     * Tutorial seen-flags.
     */
    public static final String	TUTORIAL_CHECK_DICE_GAME 		= "tutorial_check_dice_game";
    public static final String	TUTORIAL_CHECK_GAME_HOME 		= "tutorial_check_game_home";
    public static final String	TUTORIAL_CHECK_GUIDE_MAP 		= "tutorial_check_guide_map";
    public static final String	DIRECT_MODE_TUTORIAL_INDOOR 	= "direct_mode_tutorial_indoor";
    public static final String	DIRECT_MODE_TUTORIAL_OUTDOOR_GPS = "direct_mode_tutorial_outdoor_gps";

    /**
     * All members are static, so an instance carries no state. The public no-argument constructor
     * lets code create one, but doing so adds nothing.
     */
    public Constant() {

    }

}
