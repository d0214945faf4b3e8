package com.lorrelin.jinsha.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.settings.NavigatorSelector;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.thread.DownloadAllGameStageDataThread;
import com.lorrelin.jinsha.thread.ServerUpdateStageVisitCountThread;

/**
 * State shared by the whole process: the signed-in user, the guide being played, the screen size
 * and the points and ranking last read from the server.
 */
public class StaticVarRestore {
    private static UserObject user;

    public static GamePlayObject gamePlayO;
    public static StagePlayObject stagePlayO;
    public static long tempUserId;
    public static int downloadProgress;
    public static int gridItemImgWidth = -1;
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static int sidebarWidth = screenWidth * 4 / 5;
    public static String ranking, rankingPR, sorghumPoint, taroPoint;
    public static boolean userBluetoothSwitch;
    public static NavigatorSelector mNavSelector;
    public static MediaVoicePlayer voicePlayer;
    public static DownloadAllGameStageDataThread downloadService;
    public static ServerUpdateStageVisitCountThread recordUploadService;

    /**
     * The signed-in user, read from user_data when none is kept; null when there is none.
     */
    public static UserObject getUser(Context context) {
        if (user == null) CallDBSQLMethod.getUserTokenData(context);
        return user;
    }

    public static void setUser(UserObject userObject) {
        user = userObject;
    }

    /**
     * Reads the user again from user_data, after it was changed there.
     */
    public static void forceUserUpdate(Activity activity) {
        user = null;
        getUser(activity);
    }
}
