/*
 * Shows a one-row list of grid readings built from static fields of Constant, and redraws it every
 * refresh while the screen is visible. makeItemView turns the raw load and meter power into signed
 * values, derives current and kilowatt figures, and shows magnitudes through toPositiveNum.
 * onResume starts a RefreshManager whose callback calls notifyDataSetChanged, and onPause stops
 * it, so readings update only while the screen is in front.
 */
package com.selsalio.param;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.StringUtil;
import com.selsalio.common.ViewHolder;
import com.selsalio.utils.RefreshManager;

import java.util.ArrayList;

public class GridParamActivity extends AppCompatActivity {
    private static final String TAG = "GridParamActivity";
    private ListView gridListView;
    private SmartAdapter<gridData> smartAdapter;
    private RefreshManager rm;
    private Thread td;
    private ArrayList<gridData> arrayList;
    private RefreshManager rm1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_toolbar_listview_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.grid_param);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //设置返回键可用


        gridListView = (ListView) findViewById(R.id.common_main_listview);
        gridListView.setSelector(R.drawable.guide_round);
        arrayList = new ArrayList<>();
        // A single entry gives the list one row; its fields are not read when the row is drawn.
        gridData gridData = new gridData();
        gridData.layoutId = 1;
        gridData.text = "Grid";
        arrayList.add(gridData);
        smartAdapter = new SmartAdapter<gridData>(GridParamActivity.this,arrayList,R.layout.gridparam_list_item) {
            @Override
            public void makeItemView(int layoutId, int positon, ViewHolder holder, gridData itemData) {
                //根据layoutId处理不同的视图
                if(layoutId == R.layout.gridparam_list_item){
                    double pload;
                    double pmeter;
                    // The raw values are treated as 16-bit two's complement: anything above 32768
                    // has 65536 subtracted, e.g. 65036 becomes -500. The test is strict, so 32768
                    // itself stays positive.
                    if (Constant.REL_pload > 32768) {
                        pload = Constant.REL_pload - 65536;
                    } else {
                        pload = Constant.REL_pload;
                    }
                    if (Constant.REL_pmeter > 32768) {
                        pmeter = Constant.REL_pmeter - 65536;
                    } else {
                        pmeter = Constant.REL_pmeter;
                    }
                    holder.setTextToTextView(R.id.label_vac_Value, StringUtil.FormatDouble(Constant.REL_vgrid));
                    // Current is load power divided by grid voltage, shown as a magnitude, e.g.
                    // pload -500 and vgrid 230 give -2.17, shown as 2.17. If vgrid is 0 and pload
                    // is 0, the NaN result truncates to 0, so 0 is shown.
                    holder.setTextToTextView(R.id.label_iac_Value, StringUtil.FormatDouble(toPositiveNum(pload / Constant.REL_vgrid)));
                    // The pac label shows meter power in kW and the pmeter label shows load power
                    // in kW, both as magnitudes, e.g. pmeter -1500 gives 1.5.
                    holder.setTextToTextView(R.id.label_pac_Value, StringUtil.FormatDouble2(toPositiveNum(pmeter) / 1000));
                    holder.setTextToTextView(R.id.label_fac_Value, StringUtil.FormatDouble(Constant.REL_fgrid));
                    holder.setTextToTextView(R.id.label_pmeter_Value, StringUtil.FormatDouble2(toPositiveNum(pload) / 1000));
                    // Status 1 means the meter is OK; any other value shows the not-OK text and
                    // overwrites the pac value set above with 0.00, so this block must stay after
                    // the pac line.
                    if (Constant.REL_Meter_Status == 1) {
                        holder.setTextToTextView(R.id.label_ezmeter_Value, getResources().getString(R.string.meter_status_ok));
                    } else {
                        holder.setTextToTextView(R.id.label_ezmeter_Value, getResources().getString(R.string.meter_status_ng));
                        holder.setTextToTextView(R.id.label_pac_Value, "0.00");
                    }
                    Log.d(TAG, "makeItemView: "+Constant.isStartGetDatas);
                }
            }
        };
        gridListView.setFooterDividersEnabled(true);//以下这部设置底部分割线显示

        gridListView.setAdapter(smartAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes a fresh manager; the one from the previous visit was stopped in
        // onPause.
        rm = new RefreshManager(2000);
        rm.start(new RefreshManager.refreshCallback() {
            @Override
            public void onRefresh() {
                smartAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rm != null) {
            rm.stop();
        }
    }

    //返回键监听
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    public class gridData{
        private String text;
        private int layoutId;
    }



    /**
     * Returns the absolute value, but first truncates toward zero and returns 0.0 when the integer
     * part is 0, so anything strictly between -1 and 1 shows as 0: 0.7 and -0.7 both give 0.0,
     * while -2.5 gives 2.5.
     */
    private double toPositiveNum(double d) {
        Double a = new Double(d);
        int num = a.intValue();
        if (num == 0) {
            return 0.0;
        }
        if (d < 0) {
            return -d;
        } else {
            return d;
        }
    }
}
