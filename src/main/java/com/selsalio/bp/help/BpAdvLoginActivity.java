/*
 * Gates the BP settings screens behind a password. A click compares the entered text with a fixed
 * string. On a match it sets Constant.BP_PasswordofLogin, opens the basic settings screen when the
 * "mode" extra is 0 or the advanced screen otherwise, and finishes so Back does not return here.
 * Empty or mismatched input only shows a toast near the top.
 */
package com.selsalio.bp.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;

public class BpAdvLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etLoginPassword;
    private Button btnLogin;
    /**
     * Read from the "mode" extra in onCreate, defaulting to 0, which selects the basic screen.
     */
    private int mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting_adv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tv_login);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mode=getIntent().getIntExtra("mode",0);
        etLoginPassword = (EditText) findViewById(R.id.login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        String pwd=etLoginPassword.getText().toString();
        // Empty input is rejected before the comparison, with the same error toast as a wrong
        // password.
        if(pwd.length()>0){
            if(pwd.equals("LOGIN_PASSWORD_PLACEHOLDER")){
                Constant.BP_PasswordofLogin=true;
                if(mode==0){
                    Intent intent=new Intent(this,BPBasicSetting1Activity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Intent intent=new Intent(this,BPAdvancedSettingActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            else{
                Toast toast = Toast.makeText(this, R.string.Password_Error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 50);
                toast.show();
            }
        }

        else{
            Toast toast = Toast.makeText(this, R.string.Password_Error, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 50);
            toast.show();
        }

    }
}
