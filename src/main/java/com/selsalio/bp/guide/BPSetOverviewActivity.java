/*
 * Shows one list row that summarises the battery settings held in shared static Constant fields,
 * and keeps it current while the screen is open. onCreate builds the one-item list through
 * initListData, which also starts a background thread. Every 3 seconds that thread calls
 * DataCollectUtil.GetSettingData and, on success, posts message 0 to the handler. The handler
 * calls notifyDataSetChanged, so makeItemView reads the Constant values again. Polling continues
 * while BPConnectStatusActivity.BPrefreshThreadFlag is true and this activity has not been
 * destroyed.
 */
package com.selsalio.bp.guide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TopBar;
import com.selsalio.common.ViewHolder;

import java.util.ArrayList;

public class BPSetOverviewActivity extends Activity {
	private TopBar topBar;
	private TextView titleText;
	private ImageView titleImageView;
	private ListView overviewListView;
	/**
	 * Holds exactly one OverviewData, added by initListData, so the adapter draws a single row.
	 */
	private ArrayList<OverviewData> arrayList;
	private SmartAdapter<OverviewData> overViewSmartAdapter;

	/**
	 * Flags copied from Constant when the list is built, with a LayoutId that initListData sets to
	 * 1.
	 */
	public class OverviewData {
		private int LayoutId;

		private boolean BackflowStateFlag;
		private boolean ShadowscanStateFlag;
		private boolean OffchargeStateFlag;
		private boolean BackupStateFlag;
	}

	/**
	 * Static, so it is shared by every instance of this screen; null means no polling thread is
	 * waiting to start.
	 */
	public static Thread BPgetSettingDataThread = null;
	/**
	 * Volatile because onDestroy writes it on the UI thread while the polling thread reads it in
	 * its loop condition.
	 */
	private volatile boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview_layout);

		titleText = (TextView) findViewById(R.id.guide_title_text);
		titleText.setText(getResources().getString(R.string.title_overview));
		titleImageView = (ImageView) findViewById(R.id.guide_title_image);
		titleImageView.setBackgroundResource(R.drawable.overview);

		overviewListView = (ListView) findViewById(R.id.common_listview);
		arrayList = new ArrayList<OverviewData>();
		// Starts polling before the adapter exists. This is harmless because the thread sleeps 3
		// seconds before its first message, and by then the adapter has been assigned.
		initListData();

		overViewSmartAdapter = new SmartAdapter<OverviewData>(
				BPSetOverviewActivity.this, arrayList, R.layout.bp_overview_list_item) {

			@Override
			public void makeItemView(int layoutId, int positon, ViewHolder holder, OverviewData itemData) {
				// Voltages and the float current are divided by 10.0 for display, so a stored 545
				// shows as "54.5V". Depth shows 100 minus the stored value, so a stored 20 shows
				// "80%".
				if (layoutId == R.layout.bp_overview_list_item) {
					Log.e("SetOverviewActivity", "===overview_list_item");

					//电池
					int batterySelect = 0;// 电池
					// The battery index is 0 when no serial is saved or the saved serial differs
					// from Constant.Inverter_sn. It is read from BATTERYINDEX only when the
					// serials match, so a saved "2" selects entry 2; a non-numeric saved value
					// makes Integer.parseInt throw.
					String SAVEDSN = PropertyUtil.GetValue(BPSetOverviewActivity.this, "SAVEDSN");
					if(SAVEDSN.equals("")){
						batterySelect = 0;
					}else if(SAVEDSN.equals(Constant.Inverter_sn)){
						String batteryIndex = PropertyUtil.GetValue(BPSetOverviewActivity.this, "BATTERYINDEX");
						if (batteryIndex.equals(""))
							batterySelect = 0;
						else
							batterySelect = Integer.parseInt(batteryIndex);
					}

					holder.setTextToTextView(R.id.overview_value_battery_model, getBatteryName(batterySelect));

					//容量
					holder.setTextToTextView(R.id.overview_value_capacity, Constant.CapacityValue_back_bp + "Ah");

					//充电电压
					holder.setTextToTextView(R.id.overview_value_chargeV, (Constant.Charge_V_Value_back_bp/ 10.0) +"V");

					//充电电流
					holder.setTextToTextView(R.id.overview_value_chargeI, StringUtil.FormatDouble(Constant.Charge_I_Value_back_bp) + "A");


					//放电电压
					holder.setTextToTextView(R.id.overview_value_dischargeV, (Constant.Discharge_V_Value_back_bp/ 10.0) + "V");

					//放电电流
					holder.setTextToTextView(R.id.overview_value_dischargeI,
							StringUtil.FormatDouble(Constant.Discharge_I_Value_back_bp) + "A");

					//放电深度
					holder.setTextToTextView(R.id.overview_value_discharge_depth, (100 - Constant.Depth_Discharge_Value_back_bp) + "%");

					//浮充电压
					holder.setTextToTextView(R.id.overview_value_floating_voltage,
							StringUtil.FormatDouble(Constant.Float_set_voltage_back_bp / 10.0) + "V");

					//浮充电流
					holder.setTextToTextView(R.id.overview_value_floating_current,
							StringUtil.FormatDouble(Constant.Float_set_current_back_bp / 10.0) + "A");

					//浮充时间
					holder.setTextToTextView(R.id.overview_value_floating_time, Constant.Float_set_time_back_bp + getString(R.string.title_float_charge_minute));


					//设置结果
					showSetResult(holder);

					//离网充电
					if(Constant.Bp_offGridCharge == 1){
						// Only the value 1 turns the switch on; any other value shows it off.
						holder.setBackGroundResourceToView(R.id.overview_image_offCharge, R.drawable.switch_on);
					}else
						holder.setBackGroundResourceToView(R.id.overview_image_offCharge, R.drawable.switch_off);

					//PV放电
					if(Constant.Bp_pvDischarge == 1){
						holder.setBackGroundResourceToView(R.id.overview_image_pv_discharge, R.drawable.switch_on);
						// PV discharge on selects batterymode entry 0, and anything else selects
						// entry 1.
						holder.setTextToTextView(R.id.overview_value_battery_discharge_mode, getResources().getStringArray(R.array.batterymode)[0]);
					}else{
						holder.setBackGroundResourceToView(R.id.overview_image_pv_discharge, R.drawable.switch_off);
						holder.setTextToTextView(R.id.overview_value_battery_discharge_mode, getResources().getStringArray(R.array.batterymode)[1]);
					}

					//BMS
					switch(Constant.Bp_bmsProtocol){
						// For protocol values other than 0 and 1 the BMS text is not set, so it
						// keeps whatever it last held.
						case 0:
							holder.setTextToTextView(R.id.overview_value_bms, "EzConverter");
							break;
						case 1:
							holder.setTextToTextView(R.id.overview_value_bms, "LG");
							break;
					}

				}
			}
		};

		overviewListView.setAdapter(overViewSmartAdapter);
	}

	@Override
	protected void onDestroy() {
		// Set before super so the polling loop stops at its next check. A sleep or fetch already
		// in progress still finishes first.
		destroyed = true;
		super.onDestroy();
	}

	private void initListData() {
		OverviewData lineData = new OverviewData();
		lineData.LayoutId = 1;
		// Each flag is true when its Constant counter is positive; BackupStateFlag is true only
		// when REL_loadModeVlaue equals 1.
		lineData.BackflowStateFlag = Constant.BackflowStateFlag > 0 ? true
				: false;
		lineData.ShadowscanStateFlag = Constant.ShadowscanStateFlag > 0 ? true
				: false;
		lineData.OffchargeStateFlag = Constant.Off_GridchargeStateFlag > 0 ? true
				: false;
		lineData.BackupStateFlag = Constant.REL_loadModeVlaue == 1 ? true : false;
		arrayList.add(lineData);

		getSettingData();
	}

	/**
	 * 显示设置结果
	 */
	private void showSetResult(ViewHolder holder){
		//容量
		if(Constant.BP_batteryCapacity_set_result == 2){
			// Result code 2 adds a left drawable to the matching label. Every other code removes
			// it, so a redrawn row never keeps a marker from an earlier result.
			holder.setDrawableLeft(R.id.overview_capacity);
		} else{
			holder.removeDrawableLeft(R.id.overview_capacity);
		}

		//电流电压
		if(Constant.BP_batteryCharge_set_result == 2){
			holder.setDrawableLeft(R.id.overview_chargeV);
			holder.setDrawableLeft(R.id.overview_chargeI);
		} else{
			holder.removeDrawableLeft(R.id.overview_chargeV);
			holder.removeDrawableLeft(R.id.overview_chargeI);
		}

		//放电
		if(Constant.BP_batteryDisCharge_set_result == 2){
			holder.setDrawableLeft(R.id.overview_dischargeV);
			holder.setDrawableLeft(R.id.overview_dischargeI);
			holder.setDrawableLeft(R.id.overview_discharge_depth);
		} else{
			holder.removeDrawableLeft(R.id.overview_dischargeV);
			holder.removeDrawableLeft(R.id.overview_dischargeI);
			holder.removeDrawableLeft(R.id.overview_discharge_depth);
		}

		//离网充电
		if(Constant.BP_advOffGridCharge_set_result == 2){
			holder.setDrawableLeft(R.id.overview_offCharge);
		} else{
			holder.removeDrawableLeft(R.id.overview_offCharge);
		}

		//PV放电
		if(Constant.BP_batteryDischargeWithPV_set_result == 2){
			holder.setDrawableLeft(R.id.overview_discharge_pv);
			holder.setDrawableLeft(R.id.overview_battery_discharge_mode);
		} else{
			holder.removeDrawableLeft(R.id.overview_discharge_pv);
			holder.removeDrawableLeft(R.id.overview_battery_discharge_mode);
		}

		//BMS
		if(Constant.BP_BMS_set_result == 2){
			holder.setDrawableLeft(R.id.overview_bms);
		} else{
			holder.removeDrawableLeft(R.id.overview_bms);
		}

		//浮充
		if(Constant.BP_batteryFloat_set_result == 2){
			holder.setDrawableLeft(R.id.overview_floating_current);
			holder.setDrawableLeft(R.id.overview_floating_time);
			holder.setDrawableLeft(R.id.overview_floating_voltage);
		} else{
			holder.removeDrawableLeft(R.id.overview_floating_current);
			holder.removeDrawableLeft(R.id.overview_floating_time);
			holder.removeDrawableLeft(R.id.overview_floating_voltage);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down and move events stop the list's parents from intercepting the gesture, and cancel
		// lets them intercept again. Every event still reaches super for normal dispatch.
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				overviewListView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				overviewListView.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_UP:
				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	private void getSettingData() {
		// Skips starting when the static field still refers to a thread that has not yet run and
		// cleared it.
		if (BPgetSettingDataThread == null) {
			BPgetSettingDataThread = new Thread(
					runnable_get_setting_data);
			BPgetSettingDataThread.start();
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there, where the adapter may be notified.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				overViewSmartAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	Runnable runnable_get_setting_data = new Runnable() {
		@Override
		public void run() {
			// The static field is cleared as soon as this thread starts. So the null check in
			// getSettingData only blocks a second start until then; any later call starts another
			// polling loop, which ends when its activity is destroyed.
			BPgetSettingDataThread = null;
			
			while (BPConnectStatusActivity.BPrefreshThreadFlag && !destroyed) {
				try {
					Thread.sleep(3000);

					// On failure the read is retried once at once. A refresh is posted if either
					// call succeeds; if both fail, nothing changes until the next 3-second cycle.
					if(DataCollectUtil.GetSettingData()){//读取数据成功
						Message updataMessage = new Message();
						updataMessage.what = 0;
						handler.sendMessage(updataMessage);
					}else{
						if(DataCollectUtil.GetSettingData()){//读取数据成功
							Message updataMessage = new Message();
							updataMessage.what = 0;
							handler.sendMessage(updataMessage);
						}
					}

				} catch (InterruptedException e) {
					// Only the exception is logged and the loop goes on. Interrupting the thread
					// ends polling only if a loop flag has also changed.
					Log.e("SetOverviewActivity", e.toString());
				}
			}
		}
	};

	/**
	 * 获取电池名称
	 */
	private String getBatteryName(int select){
		// The index selects directly into R.array.battery; a value outside the array throws
		// ArrayIndexOutOfBoundsException.
		return getResources().getStringArray(R.array.battery)[select];
	}
}
