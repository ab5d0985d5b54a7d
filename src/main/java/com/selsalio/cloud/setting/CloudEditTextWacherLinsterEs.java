/*
 * Validates battery and grid setting fields as the user types. afterTextChanged picks a rule set
 * by the view id given at construction, cleans up stray decimal points in the bound EditText,
 * parses the text and checks it against a fixed range. In-range values turn the text black and are
 * written into a static field on Constant, so the accepted value is kept beyond this watcher.
 * Out-of-range values turn the text red, leave the Constant field as it was, and in most branches
 * raise a centred toast through showToast. beforeTextChanged and onTextChanged do nothing, so all
 * work happens after each edit has been applied.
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

/**
 * One instance serves one field. The id passed at construction fixes which of the branches in
 * afterTextChanged runs for every edit of that field.
 */
public class CloudEditTextWacherLinsterEs implements TextWatcher {

    /**
     * Only set by the constructor that takes a list; afterTextChanged never reads it.
     */
    private List<BatteryModel> batteryModels;
    /**
     * A single toast shared by all warnings from this watcher. It is created on the first
     * showToast call and reused afterwards.
     */
    private Toast mToast;
    /**
     * Passed to Toast.makeText when the toast is first built. Only the (Context, EditText, int)
     * constructor assigns it; the other constructors leave it null.
     */
    private   Context context;
    /**
     * The code reads the new text from s but writes corrections and colours through this field, so
     * the two must refer to the same widget.
     */
    private EditText editText;
    /**
     * Compared against R.id constants in afterTextChanged to choose the range, the Constant field
     * and the warning. An id that matches none of the branches makes every edit a no-op.
     */
    private int editTextId;

    public CloudEditTextWacherLinsterEs() {
    }

    /**
     * Leaves context null, so a warning toast from this instance is built with a null context.
     */
    public CloudEditTextWacherLinsterEs(EditText editText, int editTextId) {
        this.editText = editText;
        this.editTextId = editTextId;
    }

    /**
     * The only constructor that gives showToast a context for building its toast.
     */
    public CloudEditTextWacherLinsterEs(Context context, EditText editText, int editTextId) {
        this.context = context;
        this.editText = editText;
        this.editTextId = editTextId;
    }


    /**
     * Like the two-argument form, but it also keeps the battery list; context stays null.
     */
    public CloudEditTextWacherLinsterEs(EditText editText, int editTextId, List<BatteryModel> batteryModels) {
        this.batteryModels = batteryModels;
        this.editText = editText;
        this.editTextId = editTextId;

    }

    /**
     * Intentionally empty; checks run once the edit is committed, in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Empty for the same reason: the text seen in afterTextChanged already includes this change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start,int before, int count) {

    }



//以下afterTextChanged方法用于监听电池参数的合法性

    @Override
    public void afterTextChanged(Editable s) {
        // Capacity takes whole numbers from 100 to 2000. A lone "." or any ".." clears the field;
        // any other non-empty text goes to Integer.parseInt.
        if (editTextId == R.id.et_battery_capacity) {
            String temp = s.toString();
            //不能输入"."
            if (temp.equals(".")  ) {
                editText.setText("");
            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");
            } else if (!temp.isEmpty()) {
                // Integer.parseInt reads the text as a whole number, e.g. "150" gives 150.
                int inputValue = Integer.parseInt(s.toString());
                    // Both bounds are inclusive. For example, 1500 is stored in
                    // BatteryCapicitySet, while 50 or 2500 turns red and keeps the earlier stored
                    // value.
                    if (inputValue >= 100 && inputValue <= 2000) {
                        editText.setTextColor(Color.BLACK);
                        Constant.BatteryCapicitySet=inputValue;
                    } else {
                        editText.setTextColor(Color.RED);
                        showToast(R.string.Wall_Battery_capacity);

                    }

                }





        } else if (editTextId == R.id.et_charge_v) {
            // Charge voltage allows one decimal place and accepts 50 to 60 inclusive, stored as a
            // double in ChargeVoltageSet.
            String temp = s.toString();
            //单独输入"."时补全为"0."
            if (temp.equals(".")) {
                // A lone "." becomes "0.". setSelection(2) puts the cursor after the dot, so the
                // next digit lands in the fraction.
                editText.setText("0" + s.toString());
                editText.setSelection(2);


            }//不能连续输入"."
            else if (temp.contains("..")) {
                // Two dots in a row wipe the whole entry rather than just removing the extra dot.
                editText.setText("");
            } else {
                //查找"."的位置
                int posDot = temp.indexOf(".");
                // Empty text, such as after deleting every digit, is silently ignored here: no
                // colour change, no toast, no store.
                if (!temp.isEmpty()) {
                    // indexOf gives -1 when there is no dot and 0 for a leading dot, so both cases
                    // parse the text as is. For example, ".5" parses to 0.5 and fails the 50 to 60
                    // check.
                    if (posDot <= 0) {
                        // 无“.”
                        Double inputValue = Double.parseDouble(s.toString());

                        // "55" passes and is stored; "61" turns red.
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.ChargeVoltageSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Charge_V);
                        }
                        return;
                    } else {
                        //只能输入到小数点后面1位
                        if ((temp.length() - posDot - 1) > 1) {
                            // Keeps at most one decimal. For "55.67", posDot is 2 and 5 - 2 - 1 =
                            // 2 digits follow, so delete(4, 5) drops the "7" and leaves "55.6".
                            // Only one character is removed, which is enough when digits arrive
                            // one at a time.
                            s.delete(posDot + 2, posDot + 3);
                        }
                        // 存在小数点，超过一位小数则不能被输入

                        Double inputValue = Double.parseDouble(s.toString());
                        // The check runs after truncation, so "55.6" rather than "55.67" is tested
                        // and stored.
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.ChargeVoltageSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Charge_V);
                        }
                    }
                }
            }



        } else if (editTextId == R.id.et_charge_a) {

            // Charge current uses the same dot handling as charge voltage, but its upper limit
            // depends on the text in Constant.Inverter_sn_cloud.
            String temp = s.toString();
            //单独输入"."时补全为"0."
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);


            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");
            } else {
                //查找"."的位置
                int posDot = temp.indexOf(".");
                // When the serial text contains "ESU", the range is 5 to 100 with the
                // Wall_Charge_I warning; otherwise it is 5 to 50 with Wall_Charge_I_BP.
                if (Constant.Inverter_sn_cloud.contains("ESU")) {
                    if (!temp.isEmpty()) {
                        if (posDot <= 0) {
                            // 无“.”
                            Double inputValue = Double.parseDouble(s.toString());

                            // The minimum of 5 rejects small values: "3" turns red, while "80" is
                            // stored under this range.
                            if (inputValue >= 5 && inputValue <= 100) {
                                editText.setTextColor(Color.BLACK);
                                Constant.ChargeCurrentSet=inputValue;
                            } else {
                                editText.setTextColor(Color.RED);
                                showToast(R.string.Wall_Charge_I);
                            }
                            return;
                        } else {
                            //只能输入到小数点后面1位
                            if ((temp.length() - posDot - 1) > 1) {
                                // For "12.34", posDot is 2, so delete(4, 5) trims the text to
                                // "12.3" before it is parsed.
                                s.delete(posDot + 2, posDot + 3);
                            }
                            // 存在小数点，超过一位小数则不能被输入

                            Double inputValue = Double.parseDouble(s.toString());
                            if (inputValue >= 5 && inputValue <= 100) {
                                editText.setTextColor(Color.BLACK);
                                Constant.ChargeCurrentSet=inputValue;
                            } else {
                                editText.setTextColor(Color.RED);
                                showToast(R.string.Wall_Charge_I);
                            }
                        }
                    } else {
                        // Unlike the voltage fields, emptying this field raises the warning as
                        // well.
                        showToast(R.string.Wall_Charge_I);
                    }


                } else {
                    if (!temp.isEmpty()) {
                        if (posDot <= 0) {
                            // 无“.”
                            Double inputValue = Double.parseDouble(s.toString());

                            // For example, 40 is accepted here, but 75 turns red even though it
                            // would pass under the "ESU" range.
                            if (inputValue >= 5 && inputValue <= 50) {
                                editText.setTextColor(Color.BLACK);
                                Constant.ChargeCurrentSet=inputValue;
                            } else {
                                editText.setTextColor(Color.RED);
                                showToast(R.string.Wall_Charge_I_BP);
                            }
                            return;
                        } else {
                            //只能输入到小数点后面1位
                            if ((temp.length() - posDot - 1) > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            // 存在小数点，超过一位小数则不能被输入

                            Double inputValue = Double.parseDouble(s.toString());
                            if (inputValue >= 5 && inputValue <= 50) {
                                editText.setTextColor(Color.BLACK);
                                Constant.ChargeCurrentSet=inputValue;
                            } else {
                                editText.setTextColor(Color.RED);
                                showToast(R.string.Wall_Charge_I_BP);
                            }
                        }
                    }
                    else {
                        // Emptying the field also warns under this range, using the
                        // Wall_Charge_I_BP text.
                        showToast(R.string.Wall_Charge_I_BP);
                    }


                }
            }





        } else if (editTextId == R.id.et_discharge_v) {
            // Discharge voltage allows one decimal and accepts 40 to 48 inclusive, stored in
            // DischargeVoltageSet.
            String temp = s.toString();
            //单独输入"."时补全为"0."
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");
            } else {
                //查找"."的位置
                int posDot = temp.indexOf(".");
                if (!temp.isEmpty()) {
                    if (posDot <= 0) {
                        // 无“.”
                        Double inputValue = Double.parseDouble(s.toString());
                        // 47.5 passes, while 48.1 fails because 48 is the largest value accepted.
                        if (inputValue >= 40 && inputValue <= 48) {
                            editText.setTextColor(Color.BLACK);
                            Constant.DischargeVoltageSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Discharge_V);
                        }
                        return;
                    } else {
                        //只能输入到小数点后面1位
                        if ((temp.length() - posDot - 1) > 1) {
                            // Same trim to one decimal as the other decimal fields, e.g. "45.25"
                            // becomes "45.2".
                            s.delete(posDot + 2, posDot + 3);
                        }
                        // 存在小数点，超过一位小数则不能被输入
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 40 && inputValue <= 48) {
                            editText.setTextColor(Color.BLACK);
                            Constant.DischargeVoltageSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_Discharge_V);
                        }
                    }
                }
            }


        } else if (editTextId == R.id.et_discharge_a) {

            // Discharge current follows the charge current pattern but starts at 0: 0 to 120 when
            // the serial text contains "ESU", otherwise 0 to 50.
            String temp = s.toString();
            //单独输入"."时补全为"0."
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");
            } else {
                //查找"."的位置
                int posDot = temp.indexOf(".");
                if (Constant.Inverter_sn_cloud.contains("ESU")) {
                    if (!temp.isEmpty()) {
                        if (posDot <= 0) {
                            // 无“.”
                            Double inputValue = Double.parseDouble(s.toString());

                            // "0" is accepted, so discharge current can be set to zero, which the
                            // charge current check does not allow.
                            if (inputValue >= 0 && inputValue <= 120) {
                                editText.setTextColor(Color.BLACK);
                                Constant.DischargeCurrentSet=inputValue;
                            } else {
                                editText.setTextColor(Color.RED);
                                showToast(R.string.Wall_Discharge_I);
                            }
                            return;
                        } else {
                            //只能输入到小数点后面1位
                            if ((temp.length() - posDot - 1) > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            // 存在小数点，超过一位小数则不能被输入

                            Double inputValue = Double.parseDouble(s.toString());
                            if (inputValue >= 0 && inputValue <= 120) {
                                editText.setTextColor(Color.BLACK);
                                Constant.DischargeCurrentSet=inputValue;
                            } else {
                                editText.setTextColor(Color.RED);
                                showToast(R.string.Wall_Discharge_I);
                            }
                        }
                    } else {
                        // An empty field warns, but nothing is stored, so DischargeCurrentSet
                        // keeps its previous value.
                        showToast(R.string.Wall_Discharge_I);
                    }


                } else {
                    if (!temp.isEmpty()) {
                        if (posDot <= 0) {
                            // 无“.”
                            Double inputValue = Double.parseDouble(s.toString());

                            // For a serial without "ESU", "60" turns red and shows the
                            // Wall_Discharge_I_BP text.
                            if (inputValue >= 0 && inputValue <= 50) {
                                editText.setTextColor(Color.BLACK);
                                Constant.DischargeCurrentSet=inputValue;
                            } else {
                                editText.setTextColor(Color.RED);
                                showToast(R.string.Wall_Discharge_I_BP);
                            }
                            return;
                        } else {
                            //只能输入到小数点后面1位
                            if ((temp.length() - posDot - 1) > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            // 存在小数点，超过一位小数则不能被输入

                            Double inputValue = Double.parseDouble(s.toString());
                            if (inputValue >= 0 && inputValue <= 50) {
                                editText.setTextColor(Color.BLACK);
                                Constant.DischargeCurrentSet=inputValue;
                            } else {
                                editText.setTextColor(Color.RED);
                                showToast(R.string.Wall_Discharge_I_BP);
                            }
                        }
                    }
                    else {
                        showToast(R.string.Wall_Discharge_I_BP);
                    }


                }
            }


        } else if (editTextId == R.id.et_discharge_depth) {
            // Depth of discharge takes whole numbers from 10 to 90, stored as an int in
            // DischargeDepthSet.
            String temp = s.toString();
            //单独输入"."时补全为"0."
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            }//不能输入小数
            else if (temp.contains(".")) {
                // Any other text with a dot, e.g. "5.5", is wiped completely rather than trimmed.
                editText.setText("");

            } else {
                if (!temp.isEmpty()) {
                    int inputValue = Integer.parseInt(s.toString());
                    // 80 is stored; 95 or 5 turns red.
                    if (inputValue >= 10 && inputValue <= 90) {
                        editText.setTextColor(Color.BLACK);
                        Constant.DischargeDepthSet=inputValue;
                    } else {
                        editText.setTextColor(Color.RED);
                        showToast(R.string.Wall_Depth_Discharge);

                    }

                }


            }


        } else if (editTextId == R.id.et_floatcharge_v) {
            // Float charge voltage uses the same one-decimal, 50 to 60 rule as charge voltage but
            // stores into FloatingVoltageSet.
            String temp = s.toString();
            //单独输入"."时补全为"0."
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");
            } else {
                //查找"."的位置
                int posDot = temp.indexOf(".");
                if (!temp.isEmpty()) {
                    if (posDot <= 0) {
                        // 无“.”
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.FloatingVoltageSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_FLOAT_V);
                        }
                        return;
                    } else {
                        //只能输入到小数点后面1位
                        if ((temp.length() - posDot - 1) > 1) {
                            // "55.55" is trimmed to "55.5" before the range check.
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.FloatingVoltageSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_FLOAT_V);
                        }

                    }
                }
            }


        } else if (editTextId == R.id.et_floatcharge_a) {
            // Float charge current allows one decimal from 0 to 50 and has no serial-dependent
            // range.
            String temp = s.toString();
            //单独输入"."时补全为"0."
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);
            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");
            } else {
                //查找"."的位置
                int posDot = temp.indexOf(".");
                if (!temp.isEmpty()) {
                    if (posDot <= 0) {
                        // 无“.”
                        Double inputValue = Double.parseDouble(s.toString());
                        // 0 is allowed, so "0" is stored in FloatingCurrentSet; "50.5" turns red.
                        if (inputValue >= 0 && inputValue <= 50) {
                            editText.setTextColor(Color.BLACK);
                            Constant.FloatingCurrentSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_FLOAT_I);
                        }
                        return;
                    } else {
                        //只能输入到小数点后面1位
                        if ((temp.length() - posDot - 1) > 1) {
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 0 && inputValue <= 50) {
                            editText.setTextColor(Color.BLACK);
                            Constant.FloatingCurrentSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_FLOAT_I);
                        }

                    }
                } else {
                    // As with the charge and discharge current fields, an empty entry raises the
                    // warning.
                    showToast(R.string.Wall_FLOAT_I);
                }
            }


        } else if (editTextId == R.id.et_floatcharge_time) {

            // Float charge time takes whole numbers only. Any dot, alone or inside the text,
            // clears the field.
            String temp = s.toString();
            //不能输入"."
            if (temp.equals(".")) {
                editText.setText("");

            }//不能输入小数
            else if (temp.contains(".")) {
                editText.setText("");
            } else {
                if (!temp.isEmpty()) {
                    int inputValue = Integer.parseInt(s.toString());
                    // Accepts 0 to 60000 inclusive; e.g. 120 is stored in FloatingTimeSet, while
                    // 70000 turns red.
                    if (inputValue >= 0 && inputValue <= 60000) {
                        editText.setTextColor(Color.BLACK);
                        Constant.FloatingTimeSet=inputValue;
                    } else {
                        editText.setTextColor(Color.RED);
                        showToast(R.string.Wall_FLOAT_T);

                    }

                }
            }


        } else if (editTextId == R.id.et_average_charge_v) {
            // Average charge voltage uses the same one-decimal, 50 to 60 rule, stored in
            // BalanceChargeVoltageSet.
            String temp = s.toString();
            //单独输入"."时补全为"0."
            if (temp.equals(".")) {
                editText.setText("0" + s.toString());
                editText.setSelection(2);

            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");
            } else {
                //查找"."的位置
                int posDot = temp.indexOf(".");
                if (!temp.isEmpty()) {
                    if (posDot <= 0) {
                        // 无“.”
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.BalanceChargeVoltageSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_AVERAGE_V);

                        }
                        return;
                    } else {
                        //只能输入到小数点后面1位
                        if ((temp.length() - posDot - 1) > 1) {
                            // For "58.99", posDot is 2, so delete(4, 5) leaves "58.9".
                            s.delete(posDot + 2, posDot + 3);
                        }
                        Double inputValue = Double.parseDouble(s.toString());
                        if (inputValue >= 50 && inputValue <= 60) {
                            editText.setTextColor(Color.BLACK);
                            Constant.BalanceChargeVoltageSet=inputValue;
                        } else {
                            editText.setTextColor(Color.RED);
                            showToast(R.string.Wall_AVERAGE_V);
                        }
                    }
                }
            }




        } else if (editTextId == R.id.et_average_charge_time) {

            // Average charge time takes whole numbers only, with the same clearing of any dot as
            // float charge time.
            String temp = s.toString();
            //不能输入"."
            if (temp.equals(".")) {
                editText.setText("");

            }//不能输入小数
            else if (temp.contains(".")) {
                editText.setText("");
            } else {
                if (!temp.isEmpty()) {
                    int inputValue = Integer.parseInt(s.toString());
                    // Accepts 0 to 4992 inclusive; 5000 turns red and shows the
                    // Wall_AVERAGE_T_Hour text.
                    if (inputValue >= 0 && inputValue <= 4992) {
                        editText.setTextColor(Color.BLACK);
                        Constant.BalanceChargeTimeSet=inputValue;
                    } else {
                        editText.setTextColor(Color.RED);
                        showToast(R.string.Wall_AVERAGE_T_Hour);
                    }

                }
            }

        } else if (editTextId == R.id.tv_charge_power_limit) {

            // Charge power limit clears a lone "." or any "..", then parses the rest as a whole
            // number.
            String temp = s.toString();
            //不能输入"."
            if (temp.equals(".")) {
                editText.setText("");

            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");

            } else {
                if (!temp.isEmpty()) {
                    int inputValue = Integer.parseInt(s.toString());
                        // No range check and no colour change are applied here, so any value
                        // Integer.parseInt returns is stored.
                        Constant.ChargePowerLimitSet=inputValue;
                }
            }

        } else if (editTextId == R.id.tv_discharge_power_limit) {

            // Discharge power limit takes whole numbers from 0 to 100, stored in
            // DischargePowerLimitSet.
            String temp = s.toString();
            //不能输入"."
            if (temp.equals(".")) {
                editText.setText("");

            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");

            } else {
                if (!temp.isEmpty()) {
                    int inputValue = Integer.parseInt(s.toString());
                    // 100 is stored; 101 turns red.
                    if (inputValue >= 0 && inputValue <= 100) {
                        editText.setTextColor(Color.BLACK);
                        Constant.DischargePowerLimitSet=inputValue;
                    } else {
                        editText.setTextColor(Color.RED);
                        showToast(R.string.Wall_Battery_capacity);

                    }

                }
            }

        } else if(editTextId == R.id.et_backflow_limit){
            // Backflow limit takes whole numbers from 50 to 2000, stored in GridPowerLimitSet.
            String temp = s.toString();
            //不能输入"."
            if (temp.equals(".")) {
                editText.setText("");

            }//不能连续输入"."
            else if (temp.contains("..")) {
                editText.setText("");

            } else {
                if (!temp.isEmpty()) {
                    int inputValue = Integer.parseInt(s.toString());
                    if (inputValue >= 50 && inputValue <= 2000) {
                        editText.setTextColor(Color.BLACK);
                        Constant.GridPowerLimitSet=inputValue;
                    } else {
                        // An out-of-range value only turns the text red; this branch raises no
                        // toast.
                        editText.setTextColor(Color.RED);

                    }
                }
            }
        }

    }



    /**
     * 复用同一个Toast，重复提示时只刷新内容，居中短时显示
     */
    private void showToast(int resId) {
        // Built once, on first use. Later calls change the text of the same toast, so repeated
        // warnings replace each other instead of queuing several toasts.
        if (mToast == null) {
            // The string id is resolved when the toast is made, using the context field.
            mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
            // The duration is set again so that a reused toast shows for the short period each
            // time.
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
