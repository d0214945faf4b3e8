/*
 * All public constructors funnel into one private constructor that shows the dialog and starts the
 * task. doInBackground fills the shared StaticVarRestore.gamePlayO through GetAllData and then
 * edits its stage, activity and stamp objects in place. Screens should read gamePlayO only once
 * the callback has fired.
 */
package com.lorrelin.jinsha.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorrelin.jinsha.object.ActivityObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.StampObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds StaticVarRestore.gamePlayO for one guide and mode ("integrated", "annual", "month",
 * "travel", "puzzle") off the main thread, with CallDBSQLMethod.GetAllData and the spot filter,
 * then sets what the map screens read: each stage's source ("general", "month", "travel"; in
 * "integrated" the type the server gave the spot), its activity and stamp (a finished stage's stamp counts as finished), puzzles only on the
 * stages in the puzzle filter (when one is given), and stampIntro as each activity's rule text.
 * The callback gets GetAllData's "success" or "fail" and the progress dialog shown meanwhile,
 * which it closes. It starts itself when constructed.
 */
public class GetGamePlayDataAsynctask extends AsyncTask<Void, Void, String> {

    public interface GetGamePlayDataMethod {
        void afterGetGamePlayData(String gameData, ProgressDialog gameProgressDialog);
    }

    private Activity context;
    private int guideId;
    private GetGamePlayDataMethod callback;
    /**
     * spotFilterList goes straight to GetAllData. When puzzleFilterList is null or empty, puzzle
     * flags are left as loaded. spotKeyIdArray is non-null only through the travel constructor.
     */
    private ArrayList<Integer> spotFilterList, puzzleFilterList, spotKeyIdArray;
    private String mode, stampIntro;
    /**
     * When non-null, it replaces the mode-derived source for every stage, keyed by spot key id, so
     * a stage missing from the map gets a null source.
     */
    private HashMap<Integer, String> sourceMap;
    /**
     * Shown for the whole run; the callback receives it so it can close it.
     */
    private ProgressDialog progressDialog;

    public GetGamePlayDataAsynctask(Activity context, int guideId, GetGamePlayDataMethod callback, ArrayList<Integer> spotFilterList,
                                    String mode, String stampIntro) {
        // No puzzle filter, source map or stamp spot list.
        this(context, guideId, callback, spotFilterList, null, mode, stampIntro, null, null);
    }

    public GetGamePlayDataAsynctask(Activity context, int guideId, GetGamePlayDataMethod callback, ArrayList<Integer> spotFilterList,
                                    ArrayList<Integer> puzzleFilterList, String mode, String stampIntro) {
        this(context, guideId, callback, spotFilterList, puzzleFilterList, mode, stampIntro, null, null);
    }

    /**
     * spotKeyIdArray: the spots whose stamps are kept (travel).
     */
    public GetGamePlayDataAsynctask(Activity context, int guideId, GetGamePlayDataMethod callback, ArrayList<Integer> spotFilterList,
                                    String mode, String stampIntro, ArrayList<Integer> spotKeyIdArray) {
        this(context, guideId, callback, spotFilterList, null, mode, stampIntro, null, spotKeyIdArray);
    }

    public GetGamePlayDataAsynctask(Activity context, int guideId, GetGamePlayDataMethod callback, ArrayList<Integer> spotFilterList,
                                    ArrayList<Integer> puzzleFilterList, String mode, String stampIntro, HashMap<Integer, String> sourceMap) {
        this(context, guideId, callback, spotFilterList, puzzleFilterList, mode, stampIntro, sourceMap, null);
    }

    /**
     * show() and execute() both run here, so this must be called on the main thread. The dialog
     * cannot be cancelled by the user and stays up until the callback or dismissDialog closes it.
     */
    private GetGamePlayDataAsynctask(Activity context, int guideId, GetGamePlayDataMethod callback, ArrayList<Integer> spotFilterList,
                                     ArrayList<Integer> puzzleFilterList, String mode, String stampIntro, HashMap<Integer, String> sourceMap,
                                     ArrayList<Integer> spotKeyIdArray) {
        this.context = context;
        this.guideId = guideId;
        this.callback = callback;
        this.spotFilterList = spotFilterList;
        this.puzzleFilterList = puzzleFilterList;
        this.mode = mode;
        this.stampIntro = stampIntro;
        this.sourceMap = sourceMap;
        this.spotKeyIdArray = spotKeyIdArray;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
        execute();
    }

    /**
     * Safe to call more than once: it closes the dialog only while it is showing.
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // On any result other than "success", no stage is touched and that result goes straight to
        // the callback.
        String result = CallDBSQLMethod.GetAllData(context, guideId, spotFilterList, spotKeyIdArray, mode);
        if (!result.equals("success")) {
            return result;
        }
        // Only "annual" maps to a constant; any other mode string is used as the source itself, so
        // "travel" gives source "travel".
        String source = mode.equals("annual") ? StagePlayObject.SOURCE_ANNUAL : mode;
        for (StagePlayObject stage : StaticVarRestore.gamePlayO.getStageList()) {
            stage.setSource(sourceMap != null ? sourceMap.get(stage.getSpotKeyId()) : source);
            // This can only clear the puzzle flag, never set it. With a filter of [3, 7], the
            // stage keyed 5 loses its puzzle, while stages 3 and 7 keep whatever was loaded.
            if (puzzleFilterList != null && puzzleFilterList.size() > 0 && !puzzleFilterList.contains(stage.getSpotKeyId())) {
                stage.setHasPuzzle(false);
            }
        }
        // With no activity list, no stage gets activity or stamp info and stampIntro is not
        // applied.
        if (StaticVarRestore.gamePlayO.getActivityList() != null) {
            for (ActivityObject activity : StaticVarRestore.gamePlayO.getActivityList()) {
                // A null stampIntro leaves each activity's loaded rule text.
                if (stampIntro != null) {
                    activity.setDesRule(stampIntro);
                }
                if (activity.getStampList() == null) {
                    continue;
                }
                for (StampObject stamp : activity.getStampList()) {
                    // Stamps whose spot has no loaded stage, for example one removed by the spot
                    // filter, are skipped. For a stage named by several stamps, the later call in
                    // list order comes last.
                    StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(stamp.getSpotKeyId());
                    if (stage != null) {
                        stage.setActivityInfo(activity.getId(), stamp.getId());
                        // Only marks stamps finished, never unfinished, so a stamp already
                        // finished stays so.
                        if (stage.getStageFinish()) {
                            stamp.setFinish(true);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String gameData) {
        // Runs on the main thread after doInBackground, with the result and the still-open dialog.
        callback.afterGetGamePlayData(gameData, progressDialog);
    }
}
