/*
 * Writes one spot-preview row on the background thread, then calls the callback once on the main
 * thread.
 */
package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores that the current user (-1 without one) previewed a spot, at the current time, off the
 * main thread; the callback gets "success". It starts itself when constructed.
 */
public class DBSaveSpotPreviewRecordAsynctask extends AsyncTask<Void, Void, String> {

    public interface DBUpdateGameRecordMethod {
        void afterDBUpdateGameRecord(String result);
    }

    private Activity context;
    private DBUpdateGameRecordMethod callback;
    private int spotKeyId;

    /**
     * execute() runs here, so construct on the main thread, and only once per instance, since an
     * AsyncTask can execute only once.
     */
    public DBSaveSpotPreviewRecordAsynctask(Activity context, DBUpdateGameRecordMethod callback, int spotKeyId) {
        this.context = context;
        this.callback = callback;
        this.spotKeyId = spotKeyId;
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        UserObject user = StaticVarRestore.getUser(context);
        // The cast narrows the user id to int.
        int userId = user == null ? -1 : (int) user.getUserId();
        // The time is taken when the background work runs, not when the task is constructed.
        CallDBSQLMethod.addSpotPreviewRecord(context, spotKeyId, userId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return "success";
    }

    @Override
    protected void onPostExecute(String result) {
        // The result is always "success", whatever addSpotPreviewRecord did.
        callback.afterDBUpdateGameRecord(result);
    }
}
