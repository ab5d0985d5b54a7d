/*
 * Lets the user edit battery parameters in four groups (capacity; charge voltage and current;
 * discharge voltage, current and depth; float voltage, current and time) and send each group to
 * the device separately. onCreate loads battery presets from a JSON file and fills the fields from
 * the Constant *_back_bp read-back values. It then attaches a TextWatcher to each field that
 * range-checks the input, writes a scaled value into a Constant static and shows a group's button
 * only while all of that group's flags are true. A button click re-reads its fields into Constant
 * and calls setCmd, which runs setCmdRunnable on a worker thread; the command result returns as a
 * Message to handler on the main thread. The handler restores the button, records a result code
 * and, on success, saves the inverter serial and preset id through PropertyUtil; a delayed message
 * 4 refills every field from the read-back values three seconds after creation.
 */
package com.selsalio.bp.guide;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TopBar;
import com.selsalio.common.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;

public class BPBatterySetActivity extends Activity{
	private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	private Spinner mSpinner;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private TextView titleText;
	private ImageView titleImageView;
	private TopBar topBar;
	/**
	 * Selects the group that setCmdRunnable sends: 0 capacity, 1 charge, 2 discharge, 3 float. It
	 * stays -1 until the first command.
	 */
	private int curPosition = -1;
	/**
	 * Holds the most recently started worker thread; only the capacity branch of setCmdRunnable
	 * sets it back to null.
	 */
	private Thread setCmdThread = null;
	/**
	 * A single Toast is reused, so a new message replaces the one showing instead of queueing
	 * behind it.
	 */
	private Toast mToast;
	private EditText et_capacity;
	
	private EditText et_chargeV;
	private EditText et_chargeI;
	/**
	 * Per-field validity flags set by the watchers; btn1 is shown only when both charge flags are
	 * true.
	 */
	private boolean chargeVflag;
	private boolean chargeIflag;
	
	private EditText et_floatV;
	private EditText et_floatI;
	private EditText et_floatTime;
	/**
	 * onCreate does not set the float flags, so they start false and btn3 becomes visible only
	 * after all three float fields pass a watcher check.
	 */
	private boolean floatVflag;
	private boolean floatIflag;
	private boolean floatTimeflag;


	private EditText et_dischargeDepth;
	private EditText et_dischargeV;
	private EditText et_dischargeI;
	/**
	 * btn2 requires all three discharge flags to be true.
	 */
	private boolean depthFlag;
	private boolean dischargeVflag;
	private boolean dischargeIflag;
	
	private int batteryIndex = 0;
	
	/**
	 * PropertyUtil keys: KEY_SN holds the inverter serial saved after a successful charge,
	 * discharge or float set, and KEY_BATTERY holds the preset id or "0" saved with it.
	 */
	private static final String KEY_BATTERY = "BATTERYINDEX";
	private static final String KEY_SN = "SAVEDSN";
	
	/**
	 * When false, the next spinner selection callback is consumed without loading a preset.
	 */
	private boolean isSetMode = true;
	
	/**
	 * Presets parsed from JSON. Spinner position p above 0 maps to batteryModels.get(p - 1);
	 * position 0 means no preset.
	 */
	private List<BatteryModel> batteryModels;
	/**
	 * The preset last applied from the spinner, or null for position 0; the handler compares field
	 * text against it after a successful set.
	 */
	private BatteryModel currentModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_set_layout);
        Log.d("20160127", "onCreate");
        Gson gson = new Gson();
		// A TypeToken subclass keeps the generic List<BatteryModel> type at runtime so Gson can
		// build BatteryModel elements rather than untyped maps.
		Type collectionType = new TypeToken<List<BatteryModel>>() { }.getType();
		batteryModels = gson.fromJson(Utils.readJsonBPUFile(this), collectionType);
        titleText = (TextView) findViewById(R.id.guide_title_text);
        titleText.setText(getResources().getString(R.string.title_batterySet));
        titleImageView = (ImageView) findViewById(R.id.guide_title_image);
        titleImageView.setBackgroundResource(R.drawable.battery_manage);
        mSpinner = (Spinner) findViewById(R.id.spinner2);
        btn0 = (Button) findViewById(R.id.setButton);
        btn1 = (Button) findViewById(R.id.setChargeButton);
        btn2 = (Button) findViewById(R.id.setDischargeButton);
        btn3 = (Button) findViewById(R.id.setFloatButton);
        
        et_capacity = (EditText) findViewById(R.id.labelValue);
        et_chargeV = (EditText) findViewById(R.id.chargeV_Value);
        et_chargeI = (EditText) findViewById(R.id.chargeI_Value);
        
        et_dischargeV = (EditText) findViewById(R.id.dischargeV_Value);
        et_dischargeI = (EditText) findViewById(R.id.dischargeI_Value);
        et_dischargeDepth  = (EditText) findViewById(R.id.dischargeDepth_Value);
        
        et_floatV = (EditText) findViewById(R.id.floatchargeV_Value);
        et_floatI = (EditText) findViewById(R.id.floatchargeI_Value);
        et_floatTime = (EditText) findViewById(R.id.floatchargeTime_Value);

        // These charge and discharge flags start true because their fields are prefilled from
        // read-back values before the watchers are attached.
        depthFlag = true;
        dischargeIflag = true;
        dischargeVflag = true;
        chargeIflag = true;
        chargeVflag = true;

		// The saved preset is restored only when the stored serial equals the current
		// Constant.Inverter_sn. An empty serial, a different serial or an empty index selects
		// position 0. Example: a matching serial with a stored index of "3" selects position 3
		// with isSetMode false.
		String savedSN = PropertyUtil.GetValue(this,KEY_SN);
		if (savedSN.equals("")) {
			mSpinner.setSelection(0);
		} else {
			if (savedSN.equals(Constant.Inverter_sn)) {
				String batteryIndex = PropertyUtil.GetValue(this, KEY_BATTERY);
				if (batteryIndex.equals("")) {
					mSpinner.setSelection(0);
				} else {
					// isSetMode stays false until the listener's first callback, which skips the
					// preset and sets it back to true. The listener fills fields from a preset
					// only while it is true.
					isSetMode = false;
					mSpinner.setSelection(Integer.parseInt(batteryIndex));
				}
			} else {
				mSpinner.setSelection(0);
			}
		}
		
		// The listener is attached after setSelection. The initial selection still reaches it once
		// the spinner is laid out, and that is the callback the isSetMode flag skips.
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 only clears currentModel. Any other position overwrites every field
				// from the preset, and each setText runs that field's watcher.
				if (isSetMode) {
					setBatteryParamsFromDefault(position);
				} else {
					isSetMode = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
        });
		
		// Capacity is filled before its watcher is attached, so this initial text is not
		// range-checked and does not set CapacityValue_set.
		et_capacity.setText(String.valueOf(Constant.CapacityValue_back_bp));
		btn0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is re-read on click so CapacityValue_set matches the text shown, even
				// for prefilled text that the watcher never stored.
				Constant.CapacityValue_set = Integer.parseInt(et_capacity.getEditableText().toString());
				// The pressed background stays until handler case 0 restores it.
				btn0.setBackgroundResource(R.drawable.set_btn_press_bg);
				setCmd(0);
			}
		});
		
		et_capacity.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// setText inside this method re-enters the watcher with the new text. Clearing the
				// field therefore runs the empty branch, which hides btn0 and shows the warning.
				// Example: "120" is in range, so it is stored and btn0 is shown; "20" turns red
				// and hides btn0.
				String temp = s.toString();
				
				// Capacity is parsed as an integer, so any point clears the field.
				if(temp.equals(".")) {
					et_capacity.setText("");
				} else if (temp.contains(".")) {
					et_capacity.setText("");
				} else {
					if (!temp.isEmpty()) {// input string length not equals 0
						int inputValue = Integer.parseInt(s.toString());
					
						if (inputValue >= 50 && inputValue <= 1000) {// in range 50~1000
							et_capacity.setTextColor(Color.BLACK);
							btn0.setVisibility(View.VISIBLE);
							Constant.CapacityValue_set = inputValue;
						} else {// over range 50~1000
							et_capacity.setTextColor(Color.RED);
							btn0.setVisibility(View.INVISIBLE);
							showToast(R.string.Wall_Battery_capacity_BP);
						}
					} else {
						btn0.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_Battery_capacity_BP);
					}
				}
			}
		});
		
		/*电池充电电压*/
		et_chargeV.setText(String.valueOf(Constant.Charge_V_Value_back_bp / 10.0));
		et_chargeI.setText(StringUtil.FormatDouble(Double.valueOf(Constant.Charge_I_Value_back_bp)));
		// The numeric watchers share one scheme. A lone "." becomes "0." with the cursor after it,
		// and ".." clears the field. A point at index 0 or no point at all is parsed directly.
		// Otherwise the text is cut to one decimal place, and the value is then checked against
		// the field's range.
		et_chargeV.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				if(temp.equals(".")){
					et_chargeV.setText("0" + s.toString());
					et_chargeV.setSelection(2);
				} else if (temp.contains("..")) {
					et_chargeV.setText("");
				} else {
					int posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {// input string length not equals 0
						
						// indexOf returns -1 with no point and 0 for a leading point such as a
						// pasted ".5"; both are parsed as they stand, so ".5" gives 0.5.
						if (posDot <= 0) {// no point
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 50 && inputValue <= 60){
								et_chargeV.setTextColor(Color.BLACK);
								// The device value is in tenths of a volt, so 55.2 is stored as
								// 552.0.
								Constant.Charge_V_Value_set = inputValue * 10;
								chargeVflag = true;
								if (chargeVflag && chargeIflag) {
									btn1.setVisibility(View.VISIBLE);
								}
							} else {
								chargeVflag = false;
								btn1.setVisibility(View.INVISIBLE);
								et_chargeV.setTextColor(Color.RED);
								showToast(R.string.Wall_Charge_V_BP);
							}
						} else {// have point
							// With more than one digit after the point, the character two places
							// after it is deleted. Example: "55.25" has its point at index 2, so
							// index 4 is removed, leaving "55.2". The delete re-enters this
							// watcher with the shorter text before parsing continues here.
							if(temp.length()-posDot-1>1){
								s.delete(posDot+2, posDot+3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 50 && inputValue <= 60){
								et_chargeV.setTextColor(Color.BLACK);
								Constant.Charge_V_Value_set = inputValue * 10;
								chargeVflag = true;
								if (chargeVflag && chargeIflag) {
									btn1.setVisibility(View.VISIBLE);
								}
							} else {
								chargeVflag = false;
								btn1.setVisibility(View.INVISIBLE);
								et_chargeV.setTextColor(Color.RED);
								showToast(R.string.Wall_Charge_V_BP);
							}
						}
					} else {
						// An empty field hides btn1 but keeps the previous text colour.
						chargeVflag = false;
						btn1.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_Charge_V_BP);
					}
				}
			}
		});
		
		// Charge current accepts 0 to 50 and is stored in tenths. Example: "12.35" is cut to
		// "12.3" and stored as 123.0.
		et_chargeI.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				if(temp.equals(".")){
					et_chargeI.setText("0" + s.toString());
					et_chargeI.setSelection(2);
				} else if (temp.contains("..")) {
					et_chargeI.setText("");
				} else {
					int posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {// input string length not equals 0
						
						if (posDot <= 0) {// no point
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 50){
								et_chargeI.setTextColor(Color.BLACK);
								Constant.Charge_I_Value_set = inputValue * 10;
								chargeIflag = true;
								// The button appears only when the voltage field is also valid. A
								// valid current alone cannot show btn1 while chargeVflag is false.
								if (chargeVflag && chargeIflag) {
									btn1.setVisibility(View.VISIBLE);
								}
							} else {
								chargeIflag = false;
								btn1.setVisibility(View.INVISIBLE);
								et_chargeI.setTextColor(Color.RED);
								showToast(R.string.Wall_Charge_I_BP);
							}
						} else {// have point
							if(temp.length()-posDot-1>1){
								s.delete(posDot+2, posDot+3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 50){
								et_chargeI.setTextColor(Color.BLACK);
								Constant.Charge_I_Value_set = inputValue * 10;
								chargeIflag = true;
								if (chargeVflag && chargeIflag) {
									btn1.setVisibility(View.VISIBLE);
								}
							} else {
								chargeIflag = false;
								btn1.setVisibility(View.INVISIBLE);
								et_chargeI.setTextColor(Color.RED);
								showToast(R.string.Wall_Charge_I_BP);
							}
						}
					} else {
						chargeIflag = false;
						btn1.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_Charge_I_BP);
					}
				}
			}
		});

		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Both values are re-read and scaled by 10 on click, so the sent values match the
				// fields even if a watcher stored an earlier intermediate value.
				Constant.Charge_I_Value_set = Double.valueOf(et_chargeI.getEditableText().toString()) * 10;
				Constant.Charge_V_Value_set = Double.valueOf(et_chargeV.getEditableText().toString()) * 10;
				btn1.setBackgroundResource(R.drawable.set_btn_press_bg);
				setCmd(1);

				
			}
		});
		
		/*电池放电电压*/
		et_dischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back_bp / 10.0));
		// The read-back discharge current is capped at 50 for display, the top of the range the
		// discharge current watcher accepts.
		double disCurrent = Constant.Discharge_I_Value_back_bp;
		if (disCurrent >= 50){
			disCurrent = 50.0;
		}
		et_dischargeI.setText(StringUtil.FormatDouble(disCurrent));
		// The field shows 100 minus the read-back depth, while the watcher stores the typed number
		// as is. Example: a read-back of 30 shows 70.
		et_dischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back_bp));
		
		// Discharge voltage accepts 40 to 48 and is stored in tenths. Example: "44.56" is cut to
		// "44.5" and stored as 445.0.
		et_dischargeV.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				if(temp.equals(".")){
					et_dischargeV.setText("0" + s.toString());
					et_dischargeV.setSelection(2);
				} else if (temp.contains("..")) {
					et_dischargeV.setText("");
				} else {
					int posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {// input string length not equals 0
						if (posDot <= 0) {// no point
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 40 && inputValue <= 48){
								et_dischargeV.setTextColor(Color.BLACK);
								Constant.Discharge_V_Value_set = inputValue * 10;
								dischargeVflag = true;
								// All three discharge flags must be true before btn2 is shown; any
								// failing discharge field hides it.
								if (dischargeVflag && dischargeIflag && depthFlag) {
									btn2.setVisibility(View.VISIBLE);
								}
							} else {
								dischargeVflag = false;
								et_dischargeV.setTextColor(Color.RED);
								btn2.setVisibility(View.INVISIBLE);
								showToast(R.string.Wall_Discharge_V_BP);
							}
						} else {// have point
							if(temp.length()-posDot-1>1){
								s.delete(posDot+2, posDot+3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 40 && inputValue <= 48){
								et_dischargeV.setTextColor(Color.BLACK);
								Constant.Discharge_V_Value_set = inputValue * 10;
								dischargeVflag = true;
								if (dischargeVflag && dischargeIflag && depthFlag) {
									btn2.setVisibility(View.VISIBLE);
								}
							} else {
								dischargeVflag = false;
								et_dischargeV.setTextColor(Color.RED);
								btn2.setVisibility(View.INVISIBLE);
								showToast(R.string.Wall_Discharge_V_BP);
							}
						}
					} else {
						dischargeVflag = false;
						btn2.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_Discharge_V_BP);
					}
				}
			}
		});
		
		// Discharge current accepts 0 to 50 and is stored in tenths, with the same one-decimal
		// cut.
		et_dischargeI.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				if(temp.equals(".")){
					et_dischargeI.setText("0" + s.toString());
					et_dischargeI.setSelection(2);
				} else if (temp.contains("..")) {
					et_dischargeI.setText("");
				} else {
					int posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {// input string length not equals 0
						if (posDot <= 0) {// no point
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 50){
								et_dischargeI.setTextColor(Color.BLACK);
								Constant.Discharge_I_Value_set = inputValue * 10;
								dischargeIflag = true;
								if (dischargeVflag && dischargeIflag && depthFlag) {
									btn2.setVisibility(View.VISIBLE);
								}
							} else {
								dischargeIflag = false;
								btn2.setVisibility(View.INVISIBLE);
								et_dischargeI.setTextColor(Color.RED);
								showToast(R.string.Wall_Discharge_I_BP);
							}
						} else {// have point
							if(temp.length()-posDot-1>1){
								s.delete(posDot+2, posDot+3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 50){
								et_dischargeI.setTextColor(Color.BLACK);
								Constant.Discharge_I_Value_set = inputValue * 10;
								dischargeIflag = true;
								if (dischargeVflag && dischargeIflag && depthFlag) {
									btn2.setVisibility(View.VISIBLE);
								}
							} else {
								dischargeIflag = false;
								et_dischargeI.setTextColor(Color.RED);
								btn2.setVisibility(View.INVISIBLE);
								showToast(R.string.Wall_Discharge_I_BP);
							}
						}
					} else {
						dischargeIflag = false;
						btn2.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_Discharge_I_BP);
					}
				}
			}
		});
		
		// Depth is an integer from 10 to 90; any point clears the field, and the cleared text then
		// hides btn2 through the empty branch.
		et_dischargeDepth.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				if(temp.equals(".")){
					et_dischargeDepth.setText("");
				} else if (temp.contains(".")) {
					et_dischargeDepth.setText("");
				} else {
					if (!temp.isEmpty()) {// input string length not equals 0
						int inputValue = Integer.parseInt(s.toString());
						if (inputValue >= 10 && inputValue <= 90) {
							et_dischargeDepth.setTextColor(Color.BLACK);
							Constant.Depth_Discharge_Value_set = inputValue;
							depthFlag = true;
							if (dischargeVflag && dischargeIflag && depthFlag) {
								btn2.setVisibility(View.VISIBLE);
							}
						} else {
							depthFlag = false;
							btn2.setVisibility(View.INVISIBLE);
							et_dischargeDepth.setTextColor(Color.RED);
							showToast(R.string.Wall_Depth_Discharge_BP);
						}
					} else {
						depthFlag = false;
						btn2.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_Depth_Discharge_BP);
					}
					
				}
			}
		});
	
		
		btn2.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Constant.Discharge_I_Value_set = Double.valueOf(et_dischargeI.getEditableText().toString()) * 10;
				Constant.Discharge_V_Value_set = Double.valueOf(et_dischargeV.getEditableText().toString()) * 10;
				// Depth is parsed as an integer; the watcher clears any text containing a point,
				// so only whole numbers reach this point.
				Constant.Depth_Discharge_Value_set = Integer.parseInt(et_dischargeDepth.getEditableText().toString());
				btn2.setBackgroundResource(R.drawable.set_btn_press_bg);
				setCmd(2);
			}
		});
		
		/*浮充设置*/
		et_floatV.setText(StringUtil.FormatDouble(Constant.Float_set_voltage_back_bp / 10.0));
		// Float voltage and current read-backs are in tenths and are divided by 10 for display;
		// the time is shown unscaled.
		et_floatI.setText(StringUtil.FormatDouble(Constant.Float_set_current_back_bp / 10.0));
		et_floatTime.setText(String.valueOf(Constant.Float_set_time_back_bp));
		
		// Float voltage accepts 48 to 60 and is written to Float_set_voltage in tenths. Example:
		// "53.5" is stored as 535.0.
		et_floatV.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				if(temp.equals(".")){
					et_floatV.setText("0" + s.toString());
					et_floatV.setSelection(2);
				} else if (temp.contains("..")) {
					et_floatV.setText("");
				} else {
					int posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {// input string length not equals 0
						
						if (posDot <= 0) {// no point
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 48 && inputValue <= 60){
								et_floatV.setTextColor(Color.BLACK);
								Constant.Float_set_voltage = inputValue * 10;
								floatVflag = true;
								if (floatVflag && floatIflag && floatTimeflag) {
									btn3.setVisibility(View.VISIBLE);
								}
							} else {
								floatVflag = false;
								et_floatV.setTextColor(Color.RED);
								btn3.setVisibility(View.INVISIBLE);
								showToast(R.string.Wall_FLOAT_V);
							}
						} else {// have point
							if(temp.length()-posDot-1>1){
								s.delete(posDot+2, posDot+3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 48 && inputValue <= 60){
								et_floatV.setTextColor(Color.BLACK);
								Constant.Float_set_voltage = inputValue * 10;
								floatVflag = true;
								if (floatVflag && floatIflag && floatTimeflag) {
									btn3.setVisibility(View.VISIBLE);
								}
							} else {
								floatVflag = false;
								et_floatV.setTextColor(Color.RED);
								btn3.setVisibility(View.INVISIBLE);
								showToast(R.string.Wall_FLOAT_V);
							}
						}
					} else {
						floatVflag = false;
						btn3.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_FLOAT_V);
					}
				}
			}
		});
		
		// Float current accepts 0 to 50 and is stored in tenths, cut to one decimal like the other
		// current fields.
		et_floatI.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				if(temp.equals(".")){
					et_floatI.setText("0" + s.toString());
					et_floatI.setSelection(2);
				} else if (temp.contains("..")) {
					et_floatI.setText("");
				} else {
					int posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {// input string length not equals 0
						if (posDot <= 0) {// no point
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 50){
								et_floatI.setTextColor(Color.BLACK);
								Constant.Float_set_current = inputValue * 10;
								floatIflag = true;
								if (floatVflag && floatIflag && floatTimeflag) {
									btn3.setVisibility(View.VISIBLE);
								}
							} else {
								floatIflag = false;
								et_floatI.setTextColor(Color.RED);
								btn3.setVisibility(View.INVISIBLE);
								showToast(R.string.Wall_FLOAT_I);
							}
						} else {// have point
							if(temp.length()-posDot-1>1){
								s.delete(posDot+2, posDot+3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 50){
								et_floatI.setTextColor(Color.BLACK);
								Constant.Float_set_current = inputValue * 10;
								floatIflag = true;
								if (floatVflag && floatIflag && floatTimeflag) {
									btn3.setVisibility(View.VISIBLE);
								}
							} else {
								floatIflag = false;
								et_floatI.setTextColor(Color.RED);
								btn3.setVisibility(View.INVISIBLE);
								showToast(R.string.Wall_FLOAT_I);
							}
						}
					} else {
						floatIflag = false;
						btn3.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_FLOAT_I);
					}
				}
			}
		});
		
		// Float time is an integer from 0 to 60000, stored unscaled; any point clears the field.
		et_floatTime.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				if(temp.equals(".")) {
					et_floatTime.setText("");
				} else if (temp.contains(".")) {
					et_floatTime.setText("");
				} else {
					if (!temp.isEmpty()) {// input string length not equals 0
						int inputValue = Integer.parseInt(s.toString());
						if (inputValue >= 0 && inputValue <= 60000) {
							et_floatTime.setTextColor(Color.BLACK);
							Constant.Float_set_time = inputValue;
							floatTimeflag = true;
							if (floatVflag && floatIflag && floatTimeflag) {
								btn3.setVisibility(View.VISIBLE);
							}
						} else {
							floatTimeflag = false;
							btn3.setVisibility(View.INVISIBLE);
							et_floatTime.setTextColor(Color.RED);
							showToast(R.string.Wall_FLOAT_T);
						}
					} else {
						floatTimeflag = false;
						btn3.setVisibility(View.INVISIBLE);
						showToast(R.string.Wall_FLOAT_T);
					}
				}
			}
		});
	
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Besides the three float values, the selected spinner position is recorded as
				// Float_set_battery_model, with 0 meaning no preset.
				Constant.Float_set_battery_model = mSpinner.getSelectedItemPosition();				
				Constant.Float_set_voltage = Double.valueOf(et_floatV.getEditableText().toString())*10;
				Constant.Float_set_current = Double.valueOf(et_floatI.getEditableText().toString())*10;
				Constant.Float_set_time = Integer.parseInt(et_floatTime.getEditableText().toString());
		
				btn3.setBackgroundResource(R.drawable.set_btn_press_bg);
				setCmd(3);
				
			
			}
			
		});

        // Schedules the one-time refresh after all watchers are attached, so the refilled text is
        // validated.
        refeshData();
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
	
			break;
	
			case MotionEvent.ACTION_MOVE:
	
			break;
	
			case MotionEvent.ACTION_UP:
	
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending messages, including the delayed refresh, so they are not handled after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Starts a new worker thread per click. Because each thread locks setCmdRunnable, commands
	 * from quick successive clicks run one at a time instead of interleaving.
	 */
	public void setCmd(int position) {
		// Each thread sets curPosition under a lock just before the runnable reads it.
		final int cmdPosition = position;
		setCmdThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (setCmdRunnable) {
					curPosition = cmdPosition;
					setCmdRunnable.run();
				}
			}
		});
		setCmdThread.start();
	}

	/**
	 * Runs only on setCmd's worker threads, because each DataCollectUtil call is made there off
	 * the main thread. Each case sends a Message whose what is the group number and whose obj is
	 * the Boolean result.
	 */
	Runnable setCmdRunnable = new Runnable() {
		@Override
		public void run() {
			switch (curPosition) {
				case 0:
					setCmdThread = null;
					try {
						if (DataCollectUtil.setBatteryCmd()) {
							Message m = new Message();
							m.what = 0;
							m.obj = true;
							handler.sendMessage(m);
						} else {
							Message m = new Message();
							m.what = 0;
							m.obj = false;
							handler.sendMessage(m);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					if (DataCollectUtil.setBatteryChargeVICmd()) {
						Message m = new Message();
						m.what = 1;
						m.obj = true;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = 1;
						m.obj = false;
						handler.sendMessage(m);
					}
					break;
				case 2:
					if (DataCollectUtil.setBatteryDischargeVICmd()) {
						Message m = new Message();
						m.what = 2;
						m.obj = true;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = 2;
						m.obj = false;
						handler.sendMessage(m);
					}
					break;
				case 3:
					if (DataCollectUtil.setFloatChargeCmd()) {
						Message m = new Message();
						m.what = 3;
						m.obj = true;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = 3;
						m.obj = false;
						handler.sendMessage(m);
					}
					break;
			}
		}
	};


	/**
	 * Handles results on the main thread. Cases 0 to 3 restore the button background and set the
	 * group's Constant result to 1 on success or 2 on failure; case 4 refills the fields.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Boolean bSuccess;
				switch (msg.what) {
					case 0:
						btn0.setBackgroundResource(R.drawable.set_btn_bg);
						bSuccess = (Boolean) msg.obj;
						if (bSuccess) {
							Constant.BP_batteryCapacity_set_result = 1;
							showToast(R.string.str_SetSuccess);
						} else {
							Constant.BP_batteryCapacity_set_result = 2;
							showToast(R.string.str_SetFail);
						}
						break;
					case 1:
						bSuccess = (Boolean) msg.obj;
						btn1.setBackgroundResource(R.drawable.set_btn_bg);
						if (bSuccess) {
							Constant.BP_batteryCharge_set_result = 1;
							showToast(R.string.str_SetSuccess);
							// The serial is saved so that onCreate restores the preset only for
							// this same inverter.
							PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_SN, Constant.Inverter_sn);
							if(currentModel != null) {
								// The comparison is on strings, so the preset id is kept only if
								// the text exactly equals the preset value. Example: "55.2" does
								// not match a preset "55.20", so the spinner resets to 0 and "0"
								// is saved. That selection reaches the listener, which clears
								// currentModel and leaves the fields as they are.
								if (et_chargeV.getEditableText().toString().equals(currentModel.getChargeVoltage())){
									PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_BATTERY, String.valueOf(currentModel.getId())); // save battery model index
								} else {
									mSpinner.setSelection(0);
									PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_BATTERY, "0"); // save battery model index
								}
							}
						} else {
							Constant.BP_batteryCharge_set_result = 2;
							showToast(R.string.str_SetFail);
						}
						break;
					case 2:
						bSuccess = (Boolean) msg.obj;
						btn2.setBackgroundResource(R.drawable.set_btn_bg);
						if (bSuccess) {
							Constant.BP_batteryDisCharge_set_result = 1;
							showToast(R.string.str_SetSuccess);
							PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_SN, Constant.Inverter_sn);
							if(currentModel != null) {
								// The same exact-text rule as the charge branch, applied to the
								// discharge voltage.
								if (et_dischargeV.getEditableText().toString().equals(currentModel.getDisChargeVoltage())){
									PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_BATTERY, String.valueOf(currentModel.getId())); // save battery model index
								} else {
									mSpinner.setSelection(0);
									PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_BATTERY, "0"); // save battery model index
								}
							}
						} else {
							Constant.BP_batteryDisCharge_set_result = 2;
							showToast(R.string.str_SetFail);
						}
						break;
					case 3:
						bSuccess = (Boolean) msg.obj;
						btn3.setBackgroundResource(R.drawable.set_btn_bg);
						if (bSuccess) {
							Constant.BP_batteryFloat_set_result = 1;
							showToast(R.string.str_SetSuccess);
							PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_SN, Constant.Inverter_sn);
							if(currentModel != null) {
								// The same exact-text rule, applied to the float voltage; saving
								// before or after the reset selection has the same effect.
								if (et_floatV.getEditableText().toString().equals(currentModel.getFloatingVoltage())){
									PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_BATTERY, String.valueOf(currentModel.getId())); // save battery model index
								} else {
									PropertyUtil.SetValue(BPBatterySetActivity.this, KEY_BATTERY, "0"); // save battery model index
									mSpinner.setSelection(0);
								}
							}
						} else {
							Constant.BP_batteryFloat_set_result = 2;
							showToast(R.string.str_SetFail);
						}
						break;
					// Uses the same formatting and discharge current cap as onCreate. Each setText
					// runs its watcher, which re-validates the value and overwrites the matching
					// Constant set value.
					case 4: 
						et_capacity.setText(String.valueOf(Constant.CapacityValue_back_bp));
						et_chargeV.setText(String.valueOf(Constant.Charge_V_Value_back_bp / 10.0));
						et_chargeI.setText(StringUtil.FormatDouble(Double.valueOf(Constant.Charge_I_Value_back_bp)));
						et_dischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back_bp / 10.0));
						double disCurrent = Constant.Discharge_I_Value_back_bp;
						if (disCurrent >= 50){
							disCurrent = 50.0;
						}
						et_dischargeI.setText(StringUtil.FormatDouble(disCurrent));
						et_dischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back_bp));
						et_floatV.setText(StringUtil.FormatDouble(Constant.Float_set_voltage_back_bp / 10.0));
						et_floatI.setText(StringUtil.FormatDouble(Constant.Float_set_current_back_bp / 10.0));
						et_floatTime.setText(String.valueOf(Constant.Float_set_time_back_bp));
						break;
				}
			} catch (Exception ex) {
				Log.e("BatterySet handler", ex.toString());
			}
		}

	};

	/**
	 * Position 0 leaves the fields unchanged and only clears currentModel. Other positions read
	 * preset index - 1. Charge and discharge currents must be integer strings for parseInt, and
	 * values above 50 are shown as "50". Example: a preset current of "100" fills the field with
	 * "50". Each setText fires that field's watcher, so the Constant set values and button
	 * visibility follow the preset.
	 */
	public void setBatteryParamsFromDefault(int index) {
        if (index == 0) {
        	currentModel = null;
        } else {
            BatteryModel model = batteryModels.get(index-1);
            currentModel = model;
            et_capacity.setText(model.getCapacity());
            et_chargeV.setText(model.getChargeVoltage());
            et_chargeI.setText(Integer.parseInt(model.getChargeCurrent()) > 50 ? "50" : model.getChargeCurrent());
            et_dischargeV.setText(model.getDisChargeVoltage());
            et_dischargeI.setText(Integer.parseInt(model.getDisChargeCurrent()) > 50 ? "50" : model.getDisChargeCurrent());
            et_dischargeDepth.setText(model.getDisChargeDepth());
            et_floatV.setText(model.getFloatingVoltage());
            et_floatI.setText(model.getFloatingCurrent());
            et_floatTime.setText(model.getFloatingTime());
        }
    }
	
	/**
	 * The first call creates the Toast; later calls reuse it with new text, and every call centres
	 * and shows it.
	 */
	private void showToast(int Resid) {
		if (mToast == null) {
			mToast = Toast.makeText(this, Resid, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(Resid);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	/**
	 * Posts message 4 once with a three-second delay; nothing in this class posts it again, so the
	 * fields are refilled only once per creation.
	 */
	public void refeshData(){
		Message msg = new Message();
		msg.what = 4;
		handler.sendMessageDelayed(msg, 3000);
	}
}
