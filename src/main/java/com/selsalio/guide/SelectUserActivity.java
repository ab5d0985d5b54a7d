/*
 * Shows a two-row chooser of user types at the start of the setup guide. Tapping the first row
 * toggles an inline password box; the correct password sets Constant.guideItem and opens
 * GuideActivity. Tapping the second row turns the guide off, saves that choice through
 * PropertyUtil and opens TestActivity. Pressing back twice within three seconds leaves the app and
 * stops DataCollectionService.
 */
package com.selsalio.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.EzManage.TestActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.ViewHolder;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;

public class SelectUserActivity extends AppCompatActivity {
    private LinearLayout topTitleLayout;
    private ListView userListView;
    private SmartAdapter<UserIfon>  smartAdapter;
    private ArrayList<UserIfon> arrayList;


    /**
     * Read by makeItemView on every rebind, so flipping it and calling notifyDataSetChanged shows
     * or hides the login box.
     */
    private boolean showFlag =false;//是否显示登录框
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    private long exitTime = 0;//返回登录用户按钮 退出
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview_layout);

        topTitleLayout =  (LinearLayout) findViewById(R.id.top_title_layout);
        topTitleLayout.setVisibility(View.GONE);
        userListView = (ListView) findViewById(R.id.common_listview);

        arrayList = new ArrayList<UserIfon>();
        initData();
         // The layout for each row comes from layoutIdProvider, and only the select_user1 row gets
         // login handling.
         smartAdapter = new SmartAdapter<UserIfon>(SelectUserActivity.this, arrayList, layoutIdProvider){
             @Override
             public void makeItemView(final int layoutId, final int positon, final ViewHolder holder, UserIfon itemData) {

                 if(layoutId == R.layout.select_user1){
                     if(showFlag){
                         holder.setVisibility(R.id.loginLayout,View.VISIBLE);

                         // The listener is reattached on every bind, so it always reads the
                         // password from the holder currently showing the row.
                         holder.setBtnClickListener(R.id.btn_login, new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                 String pwd= holder.getEditValueToView(R.id.login_password);
                                 if(pwd.length()>0){
                                     // An exact comparison with a fixed string; empty input and
                                     // any mismatch show the same error toast.
                                     if(pwd.equals("PASSWORD_PLACEHOLDER")){
                                         //Set a flag to guide activity
                                         Intent intent = new Intent(SelectUserActivity.this, GuideActivity.class);
                                         // Set before GuideActivity starts so the guide can read
                                         // it as its starting item; this activity then finishes
                                         // and is removed from the back stack.
                                         Constant.guideItem = 1;
                                         startActivity(intent);
                                         finish();
                                     }else {
                                         Toast toast = Toast.makeText(SelectUserActivity.this, R.string.Password_Error, Toast.LENGTH_SHORT);
                                         toast.setGravity(Gravity.CENTER, 0, 0);
                                         toast.show();

                                     }

                                 }else {
                                     Toast toast = Toast.makeText(SelectUserActivity.this, R.string.Password_Error, Toast.LENGTH_SHORT);
                                     toast.setGravity(Gravity.CENTER, 0, 0);
                                     toast.show();
                                 }
                             }
                         });

                     }else {
                         holder.setVisibility(R.id.loginLayout,View.GONE);

                     }
                 }
             }
         };
        userListView.setAdapter(smartAdapter);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions match the order of rows added in initData: 0 is the login row and 1 is
                // the row that skips the guide.
                switch (position){
                    case 0:
                        if(showFlag){
                            showFlag=false;

                        }else {
                            showFlag=true;

                        }
                        smartAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The choice is saved as "2" so it persists beyond this run, as well as
                        // being set in memory for the current session.
                        Constant.GuideEnable=false;
                        PropertyUtil.SetValue(SelectUserActivity.this,"GuideEnable","2");
                        Intent intent = new Intent(SelectUserActivity.this,TestActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
    }
    /**
     * 退出
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, presses 2000 ms apart exit the app, while presses 4000 ms apart show
            // the hint again and restart the window.
            if (System.currentTimeMillis() - exitTime > 3000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exitapp),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Going to the home screen before stopping the service and exiting hides the app
                // at once instead of showing an earlier activity.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                Intent Service = new Intent(this,
                        DataCollectionService.class);
                stopService(Service);
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The order of rows added here fixes the click positions handled in onItemClick.
     */
    private void initData() {
            UserIfon chargeVI = new UserIfon();
            chargeVI.layoutId=1;
            chargeVI.loginEnable=false;
            arrayList.add(chargeVI);

        UserIfon chargeVI1 = new UserIfon();
        chargeVI1.layoutId=2;
        chargeVI1.loginEnable=false;
        arrayList.add(chargeVI1);
    }
    public class UserIfon{
        private int layoutId;
        private boolean loginEnable;
    }

    SmartAdapter.LayoutIdProvider<UserIfon> layoutIdProvider = new SmartAdapter.LayoutIdProvider<UserIfon>(){

        @Override
        public int getLayoutId(int position, UserIfon itemData) {
            // Any unrecognized layoutId falls back to the select_user1 layout.
            if(itemData.layoutId==1){
                return R.layout.select_user1; //显示主管
            }else  if(itemData.layoutId==2){
                return R.layout.select_user2; //显示安装人员
            }
            return  R.layout.select_user1; //显示主管
        }
    };
}
