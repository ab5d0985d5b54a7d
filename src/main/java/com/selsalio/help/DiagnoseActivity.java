/*
 * Shows the diagnostic state of the connected unit and refreshes it on a timer while the screen is
 * in the foreground. The serial number in Constant.Inverter_sn selects one of four routines. Each
 * routine either reports "not connected" or binds one of the shared diagnostic lists
 * (Constant.listItem2 or listItem3) into a four-column list. It also shows
 * Constant.diagStatusCode. All of that data lives in static fields filled elsewhere, and this
 * screen only reads it. initView must run before the first initData, because every routine writes
 * to the cached views.
 */
package com.selsalio.help;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.DiagStatusAdapter;
import com.selsalio.utils.RefreshManager;

public class DiagnoseActivity extends AppCompatActivity {

	public static final int refreshDiagnoseInfo = 2;

	/**
	 * Created anew in each onResume and stopped in onPause, so refreshes only touch the views
	 * while the activity is visible.
	 */
	private RefreshManager rm;

	/**
	 * Container row for the status code; ESU and BPU set it to GONE when their firmware code is
	 * too low to support diagnosis.
	 */
	private LinearLayout layoutTxtDiagstatusCode;
	/**
	 * Carries the overall status text: not connected, running normally, or blank when a fault list
	 * is shown.
	 */
	private TextView txtStatus;
	private TextView txtDiagstatusCode;
	private TextView txtDiagstatus;

	private ListView diagListView;
	private DiagStatusAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated here, before initView looks up views by id.
		setContentView(R.layout.activity_diagnose);
		// 初始化控件
		initView();
		// 初始化数据
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh manager replaces the one stopped in the last onPause, and each tick calls
		// initData so the screen picks up values collected since the previous tick.
		rm = new RefreshManager(2000);
		rm.start(new RefreshManager.refreshCallback() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止定时刷新
		if (rm != null) {
			// This stop pairs with the start in onResume, so the callback does not keep rebuilding
			// adapters while the screen is paused.
			rm.stop();
		}
	}

	/**
	 * Picks a routine by substring, in a fixed order: ESU, then BPU, EMU, BPS. A serial containing
	 * both "ESU" and "BPU" therefore takes the ESU path. A serial with none of the four leaves the
	 * screen as it was.
	 */
	private void initData() {
		if (Constant.Inverter_sn.contains("ESU")) {
			initDataEsu();
		} else if (Constant.Inverter_sn.contains("BPU")) {
			initDataBpu();
		} else if (Constant.Inverter_sn.contains("EMU")) {
			initDataEmu();
		} else if (Constant.Inverter_sn.contains("BPS")) {
			initDataBps();
		}
	}

	private void initDataBps() {
		// Any serial whose length is not 16 counts as not connected. Only the status text and the
		// two code views change; the list keeps whatever adapter it last had.
		if (Constant.Inverter_sn.length() != 16) {
			txtStatus.setText(R.string.not_connect);
			txtDiagstatusCode.setVisibility(View.INVISIBLE);
			txtDiagstatus.setVisibility(View.INVISIBLE);
		} else {
			layoutTxtDiagstatusCode.setVisibility(View.VISIBLE);
			txtStatus.setText("");
			txtDiagstatusCode.setVisibility(View.VISIBLE);
			txtDiagstatus.setVisibility(View.VISIBLE);
			// Maps the four map keys in order onto the four TextViews of each row, so
			// "diagstatus_num" fills txt_diagstatus_msg_num and so on. A new adapter is built on
			// every refresh.
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, Constant.listItem2, R.layout.item_diagstatus_msg1, new String[]{"diagstatus_num", "diagstatus_msg", "diagstatus_help", "diagstatus_param"}, new int[]{
					R.id.txt_diagstatus_msg_num, R.id.txt_diagstatus_msg_info, R.id.txt_diagstatus_msg_help,
					R.id.txt_diagstatus_msg_param
			});
			// With an empty list and Wi-Fi on, the screen reports normal running and hides the
			// code views. The empty adapter is still bound so rows from an earlier refresh
			// disappear. With Wi-Fi off, the status text stays blank.
			if (Constant.listItem2.size() == 0) {
				if (DataCollectUtil.wifiManager.isWifiEnabled()) {
					txtStatus.setText(R.string.running_normally);
					txtDiagstatusCode.setVisibility(View.INVISIBLE);
					txtDiagstatus.setVisibility(View.INVISIBLE);
					listItemAdapter.notifyDataSetChanged();
					diagListView.setAdapter(listItemAdapter);
				} else {
					listItemAdapter.notifyDataSetChanged();
					diagListView.setAdapter(listItemAdapter);
					// Asks for the row at index getCount(), one past the last row, to move the
					// list to its end after rebinding.
					diagListView.setSelection(listItemAdapter.getCount());
				}
			} else {
				listItemAdapter.notifyDataSetChanged();
				diagListView.setAdapter(listItemAdapter);
				diagListView.setSelection(listItemAdapter.getCount());
			}
			// Written even when the code view was just hidden, so the value is current whenever it
			// is next shown.
			txtDiagstatusCode.setText(String.valueOf(Constant.diagStatusCode));
		}
	}

	/**
	 * Same flow as BPS over Constant.listItem2. The inner EMU test always holds, because initData
	 * calls this routine only for serials containing "EMU".
	 */
	private void initDataEmu() {
		if (Constant.Inverter_sn.length() != 16) {
			txtStatus.setText(R.string.not_connect);
			txtDiagstatusCode.setVisibility(View.INVISIBLE);
			txtDiagstatus.setVisibility(View.INVISIBLE);
		} else {
			SimpleAdapter listItemAdapter = null;
			layoutTxtDiagstatusCode.setVisibility(View.VISIBLE);
			txtStatus.setText("");
			txtDiagstatusCode.setVisibility(View.VISIBLE);
			txtDiagstatus.setVisibility(View.VISIBLE);
			if (Constant.Inverter_sn.contains("EMU")) {
				listItemAdapter = new SimpleAdapter(this, Constant.listItem2, R.layout.item_diagstatus_msg1, new String[]{"diagstatus_num", "diagstatus_msg", "diagstatus_help", "diagstatus_param"}, new int[]{
						R.id.txt_diagstatus_msg_num, R.id.txt_diagstatus_msg_info, R.id.txt_diagstatus_msg_help,
						R.id.txt_diagstatus_msg_param
				});
			}
			if (Constant.listItem2.size() == 0) {
				if (DataCollectUtil.wifiManager.isWifiEnabled()) {
					txtStatus.setText(R.string.running_normally);
					txtDiagstatusCode.setVisibility(View.INVISIBLE);
					txtDiagstatus.setVisibility(View.INVISIBLE);
					listItemAdapter.notifyDataSetChanged();
					diagListView.setAdapter(listItemAdapter);
				} else {
					listItemAdapter.notifyDataSetChanged();
					diagListView.setAdapter(listItemAdapter);
					diagListView.setSelection(listItemAdapter.getCount());
				}
			} else {
				listItemAdapter.notifyDataSetChanged();
				diagListView.setAdapter(listItemAdapter);
				diagListView.setSelection(listItemAdapter.getCount());
			}
			txtDiagstatusCode.setText(String.valueOf(Constant.diagStatusCode));
		}
	}

	/**
	 * Differs from the others in reading Constant.listItem3 and in checking the firmware code
	 * first.
	 */
	private void initDataBpu() {
		if (Constant.Inverter_sn.length() != 16) {
			txtStatus.setText(R.string.not_connect);
			txtDiagstatusCode.setVisibility(View.INVISIBLE);
			txtDiagstatus.setVisibility(View.INVISIBLE);
		} else {
			SimpleAdapter listItemAdapter = null;
			txtStatus.setText("");
			txtDiagstatusCode.setVisibility(View.VISIBLE);
			txtDiagstatus.setVisibility(View.VISIBLE);

			// A firmware code of 1 or below shows the not-supported text and leaves the list
			// untouched. For example, code 1 gives that message and code 2 shows the fault list.
			if (Constant.Inverter_fireware_version_code <= 1) {
				layoutTxtDiagstatusCode.setVisibility(View.GONE);
				txtDiagstatus.setText(getResources().getString(R.string.no_support_diagnose));
			} else {
				layoutTxtDiagstatusCode.setVisibility(View.VISIBLE);
				if (Constant.Inverter_sn.contains("BPU")) {
					listItemAdapter = new SimpleAdapter(this, Constant.listItem3, R.layout.item_diagstatus_msg1, new String[]{"diagstatus_num", "diagstatus_msg", "diagstatus_help", "diagstatus_param"}, new int[]{
							R.id.txt_diagstatus_msg_num, R.id.txt_diagstatus_msg_info, R.id.txt_diagstatus_msg_help,
							R.id.txt_diagstatus_msg_param
					});
				}
				if (Constant.listItem3.size() == 0) {
					if (DataCollectUtil.wifiManager.isWifiEnabled()) {
						txtStatus.setText(R.string.running_normally);
						txtDiagstatusCode.setVisibility(View.INVISIBLE);
						txtDiagstatus.setVisibility(View.INVISIBLE);
						listItemAdapter.notifyDataSetChanged();
						diagListView.setAdapter(listItemAdapter);
					} else {
						listItemAdapter.notifyDataSetChanged();
						diagListView.setAdapter(listItemAdapter);
						diagListView.setSelection(listItemAdapter.getCount());
					}
				} else {
					listItemAdapter.notifyDataSetChanged();
					diagListView.setAdapter(listItemAdapter);
					diagListView.setSelection(listItemAdapter.getCount());
				}
				txtDiagstatusCode.setText(String.valueOf(Constant.diagStatusCode));
			}
		}
	}

	/**
	 * Reads Constant.listItem2 like BPS and EMU, but gates on firmware like BPU.
	 */
	private void initDataEsu() {
		if (Constant.Inverter_sn.length() != 16) {
			txtStatus.setText(R.string.not_connect);
			txtDiagstatusCode.setVisibility(View.INVISIBLE);
			txtDiagstatus.setVisibility(View.INVISIBLE);
		} else {
			SimpleAdapter listItemAdapter = null;
			txtStatus.setText("");
			txtDiagstatusCode.setVisibility(View.VISIBLE);
			txtDiagstatus.setVisibility(View.VISIBLE);

			// The threshold here is 5: a code of 5 gives the not-supported message, while 6 binds
			// the list and shows the status code.
			if (Constant.Inverter_fireware_version_code <= 5) {
				layoutTxtDiagstatusCode.setVisibility(View.GONE);
				txtDiagstatus.setText(getResources().getString(R.string.no_support_diagnose));
			} else {
				layoutTxtDiagstatusCode.setVisibility(View.VISIBLE);
				if (Constant.Inverter_sn.contains("ESU")) {
					listItemAdapter = new SimpleAdapter(this, Constant.listItem2, R.layout.item_diagstatus_msg1, new String[]{"diagstatus_num", "diagstatus_msg", "diagstatus_help", "diagstatus_param"}, new int[]{
							R.id.txt_diagstatus_msg_num, R.id.txt_diagstatus_msg_info, R.id.txt_diagstatus_msg_help,
							R.id.txt_diagstatus_msg_param
					});
				}
				if (Constant.listItem2.size() == 0) {
					if (DataCollectUtil.wifiManager.isWifiEnabled()) {
						txtStatus.setText(R.string.running_normally);
						txtDiagstatusCode.setVisibility(View.INVISIBLE);
						txtDiagstatus.setVisibility(View.INVISIBLE);
						listItemAdapter.notifyDataSetChanged();
						diagListView.setAdapter(listItemAdapter);
					} else {
						listItemAdapter.notifyDataSetChanged();
						diagListView.setAdapter(listItemAdapter);
						diagListView.setSelection(listItemAdapter.getCount());
					}
				} else {
					listItemAdapter.notifyDataSetChanged();
					diagListView.setAdapter(listItemAdapter);
					diagListView.setSelection(listItemAdapter.getCount());
				}
				txtDiagstatusCode.setText(String.valueOf(Constant.diagStatusCode));
			}
		}
	}

	/**
	 * Installs the toolbar as the action bar with an up arrow and caches every view the refresh
	 * routines write to.
	 */
	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.tv_re_diagnose);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		layoutTxtDiagstatusCode = (LinearLayout) findViewById(R.id.txt_diagstatus_code_layout);
		txtStatus = (TextView) findViewById(R.id.txt_diagstatus);
		txtDiagstatusCode = (TextView) findViewById(R.id.txt_diagstatus_code);
		txtDiagstatus = (TextView) findViewById(R.id.diagnose_msg_txt);
		diagListView = (ListView) findViewById(R.id.diagnose_msg);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen, and every other item goes to the default handling.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
