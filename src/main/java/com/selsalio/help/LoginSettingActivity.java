/*
 * Password gate in front of the settings screens. onCreate reads a "mode" extra from the launching
 * intent. On a correct password, onClick sets Constant.isRemberSettingLoginPassword, opens the
 * settings page chosen by that mode and closes this screen.
 */
package com.selsalio.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.bp.help.BPAdvancedSettingActivity;
import com.selsalio.bp.help.BPBasicSetting1Activity;
import com.selsalio.common.Constant;

public class LoginSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etLoginPassword;
    private Button btnLogin;

    /**
     * 0 opens basic settings, 1 opens BP basic settings, 11 opens BP advanced settings, and any
     * other value opens advanced settings.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting_adv);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tv_login);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Defaults to 0 when the extra is absent, which leads to the basic settings page.
        mode = getIntent().getIntExtra("mode", 0);

        etLoginPassword = (EditText) findViewById(R.id.login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        String pwd = etLoginPassword.getText().toString();
        // Empty input gets the same error toast as a wrong password.
        if (pwd.length() > 0) {
            // The comparison is exact and case-sensitive with no trimming, so a trailing space
            // fails.
            if (pwd.equals("SETTINGS_PASSWORD_PLACEHOLDER")) {
                // 密码正确，记住登录状态
                Constant.isRemberSettingLoginPassword = true;
                // 进入下一页面
                if (mode == 0) {
                    // Calling finish right after starting the next page removes the login screen,
                    // so Back from settings skips it.
                    Intent it = new Intent(LoginSettingActivity.this, BasicSetting1Activity.class);
                    startActivity(it);
                    finish();
                } else if (mode == 1) {
                    Intent it = new Intent(LoginSettingActivity.this, BPBasicSetting1Activity.class);
                    startActivity(it);
                    finish();
                } else if (mode == 11) {
                    Intent it = new Intent(LoginSettingActivity.this, BPAdvancedSettingActivity.class);
                    startActivity(it);
                    finish();
                } else {
                    // Any unlisted mode, such as 2 or 10, lands here.
                    Intent it = new Intent(LoginSettingActivity.this, AdvancedSettingActivity.class);
                    startActivity(it);
                    finish();
                }
            } else {
                // The toast is centred on screen, as are all error toasts in this file.
                Toast temp = Toast.makeText(LoginSettingActivity.this, R.string.Password_Error, Toast.LENGTH_SHORT);
                temp.setGravity(Gravity.CENTER, 0, 0);
                temp.show();
            }
        } else {
            Toast temp = Toast.makeText(LoginSettingActivity.this, R.string.Password_Error, Toast.LENGTH_SHORT);
            temp.setGravity(Gravity.CENTER, 0, 0);
            temp.show();
        }
    }
}
