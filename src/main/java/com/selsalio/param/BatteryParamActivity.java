/*
 * Shows a one-row list of battery readings taken from static fields of Constant, and rebuilds it
 * while the screen is visible. A SmartAdapter subclass fills the row in makeItemView. onResume
 * starts a RefreshManager whose callback calls notifyDataSetChanged, so the row is redrawn from
 * the current Constant values, and onPause stops it. Temperature, state of health and the charge
 * and discharge limits show NA unless the BMS status text reports no failure. Tapping the mode,
 * BMS status or warning value opens a popup through showPop that lists that text split at '|'
 * characters.
 */
package com.selsalio.param;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.StringUtil;
import com.selsalio.common.ViewHolder;
import com.selsalio.utils.RefreshManager;

import java.util.ArrayList;

public class BatteryParamActivity extends AppCompatActivity {
    private static final String TAG = "BatteryParamActivity";
    private ListView batteryListView;
    private RefreshManager rm;

    private TextView topTitle;
    private SmartAdapter<BatteryData> smartAdapter;

    /**
     * Holds a single entry; it exists only so the adapter has one row to draw, and the row's
     * content comes from Constant rather than from this item.
     */
    private ArrayList<BatteryData> arrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_toolbar_listview_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_battery_param);//设置Toolbar标题

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //设置返回键可用


        batteryListView = (ListView) findViewById(R.id.common_main_listview);
        arrayList = new ArrayList<>();

        BatteryData batteryData = new BatteryData();
        batteryData.layoutId = 1;
        batteryData.text = "Battery";
        arrayList.add(batteryData);

        // Every value shown is read from Constant each time the row is made, so a
        // notifyDataSetChanged is enough to show fresh data; nothing is cached in the list items.
        smartAdapter = new SmartAdapter<BatteryData>(BatteryParamActivity.this,arrayList,R.layout.batteryparam_list_item) {
            @Override
            public void makeItemView(int layoutId, int positon, ViewHolder holder, BatteryData itemData) {

                    if (layoutId == R.layout.batteryparam_list_item) {
                        holder.setTextToTextView(R.id.label_vbattery1_Value, StringUtil.FormatDouble(Constant.REL_vbattery1));
                        holder.setTextToTextView(R.id.label_ibattery1_Value, StringUtil.FormatDouble(Constant.REL_ibattery1));
                        // Power is voltage times current divided by 1000, e.g. 52.0 V and 20.0 A
                        // give 1040 / 1000 = 1.04.
                        holder.setTextToTextView(R.id.label_pbattery1_Value, StringUtil.FormatDouble2(Constant.REL_vbattery1 * Constant.REL_ibattery1 / 1000.0));
                        holder.setTextToTextView(R.id.label_cbattery1_Value, StringUtil.FormatDouble(Constant.REL_cbattery1));
                        holder.setTextToTextView(R.id.label_battery1_mode_Value, Constant.REL_battery1Mode);
                        holder.setTextToTextView(R.id.label_battery1_BMS_Status_Value, Constant.REL_batteryBMS);
                        Log.d(TAG, "makeItemView: " + Constant.REL_batteryBMS);
                        // BMS data counts as valid only when the status is non-empty and contains
                        // neither "Fail" nor its Chinese equivalent; the same three-part test
                        // guards temperature, state of health and both current limits below.
                        // Temperature is read from REL_vbattery4.
                        if (!Constant.REL_batteryBMS.contains("Fail") && !Constant.REL_batteryBMS.equals("") && !Constant.REL_batteryBMS.contains("失败")) {
                            holder.setTextToTextView(R.id.label_battery1_temp_Value, StringUtil.FormatDouble(Constant.REL_vbattery4));
                        } else {
                            holder.setTextToTextView(R.id.label_battery1_temp_Value, "NA");
                        }

                        if (!Constant.REL_batteryBMS.contains("Fail") && !Constant.REL_batteryBMS.equals("") && !Constant.REL_batteryBMS.contains("失败")) {
                            holder.setTextToTextView(R.id.label_battery1_soh_value, Constant.REL_BATTERY_SOH + "");
                        } else {
                            holder.setTextToTextView(R.id.label_battery1_soh_value, "NA");
                        }
                        holder.setTextToTextView(R.id.label_battery1_warning_value, Constant.REL_BATTERY_WARNING);
                        Log.d(TAG, "Constant.REL_BATTERY_WARNING: " + Constant.REL_BATTERY_WARNING);
                        if (!Constant.REL_batteryBMS.contains("Fail") && !Constant.REL_batteryBMS.equals("") && !Constant.REL_batteryBMS.contains("失败")) {
                            // When either battery model setting (Float_set_battery_model_back or
                            // its _bp twin) lies in 1..5 inclusive, the raw limit is divided by
                            // 1.25 before display, e.g. 100 becomes 80; otherwise it is shown
                            // unchanged.
                            if ((Constant.Float_set_battery_model_back >= 1 && Constant.Float_set_battery_model_back <= 5) || (Constant.Float_set_battery_model_back_bp >= 1 && Constant.Float_set_battery_model_back_bp <= 5)) {
                                holder.setTextToTextView(R.id.label_battery1_charge_current_limit_Value, StringUtil.FormatDouble(Constant.REL_BATTERY_CHARGE_LIMIT / 1.25));
                            } else {
                                holder.setTextToTextView(R.id.label_battery1_charge_current_limit_Value, StringUtil.FormatDouble(Constant.REL_BATTERY_CHARGE_LIMIT));
                            }
                        } else {
                            holder.setTextToTextView(R.id.label_battery1_charge_current_limit_Value, "NA");
                        }


                        if (!Constant.REL_batteryBMS.contains("Fail") && !Constant.REL_batteryBMS.equals("") && !Constant.REL_batteryBMS.contains("失败")) {
                            // Same model test and 1.25 divisor as the charge limit above, applied
                            // to the discharge limit.
                            if ((Constant.Float_set_battery_model_back >= 1 && Constant.Float_set_battery_model_back <= 5) || (Constant.Float_set_battery_model_back_bp >= 1 && Constant.Float_set_battery_model_back_bp <= 5)) {
                                holder.setTextToTextView(R.id.label_battery1_discharge_current_limit_Value, StringUtil.FormatDouble(Constant.REL_BATTERY_DISCHARGE_LIMIT / 1.25));
                            } else {
                                holder.setTextToTextView(R.id.label_battery1_discharge_current_limit_Value, StringUtil.FormatDouble(Constant.REL_BATTERY_DISCHARGE_LIMIT));
                            }
                        } else {
                            holder.setTextToTextView(R.id.label_battery1_discharge_current_limit_Value, "NA");
                        }


                        // Listeners are set again on every redraw, since the ViewHolder may hand
                        // back views from an earlier pass; mode values 0, 1 and 2 select the text
                        // showPop displays.
                        holder.setEdittextPopw(R.id.label_battery1_mode_Value, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPop(0);
                            }
                        });
                        holder.setEdittextPopw(R.id.label_battery1_BMS_Status_Value, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPop(1);
                            }
                        });
                        holder.setEdittextPopw(R.id.label_battery1_warning_value, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPop(2);
                            }
                        });

                    }


            }
        };
        batteryListView.setFooterDividersEnabled(true);//以下这部设置底部分割线显示

        batteryListView.setAdapter(smartAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is made on each resume and the old one was stopped in onPause, so only one
        // refresh loop drives this adapter while the screen is visible.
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

    /**
     * Mode 0 shows the mode text as is; modes 1 and 2 split the BMS status or warning text at
     * literal '|' characters (escaped because split takes a regex) and put each part on its own
     * line, e.g. "A|B" becomes "A\nB\n". Any other mode shows an empty popup.
     */
    private void showPop(int mode) {
        String message = "";
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //加载弹出框的布局
        View popupView = layoutInflater.inflate(R.layout.poptext, null);
        TextView poptext = (TextView) popupView.findViewById(R.id.poptext);
        if (mode == 0) {
            message = Constant.REL_battery1Mode;
        } else if (mode == 1) {
            String[] bmss = Constant.REL_batteryBMS.split("\\|");
            for (String s : bmss) {
                message += s + "\n";
            }
        } else if (mode == 2) {
            String[] warnings = Constant.REL_BATTERY_WARNING.split("\\|");
            for (String s : warnings) {
                message += s + "\n";
            }
        }
        poptext.setText(message);
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //调暗背景
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the popup is up; the dismiss
        // listener below sets it back to 1, so each path that closes the popup must go through
        // dismissal or the screen stays dim.
        params.alpha = 0.4f;

        getWindow().setAttributes(params);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置外部是否可以点击
        mPopupWindow.setOutsideTouchable(true);
        //设置弹出框的位置
        mPopupWindow.showAsDropDown(findViewById(R.id.label_pbattery1), 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;

                getWindow().setAttributes(params);
            }
        });
    }

    //返回键监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar up arrow closes only this screen and returns to the parameter menu.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so back behaves normally here, unlike the double-press exit in
        // ParamActivity.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Placeholder row type; its fields are set in onCreate but makeItemView reads only Constant.
     */
    public class BatteryData{
        private String text;
        private int layoutId;
    }
}
