/*
 * Fetches one guide's details from a server and turns the JSON reply into an ArGame for a caller's
 * callback. getGameInformationThread starts a background thread that takes the request URL from
 * the first parameter pair, appends a language pair and queues a Volley GET through MySingleton. A
 * parsed result is handed straight to afterDownload. JSON failures and network errors deliver null
 * on the UI thread through the context, so the context must be an Activity. Each call overwrites
 * the static thread field with its new thread.
 */
package com.lorrelin.jinsha.thread;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.gps.LocationUtils;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.ArGame;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GameListDownloadThread {
    static Thread gameInformation;
    /**
     * Resource URI that is decoded into the placeholder bitmap each ArGame is built with.
     */
    public static final String loadingIcon = "android.resource://com.lorrelin/drawable/guidance_loading_icon_with_bg";
    static String TAG = "GameListDownloadThread";
    /**
     * Reads "order_filter" from the private "setting" preferences and returns 2 when no value is
     * stored.
     */
    public static int getListFilter(Context con){
        SharedPreferences setting = con.getSharedPreferences("setting", 0);
        return setting.getInt("order_filter", 2);
    }

    /**
     * gameListParams is changed in place: its first pair is removed and a language pair is
     * appended, so each call needs a fresh list whose first value is the URL.
     */
    public static void getGameInformationThread(final Context context,
                                                final ArrayList<NameValuePair> gameListParams,
                                                final gameInformationDownloadMethod afterDownloadMethod){

        // Download
        gameInformation = new Thread(new Runnable() {
            @Override
            public void run() {

                // Only the value of the first pair is used; its name is ignored.
                String url = gameListParams.get(0).getValue();
                gameListParams.remove(0);

                SharedPreferences settings = context.getSharedPreferences("setting",0);
                int language = settings.getInt("language", -1);
                // -1 means no language is stored; the key is re-read after
                // LocationUtils.setLanguageFilter, and if it is still absent, -1 is sent.
                if(language == -1) {
                    LocationUtils.setLanguageFilter(context, LocationUtils.getLocaleSetting());
                    language = settings.getInt("language", -1);
                }
                gameListParams.add(new BasicNameValuePair("language", Integer.toString(language)));

                // The remaining pairs, including language, become the GET query.
                String api_url = ApiConnection.addGetDataToUrl(url, gameListParams);

                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, api_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                ArGame gameob;
                                // Any required key that is missing or of the wrong type throws
                                // here and ends in the null callback; optional keys are read in
                                // their own try blocks further down.
                                try {
                                    JSONObject json = new JSONObject(response);
                                    String guide_image = json.getString("guide_image");
                                    int guide_id = json.getInt("guide_id");
                                    String guide_name = json.getString("guide_name");
                                    String guide_intro = json.getString("guide_intro");
                                    // A fresh placeholder bitmap is decoded for every response.
                                    Bitmap guide_image_bit = GetRecyclableBitmap.img_catch(context, Uri.parse(loadingIcon));
                                    int guideType = json.getInt("guide_type");
                                    int guide_rank_count = json.getInt("guide_rank_count");
                                    String guide_spot_image_list = json.getString("guide_spot_image_list");
                                    String user_nickname = json.getString("user_nickname");
                                    double guide_avg_rank = json.getDouble("guide_avg_rank");
                                    String guide_update_time = json.getString("guide_update_time");
                                    String city_name = json.getString("city_name");
                                    String city_name_eng = json.getString("city_name_eng");
                                    int guide_version = json.getInt("guide_version");
                                    int guide_zip_version = json.getInt("guide_zip_version");
                                    int guide_pop_version = json.getInt("guide_pop_version");
                                    int guide_download_count = json.getInt("guide_download_count");
                                    String guide_small_image = json.getString("guide_small_image");
                                    String guide_medium_image = json.getString("guide_medium_image");
                                    long user_id = json.getLong("user_id");
                                    int guide_publicity = json.getInt("guide_publicity");
                                    String user_image = json.getString("user_image");
                                    int user_auth = json.getInt("user_auth");
                                    int guide_create_num = json.getInt("guide_create_num");
                                    int guide_recommend_num = json.getInt("guide_recommend_num");

                                    int has_purcahsed = 0;

                                    long guide_price = json.getLong("guide_price");

                                    // has_purchased is read only for priced guides, so a free
                                    // guide keeps 0; a value of 1 adds the guide to the cached
                                    // user's owned guides and stores the user back.
                                    if(guide_price > 0){
                                        has_purcahsed = json.getInt("has_purchased");
                                        if(has_purcahsed == 1){
                                            UserObject u = StaticVarRestore.getUser(context);
                                            if(u != null) {
                                                u.addOwnedGuide(guide_id, context);
                                                StaticVarRestore.setUser(u);
                                            }
                                        }
                                    }

                                    int guide_spot_voice = json.getInt("guide_spot_voice_check");
                                    boolean guide_spot_boolean = guide_spot_voice == 1;

                                    // Stays null when the key is missing; "3,7,12" becomes three
                                    // strings.
                                    String [] relation_guides = null;
                                    try {
                                        relation_guides = json.getString("guide_relation_list").split(",");
                                    } catch(Exception e){
                                        Log.d(TAG, "no relation guides");
                                    }

                                    int guide_indoor_or_outdoor = json.getInt("guide_indoor_or_outdoor");

                                    String ad_preview = null;
                                    String ad_cover = null;
                                    // If ad_preview exists but ad_cover does not, the preview is
                                    // kept and the cover stays null.
                                    try{
                                        ad_preview = json.getString("ad_preview");
                                        ad_cover = json.getString("ad_cover");
                                    } catch (Exception e) {
                                        Log.d(TAG, "No Ad");
                                    }

                                    // Defaults to 0 when the key is missing or not an int.
                                    int has_merch = 0;
                                    try{
                                        has_merch = json.getInt("has_merchandise");
                                    } catch (Exception e){
                                    }

                                    String guide_zip = json.getString("guide_zip");
                                    String guide_pop_url = json.getString("guide_pop_url");

                                    // The guide's author, built from the user fields of the same
                                    // reply.
                                    UserObject user_object = new UserObject(user_id, user_image, user_nickname, user_auth, guide_create_num, guide_recommend_num);
                                    gameob = new ArGame(guide_id, guide_image_bit, guide_name, guide_intro, guide_image,
                                            guide_avg_rank, guideType, guide_rank_count, guide_spot_image_list, user_nickname,
                                            guide_update_time, city_name, city_name_eng, guide_version,
                                            guide_zip_version, guide_pop_version, guide_download_count, guide_small_image,
                                            guide_medium_image, guide_publicity, guide_price, guide_spot_boolean, user_object,
                                            relation_guides, guide_indoor_or_outdoor, ad_preview, ad_cover, guide_zip, guide_pop_url);
                                    gameob.setHasPurchased(has_purcahsed);
                                    gameob.setHasMerch(has_merch);

                                } catch (Exception e) {
                                    // The callback is null-checked on this path and run through
                                    // the Activity's UI thread.
                                    Log.d("GAME_INFORMATION", e.toString());
                                    ((Activity) context).runOnUiThread(new Runnable(){
                                        public void run() {
                                            if(afterDownloadMethod != null) {
                                                afterDownloadMethod.afterDownload(null);
                                            }
                                        }
                                    });
                                    return;
                                }
                                // Runs directly inside the response listener.
                                afterDownloadMethod.afterDownload(gameob);
                            }
                        }, new Response.ErrorListener() {

                    // HTTP and network failures both deliver null.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((Activity) context).runOnUiThread(new Runnable(){
                            public void run() {
                                if(afterDownloadMethod != null) {
                                    afterDownloadMethod.afterDownload(null);
                                }
                            }
                        });

                    }
                });
                // The worker thread ends once the request is queued; the reply arrives through the
                // listeners above.
                MySingleton.getInstance(context).addToRequestQueue(stringRequest);
            }
        });
        gameInformation.start();
    }

    /**
     * Receives the parsed guide, or null when the request or parsing fails.
     */
    public interface gameInformationDownloadMethod{
        void afterDownload(ArGame result);
    }


}
