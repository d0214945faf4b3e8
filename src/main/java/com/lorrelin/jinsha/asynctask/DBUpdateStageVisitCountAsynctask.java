/*
 * Runs one visit-count increment on the background thread and reports back once on the main
 * thread.
 */
package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;

/**
 * Adds one to a stage's visit count off the main thread; the callback gets "success". It starts
 * itself when constructed.
 */
public class DBUpdateStageVisitCountAsynctask extends AsyncTask<Void, Void, String> {

    public interface DBUpdateStageVisitCountMethod {
        void afterDBUpdateStageVisitCount(String message);
    }

    private Activity context;
    private DBUpdateStageVisitCountMethod callback;
    private int gameId, stageId;

    /**
     * Starts at once, so construct on the main thread; each instance can run only once.
     */
    public DBUpdateStageVisitCountAsynctask(Activity context, DBUpdateStageVisitCountMethod callback, int gameId, int stageId) {
        this.context = context;
        this.callback = callback;
        this.gameId = gameId;
        this.stageId = stageId;
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The increment happens entirely inside updateStageVisitCountRecord; the returned
        // "success" does not reflect its outcome.
        CallDBSQLMethod.updateStageVisitCountRecord(context, gameId, stageId);
        return "success";
    }

    @Override
    protected void onPostExecute(String message) {
        // Called on the main thread after the update has run.
        callback.afterDBUpdateStageVisitCount(message);
    }
}
