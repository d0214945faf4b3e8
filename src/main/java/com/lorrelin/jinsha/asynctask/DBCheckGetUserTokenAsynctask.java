package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;

/**
 * Loads the stored user (CallDBSQLMethod.getUserTokenData) off the main thread; the callback gets
 * the user's token, or "fail" when none is stored. It starts itself when constructed.
 */
public class DBCheckGetUserTokenAsynctask extends AsyncTask<Void, Void, String> {

    public interface CheckGetUserTokenMethod {
        void afterCheckGetUserToken(String response);
    }

    private Activity context;
    private CheckGetUserTokenMethod callback;

    public DBCheckGetUserTokenAsynctask(Activity context, CheckGetUserTokenMethod callback) {
        this.context = context;
        this.callback = callback;
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        return CallDBSQLMethod.getUserTokenData(context);
    }

    @Override
    protected void onPostExecute(String response) {
        callback.afterCheckGetUserToken(response);
    }
}
