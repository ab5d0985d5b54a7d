/*
 * Shows a two-entry menu that opens the solar yield screen or the battery state-of-charge screen.
 * It also handles the back key with a press-twice-to-exit rule. onCreate builds one map per entry
 * from the parallel icon and label arrays, binds them to a SimpleAdapter and maps list positions
 * to target activities. The exitTime field keeps the time of the previous back press between calls
 * to onKeyDown.
 */
package com.selsalio.bp;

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

public class BPEnergyActivity extends AppCompatActivity {
    private ListView mEnergyListView;
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter simpleAdapter;
    /**
     * Icons in list order; index i must match tabText[i] and the switch case for position i.
     */
    private int[] tabImage = {R.drawable.solar_yield, R.drawable.state_of_charge};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_main_listview_layout);

        String[] tabText = {getResources().getString(R.string.title_solaryield),
                getResources().getString(R.string.title_soc_battery)};
        mEnergyListView = (ListView) findViewById(R.id.common_main_listview);

        arrayList.clear();
        // The bound of 2 matches the length of both tabImage and tabText; a larger bound would
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("image", tabImage[i]);
            hashMap.put("imageText", tabText[i]);
            arrayList.add(hashMap);
        }
        simpleAdapter = new SimpleAdapter(this, arrayList, R.layout.param_listview_item,
                new String[]{"image", "imageText"},
                new int[]{R.id.test1_image, R.id.test1_text});
        mEnergyListView.setAdapter(simpleAdapter);

        mEnergyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                switch (position) {
                    // 光伏发电量
                    case 0: {
                        Intent intent = new Intent(BPEnergyActivity.this, SolaryieldActivity.class);
                        startActivity(intent);
                        break;
                    }
                    // 电池状态
                    case 1: {
                        Intent intent = new Intent(BPEnergyActivity.this, BatterySocActivity.class);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starting at 0 makes the first back press always show the prompt, because the elapsed time is
     * then far above 3000 ms.
     */
    private long exitTime = 0;//返回键退出app

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t shows the toast and stores t; a second press at t+2000 gives
            // 2000, not above 3000, so the app exits, while a press at t+4000 shows the toast
            // again.
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exitapp), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                Intent Service = new Intent(BPEnergyActivity.this, DataCollectionService.class);
                this.stopService(Service);
                finish();
                System.exit(0);
            }
            // Returning true consumes the press, so the default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
