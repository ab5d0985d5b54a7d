/*
 * Validates text typed into battery and power setting fields and copies accepted numbers into
 * static fields of Constant, where other code reads them. Each watcher serves one field: the id
 * given to a constructor picks the branch that afterTextChanged runs on every edit. Decimal fields
 * turn a lone dot into 0., clear two dots in a row and cut input to one decimal place;
 * whole-number fields clear a lone dot, and some clear any dot. In range, the text turns black and
 * the value is stored; out of range, it turns red, the stored value stays as it was and a
 * field-specific toast appears.
 */
package com.selsalio.cloud.setting;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;

import java.util.List;

public class CloudEditTextWacherLinsterBp implements TextWatcher {
    /**
     * Layout id of the watched field; afterTextChanged compares it with each known field id, and
     * an id matching none makes every edit a no-op.
     */
    private int editTextId;
    /**
     * Reset and recoloured by afterTextChanged, while the Editable passed in is trimmed in place.
     */
    private EditText editText;
    private List<BatteryModel> batteryModels;
    private Context context;
    /**
     * One toast is kept and reused, so repeated invalid keystrokes replace the shown message
     * instead of queueing a new toast each time.
     */
    private Toast mToast;
    /**
     * Creates the toast from context on first use, so a watcher that can reach a red branch needs
     * the constructor that takes a Context.
     */
    private void showToast(int i) {
        if (mToast == null) {
            mToast = Toast.makeText(context, i, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(i);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Gravity and show are applied on every call, whether the toast was just created or
        // reused.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
    /**
     * This form and the two-argument form leave context null, and showToast passes that value to
     * Toast.makeText.
     */
    public CloudEditTextWacherLinsterBp() {
    }

    public CloudEditTextWacherLinsterBp(EditText editText, int editTextId) {
        this.editText = editText;
        this.editTextId = editTextId;
    }
    public CloudEditTextWacherLinsterBp(Context context, EditText editText, int editTextId) {
        this.context = context;
        this.editText = editText;
        this.editTextId = editTextId;
    }

    public CloudEditTextWacherLinsterBp(EditText editText, int editTextId, List<BatteryModel> batteryList) {
        this.batteryModels = batteryList;
        this.editText = editText;
        this.editTextId = editTextId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each branch reads the whole current text, not just the changed span, so the outcome
        // depends only on the final string.
        if (editTextId == R.id.et_battery_capacity) {
            //电池容量 - 1000Ah ~ 50Ah - 1 Ah
            String temp = s.toString();
            // Clearing calls setText, which runs this watcher again with empty text; that pass
            // falls into the empty branch and does nothing.
            if (temp.equals(".")) {
                editText.setText("");
            } else if (temp.contains("..")){
                editText.setText("");
            } else if (temp.isEmpty()) {
            } else {
                // Parsed as a whole number; a value in range is stored and black text shows it was
                // accepted, while an out-of-range value leaves the previous capacity in Constant.
                int inputValue = Integer.parseInt(s.toString());
                if (inputValue >= 50 && inputValue <= 1000) {
                    editText.setTextColor(Color.BLACK);
                    Constant.BatteryCapicitySet = inputValue;
                } else {
                    editText.setTextColor(Color.RED);
                    showToast(R.string.Wall_Battery_capacity_BP);
                }
            }
        } else if (editTextId == R.id.et_charge_v) {
            //充电截止电压(电池电压) - 60 ~ 50V - 0.1 V
            String temp = s.toString();
            // A lone dot becomes 0. with the cursor at index 2, after the dot; setText runs this
            // watcher again with 0., which parses as 0.0, below the lower bound, so the field
            // shows red with the toast until more digits arrive.
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            } else if (temp.contains("..")) {
                // Two adjacent dots are not repaired; the whole field is cleared and the empty
                // pass that follows does nothing.
                editText.setText("");
            } else {
                int posDot;
                posDot = temp.indexOf(".");
                if (temp.isEmpty()) {
                } else {
                    // No dot (posDot is -1) or a leading dot (posDot is 0, as in .5) parses the
                    // text as it is, with no decimal trimming.
                    if (posDot <= 0) {
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.ChargeVoltageSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Charge_V_BP);
                        }
                    } else {
                        // Counts digits after the dot: for 52.34, length 5 and posDot 2 give 2, so
                        // the character at index 4 is deleted, leaving 52.3.
                        int intTemp = temp.length() - 1 - posDot;
                        if (intTemp > 1) {
                            // Deleting from the Editable fires this watcher again on the shorter
                            // text before the parse below runs; each pass removes one digit past
                            // the first decimal.
                            s.delete(posDot + 2, posDot + 3);
                        }
                        // Parses the trimmed text; 52.3 lies within the bounds and becomes
                        // Constant.ChargeVoltageSet.
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.ChargeVoltageSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Charge_V_BP);
                        }
                    }
                }
            }
        } else if (editTextId == R.id.et_charge_a) {
            //充电截止电流 - 5A~50A - 0.1 A
            String temp = s.toString();
            if (temp.equals(".")) {
                // A lone dot becomes 0. as in the voltage field; 0.0 is under the lower bound, so
                // the field turns red until digits follow.
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            } else if (temp.contains("..")){
                editText.setText("");
            } else {
                int posDot;
                posDot = temp.indexOf(".");
                if (temp.isEmpty()) {
                    // Unlike the voltage fields, an empty current field shows its toast at once,
                    // including the empty pass right after a clear.
                    showToast(R.string.Wall_Charge_I_BP);
                } else {
                    if (posDot <= 0) {
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 5 && inputValue <= 50) {
                            editText.setTextColor(Color.BLACK);
                            Constant.ChargeCurrentSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Charge_I_BP);
                        }
                    } else {
                        // Trims to one decimal place the same way as the charge voltage field:
                        // 12.55 becomes 12.5.
                        int intTemp = temp.length() - 1 - posDot;
                        if (intTemp > 1) {
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 5 && inputValue <= 50) {
                            editText.setTextColor(Color.BLACK);
                            Constant.ChargeCurrentSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Charge_I_BP);
                        }
                    }
                }
            }
        } else if (editTextId == R.id.et_discharge_v) {
            //放电截止电压(电池电压) - 48 ~ 40 V - 0.1 V
            String temp = s.toString();
            if (temp.equals(".")) {
                // Same lone-dot handling as the other decimal fields; 0.0 is below the lower
                // bound, so 0. shows red.
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            } else if (temp.contains("..")) {
                editText.setText("");
            } else {
                int posDot;
                posDot = temp.indexOf(".");
                if (temp.isEmpty()) {
                } else {
                    if (posDot <= 0) {
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 40 && inputValue <= 48) {
                            editText.setTextColor(Color.BLACK);
                            Constant.DischargeVoltageSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Discharge_V_BP);
                        }
                    } else {
                        // One-decimal trimming as above, so 45.67 is stored as 45.6.
                        int intTemp = temp.length() - 1 - posDot;
                        if (intTemp > 1) {
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 40 && inputValue <= 48) {
                            editText.setTextColor(Color.BLACK);
                            Constant.DischargeVoltageSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Discharge_V_BP);
                        }
                    }
                }
            }
        } else if (editTextId == R.id.et_discharge_a) {
            //放电截止电流 - 0A ~ 50A - 0.1 A
            String temp = s.toString();
            if (temp.equals(".")) {
                // Here a lone dot ends as 0., which parses to 0.0 and is inside the bounds, so
                // zero is stored and the text turns black.
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            } else if (temp.contains("..")) {
                editText.setText("");
            } else {
                int posDot;
                posDot = temp.indexOf(".");
                if (temp.isEmpty()) {
                    // Same empty-text toast as the charge current field.
                    showToast(R.string.Wall_Discharge_I_BP);
                } else {
                    if (posDot <= 0) {
                        Double inputValue = Double.parseDouble(s.toString());
                        // The lower bound is inclusive, so 0 and 0.0 are stored as a zero
                        // discharge current.
                        if (inputValue >= 0 && inputValue <= 50) {
                            editText.setTextColor(Color.BLACK);
                            Constant.DischargeCurrentSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Discharge_I_BP);
                        }
                    } else {
                        int intTemp = temp.length() - 1 - posDot;
                        if (intTemp > 1) {
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 0 && inputValue <= 50) {
                            editText.setTextColor(Color.BLACK);
                            Constant.DischargeCurrentSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Discharge_I_BP);
                        }
                    }
                }
            }
        } else if (editTextId == R.id.et_discharge_depth) {
            //放电深度 - 10 ~ 90 % - 1 %
            String temp = s.toString();
            // Depth takes whole percent only: any dot, not just a doubled one, clears the field,
            // so parseInt never sees a dot.
            if (temp.equals(".")) {
                editText.setText("");
            } else if (temp.contains(".")) {
                editText.setText("");
            } else if(temp.isEmpty()){
            } else {
                    int inputValue = Integer.parseInt(s.toString());
                    // Bounds are inclusive; 95 turns red and keeps the previous
                    // Constant.DischargeDepthSet.
                    if (inputValue >= 10 && inputValue <= 90) {
                        editText.setTextColor(Color.BLACK);
                        Constant.DischargeDepthSet = inputValue;
                    } else {
                        editText.setTextColor(Color.RED);
                        showToast(R.string.Wall_Depth_Discharge_BP);
                    }
                }
        } else if (editTextId == R.id.et_floatcharge_v) {
            //浮充电压设置-60 ~ 50V - 0.1V
            String temp = s.toString();
            // Same dot handling and one-decimal trimming as the charge voltage field, storing into
            // Constant.FloatingVoltageSet.
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            } else if (temp.contains("..")){
                editText.setText("");
            } else {
                int posDot;
                posDot = temp.indexOf(".");
                if (temp.isEmpty()) {
                } else {
                    if (posDot <= 0) {
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.FloatingVoltageSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_FLOAT_V);
                        }
                    } else {
                        int intTemp = temp.length() - 1 - posDot;
                        if (intTemp > 1) {
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.FloatingVoltageSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_FLOAT_V);
                        }
                    }
                }
            }
        } else if (editTextId == R.id.et_floatcharge_a) {
            // 浮充电流 - 0 ～50A - 0.1A
            String temp = s.toString();
            if (temp.equals(".")) {
                // The lone dot becomes 0., and since zero is allowed here, 0.0 is stored in
                // Constant.FloatingCurrentSet.
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            } else if (temp.contains("..")){
                editText.setText("");
            } else {
                int posDot;
                posDot = temp.indexOf(".");
                if (temp.isEmpty()) {
                    // Empty text shows the floating-current toast at once, as the other current
                    // fields do.
                    showToast(R.string.Wall_FLOAT_I);
                } else {
                    if (posDot <= 0) {
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 0 && inputValue <= 50) {
                            editText.setTextColor(Color.BLACK);
                            Constant.FloatingCurrentSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_FLOAT_I);
                        }
                    } else {
                        int intTemp = temp.length() - 1 - posDot;
                        if (intTemp > 1) {
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 0 && inputValue <= 50) {
                            editText.setTextColor(Color.BLACK);
                            Constant.FloatingCurrentSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_FLOAT_I);
                        }
                    }
                }
            }
        } else if (editTextId == R.id.et_floatcharge_time) {
            //浮充时间 - 0 ～ 60000 分钟 - 1分钟
            String temp = s.toString();
            // Minutes are whole numbers, so any dot clears the field before parseInt.
            if (temp.equals(".")) {
                editText.setText("");
            } else if (temp.contains(".")){
                editText.setText("");
            }else if (temp.isEmpty()) {
        } else {
                int inputValue = Integer.parseInt(s.toString());
                // Both ends are inclusive, so 0 and 60000 are stored.
                if (inputValue >= 0 && inputValue <= 60000) {
                    editText.setTextColor(Color.BLACK);
                    Constant.FloatingTimeSet = inputValue;
                } else {
                    editText.setTextColor(Color.RED);
                    showToast(R.string.Wall_FLOAT_T);
                }
            }
        } else if (editTextId == R.id.et_average_charge_v) {
            //平均充电电压 - 0.1V
            String temp = s.toString();
            if (temp.equals(".")) {
                // Same lone-dot, double-dot and one-decimal handling as the other voltage fields,
                // storing into Constant.BalanceChargeVoltageSet.
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            } else if (temp.contains("..")) {
                editText.setText("");
            } else {
                int posDot;
                posDot = temp.indexOf(".");
                if (temp.isEmpty()) {
                } else {
                    if (posDot <= 0) {
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.BalanceChargeVoltageSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_AVERAGE_V);
                        }
                    } else {
                        int intTemp = temp.length() - 1 - posDot;
                        if (intTemp > 1) {
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 48 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.BalanceChargeVoltageSet = inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_AVERAGE_V);
                        }
                    }
                }
            }
        } else if (editTextId == R.id.et_average_charge_time) {
            //平均充电时间 0 ~ 60000分钟 - 1分钟
            String temp = s.toString();
            // Whole minutes only; any dot clears the field, as for the floating time.
            if (temp.equals(".")) {
                editText.setText("");
            } else if (temp.contains(".")) {
                editText.setText("");
            } else if (temp.isEmpty()) {
            } else {
                int inputValue = Integer.parseInt(s.toString());
                if (inputValue >= 0 && inputValue <= 60000) {
                    editText.setTextColor(Color.BLACK);
                    Constant.BalanceChargeTimeSet = inputValue;
                } else {
                    editText.setTextColor(Color.RED);
                    showToast(R.string.Wall_AVERAGE_T);
                }
            }
        } else if (editTextId == R.id.tv_charge_power_limit) {
            //电池充电功率设置 - 50~2000 W
            String temp = s.toString();
            // Power limits clear only a lone dot or two dots in a row; an out-of-range value shows
            // the Wall_Battery_capacity toast.
            if (temp.equals(".")) {
                editText.setText("");
            } else if (temp.contains("..")) {
                editText.setText("");
            } else if (temp.isEmpty()) {
            } else {
                int inputValue = Integer.parseInt(s.toString());
                if (inputValue >= 50 && inputValue <= 2000) {
                    editText.setTextColor(Color.BLACK);
                    Constant.ChargePowerLimitSet = inputValue;
                } else {
                    editText.setTextColor(Color.RED);
                    showToast(R.string.Wall_Battery_capacity);
                }
            }
        } else if (editTextId == R.id.tv_discharge_power_limit) {
            //电池放电功率设置 - 50~2000 W
            String temp = s.toString();
            // Same checks and toast as the charge power limit, storing
            // Constant.DischargePowerLimitSet.
            if (temp.equals(".")) {
                editText.setText("");
            } else if (temp.contains("..")) {
                editText.setText("");
            } else if (temp.isEmpty()) {
            } else {
                int inputValue = Integer.parseInt(s.toString());
                if (inputValue >= 50 && inputValue <= 2000) {
                    editText.setTextColor(Color.BLACK);
                    Constant.DischargePowerLimitSet = inputValue;
                } else {
                    editText.setTextColor(Color.RED);
                    showToast(R.string.Wall_Battery_capacity);
                }
            }
        } else if (editTextId == R.id.et_backflow_limit) {
            //电网送电功率设置
            String temp = s.toString();
            // Any dot clears the field, so only whole numbers reach the parse below.
            if (temp.equals(".")) {
                editText.setText("");
            } else if (temp.contains(".")) {
                editText.setText("");
            } else if (temp.isEmpty()) {
            } else {
                int inputValue = Integer.parseInt(s.toString());
                    // Any parsed integer is stored, with no bounds, colour change or toast.
                    Constant.GridPowerLimitSet = inputValue;
            }
        }
    }

}
