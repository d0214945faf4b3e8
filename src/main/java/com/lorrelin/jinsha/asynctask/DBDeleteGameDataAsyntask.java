package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorrelin.jinsha.file.FilesFolderDelete;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;

/**
 * Removes one stored guide, its rows (activities included) and its folder under
 * IMAGE_FOLDER_PATH, off the main thread; the callback gets "success" or "fail". It shows
 * progressDialog and starts itself when constructed; the caller dismisses the dialog.
 */
public class DBDeleteGameDataAsyntask extends AsyncTask<Void, Void, String> {

    public interface DBDeleteGameDataMethod {
        void afterDBDeleteGameData(String returnType);
    }

    public static ProgressDialog progressDialog;

    private Activity context;
    private DBDeleteGameDataMethod callback;
    private int id;

    public DBDeleteGameDataAsyntask(Activity context, DBDeleteGameDataMethod callback, int id) {
        this.context = context;
        this.callback = callback;
        this.id = id;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        boolean deleted = CallDBSQLMethod.DeleteGameData(context, id, true);
        FilesFolderDelete.delete(Constant.IMAGE_FOLDER_PATH + id);
        return deleted ? "success" : "fail";
    }

    @Override
    protected void onPostExecute(String returnType) {
        callback.afterDBDeleteGameData(returnType);
    }
}
