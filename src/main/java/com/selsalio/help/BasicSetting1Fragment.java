/*
 * Shows and edits three inverter basic settings, the safety country, the power factor and the
 * overload clearance time, reading their current values from static Constant fields. onViewCreated
 * measures the screen, binds the views, fills them and then wires the listeners, in that order
 * because initViews needs screenHeight and initEvents needs the bound views. A country change
 * comes back through onActivityResult from a picker activity. The power factor and overload
 * clearance writes run DataCollectUtil calls on background threads and report back through the
 * shared handler, which shows a toast and then updates Constant or the application-wide progress
 * dialog. afterTextChanged checks the power factor text as it is typed and shows or hides the set
 * button.
 */
package com.selsalio.help;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.StringUtil;
import com.selsalio.utils.RefreshManager;

public class BasicSetting1Fragment extends Fragment implements View.OnClickListener, TextWatcher {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private static final String TAG = "BasicSetting1Fragment";
    private RefreshManager rm;
    private RelativeLayout relative;
    private TextView txtCountry;
    private Button btnSetCountry;
    private ScrollView scrollView;
    private EditText etPF;
    private Button btnPF;
    private RelativeLayout relativeLayout;
    private RelativeLayout relativeLayout1;
    private ImageButton btn;
    private LinearLayout layoutPFLabel;
    private RelativeLayout rl_overload_clearance_time;
    private Button btn_overload_clearance_time;

    /**
     * Filled in onViewCreated before initViews runs, because initViews doubles it for the height
     * of relativeLayout.
     */
    private int screenHeight;
    /**
     * A single toast reused by showToast, so repeated validation tips replace each other instead
     * of queuing.
     */
    private Toast mToast;
    private CardView cardView;
    /**
     * The what codes that route handler messages. The two values must stay distinct, because
     * handleMessage tests both with separate if statements.
     */
    private int setPFMsg = 2;
    private int OVERLOAD_CLEARANCE_TIME = 3;
    /**
     * Non-null only between setOverloadClearanceTime starting the thread and the runnable's first
     * statement, which clears it again.
     */
    private Thread OverloadClearanceTimeThread = null;

    public static BasicSetting1Fragment newInstance() {
        BasicSetting1Fragment fragment = new BasicSetting1Fragment();
        return fragment;
    }

    public static BasicSetting1Fragment newInstance(String param1, String param2) {
        BasicSetting1Fragment fragment = new BasicSetting1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BasicSetting1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_basic_setting1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // screenHeight must be read here, before initViews sizes relativeLayout from it.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        initViews(view);
        initDatas();
        initEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moving focus to the container keeps the power factor field from holding focus when the
        // page resumes. The scroll then settles near the top.
        relativeLayout1.setFocusable(true);
        relativeLayout1.setFocusableInTouchMode(true);
        relativeLayout1.requestFocus();
        scrollView.smoothScrollTo(0, 20);
        // The power factor label is shown only for these two exact country strings. INVISIBLE
        // keeps its space in the layout, unlike GONE.
        if (Constant.Inverter_safty_country.equals("Australia Energex") || Constant.Inverter_safty_country.equals("Australia Ergon")) {
            layoutPFLabel.setVisibility(View.VISIBLE);
        } else {
            layoutPFLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the country picker started in onClick, and only result code 1 is
        // handled. Its extra "3" holds the chosen country, which is both stored in
        // Constant.SaftyCountrySet and shown. Any other result leaves both unchanged.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case 1:
                        Constant.SaftyCountrySet = data.getStringExtra("3");
                        txtCountry.setText(data.getStringExtra("3"));
                        break;
                }
                break;
        }
    }

    private void initEvents() {
        btnSetCountry.setOnClickListener(this);
        btnPF.setOnClickListener(this);
        // The fragment itself is the text watcher, so every edit of etPF passes through
        // afterTextChanged.
        etPF.addTextChangedListener(this);
        btn_overload_clearance_time.setOnClickListener(this);
    }

    private void initDatas() {
        txtCountry.setText(Constant.Inverter_safty_country);
        // Constant.Power_Factor is divided by 100.0 before formatting, so a stored 95 is shown as
        // 0.95.
        etPF.setText(StringUtil.FormatDouble2(Double.valueOf(Constant.Power_Factor / 100.0)));
    }

    private void initViews(View view) {
        rl_overload_clearance_time = (RelativeLayout)view.findViewById(R.id.rl_overload_clearance_time);
        Log.d(TAG, "initViews: "+Constant.Inverter_sn +"------------"+Constant.Inverter_fireware_version_code);
        // The overload clearance row stays visible only when the serial contains EMU or BPS, or
        // contains ESU with a firmware code below 10. Every other inverter hides it with GONE.
        if(!Constant.Inverter_sn.contains("EMU")&&!Constant.Inverter_sn.contains("BPS")){
            if(!Constant.Inverter_sn.contains("ESU")||Constant.Inverter_fireware_version_code>=10){
                rl_overload_clearance_time.setVisibility(View.GONE);
            }
        }
        btn_overload_clearance_time = (Button)view.findViewById(R.id.btn_overload_clearance_time);
        txtCountry = (TextView) view.findViewById(R.id.tv_country);
        btnSetCountry = (Button) view.findViewById(R.id.btn_setcountry);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        layoutPFLabel = (LinearLayout) view.findViewById(R.id.pf_label_layout);
        btnPF = (Button) view.findViewById(R.id.btn_pf);
        etPF = (EditText) view.findViewById(R.id.edittext_pf);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        // Width -1 is MATCH_PARENT. The height of twice the screen makes the content taller than
        // the visible area of the scroll view.
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = screenHeight * 2;
        relativeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setcountry:
                Intent intent = new Intent(getActivity(), CountryList3Activity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_pf:
                if (etPF.getText().toString().length() > 0) {
                    // The text is scaled to hundredths, and the cast truncates toward zero.
                    // Negative values are shifted up by 100, so -0.875 gives -87 and is stored as
                    // 13 in Power_Factor_Set.
                    int pfvalue = (int) (Float.parseFloat(etPF.getText().toString()) * 100);
                    if (pfvalue < 0) {
                        pfvalue = pfvalue + 100;
                    }
                    Constant.Power_Factor_Set = pfvalue;
                    setPF(etPF.getText().toString());
                } else {
                    // Empty text starts no write and only shows this toast.
                    Toast.makeText(getActivity(), "Please key a value!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_overload_clearance_time:
                // The dialog is kept on MainApplication and made non-cancelable. The
                // OVERLOAD_CLEARANCE_TIME branch of the handler dismisses it and clears the
                // reference, after both success and failure.
                MainApplication.progressDialog = new ProgressDialog(getActivity(),0);
                MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                MainApplication.progressDialog.setCancelable(false);
                MainApplication.progressDialog.show();
                setOverloadClearanceTime();
                break;
        }
    }

    /**
     * Writes the overload clearance time on a background thread, one request at a time.
     */
    private void setOverloadClearanceTime(){
        // A new thread is started only while the field is null. The runnable resets it to null as
        // soon as it runs, so the check covers only the window before the thread begins.
        if(OverloadClearanceTimeThread == null){
            OverloadClearanceTimeThread = new Thread(runnableOverloadClearanceTime);
            OverloadClearanceTimeThread.start();
        }
    }
    Runnable runnableOverloadClearanceTime = new Runnable() {
        @Override
        public void run() {
            OverloadClearanceTimeThread = null;
            // Each outcome posts one OVERLOAD_CLEARANCE_TIME message with a Boolean obj, which
            // handleMessage casts back.
            if(DataCollectUtil.setOverloadClearanceTime()){
                Message message = new Message();
                message.what = OVERLOAD_CLEARANCE_TIME;
                message.obj = true;
                handler.sendMessage(message);
            }else{
                Message message = new Message();
                message.what = OVERLOAD_CLEARANCE_TIME;
                message.obj = false;
                handler.sendMessage(message);
            }
        }
    };
    private void setPF(final String s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception here is swallowed, so no message is sent and
                    // Constant.ES_pf_set_result keeps its previous value.
                    if(DataCollectUtil.setPF()) {

                        Message msg = new Message();
                        msg.what = setPFMsg;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = setPFMsg;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, the handler runs on the looper of the thread that
     * creates the fragment. The worker threads therefore hand their results here, and the toasts
     * and the dialog are touched only from this handler.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            try{
                if(msg.what==setPFMsg){
                    Boolean setFlag = (Boolean) msg.obj;
                    if (setFlag) {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                        // ES_pf_set_result becomes 1 after a successful power factor write and 2
                        // after a failed one.
                        Constant.ES_pf_set_result = 1;
                    } else {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                        Constant.ES_pf_set_result = 2;
                    }
                }
                if (msg.what==OVERLOAD_CLEARANCE_TIME){
                    Boolean setFlag = (Boolean) msg.obj;
                    if(setFlag){
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // The shared reference is nulled after cancelling, so the next tap creates a
                    // fresh dialog.
                    if (MainApplication.progressDialog != null) {
                        if (MainApplication.progressDialog.isShowing()) {
                            MainApplication.progressDialog.cancel();
                        }
                        MainApplication.progressDialog = null;
                    }
                }
            }catch (Exception e){
                // Showing the toast can throw, for example when getResources is called after the
                // fragment is detached. This catch then still records the power factor result and
                // dismisses the dialog, so neither step is lost.
                Log.d("setPF",e.toString());
                if (msg.what==setPFMsg) {
                    Constant.ES_pf_set_result = Boolean.TRUE.equals(msg.obj) ? 1 : 2;
                }
                if (msg.what==OVERLOAD_CLEARANCE_TIME && MainApplication.progressDialog != null) {
                    ProgressDialog dialog = MainApplication.progressDialog;
                    // The reference is cleared before cancel, so it is reset even if cancel itself
                    // throws.
                    MainApplication.progressDialog = null;
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Exception ex) {
                        Log.d("setPF",ex.toString());
                    }
                }
            }
        }
    };
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Calling setText inside this callback fires afterTextChanged again with the new text, so
        // each rewrite below is checked in turn. The "-", "-." and "--" cases match whole strings
        // only.
        if (s.toString().equals("-.")) {
            etPF.setText("");
            showToast(R.string.advancedsetting_pf_tips);
        } else if (s.toString().equals("-")) {
            // A lone minus sign hides the button until the number is complete.
            btnPF.setEnabled(false);
            btnPF.setVisibility(View.INVISIBLE);
            showToast(R.string.advancedsetting_pf_tips);
        } else if (s.toString().startsWith(".")) {
            // A leading dot gets a "0" in front. Typing "." gives "0.", and setSelection(2) puts
            // the cursor at its end.
            etPF.setText("0" + s.toString());
            etPF.setSelection(2);
        } else if (s.toString().equals("--")) {
            etPF.setText("");
            showToast(R.string.advancedsetting_pf_tips);
        } else if (s.toString().startsWith("0..")) {
            etPF.setText("");
            showToast(R.string.advancedsetting_pf_tips);
        } else {
            try {
                // The accepted range is -0.99 to -0.80 or 0.80 to 1.00, after scaling to
                // hundredths and truncating. For example, 0.5 gives 50, which hides the button and
                // shows the tip.
                if (s.toString().trim().length() > 0 &&
                        s.toString().trim().indexOf(".") < s.toString().trim().length()) {
                    float temValue = Float.parseFloat(s.toString());
                    int value = (int) (temValue * 100);
                    if ((value >= -99 && value <= -80)
                            || (value >= 80 && value <= 100)) {
                        btnPF.setEnabled(true);
                        btnPF.setVisibility(View.VISIBLE);
                    } else {
                        btnPF.setEnabled(false);
                        btnPF.setVisibility(View.INVISIBLE);
                        showToast(R.string.advancedsetting_pf_tips);
                    }
                }
            } catch (Exception ex) {
                // Text that does not parse loses its last character, and this setText re-enters
                // the method with the shorter string.
                etPF.setText(s.toString().substring(0, s.toString().length() - 1));
            }
        }
    }
    private void showToast(int resId) {
        // The first tip is created with LENGTH_LONG. Later tips reuse the same toast with
        // LENGTH_SHORT.
        if (null == mToast) {
            mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG);
        } else {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
