/*
 * Shows the top-level parameter menu of five rows (PV, Grid, Inverter, Battery, Load) and opens
 * the matching detail screen when a row is tapped. On creation it starts a background thread that
 * calls DataCollectUtil.GetIDInfo. Before a detail screen opens, the matching static
 * Refresh...Param method starts a thread that sleeps 2 s and sends a message whose what is Refresh
 * to that category's static handler, looping while the category's static flag is true. A new
 * thread is only made while its static field is null. Back is handled as double-press-to-exit,
 * which also stops DataCollectionService.
 */
package com.selsalio.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.ItemAdapter;
import com.selsalio.param.BatteryParamActivity;
import com.selsalio.param.GridParamActivity;
import com.selsalio.param.InverterParamActivity;
import com.selsalio.param.LoadParamActivity;
import com.selsalio.param.PvParamActivity;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.HashMap;

public class ParamActivity extends AppCompatActivity {


	/** 图片资源 */
	private int [] tabImage  = new int[]{ R.drawable.pv,R.drawable.grid,R.drawable.inverter,R.drawable.battery,R.drawable.load};
	/** 二级页面列表项内容 */
	private ListView mListView;
	private ItemAdapter simpleAdapter;
	/**记录双击返回键退出*/
	private long exitTime = 0;

	/**
	 * Value put in Message.what by every refresh thread, so a receiving handler can tell these
	 * periodic ticks apart from its other messages.
	 */
	private static final int Refresh = 2;

	/** Battery/PV参数刷新 */
	public static Handler refreshBatteryhandler = new Handler();
	public static Handler refreshPvhandler = new Handler();
	/** Grid参数刷新 */
	public static Handler refreshGridhandler = new Handler();
	/** Load参数刷新 */
	public static Handler refreshLoadhandler = new Handler();
	/** Inverter参数刷新 */
	public static Handler refreshInverterhandler = new Handler();
	/** 一级页面信息获取 */
	private Thread getInfoThread = null;


	/** 刷新PV线程标志位 */
	public static boolean refreshPvFlag = false;
	/** 刷新Battery线程标志位 */
	public static boolean refreshBatteryFlag = false;
	/** 刷新Grid线程标志位 */
	public static boolean refreshGridFlag = false;
	/** 刷新Load线程标志位 */
	public static boolean refreshLoadFlag = false;
	/** 刷新Inverter线程标志位 */
	public static boolean refreshInverterFlag = false;

	/**
	 * One map per menu row, holding the icon resource under "image" and the label under
	 * "imageText"; cleared in onCreate so a recreated activity does not end up with ten rows.
	 */
	private ArrayList<HashMap<String,Object>> arrayList = new ArrayList<>();



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_main_listview_layout);
		String [] tabText = new String []{getResources().getString(R.string.tv_pv),getResources().getString(R.string.tv_grid),getResources().getString(R.string.tv_inverter),
				getResources().getString(R.string.tv_battery),getResources().getString(R.string.tv_load) };

		mListView = (ListView) findViewById(R.id.common_main_listview);

		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_divider_dddddd)));
		mListView.setDividerHeight(1);

		// Runs before the list is built; the read happens on a worker thread, so the menu appears
		// without waiting for it.
		GetInverterInfo();
		arrayList.clear();
		// Fixed at 5 because tabImage and tabText both have five entries; a larger bound would
		// throw ArrayIndexOutOfBoundsException.
		for(int i=0;i<5;i++){
			HashMap<String,Object> hashMap = new HashMap<>();
			hashMap.put("image", tabImage[i]);
			hashMap.put("imageText", tabText[i]);
			arrayList.add(hashMap);

		}

		simpleAdapter = new ItemAdapter(this,arrayList);
		mListView.setAdapter(simpleAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = null;
				// Adding 1 turns the zero-based position into case numbers 1 to 5, e.g. tapping
				// the third row (position 2) hits case 3 and opens the inverter screen. The
				// refresh thread is started before the activity so ticks are already flowing when
				// the detail screen comes up.
				switch (position+1) {
					case 1:
						RefreshPvParam();
						intent = new Intent(ParamActivity.this, PvParamActivity.class);
						startActivity(intent);
						break;
					case 2:
						RefreshGridParam();
						intent = new Intent(ParamActivity.this, GridParamActivity.class);
						startActivity(intent);
						break;
					case 3:
						RefreshInverterParam();
						intent = new Intent(ParamActivity.this, InverterParamActivity.class);
						startActivity(intent);
						break;
					case 4:
						RefreshBatteryParam();
						intent = new Intent(ParamActivity.this, BatteryParamActivity.class);
						startActivity(intent);
						break;
					case 5:
						RefreshLoadParam();
						intent = new Intent(ParamActivity.this, LoadParamActivity.class);
						startActivity(intent);

						break;
					default:
						break;

				}

			}

		});

	}


	/**
	 * Makes the ID read at most once per activity instance: the null check skips it if the thread
	 * already exists. If the first GetIDInfo call returns false it is tried exactly once more, and
	 * the second result is ignored.
	 */
	private void GetInverterInfo() {
		if (null == getInfoThread) {
			getInfoThread = new Thread(new Runnable() {
				public void run() {
					// 读取参数
					if (!DataCollectUtil.GetIDInfo()) {
						DataCollectUtil.GetIDInfo();
					}
				}
			});
			getInfoThread.start();
		}
	}

	/**
	 * Sets the flag before starting the thread, so the loop's first check sees true. Because the
	 * thread field is static, a second tap on PV, even from a new ParamActivity, starts nothing
	 * while refreshPvThread is non-null.
	 */
	private static void RefreshPvParam() {
		if (null == refreshPvThread) {
			refreshPvFlag = true;
			refreshPvThread = new Thread(new Runnable() {
				public void run() {
					// Each pass sleeps first and then sends, so the first tick reaches
					// refreshPvhandler about 2 s after the thread starts, then roughly every 2 s
					// after that.
					while (refreshPvFlag) {
						try {
							Thread.sleep(2000);
							Message message = new Message();
							message.what = Refresh;
							//发送消息
							refreshPvhandler.sendMessage(message);

						} catch (InterruptedException e) {
							// An interrupt only logs and the loop continues, so the thread ends
							// only when refreshPvFlag becomes false.
							Log.e("ParamActivity", e.toString());
						}
					}
				}
			});
			refreshPvThread.start();
		}
	}

	/**
	 * Same pattern as RefreshPvParam, driven by refreshBatteryFlag, refreshBatteryThread and
	 * refreshBatteryhandler.
	 */
	private static void RefreshBatteryParam() {
		if (null == refreshBatteryThread) {
			refreshBatteryFlag = true;
			refreshBatteryThread = new Thread(new Runnable() {
				public void run() {
					while (refreshBatteryFlag) {
						//执行循环操作
						try {
							Thread.sleep(2000);
							Message message = new Message();
							message.what = Refresh;
							//发送消息
							refreshBatteryhandler.sendMessage(message);


						} catch (InterruptedException e) {
							Log.e("ParamActivity", e.toString());
						}
					}
				}
			});
			refreshBatteryThread.start();
		}
	}

	/**
	 * Same pattern as RefreshPvParam, driven by refreshGridFlag, refreshGridThread and
	 * refreshGridhandler.
	 */
	private static void RefreshGridParam() {
		if (null == refreshGridThread) {
			refreshGridFlag = true;
			refreshGridThread = new Thread(new Runnable() {
				public void run() {
					while (refreshGridFlag) {
						//执行循环操作
						try {
							Thread.sleep(2000);
							Message message = new Message();
							message.what = Refresh;
							//发送消息
							refreshGridhandler.sendMessage(message);


						} catch (InterruptedException e) {
							Log.e("ParamActivity", e.toString());
						}
					}
				}
			});
			refreshGridThread.start();
		}
	}

	/**
	 * 刷新Load页面
	 */
	private static void RefreshLoadParam() {
		// Same pattern as RefreshPvParam, driven by refreshLoadFlag, refreshLoadThread and
		// refreshLoadhandler.
		if (null == refreshLoadThread) {
			refreshLoadFlag = true;
			refreshLoadThread = new Thread(new Runnable() {
				public void run() {
					while (refreshLoadFlag) {
						//执行循环操作
						try {
							Thread.sleep(2000);
							Message message = new Message();
							message.what = Refresh;
							//发送消息
							refreshLoadhandler.sendMessage(message);

						} catch (InterruptedException e) {
							Log.e("ParamActivity", e.toString());
						}
					}
				}
			});
			refreshLoadThread.start();
		}
	}

	/**
	 * Same pattern as RefreshPvParam, driven by refreshInverterFlag, refreshInverterThread and
	 * refreshInverterhandler.
	 */
	private static void RefreshInverterParam() {
		if (null == refreshInverterThread) {
			refreshInverterFlag = true;
			refreshInverterThread = new Thread(new Runnable() {
				public void run() {
					while (refreshInverterFlag) {
						//执行循环操作
						try {
							Thread.sleep(2000);
							Message message = new Message();
							message.what = Refresh;
							//发送消息
							refreshInverterhandler.sendMessage(message);

						} catch (InterruptedException e) {
							Log.e("ParamActivity", e.toString());
						}
					}
				}
			});
			refreshInverterThread.start();
		}
	}


	/**
	 * Battery/PV参数刷新
	 */
	public static Thread refreshBatteryThread = null;
	/**
	 * Static, so these references outlive the activity; the Refresh...Param methods read them to
	 * decide whether a thread still needs to be created.
	 */
	public static Thread refreshPvThread = null;
	/**
	 * Grid参数刷新
	 */
	public static Thread refreshGridThread = null;
	/**
	 * Load参数刷新
	 */
	public static Thread refreshLoadThread = null;

	/**
	 * Inverter参数刷新
	 */
	public static Thread refreshInverterThread = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 3000 ms after the last recorded press only warns. Since exitTime
			// starts at 0, the first press always warns. Example: a press at t=10000 warns and
			// stores 10000; a press at 11500 gives 1500, which is at most 3000, so the app exits.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast toast = Toast.makeText(getApplicationContext(),
						this.getResources().getString(R.string.exitapp),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Order matters: bring the home screen forward, stop DataCollectionService, finish
				// this activity, then end the process with System.exit(0), which ends every thread
				// still running, including the static refresh loops.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				Intent Service = new Intent(ParamActivity.this,
						DataCollectionService.class);
				stopService(Service);
				finish();
				System.exit(0);
			}

			// Back is always consumed here, so the default back behaviour of finishing the
			// activity does not run on the first press.
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}


}
