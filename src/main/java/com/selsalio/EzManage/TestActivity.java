/*
 * Hosts the main screen: four embedded activities shown as ViewPager pages with a matching bottom
 * tab bar, and a side drawer listing the inverters held in the shared
 * Constant.mReceiveInverterItems list. Two background threads drive polling. One loop asks
 * SimpleDataCollectUtil to collect from the inverter at currentIndex whenever no request is
 * pending. The other ticks every two seconds, posts a UI refresh and, after five ticks with no
 * answer, clears isSend so the request goes out again. EventBus subscribers fill in the row at
 * currentIndex, then move currentIndex on and clear isSend, so polling walks round the list;
 * tapping a row makes that inverter the active one in the Constant globals and loads its stored
 * data.
 */
package com.selsalio.EzManage;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.bp.BPTestActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.InverterModuleAdapter;
import com.selsalio.common.Module;
import com.selsalio.common.SimpleDataCollectUtil;
import com.selsalio.entity.InverterItem;
import com.selsalio.main.CloudLoginActivity;
import com.selsalio.main.HelpActivity;
import com.selsalio.main.HomeActivity;
import com.selsalio.main.ParamActivity;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as the drawer list's click listener (see onItemClick); tabs, pages and bus events are wired
 * through inner classes and subscriber methods.
 */
public class TestActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private ActionBarDrawerToggle mDrawerToggle;
    private InverterModuleAdapter modulesAdapter;
    private LinearLayout homeLayout, paramLayout, energyLayout, helpLayout;
    private TextView txtTitleSN, homeText, paramText, energyText, helpText;
    private ImageView homeImageView, paramImageView, energyImageView, helpImageView;
    private String[] toolbarTitle;
    private List<View> myViews;
    private Toolbar toolbar;
    private DrawerLayout layoutDrawer;
    private LinearLayout layoutLeftDrawer, tabLayout;
    private ViewPager viewPager;
    private Intent intent1, intent2, intent3, intent4;
    private LocalActivityManager activityManager;
    private LayoutInflater layoutInflater;
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 means the first
     * press always shows it.
     */
    private long exitTime = 0;
    private ListView modules;
    private List<InverterItem> mInverterItems = new ArrayList<>();
    /**
     * Set by onPause and cleared by onResume; while true the refresh thread stops counting timeout
     * ticks and posting UI refreshes.
     */
    private boolean isPaused = false;
    /**
     * True while a request to the inverter at currentIndex is waiting for an answer. Volatile: the
     * poll loop reads it without pausing, and the event handlers clear it from the main thread.
     */
    private volatile boolean isSend = false;
    /**
     * Number of two-second ticks since the last request went out; the poll loop resets it to 0 on
     * each send, and the refresh thread clears isSend once it reaches 5.
     */
    private volatile int searchTimeout = 0;
    /** Set in onDestroy. Both background loops end once it is true. */
    private volatile boolean isDestroyed = false;
    /**
     * Position in Constant.mReceiveInverterItems of the inverter being polled; every subscriber
     * writes into this row, nextInverter moves it on, and it is carried across recreation through
     * the saved instance state.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        // Registered before the threads start, so the subscribers are in place before the first
        // request is sent.
        EventBus.getDefault().register(this);
        // The manager is created and its create phase dispatched before initDatas, which starts
        // the four tab activities through it.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);
        // Order matters: initDatas needs the views found here and calls setSupportActionBar before
        // initEvents builds the drawer toggle, and the refresh thread starts only after initDatas
        // has built modulesAdapter, which every refresh message uses.
        initViews();
        initDatas();
        initEvents();
        startRefreshThread();
        coollectData();
        init();
    }

    /**
     * Poll loop that runs until onDestroy and keeps at most one request pending, using isSend as
     * the pending flag; with an empty list it sends nothing, otherwise it sends to the row at
     * currentIndex.
     */
    private void coollectData()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (!isDestroyed)
                {
                    Constant.mReceiveInverterItems.size();
                    if (Constant.mReceiveInverterItems.size() >= 1)
                    {
                        if (!isSend)
                        {
                            Constant.mReceiveInverterItems.get(currentIndex).getIp();
                            SimpleDataCollectUtil.startCoollect(TestActivity.this,Constant.mReceiveInverterItems.get(currentIndex).getIp());
                            // Set right after the send so later passes of the loop do not send
                            // again; only a subscriber or the refresh thread's timeout clears it.
                            isSend = true;
                            searchTimeout = 0;
                        }

                    }
                }
            }
        }).start();
    }

    /**
     * Timer loop: every 2000 ms, unless paused, counts one timeout tick and posts message 0 so the
     * main thread refreshes the title and list.
     */
    private void startRefreshThread()
    {
        // 开启更新界面线程
        Thread mThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (!isDestroyed)
                {
                    if (!isPaused)
                    {
                        searchTimeout++;
                        mHandler.sendEmptyMessage(0);
                        // Example: after a send resets the count to 0, five ticks with no reply,
                        // about ten seconds, bring it to 5; isSend is cleared and the poll loop
                        // resends to the same currentIndex, since nothing here advances it.
                        if (searchTimeout >= 5)
                        {
                            isSend = false;
                        }
                        try
                        {
                            Thread.sleep(2000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mThread.start(); // 开启线程
    }

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage may touch views.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Message 0 from the refresh thread: shows the active inverter's SN again,
                    // adds a row for any newly known module and redraws the list.
                    txtTitleSN.setText(Constant.Inverter_sn);
                    syncModules();
                    modulesAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The tab indexes 0 to 3 passed to the click listeners match the page order built in initDatas
     * and the order of toolbarTitle; the page listener keeps the tab highlight in step when the
     * user swipes.
     */
    private void initEvents()
    {
        mDrawerToggle = new ActionBarDrawerToggle(this, layoutDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawerToggle.syncState();
        layoutDrawer.addDrawerListener(mDrawerToggle);

        modules.setOnItemClickListener(this);
        homeLayout.setOnClickListener(new myOnClickListener(0));
        paramLayout.setOnClickListener(new myOnClickListener(1));
        energyLayout.setOnClickListener(new myOnClickListener(2));
        helpLayout.setOnClickListener(new myOnClickListener(3));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initDatas()
    {
        txtTitleSN.setText(Constant.Inverter_sn);
        toolbarTitle = new String[]{getResources().getString(R.string.solar_home),
                getResources().getString(R.string.solar_param), getResources().getString(R.string.solar_cloud),
                getResources().getString(R.string.solar_setting)};

        myViews = new ArrayList<>();
        // Each page is the decor view of an activity started inside activityManager under its own
        // id; the page order here is home, param, cloud login, help.
        intent1 = new Intent(this, HomeActivity.class);
                myViews.add(getView("homeActivity", intent1));
        intent2 = new Intent(this, ParamActivity.class);
                myViews.add(getView("ParamActivity", intent2));
        intent3 = new Intent(this, CloudLoginActivity.class);
                myViews.add(getView("EnergyActivity", intent3));
        intent4 = new Intent(this, HelpActivity.class);
                myViews.add(getView("HelpActivity", intent4));
        viewPager.setAdapter(new MyViewPagerAdapter(myViews));
        viewPager.setCurrentItem(0);
        setTabImage(0);
        // Placeholder rows are added before the adapter is created, so the drawer shows every
        // known module from the start.
        syncModules();
        // The adapter is given the shared list itself, so rows added later by syncModules or
        // changed by the subscribers appear after notifyDataSetChanged.
        modulesAdapter = new InverterModuleAdapter(this, Constant.mReceiveInverterItems);
        modules.setAdapter(modulesAdapter);
        setTitle(toolbarTitle[0]);
        // The toolbar becomes the action bar here; the two calls below configure it and need this
        // call first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds one placeholder row per module in MainApplication.mModules whose IP is not yet listed:
     * offline, SN "connecting...", and the IP used as both name and address. Listed modules are
     * left as they are, so repeated calls only add rows and never remove any; a null mModules adds
     * nothing.
     */
    private void syncModules()
    {
        if (MainApplication.mModules != null)
        {
            for (int i = 0; i < MainApplication.mModules.size(); i++)
            {
                Module moudle = MainApplication.mModules.get(i);
                if (containsItem(MainApplication.mModules.get(i)) == -1)
                {
                    InverterItem item = new InverterItem();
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
     * Returns the index of the first row whose IP equals the module's IP, or -1 if none does; e.g.
     * rows with IPs A and B and a module with IP B give 1.
     */
    private int containsItem(Module item)
    {
        Constant.mReceiveInverterItems.size();
        for (int i = 0; i < Constant.mReceiveInverterItems.size(); i++)
        {
            Constant.mReceiveInverterItems.get(i).getIp();
            item.getIp();
            if (Constant.mReceiveInverterItems.get(i).getIp().equals(item.getIp()))
            {
                return i;
            }
        }
        return -1;
    }

    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtTitleSN = (TextView) findViewById(R.id.txt_title_sn);
        layoutDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        layoutLeftDrawer = (LinearLayout) findViewById(R.id.left_drawer_layout);
        modules = (ListView) findViewById(R.id.module_listView);
        modules.setDivider(new ColorDrawable(getResources().getColor(R.color.color_divider_4e4e4e)));
        modules.setDividerHeight(1);
        homeLayout = (LinearLayout) findViewById(R.id.tab_home_layout);
        paramLayout = (LinearLayout) findViewById(R.id.tab_param_layout);
        energyLayout = (LinearLayout) findViewById(R.id.tab_energy_layout);
        helpLayout = (LinearLayout) findViewById(R.id.tab_help_layout);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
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

    private void init()
    {
        layoutInflater = getLayoutInflater();
    }

    /**
     * Starts the embedded activity under the given id and returns its window's decor view, which
     * becomes one pager page.
     */
    private View getView(String id, Intent intent)
    {
        return activityManager.startActivity(id, intent).getDecorView();
    }

    /**
     * Bound to one tab index; a click highlights that tab and shows the page with the same index.
     */
    public class myOnClickListener implements View.OnClickListener
    {
        private int index = 0;

        public myOnClickListener(int i)
        {
            index = i;
        }

        @Override
        public void onClick(View v)
        {
            setTabImage(index);
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Only page selection is handled: it highlights the tab and title of the page shown after a
     * swipe or a setCurrentItem call.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position)
        {
            setTabImage(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
        layoutDrawer.closeDrawer(layoutLeftDrawer);
        // Clears the work-mode string and collector fail count, then makes the clicked row the
        // active inverter: its SN, its IP as the TCP server address, and the manual flag set.
        Constant.REL_strworkMode="";
        Constant.CollectorFailCount = 1;
        Constant.Inverter_sn = Constant.mReceiveInverterItems.get(position).getSn();
        modulesAdapter.setSelectItem(position);
        Constant.TCP_SERVER_IP = Constant.mReceiveInverterItems.get(position).getIp();
        Constant.isManual = true;
        // The clicked row's stored readings and info bytes are handed to DataCollectUtil off the
        // main thread; any exception is printed and the screen stays as it is.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    DataCollectUtil.init(TestActivity.this);
                    DataCollectUtil.saveInventerData(Constant.mReceiveInverterItems.get(position).getData());
                    DataCollectUtil.handleIDinfo(Constant.mReceiveInverterItems.get(position).getInfoData());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
        // Waits 1000 ms, without holding the UI thread, before deciding whether to switch screens.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Switches to BPTestActivity only when the row's SN contains "BPU" and the
                // ListView's own selected position, not the adapter's setSelectItem mark, differs
                // from the clicked one; finishing here then runs onDestroy, which stops both
                // loops.
                if(modules.getSelectedItemPosition() != position && Constant.mReceiveInverterItems.get(position).getSn().contains("BPU"))
                {
                    startActivity(new Intent(TestActivity.this, BPTestActivity.class));
                    finish();
                }
            }
        }, 1000);
    }


    /**
     * Resets all four tabs to the plain icon and grey text, then marks the one at tabIndex and
     * shows its title; an index outside 0 to 3 leaves every tab plain and the title unchanged.
     */
    private void setTabImage(int tabIndex)
    {
        homeImageView.setImageResource(R.drawable.tab_home);
        paramImageView.setImageResource(R.drawable.tab_param);
        energyImageView.setImageResource(R.drawable.tab_energy);
        helpImageView.setImageResource(R.drawable.tab_help);
        homeText.setTextColor(getResources().getColor(R.color.color_txt_b1b1b1));
        paramText.setTextColor(getResources().getColor(R.color.color_txt_b1b1b1));
        energyText.setTextColor(getResources().getColor(R.color.color_txt_b1b1b1));
        helpText.setTextColor(getResources().getColor(R.color.color_txt_b1b1b1));
        switch (tabIndex)
        {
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
        }
    }

    /**
     * Stores the searched SN and the info bytes in the current row unless another row already
     * holds that SN; it neither advances currentIndex nor clears isSend, which is left to the data
     * and timeout events.
     */
    @Subscriber(tag = "sidemenuSN")
    public void updateListSN(byte[] data)
    {
        if (snCanUpdate())
        {
            Constant.mReceiveInverterItems.get(currentIndex).setSn(Constant.search_SN);
            Constant.mReceiveInverterItems.get(currentIndex).setInfoData(data);
            modulesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the current row online, stores its readings and moves polling to the next inverter.
     */
    @Subscriber(tag = "sidemenuData")
    public void updateListData(byte[] data)
    {
        if(dataCanUpdate())
        {
            Constant.mReceiveInverterItems.get(currentIndex).setOnline(true);
            Constant.mReceiveInverterItems.get(currentIndex).setData(data);
            modulesAdapter.notifyDataSetChanged();
            // currentIndex is advanced before isSend is cleared: the poll thread sends as soon as
            // it sees isSend false, and clearing it first could let it send again to the row that
            // just answered.
            nextInverter();
            isSend = false;
        }
    }

    /**
     * Clears the pending flag without moving currentIndex, so the poll loop sends again to the
     * same inverter.
     */
    @Subscriber(tag = "reCollect")
    public void reCollect(String message)
    {
        isSend = false;
    }

    /**
     * Moves currentIndex one row on and wraps after the last one: with 3 rows, index 2 goes to 0;
     * with one row or none it stays put. Constant.searchFailCount is reset on each call.
     */
    private void nextInverter()
    {
        Constant.searchFailCount = 0;
        if(Constant.mReceiveInverterItems.size() > 1)
        {
            if (currentIndex == Constant.mReceiveInverterItems.size() - 1)
            {
                currentIndex = 0;
            }
            else
            {
                currentIndex += 1;
            }
        }
    }

    /**
     * Returns false if any row other than currentIndex already has an SN equal to
     * Constant.search_SN; e.g. row 0 holding that SN blocks row 1 from taking it, so one SN never
     * ends up on two rows this way.
     */
    private boolean snCanUpdate()
    {
        for(int i = 0; i < Constant.mReceiveInverterItems.size(); i++)
        {
            if(i == currentIndex)
                continue;
            Constant.mReceiveInverterItems.get(i).getSn();
            if(Constant.mReceiveInverterItems.get(i).getSn().equals(Constant.search_SN))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The loop skips currentIndex and has no other body, so the result is true for any list.
     */
    private boolean dataCanUpdate()
    {
        for(int i = 0; i < Constant.mReceiveInverterItems.size(); i++)
        {
            if(i == currentIndex)
                continue;
        }
        return true;
    }


    /**
     * The current inverter did not answer: its row is marked offline and polling moves on, with
     * the same advance-then-clear order as updateListData.
     */
    @Subscriber(tag = "searchTimeOut")
    public void searchTimeOut(String message)
    {
        Constant.mReceiveInverterItems.get(currentIndex).setOnline(false);
        nextInverter();
        isSend = false;
    }

    @Override
    protected void onResume()
    {
        isPaused = false;
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Set first so both background loops stop; unregistering then ends bus events, and
        // removing all handler work drops pending refresh messages and the delayed BPTestActivity
        // check from onItemClick.
        isDestroyed = true;
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The tab activities end with this screen. Not on a recreation: CloudLoginActivity
        // finishes its host from its onDestroy, which would close the new screen too.
        if (activityManager != null && isFinishing())
        {
            activityManager.dispatchDestroy(true);
        }

        if (myViews != null)
        {
            myViews.clear();
        }
        if (myViews != null)
        {
        }
        if (intent1 == null)
        {
            intent1 = null;
        }
        if (intent2 == null)
        {
            intent2 = null;
        }
        if (intent3 == null)
        {
            intent3 = null;
        }
        if (intent4 == null)
        {
            intent4 = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Only the polled row index is restored; the inverter list itself lives in Constant, not
        // in the bundle.
        currentIndex = savedInstanceState.getInt("currentIndex");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("currentIndex", currentIndex);//存入当前选中的item position
        super.onSaveInstanceState(outState);
    }

    /**
     * Serves a fixed list of prebuilt views; each view is its own key, so isViewFromObject is an
     * identity test.
     */
    public class MyViewPagerAdapter extends PagerAdapter
    {
        private List<View> mList;

        public MyViewPagerAdapter(List<View> list)
        {
            this.mList = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(mList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the kept view to the container instead of building one, so a page removed by
            // destroyItem and shown again reuses the same View object.
            container.addView(mList.get(position), 0);
            return mList.get(position);
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
    }

    /**
     * Back must be pressed twice within 3000 ms to leave; the first press shows a toast and
     * records the time. Example: presses at t and t+2000 exit, while a second press at t+4000
     * shows the toast again and restarts the timer.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if ((System.currentTimeMillis() - exitTime) > 3000)
            {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.exitapp),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                exitTime = System.currentTimeMillis();
            }
            else
            {
                // Leaving sends the user to the home screen, stops DataCollectionService, finishes
                // this screen and then ends the process with System.exit(0).
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                Intent Service = new Intent(this, DataCollectionService.class);
                stopService(Service);
                finish();
                System.exit(0);
            }
            return true;
        }
        else
        {
            // Other keys, and back events that are not key-downs, keep the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
