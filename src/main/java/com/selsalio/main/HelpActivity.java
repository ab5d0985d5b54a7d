/*
 * Help menu built from a string array of labels and a typed array of icons, shown through
 * ItemAdapter with thin dividers. Tapping a row opens a screen chosen by its position. The first
 * two rows open their settings screens directly only when Constant.isRemberSettingLoginPassword is
 * set; otherwise they go through LoginSettingActivity with a mode extra of 0 or 10. Static fields
 * hold a handler, a thread and a flag at class level, and back presses use a three-second
 * double-press rule to end the process.
 */
package com.selsalio.main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.PVAutoTestActivity;
import com.selsalio.EzManage.R;
import com.selsalio.cloud.ContactActivity;
import com.selsalio.cloud.activity.APLinkActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.ItemAdapter;
import com.selsalio.help.AdvancedSettingActivity;
import com.selsalio.help.BasicSetting1Activity;
import com.selsalio.help.DiagnoseActivity;
import com.selsalio.help.LoginSettingActivity;
import com.selsalio.help.VersionActivity;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpActivity extends AppCompatActivity {

    /**
     * Reused for the two settings rows; each tap overwrites it with a new Intent.
     */
    private Intent intent;
    private ListView mHelpListView;
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    private ItemAdapter simpleAdapter;
    /**
     * Row labels, read by the icon loop's index, so the label array needs at least as many entries
     * as the icon array.
     */
    private String[] datas;
    private long exitTime = 0;

    //刷新显示
    private static final int Refresh = 0x2;
    /**
     * These are static, so all instances share them and they outlive any single activity; the
     * Handler is created once, when the class is initialised.
     */
    public static Handler refreshDiagnosehandler = new Handler();
    public static Thread refreshDiagnoseThread = null;
    public static boolean refreshDiagnoseFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_main_listview_layout);

        mHelpListView = (ListView) findViewById(R.id.common_main_listview);

        // Draws each divider as a 1-pixel line in the color_divider_dddddd colour.
        mHelpListView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.color_divider_dddddd)));
        mHelpListView.setDividerHeight(1);

        datas = getResources().getStringArray(R.array.es_help_items);
        // Icon resource ids, read one per row by the same index as the labels.
        TypedArray ta = getResources().obtainTypedArray(R.array.es_help_items_icons);

        arrayList.clear();
        // The icon count sets the number of rows, and getResourceId falls back to 0 for an entry
        // that is not a resource; for example, 7 icons and 7 labels give rows at positions 0 to 6.
        for (int i = 0; i < ta.length(); i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("image", ta.getResourceId(i, 0));
            hashMap.put("imageText", datas[i]);
            arrayList.add(hashMap);
        }
        // Recycles the TypedArray once every id has been copied into the maps; it must not be read
        // after this.
        ta.recycle();
        simpleAdapter = new ItemAdapter(this,arrayList);
        mHelpListView.setAdapter(simpleAdapter);

        mHelpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A position with no case, such as any past 6, does nothing.
                switch (position) {
                    case 0:
                        // Without the remembered setting, both settings rows go through
                        // LoginSettingActivity first: row 0 sends mode 0 and row 1 sends mode 10.
                        if (!Constant.isRemberSettingLoginPassword){
                            intent = new Intent(HelpActivity.this, LoginSettingActivity.class);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                        }else{
                            intent = new Intent(HelpActivity.this, BasicSetting1Activity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        if (!Constant.isRemberSettingLoginPassword){
                            intent = new Intent(HelpActivity.this, LoginSettingActivity.class);
                            intent.putExtra("mode", 10);
                            startActivity(intent);
                        }else{
                            intent = new Intent(HelpActivity.this, AdvancedSettingActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        // Rows 2 to 6 open their screens with no login check.
                        Intent intent3 = new Intent(HelpActivity.this, DiagnoseActivity.class);
                        startActivity(intent3);
                        break;
                    case 3:
                        Intent intent4 = new Intent(HelpActivity.this, ContactActivity.class);
                        startActivity(intent4);
                        break;
                    case 4:
                        Intent intent5 = new Intent(HelpActivity.this, VersionActivity.class);
                        startActivity(intent5);
                        break;
                    case 5:
                        Intent intent6 = new Intent(HelpActivity.this, APLinkActivity.class);
                        startActivity(intent6);
                        break;
                    case 6:
                        Intent intent7 = new Intent(HelpActivity.this, PVAutoTestActivity.class);
                        startActivity(intent7);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True means a back key-down was handled here; every other key event goes to the
        // superclass.
        boolean res = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Example: a second back press 2000 ms after the toast exits, while one 3500
                    // ms after it shows the toast again and resets the timer.
                    if ((System.currentTimeMillis() - exitTime) > 3000) {// 如果两次按键时间间隔大于3秒，则不退出
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.exitapp),Toast.LENGTH_SHORT);
                        // Unlike the other two screens' exit toasts, this one is centred on the
                        // screen.
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        exitTime = System.currentTimeMillis();// 更新exitTime
                    } else {
                        // 返回到手机桌面
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);

                        // DataCollectionService is stopped before finish() and System.exit(0) end
                        // the activity and the process.
                        Intent Service = new Intent(HelpActivity.this, DataCollectionService.class);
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
