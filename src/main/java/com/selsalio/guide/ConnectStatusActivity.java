/*
 * Shows whether the connection is up from two failure counters in Constant, then re-checks them
 * every two seconds on a worker thread. When BroadcastFailCount reaches 2 or CollectorFailCount
 * reaches 10 the worker posts 0. Otherwise it loads settings through
 * DataCollectUtil.GetSettingData until one load succeeds, then posts 1 each round. The handler
 * updates the image and text, and on 1 also the country text of GuideCountryTimeActivity. A
 * failure sets the static getDataFlag again, so settings are reloaded once the counters recover.
 */
package com.selsalio.guide;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;

public class ConnectStatusActivity extends AppCompatActivity {

    private ImageView mImageView;
    private TextView mTextView;
    private Thread refreshThread;
    /**
     * Per-instance stop flag cleared in onDestroy; volatile so the worker sees the change.
     */
    private volatile boolean refreshRunning = true;
    public static boolean refreshThreadFlag = false;
    /**
     * Static, so it persists across instances: settings already loaded are not fetched again while
     * it stays false.
     */
    public static boolean getDataFlag = true;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    getDataFlag = true;
                    mImageView.setImageResource(R.drawable.connect_failed);
                    mTextView.setText(getResources().getString(R.string.str_connect_failed));
                    break;
                case 1:
                    mImageView.setImageResource(R.drawable.connect_ok);
                    mTextView.setText(getResources().getString(R.string.str_connect_ok));
                    // Writes the loaded country into a static view owned by another activity.
                    GuideCountryTimeActivity.countryText.setText(Constant.Inverter_safty_country);
                    break;

            }

        }
    };

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshThread = null;
            // The loop continues only while both flags are true.
            while(refreshThreadFlag && refreshRunning){
                try{
                    // Sleeps first, so the first check comes about two seconds after start.
                    Thread.sleep(2000);
                    // Same thresholds as onCreate's first check.
                    if(Constant.BroadcastFailCount >= 2 || Constant.CollectorFailCount >= 10){
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage( message);
                        continue;
                    }
                    //连接正常时，反复读取设置数据直到成功
                    if(getDataFlag){
                        // A failed load skips posting, so the screen keeps its last state until a
                        // later round succeeds.
                        if(!DataCollectUtil.GetSettingData()) {
                            continue;
                        }
                        getDataFlag = false;
                    }
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage( message);
                } catch (InterruptedException e){
                    Log.e("AdvanceSet", e.toString());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_status);

        mImageView = (ImageView) findViewById(R.id.connect_status_image);
        mTextView = (TextView) findViewById(R.id.connect_status_text);

        // Sets the initial state before the first poll.
        if(Constant.BroadcastFailCount < 2 && Constant.CollectorFailCount < 10){
            mImageView.setImageResource(R.drawable.connect_ok);
            mTextView.setText(getResources().getString(R.string.str_connect_ok));
        }
        else {
            mImageView.setImageResource(R.drawable.connect_failed);
            mTextView.setText(getResources().getString(R.string.str_connect_failed));
        }

        if (this.refreshThread == null) {
            refreshThreadFlag = true;
            refreshThread = new Thread(refreshRunnable);
            refreshThread.start();
        }

    }

    @Override
    protected void onDestroy() {
        // The worker is not interrupted; it exits at the loop test after its current sleep.
        refreshRunning = false;
        super.onDestroy();
    }
}
