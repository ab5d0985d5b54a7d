/*
 * Shows a four-entry parameter menu for PV, the inverter, the battery and power, and starts
 * background work that feeds those screens. On creation a one-off thread calls
 * DataCollectUtil.GetIDInfo. Before a parameter activity opens, a static polling thread is started
 * for its category if none is running. Each polling thread sleeps 2 s and posts a message with
 * what equal to Refresh to its public static handler, looping while its public static flag stays
 * true. Those static threads, handlers and flags live at class level, so other classes can read or
 * replace them, and they outlive this activity instance. The back key follows the
 * press-twice-to-exit rule.
 */
package com.selsalio.bp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.bp.param.BPBatteryParamActivity;
import com.selsalio.bp.param.BPInverterParamActivity;
import com.selsalio.bp.param.BPPowerParamActivity;
import com.selsalio.bp.param.BPPvParamActivity;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.ItemAdapter;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.HashMap;

public class BPParamActivity extends AppCompatActivity {
    private ListView mListView;
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    private ItemAdapter simpleAdapter;
    /**
     * Parallel to tabText in onCreate; the index order must match the switch positions 0 to 3 in
     * the click listener.
     */
    private int[] tabImage = {R.drawable.pv, R.drawable.iocn_hybrid_converter,
            R.drawable.battery, R.drawable.icon_power_param};

    private long exitTime = 0;//返回键退出app

    /**
     * Instance field, so the info thread is started at most once per activity instance, but a
     * recreated activity starts a new one.
     */
    private Thread getInfoThread = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_main_listview_layout);

        String[] tabText = {getResources().getString(R.string.tv_pv),
                getResources().getString(R.string.title_bp_info),
                getResources().getString(R.string.tv_battery),
                getResources().getString(R.string.title_power_parameters),
        };

        mListView = (ListView) findViewById(R.id.common_main_listview);

        // 启动解析数据线程
        GetInverterInfo();

        arrayList.clear();
        // The bound of 4 matches the length of both tabImage and tabText.
        for (int i = 0; i < 4; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("image", tabImage[i]);
            hashMap.put("imageText", tabText[i]);
            arrayList.add(hashMap);
        }
        simpleAdapter = new ItemAdapter(this, arrayList);
        mListView.setAdapter(simpleAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                switch (position) {
                    // 光伏参数
                    case 0: {
                        // 启动光伏界面刷新
                        RefreshPvParam();

                        Intent intent = new Intent(BPParamActivity.this, BPPvParamActivity.class);
                        startActivity(intent);
                        break;
                    }

                    // 变频器参数
                    case 1: {
                        // 启动逆变器界面刷新
                        RefreshInverterParam();

                        Intent intent = new Intent(BPParamActivity.this, BPInverterParamActivity.class);
                        startActivity(intent);
                        break;
                    }

                    // 电池参数
                    case 2: {
                        // 启动电池界面刷新
                        RefreshBatteryParam();

                        Intent intent = new Intent(BPParamActivity.this, BPBatteryParamActivity.class);
                        startActivity(intent);
                        break;
                    }

                    // 电网及负载参数
                    case 3: {
                        // 启动负载界面刷新
                        RefreshLoadParam();

                        Intent intent = new Intent(BPParamActivity.this, BPPowerParamActivity.class);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }

    // 电站设备信息解析线程
    private void GetInverterInfo() {
        // A second call on the same instance does nothing while the field holds a thread, even one
        // that has already finished.
        if (getInfoThread == null) {
            getInfoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A failed first fetch is retried once, and the result of that retry is not
                    // checked.
                    if (!DataCollectUtil.GetIDInfo()) {
                        DataCollectUtil.GetIDInfo();
                    }
                }
            });
            // 开启线程
            getInfoThread.start();
        }
    }

    /**
     * Value put in what of every polling message; receivers can use it to recognise a refresh
     * tick.
     */
    private static final int Refresh = 2;
    /**
     * Each handler is a public static field. The polling loops read the field on every pass, so a
     * message goes to whichever handler is stored at that moment.
     */
    public static Handler BPrefreshBatteryhandler = new Handler();

    public static Handler BPrefreshPvhandler = new Handler();

    public static Handler BPrefreshGridhandler = new Handler();

    public static Handler BPrefreshLoadhandler = new Handler();

    public static Handler BPrefreshInverterhandler = new Handler();

    /**
     * Null means no polling thread has been started for that category; the Refresh methods test
     * these fields to avoid starting a second loop.
     */
    public static Thread BPrefreshBatteryThread = null;
    public static Thread BPrefreshPvThread = null;
    public static Thread BPrefreshGridThread = null;
    public static Thread BPrefreshLoadThread = null;
    public static Thread BPrefreshInverterThread = null;

    /**
     * Loop conditions for the polling threads. They are set true just before a thread starts, and
     * clearing one ends that loop after its current sleep, within about 2 s.
     */
    public static boolean BPrefreshPvFlag = false;
    public static boolean BPrefreshBatteryFlag = false;
    public static boolean BPrefreshGridFlag = false;
    public static boolean BPrefreshLoadFlag = false;
    public static boolean BPrefreshInverterFlag = false;

    private static void RefreshPvParam() {
        // 光伏参数
        if (BPrefreshPvThread == null) {
            BPrefreshPvFlag = true;
            BPrefreshPvThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (BPrefreshPvFlag) {
                        try {
                            // A new Message is created on each pass because a message cannot be
                            // sent again while it is still queued.
                            Thread.sleep(2000);
                            Message message = new Message();
                            message.what = Refresh;
                            BPrefreshPvhandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged. The while condition is checked again,
                            // so interrupting the thread does not stop it while the flag stays
                            // true.
                            Log.e("ParamActivity", e.toString());
                        }
                    }
                }
            });
            BPrefreshPvThread.start();
        }
    }

    /**
     * Same pattern as the PV loop, posting to the battery handler under the battery flag and
     * thread fields.
     */
    private static void RefreshBatteryParam() {
        // 电池参数
        if (BPrefreshBatteryThread == null) {
            BPrefreshBatteryFlag = true;
            BPrefreshBatteryThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (BPrefreshBatteryFlag) {
                        try {
                            Thread.sleep(2000);
                            Message message = new Message();
                            message.what = Refresh;
                            BPrefreshBatteryhandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            Log.e("ParamActivity", e.toString());
                        }
                    }
                }
            });
            BPrefreshBatteryThread.start();
        }
    }

    /**
     * Same pattern for the grid category, using its own handler, flag and thread fields.
     */
    private static void RefreshGridParam() {
        // 电网参数
        if (BPrefreshGridThread == null) {
            BPrefreshGridFlag = true;
            BPrefreshGridThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (BPrefreshGridFlag) {
                        try {
                            Thread.sleep(2000);
                            Message message = new Message();
                            message.what = Refresh;
                            BPrefreshGridhandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            Log.e("ParamActivity", e.toString());
                        }
                    }
                }
            });
            BPrefreshGridThread.start();
        }
    }

    /**
     * Same pattern for the load category; case 3 of the menu starts it before opening the power
     * parameter screen.
     */
    private static void RefreshLoadParam() {
        // 负载参数
        if (BPrefreshLoadThread == null) {
            BPrefreshLoadFlag = true;
            BPrefreshLoadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (BPrefreshLoadFlag) {
                        try {
                            Thread.sleep(2000);
                            Message message = new Message();
                            message.what = Refresh;
                            BPrefreshLoadhandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            Log.e("ParamActivity", e.toString());
                        }
                    }
                }
            });
            BPrefreshLoadThread.start();
        }
    }

    /**
     * Same pattern for the inverter category; case 1 of the menu starts it.
     */
    private static void RefreshInverterParam() {
        // 逆变器参数
        if (BPrefreshInverterThread == null) {
            BPrefreshInverterFlag = true;
            BPrefreshInverterThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (BPrefreshInverterFlag) {
                        try {
                            Thread.sleep(2000);
                            Message message = new Message();
                            message.what = Refresh;
                            BPrefreshInverterhandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            Log.e("ParamActivity", e.toString());
                        }
                    }
                }
            });
            BPrefreshInverterThread.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.exitapp),
                        Toast.LENGTH_SHORT);
                // Unlike the other menus, this prompt is centred on screen.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                // The service is stopped before finish and System.exit, which end the whole
                // process, including any polling threads still running.
                Intent Service = new Intent(BPParamActivity.this,
                        DataCollectionService.class);
                this.stopService(Service);
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
