/*
 * Shows a splash screen with an animated GIF while a background thread loads saved settings into
 * the shared static fields of Constant, then moves on to the next screen. onCreate resets
 * per-session flags and counters and calls initData, which starts the animation and the worker
 * thread. The worker runs init, which starts DataCollectionService, runs GetLocalValue and reads
 * the guide flag. It then pauses and posts a code, picked from the stored inverter serial number,
 * to mHandler on the main thread; mHandler opens the chosen screen and finishes this one.
 * onDestroy blocks any later navigation through isFinished, clears queued messages and interrupts
 * the worker.
 */
package com.selsalio.EzManage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selsalio.bp.guide.BPGuideActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.StringUtil;
import com.selsalio.guide.GuideActivity;
import com.selsalio.service.impl.DataCollectionService;

import java.text.SimpleDateFormat;

public class WelcomeActivity extends Activity{
	private SimpleDraweeView gifDraweeViewWelcome;

	private static final String TAG = "WelcomeActivity";
	private long delayTime = 10*1000;
	private Handler handler;
	private boolean getSN = false;
	private boolean isFinished =false;
	private AnimationDrawable animDrawable;
	private ImageView imageView;
	private LocationManager locationManager;
	private String provider;
	private PermissionsChecker mPermissionsChecker;
	/**
	 * onActivityResult only treats a result carrying this code as a permission outcome.
	 */
	private static final int REQUEST_CODE = 10; // 请求码
	private String curLanguage ;
	private static final String Tag = "WelcomeActivity";
	
	// 所需的全部权限
		static final String[] PERMISSIONS = new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);

		// Maps the device language to one of two tags: a language such as "zh" gives "zh_ch", and
		// any other, such as "en" or "fr", gives "en".
		curLanguage =getResources().getConfiguration().locale.getLanguage();
		Constant.curLanguage =  curLanguage.contains("zh")?"zh_ch":"en";
		Log.d(Tag,"onCreate: "+Constant.curLanguage);
		Log.d("Welcome Start 0321==++","------------App Start----------");
		// Constant fields are static and keep their values while the process lives, so login flags
		// and the send, receive, success and fail counters are reset on every launch of this
		// screen.
		Constant.ES_PasswordofLogin = false;
		Constant.BP_PasswordofLogin = false;
		Constant.isRemberSettingLoginPassword = false;
		Constant.isCheckBatteryChargeV = false;

		Constant.sendCount=0;
		Constant.receiveCount=0;
		Constant.successCount=0;
		Constant.failCount=0;
		// Runs last so that the language tag and the reset flags are in place before the worker
		// thread reads or overwrites Constant.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void startPermissionsActivity() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拒绝时, 关闭页面, 缺少主要权限, 无法运行 (resultCode 1: permissions denied)
		if (requestCode == REQUEST_CODE
				&& resultCode == 1) {
			finish();
		} else {
			initData();
		}
	}


	private void initData(){
		gifDraweeViewWelcome=(SimpleDraweeView)findViewById(R.id.gif_welcome);
		DraweeController mDraweeController = Fresco.newDraweeControllerBuilder().
				setAutoPlayAnimations(true).
				setUri(Uri.parse("asset:///welcome.gif")).
				build();
		gifDraweeViewWelcome.setController(mDraweeController);

		td=new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d(TAG, "初始化系统");
					// init runs here rather than in onCreate, so reading settings and starting the
					// service do not block the UI thread while the GIF plays.
					init(WelcomeActivity.this);
					// Keeps the splash visible for three seconds after init. If onDestroy
					// interrupts the thread during this sleep, an InterruptedException jumps to
					// the catch, so no navigation message is sent.
					Thread.sleep(3 * 1000);
					// The checks run in order and the first matching substring wins. "xxBPU01"
					// gives code 2, and a serial containing both "ESU" and "BPS" gives 1. An
					// unmatched serial, or one left at its default, also gives 1.
					if (Constant.Inverter_sn.contains("ESU")) {
						getSN = true;
						mHandler.sendEmptyMessage(1);
					} else if (Constant.Inverter_sn.contains("BPU")) {
						getSN = true;
						mHandler.sendEmptyMessage(2);
					} else if (Constant.Inverter_sn.contains("EMU")) {
						getSN = true;
						mHandler.sendEmptyMessage(3);
					} else if (Constant.Inverter_sn.contains("BPS")) {
						getSN = true;
						mHandler.sendEmptyMessage(4);
					} else {
						getSN = true;
						mHandler.sendEmptyMessage(1);
					}
					Log.d(TAG, "初始化完毕");
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});
		td.start();
	}
	/**
	 * Holds the worker thread so that onDestroy can interrupt it.
	 */
	private Thread td ;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds it. Field initializers
	 * run while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread, where starting activities is allowed.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The worker can post a message after onDestroy has already cleared the queue. This
			// flag makes such a late message a no-op instead of starting a screen from a destroyed
			// activity.
			if (isFinished) {
				return;
			}
			// All four codes open SeriesActivity with the same fade and then finish, so this
			// screen never stays on the back stack; while the guide is enabled (no "GuideEnable"
			// stored as "2"), ES codes open the ES setup guide and BP codes the BP one instead.
			// Unknown codes are ignored.
			switch (msg.what) {
			case 1:
				Intent intent1=new Intent(WelcomeActivity.this, Constant.GuideEnable ? GuideActivity.class : SeriesActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				WelcomeActivity.this.finish();
				break;
			case 2:
				Intent intent2=new Intent(WelcomeActivity.this, Constant.GuideEnable ? BPGuideActivity.class : SeriesActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				WelcomeActivity.this.finish();
				break;
			case 3:
				Intent intent3=new Intent(WelcomeActivity.this, Constant.GuideEnable ? GuideActivity.class : SeriesActivity.class);
				startActivity(intent3);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				WelcomeActivity.this.finish();
				break;
			case 4:
				Intent intent4=new Intent(WelcomeActivity.this, Constant.GuideEnable ? BPGuideActivity.class : SeriesActivity.class);
				startActivity(intent4);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				WelcomeActivity.this.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss:ms"); 

	@Override
	protected void onDestroy() {
		// The flag is set first, so that even a message posted after the queue is cleared is
		// dropped by handleMessage. Both run on the main thread, so no locking is needed.
		isFinished = true;
		mHandler.removeCallbacksAndMessages(null);
		if (td != null) {
			// Interrupting wakes the worker from its sleep; the resulting exception is caught and
			// logged, and no navigation follows.
			td.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Copies each stored property into its Constant field only when the stored string is
	 * non-empty, so keys never saved keep their current values. The two exceptions are the ES
	 * battery type and the ES work mode, which fall back to 0 when empty. Everything runs in one
	 * try, so one unparsable number stops all later keys from loading.
	 */
	private void GetLocalValue(Context c) {
		try {
			if (!PropertyUtil.GetValue(c, "InverterSN").isEmpty()) {
				Constant.Inverter_sn = PropertyUtil.GetValue(c, "InverterSN");
			}
			
			if (!PropertyUtil.GetValue(c, "Time_begin_charge").isEmpty()) {
				Constant.Time_begin_charge = PropertyUtil.GetValue(c, "Time_begin_charge");
			}
			if (!PropertyUtil.GetValue(c, "Time_end_charge").isEmpty()) {
				Constant.Time_end_charge = PropertyUtil.GetValue(c, "Time_end_charge");
			}
			if (!PropertyUtil.GetValue(c, "Time_begin_discharge").isEmpty()) {
				Constant.Time_begin_discharge = PropertyUtil.GetValue(c, "Time_begin_discharge");
			}
			if (!PropertyUtil.GetValue(c,"Time_end_discharge").isEmpty()) {
				Constant.Time_end_discharge = PropertyUtil.GetValue(c, "Time_end_discharge");
			}
			if (!PropertyUtil.GetValue(c, "ChargePowerLimitValue").isEmpty()) {
				Constant.ChargePowerLimitValue = PropertyUtil.GetValue(c, "ChargePowerLimitValue");
			}
			if (!PropertyUtil.GetValue(c, "DischargePowerLimitValue").isEmpty()) {
				Constant.DischargePowerLimitValue = PropertyUtil.GetValue(c, "DischargePowerLimitValue");
			}
			if (!PropertyUtil.GetValue(c, "Bp_pvDischarge").isEmpty()) {
				Constant.Bp_pvDischarge = Integer.parseInt(PropertyUtil.GetValue(c, "Bp_pvDischarge"));
			}
			if (!PropertyUtil.GetValue(c, "BatteryCapcityValueBp").isEmpty()) {
				Constant.CapacityValue_back_bp = Integer.parseInt(PropertyUtil.GetValue(c, "BatteryCapcityValueBp"));
			}
			if (!PropertyUtil.GetValue(c, "BatteryCapcityValueEs").isEmpty()) {
				Constant.CapacityValue_back = Integer.parseInt(PropertyUtil.GetValue(c, "BatteryCapcityValueEs"));
			}
			if (!PropertyUtil.GetValue(c, "LeadchargeVBp").isEmpty()) {
				Constant.Charge_V_Value_back_bp = Double.parseDouble(PropertyUtil.GetValue(c, "LeadchargeVBp"));
			}
			if (!PropertyUtil.GetValue(c, "LeadchargeVEs").isEmpty()) {
				Constant.Charge_V_Value_back = Double.parseDouble(PropertyUtil.GetValue(c, "LeadchargeVEs"));
			}
			if (!PropertyUtil.GetValue(c, "LeadchargeIBp").isEmpty()) {
				// The BP charge current is stored in tenths and scaled here, so a stored "125"
				// becomes 12.5. The ES value below is used as stored.
				Constant.Charge_I_Value_back_bp = Double.parseDouble(PropertyUtil.GetValue(c, "LeadchargeIBp")) / 10.0;
			}
			if (!PropertyUtil.GetValue(c, "LeadchargeIEs").isEmpty()) {
				Constant.Charge_I_Value_back = Double.parseDouble(PropertyUtil.GetValue(c, "LeadchargeIEs"));
			}
			if (!PropertyUtil.GetValue(c, "LeadDischargeVBp").isEmpty()) {
				Constant.Discharge_V_Value_back_bp = Double.parseDouble(PropertyUtil.GetValue(c, "LeadDischargeVBp"));
			}
			if (!PropertyUtil.GetValue(c, "LeadDischargeVEs").isEmpty()) {
				Constant.Discharge_V_Value_back = Double.parseDouble(PropertyUtil.GetValue(c, "LeadDischargeVEs"));
			}
			if (!PropertyUtil.GetValue(c, "LeadDischargeIBp").isEmpty()) {
				// The BP discharge current is scaled by tenths in the same way: "80" becomes 8.0.
				Constant.Discharge_I_Value_back_bp = Double.parseDouble(PropertyUtil.GetValue(c, "LeadDischargeIBp")) / 10.0;
			}
			if (!PropertyUtil.GetValue(c, "LeadDischargeIEs").isEmpty()) {
				Constant.Discharge_I_Value_back = Double.parseDouble(PropertyUtil.GetValue(c, "LeadDischargeIEs"));
			}
			if (!PropertyUtil.GetValue(c, "LeadDepthdischargeBp").isEmpty()) {
				Constant.Depth_Discharge_Value_back_bp = Integer.parseInt(PropertyUtil.GetValue(c, "LeadDepthdischargeBp"));
			}
			if (!PropertyUtil.GetValue(c, "LeadDepthdischargeEs").isEmpty()) {
				Constant.Depth_Discharge_Value_back = Integer.parseInt(PropertyUtil.GetValue(c, "LeadDepthdischargeEs"));
			}
			if (!PropertyUtil.GetValue(c, "Float_set_voltage_back_Bp").isEmpty()) {
				Constant.Float_set_voltage_back_bp = Double.parseDouble(PropertyUtil.GetValue(c, "Float_set_voltage_back_Bp"));
			}
			if (!PropertyUtil.GetValue(c, "Float_set_voltage_back_Es").isEmpty()) {
				Constant.Float_set_voltage_back = Double.parseDouble(PropertyUtil.GetValue(c, "Float_set_voltage_back_Es"));
			}
			if (!PropertyUtil.GetValue(c, "Float_set_current_back_Bp").isEmpty()) {
				Constant.Float_set_current_back_bp = Double.parseDouble(PropertyUtil.GetValue(c, "Float_set_current_back_Bp"));
			}
			if (!PropertyUtil.GetValue(c, "Float_set_current_back_Es").isEmpty()) {
				Constant.Float_set_current_back = Double.parseDouble(PropertyUtil.GetValue(c, "Float_set_current_back_Es"));
			}
			if (!PropertyUtil.GetValue(c, "Float_set_time_back_Bp").isEmpty()) {
				Constant.Float_set_time_back_bp = Integer.parseInt(PropertyUtil.GetValue(c, "Float_set_time_back_Bp"));
			}
			if (!PropertyUtil.GetValue(c, "Float_set_time_back_Es").isEmpty()) {
				Constant.Float_set_time_back = Integer.parseInt(PropertyUtil.GetValue(c, "Float_set_time_back_Es"));
			}
			if (!PropertyUtil.GetValue(c, "battery_type_index_back_bp").isEmpty()) {
				Constant.Float_set_battery_model_back_bp = Integer.parseInt(PropertyUtil.GetValue(c, "battery_type_index_back_bp"));
			}
			if (!PropertyUtil.GetValue(c, "battery_type_index_back_es").isEmpty()) {
				Constant.Float_set_battery_model_back = Integer.parseInt(PropertyUtil.GetValue(c, "battery_type_index_back_es"));
			}else{
				// Unlike most keys, a missing ES battery type resets the field to 0 rather than
				// keeping an earlier value.
				Constant.Float_set_battery_model_back = 0;
			}
			if (!PropertyUtil.GetValue(c, "Average_set_voltage_back_Bp").isEmpty()) {
				Constant.Average_set_voltage_back_bp = Double.parseDouble(PropertyUtil.GetValue(c, "Average_set_voltage_back_Bp"));
			}
			if (!PropertyUtil.GetValue(c, "Average_set_voltage_backe_Es").isEmpty()) {
				Constant.Average_set_voltage_back = Double.parseDouble(PropertyUtil.GetValue(c, "Average_set_voltage_backe_Es"));
			}
			if (!PropertyUtil.GetValue(c, "Average_set_time_back_Bp").isEmpty()) {
				Constant.Average_set_time_back_bp = Integer.parseInt(PropertyUtil.GetValue(c, "Average_set_time_back_Bp"));
			}
			if (!PropertyUtil.GetValue(c, "Average_set_time_back_Es").isEmpty()) {
				Constant.Average_set_time_back = Integer.parseInt(PropertyUtil.GetValue(c, "Average_set_time_back_Es"));
			}
			if (!PropertyUtil.GetValue(c, "BackflowStateFlag").isEmpty()) {
				Constant.BackflowStateFlag = Integer.parseInt(PropertyUtil.GetValue(c, "BackflowStateFlag"));
			}
			if (!PropertyUtil.GetValue(c, "ShadowscanStateFlag").isEmpty()) {
				Constant.ShadowscanStateFlag = Integer.parseInt(PropertyUtil.GetValue(c, "ShadowscanStateFlag"));
			}
			if (!PropertyUtil.GetValue(c, "SelectRelayControl").isEmpty()) {
				Constant.SelectRelayControl = Integer.parseInt(PropertyUtil.GetValue(c, "SelectRelayControl"));
			}
			if (!PropertyUtil.GetValue(c, "BackupStateFlag").isEmpty()) {
				Constant.BackupStateFlag= Integer.parseInt(PropertyUtil.GetValue(c, "BackupStateFlag"));
			}
			if (!PropertyUtil.GetValue(c, "OffgridOutFlag").isEmpty()) {
				Constant.OffgridOutFlag= Integer.parseInt(PropertyUtil.GetValue(c, "OffgridOutFlag"));
			}
			if (!PropertyUtil.GetValue(c, "batteryActivatedVlaueBp").isEmpty()) {
				Constant.BP_BATTERY_ACTIVATED= Integer.parseInt(PropertyUtil.GetValue(c, "batteryActivatedVlaueBp"));
			}
			
			if (!PropertyUtil.GetValue(c, "BatteryActivatedFlag").isEmpty()) {
				Constant.BATTERY_ACTIVATED= Integer.parseInt(PropertyUtil.GetValue(c, "BatteryActivatedFlag"));
			}
			if (!PropertyUtil.GetValue(c, "SocProtectEs").isEmpty()) {
				Constant.SOC_PROTECT= Integer.parseInt(PropertyUtil.GetValue(c, "SocProtectEs"));
			}
			if (!PropertyUtil.GetValue(c, "Inverter_safty_country_bp").isEmpty()) {
				Constant.Inverter_safty_country_bp = PropertyUtil.GetValue(c, "Inverter_safty_country_bp");
			}
			if (!PropertyUtil.GetValue(c, "Inverter_safty_country_bp_Index").isEmpty()) {
				Constant.Inverter_safty_country_bp_Index = Integer.parseInt (PropertyUtil.GetValue(c, "Inverter_safty_country_bp_Index"));
			}
			if (!PropertyUtil.GetValue(c, "Inverter_safty_country_es").isEmpty()) {
				Constant.Inverter_safty_country = PropertyUtil.GetValue(c, "Inverter_safty_country_es");
			}
			if (!PropertyUtil.GetValue(c, "GridUplimitPower").isEmpty()) {
				Constant.GridUp_limitPower_back= Integer.parseInt(PropertyUtil.GetValue(c, "GridUplimitPower"));
			}
			if (!PropertyUtil.GetValue(c, "work_mode_index_back_Es").isEmpty()) {
				Constant.WORK_MODE_INDEX_BACK = Integer.parseInt(PropertyUtil.GetValue(c, "work_mode_index_back_Es"));
			}else{
				// A missing ES work mode likewise resets to index 0.
				Constant.WORK_MODE_INDEX_BACK = 0;
			}
			
			if (!PropertyUtil.GetValue(c, "Inverter_fireware_version_code").isEmpty()) {
				Constant.Inverter_fireware_version_code = Integer.parseInt(PropertyUtil.GetValue(c, "Inverter_fireware_version_code"));
			}
			if (!PropertyUtil.GetValue(c, "Inverter_fireware_version_code_bp").isEmpty()) {
				Constant.Inverter_fireware_version_code_bp = Integer.parseInt(PropertyUtil.GetValue(c,  "Inverter_fireware_version_code_bp"));
			}
			if (!PropertyUtil.GetValue(c, "Power_FactorEs").isEmpty()) {
				// The stored value is parsed as an integer and converted by
				// DataCollectUtil.powerFactor before it is stored.
				Constant.Power_Factor = DataCollectUtil.powerFactor(Integer.parseInt(PropertyUtil.GetValue(c,  "Power_FactorEs")));
			}

		}catch(Exception e) {
			// A NumberFormatException from any parseInt or parseDouble above lands here, after the
			// keys before it have already been applied.
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Runs on the worker thread started by initData, and must finish before the serial number
	 * checks there, since those read Constant.Inverter_sn, which GetLocalValue fills.
	 */
	private void init(Context c) {
		
		// 启动数据采集服务
		Intent dataService = new Intent(c,DataCollectionService.class);
		// Starting the service does not wait for it, so data collection begins in parallel with
		// loading the settings below.
		startService(dataService);
		
		// 从系统文件中获取保存全局变量
		GetLocalValue(c);
		

		// Reads the same key as GetLocalValue but stores it in Constant.InverterSN, a separate
		// field from the Constant.Inverter_sn that the worker's serial checks use.
		String str_sn=PropertyUtil.GetValue(c, "InverterSN");
		if(!StringUtil.IsEmptyOrNull(str_sn)){
			Constant.InverterSN = str_sn;
		}
		String enableObj=PropertyUtil.GetValue(c, "GuideEnable");
		// Only a stored "2" turns the guide off. Any other value, or none, leaves
		// Constant.GuideEnable as it was, so the handler's choice between guide and series screen
		// depends on this running before it.
		if(!enableObj.isEmpty() && enableObj.equals("2")){
			Constant.GuideEnable=false;
		}



	}
}
