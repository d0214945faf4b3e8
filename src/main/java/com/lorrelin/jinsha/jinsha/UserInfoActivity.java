/*
 * Password-change screen: onCreate builds the views, then checkUserStatus decides whether the
 * current user may continue. Identity 0 is first fetched from the server and stored; 10 hides the
 * old-password input; 1 shows the full form; any other value closes the screen. A shared
 * TextWatcher keeps the old, new and confirm strings in step with their inputs and enables submit
 * once any of them has text. Submit requires new and confirm to match, then calls updatePassword,
 * which posts from a worker thread with Volley and returns the reply for handling on the UI
 * thread.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserInfoActivity extends ImmersiveActivity
{
    EditText oldPasswordEdit, passwordEdit, passwordConfirmEdit;
    Button submit;
    View close;

    /**
     * Only checkField sets these, from the text watcher, so submit sees what was typed at the last
     * edit. They start as null.
     */
    String oldPassword, password, passwordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initialViews();
        checkUserStatus();
    }

    private void initialViews() {
        oldPasswordEdit = (EditText) findViewById(R.id.oldPasswordInput);
        passwordEdit = (EditText) findViewById(R.id.passwordInput);
        passwordConfirmEdit = (EditText) findViewById(R.id.passwordConfirmInput);
        submit = (Button) findViewById(R.id.submit);
        close = findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                UserInfoActivity.this.finish();
            }
        });

        // One watcher serves all three inputs, and it re-reads every field after any edit instead
        // of tracking which one changed.
        TextWatcher watcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkField();
            }
        };

        oldPasswordEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        passwordConfirmEdit.addTextChangedListener(watcher);

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                String alertMessage = null;
                boolean isPw = false, isPwConfirm = false;

                // This reads the strings cached by checkField, not the inputs themselves.
                if(password != null && password.length() > 0) {
                    isPw = true;
                }

                if(passwordConfirm != null && passwordConfirm.length() > 0) {
                    isPwConfirm = true;
                }

                // New and confirm must both be filled and equal. Filling only one, or neither, is
                // rejected.
                if(isPw && isPwConfirm) {
                    if(!password.equals(passwordConfirm)) {
                        alertMessage = getString(R.string.password_confirm_alert);
                    }
                } else {
                    alertMessage = getString(R.string.password_confirm_alert);
                }

                if(alertMessage == null) {
                    // No progress dialog is shown while this request runs, unlike the profile
                    // save.
                    updatePassword(oldPassword, password, 0, new DataMatchingMethod() {
                        @Override
                        public void onDataResponse(final String result) {
                            UserInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A network error delivers null, which JSONObject cannot
                                        // parse, so it falls to the catch block and the network
                                        // message.
                                        JSONObject object = new JSONObject(result);
                                        String rtnCode = object.getString("RtnCode");
                                        // "S" closes the screen after a success toast. "F2" is
                                        // reported as a wrong old password and leaves the form
                                        // open for correction. Any other code gets the generic
                                        // message.
                                        if (rtnCode.equals("S")) {

                                            Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
                                            UserInfoActivity.this.finish();

                                        } else if (rtnCode.equals("F2")) {
                                            Toast.makeText(getApplicationContext(), R.string.wrong_old_password, Toast.LENGTH_SHORT).show();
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
                } else {
                    Toast.makeText(getApplicationContext(), alertMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Submit is enabled as soon as any of the three fields has text, so an enabled button does not
     * mean the form is valid. The submit listener makes the real match check.
     */
    private void checkField()
    {
        boolean isModified = false;
        oldPassword = oldPasswordEdit.getText().toString();
        if((oldPassword != null && oldPassword.length() > 0))
            isModified = true;

        password = passwordEdit.getText().toString();
        if((password != null && password.length() > 0))
            isModified = true;

        passwordConfirm = passwordConfirmEdit.getText().toString();
        if((passwordConfirm != null && passwordConfirm.length() > 0))
            isModified = true;
        setSubmitButton(isModified);
    }

    /**
     * The enabled state uses the orange click drawable. The disabled state wraps a grey locked
     * bitmap in a BitmapDrawable.
     */
    private void setSubmitButton(boolean canEdit) {
        if(canEdit) {
            submit.setBackgroundResource(R.drawable.on_orange_button_click);
            submit.setEnabled(true);
        } else {
            submit.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.button_greyrectangle_locked)));
            submit.setEnabled(false);
        }
    }

    /**
     * Runs once from onCreate and again after a successful server refresh. Identity 1 matches none
     * of the branches and leaves the full form in place.
     */
    private void checkUserStatus() {
        UserObject thisUser = StaticVarRestore.getUser(this);
        int userIdentity = thisUser.getUserIdentity();
        if(userIdentity == 0) {
            showProgressDialog();
            // Identity 0 means the status must be fetched first. updateSidebarInfo gets 0 as its
            // last argument, and its callback is handled on the UI thread behind a progress
            // dialog.
            updateSidebarInfo(new DataMatchingMethod() {
                @Override
                public void onDataResponse(final String result) {
                    UserInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            try {
                                JSONObject object = new JSONObject(result);
                                int userIdentity = object.getInt("user_auth");
                                // accounts without a password yet are marked as identity 10
                                if(object.getInt("need_password") == 1) {
                                    userIdentity = 10;
                                }

                                // The identity is written both to the user_data table and to the
                                // cached user, so the checkUserStatus call below can read the new
                                // value.
                                ContentValues cv = new ContentValues();
                                cv.put("user_auth", userIdentity);
                                CallDBSQLMethod.UpdateDataBaseData(UserInfoActivity.this, cv, "user_data", null);
                                StaticVarRestore.getUser(UserInfoActivity.this).setUserIdentity(userIdentity);
                                // A server answer that still gives 0 counts as a failure; without
                                // this throw, the recursive call below would fetch again
                                // endlessly.
                                if(userIdentity == 0)
                                    throw new Exception();

                                checkUserStatus();

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                UserInfoActivity.this.finish();
                            }
                        }
                    });
                }
            }, 0);

        } else if(userIdentity == 10) {
            // Accounts marked 10 change the password without the old one. The hidden input stays
            // empty, so updatePassword sends old_password as an empty string.
            oldPasswordEdit.setVisibility(View.GONE);
        } else if(userIdentity != 1) {
            // Any identity other than 0, 1 or 10 is refused with a hint, and the screen closes.
            Toast.makeText(getApplicationContext(), R.string.user_identity_hint, Toast.LENGTH_LONG).show();
            UserInfoActivity.this.finish();
        }
    }

    /**
     * Follows the same pattern as the profile update. On a new thread it encodes the token and
     * both passwords, posts them with Volley, and reports the body or null to onDataObtain.
     */
    private void updatePassword(final String oldPassword, final String password, final int retry, final DataMatchingMethod onDataObtain) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserObject thisUser = StaticVarRestore.getUser(UserInfoActivity.this);
                String usertoken = null;

                if(thisUser != null)
                    usertoken = thisUser.getUserToken();

                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("user_token", usertoken));
                // A null old password, as happens when the watcher never fired, is replaced with
                // an empty string.
                params.add(new BasicNameValuePair("old_password", oldPassword == null ? "" : oldPassword));
                params.add(new BasicNameValuePair("new_password", password));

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
                MySingleton.getInstance(UserInfoActivity.this).addToRequestQueue(stringRequest);
            }
        });
        thread.start();
    }
}
