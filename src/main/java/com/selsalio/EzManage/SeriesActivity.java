/*
 * Runs the main screen for a set of networked devices: a four-page ViewPager with matching bottom
 * tabs, plus a side drawer listing devices that is rebuilt from shared lists in Constant. Two
 * background threads drive it. One polls the entries of Constant.mReceiveInverterItems in turn,
 * starts a collection for the IP at currentIndex and sets isSend so that only one request is
 * outstanding. The other posts a refresh to mHandler every two seconds and clears isSend after two
 * ticks without an answer. EventBus callbacks carry the replies: an SN reply adds or revives a
 * drawer item, a data reply stores its bytes and moves currentIndex on, and failure or timeout
 * events clear isSend, with or without advancing. Every change passes through sortInterverItems
 * before the drawer adapter redraws, and choosing a drawer item stops polling and hands that
 * item's stored bytes to DataCollectUtil.
 */
package com.selsalio.EzManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.InverterModuleAdapter;
import com.selsalio.common.Module;
import com.selsalio.common.SeriesFragmentPagerAdapter;
import com.selsalio.common.SimpleDataCollectUtil;
import com.selsalio.entity.InverterItem;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own listener for drawer-item clicks, bottom-tab clicks and page changes, so the list
 * view, the four tab layouts and the ViewPager all call back into this one object.
 */
public class SeriesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "SeriesActivity";


    /**
     * Read by the refresh thread, which only ticks while this is false; onResume sets it false.
     */
    private boolean isPaused = false;

    /**
     * Set in onDestroy. Both background loops end once it is true.
     */
    private volatile boolean isDestroyed = false;

    /**
     * True while a collection request for the device at currentIndex is outstanding. The polling
     * thread starts no new request until one of these clears it: a data reply, a reCollect or
     * searchTimeOut event, or two refresh ticks.
     */
    private volatile boolean isSend = false;

    private static final int REQUEST_CODE = 0;

    /**
     * Counts refresh ticks since the last request was started; the polling thread zeroes it when
     * it sends, and the refresh thread clears isSend once it reaches 2.
     */
    private volatile int searchTimeout = 0;

    /**
     * Index into Constant.mReceiveInverterItems of the device being polled. It is written by the
     * polling thread and the event handlers, wraps to 0 in nextInverter, is reset to 0 when it
     * runs past the list, and is kept across recreation in the saved-state bundle.
     */
    private int currentIndex = 0;

    /*title bar*/
    private Toolbar toolbar;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    private AlertDialog dialog;

    private TextView txtTitleSN;

    /**
     * Page titles in the same order as the ViewPager pages; filled in initDatas before setTabImage
     * reads it.
     */
    private String[] toolbarTitle;

    private static final int RC_SYSTEM_ALERT_WINDOW_PERM = 0x7b;

    /*----drawer layout------*/
    private DrawerLayout layoutDrawer;

    private LinearLayout layoutLeftDrawer;

    private ActionBarDrawerToggle mDrawerToggle;

    private ListView modules;

    private InverterModuleAdapter modulesAdapter;

    /*----view pager-----*/

    private ViewPager viewPager;

    private SeriesFragmentPagerAdapter seriesFragmentPagerAdapter;

    private List<Fragment> fragments;

    /*----tabhome/tabparam/tabenergy/tabhelp----------*/

    private LinearLayout homeLayout;

    private LinearLayout paramLayout;

    private LinearLayout energyLayout;

    private LinearLayout helpLayout;

    private ImageView homeImageView;

    private ImageView paramImageView;

    private ImageView energyImageView;

    private ImageView helpImageView;

    private TextView homeText;

    private TextView paramText;

    private TextView energyText;

    private TextView helpText;

    /**
     * Scratch reference reused by syncModules and updateListSN for the item each is about to add.
     */
    private InverterItem item;

    /**
     * Cleared and rebuilt on every sortInterverItems call from inverterItems1, together with
     * snMaps1, to put the online items in SN order.
     */
    private List<String> snLists1 = new ArrayList<String>();

    /**
     * Offline counterpart of snLists1, rebuilt together with snMaps2 from inverterItems2 on every
     * sortInterverItems call.
     */
    private List<String> snLists2 = new ArrayList<String>();

    /**
     * SNs seen online by sortInterverItems, kept sorted; sortInterverItems does not clear it, so
     * it collects every online SN seen since the activity was created.
     */
    private List<String> snOnLineLists = new ArrayList<String>();

    /**
     * Offline counterpart of snOnLineLists, which likewise only grows.
     */
    private List<String> snOffLineLists = new ArrayList<String>();

    private HashMap<String, InverterItem> snMaps1 = new HashMap<String, InverterItem>();

    private HashMap<String, InverterItem> snMaps2 = new HashMap<String, InverterItem>();

    /**
     * Maps an SN to the first item stored for it while online; later items with the same SN never
     * replace it.
     */
    private HashMap<String, InverterItem> snOnLineMaps = new HashMap<String, InverterItem>();

    /**
     * Maps an SN to the first item stored for it while offline.
     */
    private HashMap<String, InverterItem> snOffLineMaps = new HashMap<String, InverterItem>();

    /**
     * The list sortInterverItems returns; the same instance is cleared and refilled on each call
     * and is assigned to Constant.slideInverterItems.
     */
    private List<InverterItem> mSlideInverterItems = new ArrayList<InverterItem>();

    /**
     * One item per online SN in the order the SNs were added; sortInterverItems appends to it and
     * does not clear it.
     */
    private List<InverterItem> inverterItems1 = new ArrayList<InverterItem>();

    /**
     * One item per offline SN, built and kept the same way as inverterItems1.
     */
    private List<InverterItem> inverterItems2 = new ArrayList<InverterItem>();

    /**
     * initViews must run before initDatas fills the views and before initEvents wires their
     * listeners. Both threads start only after modulesAdapter exists, because the refresh message
     * and the reply handlers call notifyDataSetChanged on it. The subscriber is registered first
     * so the EventBus callbacks below are active from the start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eseries);
        EventBus.getDefault().register(this);
        initViews();
        initDatas();
        initEvents();
        startRefreshThread();
        coollectData();
    }

    /**
     * Shows a centered popup asking the user to pick a battery. Its one visible button carries a
     * confirmation label and closes the popup; the second button is hidden.
     */
    @Subscriber(tag = "showBatteryDialog")
    public void showBatteryDialog(String message) {
        LayoutInflater inflater1 = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater1.inflate(R.layout.reset_layout, null);
        Button btnSetCancel = (Button) view1.findViewById(R.id.reset_cancel);
        Button btnSet = (Button) view1.findViewById(R.id.reset_set);
        btnSet.setVisibility(View.GONE);
        TextView txtTitle = (TextView) view1.findViewById(R.id.title);
        TextView txtMessage = (TextView) view1.findViewById(R.id.message);
        txtTitle.setText(R.string.hint);
        txtMessage.setText(R.string.hint_select_battery);
        btnSetCancel.setText(R.string.ensure);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        ViewGroup.LayoutParams p = btnSetCancel.getLayoutParams();
        // Lets the remaining button shrink to its text instead of stretching.
        p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        btnSetCancel.setLayoutParams(p);

        final PopupWindow popupWindow1 = new PopupWindow(view1,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Restores full window opacity when the popup closes, undoing the 0.4 dim applied just
        // below.
        popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.setFocusable(true);
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.showAtLocation(view1, Gravity.CENTER, 0, 0);
        btnSetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow1.dismiss();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow1.dismiss();
            }
        });
    }

    /**
     * Starts the polling thread. Each pass reads the list size, isSend and Constant.isStopSend,
     * and loops straight round when there is nothing to poll, a request is outstanding or polling
     * is stopped. Otherwise it starts a collection for the IP at currentIndex (only while
     * Constant.isStartGetDatas is set), then sets isSend and zeroes searchTimeout, so the next
     * request waits for a reply, an error event or two refresh ticks.
     */
    private void coollectData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Poll the received inverters one after another
                while (!isDestroyed) {
                    Log.d(TAG, "Constant.mReceiveInverterItems.size()：" + Constant.mReceiveInverterItems.size() + "--isSend:" + isSend + "--Constant.isStopSend:" + Constant.isStopSend + "--currentIndex:" + currentIndex + "--Constant.isStartGetDatas:" + Constant.isStartGetDatas + "--Constant.searchFailCount:" + Constant.searchFailCount);
                    try {
                        if (Constant.mReceiveInverterItems.size() < 1 || isSend || Constant.isStopSend) {
                            continue;
                        } else {
                            // Handles a list that shrank or a restored index: with 3 entries and
                            // currentIndex 3, the index goes back to 0 and the next pass sends to
                            // entry 0.
                            if (!(Constant.mReceiveInverterItems.size() > currentIndex)) {
                                currentIndex = 0;
                            } else {

                                String ip = Constant.mReceiveInverterItems.get(currentIndex).getIp();

                                if (Constant.isStartGetDatas) {
                                    Log.d("采集侧滑SN数据开始 ====", "-------------------" + ip + "-------------------");
                                    Log.d("IP 0321==++", "-------------" + ip + "-----------");
                                    SimpleDataCollectUtil.startCoollect(SeriesActivity.this, Constant.mReceiveInverterItems.get(currentIndex).getIp());
                                }

                                // Set even when isStartGetDatas is false, so the loop still waits
                                // for isSend to be cleared before it tries this index again.
                                isSend = true;
                                searchTimeout = 0;

                            }
                        }
                    } catch (Exception e) {
                        // Any exception, for instance the list shrinking between the size check
                        // and get, restarts polling from the first entry.
                        currentIndex = 0;
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }


    /**
     * Adds a placeholder to Constant.mReceiveInverterItems for each module in
     * MainApplication.mModules whose IP is not listed yet, offline and with the SN text
     * "connecting...", so the poller reaches it. Placeholders carry none of the SN markers that
     * sortInterverItems keeps, so they never appear in the drawer themselves.
     */
    private void syncModules() {
        if (MainApplication.mModules != null) {
            for (int i = 0; i < MainApplication.mModules.size(); i++) {
                if (containsItem(MainApplication.mModules.get(i)) == -1) {
                    item = new InverterItem();
                    item.setOnline(false);
                    item.setSn("connecting...");
                    item.setName(MainApplication.mModules.get(i).getIp());
                    item.setIp(MainApplication.mModules.get(i).getIp());
                    Constant.mReceiveInverterItems.add(item);
                }
            }
        }
    }

    /**
     * Returns the index of the first received item whose IP equals the module's IP, or -1 when
     * none does; item IPs must be non-null for the equals call.
     */
    private int containsItem(Module module) {
        int size = Constant.mReceiveInverterItems.size();
        for (int i = 0; i < Constant.mReceiveInverterItems.size(); i++) {
            String ip1 = Constant.mReceiveInverterItems.get(i).getIp();
            String ip2 = module.getIp();
            if (Constant.mReceiveInverterItems.get(i).getIp().equals(module.getIp())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views. Message 0 is the refresh tick: it shows the current SN in the title, adds
     * placeholders for new modules, rebuilds the drawer list from Constant.mSlideInverterItems and
     * redraws it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    txtTitleSN.setText(Constant.Inverter_sn);
                    syncModules();
                    Constant.slideInverterItems = sortInterverItems(Constant.mSlideInverterItems);
                    modulesAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the refresh thread. Every 2 seconds while not paused it bumps searchTimeout and posts
     * message 0. For a request sent just after a tick, searchTimeout goes 0, 1, 2, so isSend is
     * cleared about 2 to 4 seconds later. The poller then retries the same index, because
     * currentIndex is not advanced here.
     */
    private void startRefreshThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed) {
                    if (!isPaused) {
                        searchTimeout += 1;
                        mHandler.sendEmptyMessage(0);
                        if (searchTimeout >= 2) {
                            isSend = false;
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Links the drawer toggle to the toolbar so its icon opens the drawer, and registers this
     * activity for list, tab and page events; it needs the views that initViews looked up.
     */
    private void initEvents() {
        mDrawerToggle = new ActionBarDrawerToggle(this, layoutDrawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            /***
             * Called when a drawer has settled in a completely open state. The
             * user can interact with the content now.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            /** Called when drawer is closed */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Draws the toggle icon to match the drawer's current open or closed state.
        mDrawerToggle.syncState();
        layoutDrawer.addDrawerListener(mDrawerToggle);
        modules.setOnItemClickListener(this);
        homeLayout.setOnClickListener(this);
        paramLayout.setOnClickListener(this);
        energyLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Sets up the pages, the tabs and the drawer list. toolbarTitle must be filled before
     * setTabImage(0) reads it, and syncModules runs before the first sort so module placeholders
     * are already in the received list. This first sort runs before modulesAdapter exists, so only
     * online items can be in it.
     */
    private void initDatas() {
        txtTitleSN.setText(Constant.Inverter_sn);
        toolbarTitle = new String[]{getResources().getString(R.string.solar_home), getResources().getString(R.string.solar_param),
                getResources().getString(R.string.solar_cloud), getResources().getString(R.string.solar_setting)};
        ///////view pager///////
        viewPager.setOffscreenPageLimit(3);
        // Four pages in tab order; the offscreen limit of 3 set above keeps all four alive, the
        // current page plus three others.
        fragments = new ArrayList<Fragment>();
        fragments.add(HomeFragment.newInstance());
        fragments.add(ParamFragment.newInstance());
        fragments.add(CloudFragment.newInstance());
        fragments.add(SettingFragment.newInstance());
        seriesFragmentPagerAdapter = new SeriesFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(seriesFragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        setTabImage(0);
        syncModules();
        Constant.slideInverterItems = sortInterverItems(Constant.mReceiveInverterItems);
        modulesAdapter = new InverterModuleAdapter(this, Constant.slideInverterItems);
        modules.setAdapter(modulesAdapter);
        setTitle(toolbarTitle[0]);
        // Makes the toolbar the action bar that the calls below configure.
        setSupportActionBar(toolbar);
        //display app icon in toolBar
        getSupportActionBar().setHomeButtonEnabled(true);
        //display arrow of back in the left of icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the drawer list in five passes. It refills Constant.mInverterItems with the input
     * items whose SN contains one of the four markers, one per SN. It then files each item by its
     * current online flag into the SN lists and maps, which grow across calls. Next it appends
     * unseen SNs to inverterItems1 and inverterItems2 and rebuilds Constant.mSlideInverterItems1
     * and 2 from them in SNOrderComparator order. Finally it returns the online items, plus any
     * offline item whose IP is the adapter's current IP.
     */
    private List<InverterItem> sortInterverItems(List<InverterItem> mReceiveInverterItems) {
        boolean isAddSN = false;
        Constant.mInverterItems.clear();
        for (int i = 0; i < mReceiveInverterItems.size(); i++) {
            // Example: inputs with SNs "connecting...", "ESU-2" and "ESU-2" again give one item,
            // the first ESU-2; the placeholder is dropped.
            if (mReceiveInverterItems.get(i).getSn().contains("ESU") || mReceiveInverterItems.get(i).getSn().contains("EMU") || mReceiveInverterItems.get(i).getSn().contains("BPU") || mReceiveInverterItems.get(i).getSn().contains("BPS")) {
                if (Constant.mInverterItems != null && Constant.mInverterItems.size() > 0) {
                    for (int j = 0; j < Constant.mInverterItems.size(); j++) {
                        if (Constant.mInverterItems.get(j).getSn().equals(mReceiveInverterItems.get(i).getSn())) {
                            isAddSN = true;
                        }
                    }
                    if (!isAddSN) {
                        Constant.mInverterItems.add(mReceiveInverterItems.get(i));
                    }
                    isAddSN = false;
                } else {
                    Constant.mInverterItems.add(mReceiveInverterItems.get(i));
                }
            }
        }

        boolean isAdd = false;

        // An item is filed by its state at this moment. If its state changes later, its SN is
        // filed again under the other state, so one SN can sit in both the online and offline
        // lists.
        if (Constant.mInverterItems != null && Constant.mInverterItems.size() > 0) {
            for (int i = 0; i < Constant.mInverterItems.size(); i++) {
                if (Constant.mInverterItems.get(i).isOnline()) {
                    if (snOnLineLists != null && snOnLineLists.size() > 0) {
                        int j;
                        for (j = 0; j < snOnLineLists.size(); j++) {
                            if (snOnLineLists.get(j).equals(Constant.mInverterItems.get(i).getSn())) {
                                isAdd = true;
                            }
                        }
                        if (!isAdd) {
                            // j now points at the SN appended below
                            snOnLineLists.add(Constant.mInverterItems.get(i).getSn());

                            if (snOnLineMaps != null && snOnLineMaps.size() > 0) {
                                Iterator<Map.Entry<String, InverterItem>> entries = snOnLineMaps.entrySet().iterator();
                                while (entries.hasNext()) {
                                    Map.Entry<String, InverterItem> entry = entries.next();
                                    if (entry.getKey().equals(snOnLineLists.get(j))) {
                                        isAdd = true;
                                    }
                                }
                                if (!isAdd) {
                                    snOnLineMaps.put(Constant.mInverterItems.get(i).getSn(), Constant.mInverterItems.get(i));
                                }
                                isAdd = false;
                            } else {
                                snOnLineMaps.put(Constant.mInverterItems.get(i).getSn(), Constant.mInverterItems.get(i));
                            }
                        }
                        isAdd = false;

                    } else {
                        snOnLineLists.add(Constant.mInverterItems.get(i).getSn());
                        snOnLineMaps.put(Constant.mInverterItems.get(i).getSn(), Constant.mInverterItems.get(i));
                    }
                    // Sorted again after each online item, so the list is in SNOrderComparator
                    // order when the next pass reads it.
                    Collections.sort(snOnLineLists, new SNOrderComparator(true));
                } else {
                    if (snOffLineLists != null && snOffLineLists.size() > 0) {
                        int j;
                        for (j = 0; j < snOffLineLists.size(); j++) {
                            if (snOffLineLists.get(j).equals(Constant.mInverterItems.get(i).getSn())) {
                                isAdd = true;
                            }
                        }
                        if (!isAdd) {
                            // j now points at the SN appended below
                            snOffLineLists.add(Constant.mInverterItems.get(i).getSn());

                            if (snOffLineMaps != null && snOffLineMaps.size() > 0) {
                                Iterator<Map.Entry<String, InverterItem>> entries = snOffLineMaps.entrySet().iterator();
                                while (entries.hasNext()) {
                                    Map.Entry<String, InverterItem> entry = entries.next();
                                    if (entry.getKey().equals(snOffLineLists.get(j))) {
                                        isAdd = true;
                                    }
                                }
                                if (!isAdd) {
                                    snOffLineMaps.put(Constant.mInverterItems.get(i).getSn(), Constant.mInverterItems.get(i));
                                }
                                isAdd = false;
                            } else {
                                snOffLineMaps.put(Constant.mInverterItems.get(i).getSn(), Constant.mInverterItems.get(i));
                            }
                        }
                        isAdd = false;

                    } else {
                        snOffLineLists.add(Constant.mInverterItems.get(i).getSn());
                        snOffLineMaps.put(Constant.mInverterItems.get(i).getSn(), Constant.mInverterItems.get(i));
                    }
                    Collections.sort(snOffLineLists, new SNOrderComparator(true));
                }
            }
        }

        // Copies each online SN's mapped item into inverterItems1 unless an item with that SN is
        // already there; since the SN lists only grow, this list only gains entries.
        if (snOnLineLists != null && snOnLineLists.size() > 0) {
            for (int i = 0; i < snOnLineLists.size(); i++) {
                if (inverterItems1 != null && inverterItems1.size() > 0) {
                    for (int j = 0; j < inverterItems1.size(); j++) {
                        if (inverterItems1.get(j).getSn().equals(snOnLineLists.get(i))) {
                            isAdd = true;
                        }
                    }
                    if (!isAdd) {
                        inverterItems1.add(snOnLineMaps.get(snOnLineLists.get(i)));


                    }
                    isAdd = false;
                } else {
                    inverterItems1.add(snOnLineMaps.get(snOnLineLists.get(i)));

                }
            }
        }
        // Cleared before rebuilding, so Constant.mSlideInverterItems1 ends up holding exactly the
        // items of inverterItems1, in the order SNOrderComparator(true) gives their SNs.
        snLists1.clear();
        snMaps1.clear();
        Constant.mSlideInverterItems1.clear();
        if (inverterItems1 != null && inverterItems1.size() > 0) {
            for (int i = 0; i < inverterItems1.size(); i++) {
                snLists1.add(inverterItems1.get(i).getSn());
                snMaps1.put(inverterItems1.get(i).getSn(), inverterItems1.get(i));
            }
            Collections.sort(snLists1, new SNOrderComparator(true));
            for (int i = 0; i < snLists1.size(); i++) {
                Constant.mSlideInverterItems1.add(snMaps1.get(snLists1.get(i)));
            }

        }

        if (snOffLineLists != null && snOffLineLists.size() > 0) {
            for (int i = 0; i < snOffLineLists.size(); i++) {
                if (inverterItems2 != null && inverterItems2.size() > 0) {
                    for (int j = 0; j < inverterItems2.size(); j++) {
                        if (inverterItems2.get(j).getSn().equals(snOffLineLists.get(i))) {
                            isAdd = true;
                        }
                    }
                    if (!isAdd) {
                        inverterItems2.add(snOffLineMaps.get(snOffLineLists.get(i)));
                    }
                    isAdd = false;
                } else {
                    inverterItems2.add(snOffLineMaps.get(snOffLineLists.get(i)));
                }
            }
        }
        snLists2.clear();
        snMaps2.clear();
        Constant.mSlideInverterItems2.clear();
        if (inverterItems2 != null && inverterItems2.size() > 0) {
            for (int i = 0; i < inverterItems2.size(); i++) {
                snLists2.add(inverterItems2.get(i).getSn());
                snMaps2.put(inverterItems2.get(i).getSn(), inverterItems2.get(i));
            }
            Collections.sort(snLists2, new SNOrderComparator(true));
            for (int i = 0; i < snLists2.size(); i++) {
                Constant.mSlideInverterItems2.add(snMaps2.get(snLists2.get(i)));
            }
        }

        // Checks isOnline again on each stored item, because the maps hold item objects whose
        // flags change elsewhere: an SN filed online earlier that has since gone offline is left
        // out here.
        mSlideInverterItems.clear();
        for (int i = 0; i < Constant.mSlideInverterItems1.size(); i++) {
            if (Constant.mSlideInverterItems1.get(i).isOnline()) {
                mSlideInverterItems.add(Constant.mSlideInverterItems1.get(i));
            }
        }

        // An offline item is kept only if its IP equals modulesAdapter.getCurrentIP() and that IP
        // is non-empty; before the adapter exists, no offline item is added.
        for (int i = 0; i < Constant.mSlideInverterItems2.size(); i++) {
            if (!Constant.mSlideInverterItems2.get(i).isOnline() && modulesAdapter != null
                    && !modulesAdapter.getCurrentIP().isEmpty() && modulesAdapter.getCurrentIP().equals(Constant.mSlideInverterItems2.get(i).getIp())) {
                mSlideInverterItems.add(Constant.mSlideInverterItems2.get(i));
            }
        }

        return mSlideInverterItems;
    }

    /**
     * Resets all four tabs to the plain icon and grey text, then highlights the tab at index and
     * shows its title. An index outside 0 to 3 leaves every tab plain and the title unchanged.
     */
    private void setTabImage(int index) {
        homeImageView.setImageResource(R.drawable.tab_home);
        paramImageView.setImageResource(R.drawable.tab_param);
        energyImageView.setImageResource(R.drawable.tab_energy);
        helpImageView.setImageResource(R.drawable.tab_help);
        homeText.setTextColor(getResources().getColor(R.color.color_txt_b1b1b1));
        paramText.setTextColor(getResources().getColor(R.color.color_txt_b1b1b1));
        energyText.setTextColor(getResources().getColor(R.color.color_txt_b1b1b1));
        helpText.setTextColor(getResources().getColor(R.color.color_txt_b1b1b1));
        switch (index) {
            case 0:
                homeImageView.setImageResource(R.drawable.tab_home_sel);
                homeText.setTextColor(getResources().getColor(R.color.colorPrimary));
                setTitle(toolbarTitle[0]);
                break;
            case 1:
                paramImageView.setImageResource(R.drawable.tab_param_sel);
                paramText.setTextColor(getResources().getColor(R.color.colorPrimary));
                setTitle(toolbarTitle[1]);
                break;
            case 2:
                energyImageView.setImageResource(R.drawable.tab_energy_sel);
                energyText.setTextColor(getResources().getColor(R.color.colorPrimary));
                setTitle(toolbarTitle[2]);
                break;
            case 3:
                helpImageView.setImageResource(R.drawable.tab_help_sel);
                helpText.setTextColor(getResources().getColor(R.color.colorPrimary));
                setTitle(toolbarTitle[3]);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the views of activity_eseries into fields. It must run after setContentView and
     * before the other init steps, which all use these fields.
     */
    private void initViews() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        txtTitleSN = (TextView) findViewById(R.id.txt_title_sn);
        ///////////drawer layout//////////
        layoutDrawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        layoutLeftDrawer = (LinearLayout) this.findViewById(R.id.left_drawer_layout);
        modules = (ListView) findViewById(R.id.module_listView);
        modules.setDivider(new ColorDrawable(getResources().getColor(R.color.color_divider_4e4e4e)));
        modules.setDividerHeight(1);
        ////////////bottom tabs////////////
        homeLayout = (LinearLayout) findViewById(R.id.tab_home_layout);
        paramLayout = (LinearLayout) findViewById(R.id.tab_param_layout);
        energyLayout = (LinearLayout) findViewById(R.id.tab_energy_layout);
        helpLayout = (LinearLayout) findViewById(R.id.tab_help_layout);
        homeImageView = (ImageView) findViewById(R.id.tabhomeImage);
        paramImageView = (ImageView) findViewById(R.id.tabparamImage);
        energyImageView = (ImageView) findViewById(R.id.tabenergyImage);
        helpImageView = (ImageView) findViewById(R.id.tabhelpImage);
        homeText = (TextView) findViewById(R.id.tabhomeText);
        paramText = (TextView) findViewById(R.id.tabparamText);
        energyText = (TextView) findViewById(R.id.tabenergyText);
        helpText = (TextView) findViewById(R.id.tabhelpText);
        viewPager = (ViewPager) findViewById(R.id.viewPager1);
    }

    /**
     * Handles an SN reply for the inverter at currentIndex. The SN is the payload's (offset 31), kept
     * in Constant.search_SN: the poll may already have read the next inverter's SN into it. A new
     * drawer item keeps the payload as its ID info.
     */
    @Subscriber(tag = "sidemenuSN")
    public void updateListSN(byte[] data) {
        // Reads 16 bytes with the platform charset, so data must be at least 47 bytes long or this
        // throws.
        Constant.search_SN = new String(data, 31, 16);
        Log.d("获取SN成功 ====", "当前位置：" + currentIndex + ",IP：" + Constant.mReceiveInverterItems.get(currentIndex).getIp() + "===" + Constant.search_SN);
        // The reply is used only if no other received entry already carries this SN. Otherwise
        // nothing changes, and isSend stays set until a tick or an event clears it.
        if (snCanUpdate()) {
            // For an SN already in the drawer, isAddInverterItems marks that item online and
            // returns false, so only a first-seen SN gets a new item.
            if (isAddInverterItems()) {
                item = new InverterItem();
                item.setOnline(true);
                item.setSn(Constant.search_SN);
                item.setIp(Constant.mReceiveInverterItems.get(currentIndex).getIp());
                item.setInfoData(data);
                Constant.mSlideInverterItems.add(item);
            }
            Constant.slideInverterItems = sortInterverItems(Constant.mSlideInverterItems);
            modulesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when no drawer item has Constant.search_SN. When one does, it sets that item
     * online before returning false, so calling it also revives the matching item.
     */
    private boolean isAddInverterItems() {
        if (Constant.mSlideInverterItems != null && Constant.mSlideInverterItems.size() > 0) {
            for (int i = 0; i < Constant.mSlideInverterItems.size(); i++) {
                if (Constant.search_SN.equals(Constant.mSlideInverterItems.get(i).getSn())) {
                    Constant.mSlideInverterItems.get(i).setOnline(true);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false when an entry of Constant.mReceiveInverterItems other than the one at
     * currentIndex has the SN just read. Example: with entries X and Y and currentIndex 0, a reply
     * with SN Y is rejected, while SN X or a new SN is accepted.
     */
    private boolean snCanUpdate() {
        for (int i = 0; i < Constant.mReceiveInverterItems.size(); i++) {
            if (i != currentIndex) {
                if (Constant.mReceiveInverterItems.get(i).getSn().equals(Constant.search_SN)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores the data reply on the drawer item of the SN just read, where onItemClick later reads
     * it through getData.
     */
    @Subscriber(tag = "sidemenuData")
    public void updateListData(byte[] data) {
        if (dataCanUpdate()) {
            Constant.mReceiveInverterItems.get(currentIndex).setOnline(true);
            // Matches by the SN from the last SN reply, not by IP, so the data goes to every
            // drawer item carrying that SN.
            for (InverterItem slideItem : Constant.mSlideInverterItems) {
                if (slideItem.getSn().equals(Constant.search_SN)) {
                    slideItem.setData(data);
                }
            }
            Constant.slideInverterItems = sortInterverItems(Constant.mSlideInverterItems);
            modulesAdapter.notifyDataSetChanged();
            // Advancing before clearing isSend means the poller, once free, sends to the next
            // device instead of repeating this one.
            nextInverter();
            isSend = false;
        }
    }

    /**
     * Returns true on every path: inside the loop when an index equals currentIndex, and after the
     * loop otherwise.
     */
    private boolean dataCanUpdate() {
        for (int i = 0; i < Constant.mReceiveInverterItems.size(); i++) {
            if (i == currentIndex) {
                return true;
            }
        }
        return true;
    }

    /**
     * Called when SN collection fails. It clears isSend without moving currentIndex, so the poller
     * retries the same device on its next pass.
     */
    @Subscriber(tag = "reCollect")
    public void reCollect(String message) {

        Log.d("采集SN失败", "*********当前位置：" + currentIndex + "，IP：" + Constant.mReceiveInverterItems.get(currentIndex).getIp());
        isSend = false;
    }

    /**
     * Called when a search times out. Every drawer item with the polled device's IP goes offline,
     * and the list is rebuilt, dropping it unless it is the adapter's current IP. Polling then
     * moves to the next device before isSend is cleared.
     */
    @Subscriber(tag = "searchTimeOut")
    public void searchTimeOut(String message) {

        Log.d("采集SN超时", "*********当前位置：" + currentIndex + "，IP：" + Constant.mReceiveInverterItems.get(currentIndex).getIp());
        for (int i = 0; i < Constant.mSlideInverterItems.size(); i++) {

            if (Constant.mSlideInverterItems.get(i).getIp().equals(Constant.mReceiveInverterItems.get(currentIndex).getIp())) {
                Constant.mSlideInverterItems.get(i).setOnline(false);
            }
        }
        Constant.slideInverterItems = sortInterverItems(Constant.mSlideInverterItems);
        modulesAdapter.notifyDataSetChanged();
        nextInverter();
        isSend = false;
    }

    /**
     * Moves currentIndex to the next received entry, wrapping from the last one to 0, and resets
     * Constant.searchFailCount. Example: with 3 entries, 2 becomes 0 and 0 becomes 1; with 0 or 1
     * entries the index stays where it is.
     */
    private void nextInverter() {
        Constant.searchFailCount = 0;

        if (Constant.mReceiveInverterItems.size() > 1) {
            if (currentIndex == Constant.mReceiveInverterItems.size() - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            Log.d("轮训到下一台设备 ====", "当前位置：" + currentIndex + ",IP：" + Constant.mReceiveInverterItems.get(currentIndex).getIp());

        }
    }

    @Override
    protected void onResume() {
        // Lets the refresh thread tick again.
        isPaused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set first so both loops stop; pending refresh messages are then dropped and EventBus
        // deliveries end before the views go away.
        isDestroyed = true;
        mHandler.removeMessages(0);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the polling position; a value past the end of the current list is reset to 0 by
        // the polling thread's bounds check.
        currentIndex = savedInstanceState.getInt("currentIndex");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentIndex", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in two presses. The first shows a hint and records the time; a second
        // within 3000 ms sends the user home, stops DataCollectionService, finishes and ends the
        // process. Example: presses at 0 s and 2.5 s exit, while presses at 0 s and 4 s just show
        // the hint twice.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.exitapp), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                Intent Service = new Intent(this,
                        DataCollectionService.class);
                stopService(Service);
                finish();
                System.exit(0);
            }
            // Returns true in both branches so the system does not also handle the back press.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Switches the app to the chosen drawer device. Setting Constant.isStopSend halts the poller,
     * and the list is rebuilt before it is indexed by position. The chosen SN and IP go into
     * Constant as the active device. The bytes stored on the item by the SN and data replies are
     * then handed to DataCollectUtil on a background thread, where any exception is printed and
     * dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Log.d(TAG, "onItemClick: 点击了侧滑栏");
        layoutDrawer.closeDrawer(layoutLeftDrawer);
        Constant.isStopSend = true;
        Constant.slideInverterItems = sortInterverItems(Constant.mSlideInverterItems);
        Log.d("############0321==++：点击", "选择IP：" + Constant.slideInverterItems.get(position).getIp());
        Constant.CollectorFailCount = 1;
        Constant.reconnectionFlag = true;

        Constant.Inverter_sn = Constant.slideInverterItems.get(position).getSn();
        modulesAdapter.setSelectItem(position);
        Constant.TCP_SERVER_IP = Constant.slideInverterItems.get(position).getIp();
        Log.d(TAG, "onItemClick: " + Constant.Inverter_sn + "-------------" + Constant.TCP_SERVER_IP);

        Constant.isManual = true;

        // Captured before the thread starts, so a later rebuild of Constant.slideInverterItems
        // cannot change which item is read.
        final InverterItem selectedItem = Constant.slideInverterItems.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataCollectUtil.init(SeriesActivity.this);
                    DataCollectUtil.saveInventerData(selectedItem.getData());
                    DataCollectUtil.handleIDinfo(selectedItem.getInfoData());

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }).start();

        // Returns to the first page; when the page changes, onPageSelected updates the tab
        // highlight.
        viewPager.setCurrentItem(0);
    }


    /**
     * A tab click highlights the tab and switches to its page; the page change also reaches
     * onPageSelected, which sets the same highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home_layout:
                setTabImage(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_param_layout:
                setTabImage(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_energy_layout:
                setTabImage(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_help_layout:
                setTabImage(3);
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setTabImage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
