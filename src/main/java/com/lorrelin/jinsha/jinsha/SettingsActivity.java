/*
 * Builds the settings screen: a bottom toolbar that moves to the home, game and notification
 * screens, and a list of rows for logout, the notification toggle, contact, app version, profile
 * editing, point redemption and privacy. onCreate registers two local broadcast receivers and
 * onDestroy unregisters them; they refresh the unread badge and the user header. Point redemption
 * chains three dialogs held one at a time in redeemDialog: a password input checked by a server
 * call, a number input, and a confirmation that posts the redemption. Volley requests report both
 * success and failure through one DataJsonMatchingMethod callback, with null meaning failure. The
 * three generate*Dialog methods build custom dialogs and report clicks through the nested
 * DialogInputMethod and DialogClickMethod interfaces.
 */
package com.lorrelin.jinsha.jinsha;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.DBDeleteUserDataAsyntask;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends ImmersiveActivity {

    /**
     * Root container behind the settings list; initialViews gives it a stone-wall bitmap
     * background.
     */
    View basedFrame;

    /**
     * Bottom navigation bar and its shadow strip; both get bitmap backgrounds in initialToolbar.
     */
    View bottomBar;
    View bottomBarShadow;

    ImageView toolbarHomeIcon;
    ImageView toolbarGameIcon;
    ImageView toolbarNotificationIcon;
    ImageView toolbarSettingIcon;

    View toolbarHomeBtn;
    View toolbarGameBtn;
    View toolbarNotificationBtn;

    /**
     * Unread badge on the notification button. It is shown when the "news" preference is true at
     * creation or when the push-update broadcast arrives, and hidden just before leaving for the
     * notification screen.
     */
    ImageView notificationNewImage;

    View settingsPoint;

    View settingsPrivacy;

    View settingsContact;

    View settingsLogout;

    View settingsNotify;
    /**
     * Its checked state is restored from the "notify_switch" preference and written back on every
     * change.
     */
    Switch notifySwitch;

    /**
     * Row that opens UserInfoActivity for valid users. Its visibility depends on the user's
     * identity value in initialViews.
     */
    View passwordEdit;

    /**
     * Row that opens UserEditActivity for valid users; otherwise it shows the registration prompt.
     */
    View idNumberEdit;

    /**
     * Registration prompt shared by the password, ID and point rows. Each row cancels the old one
     * if it is showing before building a new one, so only the latest prompt is referenced.
     */
    Dialog registerDialog;

    /**
     * Holds whichever redemption step is current: password input, point input, confirmation or
     * result. Each step dismisses the previous dialog before replacing it.
     */
    Dialog redeemDialog;

    TextView settingsVersion;

    /**
     * Row icons filled by Glide at the end of initialViews. Row 2 (notifications) has only a left
     * icon because its right side is the switch.
     */
    ImageView iconLeft1;
    ImageView iconRight1;

    ImageView iconLeft2;

    ImageView iconLeft3;
    ImageView iconRight3;

    ImageView iconLeft4;
    ImageView iconRight4;

    ImageView iconLeft5;
    ImageView iconRight5;

    ImageView userImageView;
    TextView userNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so the Facebook SDK is ready before LoginManager is used in
        // the logout flow.
        FacebookSdk.sdkInitialize(getApplicationContext());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_jinsha);

        // Must run before initialViews: initialViews sets the visibility of notificationNewImage,
        // which is looked up here and would still be null otherwise.
        initialToolbar();

        initialViews();

        // Receivers are registered after initialViews, so updateUserInfo in userInfoUpdateReceiver
        // always finds userImageView and userNameView already set.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationUpdateReceiver, new IntentFilter("action_push_notification_update"));
        // The "update_drawer" action is shared with other screens that announce user-info changes;
        // here it only refreshes the avatar and name.
        LocalBroadcastManager.getInstance(this).registerReceiver(userInfoUpdateReceiver, new IntentFilter("update_drawer"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each unregister sits in its own try block, so an exception from the first one cannot
        // skip the second.
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationUpdateReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoUpdateReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed(){
        handleBackAction();
    }

    private void handleBackAction(){

        // Starts HomeActivity and finishes this one with no transition animation (0, 0), so
        // toolbar screens swap in place instead of piling up.
        Intent intent = new Intent(SettingsActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void initialToolbar(){

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_toolbar_stone)));

        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        bottomBarShadow.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_shadow_toolbar)));

        toolbarHomeIcon = (ImageView)findViewById(R.id.toolbarHomeIcon);
        Glide.with(this).load(R.drawable.icon_toolbar_home).into(toolbarHomeIcon);

        toolbarGameIcon = (ImageView)findViewById(R.id.toolbarGameIcon);
        Glide.with(this).load(R.drawable.icon_toolbar_game).into(toolbarGameIcon);

        toolbarNotificationIcon = (ImageView)findViewById(R.id.toolbarNotificationIcon);
        Glide.with(this).load(R.drawable.icon_toolbar_bell).into(toolbarNotificationIcon);

        toolbarSettingIcon = (ImageView)findViewById(R.id.toolbarSettingIcon);
        Glide.with(this).load(R.drawable.icon_toolbar_settings).into(toolbarSettingIcon);

        toolbarHomeBtn = findViewById(R.id.toolbarHomeBtn);
        toolbarNotificationBtn = findViewById(R.id.toolbarNotificationBtn);
        notificationNewImage = (ImageView)findViewById(R.id.notificationNewImage);
        Glide.with(this).load(R.drawable.image_notification_on).into(notificationNewImage);
        toolbarGameBtn = findViewById(R.id.toolbarGameBtn);

        // Same navigation as handleBackAction: open home with no animation and finish this screen.
        toolbarHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingsActivity.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        toolbarNotificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The badge is hidden before leaving, but the "news" preference is not changed
                // here.
                notificationNewImage.setVisibility(View.GONE);
                Intent intent = new Intent(SettingsActivity.this, PushNotificationActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        toolbarGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replaces this screen with the game home the same way, with no animation and
                // finishing itself.
                Intent intent = new Intent(SettingsActivity.this, GameHomeActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    private void initialViews(){

        ////////////////////////////////////////設定頁面之「登出」
        settingsLogout = findViewById(R.id.settingsLogout);

        settingsLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Drops any earlier shared dialog so only the new logout confirmation is held in
                // settingDialog.
                if(settingDialog != null)
                    settingDialog.dismiss();

                settingDialog = SystemDialog.systemMessageDialog(SettingsActivity.this,
                        getString(R.string.warning),
                        getString(R.string.log_out_alert),
                        getString(R.string.yes),
                        R.color.orange,
                        new SystemDialog.SystemDialogMethod() {
                            @Override
                            public void systemDialogOnClick() {

                                // Builds a Google sign-in client with default sign-in plus email,
                                // only so that signOut can be called on it.
                                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestEmail()
                                        .build();

                                // Logout runs in a fixed order. The Google sign-out completes
                                // (onComplete fires on success or failure), then the user-data
                                // delete task runs, and only its afterDeleteUserToken callback
                                // does the Facebook logout, cleanup and restart.
                                GoogleSignIn.getClient(SettingsActivity.this, gso).signOut()
                                        .addOnCompleteListener(SettingsActivity.this, new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {

                                                new DBDeleteUserDataAsyntask(SettingsActivity.this, new DBDeleteUserDataAsyntask.DBDeleteUserTokenMethod() {
                                                    @Override
                                                    public void afterDeleteUserToken(String result) {

                                                        LoginManager.getInstance().logOut();
                                                        // The progress dialog is a static field on the task
                                                        // class, so it is dismissed through the class rather
                                                        // than an instance.
                                                        DBDeleteUserDataAsyntask.progressDialog.dismiss();

                                                        // Clears the bitmaps cached by GetRecyclableBitmap
                                                        // before moving to the login screen.
                                                        GetRecyclableBitmap.cleanAllImage();

                                                        //clean the tutorial and form data from shared prefs
                                                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        // Only the tutorial and form keys are removed.
                                                        // "notify_switch" and "news" stay, so the next user
                                                        // inherits the notification choice and badge state.
                                                        editor.remove("tutorial_v2");
                                                        editor.remove("id_number");
                                                        editor.remove("form_name");
                                                        editor.remove("form_address");
                                                        editor.remove("form_phone");
                                                        editor.apply();

                                                        Intent intent = new Intent(SettingsActivity.this, UserLogin.class);
                                                        // NEW_TASK with CLEAR_TASK empties the back stack,
                                                        // so pressing back on the login screen cannot return
                                                        // to a signed-out settings screen.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);

                                                        SettingsActivity.this.finish();
                                                    }
                                                });
                                            }
                                        });
                            }
                        },
                        getString(R.string.no),
                        R.color.gray14,
                        new SystemDialog.SystemDialogMethod() {
                            // The "no" button's callback is empty, so declining does nothing
                            // further from this class.
                            @Override
                            public void systemDialogOnClick() {

                            }
                        });

                // Shows the dialog only if it is not already visible, so it is never shown twice.
                if(!settingDialog.isShowing()){
                    settingDialog.show();
                }
            }
        });

        ////////////////////////////////////////設定頁面之「通知選項」
        settingsNotify = findViewById(R.id.settingsNotifySwitch);
        notifySwitch = (Switch)findViewById(R.id.notifySwitch);
        // Falls back to the switch's current state from the layout, so before the user has ever
        // chosen, the layout's default stands and nothing is saved.
        notifySwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notify_switch", notifySwitch.isChecked()));

        // Tapping anywhere on the row flips the switch. That flip fires the change listener below,
        // which saves the new value.
        settingsNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(notifySwitch != null){
                    notifySwitch.setChecked(!notifySwitch.isChecked());
                }
            }
        });

        // Attached after the restore at setChecked above, so restoring the saved value does not
        // write it straight back.
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                //將使用者每次選擇通知之選項記起來
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = preferences.edit();
                // Saved under "notify_switch", the same key read when this screen is next created.
                editor.putBoolean("notify_switch", isChecked);
                editor.apply();
            }
        });

        ////////////////////////////////////////設定頁面之「聯絡我們」
        settingsContact = findViewById(R.id.settingsContact);

        settingsContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the toolbar buttons, this screen is not finished, so back from
                // ContactActivity returns here.
                Intent intent = new Intent(SettingsActivity.this, ContactActivity.class);
                startActivity(intent);
            }
        });

        ////////////////////////////////////////設定頁面之「軟體版本」
        settingsVersion = (TextView)findViewById(R.id.settingsVersion);

        try{
            // Reads this package's versionName. For example, versionName "1.2" shows as the
            // version_name string, a space, then "1.2".
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            settingsVersion.setText(getString(R.string.version_name) + " " + version);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            // If the package lookup fails, the version row is hidden instead of showing a blank
            // value.
            settingsVersion.setVisibility(View.GONE);
        }

        passwordEdit = findViewById(R.id.passwordEdit);

        passwordEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing user is treated as isValid 0, so it gets the registration prompt
                // rather than a crash.
                UserObject userObject = StaticVarRestore.getUser(SettingsActivity.this);
                int isValid = userObject != null ? userObject.getIsValid() : 0;

                // Only isValid 0 gets the prompt; any other value goes straight to
                // UserInfoActivity.
                if(isValid == 0){

                    // Cancels a prompt that is still showing before replacing the reference, so
                    // the old one is not left on screen unreachable.
                    if(registerDialog != null && registerDialog.isShowing()){
                        registerDialog.cancel();
                    }

                    registerDialog = SystemDialog.systemMessageDialog(SettingsActivity.this,
                            getString(R.string.helpful_tips),
                            getString(R.string.register_hint),
                            getString(R.string.yes),
                            R.color.orange,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {

                                    // "Yes" closes the prompt and opens registration, without
                                    // finishing this screen.
                                    if(registerDialog!=null){
                                        registerDialog.cancel();
                                    }

                                    Intent intent = new Intent(SettingsActivity.this, UserRegister.class);
                                    startActivity(intent);
                                }
                            },
                            getString(R.string.no),
                            R.color.gray14,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {

                                    if(registerDialog!=null){
                                        registerDialog.cancel();
                                    }
                                }
                            });

                    if(registerDialog != null){
                        registerDialog.show();
                    }
                }else{
                    Intent intent = new Intent(SettingsActivity.this, UserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        //密碼編輯只對特定身分顯示
        UserObject userObj = StaticVarRestore.getUser(this);

        // Without a user the row keeps the visibility set in the layout. Identity values 0, 2, 3
        // and 4 hide it, and any other value shows it.
        if(userObj != null){

            int userIdentity = userObj.getUserIdentity();

            if(userIdentity == 0 || userIdentity == 2 || userIdentity == 3 || userIdentity == 4) {
                passwordEdit.setVisibility(View.GONE);
            }else
                passwordEdit.setVisibility(View.VISIBLE);
        }

        idNumberEdit = findViewById(R.id.idNumberEdit);
        idNumberEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same validity gate as the password row; a valid user goes to UserEditActivity
                // instead.
                UserObject userObject = StaticVarRestore.getUser(SettingsActivity.this);
                int isValid = userObject != null ? userObject.getIsValid() : 0;

                if(isValid == 0){

                    if(registerDialog != null && registerDialog.isShowing()){
                        registerDialog.cancel();
                    }

                    registerDialog = SystemDialog.systemMessageDialog(SettingsActivity.this,
                            getString(R.string.helpful_tips),
                            getString(R.string.register_hint),
                            getString(R.string.yes),
                            R.color.orange,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {

                                    if(registerDialog!=null){
                                        registerDialog.cancel();
                                    }

                                    Intent intent = new Intent(SettingsActivity.this, UserRegister.class);
                                    startActivity(intent);
                                }
                            },
                            getString(R.string.no),
                            R.color.gray14,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {

                                    if(registerDialog!=null){
                                        registerDialog.cancel();
                                    }
                                }
                            });

                    if(registerDialog != null){
                        registerDialog.show();
                    }
                }else{

                    Intent intent = new Intent(SettingsActivity.this, UserEditActivity.class);
                    startActivity(intent);
                }
            }
        });

        ////////////////////////////////////////設定頁面之「點數兌換」
        settingsPoint = findViewById(R.id.settingsPoint);
        settingsPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same gate again: an unregistered or missing user sees the registration prompt
                // instead of starting redemption.
                UserObject userObject = StaticVarRestore.getUser(SettingsActivity.this);
                int isValid = userObject != null ? userObject.getIsValid() : 0;

                if(isValid == 0){

                    if(registerDialog != null && registerDialog.isShowing()){
                        registerDialog.cancel();
                    }

                    registerDialog = SystemDialog.systemMessageDialog(SettingsActivity.this,
                            getString(R.string.helpful_tips),
                            getString(R.string.register_hint),
                            getString(R.string.yes),
                            R.color.orange,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {

                                    if(registerDialog!=null){
                                        registerDialog.cancel();
                                    }

                                    Intent intent = new Intent(SettingsActivity.this, UserRegister.class);
                                    startActivity(intent);
                                }
                            },
                            getString(R.string.no),
                            R.color.gray14,
                            new SystemDialog.SystemDialogMethod() {
                                @Override
                                public void systemDialogOnClick() {

                                    if(registerDialog!=null){
                                        registerDialog.cancel();
                                    }
                                }
                            });

                    if(registerDialog != null){
                        registerDialog.show();
                    }
                }else{
                    // Step one of redemption. Any leftover redemption dialog is closed first.
                    if(redeemDialog != null)
                        redeemDialog.dismiss();

                    redeemDialog = generateInputDialog("密碼確認",
                            "請輸入兌換用密碼\n（此處須交由工作人員操作）",
                            "在此輸入兌換用密碼",
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                            getString(R.string.next_step),
                            new DialogInputMethod() {
                                @Override
                                public void onDialogInput(String passwordInput) {

                                    // Empty input returns early. The positive button never closes
                                    // this dialog itself, so it stays open for another try.
                                    if (passwordInput == null || passwordInput.length() <= 0) { return ; }
                                    //authenticate password
                                    doPasswordAuthentication(passwordInput, new DataJsonMatchingMethod() {
                                        @Override
                                        public void onDataResponse(JSONObject responseData) {

                                            final String popMessage;

                                            try {

                                                // A null response comes from the request's error
                                                // listener. It is thrown as JSONException so network
                                                // errors and malformed replies share the catch
                                                // branch below.
                                                if(responseData == null)
                                                    throw new JSONException("No response");

                                                // Only RtnCode "S" moves on. If RtnCode is missing,
                                                // getString throws JSONException and the network
                                                // message is shown.
                                                if(responseData.getString("RtnCode").equals("S")) {

                                                    // On success the password dialog is closed here. On
                                                    // any failure it stays open behind the message
                                                    // dialog, so the password can be entered again.
                                                    if(redeemDialog != null)
                                                        redeemDialog.dismiss();

                                                    // Step two asks for the point count with a numeric
                                                    // keyboard. passwordInput is captured and sent again
                                                    // with the redemption in step three.
                                                    redeemDialog = generateInputDialog("點數輸入",
                                                            "請輸入芋頭點的數量\n（此處須交由工作人員操作）",
                                                            "在此輸入點數數量",
                                                            InputType.TYPE_CLASS_NUMBER,
                                                            getString(R.string.next_step),
                                                            new DialogInputMethod() {
                                                                @Override
                                                                public void onDialogInput(String pointInput) {

                                                                    // The point dialog closes as soon as anything is
                                                                    // submitted; pointInput is passed on exactly as
                                                                    // typed, without a check for emptiness.
                                                                    if(redeemDialog != null)
                                                                        redeemDialog.dismiss();

                                                                    // Confirmation shows the typed amount. For example,
                                                                    // input "12" shows "+12" in the message.
                                                                    redeemDialog = generateMessageDialog("點數確認",
                                                                            "您輸入點數數量為\n\n芋頭點 +" + pointInput + "\n\n若沒有問題請按確認",
                                                                            getString(R.string.confirm),
                                                                            new DialogClickMethod() {
                                                                                @Override
                                                                                public void onDialogClick() {

                                                                                    // Runs from the confirmation's positive button,
                                                                                    // which then cancels the confirmation. The reply
                                                                                    // arrives later and opens the result or an error
                                                                                    // dialog.
                                                                                    doPointRedeem(pointInput, passwordInput, new DataJsonMatchingMethod() {
                                                                                        @Override
                                                                                        public void onDataResponse(JSONObject responseData) {

                                                                                            final String popMessage;

                                                                                            try{
                                                                                                if(responseData == null)
                                                                                                    throw new JSONException("No response");

                                                                                                // Success shows the server's RtnMessage in a result
                                                                                                // dialog with the lion image; its confirm callback
                                                                                                // is empty, so it only closes.
                                                                                                if(responseData.getString("RtnCode").equals("S")) {

                                                                                                    final String msg = responseData.getString("RtnMessage");

                                                                                                    if(redeemDialog != null)
                                                                                                        redeemDialog.dismiss();

                                                                                                    redeemDialog  = generateResultDialog("兌換結果",
                                                                                                            msg,
                                                                                                            R.drawable.image_dialog_lion_right,
                                                                                                            new DialogClickMethod() {
                                                                                                                @Override
                                                                                                                public void onDialogClick() {

                                                                                                                }
                                                                                                            });

                                                                                                    if(redeemDialog != null)
                                                                                                        redeemDialog.show();

                                                                                                }else{
                                                                                                    //failed,  popup "msg"
                                                                                                    final String msg = responseData.getString("RtnMessage");

                                                                                                    // Server-reported failures use settingDialog, not
                                                                                                    // redeemDialog, so the redemption chain's reference
                                                                                                    // is left as it was.
                                                                                                    if(settingDialog != null)
                                                                                                        settingDialog.dismiss();

                                                                                                    // The message dialog gets a single confirm button:
                                                                                                    // the negative label, color and callback are passed
                                                                                                    // as null and -1.
                                                                                                    settingDialog = SystemDialog.systemMessageDialog(SettingsActivity.this,
                                                                                                            getString(R.string.helpful_tips),
                                                                                                            msg,
                                                                                                            getString(R.string.confirm),
                                                                                                            R.color.gray14,
                                                                                                            null, null, -1, null);

                                                                                                    if(settingDialog != null)
                                                                                                        settingDialog.show();
                                                                                                }

                                                                                            }catch (JSONException ex){
                                                                                                ex.printStackTrace();
                                                                                                // Network or parse failures show the generic
                                                                                                // network_message string instead of any server text.
                                                                                                popMessage = getString(R.string.network_message);
                                                                                                if(settingDialog != null){
                                                                                                    settingDialog.dismiss();
                                                                                                }

                                                                                                settingDialog = SystemDialog.systemMessageDialog(SettingsActivity.this,
                                                                                                        getString(R.string.helpful_tips),
                                                                                                        popMessage,
                                                                                                        getString(R.string.confirm),
                                                                                                        R.color.gray14,
                                                                                                        null,
                                                                                                        null,
                                                                                                        -1,
                                                                                                        null);
                                                                                                if(settingDialog != null){
                                                                                                    settingDialog.show();
                                                                                                }

                                                                                            }
                                                                                        }
                                                                                    });
                                                                                }
                                                                            },
                                                                            getString(R.string.cancel),
                                                                            null);

                                                                    // The confirmation cannot be dismissed by back or an
                                                                    // outside touch, only by its confirm or cancel
                                                                    // buttons.
                                                                    redeemDialog.setCancelable(false);

                                                                    if(redeemDialog != null)
                                                                        redeemDialog.show();
                                                                }
                                                            },
                                                            getString(R.string.cancel),
                                                            null);

                                                    // The point-count dialog is likewise closed only
                                                    // through its buttons.
                                                    redeemDialog.setCancelable(false);

                                                    if(redeemDialog != null)
                                                        redeemDialog.show();

                                                }else{
                                                    //failed,  popup "msg"
                                                    final String msg = responseData.getString("RtnMessage");

                                                    if(settingDialog != null)
                                                        settingDialog.dismiss();

                                                    settingDialog = SystemDialog.systemMessageDialog(SettingsActivity.this,
                                                            getString(R.string.helpful_tips),
                                                            msg,
                                                            getString(R.string.confirm),
                                                            R.color.gray14,
                                                            null, null, -1, null);

                                                    if(settingDialog != null)
                                                        settingDialog.show();
                                                }
                                            }catch (JSONException ex){
                                                ex.printStackTrace();
                                                popMessage = getString(R.string.network_message);
                                                if(settingDialog != null){
                                                    settingDialog.dismiss();
                                                }

                                                settingDialog = SystemDialog.systemMessageDialog(SettingsActivity.this,
                                                        getString(R.string.helpful_tips),
                                                        popMessage,
                                                        getString(R.string.confirm),
                                                        R.color.gray14,
                                                        null,
                                                        null,
                                                        -1,
                                                        null);
                                                if(settingDialog != null){
                                                    settingDialog.show();
                                                }
                                            }
                                        }
                                    });
                                }
                            },
                            getString(R.string.cancel),
                            null);

                    // Unlike the later steps, the password dialog may be dismissed with back or an
                    // outside touch.
                    redeemDialog.setCancelable(true);

                    if(redeemDialog != null)
                        redeemDialog.show();
                }

            }
        });

        ////////////////////////////////////////設定頁面之「隱私權」
        settingsPrivacy = findViewById(R.id.settingsPrivacy);

        settingsPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    // Opens the privacy page in whatever app handles the web link; the catch
                    // covers the case where no app can open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.vendor.example/site/privacy"));
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        ////////////////////////////////////////設定/隱私權/其他選單之底層
        basedFrame = findViewById(R.id.basedFrame);
        basedFrame.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_stonewall_02)));

        userImageView = (ImageView)findViewById(R.id.userImageView);
        userNameView = (TextView)findViewById(R.id.userNameView);

        // Fills the avatar and name once here; later changes arrive through
        // userInfoUpdateReceiver.
        updateUserInfo();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The badge is only ever turned on here; when "news" is false it keeps the visibility set
        // in the layout.
        boolean isNews = preferences.getBoolean("news", false);
        if(isNews)
            notificationNewImage.setVisibility(View.VISIBLE);


        // Rows 1, 3, 4 and 5 get a left icon and an orange-red arrow; the arrows mark rows that
        // open another screen or dialog.
        iconLeft1 = (ImageView)findViewById(R.id.iconLeft1);
        iconRight1 = (ImageView)findViewById(R.id.iconRight1);
        Glide.with(this).load(R.drawable.icon_settings_passwordlock).into(iconLeft1);
        Glide.with(this).load(R.drawable.icon_arrow_right_orangered).into(iconRight1);

        iconLeft2 = (ImageView)findViewById(R.id.iconLeft2);
        Glide.with(this).load(R.drawable.icon_settings_ringbell).into(iconLeft2);

        iconLeft3 = (ImageView)findViewById(R.id.iconLeft3);
        iconRight3 = (ImageView)findViewById(R.id.iconRight3);
        Glide.with(this).load(R.drawable.icon_settings_getpoints).into(iconLeft3);
        Glide.with(this).load(R.drawable.icon_arrow_right_orangered).into(iconRight3);

        iconLeft4 = (ImageView)findViewById(R.id.iconLeft4);
        iconRight4 = (ImageView)findViewById(R.id.iconRight4);
        Glide.with(this).load(R.drawable.icon_settings_privacy).into(iconLeft4);
        Glide.with(this).load(R.drawable.icon_arrow_right_orangered).into(iconRight4);

        iconLeft5 = (ImageView)findViewById(R.id.iconLeft5);
        iconRight5 = (ImageView)findViewById(R.id.iconRight5);
        Glide.with(this).load(R.drawable.icon_settings_phonecall).into(iconLeft5);
        Glide.with(this).load(R.drawable.icon_arrow_right_orangered).into(iconRight5);
    }

    /**
     * Refreshes the header from the stored user. It is called at creation and on every
     * "update_drawer" broadcast.
     */
    private void updateUserInfo(){

        UserObject userObj = StaticVarRestore.getUser(this);

        // The avatar load runs before the null check, so it is attempted even when there is no
        // user; the name is set only when a user exists.
        updateUserIconView(userImageView); //載入使用者大頭照
        if(userObj != null){
            userNameView.setText(userObj.getUserName());
        }
    }

    /**
     * Turns the unread badge on when a push-update broadcast arrives while this screen is alive.
     * The "news" preference is not written here.
     */
    BroadcastReceiver pushNotificationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(notificationNewImage != null){
                notificationNewImage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Re-reads the stored user and redraws the avatar and name when another screen broadcasts
     * "update_drawer".
     */
    BroadcastReceiver userInfoUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //更新使用者資訊
            updateUserInfo();
        }
    };

    /**
     * Builds, but does not show, a dialog with a title, message, text field and two buttons. The
     * positive button hands the field's text to inputMethod and leaves the dialog open; closing it
     * is the callback's job. The negative button runs negativeMethod if given and then always
     * cancels.
     */
    public Dialog generateInputDialog(String msgTitle, String msgContent, String msgHint, int keyboardType, String btnMsgPositive, final DialogInputMethod inputMethod, String btnMsgNegative, final DialogClickMethod negativeMethod){
        final Dialog dialog = new Dialog(SettingsActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_sys_input_dialog, null);

        TextView sysMsgTitle = (TextView)view.findViewById(R.id.titleView);

        // A null title hides the title view, which lets the content sit at the top.
        if(msgTitle == null){
            sysMsgTitle.setVisibility(View.GONE);
        }else{
            sysMsgTitle.setVisibility(View.VISIBLE);
            sysMsgTitle.setText(msgTitle);
        }

        TextView sysMsgContent = (TextView)view.findViewById(R.id.contentView);
        sysMsgContent.setText(msgContent);

        final EditText editText = (EditText)view.findViewById(R.id.editView);
        editText.setHint(msgHint);
        // keyboardType is applied as the EditText input type, for example a password type or a
        // number type.
        editText.setInputType(keyboardType);

        View btnPositive = view.findViewById(R.id.positiveBtn);

        TextView sysMsgPositive = (TextView)view.findViewById(R.id.positiveBtnText);
        sysMsgPositive.setText(btnMsgPositive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without an input callback, or if the field has no text object, the positive
                // button does nothing and the dialog stays up.
                if(inputMethod == null)
                    return ;

                if(editText.getText() == null)
                    return ;

                inputMethod.onDialogInput(editText.getText().toString());
            }
        });

        View btnNegative = view.findViewById(R.id.negativeBtn);

        TextView sysMsgNegative = (TextView)view.findViewById(R.id.negativeBtnText);
        sysMsgNegative.setText(btnMsgNegative);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(negativeMethod != null){
                    negativeMethod.onDialogClick();
                }

                dialog.cancel();
            }
        });

        // The no-title feature must be requested before setContentView, because Android does not
        // accept window features after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A color of 0 is fully transparent, so only the inflated layout's own background and
        // shape are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    /**
     * Receives the input dialog's text as a String, which may be empty.
     */
    public interface DialogInputMethod{
        void onDialogInput(String inputResult);
    }

    /**
     * Callback for a dialog button that carries no data.
     */
    public interface DialogClickMethod{
        void onDialogClick();
    }

    /**
     * Uses the same layout as generateInputDialog with the edit frame hidden, so it shows as a
     * two-button message. Unlike the input dialog, both buttons run their callback and then cancel
     * the dialog.
     */
    public Dialog generateMessageDialog(String msgTitle, String msgContent, String btnMsgPositive, final DialogClickMethod positiveMethod, String btnMsgNegative, final DialogClickMethod negativeMethod){

        final Dialog dialog = new Dialog(SettingsActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_sys_input_dialog, null);

        TextView sysMsgTitle = (TextView)view.findViewById(R.id.titleView);

        if(msgTitle == null){
            sysMsgTitle.setVisibility(View.GONE);
        }else{
            sysMsgTitle.setVisibility(View.VISIBLE);
            sysMsgTitle.setText(msgTitle);
        }

        TextView sysMsgContent = (TextView)view.findViewById(R.id.contentView);
        sysMsgContent.setText(msgContent);

        View editFrame = view.findViewById(R.id.editFrame);
        // Hides the whole frame around the text field, so no empty gap is left in the message.
        editFrame.setVisibility(View.GONE);

        View btnPositive = view.findViewById(R.id.positiveBtn);

        TextView sysMsgPositive = (TextView)view.findViewById(R.id.positiveBtnText);
        sysMsgPositive.setText(btnMsgPositive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(positiveMethod != null){
                    positiveMethod.onDialogClick();
                }

                // Cancels after the callback runs, so code started from the callback must not rely
                // on this dialog still being open.
                dialog.cancel();
            }
        });

        View btnNegative = view.findViewById(R.id.negativeBtn);

        TextView sysMsgNegative = (TextView)view.findViewById(R.id.negativeBtnText);
        sysMsgNegative.setText(btnMsgNegative);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(negativeMethod != null){
                    negativeMethod.onDialogClick();
                }

                dialog.cancel();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    /**
     * Builds a one-button result dialog from view_spot_dialog. A null title or content hides that
     * view, and an iconId of -1 keeps the layout's own icon.
     */
    public Dialog generateResultDialog(String msgTitle, String msgContent, int iconId, final DialogClickMethod onConfirm){

        final Dialog dialog = new Dialog(SettingsActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_spot_dialog, null);

        TextView sysMsgTitle = (TextView)view.findViewById(R.id.sysMsgTitle);

        if(msgTitle == null){
            sysMsgTitle.setVisibility(View.GONE);
        }else{
            sysMsgTitle.setVisibility(View.VISIBLE);
            sysMsgTitle.setText(msgTitle);
        }

        TextView sysMsgContent = (TextView)view.findViewById(R.id.sysMsgContent);

        if(msgContent == null){
            sysMsgContent.setVisibility(View.GONE);
        }else{
            sysMsgContent.setVisibility(View.VISIBLE);
            sysMsgContent.setText(msgContent);
        }

        if(iconId != -1){

            ImageView icon = (ImageView)view.findViewById(R.id.icon);

            // Any other iconId is loaded as a bitmap through GetRecyclableBitmap and shown as the
            // dialog's icon.
            Drawable messageIcon = new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, iconId));
            icon.setImageDrawable(messageIcon);
        }

        Button btnPositive = (Button)view.findViewById(R.id.sysMsgPositive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirm button runs onConfirm if given, then always cancels the dialog.
                if(onConfirm != null){
                    onConfirm.onDialogClick();
                }
                dialog.cancel();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    //隱藏視窗之Title
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));    //將背景設為透明

        return dialog;
    }

    /**
     * POSTs {"password": pwd} as JSON. The success listener passes the parsed reply and the error
     * listener passes null, so the caller gets exactly one onDataResponse either way. Volley
     * delivers both on the main thread, which lets the callback build dialogs directly.
     */
    private void doPasswordAuthentication(String pwd, final DataJsonMatchingMethod passwordVerify){

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("password", pwd);

            String url = "https://app.vendor.example/site/api/point/redeem/password/check";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            passwordVerify.onDataResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    passwordVerify.onDataResponse(null);
                }
            });

            // The request is only queued here; the reply arrives later through the listeners
            // above.
            MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * POSTs user_token, point and password as JSON. A missing user sends an empty token. num is
     * sent as the string typed in step two, for example "12". Success and error both reach
     * passwordVerify, with null on error.
     */
    private void doPointRedeem(String num, String pwd, final DataJsonMatchingMethod passwordVerify){

        try {
            String userToken;

            UserObject userObj = StaticVarRestore.getUser(this);
            userToken = userObj != null ? userObj.getUserToken() : "";

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("user_token", userToken);
            jsonBody.put("point", num);
            jsonBody.put("password", pwd);

            String url = "https://app.vendor.example/site/api/point/redeem";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            passwordVerify.onDataResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    passwordVerify.onDataResponse(null);
                }
            });

            MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu stays empty.
        return true;
    }
}
