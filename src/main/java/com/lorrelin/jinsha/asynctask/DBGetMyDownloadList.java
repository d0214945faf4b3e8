package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;

import java.util.ArrayList;

/**
 * Reads the stored guides (CallDBSQLMethod.getMyDownloadGameList; loadIndex -1 for all) off the
 * main thread and hands them to the callback, null when there are none. It starts itself when
 * constructed.
 */
public class DBGetMyDownloadList extends AsyncTask<Void, Void, ArrayList<ArGame>> {

    public interface GetMyDownloadListMethod {
        void afterGetMyDownloadList(ArrayList<ArGame> gameList);
    }

    private Activity context;
    private GetMyDownloadListMethod callback;
    private int loadIndex;

    public DBGetMyDownloadList(Activity context, GetMyDownloadListMethod callback, int loadIndex) {
        this.context = context;
        this.callback = callback;
        this.loadIndex = loadIndex;
        execute();
    }

    @Override
    protected ArrayList<ArGame> doInBackground(Void... voids) {
        return CallDBSQLMethod.getMyDownloadGameList(context, loadIndex);
    }

    @Override
    protected void onPostExecute(ArrayList<ArGame> gameList) {
        callback.afterGetMyDownloadList(gameList);
    }
}
