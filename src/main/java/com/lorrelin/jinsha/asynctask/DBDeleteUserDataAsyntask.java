package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

/**
 * Logout: removes the stored user (user_data) and the cached one, off the main thread; the
 * callback gets "success". It shows progressDialog and starts itself when constructed; the caller
 * dismisses the dialog.
 */
public class DBDeleteUserDataAsyntask extends AsyncTask<Void, Void, String> {

    public interface DBDeleteUserTokenMethod {
        void afterDeleteUserToken(String result);
    }

    public static ProgressDialog progressDialog;

    private Activity context;
    private DBDeleteUserTokenMethod callback;

    public DBDeleteUserDataAsyntask(Activity context, DBDeleteUserTokenMethod callback) {
        this.context = context;
        this.callback = callback;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        CallDBSQLMethod.clearTableData(context, "user_data");
        StaticVarRestore.setUser(null);
        return "success";
    }

    @Override
    protected void onPostExecute(String result) {
        callback.afterDeleteUserToken(result);
    }
}
