/*
 * Shows one list row holding the charge and discharge time windows and power limits taken from
 * Constant. It lets the user pick times in a popup TimePicker and sends power limits from
 * background threads. Each time button stores the field it edits in curFlag before selectTime
 * opens the picker, and the picker's confirm button writes the chosen time into the matching
 * Constant _set field and text view. Each power-limit button copies the entered value into
 * Constant, keeps the row holder in mHolder and starts chargeSetting or dischargeSetting. Those
 * post a Boolean result that messageHandler turns into a button reset, a result code in Constant
 * and a toast.
 */
package com.selsalio.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.TopBar;
import com.selsalio.common.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Charge_DischargeActivity extends AppCompatActivity {

    private ListView charge_dischargeListView;
    private ArrayList<Charge_dischargeTime> arrayList;
    private SmartAdapter<Charge_dischargeTime> smartAdapter;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    private TopBar topBar;
    private TextView titleText;
    private ImageView titleImageView;
    /**
     * Must be assigned before selectTime runs, because the confirm button reads it at click time,
     * not when the popup is built; any value outside 1 to 4 writes nothing.
     */
    private int curFlag = 0;                //当前activity标志<==1： chargeBeginTime_btn;=====2： chargeEndTime_btn;=====3： disChargeBeginTime_btn;=====4： disChargeEndTime_btn>
    private TimePicker timePicker;
    /**
     * Filled only by the picker's change listener, each padded to two digits.
     */
    private String hourValue,minuteValue;
    /**
     * The "HH:mm" text the confirm button writes out; seeded with the current clock in selectTime
     * and replaced on each picker change.
     */
    private String timeValue;
    /**
     * Current clock hour and minute captured when the popup opens, used to preset the picker.
     */
    private int myHour;
    private int myMinute;
    private boolean setTimeFlag = false;

    /**
     * Message codes telling messageHandler which setting request a result belongs to.
     */
    private static final int CHARGESET = 1;
    private static final int DISCHARGESET = 2;
    private static final String Tag = "ChargeDischargeTime";

    /**
     * Row holder of the most recently pressed power-limit button; the handler uses it to restore
     * that button's background, so it is assigned before each request thread starts.
     */
    private ViewHolder mHolder;
    /**
     * Created during construction without a Looper argument, so it binds to the main thread's
     * looper and its work runs on the UI thread even though the request threads post to it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                if (msg.what == CHARGESET) {
                    mHolder.setBackGroundResourceToView(R.id.btn_charge_power_limit,R.drawable.set_btn_bg);
                    // msg.obj carries the Boolean result set by the worker thread; both senders
                    // always set true or false.
                    Boolean bSuccess =(Boolean)msg.obj;
                    if(bSuccess) {
                        // Result code kept in Constant: 1 means success and 2 means failure.
                        Constant.ES_charge_set_result = 1;
                        Toast toast = Toast.makeText(Charge_DischargeActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else {
                        Constant.ES_charge_set_result = 2;
                        Toast toast = Toast.makeText(Charge_DischargeActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else if (msg.what == DISCHARGESET) {
                    mHolder.setBackGroundResourceToView(R.id.btn_discharge_power_limit,R.drawable.set_btn_bg);
                    Boolean bSuccess =(Boolean)msg.obj;
                    if(bSuccess){
                        Constant.ES_discharge_set_result = 1;
                        Toast toast = Toast.makeText(Charge_DischargeActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else {
                        Constant.ES_discharge_set_result = 2;
                        Toast toast = Toast.makeText(Charge_DischargeActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
            catch (Exception e){
                // Any exception here is only logged, so neither the toast nor the result code is
                // produced.
                Log.d(Tag, e.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview_layout);

        titleText = (TextView)findViewById(R.id.guide_title_text);
        titleText.setText(getResources().getString(R.string.title_charge_discharge));
        titleImageView = (ImageView)findViewById(R.id.guide_title_image);
        titleImageView.setBackgroundResource(R.drawable.charge_discharge_manage);
        charge_dischargeListView = (ListView)findViewById(R.id.common_listview);
        arrayList = new ArrayList<>();
        // Adds the single row before the adapter is built, so the list shows exactly one item.
        initData();

        // Every row binding fills views and wires all six buttons; itemData is not read.
        smartAdapter = new SmartAdapter<Charge_dischargeTime>(this,arrayList,R.layout.charge_discharge_list_item) {

            @Override
            @SuppressLint("LongLogTag")
            public void makeItemView(int layoutId, final int positon, final ViewHolder holder, final Charge_dischargeTime itemData) {
                if(layoutId == R.layout.charge_discharge_list_item) {
                    Log.e("Charge_DischargeActivity","===Charge_DischargeActivity_list_item");
                    // Texts come straight from Constant, not from itemData, so a rebind shows
                    // whatever Constant holds at that moment.
                    holder.setTextToTextView(R.id.tv_charge_begintime, Constant.Time_begin_charge);
                    holder.setTextToTextView(R.id.tv_charge_endtime,Constant.Time_end_charge);
                    holder.setTextToTextView(R.id.tv_discharge_begintime,Constant.Time_begin_discharge);
                    holder.setTextToTextView(R.id.tv_discharge_endtime,Constant.Time_end_discharge);
                    holder.setEditValueToView(R.id.tv_charge_power_limit,Constant.ChargePowerLimitValue);
                    holder.setEditValueToView(R.id.tv_discharge_power_limit,Constant.DischargePowerLimitValue);

                    // Each time button records which of the four fields it edits in curFlag, then
                    // opens the shared picker popup.
                    holder.setBtnClickListener(R.id.btn_charge_begintime, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curFlag = 1;
                            selectTime(holder);
                        }

                    });
                    holder.setBtnClickListener(R.id.btn_charge_endtime, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curFlag = 2;
                            selectTime(holder);
                        }

                    });
                    holder.setBtnClickListener(R.id.btn_discharge_begintime, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curFlag = 3;
                            selectTime(holder);
                        }

                    });
                    holder.setBtnClickListener(R.id.btn_discharge_endtime, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curFlag = 4;
                            selectTime(holder);
                        }

                    });
                    holder.setBtnClickListener(R.id.btn_charge_power_limit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request call takes no arguments, so the typed limit is handed
                            // over through Constant before the thread starts.
                            Constant.ChargePowerLimitValue_set= holder.getEditValueToView(R.id.tv_charge_power_limit);
                            // Pressed background stays until messageHandler receives a result and
                            // restores the normal one.
                            holder.setBackGroundResourceToView(R.id.btn_charge_power_limit,R.drawable.set_btn_press_bg);
                            mHolder = holder;
                            chargeSetting();
                        }

                    });
                    holder.setBtnClickListener(R.id.btn_discharge_power_limit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Constant.DischargePowerLimitValue_set = holder.getEditValueToView(R.id.tv_discharge_power_limit);
                            holder.setBackGroundResourceToView(R.id.btn_discharge_power_limit,R.drawable.set_btn_press_bg);
                            mHolder = holder;
                            dischargeSetting();
                        }

                    });
                }
            }
        };
        charge_dischargeListView.setAdapter(smartAdapter);

    }
    /**
     * Builds the one list entry; each chained assignment copies the current Constant value into
     * both the item field and the matching _set field, so the _set fields start equal to what the
     * row shows.
     */
    private void initData(){
        Charge_dischargeTime charge_dischargeTime = new Charge_dischargeTime();
        charge_dischargeTime.LayoutId = 1;
        charge_dischargeTime.charge_beginTime = Constant.Time_begin_charge_set =  Constant.Time_begin_charge;
        charge_dischargeTime.charge_endTime = Constant.Time_end_charge_set =  Constant.Time_end_charge;
        charge_dischargeTime.discharge_beginTime = Constant.Time_begin_discharge_set =  Constant.Time_begin_discharge;
        charge_dischargeTime.discharge_endTime = Constant.Time_end_discharge_set =  Constant.Time_end_discharge;
        charge_dischargeTime.chargePower = Constant.ChargePowerLimitValue_set = Constant.ChargePowerLimitValue;
        charge_dischargeTime.dischargePower = Constant.DischargePowerLimitValue_set = Constant.DischargePowerLimitValue;
        arrayList.add(charge_dischargeTime);
    }

    /**
     * Inflates the time popup, presets the picker to the current clock, dims the activity while it
     * is open and writes the chosen time back through curFlag.
     */
    private void selectTime(final ViewHolder holder){
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.select_time, null);
        Button setButton = (Button)view.findViewById(R.id.btn_selectTime);

        final TimePicker timePicker = (TimePicker)view.findViewById(R.id.mytimePicker);
        // 24-hour mode keeps hourOfDay in 0 to 23, which the two-digit padding below relies on.
        timePicker.setIs24HourView(true);

        Calendar cal = Calendar.getInstance();
        myHour = cal.get(Calendar.HOUR_OF_DAY);
        myMinute = cal.get(Calendar.MINUTE);
        timePicker.setCurrentHour(myHour);
        timePicker.setCurrentMinute(myMinute);
        // Pads values under 10 with a leading zero: at 9:05, 9 is not greater than 9 so it becomes
        // "09", 5 becomes "05", giving "09:05"; at 14:30 both pass through, giving "14:30".
        timeValue = (myHour > 9? myHour:("0"+myHour)).toString()+":"+(myMinute >9? myMinute:("0"+myMinute)).toString();

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Same padding as the seed value, so timeValue keeps the "HH:mm" form after any
                // change.
                hourValue = (hourOfDay > 9? hourOfDay:("0"+hourOfDay)).toString();
                minuteValue = (minute > 9? minute:("0"+minute)).toString();
                timeValue = hourValue + ":" + minuteValue;
            }
        });

        // Focusable popup so outside taps and the back key reach it instead of the activity.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置popupWindow在透明的背景上
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 40% while the picker is shown; onDismiss sets it back.
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        //点击其他时popupWindow隐藏
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background drawable, a tap outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
        //显示
        popupWindow.showAsDropDown(titleText, Gravity.CENTER,Gravity.CENTER);

        //关闭透明事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from the confirm button or an outside tap, so
                // the window alpha always returns to 1.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value still being typed into the picker fields, so the
                // change listener can update timeValue before it is read.
                timePicker.clearFocus();
                // Picks the target field from the flag set by the pressed button; only the _set
                // value and text view change, not the value without the suffix.
                switch (curFlag){
                    case 1:
                        Constant.Time_begin_charge_set = timeValue;
                        holder.setTextToTextView(R.id.tv_charge_begintime,timeValue);
                        break;
                    case 2:
                        Constant.Time_end_charge_set = timeValue;
                        holder.setTextToTextView(R.id.tv_charge_endtime,timeValue);
                        break;
                    case 3:
                        Constant.Time_begin_discharge_set = timeValue;
                        holder.setTextToTextView(R.id.tv_discharge_begintime,timeValue);
                        break;
                    case 4:
                        Constant.Time_end_discharge_set = timeValue;
                        holder.setTextToTextView(R.id.tv_discharge_endtime,timeValue);
                        break;
                    default:
                        break;
                }
                // Dismissing also fires onDismiss, which undoes the dimming.
                popupWindow.dismiss();
            }
        });
    }
    //==============================================charge限电设置================================================
    private void chargeSetting(){
        // Runs the device request off the main thread and reports through messageHandler, which
        // touches the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // On success the Constant fields without the _set suffix are stored under keys
                    // of the same names.
                    if(DataCollectUtil.setLimitPowerForCharge()){
                        PropertyUtil.SetValue(Charge_DischargeActivity.this,"Time_begin_charge",Constant.Time_begin_charge);
                        PropertyUtil.SetValue(Charge_DischargeActivity.this,"Time_end_charge",Constant.Time_end_charge);
                        PropertyUtil.SetValue(Charge_DischargeActivity.this,"ChargePowerLimitValue",Constant.ChargePowerLimitValue);
                        // A fresh Message is built for each send, with the result boxed in obj.
                        Message msg = new Message();//创建消息对象
                        msg.what = CHARGESET;
                        msg.obj = true;
                        messageHandler.sendMessage(msg);
                    }
                    else{
                        Message msg = new Message();//创建消息对象
                        msg.what = CHARGESET;
                        msg.obj = false;
                        messageHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    // An exception means no message is sent, so the button keeps its pressed
                    // background and ES_charge_set_result keeps its old value.
                    Log.d(Tag, e.toString());
                }
            }
        }).start();

    }
//============================================discharge限电设置================================================
    private void dischargeSetting(){
        // Same flow as chargeSetting, using the discharge request, keys and DISCHARGESET code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(DataCollectUtil.setLimitPowerForDischarge()){
                        PropertyUtil.SetValue(Charge_DischargeActivity.this,"Time_begin_discharge",Constant.Time_begin_discharge);
                        PropertyUtil.SetValue(Charge_DischargeActivity.this,"Time_end_discharge",Constant.Time_end_discharge);
                        PropertyUtil.SetValue(Charge_DischargeActivity.this,"DischargePowerLimitValue",Constant.DischargePowerLimitValue);
                        Message msg = new Message();//创建消息对象
                        msg.what = DISCHARGESET;
                        msg.obj = true;
                        messageHandler.sendMessage(msg);
                    }
                    else{
                        Message msg = new Message();//创建消息对象
                        msg.what = DISCHARGESET;
                        msg.obj = false;
                        messageHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    // As with charging, an exception leaves the pressed background and the
                    // previous ES_discharge_set_result in place.
                    Log.d(Tag, e.toString());
                }

            }
        }).start();
    }
    /**
     * Before each event is passed on unchanged, the ListView asks its parents not to intercept
     * during down and move; cancel lifts that request.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                charge_dischargeListView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                charge_dischargeListView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                charge_dischargeListView.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Plain holder for the single row; its fields are written only by initData, since the row
     * binds from Constant.
     */
    public class Charge_dischargeTime{
        private int LayoutId;
        private String charge_beginTime;
        private String charge_endTime;
        private String discharge_beginTime;
        private String discharge_endTime;
        private String chargePower;
        private String dischargePower;
    }
}
