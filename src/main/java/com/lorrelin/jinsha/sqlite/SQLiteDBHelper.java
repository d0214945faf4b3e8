/*
 * Creates, versions and migrates the app's SQLite database through one shared SQLiteOpenHelper. On
 * a brand-new file the framework calls onCreate, which runs a chain of private helpers; each
 * helper issues CREATE TABLE IF NOT EXISTS statements for one group of tables. When the stored
 * schema version is older than VERSION, onUpgrade runs inside one transaction. For known versions
 * it applies the ALTER TABLE steps from that version forward and then reruns onCreate to add
 * missing tables. For any other version it drops most tables and rebuilds them. GetColumns and
 * join are static utilities that read a table's column names and glue strings together without
 * touching the helper's state.
 */
package com.lorrelin.jinsha.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only schema logic. SQLiteOpenHelper opens the file lazily and, on the first request for a
 * readable or writable database, compares the file's stored version with VERSION to decide whether
 * onCreate or onUpgrade runs.
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {
    /**
     * Schema version written into the database file. Raising it makes the framework call onUpgrade
     * on existing installs, with oldVersion set to the stored number. Each raise therefore needs a
     * matching executeUpgradeVersion step and switch case, plus the same columns in the create
     * helpers, so that fresh and upgraded databases end up with identical tables.
     */
    private static final int VERSION = 62;

    /**
     * File name handed to the framework. Changing it makes the helper open a different, empty file
     * instead of migrating the existing one.
     */
    static final String db_name = "lorrelin_database.db";

    /**
     * Cached instance returned by getInstance. Once set it is never cleared, so it lives as long
     * as the process.
     */
    private static SQLiteDBHelper mInstance;

    /**
     * Set only by the private constructor, where it receives the application context; helpers
     * built through the public constructor leave it null.
     */
    Context mContext;

    /**
     * Returns the shared helper, building it on the first call. The application context is stored
     * so the instance does not hold on to whichever Activity or Service asked first. Any context
     * passed on later calls is ignored, because the cached instance is returned unchanged.
     */
    public static SQLiteDBHelper getInstance(final Context context) {
        if (mInstance == null) mInstance = new SQLiteDBHelper(context.getApplicationContext(), db_name);

        return mInstance;
    }

    /**
     * Private, so that outside callers obtain the default file name and VERSION only through
     * getInstance.
     */
    private SQLiteDBHelper(final Context context, final String name) {
        // Delegates with a null cursor factory, which makes the framework fall back to its default
        // cursor type.
        this(context, name, null, VERSION);

        // Assigned after the delegate call because Java requires this(...) to be the constructor's
        // first statement.
        this.mContext = context;
    }

    /**
     * Lets a caller choose any file name and version. It does not set mContext and is independent
     * of the cached instance, so it can create a second helper on the same file.
     */
    public SQLiteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The base constructor only records its arguments; no file is opened until a database is
        // first requested.
        super(context, name, factory, version);
    }

    /**
     * Runs for a brand-new file and is also called at the end of every onUpgrade path. Every
     * statement uses IF NOT EXISTS, so running it on an existing database only adds missing tables
     * and leaves existing ones, and their columns, untouched. No table declares a foreign key, so
     * the call order below does not affect whether creation succeeds.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createUserDataDB(db);

        // Game, stage and per-type content tables, followed by their temp_ counterparts and the
        // per-user stage record.
        createGameStageDataDB(db);
        createGameStageTempDataDB(db);
        createGameStageContentDataDB(db);
        createGameStageContentTempDataDB(db);
        createUserGameStageRecordDB(db);

        // Lookup, social, chat, ibeacon_data, shop, payment and purchase tables.
        createOtherDataDB(db);
        createCommunityDataDB(db);
        createChatListDB(db);
        createIbeaconDataDb(db);
        createMerchandiseDataDb(db);
        createStoreDataDb(db);
        createPaymentInfoDataDb(db);
        createPurchaseHistoryDataDb(db);

        // map_marker is created here already carrying marker_gps_detect_range, the column that
        // older files receive through executeUpgradeVersion58.
        createMapDataDb(db);
        createAdvertisementDataDb(db);

        // Schedule tables plus the spot and ad visit logs; none of these tables is listed in
        // dropAllDbTable.
        createScheduleDataDb(db);
        createSpotVisitRecordDataDB(db);
        createAdVisitRecordDataDB(db);

        createActivityDataDB(db);

        createGuideLanguageDataDB(db);
        createSpotLanguageDataDB(db);

        createExhibitorsDataDB(db);

        createDeleteRecordDataDB(db);
        createGuideDownloadData(db);

        createTicketData(db);

        createSpotPreviewRecordDataDB(db);
        createTourRatingDataDB(db);
        // The puzzle tables already include the columns added by steps 59 and 60, so a fresh
        // puzzle_data matches an upgraded one column for column.
        createPuzzleDataDB(db);

        createPurchasedItemData(db);
        createCouponData(db);
        // createCornerMapData is public, so it can also be called outside this path; once the
        // table exists, further calls do nothing.
        createCornerMapData(db);
    }

    // 取得table的column名稱，查詢失敗時回傳null
    public static List<String> GetColumns(SQLiteDatabase db, String tableName) {
        // Returns the column names of tableName in table order, or null if the query throws, for
        // example when the table does not exist. The names come from the cursor's header rather
        // than from data rows, so an empty table still yields its full column list. Callers have
        // to handle the null result.
        List<String> ar = null;
        Cursor c = null;
        try {
            // LIMIT 1 caps the cursor at one row, since only the header is read. The table name is
            // concatenated straight into the SQL, so it must be a bare table identifier.
            c = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (c != null) {
                // Copies into an ArrayList because Arrays.asList is a fixed-size view backed by
                // the array; the copy can grow and shrink.
                ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } catch (Exception e) {
            // The table name serves as the log tag. ar is still null at this point, so the method
            // returns null.
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the query succeeded or threw.
            if (c != null)
                c.close();
        }
        return ar;
    }

    /**
     * Concatenates the list items with delimiter between neighbours and nothing before the first
     * or after the last item. Example: ["id","name","age"] with ", " gives "id, name, age". A
     * one-item list gives that item alone, and an empty list gives an empty result. A null list
     * throws NullPointerException at size(), so a null from GetColumns cannot be passed in
     * directly.
     */
    public static String join(List<String> r, String delimiter) {
        StringBuilder sb = new StringBuilder();
        int size = r.size();
        for (int i = 0; i < size; i++) {
            // The delimiter is added before every element except index 0, which keeps it off both
            // ends.
            if (i != 0)
                sb.append(delimiter);
            // A null element is written as the four characters null, because StringBuilder appends
            // a null String that way.
            sb.append(r.get(i));
        }
        return sb.toString();
    }

    /**
     * Called by the framework when the stored version is below VERSION; oldVersion is the file's
     * number and newVersion is VERSION. Each case runs, in order, every migration step from
     * oldVersion up to the last one, then calls onCreate to add tables introduced since that
     * version. Trace for oldVersion 59 and newVersion 62: steps 59, 60 and 61 run, then onCreate.
     * Versions without a case go through a full drop and rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same version pair is also logged after commit and at the end, so logcat shows how
        // far the upgrade got.
        Log.i("DB upgrade start",Integer.toString(oldVersion) + " to " + Integer.toString(newVersion) );
        if (newVersion > oldVersion) {
            // Every ALTER, DROP and CREATE in the switch shares this one transaction. Nothing is
            // committed unless setTransactionSuccessful is reached.
            db.beginTransaction();
            // The cases do not fall through; each spells out its whole chain. Adding a new step
            // therefore means appending it to every case, and adding a case for the version being
            // retired.
            switch (oldVersion) {
                // Step names mean "upgrade from": executeUpgradeVersion58 moves a version 58 file
                // to 59, and so on, with step 61 reaching the current 62.
                case 58:
                    executeUpgradeVersion58(db);
                    executeUpgradeVersion59(db);
                    executeUpgradeVersion60(db);
                    executeUpgradeVersion61(db);
                    // onCreate runs after the ALTERs. Tables that did not exist in the old file
                    // are created now, while tables that did exist keep the columns just added to
                    // them.
                    onCreate(db);
                    break;
                case 59:
                    executeUpgradeVersion59(db);
                    executeUpgradeVersion60(db);
                    executeUpgradeVersion61(db);
                    onCreate(db);
                    break;
                case 60:
                    executeUpgradeVersion60(db);
                    executeUpgradeVersion61(db);
                    onCreate(db);
                    break;
                case 61:
                    executeUpgradeVersion61(db);
                    onCreate(db);
                    break;
                default:
                    // Any version without a migration chain, such as one below 58, loses every
                    // listed table, including user_data because true is passed. onCreate then
                    // rebuilds them empty.
                    dropAllDbTable(db, true);
                    onCreate(db);
                    break;
            }

            // Marks the work for commit, and endTransaction then commits it; ending without this
            // mark rolls back every statement issued since beginTransaction.
            db.setTransactionSuccessful();
            Log.i("DB upgrade success",Integer.toString(oldVersion) + " to " + Integer.toString(newVersion) );
            db.endTransaction();
        } else {
            // When newVersion is not above oldVersion, nothing is altered or dropped; onCreate
            // only adds tables that are missing.
            onCreate(db);
        }
        Log.i("DB upgrade end",Integer.toString(oldVersion) + " to " + Integer.toString(newVersion) );
    }

    /**
     * Drops each listed table if it is present. IF EXISTS makes every statement a no-op for a
     * table that an old file never had, so the sequence works on a file of any age. Tables that
     * onCreate builds but that are not listed here (instruction, chat_list, schedule_data,
     * schedule_event_data, spot_visit_record, ad_visit_record and stamp_record) keep their rows
     * and old columns, because onCreate skips existing tables.
     */
    private void dropAllDbTable(SQLiteDatabase db, boolean isClearUserData) {
        db.execSQL("DROP TABLE IF EXISTS content_type_boat");
        db.execSQL("DROP TABLE IF EXISTS content_type_dragon");
        db.execSQL("DROP TABLE IF EXISTS content_type_1");
        db.execSQL("DROP TABLE IF EXISTS content_type_move");
        db.execSQL("DROP TABLE IF EXISTS content_type_rumor");
        db.execSQL("DROP TABLE IF EXISTS content_type_wine");
        db.execSQL("DROP TABLE IF EXISTS content_type_voice");
        db.execSQL("DROP TABLE IF EXISTS conversation");

        db.execSQL("DROP TABLE IF EXISTS game_data");
        db.execSQL("DROP TABLE IF EXISTS game_stage_data");

        db.execSQL("DROP TABLE IF EXISTS temp_content_type_1");
        db.execSQL("DROP TABLE IF EXISTS temp_game_data");
        db.execSQL("DROP TABLE IF EXISTS temp_game_stage_data");

        // Only this drop depends on the flag. With false, user_data survives, while
        // user_game_stage_record below is dropped either way.
        if (isClearUserData) db.execSQL("DROP TABLE IF EXISTS user_data");
        db.execSQL("DROP TABLE IF EXISTS user_game_stage_record");

        db.execSQL("DROP TABLE IF EXISTS update_version");
        db.execSQL("DROP TABLE IF EXISTS language_type");
        db.execSQL("DROP TABLE IF EXISTS game_type");
        db.execSQL("DROP TABLE IF EXISTS friend_list");
        db.execSQL("DROP TABLE IF EXISTS follow_list");
        db.execSQL("DROP TABLE IF EXISTS notification_list");

        db.execSQL("DROP TABLE IF EXISTS ibeacon_data");
        db.execSQL("DROP TABLE IF EXISTS merchandise_data");
        db.execSQL("DROP TABLE IF EXISTS store_data");
        db.execSQL("DROP TABLE IF EXISTS payment_info_credit_card_data");
        db.execSQL("DROP TABLE IF EXISTS purchase_history_data");

        db.execSQL("DROP TABLE IF EXISTS map");
        db.execSQL("DROP TABLE IF EXISTS map_marker");

        db.execSQL("DROP TABLE IF EXISTS advertisement");

        db.execSQL("DROP TABLE IF EXISTS activity");
        db.execSQL("DROP TABLE IF EXISTS stamp");

        db.execSQL("DROP TABLE IF EXISTS guide_language_data");
        db.execSQL("DROP TABLE IF EXISTS spot_language_data");

        db.execSQL("DROP TABLE IF EXISTS exhibitors_data");

        db.execSQL("DROP TABLE IF EXISTS delete_guide_record_data");
        db.execSQL("DROP TABLE IF EXISTS guide_download_data");

        db.execSQL("DROP TABLE IF EXISTS ticket_data");

        db.execSQL("DROP TABLE IF EXISTS spot_preview_record");
        db.execSQL("DROP TABLE IF EXISTS tour_rating");
        db.execSQL("DROP TABLE IF EXISTS puzzle_data");
        db.execSQL("DROP TABLE IF EXISTS puzzle_item_data");
        db.execSQL("DROP TABLE IF EXISTS puzzle_record_data");
        db.execSQL("DROP TABLE IF EXISTS puzzle_word_pack_data");

        db.execSQL("DROP TABLE IF EXISTS purchased_item_data");
        db.execSQL("DROP TABLE IF EXISTS coupon_data");

        db.execSQL("DROP TABLE IF EXISTS corner_map_data");
    }

    /**
     * Moves a version 58 file forward by adding marker_gps_detect_range to map_marker. SQLite
     * fills existing rows with the default, here 0. ADD COLUMN fails with a duplicate-column error
     * if the column already exists, which is why each step must run only on files older than it,
     * as the switch in onUpgrade arranges.
     */
    private void executeUpgradeVersion58(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE map_marker ADD COLUMN marker_gps_detect_range double default 0 ");
    }

    /**
     * Adds the puzzle and map columns for files at version 59. Columns with a default give
     * existing rows that value; columns declared only as text, such as team_name or
     * story_before_title, read NULL in existing rows. map_type is NOT NULL, which SQLite permits
     * in ADD COLUMN only because a non-null default is supplied.
     */
    private void executeUpgradeVersion59(SQLiteDatabase db) {
        //puzzle
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN result_ar_check int default 0 ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN puzzle_finish int default 0 ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN puzzle_team_reset int default 0 ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN type int default 0 ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN team_name text ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN team_score text ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN team_time text ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN beginning_voice text ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN ending_voice text ");
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN ignore_location int default 0 ");

        // Existing puzzle items get spot_id -1 rather than 0, the same default createPuzzleDataDB
        // declares for new tables.
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN spot_id int default -1 ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN question_html text ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN answer_wrong_title text ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN answer_count int default 0 ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN solving_content text ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN is_html int default 0 ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN difficulty int default 0 ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN story_before_title text ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN story_before_content text ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN story_before_image text ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN story_after_title text ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN story_after_content text ");
        db.execSQL("ALTER TABLE puzzle_item_data ADD COLUMN story_after_image text ");

        //map
        db.execSQL("ALTER TABLE map ADD COLUMN map_type int NOT NULL DEFAULT 0 ");
    }

    /**
     * Single-column step for files at version 60; existing puzzle_data rows take the declared
     * default for team_clear_date.
     */
    private void executeUpgradeVersion60(SQLiteDatabase db) {
        //puzzle
        db.execSQL("ALTER TABLE puzzle_data ADD COLUMN team_clear_date text default '' ");
    }

    /**
     * Adds play-count and score columns: five to user_game_stage_record and six to
     * game_stage_data. The create helpers already declare all eleven, so after this step an
     * upgraded file and a fresh one carry the same columns. favorites has no default, so existing
     * stage rows hold NULL there.
     */
    private void executeUpgradeVersion61(SQLiteDatabase db) {
        //score
        db.execSQL("ALTER TABLE user_game_stage_record ADD COLUMN game_status int default 0 ");
        db.execSQL("ALTER TABLE user_game_stage_record ADD COLUMN is_arrived int default 0 ");
        db.execSQL("ALTER TABLE user_game_stage_record ADD COLUMN remain_count_normal int default 0 ");
        db.execSQL("ALTER TABLE user_game_stage_record ADD COLUMN remain_count_extra int default 0 ");
        db.execSQL("ALTER TABLE user_game_stage_record ADD COLUMN remain_count_total int default 0 ");

        db.execSQL("ALTER TABLE game_stage_data ADD COLUMN daily_extra_play_count int default 0 ");
        db.execSQL("ALTER TABLE game_stage_data ADD COLUMN is_high_bonus int default 0 ");
        db.execSQL("ALTER TABLE game_stage_data ADD COLUMN point int default 0 ");
        db.execSQL("ALTER TABLE game_stage_data ADD COLUMN score_threshold int default 0 ");
        db.execSQL("ALTER TABLE game_stage_data ADD COLUMN dice_count int default 0 ");
        db.execSQL("ALTER TABLE game_stage_data ADD COLUMN favorites text ");
    }

    /**
     * Delegates to the base class. The framework calls it each time the database is opened, after
     * any onCreate or onUpgrade has finished.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Delegates to the base close, which closes the open database. Because getInstance shares one
     * helper, this affects every holder of the instance; the next database request reopens the
     * file.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Creates the user profile table. It has no key column, so the schema itself does not limit it
     * to one row.
     */
    private void createUserDataDB(SQLiteDatabase db) {
        // Integer defaults are written as quoted strings. Because the columns are declared int,
        // they get integer affinity, and SQLite stores '-1' and '0' as the numbers -1 and 0.
        // user_birth is text and keeps '0000' as text.
        String script = "CREATE TABLE IF NOT EXISTS user_data (user_token text "
                + ",user_name text "
                + ",user_intro text "
                + ",user_image_uri text "
                + ",user_image text "
                + ",email text "
                + ",user_nickname text "
                + ",user_gender int default '-1'"
                + ",user_birth text default '0000'"
                + ",user_information_email_receive int default '0'"
                + ",is_valid int default '1'"
                + ",user_auth int default '-1'"
                + ",fb_id text"
                + ",account text"
                + ",gap_version int NOT NULL DEFAULT '0' "
                + ")";

        db.execSQL(script);
    }

    /**
     * Creates four tables: game_data, game_stage_data, conversation and instruction. The last two
     * refer to a game and stage through game_id and stage_id values; no constraint ties those
     * values to the other tables.
     */
    private void createGameStageDataDB(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and never reuses a value,
        // even after the highest row is deleted. Each _uri column is NOT NULL with the literal
        // text 'null_string' as default: an insert that omits the column stores that text, and an
        // explicit NULL makes the insert fail.
        String script1 = "CREATE TABLE IF NOT EXISTS game_data (id INTEGER PRIMARY KEY"
                + " AUTOINCREMENT"
                + " ,game_id int"
                + " ,user_id int "
                + " ,user_name text "
                + " ,user_image text "
                + " ,user_image_uri text "
                + " ,game_name text"
                + " ,game_img text"
                + " ,game_img_uri text NOT NULL DEFAULT 'null_string'"
                + " ,stage_num int"
                + " ,game_intro text"
                + " ,publicity int"
                + " ,game_region text"
                + " ,game_region_eng text DEFAULT NULL "
                + " ,game_small_img text"
                + " ,game_medium_img text"
                + " ,game_stage_image text"
                + " ,game_update_time text"
                + " ,stage_squence int"
                + " ,game_version int"
                + " ,guide_zip_version int default 0 "
                + " ,guide_pop_version int default 0 "
                + " ,game_sponsor int"
                + " ,game_stage_voice_check int"
                + " ,game_indoor_or_outdoor int"
                + " ,map_id text "
                + " ,language_id int "
                + " ,guide_zip text "
                + " ,guide_pop_url text "
                + " ,guide_mode text "
                + " ,game_type int "
                + ")";

        // Runs before script2; nothing in the schema links the two tables, so the order has no
        // effect on creation.
        db.execSQL(script1);

        // Already declares the six columns that executeUpgradeVersion61 adds, so fresh installs
        // never run that ALTER against this table. Rows are tied to a game only by the game_id
        // value.
        String script2 = " CREATE TABLE IF NOT EXISTS game_stage_data (id INTEGER PRIMARY KEY"
                + " AUTOINCREMENT"
                + " ,game_id int"
                + " ,stage_id int"
                + " ,spot_key_id int default 0"
                + " ,language_id int default 0"
                + " ,stage_name text"
                + " ,stage_intro text"
                + " ,stage_img text"
                + " ,stage_img_uri text NOT NULL DEFAULT 'null_string' "
                + " ,stage_long double"
                + " ,stage_lat double"
                + " ,stage_angle_x double"
                + " ,stage_angle_y double"
                + " ,stage_angle_z double"
                + " ,recognition_scene_img text"
                + " ,recognition_scene_img_uri text NOT NULL DEFAULT 'null_string'"
                + " ,recognition_result_img text"
                + " ,recognition_result_img_uri text NOT NULL DEFAULT 'null_string'"
                + " ,recognition_result_text text"
                + " ,stage_recognition_check int"
                + " ,content_check int"
                + " ,content_type int"
                + " ,content_type_id int"
                + " ,stage_voice_check int"
                + " ,stage_voice text"
                + " ,stage_voice_uri text"
                + " ,marker_id int NOT NULL DEFAULT 0"
                + " ,mdse_id int NOT NULL DEFAULT 0"
                + " ,location_type int NOT NULL DEFAULT 0"
                + " ,relation_guide_id int NOT NULL DEFAULT 0"
                + " ,spot_image_count int NOT NULL DEFAULT 0"
                + " ,spot_recognition_result_image_count int NOT NULL DEFAULT 0"
                + " ,spot_ar_type int NOT NULL DEFAULT 0"
                + " ,spot_ar_move_switch int NOT NULL DEFAULT 0"
                + " ,spot_video_id text "
                + " ,spot_video_preview_image_path text "
                + " ,spot_qrcode_text text "
                + " ,spot_address text "
                + " ,spot_type text "
                + " ,daily_extra_play_count int default 0 "
                + " ,is_high_bonus int default 0 "
                + " ,point int default 0 "
                + " ,score_threshold int default 0 "
                + " ,dice_count int default 0 "
                + " ,favorites text "
                + " ,item int "
                + ")";

        db.execSQL(script2);

        // conversation has no key. Lines for one stage are ordered by conversation_order, and
        // inserting the same line twice stores two rows.
        String script3 = "CREATE TABLE IF NOT EXISTS conversation ("
                + " game_id int"
                + ",stage_id int"
                + ",conversation_order int"
                + ",stage_position int"
                + ",person_id int"
                + ",person_image text"
                + ",person_image_uri text NOT NULL DEFAULT 'null_string' "
                + ",person_name text"
                + ",person_text text "
                + ")";

        db.execSQL(script3);

        // instruction_id is a plain int rather than a key, so SQLite does not check it for
        // uniqueness.
        String script4 = "CREATE TABLE IF NOT EXISTS instruction ("
                + " instruction_id int"
                + ",game_id int"
                + ",stage_id int"
                + " ,instruction_order int"
                + " ,instruction_image text"
                + " ,instruction_image_uri text NOT NULL DEFAULT 'null_string' "
                + ")";

        db.execSQL(script4);
    }

    /**
     * Stage progress records. id is a plain int rather than a primary key, so SQLite keeps its own
     * hidden rowid and accepts repeated id values.
     */
    private void createUserGameStageRecordDB(SQLiteDatabase db) {
        // The five status and count columns default to 0, the same values executeUpgradeVersion61
        // gives existing rows; stage_finish has no default and reads NULL until it is written.
        String script = "CREATE TABLE IF NOT EXISTS user_game_stage_record (id int "
                + ",game_id int"
                + ",stage_id int"
                + ",stage_visit_count int"
                + ",spot_key_id int"
                + ",stage_for_detection int default 0"
                + ",stage_answer_status int default 0"
                + ",game_status int default 0"
                + ",is_arrived int default 0"
                + ",remain_count_normal int default 0"
                + ",remain_count_extra int default 0"
                + ",remain_count_total int default 0"
                + ",stage_finish int"
                + ")";

        db.execSQL(script);
    }

    /**
     * Two temp_ tables holding a subset of the game_data and game_stage_data columns plus step and
     * order fields. Neither has a key, and apart from the NOT NULL defaults being absent, unset
     * columns simply read NULL.
     */
    private void createGameStageTempDataDB(SQLiteDatabase db) {
        String script1 = "CREATE TABLE IF NOT EXISTS temp_game_data (game_name text"
                + " ,game_img_uri text"
                + " ,game_step int"
                + " ,game_stage_step int"
                + " ,stage_squence int"
                + " ,publicity int"
                + " ,game_language int"
                + " ,game_type int "
                + " ,game_intro text"
                + ")";

        db.execSQL(script1);

        // Unlike game_stage_data, stage_img_uri and the recognition _uri columns here have no NOT
        // NULL rule or 'null_string' default, so they read NULL when omitted.
        String script2 = "CREATE TABLE IF NOT EXISTS temp_game_stage_data (stage_id int"
                + " ,stage_name text"
                + " ,stage_intro text"
                + " ,stage_img_uri text"
                + " ,stage_long double"
                + " ,stage_lat double"
                + " ,stage_angle_x double"
                + " ,stage_angle_y double"
                + " ,stage_angle_z double"
                + " ,recognition_scene_img_uri text"
                + " ,recognition_result_img_uri text"
                + " ,recognition_result_text text"
                + " ,stage_recognition_check int"
                + " ,content_check int"
                + " ,content_type int"
                + " ,content_type_id int"
                + " ,order_num int"
                + " ,stage_voice_check int"
                + " ,stage_voice text "
                + " ,item int "
                + ")";

        db.execSQL(script2);
    }

    /**
     * Creates one table per stage content type. Each keys its rows by content_type_id, which
     * matches the content_type_id column in game_stage_data by name only; the schema does not
     * enforce the link.
     */
    private void createGameStageContentDataDB(SQLiteDatabase db) {

        // In these tables each image text column is paired with an _uri column that defaults to
        // 'null_string' and rejects NULL.
        String script1 = "CREATE TABLE IF NOT EXISTS content_type_1 (content_type_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + " ,stage_content_text text "
                + " ,stage_content_image_uri text NOT NULL DEFAULT 'null_string'"
                + " ,stage_content_image text "
                + ")";

        db.execSQL(script1);

        // Seven image columns and their seven _uri partners, plus a background image pair.
        String script2 = "CREATE TABLE IF NOT EXISTS content_type_rumor (content_type_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",center_image_happy text"
                + ",center_image_peace text"
                + ",center_image_angry text"
                + ",center_image_angry_left text"
                + ",center_image_angry_right text"
                + ",move_image_left text"
                + ",move_image_right text"
                + ",center_image_happy_uri text NOT NULL DEFAULT 'null_string'"
                + ",center_image_peace_uri text NOT NULL DEFAULT 'null_string'"
                + ",center_image_angry_uri text NOT NULL DEFAULT 'null_string'"
                + ",center_image_angry_left_uri text NOT NULL DEFAULT 'null_string'"
                + ",center_image_angry_right_uri text NOT NULL DEFAULT 'null_string'"
                + ",move_image_left_uri text NOT NULL DEFAULT 'null_string'"
                + ",move_image_right_uri text NOT NULL DEFAULT 'null_string'"
                + ",background_image text"
                + ",background_image_uri text NOT NULL DEFAULT 'null_string' "
                + ")";

        db.execSQL(script2);

        // Four fill-level image pairs plus a background pair.
        String script3 = "CREATE TABLE IF NOT EXISTS content_type_wine (content_type_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + " ,center_image_empty text"
                + " ,center_image_low text"
                + " ,center_image_high text"
                + " ,center_image_full text"
                + " ,center_image_empty_uri text NOT NULL DEFAULT 'null_string'"
                + " ,center_image_low_uri text NOT NULL DEFAULT 'null_string'"
                + " ,center_image_high_uri text NOT NULL DEFAULT 'null_string'"
                + " ,center_image_full_uri text NOT NULL DEFAULT 'null_string'"
                + " ,background_image text"
                + " ,background_image_uri text NOT NULL DEFAULT 'null_string' "
                + ")";

        db.execSQL(script3);

        // target_long and target_lat are doubles, so coordinates are stored as binary floating
        // point rather than exact decimals.
        String script4 = "CREATE TABLE IF NOT EXISTS content_type_move (content_type_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + " ,hint_name text"
                + " ,hint_intro text"
                + " ,hint_image text"
                + " ,target_long double"
                + " ,target_lat double"
                + " ,target_name text"
                + " ,target_intro text "
                + " ,target_image text"
                + " ,hint_image_uri text NOT NULL DEFAULT 'null_string' "
                + " ,target_image_uri text NOT NULL DEFAULT 'null_string'"
                + " ,background_image text"
                + " ,background_image_uri text NOT NULL DEFAULT 'null_string' "
                + ")";

        db.execSQL(script4);

        // Four question text columns and one answer_text column; nothing in the schema ties the
        // answer to any of the four.
        String script5 = "CREATE TABLE IF NOT EXISTS content_type_voice (content_type_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",question_image text"
                + " ,question_text_1 text"
                + " ,question_text_2 text"
                + " ,question_text_3 text"
                + " ,question_text_4 text"
                + " ,answer_text text"
                + " ,question_image_uri text NOT NULL DEFAULT 'null_string' "
                + ",background_image text"
                + ",background_image_uri text NOT NULL DEFAULT 'null_string' "
                + ")";

        db.execSQL(script5);

        // Three image pairs and a background pair, built like the other content tables.
        String script6 = "CREATE TABLE IF NOT EXISTS content_type_boat (content_type_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",shake_image_1 text"
                + " ,shake_image_2 text"
                + " ,target_image text"
                + " ,shake_image_1_uri text NOT NULL DEFAULT 'null_string'"
                + " ,shake_image_2_uri text NOT NULL DEFAULT 'null_string'"
                + " ,target_image_uri text NOT NULL DEFAULT 'null_string'"
                + ",background_image text"
                + " ,background_image_uri text NOT NULL DEFAULT 'null_string' "
                + ")";
        db.execSQL(script6);

        // Same layout as content_type_boat with target, hit and move image pairs.
        String script7 = "CREATE TABLE IF NOT EXISTS content_type_dragon (content_type_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",target_image text"
                + " ,target_hit_image text"
                + " ,move_image text"
                + " ,target_image_uri text NOT NULL DEFAULT 'null_string'"
                + " ,target_hit_image_uri text NOT NULL DEFAULT 'null_string'"
                + " ,move_image_uri text NOT NULL DEFAULT 'null_string'"
                + ",background_image text"
                + " ,background_image_uri text NOT NULL DEFAULT 'null_string' "
                + ")";

        db.execSQL(script7);
    }

    /**
     * Uses INTEGER PRIMARY KEY without AUTOINCREMENT, so the key aliases the rowid, and an id
     * freed by deleting the highest row can be handed out again, unlike in content_type_1.
     */
    private void createGameStageContentTempDataDB(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS temp_content_type_1 (content_type_id "
                + " INTEGER PRIMARY KEY"
                + " ,stage_content_text text"
                + " ,stage_content_image text"
                + ")";

        db.execSQL(script);
    }

    /**
     * Three small lookup tables with no keys: language names, game type names with name_zh and
     * name_en columns, and update_version holding one version number per data set.
     */
    private void createOtherDataDB(SQLiteDatabase db) {
        String script1 = "CREATE TABLE IF NOT EXISTS language_type (language_id int "
                + ",language_name text"
                + ")";

        db.execSQL(script1);

        String script2 = "CREATE TABLE IF NOT EXISTS game_type (type_id int"
                + " ,name_zh text"
                + " ,name_en text"
                + ")";

        db.execSQL(script2);

        String script3 = "CREATE TABLE IF NOT EXISTS update_version (version_id int"
                + " ,database_version_id int"
                + " ,language_version_id int"
                + " ,game_type_version_id int"
                + ")";

        db.execSQL(script3);
    }

    /**
     * Three list tables that repeat the same user columns. notification_list also carries guide
     * and guide-author fields on each row rather than pointing into game_data.
     */
    private void createCommunityDataDB(SQLiteDatabase db) {
        String script1 = "CREATE TABLE IF NOT EXISTS friend_list (user_id int"
                + " ,user_name text"
                + " ,user_auth int"
                + " ,game_create_num int"
                + " ,game_recommend_num int"
                + " ,friend_status int"
                + " ,user_image_uri text"
                + " ,user_image_url text "
                + ")";

        db.execSQL(script1);

        String script2 = "CREATE TABLE IF NOT EXISTS follow_list (user_id int"
                + " ,user_name text"
                + " ,user_auth int"
                + " ,game_create_num int"
                + " ,game_recommend_num int"
                + " ,update_status int"
                + " ,follow_num int"
                + " ,user_image_uri text"
                + " ,user_image_url text "
                + ")";

        db.execSQL(script2);

        // datetime is not a SQLite storage type. The declaration gives game_update_time numeric
        // affinity, so stored text that looks like a number is converted and any other text is
        // kept as text.
        String script3 = "CREATE TABLE IF NOT EXISTS notification_list (notification_id int"
                + " ,notification_type int"
                + " ,update_status int"
                + " ,user_id int"
                + " ,user_name text"
                + " ,user_auth int"
                + " ,game_create_num int"
                + " ,game_recommend_num int"
                + " ,user_image_uri text"
                + " ,user_image_url text"
                + " ,guide_id int"
                + " ,guide_name text"
                + " ,description text"
                + " ,game_avg_rank double"
                + " ,game_type int"
                + " ,game_stage_image text"
                + " ,game_update_time datetime"
                + " ,game_region text"
                + " ,game_region_eng text DEFAULT NULL "
                + " ,game_version int"
                + " ,guide_zip_version int default 0"
                + " ,guide_pop_version int default 0"
                + " ,guide_image_uri text"
                + " ,guide_image_url text"
                + " ,game_indoor_or_outdoor int"
                + " ,guide_user_id int"
                + " ,guide_user_name text"
                + " ,guide_user_auth int"
                + " ,guide_game_create_num int"
                + " ,guide_game_recommend_num int"
                + " ,guide_user_image_uri text"
                + " ,guide_user_image_url text"
                + ")";

        db.execSQL(script3);
    }

    /**
     * Rows get an autoincrement id. chat_list is absent from dropAllDbTable, so its rows survive
     * the rebuild path in onUpgrade.
     */
    private void createChatListDB(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS chat_list (id INTEGER PRIMARY KEY AUTOINCREMENT"
                + " ,user_id int"
                + " ,user_name text"
                + " ,chat_text text"
                + " ,update_status int"
                + " ,chat_time datetime"
                + ")";

        db.execSQL(script);
    }

    /**
     * ibeacon_data stores the UUID, major and minor as text and the rssi as a double. It has no
     * key, so the same beacon inserted twice becomes two rows.
     */
    private void createIbeaconDataDb(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS ibeacon_data (ibea_id int"
                + " ,ibea_UUID text"
                + " ,ibea_data_query_id text"
                + " ,ibea_major text"
                + " ,ibea_minor text"
                + " ,ibea_rssi double"
                + " ,ibea_name text"
                + " ,ibea_place text"
                + " ,ibea_subplace text"
                + " ,coop_id int" +
                ")";

        db.execSQL(script);
    }

    /**
     * Rows refer to store_data through the store_id value only. mdse_price is a double, so a price
     * such as 0.1 is held as the nearest binary value rather than exactly.
     */
    private void createMerchandiseDataDb(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS merchandise_data (mdse_id int"
                + " ,mdse_name text"
                + " ,mdse_price double"
                + " ,mdse_intro text"
                + " ,mdse_image text"
                + " ,mdse_voice text"
                + " ,mdse_type_id int"
                + " ,store_id int"
                + " ,mdse_place text"
                + ")";

        db.execSQL(script);
    }

    /**
     * store_data has no key, so nothing stops two rows sharing a store_id.
     */
    private void createStoreDataDb(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS store_data (store_id int"
                + " ,store_name text"
                + " ,store_address text"
                + " ,store_phone text"
                + " ,store_invoice text"
                + ")";

        db.execSQL(script);
    }

    /**
     * map_id is declared int primary key, which is not the exact INTEGER PRIMARY KEY form. It is
     * therefore not a rowid alias: SQLite keeps a separate unique index on it and, for keys of
     * this kind, still accepts NULL. map_type carries the same NOT NULL DEFAULT 0 that
     * executeUpgradeVersion59 adds.
     */
    private void createMapDataDb(SQLiteDatabase db) {
        String script1 = "CREATE TABLE IF NOT EXISTS map (map_id int primary key"
                + " ,map_name text"
                + " ,map_height double"
                + " ,map_width double"
                + " ,map_scale double"
                + " ,map_place text"
                + " ,map_correction_angle double"
                + " ,map_url text"
                + " ,map_uri text"
                + " ,map_type int NOT NULL DEFAULT 0"
                + " ,map_route text"
                + ")";

        db.execSQL(script1);

        // marker_id follows the same int primary key rule as map_id. marker_gps_detect_range
        // defaults to 0 here, as it does in executeUpgradeVersion58.
        String script2 = "CREATE TABLE IF NOT EXISTS map_marker (marker_id int primary key"
                + " ,map_id int"
                + " ,marker_type int"
                + " ,ibea_id int"
                + " ,marker_left double"
                + " ,marker_top double"
                + " ,marker_detect_type int"
                + " ,marker_gps_long double"
                + " ,marker_gps_lat double"
                + " ,marker_gps_detect_range double default 0 "
                + " ,marker_neighbor text"
                + ")";

        db.execSQL(script2);
    }

    /**
     * ad_id uses the same non-alias int primary key form. start_time is NOT NULL with a
     * fixed-width placeholder default; text in the form YYYY-MM-DD hh:mm:ss sorts in time order
     * when compared as strings.
     */
    private void createAdvertisementDataDb(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS advertisement (ad_id int primary key"
                + " ,ad_name text"
                + " ,ad_description text"
                + " ,ad_image text"
                + " ,start_time text NOT NULL DEFAULT '0000-00-00 00:00:00'"
                + " ,ad_url text"
                + " ,ad_location int"
                + " ,ad_location_priority int"
                + " ,guide_id int"
                + ")";

        db.execSQL(script);
    }

    /**
     * credit_card_id is assigned by AUTOINCREMENT. Every other column is text, so a value such as
     * a month keeps any leading zero exactly as it was given.
     */
    private void createPaymentInfoDataDb(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS payment_info_credit_card_data (credit_card_id INTEGER primary key AUTOINCREMENT"
                + ",credit_card_number text"
                + ",credit_card_holder_name text"
                + ",credit_card_security_code text"
                + ",credit_card_due_date_month text"
                + ",credit_card_due_date_year text"
                + ",credit_card_phone_number text"
                + ")";

        db.execSQL(script);
    }

    /**
     * The table has a single column, an autoincrement game_id. An insert with no values still
     * creates a row with a new id, while an explicit id that already exists fails the primary key.
     */
    private void createPurchaseHistoryDataDb(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS purchase_history_data (game_id INTEGER primary key AUTOINCREMENT" +
                ")";

        db.execSQL(script);
    }

    /**
     * schedule_event_data points to schedule_data only through the schedule_id value; neither
     * table is dropped by the rebuild path.
     */
    private void createScheduleDataDb(SQLiteDatabase db) {
        String script1 = "CREATE TABLE IF NOT EXISTS schedule_data (schedule_id INTEGER primary key AUTOINCREMENT"
                + " ,game_id INTEGER"
                + " ,schedule_name text"
                + " ,schedule_description text"
                + " ,schedule_image text"
                + ")";

        db.execSQL(script1);

        String script2 = "CREATE TABLE IF NOT EXISTS schedule_event_data (schedule_event_id INTEGER primary key AUTOINCREMENT"
                + " ,schedule_id INTEGER"
                + " ,schedule_event_name text"
                + " ,schedule_event_description text"
                + " ,schedule_event_image text"
                + " ,schedule_event_holder text"
                + " ,schedule_event_place text"
                + " ,schedule_event_start_time text"
                + " ,schedule_event_end_time text"
                + ")";

        db.execSQL(script2);
    }

    /**
     * spot_key_id and marker_id default to 0 and bcn_battery_level to -1 when an insert leaves
     * them out. The visit time is stored as text.
     */
    private void createSpotVisitRecordDataDB(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS spot_visit_record (spot_visit_id INTEGER primary key AUTOINCREMENT" +
                " ,spot_key_id INTEGER DEFAULT 0" +
                " ,guide_id INTEGER" +
                " ,spot_id INTEGER" +
                " ,user_id INTEGER" +
                " ,marker_id INTEGER DEFAULT 0" +
                " ,bcn_battery_level INTEGER DEFAULT -1" +
                " ,type text" +
                " ,spot_visit_time text" +
                ")";

        db.execSQL(script);
    }

    /**
     * ad_visit_record shares the same layout idea, with an autoincrement id and text type and time
     * columns.
     */
    private void createAdVisitRecordDataDB(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS ad_visit_record (ad_visit_record_id INTEGER primary key AUTOINCREMENT" +
                " ,ad_id INTEGER" +
                " ,user_id INTEGER" +
                " ,type text" +
                " ,time text" +
                ")";

        db.execSQL(script);
    }

    /**
     * activity and stamp are in dropAllDbTable while stamp_record is not, so the rebuild path
     * empties the first two and keeps the rows of the third.
     */
    private void createActivityDataDB(SQLiteDatabase db) {
        String script1 = "CREATE TABLE IF NOT EXISTS activity (activity_id INTEGER primary key AUTOINCREMENT" +
                " ,activity_name text" +
                " ,activity_description_rule text" +
                " ,activity_description_prize text" +
                " ,activity_description_notice text" +
                " ,activity_image text" +
                " ,activity_start_time text" +
                " ,activity_end_time text" +
                " ,activity_holder text" +
                " ,activity_type INTEGER" +
                " ,activity_offline_prize_title text" +
                " ,activity_offline_prize_description text" +
                " ,activity_prize INTEGER DEFAULT 0" +
                " ,activity_stamp_collect_count INTEGER DEFAULT 0" +
                " ,guide_id INTEGER" +
                ")";

        db.execSQL(script1);

        // spot_id defaults to 0 when no spot is given, whereas puzzle_item_data uses -1 for the
        // same column.
        String script2 = "CREATE TABLE IF NOT EXISTS stamp (stamp_id INTEGER primary key AUTOINCREMENT" +
                " ,stamp_image text" +
                " ,activity_id INTEGER" +
                " ,guide_id INTEGER" +
                " ,spot_id INTEGER default 0" +
                " ,spot_key_id INTEGER" +
                ")";

        db.execSQL(script2);

        String script3 = "CREATE TABLE IF NOT EXISTS stamp_record (id INTEGER primary key AUTOINCREMENT" +
                " ,stamp_id INTEGER" +
                " ,user_id INTEGER" +
                " ,time text" +
                " ,spot_key_id INTEGER" +
                ")";

        db.execSQL(script3);
    }

    /**
     * One row per guide and language value; no unique rule stops two rows for the same guide and
     * language.
     */
    private void createGuideLanguageDataDB(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS guide_language_data (guide_language_data_id INTEGER primary key AUTOINCREMENT" +
                ",guide_id INTEGER" +
                ",guide_name text" +
                ",guide_intro text" +
                ",guide_language INTEGER" +
                ")";

        db.execSQL(script);
    }

    /**
     * Same pattern as guide_language_data, keyed by spot_key_id and spot_language.
     */
    private void createSpotLanguageDataDB(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS spot_language_data (spot_language_data_id INTEGER primary key AUTOINCREMENT" +
                ",guide_id INTEGER" +
                ",spot_key_id INTEGER" +
                ",spot_name text" +
                ",spot_intro text" +
                ",spot_recognition_result_text text" +
                ",spot_language INTEGER" +
                ")";

        db.execSQL(script);
    }


    /**
     * map_id, map_x and map_y default to -1 when an exhibitor is inserted without a placement, and
     * exhibitor_type defaults to 0.
     */
    private void createExhibitorsDataDB(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS exhibitors_data (exhibitor_id INTEGER primary key AUTOINCREMENT" +
                ",guide_id INTEGER" +
                ",spot_key_id INTEGER" +
                ",exhibitor_name text" +
                ",exhibitor_region_color text" +
                ",exhibitor_type INTEGER default 0" +
                ",map_id INTEGER default -1" +
                ",map_x int default -1" +
                ",map_y int default -1" +
                ",exhibitor_region text " +
                ")";

        db.execSQL(script);
    }

    /**
     * Records a deleted guide together with its download id and time as text.
     */
    private void createDeleteRecordDataDB(SQLiteDatabase db) {
        String script1 = "CREATE TABLE IF NOT EXISTS delete_guide_record_data (delete_guide_record_data_id INTEGER primary key AUTOINCREMENT" +
                ",guide_id INTEGER" +
                ",guide_download_id INTEGER" +
                ",delete_guide_record_time text" +
                ")";

        db.execSQL(script1);
    }

    /**
     * Pairs a guide_id with a guide_download_id; there is no unique rule on either column.
     */
    private void createGuideDownloadData(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS guide_download_data (guide_download_data_id INTEGER primary key AUTOINCREMENT" +
                ",guide_id INTEGER" +
                ",guide_download_id INTEGER" +
                ")";

        db.execSQL(script);

    }

    /**
     * Ticket times are kept as text and is_used as an integer with no default, so it reads NULL
     * until set.
     */
    private void createTicketData(SQLiteDatabase db) {
        String script = "CREATE TABLE IF NOT EXISTS ticket_data (ticket_check_id INTEGER primary key AUTOINCREMENT" +
                ",ticket_id INTEGER" +
                ",guide_id INTEGER" +
                ",ticket_check_name text" +
                ",ticket_check_price INTEGER" +
                ",created_time text" +
                ",start_time text" +
                ",expire_time text" +
                ",check_time text" +
                ",ticket_check_token text" +
                ",is_used INTEGER" +
                ",qrcode_image text " +
                ")";

        db.execSQL(script);

    }

    /**
     * Logs spot previews with a user id and a text time.
     */
    private void createSpotPreviewRecordDataDB(SQLiteDatabase db) {
        String
                script = "CREATE TABLE IF NOT EXISTS spot_preview_record (spot_preview_record_id INTEGER primary key AUTOINCREMENT" +
                ",spot_key_id INTEGER" +
                ",user_id INTEGER" +
                ",time text" +
                ")";

        db.execSQL(script);
    }

    /**
     * guide_rank is an integer, and the comment text is stored alongside it.
     */
    private void createTourRatingDataDB(SQLiteDatabase db) {
        String
                script = "CREATE TABLE IF NOT EXISTS tour_rating (tour_rating_id INTEGER primary key AUTOINCREMENT" +
                ",guide_rank INTEGER" +
                ",guide_id INTEGER" +
                ",comment_message text" +
                ")";

        db.execSQL(script);
    }

    /**
     * puzzle_data already declares every column that steps 59 and 60 add, with the same defaults,
     * including type, team_* and ignore_location.
     */
    private void createPuzzleDataDB(SQLiteDatabase db) {
        String
                puzzle_data_script = "CREATE TABLE IF NOT EXISTS puzzle_data (puzzle_id INTEGER primary key AUTOINCREMENT" +
                ",guide_id integer" +
                ",title text" +
                ",description text" +
                ",beginning_message text" +
                ",beginning_image text" +
                ",ending_message text" +
                ",ending_image text" +
                ",result_message text" +
                ",puzzle_new int default 0" +
                ",result_ar_check int default 0" +
                ",puzzle_finish int default 0" +
                ",puzzle_team_reset int default 0" +
                ",type int default 0" +
                ",team_name text" +
                ",team_score text" +
                ",team_time text" +
                ",team_clear_date text default ''" +
                ",beginning_voice text" +
                ",ending_voice text" +
                ",ignore_location int default 0" +
                ",result_image text" +
                ")";

        db.execSQL(puzzle_data_script);

        // Includes the thirteen columns added by step 59, with spot_id defaulting to -1 and
        // answer_count, is_html and difficulty to 0.
        String
                puzzle_item_data_script = "CREATE TABLE IF NOT EXISTS puzzle_item_data (puzzle_item_id INTEGER primary key AUTOINCREMENT" +
                ",puzzle_id integer" +
                ",guide_id integer" +
                ",spot_key_id integer" +
                ",spot_id integer default -1" +
                ",hint_message text" +
                ",hint_image text" +
                ",hint_title text" +
                ",title text" +
                ",question text" +
                ",question_html text" +
                ",answer text" +
                ",answer_hint_message text" +
                ",answer_hint_image text" +
                ",answer_hint_title text" +
                ",answer_correct_message text" +
                ",answer_correct_image text" +
                ",answer_correct_title text" +
                ",answer_wrong_message text" +
                ",answer_wrong_image text" +
                ",answer_wrong_title text" +
                ",answer_count integer default 0" +
                ",solving_content text" +
                ",is_html integer default 0" +
                ",difficulty integer default 0" +
                ",story_before_title text" +
                ",story_before_content text" +
                ",story_before_image text" +
                ",story_after_title text" +
                ",story_after_content text" +
                ",story_after_image text" +
                ",type text" +
                ")";

        db.execSQL(puzzle_item_data_script);

        // upload defaults to 0 for each new answer record; correct_or_wrong and hint_is_appear are
        // stored as text rather than numbers.
        String
                puzzle_record_data_script = "CREATE TABLE IF NOT EXISTS puzzle_record_data (id INTEGER primary key AUTOINCREMENT" +
                ",puzzle_id integer" +
                ",puzzle_item_id integer" +
                ",guide_id integer" +
                ",spot_key_id integer" +
                ",user_id integer" +
                ",input_content text" +
                ",correct_or_wrong text" +
                ",hint_is_appear text" +
                ",time text" +
                ",type text" +
                ",upload integer default 0" +
                ")";

        db.execSQL(puzzle_record_data_script);

        // Word-pack rows link to a puzzle and item only by id values, with input and reply stored
        // as text.
        String
                puzzle_word_pack_data_script = "CREATE TABLE IF NOT EXISTS puzzle_word_pack_data (id INTEGER primary key AUTOINCREMENT" +
                ",puzzle_id integer" +
                ",puzzle_item_id integer" +
                ",guide_id integer" +
                ",spot_key_id integer" +
                ",spot_id integer" +
                ",input text" +
                ",reply text" +
                ",type text" +
                ")";

        db.execSQL(puzzle_word_pack_data_script);
    }

    /**
     * Most id-like fields other than purchased_item_id, serial_number, share_code, user_id and
     * guide_id are text, so values are compared as strings. SQLite matches column names
     * case-insensitively, so guideImage and guideMediumImage can be queried in any case.
     */
    private void createPurchasedItemData(SQLiteDatabase db) {
        String
                purchayed_item_data_script =
                "CREATE TABLE IF NOT EXISTS purchased_item_data (" +
                        "id INTEGER primary key AUTOINCREMENT" +
                        ",purchased_item_id INTEGER" +
                        ",serial_number INTEGER" +
                        ",share_code INTEGER" +
                        ",name text" +
                        ",description text" +
                        ",user_id INTEGER" +
                        ",pre_user_id text" +
                        ",order_id text" +
                        ",order_item_id text" +
                        ",merchandise_id text" +
                        ",merchandise_item_id text" +
                        ",created_time text" +
                        ",start_time text" +
                        ",expire_time text" +
                        ",check_time text" +
                        ",type text" +
                        ",guide_id INTEGER" +
                        ",guide_name text" +
                        ",guideImage text" +
                        ",qrcode_image text" +
                        ",guideMediumImage text" +
                        ",transfer_time text" +
                        ",is_used INTEGER" +
                        ",count INTEGER" +
                        ")";

        db.execSQL(purchayed_item_data_script);
    }

    /**
     * Stores coupon codes per guide with an autoincrement id; nothing stops the same code being
     * stored twice.
     */
    private void createCouponData(SQLiteDatabase db) {
        String
                script = "CREATE TABLE IF NOT EXISTS coupon_data (id INTEGER primary key AUTOINCREMENT" +
                ",coupon_code text" +
                ",guide_id INTEGER" +
                ")";

        db.execSQL(script);
    }

    /**
     * map_id here is written as INTEGER primary key, so, unlike in the map table, it aliases the
     * rowid. The six coordinate columns for three corners are NOT NULL with no default, so an
     * insert that omits any of them fails.
     */
    public void createCornerMapData(SQLiteDatabase db) {
        String
                corner_map_data_script = "CREATE TABLE IF NOT EXISTS corner_map_data (map_id INTEGER primary key" +
                ",map_top_left_long DOUBLE NOT NULL" +
                ",map_top_left_lat DOUBLE NOT NULL " +
                ",map_top_right_long DOUBLE NOT NULL" +
                ",map_top_right_lat DOUBLE NOT NULL " +
                ",map_bottom_left_long DOUBLE NOT NULL " +
                ",map_bottom_left_lat DOUBLE NOT NULL " +
                ")";

        db.execSQL(corner_map_data_script);
    }
}
