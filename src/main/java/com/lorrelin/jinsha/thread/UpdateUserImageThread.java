/*
 * Uploads a newly chosen profile image and reports "success" or "fail" to a caller through a
 * Handler. createNewThread stores the callback in a static field; a worker thread saves the image
 * at the URI as the local user icon and calls UploadToServer. On a reply containing "success" it
 * updates the user_data table and the cached user's image address. The worker posts the result
 * string as a message, and the handler passes it to whichever callback was stored last. The
 * no-argument Handler binds to the looper of the thread that first loads this class.
 */
package com.lorrelin.jinsha.thread;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.file.FilesMkdir;
import com.lorrelin.jinsha.network.UploadToServer;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class UpdateUserImageThread {

    private static final String TAG = "UpdateUserImageThread";
    /**
     * Shared by all calls: a second call made before the first finishes replaces the callback that
     * both results reach.
     */
    public static UploadUserImageMethod method;
    public static ArrayList<NameValuePair> updateParams;


    static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String x = (String)msg.obj;
            Log.i(TAG, x);
            // Any text other than exactly "success" is reported as "fail".
            if(x.equals("success")){
                method.doAfterUploadUserImageFinish("success");
            } else {
                method.doAfterUploadUserImageFinish("fail");
            }
        }
    };

    public static void createNewThread(final Context con, UploadUserImageMethod dothing, final Uri imageUri){

        method = dothing;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserObject user = StaticVarRestore.getUser(con);

                    if(user != null){
                        FilesMkdir.mkdirsUserLocalIconFile(GetRecyclableBitmap.img_catch(con, imageUri));
                    }

                    // Success is a substring test on the server's reply.
                    String res = UploadToServer.uploadUserImageFile(con, user.getUserId());

                    if(res.contains("success")){
                        // The time in milliseconds is added as a query to the image address stored
                        // in the database, so each upload stores a different address; the
                        // in-memory user gets the address without it.
                        long timestap = System.currentTimeMillis();
                        int update_v = CallDBSQLMethod.getDBFriendListDataVersion(con);
                        ContentValues cv = new ContentValues();
                        cv.put("user_token", user.getUserToken());
                        cv.put("user_name",user.getUserName());
                        cv.put("user_intro",user.getUserIntro());
                        cv.put("user_image_uri", user.getUserImageUri());
                        cv.put("user_image","https://s3-ap-northeast-1.amazonaws.com/lorrelin-tourguide-storage2/user/"+ Long.toString(user.getUserId()) +"/user_"+ Long.toString(user.getUserId())
                                +".jpg?"+timestap);
                        // gap_version is set to the friend-list data version read from the
                        // database.
                        cv.put("gap_version", update_v);
                        CallDBSQLMethod.UpdateDataBaseData(con, cv, "user_data", null);

                        user.setUserImage("https://s3-ap-northeast-1.amazonaws.com/lorrelin-tourguide-storage2/user/"+ Long.toString(user.getUserId()) +"/user_"+ Long.toString(user.getUserId())+".jpg");
                        CallDBSQLMethod.getUserTokenData(con);
                        Message msg = handler.obtainMessage(1, "success" );
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(1, "fail" );
                        handler.sendMessage(msg);
                    }

                } catch(Exception e){
                    Log.e(TAG,e.toString());
                    Message msg = handler.obtainMessage(1, "fail" );
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    public interface UploadUserImageMethod{
        public void doAfterUploadUserImageFinish(String res);
    }
}
