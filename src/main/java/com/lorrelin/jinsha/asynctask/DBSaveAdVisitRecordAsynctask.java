package com.lorrelin.jinsha.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores one ad visit ("click", "view") of the current user (-1 without one) at the current time,
 * off the main thread; the callback gets "success". It starts itself when constructed.
 */
public class DBSaveAdVisitRecordAsynctask extends AsyncTask<Void, Void, String> {

    public interface DBUpdateGameRecordMethod {
        void afterDBUpdateGameRecord(String status);
    }

    private Context context;
    private DBUpdateGameRecordMethod callback;
    private int id;
    private String type;

    public DBSaveAdVisitRecordAsynctask(Context context, DBUpdateGameRecordMethod callback, int id, String type) {
        this.context = context;
        this.callback = callback;
        this.id = id;
        this.type = type;
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        UserObject user = StaticVarRestore.getUser(context);
        int userId = user == null ? -1 : (int) user.getUserId();
        CallDBSQLMethod.addAdVisitRecord(context, id, userId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), type);
        return "success";
    }

    @Override
    protected void onPostExecute(String status) {
        callback.afterDBUpdateGameRecord(status);
    }
}
