/*
 * Lets the signed-in user edit a display name plus real name, ID number, phone and address, and
 * change the profile photo. initialViews fills the inputs from the cached user and from default
 * SharedPreferences, and turns the toolbar text button into the save control. On save, checkField
 * copies the inputs into the string fields, updateUser posts them from a worker thread with
 * Volley, and the reply is handled on the UI thread. Only a success code writes the values back to
 * preferences and the local user_data table and notifies the drawer with a local "update_drawer"
 * broadcast. Photo changes run separately, through the gallery picker, onActivityResult and
 * UpdateUserImageThread.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.network.NetworkUtils;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.thread.UpdateUserImageThread;
import com.lorrelin.jinsha.utility.MagicTextLengthWatcher;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserEditActivity extends ImmersiveActivity
{
    /**
     * These hold the inputs and the values last read from them. checkField refreshes the strings,
     * and updateUser and the success handler read realName, phone and address straight from these
     * fields rather than from parameters.
     */
    CircleImageView userImage;
    EditText nameEdit, realNameEdit, idNumberEdit, phoneEdit, addressEdit;
    String name, realName, idNumber, phone, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        initialViews();
    }

    /**
     * Up navigation finishes the activity before delegating to the superclass.
     */
    public boolean onSupportNavigateUp(){
        UserEditActivity.this.finish();
        return super.onSupportNavigateUp();
    }

    private void initialViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The built-in title is emptied so that only the text set on the custom toolbar_title view
        // appears.
        mToolbar.setTitle("");

        TextView view =  (TextView) mToolbar.findViewById(R.id.toolbar_title);
        view.setText(R.string.user_edit);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same TextView variable is reused for the toolbar text button, which becomes the save
        // control; its listener is attached at the end of this method.
        view = (TextView) mToolbar.findViewById(R.id.toolbar_text_btn);
        view.setText(R.string.save);
        view.setVisibility(View.VISIBLE);

        // The cached user supplies the display name and is dereferenced without a null check, so a
        // user must already be cached when this screen opens.
        UserObject thisUser = StaticVarRestore.getUser(this);

        userImage = (CircleImageView) findViewById(R.id.userImg);
        userImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                doPickPhotoFromGallery();
            }
        });
        // This draws the current profile picture, and it runs again after every upload attempt to
        // refresh it.
        updateUserIconView(userImage);

        nameEdit = (EditText) findViewById(R.id.nameInput);
        nameEdit.addTextChangedListener(new MagicTextLengthWatcher(30));
        name = thisUser.getUserName();
        nameEdit.setText(name);

        // The four form fields come from default preferences, not from the user object. Each key
        // is read with a null default, and an input is filled only when a value was stored, so on
        // first use they stay empty.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        realNameEdit = (EditText) findViewById(R.id.realNameInput);
        realName = prefs.getString("form_name", null);
        if(realName != null)
            realNameEdit.setText(realName);

        idNumberEdit =  (EditText) findViewById(R.id.idNumberInput);
        idNumber = prefs.getString("id_number", null);
        if(idNumber != null)
            idNumberEdit.setText(idNumber);

        phoneEdit = (EditText) findViewById(R.id.phoneInput);
        phone = prefs.getString("form_phone", null);
        if(phone != null)
            phoneEdit.setText(phone);

        addressEdit = (EditText) findViewById(R.id.addressInput);
        address = prefs.getString("form_address", null);
        if(address != null)
            addressEdit.setText(address);

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // checkField must run first. It reloads all five strings from the inputs, and it
                // returns false after a toast if the name is empty or a non-empty ID number fails
                // the checksum.
                if(checkField()) {
                    showProgressDialog();
                    updateUser(name, idNumber, 0, new DataMatchingMethod() {
                        @Override
                        public void onDataResponse(final String result) {
                            // The handling is posted to the UI thread because it dismisses the
                            // dialog, shows toasts and finishes the activity.
                            UserEditActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The dialog is dismissed before parsing, so every
                                        // outcome, including the exception path, clears it.
                                        closeProgressDialog();

                                        // A failed request delivers null from the error listener,
                                        // and JSONObject cannot parse null. It therefore ends in
                                        // the catch block with the network message, like any other
                                        // unreadable reply.
                                        JSONObject object = new JSONObject(result);
                                        String rtnCode = object.getString("RtnCode");
                                        // "S" means success and "F3" is reported as a rejected ID
                                        // number. Any other code gets the generic network message
                                        // and keeps the screen open so the user can try again.
                                        if (rtnCode.equals("S")) {

                                            // Preferences are written only after the server
                                            // accepts, so a failed save keeps the previously
                                            // stored form values for the next visit.
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("form_name", realName);
                                            editor.putString("id_number", idNumber);
                                            editor.putString("form_phone", phone);
                                            editor.putString("form_address", address);
                                            editor.apply();

                                            // Both user_name and user_nickname in the local
                                            // user_data table receive the same edited name.
                                            ContentValues cv = new ContentValues();
                                            cv.put("user_name", name);
                                            cv.put("user_nickname", name);
                                            CallDBSQLMethod.UpdateDataBaseData(UserEditActivity.this, cv, "user_data", null);
                                            // This is called only after the database write, so the
                                            // cached user is brought up to date after the stored
                                            // name has already changed.
                                            StaticVarRestore.forceUserUpdate(UserEditActivity.this);

                                            // The "user" extra set to true marks this drawer
                                            // broadcast as a profile change; the photo upload path
                                            // sends the same action without it.
                                            Intent intent = new Intent("update_drawer");
                                            intent.putExtra("user", true);
                                            LocalBroadcastManager.getInstance(UserEditActivity.this).sendBroadcast(intent);
                                            Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();

                                            UserEditActivity.this.finish();

                                        } else if (rtnCode.equals("F3")) {
                                            Toast.makeText(getApplicationContext(), R.string.invalid_id_number, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies every input into its string field and returns true only when the name is non-empty
     * and the ID number is either empty or passes checkIdValid. Real name, phone and address are
     * taken as typed, with no checks.
     */
    private boolean checkField()
    {
        name = nameEdit.getText().toString();
        if(name == null || name.length() <= 0 ) {
            Toast.makeText(getApplicationContext(), R.string.empty_user_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        realName = realNameEdit.getText().toString();

        idNumber = idNumberEdit.getText().toString();

        // An empty ID number is accepted and skips the checksum entirely.
        if(idNumber != null && idNumber.length() > 0) {

            if(!checkIdValid(idNumber)) {
                Toast.makeText(getApplicationContext(), R.string.invalid_id_number, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        phone = phoneEdit.getText().toString();
        address = addressEdit.getText().toString();
        return true;
    }

    /**
     * Builds the form on a new thread and queues a Volley POST. The listener passes the response
     * body and the error listener passes null, so onDataObtain is called once per request either
     * way.
     */
    private void updateUser(final String name, final String idNumber, final int retry, final DataMatchingMethod onDataObtain)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserObject thisUser = StaticVarRestore.getUser(UserEditActivity.this);
                String usertoken = null;

                // If no user is cached, the token stays null and is still added as the first
                // parameter.
                if(thisUser != null)
                    usertoken = thisUser.getUserToken();

                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("user_token", usertoken));
                params.add(new BasicNameValuePair("user_name", name));
                params.add(new BasicNameValuePair("id_number", idNumber));
                params.add(new BasicNameValuePair("form_name", realName));
                params.add(new BasicNameValuePair("form_phone", phone));
                params.add(new BasicNameValuePair("form_address", address));

                // The form is encoded once here and getBody returns its bytes, so the request body
                // is exactly these six fields.
                final String postData = ApiConnection.convertPostData(params);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://project.example/app/api/user/update",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                onDataObtain.onDataResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                }){
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return postData.getBytes();
                    }
                };
                MySingleton.getInstance(UserEditActivity.this).addToRequestQueue(stringRequest);
            }
        });
        thread.start();
    }

    /**
     * Opens the system image picker with request code 1, which onActivityResult matches. Without
     * connectivity it only shows the network message, because a chosen image would be uploaded at
     * once.
     */
    public void doPickPhotoFromGallery() {
        if (NetworkUtils.checkConnectivityStatus(this)) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                // If no app handles ACTION_PICK, the exception is only logged and the user sees
                // nothing.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.network_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Only a successful result for request code 1 is handled here; a cancel or any other code
        // goes straight to super.
        if(requestCode==1&&resultCode==RESULT_OK){

            // The default photo is shown while the upload runs; both callback branches then call
            // updateUserIconView to redraw the icon.
            userImage.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.default_man_photo));
            Uri source = data.getData();

            UpdateUserImageThread.createNewThread(this, new UpdateUserImageThread.UploadUserImageMethod() {
                @Override
                public void doAfterUploadUserImageFinish(String path) {
                    // The upload callback signals success with the string "success". A tempUserId
                    // of -1 first triggers getUserTokenData, and then the icon is redrawn.
                    if(path.equals("success")) {
                        if(StaticVarRestore.tempUserId == -1)
                            CallDBSQLMethod.getUserTokenData(UserEditActivity.this);
                        updateUserIconView(userImage);
                        // This is the same drawer broadcast as on save, but without the "user"
                        // extra.
                        LocalBroadcastManager.getInstance(UserEditActivity.this).sendBroadcast(new Intent("update_drawer"));
                    }else {
                        Toast.makeText(UserEditActivity.this, R.string.network_message, Toast.LENGTH_LONG).show();
                        updateUserIconView(userImage);
                    }
                }
            }, source);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepts a letter, a 1 or 2, and eight more digits (ten characters), then checks a checksum.
     * The letter maps through indexList, the digits at positions 1 to 9 are weighted 8 down to 0,
     * and the last digit must equal (10 - total % 10) % 10.
     */
    private boolean checkIdValid(String idNumber)
    {
        if(!idNumber.matches("[a-zA-Z][1-2][0-9]{8}")) {
            return false;
        }

        // Uppercasing is needed because alphabet holds only capitals. A lowercase letter would
        // make binarySearch return a negative index, and indexList would then throw. The regex
        // already ensures position 0 is a letter.
        idNumber = idNumber.toUpperCase();
        char[] alphabet = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
        int[] indexList = {1,10,19,28,37,46,55,64,39,73,82,2,11,20,48,29,38,47,56,65,74,83,21,3,12,30};
        int position = Arrays.binarySearch(alphabet, idNumber.charAt(0));
        int alphabetNumber = 0;
        alphabetNumber += (int) indexList[position];
        int multipleNumber = 8;

        // The last digit gets weight 0 here, so it matters only in the final comparison. For
        // example, A123456789 gives 1 + 1*8 + 2*7 + 3*6 + 4*5 + 5*4 + 6*3 + 7*2 + 8*1 + 9*0 = 121.
        for(int i=1; i<10; i++)
        {
            alphabetNumber += Integer.parseInt(Character.toString(idNumber.charAt(i))) * multipleNumber;
            multipleNumber = multipleNumber - 1;
        }

        // For 121 the steps are 121 % 10 = 1, then 10 - 1 = 9, then 9 % 10 = 9, which matches the
        // final 9, so the number is valid. The outer % 10 turns a total ending in 0 into 0 instead
        // of 10.
        int validateNumber = (10-(alphabetNumber % 10))%10;
        return (Integer.parseInt(Character.toString(idNumber.charAt(9))) == validateNumber);
    }
}
