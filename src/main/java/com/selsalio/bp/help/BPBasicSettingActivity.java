/*
 * Lets the user pick a battery model from a JSON-loaded list, edit the battery capacity and switch
 * PV discharge on or off. Each choice writes values into static fields on Constant, then a
 * background thread calls a DataCollectUtil command and posts the outcome to the handler, which
 * runs on the main thread and shows a toast. onCreate finds the views first, then sets the saved
 * spinner selections and capacity text, then attaches the listeners. The isSetMode and isTouchMode
 * flags keep selections made in code from being sent as user commands. A delayed message refreshes
 * the capacity field three seconds after start-up.
 */
package com.selsalio.bp.help;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.Utils;
import com.selsalio.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 类描述： BP basic setting page
 */
public class BPBasicSettingActivity extends AppCompatActivity
{
    /**
     * Log tag used when a worker thread's command call throws.
     */
    private static final String Tag = BPBasicSettingActivity.class.getSimpleName();
    private Toolbar toolbar;
    private Spinner spinnerBatteryMode;
    private EditText etBatteryCapacity;
    private Button btnSetting;
    /**
     * Filled in initDatas from the battery JSON file; spinner position n maps to element n - 1,
     * because position 0 is a prompt entry with no model.
     */
    private List<BatteryModel> batteryModels;
    private BatteryModel model;
    /**
     * When false, the next mode-spinner callback sends nothing and sets the flag back to true, so
     * exactly one selection is skipped.
     */
    private boolean isSetMode = true;
    /**
     * Written by setCmd before its thread starts and read by setCmdRunnable to choose the command;
     * only 0 is handled.
     */
    private int curPosition = -1;
    /**
     * Set to null when the prompt entry (position 0) is chosen.
     */
    private BatteryModel currentModel;
    private Thread setCmdThread = null;
    /**
     * Set only by the discharge spinner's touch listener, so selections made by setSelection
     * before any touch send no discharge command.
     */
    private boolean isTouchMode = false;

    private Spinner spinnerBatteryDiachargeMode;
    /**
     * Message code for the PV discharge result; kept distinct from 0, 4 and 88 so each handler
     * case gets only its own result.
     */
    private static final int setBP_pvDischarge = 8;

    /**
     * Message code for the result of sending a model's default parameters.
     */
    private static final int BATTERY_PARAMS = 88;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_basic_setting);

        // Init views
        initViews();

        // Init data
        initDatas();

        // Init events
        initEvents();
    }

    /**
     * Attaches every listener, then schedules the delayed capacity refresh.
     */
    private void initEvents()
    {
        spinnerBatteryMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A normal user choice sends that model's defaults; a skipped callback only
                // re-arms the flag.
                if (isSetMode)
                {
                    setBatteryParamsFromDefault(position);
                }
                else
                {
                    isSetMode = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ToastUtils.showShort("btn_Setting");
                // An empty field shows the capacity prompt and sends nothing.
                String capacityText = etBatteryCapacity.getEditableText().toString();
                if (capacityText.isEmpty())
                {
                    ToastUtils.showLong(R.string.Wall_Battery_capacity_BP);
                    return;
                }
                // The value is stored before the command thread starts, so the command runs with
                // the capacity shown in the field.
                Constant.CapacityValue_set = Integer.parseInt(capacityText);

                // The button keeps its pressed background until handler case 0 restores it.
                btnSetting.setBackgroundResource(R.drawable.set_btn_press_bg);
                // Position 0 selects the battery-parameter command branch in setCmdRunnable.
                setCmd(0);
            }


        });

        //battery capacity input listener
        etBatteryCapacity.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

                String temp = s.toString();

                // Clearing the text calls this watcher again with "", which matches none of the
                // branches, so the clear does not recurse further.
                if (temp.equals("."))
                {
                    etBatteryCapacity.setText("");
                }
                else if (temp.contains(".."))
                {
                    etBatteryCapacity.setText("");
                }
                else if (!temp.isEmpty())
                {
                    int inputValue;
                    try
                    {
                        // Any text that is not a plain integer, such as "1.5", becomes -1 and
                        // falls into the out-of-range branch.
                        inputValue = Integer.parseInt(s.toString());
                    }
                    catch (NumberFormatException e)
                    {
                        inputValue = -1;
                    }

                    // The valid range is 50 to 1000 inclusive: "49" and "1001" turn the text red
                    // and hide the button, while "50" and "1000" are accepted and stored.
                    if (inputValue < 50 || inputValue > 1000)
                    {
                        etBatteryCapacity.setTextColor(Color.RED);
                        btnSetting.setVisibility(View.INVISIBLE);
                        ToastUtils.showLong(R.string.Wall_Battery_capacity_BP);
                    }
                    else
                    {
                        etBatteryCapacity.setTextColor(Color.BLACK);
                        btnSetting.setVisibility(View.VISIBLE);
                        Constant.CapacityValue_set = inputValue;
                    }
                }
            }
        });

        spinnerBatteryDiachargeMode.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false lets the spinner still handle the touch and open its list.
                isTouchMode = true;
                return false;
            }
        });
        spinnerBatteryDiachargeMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent,View views,int position,long id)
            {
                if (isTouchMode)
                {
                    // Position 0 stores 1 and requests true; any other position stores 2 and
                    // requests false.
                    if (position == 0)
                    {
                        Constant.Bp_pvDischarge = 1;
                        setPVbatteryDischarge(true);
                        Log.d("20160122", "seton");
                    }
                    else
                    {
                        Constant.Bp_pvDischarge = 2;
                        setPVbatteryDischarge(false);
                        Log.d("20160122", "setoff");
                    }

                    isTouchMode = true;
                    // The spinner is disabled after a touch-driven selection is sent, and nothing
                    // in this class enables it again.
                    spinnerBatteryDiachargeMode.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }

        });

        // Refreshes the capacity field from CapacityValue_back after 3000 ms.
        refeshData();
    }

    private void initDatas()
    {
        // Shows the capacity last read back before any model defaults are applied.
        etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back));

        //get the battery_list data from json file
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<BatteryModel> type, so Gson
        // builds BatteryModel elements.
        Type collectionType = new TypeToken<List<BatteryModel>>()
        {
        }.getType();
        batteryModels = gson.fromJson(Utils.readJsonBPUFile(this), collectionType);

        // The saved battery index is restored only when the saved serial equals the current
        // Constant.Inverter_sn; otherwise the prompt entry is selected.
        String savedSN = PropertyUtil.GetValue(this, "SAVEDSN");

        if (savedSN.equals(""))
        {
            spinnerBatteryMode.setSelection(0);
        }
        else if (savedSN.equals(Constant.Inverter_sn))
        {
            String batteryIndex = PropertyUtil.GetValue(this, "BATTERYINDEX");

            if (batteryIndex.equals(""))
            {
                spinnerBatteryMode.setSelection(0);
            }
            else
            {
                // isSetMode is cleared here and set again by the mode listener's next callback, so
                // restoring the saved index is not treated as a user choice that pushes default parameters.
                isSetMode = false;
                spinnerBatteryMode.setSelection(Integer.parseInt(batteryIndex));
            }
        }
        else
        {
            spinnerBatteryMode.setSelection(0);
        }

        // A stored 1 selects position 0 and any other value selects position 1, matching the
        // mapping the discharge listener writes.
        if(Constant.Bp_pvDischarge == 1){
            spinnerBatteryDiachargeMode.setSelection(0);
        }else {
            spinnerBatteryDiachargeMode.setSelection(1);
        }

    }

    private void initViews()
    {
        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("基本设置");
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get views
        spinnerBatteryMode = (Spinner) findViewById(R.id.spinner_battery_mode);
        etBatteryCapacity = (EditText) findViewById(R.id.et_battery_capacity);
        btnSetting = (Button) findViewById(R.id.btn_setting);
        spinnerBatteryDiachargeMode = (Spinner)findViewById(R.id.spinner_battery_diacharge_mode);
    }

    /**************************************************************set battery discharge*****************************************************************/
    private void setPVbatteryDischarge(final boolean setFlag)
    {
        // A new thread is started for each request, and the result reaches the UI only through the
        // handler.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The listener has already stored the requested value. On success it is kept,
                    // and on failure the opposite is stored: a failed request for true leaves 2, a
                    // failed request for false leaves 1.
                    if (DataCollectUtil.SetBPPvDischarge())
                    {
                        if (setFlag)
                        {
                            Constant.Bp_pvDischarge = 1;
                        }
                        else
                        {
                            Constant.Bp_pvDischarge = 2;
                        }
                        Log.d("20160122", "success");
                        Message msg = new Message();
                        msg.what = setBP_pvDischarge;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        if (setFlag)
                        {
                            Constant.Bp_pvDischarge = 2;
                        }
                        else
                        {
                            Constant.Bp_pvDischarge = 1;
                        }
                        Log.d("20160122", "fail");
                        Message msg = new Message();
                        msg.what = setBP_pvDischarge;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception e)
                {
                    // On an exception no message is posted, so no toast appears and the value
                    // stored by the listener stays.
                    Log.d(Tag, e.toString());
                    Log.d("20160122", "error");
                }
            }
        }).start();
    }

    // 刷新数据
    private static final int INIT_SET_BATTERY_CAPACITY = 4;

    /**
     * The handler turns this message into a text refresh on the main thread.
     */
    private void refeshData()
    {
        Message message = new Message();
        message.what = INIT_SET_BATTERY_CAPACITY;
        handler.sendMessageDelayed(message, 3000);
    }

    /**
     * 下发命令
     *
     * @param position
     */
    private void setCmd(int position)
    {
        curPosition = position;
        // A new thread runs the shared runnable for each press of the button.
        setCmdThread = new Thread(setCmdRunnable);
        setCmdThread.start();
    }

    /**
     * 设置命令任务
     */
    Runnable setCmdRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            switch (curPosition)
            {
                case 0:
                {
                    // The thread reference is cleared as soon as the command branch starts.
                    setCmdThread = null;
                    try
                    {
                        // Either outcome is posted with code 0, which handler case 0 turns into a
                        // toast and a result code.
                        if (DataCollectUtil.setBatteryParamCmd())
                        {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = true;
                            handler.sendMessage(msg);
                        }
                        else
                        {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        // If the call throws, no message is posted, so the button keeps its
                        // pressed background.
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    // 刷新UI
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    case INIT_SET_BATTERY_CAPACITY:    // 刷新数据
                        etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back));
                        break;

                    case 0:

                        // Restores the button background set when the button was pressed.
                        btnSetting.setBackgroundResource(R.drawable.set_btn_bg);
                        Boolean bSuccess = (Boolean) msg.obj;
                        if (bSuccess)
                        {
                            // 1 records success and 2 records failure for other code that reads
                            // this field.
                            Constant.BP_batteryCapacity_set_result = 1;//1: set successful, 2: set failed
                            ToastUtils.showLong(R.string.str_SetSuccess);
                        }
                        else
                        {
                            Constant.BP_batteryCapacity_set_result = 2;
                            ToastUtils.showLong(R.string.str_SetFail);
                        }
                        break;

                  // Result of sending a model's defaults, shown as a centered toast.
                  case BATTERY_PARAMS:
                        bSuccess = (Boolean) msg.obj;
                        if (bSuccess)
                        {

                            Toast toast1 = Toast.makeText(BPBasicSettingActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                            toast1.setGravity(Gravity.CENTER, 0, 0);
                            toast1.show();


                        }
                        else
                        {
                            Toast toast1 = Toast.makeText(BPBasicSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                            toast1.setGravity(Gravity.CENTER, 0, 0);
                            toast1.show();
                        }
                        break;

                  // Result of the PV discharge request; the stored mode was already corrected on
                  // the worker thread.
                  case setBP_pvDischarge:
                      bSuccess = (Boolean) msg.obj;
                      if (bSuccess)
                      {
                          ToastUtils.showLong(R.string.str_SetSuccess);
                      }
                      else
                      {
                          ToastUtils.showLong(R.string.str_SetFail);
                      }
                      break;
                }
            }
            catch (Exception e)
            {
                Log.e("BatterySet handler", e.toString());
            }
        }

    };


    /**
     * Position 0 only prompts for a type and clears currentModel. Any other position loads that
     * model's defaults into Constant and sends them, for example position 3 reads
     * batteryModels.get(2).
     */
    private void setBatteryParamsFromDefault(int index)
    {
        if (index == 0)
        {
            Toast toast = Toast.makeText(this, R.string.select_battery_type, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            currentModel = null;
        }
        else
        {
            model = batteryModels.get(index - 1);

            currentModel = model;

            // Setting the text also runs the capacity watcher, which colours the field and shows
            // or hides the button.
            etBatteryCapacity.setText(model.getCapacity());

            //battery capacity
            Constant.CapacityValue_set = Integer.parseInt(model.getCapacity());

            //battery_charge_voltage_setting
            Constant.Charge_V_Value_set = Double.valueOf(model.getChargeVoltage()) * 10;

            //battery_charge_current_setting
            Constant.Charge_I_Value_set = Double.valueOf(Integer.parseInt(model.getChargeCurrent()) > 50? "50": model.getChargeCurrent()) * 10;

            //battery_discharge_voltage_setting
            Constant.Discharge_V_Value_set = Double.valueOf(model.getDisChargeVoltage()) * 10;

            //battery_discharge_current_setting
            Constant.Discharge_I_Value_set = Double.valueOf(Integer.parseInt(model.getDisChargeCurrent()) > 100? "100": model.getDisChargeCurrent()) * 10;

            //  battery_discharge_depth_splinner_setting
            Constant.Depth_Discharge_Value_set = Integer.parseInt(model.getDisChargeDepth());


            // The spinner position is stored as-is, so it is one more than the model's list index.
            Constant.Float_set_battery_model_set = spinnerBatteryMode.getSelectedItemPosition();

            Constant.Float_set_voltage = Double.valueOf(model.getFloatingVoltage()) * 10;
            Constant.Float_set_current = Double.valueOf(model.getFloatingCurrent()) * 10;
            Constant.Float_set_time = Integer.parseInt(model.getFloatingTime());

            // Sends the values just written to Constant, on a worker thread.
            setBatteryParams();
        }
    }

    private void setBatteryParams()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Either outcome is posted with BATTERY_PARAMS; an exception is only logged
                    // and posts nothing.
                    if (DataCollectUtil.setBatteryParamCmd())
                    {
                        Message msg = new Message();
                        msg.what = BATTERY_PARAMS;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        Message msg = new Message();
                        msg.what = BATTERY_PARAMS;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception e)
                {
                    Log.d(Tag, e.toString());
                }
            }
        }).start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; other items go to the default handling.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The switch has only a default branch, so every event goes straight to the superclass.
        switch (ev.getAction())
        {
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
