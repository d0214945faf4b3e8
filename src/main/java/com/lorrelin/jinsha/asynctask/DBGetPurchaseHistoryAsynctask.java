package com.lorrelin.jinsha.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;

import java.util.ArrayList;

/**
 * Reads the ids of the purchased guides from purchase_history_data off the main thread and hands
 * them to the callback (null when there are none). It starts itself when constructed.
 */
public class DBGetPurchaseHistoryAsynctask extends AsyncTask<Void, Void, ArrayList<Long>> {

    public interface GetListDataMethod {
        void afterGetList(ArrayList<Long> data);
    }

    private Context mContext;
    private GetListDataMethod callback;

    public DBGetPurchaseHistoryAsynctask(Context mContext, GetListDataMethod callback) {
        this.mContext = mContext;
        this.callback = callback;
        execute();
    }

    @Override
    protected ArrayList<Long> doInBackground(Void... voids) {
        return CallDBSQLMethod.getDBPurchaseHistoryData(mContext);
    }

    @Override
    protected void onPostExecute(ArrayList<Long> data) {
        callback.afterGetList(data);
    }
}
