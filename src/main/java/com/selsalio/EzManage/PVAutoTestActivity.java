/*
 * Runs the PV auto test screen. Pressing high or low stores the chosen test in a shared constant,
 * and a background thread sends the start command; the outcome is shown as a toast. While the
 * activity is resumed, a reader thread polls the test data every two seconds and posts each result
 * to the handler. The handler shows a not-connected status for null, or fills the status text and
 * the list. Views are touched only in the handler, and both background paths reach it only through
 * messages.
 */
package com.selsalio.EzManage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PVAutoTestDataSource;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.StringUtil;
import com.selsalio.common.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * PV auto test (grid protection self test): the high or low button starts that test on the
 * inverter (Constant.PV_AUTO_TEST, DataCollectUtil.setPVAutoTest), and while the screen is shown
 * the test's values are read every 2 s (DataCollectUtil.getPVAutoTestData) and listed.
 */
public class PVAutoTestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Message kinds for handler: MSG_START carries the Boolean result of the start command, and
     * MSG_DATA carries the polled data or null.
     */
    private static final int MSG_START = 0;
    private static final int MSG_DATA = 1;

    private TextView txtStatus;
    private String[] labels;
    private ArrayList<String> values = new ArrayList<String>();
    private SmartAdapter<String> adapter;
    /**
     * reading and reader are written on the UI thread and read on the reader thread, so both are
     * volatile.
     */
    private volatile boolean reading;
    private volatile Thread reader;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START) {
                // Unboxes the Boolean returned by setPVAutoTest to pick the success or failure
                // text.
                Toast.makeText(PVAutoTestActivity.this, (Boolean) msg.obj ? R.string.str_SetSuccess : R.string.str_SetFail, Toast.LENGTH_SHORT).show();
            } else if (msg.obj == null) {
                txtStatus.setText(R.string.not_connect);
            } else {
                show((PVAutoTestDataSource) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pv_auto_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_pv_auto_test);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtStatus = (TextView) findViewById(R.id.txt_test_status);
        findViewById(R.id.btn_test_high).setOnClickListener(this);
        findViewById(R.id.btn_test_low).setOnClickListener(this);
        labels = getResources().getStringArray(R.array.pv_auto_test_items);
        // The adapter shares values by reference, so show refills that list and notifies the
        // adapter instead of replacing it. Each row's label is taken from labels at the same
        // position, so the two must match in order and length.
        adapter = new SmartAdapter<String>(this, values, R.layout.pv_auto_test_item) {
            @Override
            public void makeItemView(int layoutId, int position, ViewHolder holder, String value) {
                holder.setTextToTextView(R.id.txt_item_label, labels[position]);
                holder.setTextToTextView(R.id.txt_item_value, value);
            }
        };
        ((ListView) findViewById(R.id.common_main_listview)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reading = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each resume starts a fresh thread, and the loop also checks that it is still the
                // current reader. Example: pause and then resume within 2 s sets reading false,
                // then true, and installs a new thread. When the old thread wakes it sees that
                // reader is no longer itself and exits instead of polling alongside the new one.
                while (reading && reader == Thread.currentThread()) {
                    // The read runs off the UI thread, and its result, which may be null, is
                    // handed to the handler.
                    handler.obtainMessage(MSG_DATA, DataCollectUtil.getPVAutoTestData()).sendToTarget();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        reader.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This only clears the flag. The reader notices after its current sleep, so one more data
        // message can still arrive after the pause.
        reading = false;
    }

    @Override
    public void onClick(View v) {
        // The chosen test is passed through the shared Constant.PV_AUTO_TEST, so it must be set
        // before setPVAutoTest runs on the new thread.
        Constant.PV_AUTO_TEST = v.getId() == R.id.btn_test_high ? Constant.PV_AUTO_TEST_HIGH : Constant.PV_AUTO_TEST_LOW;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_START, DataCollectUtil.setPVAutoTest()).sendToTarget();
            }
        }).start();
    }

    /** Shows the test state and one row per value, in the order of R.array.pv_auto_test_items. */
    private void show(PVAutoTestDataSource data) {
        // A nonzero test result means the test has finished, shown as pass or fail. Otherwise a
        // nonzero self-test step means it is running, shown with that step number. When both are
        // zero the test is idle.
        if (data.getTestResult() != 0) {
            txtStatus.setText(data.isPass() ? R.string.pv_auto_test_pass : R.string.pv_auto_test_fail);
        } else if (data.getSelfTestStep() != 0) {
            txtStatus.setText(getString(R.string.pv_auto_test_running, data.getSelfTestStep()));
        } else {
            txtStatus.setText(R.string.pv_auto_test_idle);
        }
        values.clear();
        // Exactly 14 values: 7 single readings and 7 fault pairs. Their order must match
        // R.array.pv_auto_test_items, since each row's label is looked up by position.
        values.addAll(Arrays.asList(
                String.valueOf(data.getWorkMode()),
                StringUtil.FormatDouble(data.getSimVoltage()),
                StringUtil.FormatDouble2(data.getSimFrequency()),
                StringUtil.FormatDouble(data.getVac1()),
                StringUtil.FormatDouble2(data.getFac1()),
                String.valueOf(data.getPacL()),
                String.format("%04X %04X", data.getErrorMessageH(), data.getErrorMessageL()),
                pair(data.getLine1AvgFaultValue(), data.getLine1AvgFaultTime()),
                pair(data.getLine1VHighFaultValue(), data.getLine1VHighFaultTime()),
                pair(data.getLine1VLowFaultValue(), data.getLine1VLowFaultTime()),
                pair(data.getLine1FHighFaultValueCom(), data.getLine1FHighFaultTimeCom()),
                pair(data.getLine1FLowFaultValueCom(), data.getLine1FLowFaultTimeCom()),
                pair(data.getLine1FHighFaultValue(), data.getLine1FHighFaultTime()),
                pair(data.getLine1FLowFaultValue(), data.getLine1FLowFaultTime())));
        adapter.notifyDataSetChanged();
    }

    /**
     * Formats a fault threshold and its trip time as "value / time": the value uses FormatDouble2
     * and the time uses FormatDouble.
     */
    private static String pair(Double value, Double time) {
        return StringUtil.FormatDouble2(value) + " / " + StringUtil.FormatDouble(time);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
