/*
 * Shows the help menu and routes each entry to its screen. Labels and icons come from two resource
 * arrays, and the list holds one map per icon. The two settings entries check the static login
 * flag in Constant. If the flag is not set, they open the login screen with a mode extra instead
 * of the settings screen. The back key follows the press-twice-to-exit rule, using exitTime to
 * time the presses.
 */
package com.selsalio.bp;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.bp.help.BPAdvancedSettingActivity;
import com.selsalio.bp.help.BPBasicSetting1Activity;
import com.selsalio.bp.help.BpAdvLoginActivity;
import com.selsalio.cloud.ContactActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.ItemAdapter;
import com.selsalio.help.DiagnoseActivity;
import com.selsalio.help.VersionActivity;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.HashMap;

public class BPHelpActivity extends AppCompatActivity {
    private ListView mHelpListView;
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    private ItemAdapter simpleAdapter;
    /**
     * Reused by the settings cases, which hold the intent they build here before starting it.
     */
    private Intent intent = null;
    private String[] datas;

    // 返回键退出app
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_main_listview_layout);

        mHelpListView = (ListView) findViewById(R.id.common_main_listview);
        // Labels are indexed by the icon loop below, so this array needs at least as many entries
        // as bp_help_items_icons, or datas[i] throws.
        datas = getResources().getStringArray(R.array.bp_help_items);
        TypedArray ta = getResources().obtainTypedArray(R.array.bp_help_items_icons);
        arrayList.clear();

        for (int i = 0; i < ta.length(); i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // A missing resource at index i gives 0, the default passed here.
            hashMap.put("image", ta.getResourceId(i, 0));
            hashMap.put("imageText", datas[i]);
            arrayList.add(hashMap);
        }
        // Recycled only after every resource id has been copied into the maps, because the
        // TypedArray must not be read after recycle.
        ta.recycle();
        simpleAdapter = new ItemAdapter(this, arrayList);
        mHelpListView.setAdapter(simpleAdapter);

        mHelpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                switch (position) {
                    // 基本设置
                    case 0: {
                        // When the flag is not set, the login screen opens with mode 0. Mode 1 is
                        // used by the advanced settings case, so the extra tells that screen which
                        // entry was tapped. When the flag is set, the basic settings screen opens
                        // directly.
                        if (!Constant.BP_PasswordofLogin) {
                            intent = new Intent(BPHelpActivity.this, BpAdvLoginActivity.class);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                        } else {
                            intent = new Intent(BPHelpActivity.this, BPBasicSetting1Activity.class);
                            startActivity(intent);
                        }
                        break;
                    }

                    // 高级设置
                    case 1: {
                        // Follows the same gate as case 0, but with mode 1 and the advanced
                        // settings screen as the direct target.
                        if (!Constant.BP_PasswordofLogin) {
                            intent = new Intent(BPHelpActivity.this, BpAdvLoginActivity.class);
                            intent.putExtra("mode", 1);
                            startActivity(intent);
                        } else {
                            intent = new Intent(BPHelpActivity.this, BPAdvancedSettingActivity.class);
                            startActivity(intent);
                        }
                        break;
                    }
                    // 故障检修
                    case 2: {
                        // The remaining entries open their screens without any login check.
                        startActivity(new Intent(BPHelpActivity.this, DiagnoseActivity.class));
                        break;
                    }
                    // 联系电话
                    case 3: {
                        startActivity(new Intent(BPHelpActivity.this, ContactActivity.class));
                        break;
                    }
                    // 版本更新
                    case 4: {
                        startActivity(new Intent(BPHelpActivity.this, VersionActivity.class));
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with exitTime at t, a press at t+1500 gives 1500, not above 3000, so the
            // else branch runs. It goes to the home screen, stops DataCollectionService and ends
            // the process with System.exit.
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exitapp), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                Intent Service = new Intent(BPHelpActivity.this, DataCollectionService.class);
                this.stopService(Service);
                finish();
                System.exit(0);
            }
            // Any back press is consumed, whether it shows the prompt or exits.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
