/*
 * Login screen that prefills credentials from shared preferences, checks the typed name and
 * password, and sends the name with an MD5 hash of the password to SelsalioAPIs.Login. A
 * successful login saves or clears the stored password according to the remember checkbox, puts
 * the name and user id in Constant, and opens CloudMainActivity. The register screen can return a
 * 22-character code; once the user confirms a dialog, that code is split into name and password
 * and goes through the same login path. At creation, push work is started with a custom
 * notification layout, and a second back press within three seconds ends the whole process.
 */
package com.selsalio.main;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.cloud.activity.APLinkActivity;
import com.selsalio.cloud.activity.CloudMainActivity;
import com.selsalio.cloud.activity.RegisterActivity;
import com.selsalio.common.Constant;
import com.selsalio.listener.LoginListener;
import com.selsalio.service.impl.DataCollectionService;
import com.selsalio.utils.MD5Utils;
import com.selsalio.utils.SPUtils;
import com.selsalio.utils.ToastUtils;

public class CloudLoginActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Shared-preference keys for the saved name, the saved password and the remember flag.
     */
    private static final String KEY_NAME = "NAME";
    private static final String KEY_PASSWORD = "PASSWORD";
    private static final String KEY_REMEMBER = "REMEMBER";
    private static final String MODE = "mode";
    /**
     * Request code that onActivityResult matches to recognise the result from the register screen.
     */
    private static final int REGISTER_REQUEST = 5;

    private EditText etUsername;
    private EditText etPassword;
    private AppCompatCheckBox mCheckBox;
    private ProgressDialog mProgressDialog;
    private Button btnLogin;
    private Button btnRegister;
    private Button btnConfig;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_login);

        initViews();
        initPushSettings();
    }

    private void initPushSettings() {
        // login type 0: API key
        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
        // Loads a channel id stored earlier under "channelId" into the shared Constant, or an
        // empty string if none was saved.
        Constant.ChannelId = (String) SPUtils.get(this, "channelId", "");

        // Push: 以下代码可以设置是否使用通用推送通知栏，根据需要设置
        Resources resource = getResources();
        String pkgName = getPackageName();
        // Each resource is looked up by name at run time; getIdentifier returns 0 when no resource
        // has that name.
        final CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier("notification_custom_builder",
                        "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Pushed notifications clear themselves when tapped and vibrate by default.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));
        cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
        // Registers the builder as the default used for push notifications in this app.
        PushManager.setDefaultNotificationBuilder(this, cBuilder);
    }

    private void initViews() {
        // The dialog cannot be dismissed by the user, so it stays until code cancels it, as both
        // login callbacks do.
        mProgressDialog = new ProgressDialog(this, 0);
        mProgressDialog.setMessage(getString(R.string.progress_login));
        mProgressDialog.setCancelable(false);

        etUsername = (EditText) findViewById(R.id.editText_username);
        etPassword = (EditText) findViewById(R.id.editText_password);
        mCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_remember);
        mCheckBox.setOnCheckedChangeListener(this);

        // The remember flag defaults to true when it has never been saved.
        boolean isRememberId = (Boolean) SPUtils.get(this, KEY_REMEMBER, true);
        mCheckBox.setChecked(isRememberId);

        // Shows the saved name, or a built-in default name when none is stored.
        etUsername.setText((String) SPUtils.get(this, KEY_NAME, "demo"));
        // Uses the same key as KEY_NAME: once any name has been saved, a missing password falls
        // back to empty text, and before that a built-in default password is filled in.
        if (SPUtils.contains(this, "NAME")){
            etPassword.setText((String) SPUtils.get(this, KEY_PASSWORD, ""));
        }else {
            etPassword.setText((String) SPUtils.get(this, KEY_PASSWORD, "123456"));
        }

        btnLogin = (Button) findViewById(R.id.login_btn);
        btnRegister = (Button) findViewById(R.id.register_btn);
        btnConfig = (Button) findViewById(R.id.config_btn);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnConfig.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists the flag at once, before any login, so the choice survives restarts even if no
        // login succeeds.
        SPUtils.put(this, KEY_REMEMBER, isChecked);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.register_btn:
                register();
                break;
            case R.id.config_btn:
                config();
                break;
        }
    }

    private void config() {
        startActivity(new Intent(CloudLoginActivity.this, APLinkActivity.class));
    }

    private void register() {
        Intent intent = new Intent(CloudLoginActivity.this, RegisterActivity.class);
        // Passes mode 0 to the register screen; its result comes back through onActivityResult
        // under REGISTER_REQUEST.
        intent.putExtra(MODE, 0);
        startActivityForResult(intent, REGISTER_REQUEST);
    }

    private void login(){
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        final String name = etUsername.getEditableText().toString().trim();
        final String password = etPassword.getEditableText().toString().trim();

        if (name.length() == 0) {
            ToastUtils.showShort(getString(R.string.toast_login_input_name));
            return;
        }
        if (password.length() == 0) {
            ToastUtils.showShort(getString(R.string.toast_login_input_password));
            return;
        }

        // The dialog is shown before the call, and each callback cancels it, so either outcome
        // clears it.
        mProgressDialog.show();
        // Only the MD5 hash of the password is passed to the API, not the typed text.
        SelsalioAPIs.Login(mProgressDialog, name, MD5Utils.MD5(password), new LoginListener() {
            @Override
            public void onLoginSuccess(String userId, String maxrole) {
                // Saving reads the fields again rather than the captured name and password, and
                // runs before Constant is set and the next screen starts.
                savePassword();
                // Stores the logged-in name and id in Constant so code outside this activity can
                // read them.
                Constant.loginName = name;
                Constant.userId = userId;
                startActivity(new Intent(CloudLoginActivity.this, CloudMainActivity.class));
                mProgressDialog.cancel();
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                ToastUtils.showShort(errorMsg);
                mProgressDialog.cancel();
            }
        });
    }


    private void savePassword() {
        // When remember is off, only the password is removed; the last saved name stays and is
        // still prefilled next time.
        if (mCheckBox.isChecked()) {
            SPUtils.put(this, KEY_NAME, etUsername.getEditableText().toString().trim());
            SPUtils.put(this, KEY_PASSWORD, etPassword.getEditableText().toString().trim());
        } else {
            SPUtils.remove(this, KEY_PASSWORD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, and results without a data Intent, are ignored.
        if (requestCode == REGISTER_REQUEST && data != null) {
            String code = data.getStringExtra("code");
            // Only a code of exactly 22 characters opens the dialog; a code of any other length is
            // dropped without a message.
            if (code.length() == 22) {
                showRegisterOKDialog(code);
            }
        }
    }

    private void showRegisterOKDialog(final String code) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.title_register_success));
        builder.setMessage(getString(R.string.message_register_success));

        // Declining just closes the dialog and leaves both fields unchanged.
        builder.setNegativeButton(R.string.btn_register_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // code holds the 16-character user name followed by the 6-character password
        builder.setPositiveButton(getString(R.string.btn_register_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Characters 0 to 15 fill the name field and 16 to 21 the password field; login()
                // then checks and sends them like typed input.
                etUsername.setText(code.substring(0, 16));
                etPassword.setText(code.substring(16, 22));
                login();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true when a back key-down is handled here; back key-up events and other keys go
        // to the default handling.
        boolean res = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // Example: a first press at t=10000 ms with exitTime 0 gives 10000 > 3000, so
                    // only the toast shows and exitTime becomes 10000; a second press at 11500
                    // gives 1500 and exits, while one at 14000 gives 4000 and shows the toast
                    // again.
                    if ((System.currentTimeMillis() - exitTime) > 3000) {// 如果两次按键时间间隔大于3秒，则不退出
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.exitapp), Toast.LENGTH_SHORT);
                        toast.show();
                        exitTime = System.currentTimeMillis();// 更新exitTime
                    } else {
                        // 返回到手机桌面
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);

                        // Stops DataCollectionService, then finishes this activity and ends the
                        // process with System.exit(0).
                        Intent Service = new Intent(CloudLoginActivity.this, DataCollectionService.class);
                        stopService(Service);
                        finish();
                        System.exit(0);// 完全退出
                    }
                    res = true;
                } else {
                    res = super.onKeyDown(keyCode, event);
                }

                break;

            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }
}
