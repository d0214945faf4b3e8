package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;

/**
 * Compares the stored copy of a guide with the server's version off the main thread: 0 when the
 * guide is not stored, 1 when the stored game_version equals the server's, 2 when it differs (an
 * update is found). It starts itself when constructed.
 */
public class DBCheckGameDataStatus extends AsyncTask<Void, Void, Integer> {

    public interface DBCheckGameDataStatusMethod {
        void afterDBCheckGameDataStatus(Integer integer);
    }

    private Activity context;
    private DBCheckGameDataStatusMethod callback;
    private int guideId, version;

    public DBCheckGameDataStatus(Activity context, DBCheckGameDataStatusMethod callback, int guideId, int version) {
        this.context = context;
        this.callback = callback;
        this.guideId = guideId;
        this.version = version;
        execute();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!CallDBSQLMethod.CheckSQLiteGameId(context, guideId)) {
            return 0;
        }
        return CallDBSQLMethod.CheckSQLiteGameVersion(context, guideId, version) ? 1 : 2;
    }

    @Override
    protected void onPostExecute(Integer status) {
        callback.afterDBCheckGameDataStatus(status);
    }
}
