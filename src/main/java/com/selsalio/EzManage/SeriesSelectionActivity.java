/*
 * Shows a two-row list for choosing between two inverter series, and at the same time polls the
 * shared serial number so the series screen opens on its own once a 16-character serial is
 * present. A row tap stores 1 or 2 in Constant.SELECT_INVERTER_SERIES and opens SeriesActivity.
 * The poll instead posts message 1 or 2 to mHandler, which opens the same screen with a fade and
 * finishes this one. The poll's first pass runs on a background thread and later passes run
 * through mHandler until onDestroy removes them.
 */
package com.selsalio.EzManage;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.common.Constant;
import com.selsalio.common.ItemAdapter;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;
import java.util.HashMap;

public class SeriesSelectionActivity extends AppCompatActivity{
	private ItemAdapter simpleAdapter;
	private ListView mEnergyListView;
	private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Parallel to tabText in onCreate: index i of both arrays builds row i, so both must hold the
	 * same number of entries.
	 */
	private int[] tabImage = {R.drawable.icon_es,R.drawable.icon_bp};
	private Thread refreshThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_toolbar_listview_layout);
		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setTitle(getString(R.string.series_sel));
		setSupportActionBar(tb);
		String[] tabText = new String[] { getResources().getString(R.string.title_es),
										getResources().getString(R.string.title_bp)};

		mEnergyListView = (ListView) this.findViewById(R.id.common_main_listview);
		mEnergyListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_divider_dddddd)));
		mEnergyListView.setDividerHeight(1);
		arrayList.clear();
		for (int i = 0; i < tabText.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("image", tabImage[i]);
			hashMap.put("imageText", tabText[i]);
			arrayList.add(hashMap);
		}
		simpleAdapter = new ItemAdapter(SeriesSelectionActivity.this, arrayList);
		mEnergyListView.setAdapter(simpleAdapter);
		mEnergyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position follows the order of tabText, so row 0 selects series 1 and row 1
				// selects series 2; finish() removes this screen so back does not return to it.
				switch (position) {
				case 0: {
					Constant.SELECT_INVERTER_SERIES = 1;
					Intent intent = new Intent(SeriesSelectionActivity.this, SeriesActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case 1: {
					Constant.SELECT_INVERTER_SERIES = 2;
					Intent intent = new Intent(SeriesSelectionActivity.this, SeriesActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				default:
					break;
				}
			}
		});
		if(refreshThread==null){
			refreshThread=new Thread(refreshRunnable);
			refreshThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 2000 ms re-post of refreshRunnable so the poll ends with the activity.
		mHandler.removeCallbacks(refreshRunnable);
	}

	private Handler mHandler = new Handler() {
		Intent intent;
		public void handleMessage(Message msg) {
			// Code 2 is sent for serials containing "BPU" and code 1 for the rest; both branches
			// open SeriesActivity with the same fade transition.
			switch (msg.what) {
				case 1:
					intent = new Intent(SeriesSelectionActivity.this, SeriesActivity.class);
					startActivity(intent);
					overridePendingTransition(
							R.anim.fade_in,R.anim.fade_out);
					finish();
					break;
				case 2:
					intent = new Intent(SeriesSelectionActivity.this, SeriesActivity.class);
					startActivity(intent);
					overridePendingTransition(
							R.anim.fade_in,R.anim.fade_out);
					finish();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};

	// Polls every 2 s until a full serial number is known, then opens the series screen
	Runnable refreshRunnable=new Runnable() {
		@Override
		public void run() {
			// Only a serial of exactly 16 characters triggers navigation; shorter values wait for
			// the next pass. The re-post below runs whether or not a message was sent.
			if(Constant.Inverter_sn.length()==16){
				if(Constant.Inverter_sn.contains("BPU")){
					mHandler.sendEmptyMessage(2);
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}
			mHandler.postDelayed(refreshRunnable, 2000);
		}
	};

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the hint and stores 10000. A second press at
			// 12000 is 2000 ms later, so it goes home, stops DataCollectionService and ends the
			// process. A second press at 14000 is 4000 ms later, so it shows the hint again
			// instead.
			if (System.currentTimeMillis() - exitTime > 3000) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.exitapp),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				Intent Service = new Intent(SeriesSelectionActivity.this, DataCollectionService.class);
				stopService(Service);
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
