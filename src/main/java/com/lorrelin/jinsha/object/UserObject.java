/*
 * Represents a user. The first constructor takes a full profile, decodes userId from the token and
 * requests purchase history, while the other constructors fill only subsets of fields. ownedGuide
 * is an in-memory list of owned game ids kept alongside the purchase_history_data table.
 * addOwnedGuide and addMultipleOwnedGuide update the list at once, then write any id missing from
 * the table when DBGetPurchaseHistoryAsynctask delivers the stored list. Fields a constructor
 * doesn't take keep Java defaults, and ownedGuide stays null until a method creates it.
 */
package com.lorrelin.jinsha.object;

import android.content.ContentValues;
import android.content.Context;

import com.lorrelin.jinsha.asynctask.DBGetPurchaseHistoryAsynctask;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;

public class UserObject {

    /**
     * Status constants; setFriendStatus and the constructors store any int without checking it
     * against them.
     */
    public static final int FRIEND_NOT = 0;
    public static final int FRIEND_SENT = 1;
    public static final int FRIEND_RECEIVED = 2;
    public static final int FRIEND_FRIENDS = 3;

    private String account;
    private String email;
    private String userToken;
    private long userId, fbId;
    private String userName,userIntro;
    private String userImage,userImageUri;

    private int loginStatus;
    private int travelerStatus;
    private int userIdentity;
    private int friendStatus;
    private int followCount;
    private int updateStatus;
    private int guideNum, favoriteNum, distance;

    private int isValid;

    private ArrayList<Long> ownedGuide;

    public UserObject(String email, String account, String userToken, final String UserName, int loginStatus, long fbId, int travelerStatus,
                      String userImageUri, String userImage, int userIdentity, int guideNum, int favoriteNum, String userIntro,int isValid,final Context mContext) {
        this.email = email;
        // This -1 is overwritten by the fbId argument a few lines down, so the argument always
        // wins in this constructor.
        this.fbId = -1;
        this.account = account;
        this.userToken = userToken;
        // Taken from decodeUserId, so a token that is null or not exactly 20 characters gives
        // userId -1.
        this.userId=decodeUserId(userToken);
        this.userName = UserName;
        this.loginStatus = loginStatus;
        this.fbId = fbId;
        this.travelerStatus = travelerStatus;
        this.userImageUri = userImageUri;
        this.userImage = userImage;
        this.userIdentity = userIdentity;
        this.guideNum = guideNum;
        this.favoriteNum = favoriteNum;
        this.userIntro=userIntro;
        this.isValid=isValid;
        ownedGuide= new ArrayList<Long>();
        // Copies the decoded id into static shared state, which each later call of this
        // constructor overwrites.
        StaticVarRestore.tempUserId=userId;
        // ownedGuide starts empty. When the callback runs, the delivered list replaces it
        // wholesale, so ids added through addOwnedGuide before then are no longer in memory. A
        // null delivery leaves ownedGuide null, which the owned-guide methods handle by recreating
        // the list.
        new DBGetPurchaseHistoryAsynctask(mContext, new DBGetPurchaseHistoryAsynctask.GetListDataMethod() {
            @Override
            public void afterGetList(ArrayList<Long> data) {
                ownedGuide=data;
            }
        });

    }

    public UserObject(long userId, String userImage, String UserName, int userIdentity, int guideNum, int favoriteNum) {
        // Partial records set fbId to -1; token, email and ownedGuide stay null, and untaken
        // counters stay 0.
        this.fbId = -1;
        this.userId = userId;
        this.userImage = userImage;
        this.userName = UserName;
        this.userIdentity = userIdentity;
        this.guideNum = guideNum;
        this.favoriteNum = favoriteNum;
    }

    public UserObject(long userId, String UserName, int followCount, int guideNum, String userImage, int userIdentity, int favoriteNum) {
        this.fbId = -1;
        this.userId = userId;
        this.userName = UserName;
        this.followCount = followCount;
        this.guideNum = guideNum;
        this.userImage = userImage;
        this.userIdentity = userIdentity;
        this.favoriteNum = favoriteNum;
    }

    public UserObject(long userId, String UserName, int friendStatus, String userImage, int userIdentity, int favoriteNum, int guideNum) {
        this.fbId = -1;
        this.userId = userId;
        this.userName = UserName;
        this.friendStatus = friendStatus;
        this.userImage = userImage;
        this.userIdentity = userIdentity;
        this.favoriteNum = favoriteNum;
        this.guideNum = guideNum;
    }

    public UserObject(long userId, String UserName, String userImage, int distance, int userIdentity, int favoriteNum, int guideNum) {
        this.fbId = -1;
        this.userId = userId;
        this.userName = UserName;
        this.userImage = userImage;
        this.distance = distance;
        this.userIdentity = userIdentity;
        this.favoriteNum = favoriteNum;
        this.guideNum = guideNum;
    }

    public UserObject(long userId, int followCount, String UserName, String userImage, int updateStatus, int userIdentity, int favoriteNum, int guideNum) {
        this.fbId = -1;
        this.userId = userId;
        this.userName = UserName;
        this.followCount = followCount;
        this.userImage = userImage;
        this.updateStatus = updateStatus;
        this.userIdentity = userIdentity;
        this.favoriteNum = favoriteNum;
        this.guideNum = guideNum;
    }

    public UserObject(long userId) {
        // Only userId is set; fbId stays 0 here instead of the -1 the other constructors use.
        this.userId = userId;
    }

    public int getGuideNum() {
        return guideNum;
    }

    public int getDistance() {
        return distance;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserImageUri()
    {return userImageUri;}

    public int getFollowCount() {
        return followCount;
    }

    public int getTravelerStatus() {
        return travelerStatus;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public int getUserIdentity() {
        return userIdentity;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public void setTravelerStatus(int travelerStatus) {
        this.travelerStatus = travelerStatus;
    }

    // the token is two 10-digit numbers; id = first - second / 2
    public static long decodeUserId(String userToken){
        // Division binds before subtraction and is integer division. For example, halves
        // 0000012345 and 0000000101 give 12345 - 50 = 12295. A half that isn't numeric makes
        // Long.valueOf throw NumberFormatException.
        long formIdLong;
        if(userToken==null||userToken.length()!=20){
            formIdLong=-1L;
        }else{
            Long userIdLong1=Long.valueOf(userToken.substring(0,10));
            Long userIdLong2=Long.valueOf(userToken.substring(10,20));
            formIdLong=userIdLong1-userIdLong2/2;
        }
        return formIdLong;
    }
    public long getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIntro() {
        return userIntro;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getFbId() {
        return fbId;
    }

    public void addOwnedGuide(final long gameId, final Context mContext){
        // Lazy creation covers objects from constructors that never set ownedGuide, and a null
        // list delivered by the purchase-history callback.
        if(ownedGuide==null){
            ownedGuide= new ArrayList<Long>();
        }
        // The long is boxed into a Long for contains and add, so this add skips an id already in
        // the list.
        if(!ownedGuide.contains(gameId)){
            ownedGuide.add(gameId);
        }
        // The database check uses the list the task delivers, not ownedGuide. A row holding only
        // game_id is inserted into purchase_history_data when that list lacks the id, and a null
        // list is treated like an empty one.
        new DBGetPurchaseHistoryAsynctask(mContext, new DBGetPurchaseHistoryAsynctask.GetListDataMethod() {
            @Override
            public void afterGetList(ArrayList<Long> data) {
                if(data!=null){
                    if(!data.contains(gameId)){
                        ContentValues tempC=new ContentValues();
                        tempC.put("game_id",gameId);
                        CallDBSQLMethod.InsertDataBaseData(mContext,"purchase_history_data",tempC);
                    }
                }else{
                    ContentValues tempC=new ContentValues();
                    tempC.put("game_id",gameId);
                    CallDBSQLMethod.InsertDataBaseData(mContext,"purchase_history_data",tempC);
                }
            }
        });
    }

    public void addMultipleOwnedGuide(final long []gameId, final Context mContext){
        if(ownedGuide==null){
            ownedGuide= new ArrayList<Long>();
        }
        // Same in-memory update as addOwnedGuide, applied per id; an id repeated in the array is
        // added only once here.
        for(long id:gameId) {
            if (!ownedGuide.contains(id)) {
                ownedGuide.add(id);
            }
        }
        new DBGetPurchaseHistoryAsynctask(mContext, new DBGetPurchaseHistoryAsynctask.GetListDataMethod() {
            @Override
            public void afterGetList(ArrayList<Long> data) {
                // data is not refreshed inside the loop, so an id that appears twice in gameId and
                // is missing from data gets one insert per occurrence.
                for(long id:gameId) {
                    if (data != null) {
                        if (!data.contains(id)) {
                            ContentValues tempC = new ContentValues();
                            tempC.put("game_id", id);
                            CallDBSQLMethod.InsertDataBaseData(mContext, "purchase_history_data", tempC);
                        }
                    } else {
                        ContentValues tempC = new ContentValues();
                        tempC.put("game_id", id);
                        CallDBSQLMethod.InsertDataBaseData(mContext, "purchase_history_data", tempC);
                    }
                }
            }
        });
    }

    /**
     * Reads only the in-memory list, never the table. A null list is replaced by an empty one as a
     * side effect and reported as not owned.
     */
    public boolean isGuideOwned(long gameId){
        if(ownedGuide!=null){
            if(ownedGuide.contains(gameId)){
                return true;
            }else{
                return false;
            }
        }else{
            ownedGuide=new ArrayList<Long>();
            return false;
        }
    }

    public void setUserImage(String userImage){
        this.userImage=userImage;
    }

    public int getIsValid() {
        return isValid;
    }

    public String getEmail() {
        return email;
    }

    public void setUserIdentity(int userIdentity) {
        this.userIdentity = userIdentity;
    }
}
