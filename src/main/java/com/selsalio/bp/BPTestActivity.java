/*
 * Hosts four tab screens and a side drawer that lists inverters and polls them one at a time. Each
 * tab is a child activity run by a LocalActivityManager; its window view becomes one page of the
 * ViewPager, and the tab buttons and page swipes keep the same highlight. The drawer list is
 * backed by the shared Constant.mReceiveInverterItems, which syncModules fills with placeholders
 * from MainApplication.mModules. A collection thread sends a request for the item at currentIndex
 * whenever isSend is false. Event-bus results, timeout events or the 2 s refresh ticks then clear
 * isSend and move the index round-robin.
 */
package com.selsalio.bp;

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

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.EzManage.SeriesActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.InverterModuleAdapter;
import com.selsalio.common.Module;
import com.selsalio.common.SimpleDataCollectUtil;
import com.selsalio.entity.InverterItem;
import com.selsalio.main.CloudLoginActivity;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BPTestActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private LocalActivityManager activityManager;
	private LinearLayout tabLayout;
	private LinearLayout homeLayout;
	private LinearLayout paramLayout;
	private LinearLayout energyLayout;
	private LinearLayout helpLayout;
	private ImageView homeImageView, paramImageView, energyImageView,helpImageView;
	private TextView homeText,paramText,energyText,helpText;
	private ViewPager viewPager;
	private String[] toolbarTitle;
	private List<View> myViews; 
	private Toolbar toolbar;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout layoutDrawer;
	private LinearLayout layoutLeftDrawer;
	private ListView modules;
	private LayoutInflater layoutInflater;
	private InverterModuleAdapter modulesAdapter;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0; 
	private List<InverterItem> mInverterItems=new ArrayList<InverterItem>();
	private TextView txtTitleSN;
	/**
	 * Number of 2 s refresh ticks since the last request was sent; the collection thread resets
	 * it, and at 5 (about 10 s) isSend is released.
	 */
	private volatile int searchTimeout = 0;
	/**
	 * Index into Constant.mReceiveInverterItems of the item being polled; it is kept across
	 * recreation through the saved state.
	 */
	private int currentIndex = 0;
	private boolean isPaused = false;
	/**
	 * True while a request for the current item is outstanding; the collection thread sends
	 * nothing new until it is cleared.
	 */
	private volatile boolean isSend = false;
	/** Set in onDestroy. Both background loops end once it is true. */
	private volatile boolean isDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test_layout);
		EventBus.getDefault().register(this);
		this.activityManager = new LocalActivityManager(this, true);
        // The manager must be created before initDatas, because getView starts the tab activities
        // through it.
        this.activityManager.dispatchCreate(savedInstanceState);
		initViews();
		// initDatas must run before startRefreshThread, because handler message 0 calls
		// modulesAdapter, which initDatas creates.
		initDatas();
		initEvents();
		startRefreshThread();
		coollectData();
		init();
	}

	/**
	 * Starts a thread that keeps checking the shared list and sends one collection request for the
	 * current item whenever nothing is outstanding.
	 */
	private void coollectData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(!isDestroyed)
				{
					Constant.mReceiveInverterItems.size();
					// An empty list or a pending request means nothing is sent; the loop goes
					// straight back to checking, without waiting.
					if(Constant.mReceiveInverterItems.size()<1||isSend)
						continue;
					Constant.mReceiveInverterItems.get(currentIndex).getIp();
					SimpleDataCollectUtil.startCoollect(BPTestActivity.this,Constant.mReceiveInverterItems.get(currentIndex).getIp());
					// Marks the request as pending and restarts the tick count, so the item gets
					// about 10 s before the refresh thread allows a new request.
					isSend=true;
					searchTimeout=0;
				}

			}
		}).start();

	}
	/**
	 * Created while the activity is constructed, so it runs on the main thread; the refresh
	 * thread's messages can therefore update views here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Each tick refreshes the title SN, adds placeholders for newly known modules and
				// redraws the drawer list.
				case 0:
					txtTitleSN.setText(Constant.Inverter_sn);
					syncModules();
					modulesAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		};
	};
	/**
	 * Starts a thread that ticks every 2 s until destroy, driving the UI refresh and the request
	 * timeout.
	 */
	private void startRefreshThread() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isDestroyed) {
					// While paused, the thread neither counts ticks nor posts refreshes, so the
					// timeout does not advance in the background.
					if (!isPaused) {
						searchTimeout++;
						mHandler.sendEmptyMessage(0);
						// For example, a request sent at tick 0 is released on the fifth tick, so
						// the collection thread can retry the same item even if no result or
						// timeout event came.
						if(searchTimeout>=5)
						{
							isSend=false;
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		mThread.start();
	}


	private void initEvents() {
		//初始化控制Drawerlayout的开关
        mDrawerToggle = new ActionBarDrawerToggle(this,layoutDrawer,toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
        	@Override
        	public void onDrawerOpened(View drawerView) {
        		super.onDrawerOpened(drawerView);
        	}
        	
        	@Override
        	public void onDrawerClosed(View drawerView) {   
        		super.onDrawerClosed(drawerView);   
        	}
        };
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
        //设置菜单打开关闭监听
        layoutDrawer.addDrawerListener(mDrawerToggle);
        //modules list的注册监听事件
        this.modules.setOnItemClickListener(this);
        
        // Tab indices 0 to 3 must match the page order built in initDatas and the order of
        // toolbarTitle.
        this.homeLayout.setOnClickListener(new myOnClickListener(0));
        this.paramLayout.setOnClickListener(new myOnClickListener(1));
        this.energyLayout.setOnClickListener(new myOnClickListener(2));
        this.helpLayout.setOnClickListener(new myOnClickListener(3));
        //头部tab的注册监听事件，
        this.viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initDatas() {
		txtTitleSN.setText(Constant.Inverter_sn);
		this.toolbarTitle = new String[]{this.getResources().getString(R.string.solar_home), this.getResources().getString(R.string.solar_param), this.getResources().getString(R.string.solar_cloud), this.getResources().getString(R.string.solar_setting)
		};
		
		// Pages are added in tab order: home, parameters, cloud login, help.
		this.myViews = new ArrayList<View>();
		
		Intent intent = new Intent(this, BPHomeActivity.class);  
		this.myViews.add(this.getView("homeActivity", intent)); 
        
		Intent intent2 = new Intent(this, BPParamActivity.class);  
		this.myViews.add(this.getView("ParamActivity", intent2)); 
		
		Intent intent3 = new Intent(this, CloudLoginActivity.class);
		this.myViews.add(this.getView("EnergyActivity", intent3)); 
		
		Intent intent4 = new Intent(this, BPHelpActivity.class); 
		this.myViews.add(this.getView("HelpActivity", intent4)); 
		
		//给viewPager进行数据的适配
		MyViewPagerAdapter viewPageradapter = new MyViewPagerAdapter(this.myViews);
		viewPager.setAdapter(viewPageradapter);
		viewPager.setCurrentItem(0);
		setTabImage(0);//初始设置tab为home选中状态
		//同步模块列表并初始化modulesAdapter
		syncModules();
		// The adapter works on the shared list itself, so items added by syncModules or changed by
		// the subscribers appear after notifyDataSetChanged.
		modulesAdapter = new InverterModuleAdapter(this, Constant.mReceiveInverterItems);
		modules.setAdapter(modulesAdapter);
		setTitle(this.toolbarTitle[0]);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Appends one offline placeholder, labelled by its IP, for each module whose IP is not yet in
	 * the shared list; existing items keep their state, and a null module list is ignored.
	 */
	private void syncModules() {
		if(MainApplication.mModules==null)
			return;
		for(int i=0;i<MainApplication.mModules.size();i++)
		{

			Module item=  MainApplication.mModules.get(i);
			// Matching is by IP only, so a module listed twice with the same IP gets one entry.
			if(containsItem(MainApplication.mModules.get(i))==-1)
			{
				InverterItem inverterItem=new InverterItem();
				inverterItem.setOnline(false);
				inverterItem.setSn("connecting...");
				inverterItem.setName(MainApplication.mModules.get(i).getIp());
				inverterItem.setIp(MainApplication.mModules.get(i).getIp());
				Constant.mReceiveInverterItems.add(inverterItem);

			}
		}

	}
	/**
	 * Linear search by IP equality; returns the first matching index, or -1 when none matches.
	 */
	private int containsItem(Module item)
	{
		for(int i=0;i<Constant.mReceiveInverterItems.size();i++)
		{
			if(Constant.mReceiveInverterItems.get(i).getIp().equals(item.getIp()))
			{
				return i;
			}
		}

		return -1;
	}
	private void initViews() {
		//初始化toolbar
		toolbar= (Toolbar) findViewById(R.id.toolbar);
		txtTitleSN= (TextView) findViewById(R.id.txt_title_sn);
	    //获取Drawerlayout界面控件
		layoutDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		layoutLeftDrawer = (LinearLayout) findViewById(R.id.left_drawer_layout);
		this.modules =(ListView) findViewById(R.id.module_listView);
		this.modules.setDivider(new ColorDrawable(this.getResources().getColor(R.color.color_divider_4e4e4e)));
		this.modules.setDividerHeight(1);
		
		this.homeLayout = (LinearLayout) findViewById(R.id.tab_home_layout);
		this.paramLayout = (LinearLayout) findViewById(R.id.tab_param_layout);
		this.energyLayout = (LinearLayout) findViewById(R.id.tab_energy_layout);
		this.helpLayout = (LinearLayout) findViewById(R.id.tab_help_layout);
		this.tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		
		this.homeImageView = (ImageView) findViewById(R.id.tabhomeImage);
		this.paramImageView = (ImageView) findViewById(R.id.tabparamImage);
		this.energyImageView = (ImageView) findViewById(R.id.tabenergyImage);
		this.helpImageView = (ImageView) findViewById(R.id.tabhelpImage);
		
		this.homeText = (TextView) findViewById(R.id.tabhomeText);
		this.paramText = (TextView) findViewById(R.id.tabparamText);
		this.energyText = (TextView) findViewById(R.id.tabenergyText);
		this.helpText = (TextView) findViewById(R.id.tabhelpText);
		this.viewPager = (ViewPager) findViewById(R.id.viewPager1);
	}

	private void init() {
		this.layoutInflater = this.getLayoutInflater();
	}

	/**
	 * Starts or resumes the child activity registered under id and returns its decor view, which
	 * serves as a pager page.
	 */
	@SuppressWarnings("deprecation")
	private View getView(String  id,Intent intent){  
		return this.activityManager.startActivity(id, intent).getDecorView();  
	}

	/**
	 * Pages are built once in advance; this adapter only attaches and detaches those same view
	 * objects, and each view also acts as its own page key.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		private List<View> mList;
		public MyViewPagerAdapter(List<View> list){
			this.mList=list;
		}
		//销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position,
                                Object object) {
			container.removeView(this.mList.get(position));
		}
		//初始化position位置的界面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The returned view is the page key, which is why isViewFromObject can compare by
			// identity.
			container.addView(this.mList.get(position),0);
			return this.mList.get(position);
		}
		//获得当前界面数
		@Override
		public int getCount() {
			return this.mList.size();
		}
		//判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}
	} 

	/**
	 * Makes the tapped inverter the active one by updating the shared connection fields, then
	 * rebuilds its stored readings off the UI thread.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		this.layoutDrawer.closeDrawer(this.layoutLeftDrawer);
		// The mode string is cleared and the fail count set to 1 before the new target IP and SN
		// are taken.
		Constant.REL_strworkMode = "";
		Constant.CollectorFailCount=1;
		Constant.Inverter_sn = Constant.mReceiveInverterItems.get(position).getSn();
		this.modulesAdapter.setSelectItem(position);
		Constant.TCP_SERVER_IP = Constant.mReceiveInverterItems.get(position).getIp();
		Constant.isManual=true;

		// 启用线程进行数据处理
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The stored raw readings and info bytes of the tapped item are reprocessed
					// here, so the screens can show it without a new request.
					DataCollectUtil.init(BPTestActivity.this);
					DataCollectUtil.saveInventerData(Constant.mReceiveInverterItems.get(position).getData());
					DataCollectUtil.handleIDinfo(Constant.mReceiveInverterItems.get(position).getInfoData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Waits 1000 ms, without holding the UI thread, before deciding whether to switch screens.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 如果选中的模块和当前模块不同而且SN包含ESU或EMU，跳转到SeriesActivity
				if (modules.getSelectedItemPosition() != position) {
					if (Constant.mReceiveInverterItems.get(position).getSn().contains("ESU")
					|| Constant.mReceiveInverterItems.get(position).getSn().contains("EMU")) {
					startActivity(new Intent(BPTestActivity.this, SeriesActivity.class));
					finish();}
				}
			}
		}, 1000);
	}

	/**
	 * Resets all four tabs to the unselected icon and grey text, then highlights the one at index
	 * and sets its title; any index outside 0 to 3 leaves every tab unselected.
	 */
	private void setTabImage(int index) {
		this.homeImageView.setImageResource(R.drawable.tab_home);
		this.paramImageView.setImageResource(R.drawable.tab_param);
		this.energyImageView.setImageResource(R.drawable.tab_energy);
		this.helpImageView.setImageResource(R.drawable.tab_help);		

		this.homeText.setTextColor(this.getResources().getColor(R.color.color_txt_b1b1b1));
		this.paramText.setTextColor(this.getResources().getColor(R.color.color_txt_b1b1b1));
		this.energyText.setTextColor(this.getResources().getColor(R.color.color_txt_b1b1b1));
		this.helpText.setTextColor(this.getResources().getColor(R.color.color_txt_b1b1b1));
		switch (index) {
		case 0:
			this.homeImageView.setImageResource(R.drawable.tab_home_sel);
			this.homeText.setTextColor(this.getResources().getColor(R.color.colorPrimary));
			this.setTitle(this.toolbarTitle[0]);
			break;
		case 1:
			this.paramImageView.setImageResource(R.drawable.tab_param_sel);
			this.paramText.setTextColor(this.getResources().getColor(R.color.colorPrimary));
			this.setTitle(this.toolbarTitle[1]);
			break;
		case 2:
			this.energyImageView.setImageResource(R.drawable.tab_energy_sel);
			this.energyText.setTextColor(this.getResources().getColor(R.color.colorPrimary));
			this.setTitle(this.toolbarTitle[2]);
			break;
		case 3:
			this.helpImageView.setImageResource(R.drawable.tab_help_sel);
			this.helpText.setTextColor(this.getResources().getColor(R.color.colorPrimary));
			this.setTitle(this.toolbarTitle[3]);
			break;
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int position) {
	        setTabImage(position);
        }
	}
	
	/**
	 * Tab button listener holding its fixed page index; a tap highlights the tab and moves the
	 * pager there.
	 */
	public class myOnClickListener implements View.OnClickListener{
		private int index = 0;
		
		public myOnClickListener(int tabIndex){
			this.index = tabIndex;
		}
		@Override
		public void onClick(View v) {       
	        setTabImage(index);
	        viewPager.setCurrentItem(index);
		}
	}



	/**
	 * Applies the searched SN and info bytes to the current item, unless another item already has
	 * that SN; it does not advance or release the request, because the data event does.
	 */
	@org.simple.eventbus.Subscriber(tag = "sidemenuSN")
	public void updateListSN(byte[] data) {
		if (snCanUpdate()) {
			Constant.mReceiveInverterItems.get(currentIndex).setSn(Constant.search_SN);
			Constant.mReceiveInverterItems.get(currentIndex).setInfoData(data);
			modulesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the current item online, stores its data and moves on to the next item.
	 */
	@Subscriber(tag = "sidemenuData")
	public void updateListData(byte[] data) {
		if (dataCanUpdate()) {
			Constant.mReceiveInverterItems.get(currentIndex).setOnline(true);
			Constant.mReceiveInverterItems.get(currentIndex).setData(data);
			modulesAdapter.notifyDataSetChanged();
			// The index is advanced before isSend is released, so the collection thread, once it
			// sees isSend false, reads the new index.
			nextInverter();
			isSend = false;
		}
	}


	/**
	 * Releases the pending flag so the collection thread sends the current item's request again.
	 */
	@Subscriber(tag = "reCollect")
	public void reCollect(String message) {

		isSend = false;
	}

	/**
	 * Round-robin step that also resets the search fail count; with three items the index goes 2
	 * to 0, and with one item it stays at 0.
	 */
	private void nextInverter() {
		Constant.searchFailCount = 0;
		if (Constant.mReceiveInverterItems.size() > 1) {

			if (currentIndex == Constant.mReceiveInverterItems.size()-1) {
				currentIndex = 0;
			}else{
				currentIndex++;
			}
		}
	}
	/**
	 * Returns false when any item other than the current one already holds Constant.search_SN, so
	 * two items never get the same SN this way. For example, if item 0 has SN X and the current
	 * index is 1, a search result of X is rejected.
	 */
	private boolean snCanUpdate() {
		for (int i = 0; i < Constant.mReceiveInverterItems.size(); i++) {
			if (i != currentIndex) {
				Constant.mReceiveInverterItems.get(i).getSn();
				if (Constant.mReceiveInverterItems.get(i).getSn().equals(Constant.search_SN)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * The loop has no effect, so this returns true for any list and updateListData always applies
	 * the data.
	 */
	private boolean dataCanUpdate() {
		for (int i = 0; i < Constant.mReceiveInverterItems.size(); i++) {
			if (i == currentIndex){
			}
		}
		return true;
	}


	/**
	 * Marks the current item offline, then skips to the next one and releases the request so
	 * polling continues.
	 */
	@org.simple.eventbus.Subscriber(tag = "searchTimeOut")
	public void searchTimeOut(String message) {
		Constant.mReceiveInverterItems.get(currentIndex).setOnline(false);
		nextInverter();
		isSend = false;
	}


	@Override
	protected void onResume() {
		this.isPaused = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		EventBus.getDefault().unregister(this);
		// Drops pending refresh messages and the delayed screen switch from onItemClick, so they
		// do not run against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		// The tab activities end with this screen. Not on a recreation: CloudLoginActivity finishes
		// its host from its onDestroy, which would close the new screen too.
		if (isFinishing()) {
			activityManager.dispatchDestroy(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		this.isPaused = true;
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the polled index saved by onSaveInstanceState; getInt gives 0 if the key is
		// missing.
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
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two presses within 3000 ms exit. For example, a press at t=10000 shows the toast and
			// records the time; a press at t=11500 is 1500 ms later and exits.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast toast = Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.exitapp), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				// The home screen is brought up and the collection service is stopped before the
				// process is ended.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				Intent Service = new Intent(this,DataCollectionService.class);
				stopService(Service);
				finish();
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
