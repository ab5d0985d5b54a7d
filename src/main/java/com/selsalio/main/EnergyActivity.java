/*
 * Menu screen that lists two energy views, each an icon with a label, and opens the matching
 * activity when an entry is tapped. Each row is a map whose "image" and "imageText" keys a
 * SimpleAdapter binds to the row layout's image and text views. Back presses use the same
 * three-second double-press exit as the login screen.
 */
package com.selsalio.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.entity.BatterySocActivity;
import com.selsalio.entity.SolaryieldActivity;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.HashMap;

public class EnergyActivity extends AppCompatActivity {

    private ListView mEnergyListView;
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter simpleAdapter;
    /**
     * Icons by row position: index 0 pairs with the first label built in onCreate and index 1 with
     * the second.
     */
    private int tabImage[] = {R.drawable.solar_yield, R.drawable.state_of_charge};
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_main_listview_layout);

        // Labels are read from resources in the same order as tabImage, so each row's icon and
        // text match.
        String tabText[] = {getResources().getString(R.string.title_solaryield), getResources().getString(R.string.title_soc_battery)};

        mEnergyListView = (ListView) findViewById(R.id.common_main_listview);
        arrayList.clear();

        // The bound of 2 must match the length of both tabImage and tabText, or the indexing below
        // fails.
        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("image", tabImage[i]);
            hashMap.put("imageText", tabText[i]);
            arrayList.add(hashMap);
        }
        // The from keys and the to view ids pair up by position: "image" fills test1_image and
        // "imageText" fills test1_text.
        simpleAdapter = new SimpleAdapter(this,arrayList,R.layout.param_listview_item,new String[]{"image", "imageText"},new int[]{R.id.test1_image, R.id.test1_text});
        mEnergyListView.setAdapter(simpleAdapter);

        mEnergyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in which rows were added: 0 is the first icon and
                // label, 1 the second.
                switch (position){
                    case 0:
                        Intent intent1 = new Intent(EnergyActivity.this, SolaryieldActivity.class);
                        startActivity(intent1);

                        break;
                    case 1:
                        Intent intent2 = new Intent(EnergyActivity.this, BatterySocActivity.class);
                        startActivity(intent2);

                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down is handled here and returns true; any other key event goes to the
        // superclass.
        boolean res = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // A press more than 3000 ms after the last toast shows the toast again and
                    // restarts the window; a second press inside the window exits.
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

                        // The service is stopped before finish() and System.exit(0) end the
                        // activity and the process.
                        Intent Service = new Intent(EnergyActivity.this, DataCollectionService.class);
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
