/*
 * Shows a battery settings screen whose fields start from read-back values in static Constant
 * fields, validates each edit, copies accepted values into the matching Constant set fields, and
 * sends one of four set commands (capacity, charge, discharge, float) on a background thread. Text
 * watchers range-check their field and show or hide their group's button through shared validity
 * flags. The spinner can overwrite every field from a preset list loaded from JSON. Command
 * results come back through a main-thread Handler, which restores the button, records 1 or 2 in a
 * Constant result field and, on success, stores the inverter serial and preset index. A delayed
 * message repaints all fields from read-back values three seconds after creation.
 */
package com.selsalio.guide;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.selsalio.common.TopBar;
import com.selsalio.common.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;

public class BatterySetActivity extends AppCompatActivity {

	private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

	private TopBar topBar;
	private TextView titleText;
	private ImageView titleImageView;
	private EditText et_capacity;
	private EditText et_chargeV;
	private EditText et_chargeI;
	private EditText et_dischargeV;
	private EditText et_dischargeI;
	private EditText et_dischargeDepth;
	private EditText et_floatV;
	private EditText et_floatI;
	private EditText et_floatTime;
	private Spinner mSpinner;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	/**
	 * Presets parsed in onCreate; spinner position n (n > 0) maps to element n - 1, and position 0
	 * means no preset.
	 */
	private List<BatteryModel> batteryModels;

	/**
	 * Validity flags that gate the buttons: the two charge flags gate btn1, the three discharge
	 * flags gate btn2 and the three float flags gate btn3. The charge and discharge flags start
	 * true in onCreate, while the float flags start false and become true only when their watcher
	 * accepts a value.
	 */
	private boolean depthFlag;
	private boolean dischargeVflag;
	private boolean dischargeIflag;
	private boolean chargeVflag;
	private boolean chargeIflag;
	private boolean floatVflag;
	private boolean floatIflag;
	private boolean floatTimeflag;

	/**
	 * Preference keys: the inverter serial saved after a successful set, and the spinner index
	 * saved with it; the index is restored only while the serial still equals
	 * Constant.Inverter_sn.
	 */
	private static final String KEY_SN = "SAVEDSN";
	private static final String KEY_BATTERY = "BATTERYINDEX";

	/**
	 * Command number read by setCmdRunnable; written only inside the lock in setCmd, so each run
	 * sees its own value.
	 */
	private int curPosition = -1;
	/**
	 * Single Toast reused by showToast so that a new warning replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast mToast;
	private Thread setCmdThread = null;
	private int batteryIndex = 0;
	private boolean isSetMode = true;
	/**
	 * Preset last applied from the spinner, or null for position 0; the handler compares field
	 * text against it after a successful set.
	 */
	private BatteryModel currentModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_set_layout);
		// The TypeToken subclass keeps the generic type List<BatteryModel>, which Gson needs to
		// build BatteryModel elements rather than generic maps.
		Gson gson = new Gson();
		Type collectionType = new TypeToken<List<BatteryModel>>() {
		}.getType();
		batteryModels = gson.fromJson(Utils.readJsonESUFile(this), collectionType);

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
		et_dischargeDepth = (EditText) findViewById(R.id.dischargeDepth_Value);
		et_floatV = (EditText) findViewById(R.id.floatchargeV_Value);
		et_floatI = (EditText) findViewById(R.id.floatchargeI_Value);
		et_floatTime = (EditText) findViewById(R.id.floatchargeTime_Value);

		depthFlag = true;
		dischargeIflag = true;
		dischargeVflag = true;
		chargeIflag = true;
		chargeVflag = true;

		// Restores the saved preset only when a serial was saved and it matches the current
		// inverter; any other case starts at position 0.
		String savedSN = PropertyUtil.GetValue(this, KEY_SN);
		if (savedSN.equals("")) {
			mSpinner.setSelection(0);
		} else {
			if (savedSN.equals(Constant.Inverter_sn)) {
				String batteryIndex = PropertyUtil.GetValue(this, KEY_BATTERY);
				if (batteryIndex.equals("")) {
					mSpinner.setSelection(0);
				} else {
					// isSetMode stays false until the listener's first callback, which skips the
					// preset and sets it back to true.
					isSetMode = false;
					mSpinner.setSelection(Integer.parseInt(batteryIndex));
				}
			} else {
				mSpinner.setSelection(0);
			}
		}

		// Registered after the initial setSelection, but the first onItemSelected callback still
		// arrives later, which is why the isSetMode skip works.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A user pick rewrites every field from the preset; the field watchers then
				// validate the new text and copy it into the Constant set fields.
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

		btn0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Parses again at click time, because the watcher may have rejected the last
					// edit and left an older value; non-integer text such as "" or "12.5" shows
					// the warning and sends nothing.
					Constant.CapacityValue_set = Integer.parseInt(et_capacity.getEditableText().toString());
				} catch (NumberFormatException e) {
					showToast(R.string.Wall_Battery_capacity);
					return;
				}
				// 先显示不可点击状态信息
				btn0.setBackgroundResource(R.drawable.set_btn_press_bg);
				// The pressed background set above stays until the handler receives this command's
				// result and restores set_btn_bg.
				setCmd(0);
			}
		});

		// Seeded before the watcher is attached, so this initial text is not validated and sets no
		// flag.
		et_capacity.setText(String.valueOf(Constant.CapacityValue_back));
		et_capacity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				// A lone dot or a double dot clears the field; any other non-integer text such as
				// "1.5" fails parseInt, becomes -1 and is shown red.
				if (temp.equals(".")) {
					et_capacity.setText("");
				} else if (temp.contains("..")) {
					et_capacity.setText("");
				} else if (!temp.isEmpty()) {

					int inputValue;
					try {
						inputValue = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						inputValue = -1;
					}
					// Accepted range is 50 to 2000 inclusive; e.g. "100" turns black, shows btn0
					// and sets CapacityValue_set to 100, while "30" hides btn0.
					if (inputValue >= 50 && inputValue <= 2000) {
						et_capacity.setTextColor(Color.BLACK);
						// 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden button keeps its
						// place in the layout.
						btn0.setVisibility(0);
						Constant.CapacityValue_set = inputValue;
					} else {
						et_capacity.setTextColor(Color.RED);
						btn0.setVisibility(4);
						showToast(R.string.Wall_Battery_capacity);
					}
				}
			}
		});

		// Read-back values are held in tenths, so a read-back of 532 is shown as "53.2".
		et_chargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10.0));
		et_chargeI.setText(String.valueOf(Constant.Charge_I_Value_back / 10.0));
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
				int posDot;
				// A lone "." becomes "0." with the cursor placed after the dot, so typing can
				// continue as a decimal.
				if (temp.equals(".")) {
					et_chargeV.setText("0" + s.toString());
					et_chargeV.setSelection(2);
				} else if (temp.contains("..")) {
					et_chargeV.setText("");
				} else {
					// Only one decimal place is kept: "53.27" has its dot at 2 and two digits
					// after it, so delete(4, 5) removes the '7' and leaves "53.2". Editing the
					// Editable here calls this watcher again with the shorter text.
					posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {
						if (posDot > 0) {
							// A leading dot such as ".5" has posDot 0 and skips this trim, taking
							// the else branch, which parses it as 0.5.
							if (temp.length() - posDot - 1 > 1) {
								s.delete(posDot + 2, posDot + 3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 50 && inputValue <= 60) {
								et_chargeV.setTextColor(Color.BLACK);
								// Stored in tenths: 53.2 becomes 532.0 in Charge_V_Value_set.
								Constant.Charge_V_Value_set = (double) (inputValue * 10);
								chargeVflag = true;
								// Shows btn1 only when the current flag is also true; a valid
								// voltage alone does not reveal the button after a bad current.
								if (chargeVflag && chargeIflag) {
									btn1.setVisibility(0);
								}
							} else {
								chargeVflag = false;
								btn1.setVisibility(4);
								et_chargeV.setTextColor(Color.RED);
								showToast(R.string.Wall_Charge_V);
							}

						} else {
							// Same check as the branch above for text without a dot, e.g. "55" is
							// stored as 550.0. Empty text falls through both branches and leaves
							// chargeVflag and btn1 unchanged.
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 50 && inputValue <= 60) {
								et_chargeV.setTextColor(Color.BLACK);
								Constant.Charge_V_Value_set = (double) (inputValue * 10);
								chargeVflag = true;
								if (chargeVflag && chargeIflag) {
									btn1.setVisibility(0);
								}
							} else {
								chargeVflag = false;
								btn1.setVisibility(4);
								et_chargeV.setTextColor(Color.RED);
								showToast(R.string.Wall_Charge_V);
							}
						}
					}
				}
			}
		});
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
				int posDot;
				if (temp.equals(".")) {
					et_chargeI.setText("0" + s.toString());
					et_chargeI.setSelection(2);
				} else if (temp.contains("..")) {
					et_chargeI.setText("");
				} else {
					posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {
						if (posDot > 0) {
							if (temp.length() - posDot - 1 > 1) {
								s.delete(posDot + 2, posDot + 3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							// Charge current accepts 0 to 100 inclusive; e.g. "20.5" is stored as
							// 205.0.
							if (inputValue >= 0 && inputValue <= 100) {
								et_chargeI.setTextColor(Color.BLACK);
								Constant.Charge_I_Value_set = (double) (inputValue * 10);
								chargeIflag = true;
								if (chargeVflag && chargeIflag) {
									btn1.setVisibility(0);
								}
							} else {
								chargeIflag = false;
								btn1.setVisibility(4);
								et_chargeI.setTextColor(Color.RED);
								showToast(R.string.Wall_Charge_I);
							}
						} else {
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 100) {
								et_chargeI.setTextColor(Color.BLACK);
								Constant.Charge_I_Value_set = (double) (inputValue * 10);
								chargeIflag = true;
								if (chargeVflag && chargeIflag) {
									btn1.setVisibility(0);
								}
							} else {
								chargeIflag = false;
								btn1.setVisibility(4);
								et_chargeI.setTextColor(Color.RED);
								showToast(R.string.Wall_Charge_I);
							}
						}
					} else {
						// Unlike the voltage field, clearing the current field marks it invalid
						// and hides btn1.
						chargeIflag = false;
						btn1.setVisibility(4);
						showToast(R.string.Wall_Charge_I);
					}
				}
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Both fields are parsed again in tenths; if either parse fails, the voltage
					// warning is shown and no command is sent.
					Constant.Charge_I_Value_set = Double.valueOf(et_chargeI.getEditableText().toString()) * 10;
					Constant.Charge_V_Value_set = Double.valueOf(et_chargeV.getEditableText().toString()) * 10;
				} catch (NumberFormatException e) {
					showToast(R.string.Wall_Charge_V);
					return;
				}
				// 先显示不可点击信息
				btn1.setBackgroundResource(R.drawable.set_btn_press_bg);
				setCmd(1);
			}
		});

		et_dischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10.0));
		// Displayed discharge current is capped at 120: a read-back of 1500 gives 150.0, which is
		// shown as 120.0.
		double disCurrent = Constant.Discharge_I_Value_back / 10.0;
		if (disCurrent >= 120)
			disCurrent = 120;
		et_dischargeI.setText(String.valueOf(disCurrent));
		// The field shows 100 minus the read-back depth, e.g. a read-back of 20 is shown as 80,
		// while the watcher and btn2 store the typed number unchanged in
		// Depth_Discharge_Value_set.
		et_dischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));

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
				int posDot;
				if (temp.equals(".")) {
					et_dischargeV.setText("0" + s.toString());
					et_dischargeV.setSelection(2);
				} else if (temp.contains("..")) {

					et_dischargeV.setText("");

				} else {
					posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {
						if (posDot > 0) {
							if (temp.length() - posDot - 1 > 1) {
								s.delete(posDot + 2, posDot + 3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							// Discharge voltage accepts 40 to 48 inclusive; btn2 needs this flag
							// together with the discharge current and depth flags.
							if (inputValue >= 40 && inputValue <= 48) {
								et_dischargeV.setTextColor(Color.BLACK);
								Constant.Discharge_V_Value_set = (double) (inputValue * 10);
								dischargeVflag = true;
								if (dischargeVflag && dischargeIflag && depthFlag) {
									btn2.setVisibility(0);
								}
							} else {
								dischargeVflag = false;
								et_dischargeV.setTextColor(Color.RED);
								btn2.setVisibility(4);
								showToast(R.string.Wall_Discharge_V);
							}
						} else {
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 40 && inputValue <= 48) {
								et_dischargeV.setTextColor(Color.BLACK);
								Constant.Discharge_V_Value_set = (double) (inputValue * 10);
								dischargeVflag = true;
								if (dischargeVflag && dischargeIflag && depthFlag) {
									btn2.setVisibility(0);
								}
							} else {
								dischargeVflag = false;
								et_dischargeV.setTextColor(Color.RED);
								btn2.setVisibility(4);
								showToast(R.string.Wall_Discharge_V);
							}
						}
					}
				}
			}
		});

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
				int posDot;
				if (temp.equals(".")) {

					et_dischargeI.setText("0" + s.toString());
					et_dischargeI.setSelection(2);

				} else if (temp.contains("..")) {
					et_dischargeI.setText("");

				} else {
					posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {
						if (posDot > 0) {
							if (temp.length() - posDot - 1 > 1) {
								s.delete(posDot + 2, posDot + 3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							// Discharge current accepts 0 to 120 inclusive, matching the cap
							// applied to the displayed read-back.
							if (inputValue >= 0 && inputValue <= 120) {
								et_dischargeI.setTextColor(Color.BLACK);
								Constant.Discharge_I_Value_set = (double) (inputValue * 10);
								dischargeIflag = true;
								if (dischargeVflag && dischargeIflag && depthFlag) {
									btn2.setVisibility(0);
								}
							} else {
								dischargeIflag = false;
								et_dischargeI.setTextColor(Color.RED);
								btn2.setVisibility(4);
								showToast(R.string.Wall_Discharge_I);
							}
						} else {
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 120) {
								et_dischargeI.setTextColor(Color.BLACK);
								Constant.Discharge_I_Value_set = (double) (inputValue * 10);
								dischargeIflag = true;
								if (dischargeVflag && dischargeIflag && depthFlag) {
									btn2.setVisibility(0);
								}
							} else {
								dischargeIflag = false;
								et_dischargeI.setTextColor(Color.RED);
								btn2.setVisibility(4);
								showToast(R.string.Wall_Discharge_I);
							}
						}
					} else {
						// Empty text marks the discharge current invalid and hides btn2, so
						// clearing the field blocks sending.
						dischargeIflag = false;
						btn2.setVisibility(4);
						showToast(R.string.Wall_Discharge_I);
					}
				}
			}
		});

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
				// Depth is an integer field: "." becomes "0." and then fails parseInt, so it is
				// shown red rather than cleared.
				if (temp.equals(".")) {
					et_dischargeDepth.setText("0" + s.toString());
					et_dischargeDepth.setSelection(2);
				} else if (temp.contains("..")) {
					et_dischargeDepth.setText("");
				} else if (!temp.isEmpty()) {
					int inputValue;
					try {
						inputValue = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						inputValue = -1;
					}
					// Accepts 10 to 90 inclusive; e.g. "80" sets Depth_Discharge_Value_set to 80,
					// while "5" or "80.5" hides btn2.
					if (inputValue >= 10 && inputValue <= 90) {
						et_dischargeDepth.setTextColor(Color.BLACK);
						Constant.Depth_Discharge_Value_set = inputValue;
						depthFlag = true;
						if (dischargeVflag && dischargeIflag && depthFlag) {
							btn2.setVisibility(0);
						}
					} else {
						depthFlag = false;
						btn2.setVisibility(4);
						et_dischargeDepth.setTextColor(Color.RED);
						showToast(R.string.Wall_Depth_Discharge);
					}
				}
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Re-reads all three discharge fields; any parse failure shows the discharge
					// voltage warning and returns before the button changes.
					Constant.Discharge_I_Value_set = Double.valueOf(et_dischargeI.getEditableText().toString()) * 10;
					Constant.Discharge_V_Value_set = Double.valueOf(et_dischargeV.getEditableText().toString()) * 10;
					Constant.Depth_Discharge_Value_set = Integer.parseInt(et_dischargeDepth.getEditableText().toString());
				} catch (NumberFormatException e) {
					showToast(R.string.Wall_Discharge_V);
					return;
				}
				// 再次显示不可点击信息
				btn2.setBackgroundResource(R.drawable.set_btn_press_bg);
				setCmd(2);
			}
		});

		// Seeded before the watchers are attached, so the float flags stay false until a watcher
		// later accepts a value, e.g. when a preset is picked or the delayed refresh rewrites
		// these fields.
		et_floatV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
		et_floatI.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
		et_floatTime.setText(String.valueOf(Constant.Float_set_time_back));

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
				int posDot;
				if (temp.equals(".")) {
					et_floatV.setText("0" + s.toString());
					et_floatV.setSelection(2);
				} else if (temp.contains("..")) {
					et_floatV.setText("");

				} else {
					posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {
						if (posDot > 0) {
							if (temp.length() - posDot - 1 > 1) {
								s.delete(posDot + 2, posDot + 3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							// Float voltage accepts 48 to 60 inclusive and is written in tenths to
							// Float_set_voltage, a different field from the _back value used to
							// seed it.
							if (inputValue >= 48 && inputValue <= 60) {
								et_floatV.setTextColor(Color.BLACK);
								Constant.Float_set_voltage = (double) (inputValue * 10);
								floatVflag = true;
								if (floatVflag && floatIflag && floatTimeflag) {
									btn3.setVisibility(0);
								}
							} else {
								floatVflag = false;
								et_floatV.setTextColor(Color.RED);
								btn3.setVisibility(4);

								showToast(R.string.Wall_FLOAT_V);
							}
						} else {
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 48 && inputValue <= 60) {
								et_floatV.setTextColor(Color.BLACK);
								Constant.Float_set_voltage = (double) (inputValue * 10);
								floatVflag = true;
								if (floatVflag && floatIflag && floatTimeflag) {
									btn3.setVisibility(0);
								}
							} else {
								floatVflag = false;
								et_floatV.setTextColor(Color.RED);
								btn3.setVisibility(4);
								showToast(R.string.Wall_FLOAT_V);
							}
						}
					}
				}
			}
		});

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
				int posDot;
				if (temp.equals(".")) {
					et_floatI.setText("0" + s.toString());
					et_floatI.setSelection(2);
				} else if (temp.contains("..")) {
					et_floatI.setText("");

				} else {
					posDot = temp.indexOf(".");
					if (!temp.isEmpty()) {
						if (posDot > 0) {
							if (temp.length() - posDot - 1 > 1) {
								s.delete(posDot + 2, posDot + 3);
							}
							Double inputValue = Double.parseDouble(s.toString());
							// Float current accepts 0 to 50 inclusive; empty text below clears
							// floatIflag and hides btn3.
							if (inputValue >= 0 && inputValue <= 50) {
								et_floatI.setTextColor(Color.BLACK);
								Constant.Float_set_current = (double) (inputValue * 10);
								floatIflag = true;
								if (floatVflag && floatIflag && floatTimeflag) {
									btn3.setVisibility(0);
								}
							} else {
								floatIflag = false;
								et_floatI.setTextColor(Color.RED);
								btn3.setVisibility(4);
								showToast(R.string.Wall_FLOAT_I);
							}
						} else {
							Double inputValue = Double.parseDouble(s.toString());
							if (inputValue >= 0 && inputValue <= 50) {
								et_floatI.setTextColor(Color.BLACK);
								Constant.Float_set_current = (double) (inputValue * 10);
								floatIflag = true;
								if (floatVflag && floatIflag && floatTimeflag) {
									btn3.setVisibility(0);
								}
							} else {
								floatIflag = false;
								et_floatI.setTextColor(Color.RED);
								btn3.setVisibility(4);
								showToast(R.string.Wall_FLOAT_I);
							}
						}
					} else {
						floatIflag = false;
						btn3.setVisibility(4);
						showToast(R.string.Wall_FLOAT_I);
					}
				}
			}
		});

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
				// Float time is a whole number, so any text containing a dot is cleared.
				if (temp.equals(".")) {
					et_floatTime.setText("");

				} else if (temp.contains(".")) {
					et_floatTime.setText("");
				} else if (!temp.isEmpty()) {
					int inputValue;
					try {
						inputValue = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						inputValue = -1;
					}
					// Accepts 0 to 60000 inclusive; text too long for an int fails parseInt,
					// becomes -1 and is rejected.
					if (inputValue >= 0 && inputValue <= 60000) {
						et_floatTime.setTextColor(Color.BLACK);
						Constant.Float_set_time = inputValue;
						floatTimeflag = true;
						if (floatVflag && floatIflag && floatTimeflag) {
							btn3.setVisibility(0);
						}
					} else {
						floatTimeflag = false;
						btn3.setVisibility(4);
						et_floatTime.setTextColor(Color.RED);
						showToast(R.string.Wall_FLOAT_T);
					}
				}
			}
		});

		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the spinner position together with the float values, so the preset
				// position is saved even if the field parses below fail.
				Constant.Float_set_battery_model = mSpinner.getSelectedItemPosition();
				try {
					Constant.Float_set_voltage = Double.valueOf(et_floatV.getEditableText().toString()) * 10;
					Constant.Float_set_current = Double.valueOf(et_floatI.getEditableText().toString()) * 10;
					Constant.Float_set_time = Integer.parseInt(et_floatTime.getEditableText().toString());
				} catch (NumberFormatException e) {
					showToast(R.string.Wall_FLOAT_V);
					return;
				}
				// 再次显示不可点击信息
				btn3.setBackgroundResource(R.drawable.set_btn_press_bg);
				setCmd(3);
			}
		});

		refeshData();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	switch (ev.getAction()){
	case MotionEvent.ACTION_DOWN:
	}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending messages, including the delayed refresh, so the handler does not write to
		// the views after destruction; results posted later by running command threads are not
		// covered.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Each thread sets curPosition under a lock just before the runnable reads it.
	 */
	public void setCmd(int n) {
		// Copied to a final local so the anonymous thread can capture it; n is 0 to 3 and matches
		// a button.
		final int cmdPosition = n;
		setCmdThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking on the shared runnable serializes commands from quick repeated clicks,
				// so one thread cannot overwrite curPosition while another run is reading it.
				synchronized (setCmdRunnable) {
					curPosition = cmdPosition;
					setCmdRunnable.run();
				}
			}
		});
		setCmdThread.start();
	}

	/**
	 * set function.
	 * 
	 */
	Runnable setCmdRunnable = new Runnable() {
		@Override
		public void run() {
			Message message;
			// Each case calls one DataCollectUtil set method and posts a Message whose what is the
			// command number and whose obj is the Boolean result; a value outside 0 to 3 posts
			// nothing.
			switch (curPosition) {
			case 0:
				// Only the capacity case clears the thread field; setCmdThread is not read
				// elsewhere in this class.
				setCmdThread = null;
				try {
					if (DataCollectUtil.setBatteryCmd()) {
						message = new Message();
						message.what = 0;
						message.obj = true;
						handler.sendMessage(message);
					} else {
						message = new Message();
						message.what = 0;
						message.obj = false;
						handler.sendMessage(message);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				if (DataCollectUtil.setBatteryChargeVICmd()) {
					message = new Message();
					message.what = 1;
					message.obj = true;
					handler.sendMessage(message);
				} else {
					message = new Message();
					message.what = 1;
					message.obj = false;
					handler.sendMessage(message);
				}
				break;
			case 2:
				if (DataCollectUtil.setBatteryDischargeVICmd()) {
					message = new Message();
					message.what = 2;
					message.obj = true;
					handler.sendMessage(message);
				} else {
					message = new Message();
					message.what = 2;
					message.obj = false;
					handler.sendMessage(message);
				}
				break;
			case 3:
				if (DataCollectUtil.setFloatChargeCmd()) {
					message = new Message();
					message.what = 3;
					message.obj = true;
					handler.sendMessage(message);
				} else {
					message = new Message();
					message.what = 3;
					message.obj = false;
					handler.sendMessage(message);
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// Each case restores its button's normal background, then writes 1 for success
					// or 2 for failure into the matching Constant result field.
					btn0.setBackgroundResource(R.drawable.set_btn_bg);
					Boolean bSuccess = (Boolean) msg.obj;
					if (bSuccess) {
						Constant.ES_batteryCapacity_set_result = 1;
						showToast(R.string.str_SetSuccess);
					} else {
						Constant.ES_batteryCapacity_set_result = 2;
						showToast(R.string.str_SetFail);
					}
					break;
				case 1:
					bSuccess = (Boolean) msg.obj;
					btn1.setBackgroundResource(R.drawable.set_btn_bg);
					if (bSuccess) {
						Constant.ES_batteryCharge_set_result = 1;
						showToast(R.string.str_SetSuccess);

						// After a successful charge set, the current inverter serial is saved so
						// that onCreate later restores the preset index only for this inverter.
						PropertyUtil.SetValue(BatterySetActivity.this, KEY_SN, Constant.Inverter_sn);
						if (currentModel != null) {
							// Exact text comparison: the preset index is kept only if the voltage
							// field still shows the preset's string; e.g. "53.2" against "53.20"
							// counts as edited.
							if (et_chargeV.getEditableText().toString().equals(currentModel.getChargeVoltage())) {
								PropertyUtil.SetValue(BatterySetActivity.this, KEY_BATTERY, String.valueOf(currentModel.getId()));
							} else {
								// Moving the spinner to 0 fires the listener, which then sets
								// currentModel to null through setBatteryParamsFromDefault(0).
								mSpinner.setSelection(0);
								PropertyUtil.SetValue(BatterySetActivity.this, KEY_BATTERY, "0");
							}
						}
					} else {
						Constant.ES_batteryCharge_set_result = 2;
						showToast(R.string.str_SetFail);
					}
					break;
				case 2:
					bSuccess = (Boolean) msg.obj;
					btn2.setBackgroundResource(R.drawable.set_btn_bg);
					if (bSuccess) {
						Constant.ES_batteryDisCharge_set_result = 1;
						showToast(R.string.str_SetSuccess);
						PropertyUtil.SetValue(BatterySetActivity.this, KEY_SN, Constant.Inverter_sn);
						if (currentModel != null) {
							if (et_dischargeV.getEditableText().toString().equals(currentModel.getDisChargeVoltage())) {
								PropertyUtil.SetValue(BatterySetActivity.this, KEY_BATTERY, String.valueOf(currentModel.getId()));
							} else {
								mSpinner.setSelection(0);
								PropertyUtil.SetValue(BatterySetActivity.this, KEY_BATTERY, "0");
							}
						}
					} else {
						Constant.ES_batteryDisCharge_set_result = 2;
						showToast(R.string.str_SetFail);
					}
					break;
				case 3:
					bSuccess = (Boolean) msg.obj;
					btn3.setBackgroundResource(R.drawable.set_btn_bg);
					if (bSuccess) {
						Constant.ES_batteryFloat_set_result = 1;
						showToast(R.string.str_SetSuccess);
						PropertyUtil.SetValue(BatterySetActivity.this, KEY_SN, Constant.Inverter_sn);
						if (currentModel != null) {
							if (et_floatV.getEditableText().toString().equals(currentModel.getFloatingVoltage())) {
								PropertyUtil.SetValue(BatterySetActivity.this, KEY_BATTERY, String.valueOf(currentModel.getId()));
							} else {
								PropertyUtil.SetValue(BatterySetActivity.this, KEY_BATTERY, "0");
								mSpinner.setSelection(0);
							}
						}
					} else {
						Constant.ES_batteryFloat_set_result = 2;
						showToast(R.string.str_SetFail);
					}
					break;

				case 4:
					// Rewrites every field from the read-back values; the watchers are attached by
					// now, so each value is validated again and the Constant set fields and button
					// flags are updated.
					et_capacity.setText(String.valueOf(Constant.CapacityValue_back));
					et_chargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10.0));
					et_chargeI.setText(String.valueOf(Constant.Charge_I_Value_back / 10.0));
					et_dischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10.0));
					// Same 120 cap as in onCreate, so the shown discharge current stays inside the
					// watcher's accepted range.
					double disCurrent = Constant.Discharge_I_Value_back / 10.0;
					if (disCurrent >= 120)
						disCurrent = 120;
					et_dischargeI.setText(String.valueOf(disCurrent));
					et_dischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));
					et_floatV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
					et_floatI.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
					et_floatTime.setText(String.valueOf(Constant.Float_set_time_back));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception while handling a message, e.g. a ClassCastException from obj, is
				// logged and otherwise ignored.
				Log.e("BatterySet handler", e.toString());
			}
		}

	};

	/**
	 * Fills all fields from a preset, or for index 0 only clears currentModel and leaves the
	 * fields as they are.
	 */
	public void setBatteryParamsFromDefault(int index) {
		if (index == 0) {
			currentModel = null;
		} else {
			// 电池索引减一
			BatteryModel model = batteryModels.get(index - 1);
			// Each setText triggers that field's watcher, so preset values go through the same
			// range checks and reach the Constant set fields.
			currentModel = model;
			et_capacity.setText(model.getCapacity());
			et_chargeV.setText(model.getChargeVoltage());

			// Preset strings must be integers here or parseInt throws; a charge current above 50,
			// e.g. "80", is shown as "50".
			et_chargeI.setText(Integer.parseInt(model.getChargeCurrent()) > 50 ? "50" : model.getChargeCurrent());
			et_dischargeV.setText(model.getDisChargeVoltage());
			// Discharge current above 100 is shown as "100", which is inside the watcher's 0 to
			// 120 range.
			et_dischargeI.setText(Integer.parseInt(model.getDisChargeCurrent()) > 100 ? "100" : model.getDisChargeCurrent());
			et_dischargeDepth.setText(model.getDisChargeDepth());
			et_floatV.setText(model.getFloatingVoltage());
			et_floatI.setText(model.getFloatingCurrent());
			et_floatTime.setText(model.getFloatingTime());
		}

	}

	@SuppressLint("ShowToast")
	private void showToast(int resId) {

		// The first call creates the Toast; later calls change its text and duration so only one
		// toast is shown at a time.
		if (mToast == null) {
			mToast = Toast.makeText(BatterySetActivity.this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}

		// Applied on every call so that the reused toast is always centred.
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * 3秒后用回读值刷新界面
	 */
	public void refeshData() {
		Message message = new Message();
		message.what = 4;
		// Message 4 makes the handler repaint the fields; onDestroy cancels it if the screen
		// closes within the three seconds.
		handler.sendMessageDelayed(message, 3000);//3s 
	}

}
