/*
 * Lets the user view and submit basic inverter storage settings: battery model and capacity,
 * operating mode, charge and discharge time windows with power limits, and the country standard.
 * initDatas fills the views from shared Constant fields, and user choices are written back into
 * the matching *_set fields. Each submit runs a DataCollectUtil command on its own background
 * thread. The worker posts a Message with a Boolean result to the handler, which shows a toast
 * and, for most codes, restores the pressed button and records 1 or 2 in Constant result fields.
 * initViews must run before initDatas and initEvents, because both use the views it looks up.
 */
package com.selsalio.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own listener for radio groups, clicks, text changes and spinner selection,
 * so each callback below switches on which view or group fired it.
 */
public class BasicSettingActivity extends AppCompatActivity implements
		OnCheckedChangeListener, OnClickListener, TextWatcher,
		OnItemSelectedListener {
	/**
	 * Message codes sent from the worker threads to the handler. Together with BATTERY_SET (0)
	 * they must stay distinct, because handleMessage tells results apart only by msg.what.
	 */
	private static final int CHARGE_DISCHARGE_SET = 1;// 充放电参数设置
	private static final int BATTERY_PARAMS = 22;// 电池参数设置

	// 电池容量输入框
	private EditText etBatteryCapacity;

	private Button btnSetting;

	private RadioGroup radioGroup1, radioGroup2;

	/**
	 * This re-entry guard is set while one radio group clears the other. clearCheck fires
	 * onCheckedChanged again for the cleared group, and the guard stops that call from clearing
	 * back.
	 */
	private Boolean changeGroup = false;

	// 模式设置：自发自用、非绿电、备电、其他
	private RadioButton rbtnSelfMode, rbtnOffGriaMode, rbtnBackuoMode,
			rbtnOtherMode;

	// 时间间隔设置
	private LinearLayout layoutChargeDischarge;

	// 国家标准设置
	public static TextView txtCountry;
	private Button btnSetCountry;
	// 时间设置按钮
	private Button btnChargeDischargeSetting, btnChargeBegintime,
			btnChargeEndtime, btnDischargeBegintime, btnDischargeEndtime;

	// 时间控件
	private TextView tvChargeBegintime, tvChargeEndtime, tvDischargeBegintime,
			tvDischargeEndtime;

	// 更新时间
	private int myHour;
	private int myMinute;
	// 控件时间
	private String hourValue;
	private String minuteValue;
	private String timeValue;

	// 功率设置
	private EditText etChargePowerLimit, etDischargePowerLimit;

	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yy-MM-dd HH:mm:ss");

	private static final String Tag = BasicSettingActivity.class
			.getSimpleName();

	// 电池型号
	private Spinner spinnerBatteryMode;

	/**
	 * Battery models parsed from the bundled JSON. Spinner position 0 is a placeholder, so
	 * position n maps to batteryModels.get(n - 1).
	 */
	private List<BatteryModel> batteryModels;
	private BatteryModel model;
	/**
	 * onItemSelected pushes the model's parameters only while this is true. initDatas clears it
	 * around the programmatic selection that restores a saved index.
	 */
	private boolean isSetMode = true;// 是否需要设置模式

	/**
	 * curPosition is recorded by setCmd.
	 */
	private int curPosition = -1;
	/**
	 * Records which time button opened the picker: 1 charge begin, 2 charge end, 3 discharge
	 * begin, 4 discharge end. The picker's set button uses it to decide which Constant *_set field
	 * receives the chosen time.
	 */
	private int curFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are looked up first, then filled with data, and listeners are
		// attached last. Setting the spinner selection and capacity text before listeners exist
		// keeps those setup changes from firing the handlers.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_es_basic_setting);
		// 初始化View
		initViews();
		// 初始化相应数据
		initDatas();
		// 初始化事件
		initEvents();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Shows the values currently held in Constant, not the *_set fields the user edits.
		txtCountry.setText(Constant.Inverter_safty_country);
		etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back));
		// 反序列化json字符串
		Gson gson = new Gson();
		// A TypeToken is needed so Gson can build a List<BatteryModel> rather than a list of
		// generic maps.
		Type collectionType = new TypeToken<List<BatteryModel>>() {
		}.getType();
		batteryModels = gson.fromJson(Utils.readJsonESUFile(this),
				collectionType);

		// A saved battery index is restored only when the saved SN equals the current inverter's
		// SN. An empty saved SN or a different inverter falls back to the placeholder at position
		// 0.
		String savedSN = PropertyUtil.GetValue(this, "SAVEDSN.");
		if (savedSN.equals("")) {
			spinnerBatteryMode.setSelection(0);
		} else if (savedSN.equals(Constant.Inverter_sn)) {// 查看保存过的SN与当前点击的逆变器SN是否相同
			// An empty saved index also falls back to the placeholder. A non-empty value is parsed
			// as an int and becomes the shared current-model index.
			String batteryIndex = PropertyUtil.GetValue(this, "BATTERYINDEX");
			if (batteryIndex.equals("")) {
				spinnerBatteryMode.setSelection(0);
			} else {
				// 设置当前选中的电池型号
				Constant.CURRENT_BATTERY_MODEL_INDEX = Integer
						.parseInt(batteryIndex);
				// Cleared so that restoring the saved selection does not go through
				// setBatteryParamsFromDefault, then set again for later user choices.
				isSetMode = false;
				spinnerBatteryMode
						.setSelection(Constant.CURRENT_BATTERY_MODEL_INDEX);
				isSetMode = true;
			}
		} else {
			spinnerBatteryMode.setSelection(0);
		}
		tvChargeBegintime.setText(Constant.Time_begin_charge);
		tvChargeEndtime.setText(Constant.Time_end_charge);
		tvDischargeBegintime.setText(Constant.Time_begin_discharge);
		tvDischargeEndtime.setText(Constant.Time_end_discharge);
		etChargePowerLimit.setText(Constant.ChargePowerLimitValue);
		etDischargePowerLimit.setText(Constant.DischargePowerLimitValue);
	}

	/**
	 * 初始化点击事件
	 */
	private void initEvents() {
		// 国家标准设置事件
		btnSetCountry.setOnClickListener(this);
		spinnerBatteryMode.setOnItemSelectedListener(this);// 电池型号
		etBatteryCapacity.addTextChangedListener(this);// 电池容量
		btnSetting.setOnClickListener(this);
		radioGroup1.setOnCheckedChangeListener(this);
		radioGroup2.setOnCheckedChangeListener(this);
		layoutChargeDischarge.setOnClickListener(this);

		// 充电时间设置监听
		btnChargeBegintime.setOnClickListener(this);
		btnChargeEndtime.setOnClickListener(this);
		// 放电时间设置监听
		btnDischargeBegintime.setOnClickListener(this);
		btnDischargeEndtime.setOnClickListener(this);
		btnChargeDischargeSetting.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		Log.w("GuideActivity", "onDestroy");
		super.onDestroy();
	}

	/** 初始化View */
	private void initViews() {

		// toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("基本设置");
		setSupportActionBar(toolbar);
		// Enables the toolbar's up arrow, which onOptionsItemSelected handles as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		txtCountry = (TextView) findViewById(R.id.tv_country);
		btnSetCountry = (Button) findViewById(R.id.btn_setcountry);

		spinnerBatteryMode = (Spinner) findViewById(R.id.spinner_battery_mode);
		// battery_capacity
		etBatteryCapacity = (EditText) findViewById(R.id.et_battery_capacity);
		// 设置按钮
		btnSetting = (Button) findViewById(R.id.btn_setting);
		radioGroup1 = (RadioGroup) findViewById(R.id.radiogroup_1);

		radioGroup2 = (RadioGroup) findViewById(R.id.radiogroup_2);

		// 自发自用
		rbtnSelfMode = (RadioButton) findViewById(R.id.rbtn_self_mode);
		// 非绿电
		rbtnOffGriaMode = (RadioButton) findViewById(R.id.rbtn_off_grid_mode);
		// 备电
		rbtnBackuoMode = (RadioButton) findViewById(R.id.rbtn_backup_mode);
		// 其他
		rbtnOtherMode = (RadioButton) findViewById(R.id.rbtn_other_mode);

		// 时间间隔设置
		layoutChargeDischarge = (LinearLayout) findViewById(R.id.layout_battery_charge_discharge);

		// 充电时间
		tvChargeBegintime = (TextView) findViewById(R.id.tv_charge_begintime);
		tvChargeEndtime = (TextView) findViewById(R.id.tv_charge_endtime);

		// 放电时间
		tvDischargeBegintime = (TextView) findViewById(R.id.tv_discharge_begintime);
		tvDischargeEndtime = (TextView) findViewById(R.id.tv_discharge_endtime);

		// 充放电功率
		etChargePowerLimit = (EditText) findViewById(R.id.tv_charge_power_limit);
		etDischargePowerLimit = (EditText) findViewById(R.id.tv_discharge_power_limit);

		// 充电时间设置
		btnChargeBegintime = (Button) findViewById(R.id.btn_charge_begintime);
		btnChargeEndtime = (Button) findViewById(R.id.btn_charge_endtime);

		// 放电时间设置
		btnDischargeBegintime = (Button) findViewById(R.id.btn_discharge_begintime);
		btnDischargeEndtime = (Button) findViewById(R.id.btn_discharge_endtime);

		// 提交时间、功率设置
		btnChargeDischargeSetting = (Button) findViewById(R.id.btn_charge_discharge_setting);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isReturn = true;
		// The home/up item closes this screen and consumes the event. Any other item is left to
		// the superclass, whose result is returned.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			isReturn = super.onOptionsItemSelected(item);
		}
		return isReturn;
	}

	/**
	 * Keeps the two radio groups mutually exclusive, acting as one group of four modes. The
	 * checked id then decides whether the charge/discharge time and power section is visible.
	 * Calls from clearCheck arrive with checkedId -1 and match no case, so visibility is left as
	 * it was.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 两组单选按钮互斥
		if (group != null && checkedId > -1 && !changeGroup) {
			if (group == radioGroup1) {
				changeGroup = true;
				radioGroup2.clearCheck();
				changeGroup = false;
			} else if (group == radioGroup2) {
				changeGroup = true;
				radioGroup1.clearCheck();
				changeGroup = false;
			}
		}
		// Only the "other" mode shows the custom time and power section. The self-use, off-grid
		// and backup modes hide it.
		switch (checkedId) {
		case R.id.rbtn_self_mode:// 自发自用
			layoutChargeDischarge.setVisibility(View.GONE);
			break;
		case R.id.rbtn_off_grid_mode:// 非绿电
			layoutChargeDischarge.setVisibility(View.GONE);
			break;

		case R.id.rbtn_backup_mode:// 备电
			layoutChargeDischarge.setVisibility(View.GONE);
			break;
		case R.id.rbtn_other_mode:// 其他
			layoutChargeDischarge.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The time buttons store their slot in curFlag before opening the picker. The two submit
	 * buttons copy view values into Constant *_set fields, then start a background command.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 充电、放电起始时间设置
		case R.id.btn_charge_begintime:
			curFlag = 1;
			selectTime(tvChargeBegintime);
			break;
		case R.id.btn_charge_endtime:
			curFlag = 2;
			selectTime(tvChargeEndtime);
			break;
		case R.id.btn_discharge_begintime:
			curFlag = 3;
			selectTime(tvDischargeBegintime);
			break;
		case R.id.btn_discharge_endtime:
			curFlag = 4;
			selectTime(tvDischargeEndtime);
			break;
		// 设置按钮
		case R.id.btn_setting:

			// 保存设置的值
			try {
				// Capacity must parse as an int. Empty or non-numeric text shows the failure toast
				// and breaks before any command is sent.
				Constant.CapacityValue_set = Integer.parseInt(etBatteryCapacity
						.getEditableText().toString());
			} catch (NumberFormatException e) {
				Toast toastFail = Toast.makeText(BasicSettingActivity.this,
						getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
				toastFail.setGravity(Gravity.CENTER, 0, 0);
				toastFail.show();
				break;
			}
			// Pressed background stays until the handler receives the BATTERY_SET result and
			// resets it.
			btnSetting.setBackgroundResource(R.drawable.set_btn_press_bg);
			// 基本设置:设置电池容量等参数
			setCmd(0);
			break;
		case R.id.btn_charge_discharge_setting:
			// Self-use, off-grid and backup modes all send power limits of 0. Only "other" sends
			// the typed limits, as raw strings. If no mode is checked, the *_set limits keep their
			// previous values.
			if (rbtnSelfMode.isChecked()) {
				Constant.ChargePowerLimitValue_set = String.valueOf(0);
				Constant.DischargePowerLimitValue_set = String.valueOf(0);
			} else if (rbtnOffGriaMode.isChecked()) {
				Constant.ChargePowerLimitValue_set = String.valueOf(0);
				Constant.DischargePowerLimitValue_set = String.valueOf(0);
			} else if (rbtnBackuoMode.isChecked()) {
				Constant.ChargePowerLimitValue_set = String.valueOf(0);
				Constant.DischargePowerLimitValue_set = String.valueOf(0);
			} else if (rbtnOtherMode.isChecked()) {
				Constant.ChargePowerLimitValue_set = etChargePowerLimit
						.getEditableText().toString();
				Constant.DischargePowerLimitValue_set = etDischargePowerLimit
						.getEditableText().toString();
			}
			// The handler's CHARGE_DISCHARGE_SET case resets this pressed background.
			btnChargeDischargeSetting.setBackgroundResource(R.drawable.set_btn_press_bg);
			// 提交充电、放电时间功率设置
			setChargeDischargeSetting();
			break;

		// 国家标准设置
		case R.id.btn_setcountry:
			// startActivity returns at once, so the pressed background is shown only briefly
			// before being reset on the next line.
			btnSetCountry.setBackgroundResource(R.drawable.set_btn_press_bg);
			startActivity(new Intent(BasicSettingActivity.this,
					CountryList2Activity.class));
			btnSetCountry.setBackgroundResource(R.drawable.set_btn_bg);
			break;
		}

	}

	/** 功率设置 **/
	private void setChargeDischargeSetting() {
		// Runs the network commands off the main thread. The result comes back to the UI only
		// through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Because of the && short-circuit, the discharge command is sent only if the
				// charge command succeeded. The time and limit fields are persisted under their
				// keys only when both succeed.
				try {
					// 充放电功率设置指令
					if (DataCollectUtil.setLimitPowerForCharge()
							&& DataCollectUtil.setLimitPowerForDischarge()) {
						// 充电
						PropertyUtil.SetValue(BasicSettingActivity.this,
								"Time_begin_charge",
								Constant.Time_begin_charge);
						PropertyUtil.SetValue(BasicSettingActivity.this,
								"Time_end_charge", Constant.Time_end_charge);
						PropertyUtil.SetValue(BasicSettingActivity.this,
								"ChargePowerLimitValue",
								Constant.ChargePowerLimitValue);
						// 放电
						PropertyUtil.SetValue(BasicSettingActivity.this,
								"Time_begin_discharge",
								Constant.Time_begin_discharge);
						PropertyUtil.SetValue(BasicSettingActivity.this,
								"Time_end_discharge",
								Constant.Time_end_discharge);
						PropertyUtil.SetValue(BasicSettingActivity.this,
								"DischargePowerLimitValue",
								Constant.DischargePowerLimitValue);

						// The Boolean obj is unboxed in handleMessage to pick the success or
						// failure toast.
						Message msg = new Message();
						msg.what = CHARGE_DISCHARGE_SET;
						msg.obj = true;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = CHARGE_DISCHARGE_SET;
						msg.obj = false;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// On an exception no message is posted, so the button keeps its pressed
					// background and the result fields are not updated.
					Log.d(Tag, e.toString());
				}
			}
		}).start();
	}

	/** 选择时间PopupWindow */
	private void selectTime(final TextView textView) {

		// Inflates the picker layout on each call, so each press of a time button gets a new popup
		// and picker.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.select_time, null);
		Button setButton = (Button) view.findViewById(R.id.btn_selectTime);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.mytimePicker);
		// 设置时间选择器为24小时制
		timePicker.setIs24HourView(true);
		// The picker starts at the device's current time. timeValue is preset from it, so pressing
		// set without moving the picker submits the current time.
		Calendar cal = Calendar.getInstance();
		// 获取小时
		myHour = cal.get(Calendar.HOUR_OF_DAY);
		// 获取分钟
		myMinute = cal.get(Calendar.MINUTE);
		// 设置初始时间
		timePicker.setCurrentHour(myHour);
		// The zero padding below gives HH:mm: hour 7 and minute 5 become "07:05", while 14 and 30
		// stay "14:30".
		timePicker.setCurrentMinute(myMinute);
		// 当前时间，格式为HH:mm
		timeValue = new StringBuilder()
				.append((myHour > 9) ? myHour : ("0" + myHour)).toString()
				+ ":"
				+ new StringBuilder().append(
						(myMinute > 9) ? myMinute : "0" + myMinute).toString();
		// Updates timeValue on each picker change, using the same zero-padded HH:mm format.
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// 设置时间
				hourValue = new StringBuilder()
						.append((hourOfDay > 9) ? hourOfDay : "0" + hourOfDay)
						.toString();
				minuteValue = new StringBuilder().append(
						(minute > 9) ? minute : "0" + minute).toString();
				timeValue = hourValue + ":" + minuteValue;

			}
		});

		// The popup is focusable (last argument true), so it takes key and touch input while
		// shown.
		final PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		// Dims the activity window to 40% alpha while the popup is open. The dismiss listener
		// below restores alpha 1.
		params.alpha = (float) 0.4;
		getWindow().setAttributes(params);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = (float) 1;
				getWindow().setAttributes(params);
			}
		});
		/**
		 * 设置时间
		 */
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.clearFocus();
				// curFlag was set by onClick before this popup opened. The chosen time goes into
				// the matching *_set field and into the TextView passed to selectTime.
				switch (curFlag) {
				case 1:
					Constant.Time_begin_charge_set = timeValue;
					textView.setText(timeValue);
					break;
				case 2:
					Constant.Time_end_charge_set = timeValue;
					textView.setText(timeValue);
					break;
				case 3:
					Constant.Time_begin_discharge_set = timeValue;
					textView.setText(timeValue);
					break;
				case 4:
					Constant.Time_end_discharge_set = timeValue;
					textView.setText(timeValue);
					break;
				}

				// Dismissing triggers the OnDismissListener, which restores the window alpha.
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * setCmd assigns this reference just before starting the thread, and the runnable clears it
	 * first thing.
	 */
	private Thread setCmdThread;

	/**
	 * Stores position in curPosition and starts setCmdRunnable on a new thread.
	 */
	private void setCmd(int position) {
		curPosition = position;
		setCmdThread = new Thread(setCmdRunnable);
		setCmdThread.start();
	}

	Runnable setCmdRunnable = new Runnable() {

		@Override
		public void run() {
			setCmdThread = null;
			try {
				// Sends the battery command on the background thread. Success or failure is posted
				// as a BATTERY_SET message for the UI thread to handle.
				if (DataCollectUtil.setBatteryCmd()) {

					Message msg = new Message();
					msg.what = BATTERY_SET;
					msg.obj = true;
					handler.sendMessage(msg);

				} else {

					Message msg = new Message();
					msg.what = BATTERY_SET;
					msg.obj = false;
					handler.sendMessage(msg);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Result code for the battery command.
	 */
	private static final int BATTERY_SET = 0;

	// 用于接受工作发回的消息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the thread that created the Handler, which is the main thread here, so it can
		// update views and show toasts. Any exception while handling is logged and dropped.
		public void handleMessage(Message msg) {
			try {
				// Result fields use 1 for success and 2 for failure.
				switch (msg.what) {
				// 充放电参数设置
				case CHARGE_DISCHARGE_SET:
					Boolean chargeSuccess = (Boolean) msg.obj;
					btnChargeDischargeSetting.setBackgroundResource(R.drawable.set_btn_bg);
					// Both the charge and discharge result fields are set from the single combined
					// outcome.
					if (chargeSuccess) {
						Constant.ES_charge_set_result = 1;
						Constant.ES_discharge_set_result = 1;
						Toast toast = Toast.makeText(BasicSettingActivity.this,
								getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Constant.ES_charge_set_result = 2;
						Constant.ES_discharge_set_result = 2;
						Toast toast = Toast.makeText(BasicSettingActivity.this,
								getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					break;
				// The battery-parameter result only shows a toast. It changes no button background
				// and no Constant result field.
				case BATTERY_PARAMS:
					Boolean bSuccess = (Boolean) msg.obj;
					if (bSuccess) {
						Toast toast = Toast.makeText(BasicSettingActivity.this,
								getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(BasicSettingActivity.this,
								getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					break;
				// 基本设置
				case BATTERY_SET:
					// One outcome sets all four battery result fields together: capacity, charge,
					// discharge and float.
					Boolean Basicsuccess = (Boolean) msg.obj;
					btnSetting.setBackgroundResource(R.drawable.set_btn_bg);
					if (Basicsuccess) {
						Constant.ES_batteryCapacity_set_result = 1;
						Constant.ES_batteryCharge_set_result = 1;
						Constant.ES_batteryDisCharge_set_result = 1;
						Constant.ES_batteryFloat_set_result = 1;
						Toast toastSuccess = Toast
								.makeText(BasicSettingActivity.this,
										getResources().getString(
												R.string.str_SetSuccess),
										Toast.LENGTH_LONG);
						toastSuccess.setGravity(Gravity.CENTER, 0, 0);
						toastSuccess.show();
					} else {
						Constant.ES_batteryCapacity_set_result = 2;
						Constant.ES_batteryCharge_set_result = 2;
						Constant.ES_batteryDisCharge_set_result = 2;
						Constant.ES_batteryFloat_set_result = 2;
						Toast toastSuccess = Toast
								.makeText(BasicSettingActivity.this,
										getResources().getString(
												R.string.str_SetFail),
										Toast.LENGTH_LONG);
						toastSuccess.setGravity(Gravity.CENTER, 0, 0);
						toastSuccess.show();
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				Log.e("BatterySet handler", e.toString());
			}
		};
	};

	/**
	 * The TextWatcher and spinner callbacks below are empty, so capacity edits are read only when
	 * the setting button is pressed.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Fires for both user and programmatic selections. The isSetMode flag decides whether the
	 * model's parameters are pushed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (isSetMode) {
			setBatteryParamsFromDefault(position);
		}
	}

	/**
	 * Fills every battery Constant *_set field from the chosen model, then sends them in one
	 * command.
	 */
	private void setBatteryParamsFromDefault(int position) {
		// The placeholder entry at position 0 clears the current model and only asks the user to
		// pick a type. No command is sent.
		if (position == 0) {
			Toast toast = Toast.makeText(this, R.string.select_battery_type,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			Constant.CURRENT_BATTERY_MODEL = null;
		} else {

			// Offset by one for the placeholder: spinner position 3 selects batteryModels.get(2).
			model = batteryModels.get(position - 1);
			Constant.CURRENT_BATTERY_MODEL = model;
			// 修改电池容量
			etBatteryCapacity.setText(model.getCapacity());
			// The capacity, depth, time and current strings must parse as ints, or
			// NumberFormatException escapes this method. Voltages and currents below are scaled by
			// 10, so a charge voltage of "56.4" becomes 564.0. The model-type field stores the
			// spinner position, which includes the placeholder offset.
			Constant.CapacityValue_set = Integer.parseInt(model.getCapacity());
			// 配置充电电压
			Constant.Charge_V_Value_set = Double.parseDouble(model
					.getChargeVoltage()) * 10;

			// 配置充电电流
			Constant.Charge_I_Value_set = Double
					.parseDouble(Integer.parseInt(model.getChargeCurrent()) > 50 ? "50"
							: model.getChargeCurrent()) * 10;
			// 配置放电电压
			Constant.Discharge_V_Value_set = Double.parseDouble(model
					.getDisChargeVoltage()) * 10;
			// 配置放电电流
			Constant.Discharge_I_Value_set = Double
					.parseDouble(Integer.parseInt(model.getDisChargeCurrent()) > 100 ? "100"
							: model.getDisChargeCurrent()) * 10;
			// 配置放电深度
			Constant.Depth_Discharge_Value_set = Integer.parseInt(model.getDisChargeDepth());
			// 配置电池型号
			Constant.Float_set_battery_model_set = spinnerBatteryMode
					.getSelectedItemPosition();
			// 配置浮充电压
			Constant.Float_set_voltage = Double
					.valueOf(model.getFloatingVoltage()) * 10;
			// 配置浮充电流
			Constant.Float_set_current = Double.valueOf(model
					.getFloatingCurrent()) * 10;
			// 配置浮充时间
			Constant.Float_set_time = Integer.parseInt(model.getFloatingTime());
			// 配置均充电压
			Constant.Average_set_voltage = Double.parseDouble(model
					.getAverageVoltage()) * 10;

			// 配置均充时间:从天数转换成小时
			Constant.Average_set_time = Integer.parseInt(model.getAverageTime()) * 24;

			// The command reads the Constant fields filled above, so it must run after all of them
			// are set. Charge current is capped at 50 A and discharge current at 100 A (a model
			// value of 75 for charge current is sent as 50 A). Average_set_time is stored in
			// hours, so 2 days becomes 48.
			setBatteryParams();

		}
	}

	/*** 提交电池参数设置 */
	private void setBatteryParams() {
		// Sends the battery parameter command off the main thread. Its result is posted as
		// BATTERY_PARAMS, and exceptions are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// setBatteryParamCmd reads the *_set fields filled by
					// setBatteryParamsFromDefault.
					if (DataCollectUtil.setBatteryParamCmd()) {
						Message msg = new Message();
						msg.what = BATTERY_PARAMS;
						msg.obj = true;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = BATTERY_PARAMS;
						msg.obj = false;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.d(Tag, e.toString());
				}
			}
		}).start();
	}

	/**
	 * No action when the selection is cleared; the Constant fields keep their last values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
