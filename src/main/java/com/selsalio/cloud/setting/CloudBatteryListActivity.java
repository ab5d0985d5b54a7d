/*
 * Lists the battery models known for the current inverter and lets the user pick one, handing the
 * choice back through shared Constant fields and an activity result. onCreate builds one row map
 * per model, in model order, and scrolls to the row that matches the current BatteryType. A tap
 * stages the picked set-index in Constant.BatteryTypeSet and raises isSetCloudBattery, so the
 * settings page shows that model's values once; it then finishes with result code 11.
 */
package com.selsalio.cloud.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudBatteryListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView batteryListView;
    private CloudBatteryListAdapter adapter;
    /**
     * Row data for the adapter, one map per battery model in the same order as batteryModels, so a
     * list position indexes both.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    private List<BatteryModel> batteryModels;
    private Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_battery_list);
        batteryModels = Utils.getBatteryMode(Constant.Inverter_sn_cloud,this);
        initViews();
        arrayList.clear();
        for (int i = 0; i < batteryModels.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("batteryId", batteryModels.get(i).getId());
            map.put("BatteryIcon", Utils.getImageResourceId(batteryModels.get(i).getIcon(),R.drawable.battery_default));
            map.put("BatteryName", batteryModels.get(i).getName());
            map.put("batteryShowIndexValue", batteryModels.get(i).getBatteryShowIndex());
            map.put("batterySetIndexValue", batteryModels.get(i).getBatterySetIndexValue());
            map.put("checkEnable", R.drawable.list_nocheck);
            arrayList.add(map);
        }
        // The adapter is also given the current BatteryType.
        adapter = new CloudBatteryListAdapter(CloudBatteryListActivity.this, arrayList, Constant.BatteryType);
        batteryListView.setAdapter(adapter);
        batteryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // setSelection only scrolls to the row whose set-index matches BatteryType; if several
        // rows match, the last one is scrolled to.
        for (int i = 0; i < batteryModels.size(); i++) {
            int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
            if(batterySetIndexValue == Constant.BatteryType){
                batteryListView.setSelection(i);
            }
        }
        adapter.notifyDataSetInvalidated();
        batteryListView.setOnItemClickListener(this);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_select_battery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        batteryListView = (ListView) findViewById(R.id.batterylist);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly on batteryModels, which works because the rows were built one
        // per model in the same order.
        Constant.BatteryTypeSet = batteryModels.get(position).getBatterySetIndexValue();
        Constant.isSetCloudBattery = true;
        // The picked index goes back under extra key "4". Leaving through the Up button finishes
        // without a result and leaves BatteryTypeSet and isSetCloudBattery unchanged.
        intent.putExtra("4", Constant.BatteryTypeSet);
        setResult(11, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
