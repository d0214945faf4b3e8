package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a visit of a stage off the main thread: one spot_visit_record row (current user, -1
 * without one; now; source code 0 collection, 1 month, 2 travel, 3 dicegame, kept in the
 * bcn_battery_level column, where GameMap puts a beacon's battery level or -1) and, by
 * constructor, the stage's progress in user_game_stage_record. The int before the source (0 from
 * GameMap, -1 for a stage, 1 for a marker) is not stored. The callback gets "success". It starts
 * itself when constructed.
 */
public class DBUpdateGameRecordAsyntask extends AsyncTask<Void, Void, String> {

    public interface DBUpdateGameRecordMethod {
        void afterDBUpdateGameRecord(String result);
    }

    private static final int STEP = 0, TRAVEL = 1, VISIT_ONLY = 2;

    private Activity context;
    private DBUpdateGameRecordMethod callback;
    private int gameId, stageId, spotKeyId, markerId, source, status, record;
    private String type;

    /**
     * A stage reached in the stage game or in the annual collection: it is also marked finished
     * and arrived.
     */
    public DBUpdateGameRecordAsyntask(Activity context, DBUpdateGameRecordMethod callback, int gameId, int stageId, int spotKeyId, int markerId,
                                      int trigger, int source, String type) {
        this(context, callback, gameId, stageId, spotKeyId, markerId, source, -1, type, STEP);
    }

    /**
     * A daily (dice game) visit: only the visit row is stored.
     */
    public DBUpdateGameRecordAsyntask(Activity context, DBUpdateGameRecordMethod callback, int gameId, int stageId, int spotKeyId, int markerId,
                                      int trigger, String type, int source) {
        this(context, callback, gameId, stageId, spotKeyId, markerId, source, -1, type, VISIT_ONLY);
    }

    /**
     * A travel step: the stage is marked arrived and its travel status (stage_for_detection) set
     * to status; -1 keeps the stored one.
     */
    public DBUpdateGameRecordAsyntask(Activity context, DBUpdateGameRecordMethod callback, int gameId, int stageId, int spotKeyId, int markerId,
                                      int trigger, int source, int status, String type) {
        this(context, callback, gameId, stageId, spotKeyId, markerId, source, status, type, TRAVEL);
    }

    private DBUpdateGameRecordAsyntask(Activity context, DBUpdateGameRecordMethod callback, int gameId, int stageId, int spotKeyId, int markerId,
                                       int source, int status, String type, int record) {
        this.context = context;
        this.callback = callback;
        this.gameId = gameId;
        this.stageId = stageId;
        this.spotKeyId = spotKeyId;
        this.markerId = markerId;
        this.source = source;
        this.status = status;
        this.type = type;
        this.record = record;
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        UserObject user = StaticVarRestore.getUser(context);
        int userId = user == null ? -1 : (int) user.getUserId();
        CallDBSQLMethod.addSpotVisitRecord(context, gameId, stageId, spotKeyId, userId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), markerId, source, type);
        if (record == STEP) {
            CallDBSQLMethod.updateGameStepRecord(context, gameId, spotKeyId);
        } else if (record == TRAVEL) {
            CallDBSQLMethod.updateTravelRecord(context, gameId, spotKeyId, status);
        }
        return "success";
    }

    @Override
    protected void onPostExecute(String result) {
        callback.afterDBUpdateGameRecord(result);
    }
}
