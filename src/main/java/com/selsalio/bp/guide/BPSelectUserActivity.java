/*
 * Shows a two-row list that is either an embedded guide page or a screen of its own. Tapping the
 * first row shows or hides a password field, and a correct password reopens the guide at page 1
 * through `Constant.guideItem`. Tapping the second row skips the guide, storing "2" under
 * "GuideEnable" and opening the test screen. A second Back press within three seconds leaves the
 * app and stops the data collection service.
 */
package com.selsalio.bp.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.bp.BPTestActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.ViewHolder;
import com.selsalio.service.impl.DataCollectionService;

import java.util.ArrayList;

public class BPSelectUserActivity extends Activity {

	private LinearLayout topTitleLayout;
	private ListView userListView;
	private SmartAdapter<UserIfon> smartAdapter;
	private ArrayList<UserIfon> arrayList;
	
	/**
	 * Whether row 0 shows its login area; toggled by tapping row 0 and read when the row view is
	 * redrawn.
	 */
	private boolean showFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview_layout);

		topTitleLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		topTitleLayout.setVisibility(View.GONE);

		userListView = (ListView) findViewById(R.id.common_listview);

		arrayList = new ArrayList<UserIfon>();
		initData();
		// Row views are rebuilt through this callback, so `notifyDataSetChanged` after toggling
		// `showFlag` makes the change appear.
		smartAdapter = new SmartAdapter<BPSelectUserActivity.UserIfon>(this, arrayList, layoutIdProvider) {
			@Override
			public void makeItemView(int layoutId, int positon, final ViewHolder holder, UserIfon itemData) {
				// Only row 0 (layout `select_user1`) has a login area; 0 and 8 are `View.VISIBLE`
				// and `View.GONE`.
				if (layoutId == R.layout.select_user1) {
					
					if(showFlag){
						holder.setVisibility(R.id.loginLayout, 0);
						holder.setBtnClickListener(R.id.btn_login, new OnClickListener() {
							@Override
							public void onClick(View v) {
								String pwd = holder.getEditValueToView(R.id.login_password);
								// An empty password gets the same error toast as a wrong one.
								if (pwd.length() > 0) {
									if(pwd.equals("PLACEHOLDER_PASSWORD")){
										Intent intent = new Intent(BPSelectUserActivity.this, BPGuideActivity.class);
										// Set before starting the guide, so the new guide opens at
										// page 1 with the right button shown.
										Constant.guideItem = 1;
										startActivity(intent);
										BPSelectUserActivity.this.finish();
									}else{
										Toast toast = Toast.makeText(BPSelectUserActivity.this, R.string.Password_Error, Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.TOP, 0, 50);
										toast.show();
									}
								}else{
									Toast toast = Toast.makeText(BPSelectUserActivity.this, R.string.Password_Error, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.TOP, 0, 50);
									toast.show();
								}
							}
						});
					}else{
						holder.setVisibility(R.id.loginLayout, 8);
					}
				}
			}
		};

		userListView.setAdapter(smartAdapter);
		// Row position decides the action: 0 toggles the login area, 1 skips the guide.
		userListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if(BPSelectUserActivity.this.showFlag){
						BPSelectUserActivity.this.showFlag = false;
					}else{
						BPSelectUserActivity.this.showFlag = true;
					}
					
					smartAdapter.notifyDataSetChanged();
					break;
				// Skipping stores the same "GuideEnable" value "2" that finishing the guide
				// stores.
				case 1:
					Constant.GuideEnable = false;
					PropertyUtil.SetValue(BPSelectUserActivity.this, "GuideEnable", "2");
					Intent intent = new Intent(BPSelectUserActivity.this,BPTestActivity.class);
		    		startActivity(intent);
		    		BPSelectUserActivity.this.finish();
					break;
				}
			}
		});
	}

	/**
	 * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// More than 3000 ms since the last toast means this press only warns and restarts the
			// window; a second press within it exits.
			if (System.currentTimeMillis() - exitTime > 3000) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.exitapp), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Goes to the home screen, stops the service, then finishes and ends the process.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				Intent Service = new Intent(this, DataCollectionService.class);
				stopService(Service);
				finish();
				System.exit(0);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds two rows: `layoutId` 1 for the login row and 2 for the skip row.
	 */
	private void initData() {
		UserIfon chargeVI = new UserIfon();
		chargeVI.layoutId = 1;
		chargeVI.loginEnable = false;
		arrayList.add(chargeVI);
		UserIfon chargeVI1 = new UserIfon();
		chargeVI1.layoutId = 2;
		chargeVI1.loginEnable = false;
		arrayList.add(chargeVI1);
		
	}

	/**
	 * Maps the row's `layoutId` to a layout; any value other than 2 falls back to `select_user1`.
	 */
	SmartAdapter.LayoutIdProvider<UserIfon> layoutIdProvider = new SmartAdapter.LayoutIdProvider<UserIfon>() {
		@Override
		public int getLayoutId(int position, UserIfon itemData) {
			if (itemData.layoutId == 1) {
				return R.layout.select_user1;
			} else if (itemData.layoutId == 2) {
				return R.layout.select_user2;
			} else {
				return R.layout.select_user1;
			}
		}
	};

	public class UserIfon {
		private int layoutId;
		@SuppressWarnings("unused")
		private boolean loginEnable;
	}
}
