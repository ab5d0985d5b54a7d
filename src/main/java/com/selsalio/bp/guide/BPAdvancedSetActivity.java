/*
 * Shows a one-row settings list for off-grid charging, PV battery discharge and BMS protocol,
 * whose current values live in shared fields of Constant. Each user change first writes the
 * requested value into Constant. A background thread then calls the matching DataCollectUtil
 * setter and rolls Constant back if the write fails. The thread reports the outcome to the
 * handler, which redraws the row's widgets from Constant, records a 1 or 2 result code and shows a
 * centred toast. The isTouchMode flag separates user spinner picks from the handler's own spinner
 * updates, so a redraw does not start another write.
 */
package com.selsalio.bp.guide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.SlipButton;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.TopBar;
import com.selsalio.common.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BPAdvancedSetActivity extends Activity {
	private TopBar topBar;
	private TextView titleText;
	private ImageView titleImageView;
	private ListView advancedSetListView;

	private boolean btnBackflowState = false;
	private boolean btnShadowscanState = false;
	private boolean btnOffchargeState = false;
	private boolean btnBackupState = false;

	private SmartAdapter<BtnImageView> smartAdapter;
	private ArrayList<BtnImageView> arrayList;

	private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	private SlipButton slipButton;

	private static final int setBackflow = 1;
	private static final int setShadowScan = 2;
	private static final int setoffcharge = 3;
	private static final int setBack_upOut = 4;
	private static final int setBack_up = 5;
	private static final int setGridUpLimit = 6;

	/**
	 * Message codes the worker threads send to the handler; code 9 comes from AdvRefreshRunnable.
	 */
	private static final int setBP_offCharge = 7;
	private static final int setBP_pvDischarge = 8;
	private static final int setBP_BMS = 10;

	/**
	 * Holder of the row the user last changed; each listener stores it before starting a worker,
	 * so the handler knows which widgets to update when the result arrives.
	 */
	private ViewHolder mViewHolder;
	private String Tag = "AdvancedSetActivity";
	/**
	 * Set by a touch on either spinner, and cleared by the handler just before it sets a spinner
	 * selection, so the selection callback that follows does nothing.
	 */
	private boolean isTouchMode = false;
	/**
	 * BMS index to fall back to: captured from spinner1 on touch, updated by setBMS on success,
	 * and copied back into Constant on failure.
	 */
	private int temBMSIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_listview_layout);
		titleText = (TextView) findViewById(R.id.guide_title_text);
		titleText.setText(getResources().getString(R.string.title_advancedSet));

		titleImageView = (ImageView) findViewById(R.id.guide_title_image);
		titleImageView.setBackgroundResource(R.drawable.advance_setting);

		advancedSetListView = (ListView) findViewById(R.id.common_listview);

		arrayList = new ArrayList<BtnImageView>();
		// initListData adds the single row this list shows.
		initListData();
		smartAdapter = new SmartAdapter<BtnImageView>(BPAdvancedSetActivity.this, arrayList,
				R.layout.bp_advanced_set_list_item) {

			@Override
			public void makeItemView(int layoutId, final int positon, final ViewHolder holder,
					final BtnImageView itemData) {
				if (layoutId == R.layout.bp_advanced_set_list_item) {
					Log.d(Tag, "LayoutId " + itemData.LayoutId);
					// Widget state comes from the shared Constant values rather than from
					// itemData, so a redraw shows whatever the workers last stored; 1 means on and
					// any other value means off.
					if (Constant.Bp_offGridCharge == 1) {
						holder.setSwitchState(R.id.off_charge_switch, true);

					} else {
						holder.setSwitchState(R.id.off_charge_switch, false);

					}
					// The battery-mode spinner mirrors the PV discharge switch: position 0 means
					// discharge on (1), and position 1 means off (2).
					if (Constant.Bp_pvDischarge == 1) {
						holder.setSwitchState(R.id.pv_batteryout_switch, true);
						holder.setItemselection(R.id.spinner_battery_mode, 0);

					} else {
						holder.setSwitchState(R.id.pv_batteryout_switch, false);
						holder.setItemselection(R.id.spinner_battery_mode, 1);

					}

					// Bp_bmsProtocol is used directly as the spinner position.
					holder.setItemselection(R.id.spinner1, Constant.Bp_bmsProtocol);

					holder.setSwitchOnChangeListener(R.id.off_charge_switch, new SlipButton.OnChangeListener() {

						@Override
						public void OnChange(boolean state) {
							// The holder is stored before the worker starts so the handler has a
							// row to update; the Constant value is set up front, and the worker
							// reverses it if the write fails.
							mViewHolder = holder;
							if (state) {
								Constant.Bp_offGridCharge = 1;
								SetOffcharge(true);
							} else {
								Constant.Bp_offGridCharge = 2;
								SetOffcharge(false);
							}
						}
					});
					holder.setSwitchOnChangeListener(R.id.pv_batteryout_switch, new SlipButton.OnChangeListener() {

						@Override
						public void OnChange(boolean state) {
							mViewHolder = holder;
							if (state) {
								Constant.Bp_pvDischarge = 1;
								setPVbatteryDischarge(true);
							} else {
								Constant.Bp_pvDischarge = 2;
								setPVbatteryDischarge(false);

							}
						}
					});
					// The current selection is saved before the spinner opens so a failed BMS
					// write can restore it; returning false still lets the spinner handle the
					// touch.
					holder.setTouchListener(R.id.spinner1, new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							isTouchMode = true;	
							temBMSIndex = holder.getItemselection(R.id.spinner1);
							return false;
						}
					});
					holder.setTouchListener(R.id.spinner_battery_mode, new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							isTouchMode = true;
							Log.d("20160122", "onTouched");
							return false;
						}
					});
					holder.setItemSelectListener(R.id.spinner1, new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// only react to selections made by the user, not programmatic ones
							if(isTouchMode){
								 mViewHolder = holder;
								 // The chosen position becomes the protocol index that setBMS then
								 // writes.
								 Constant.Bp_bmsProtocol = position;
								 setBMS();	
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							Toast.makeText(BPAdvancedSetActivity.this, "you selected nothing", Toast.LENGTH_SHORT).show();
						}
					});
					holder.setItemSelectListener(R.id.spinner_battery_mode, new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							if(isTouchMode){
								mViewHolder = holder;
								if (position == 0) {
									Constant.Bp_pvDischarge = 1;
									setPVbatteryDischarge(true);			
									Log.d("20160122", "seton");
								} else {
									Constant.Bp_pvDischarge = 2;
									setPVbatteryDischarge(false);
									Log.d("20160122", "setoff");
								}
								isTouchMode = true;
								// The spinner stays disabled until the handler's PV discharge
								// branch enables it again, so the user cannot start another change
								// while the write is pending.
								holder.setEnable(R.id.spinner_battery_mode, false);	
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							Toast.makeText(BPAdvancedSetActivity.this, "you selected nothing", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		};
		advancedSetListView.setAdapter(smartAdapter);

	}

	/**
	 * Each touch passes through here first. On DOWN and MOVE the list is asked not to intercept,
	 * so drags reach the switches and spinners in the row instead of being taken by the list;
	 * CANCEL lifts that request.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			advancedSetListView.requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_MOVE:

			advancedSetListView.requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_CANCEL:
			advancedSetListView.requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Builds the one row from the current Constant values; of its fields, only LayoutId is read
	 * later, and only for logging.
	 */
	private void initListData() {
		BtnImageView btnImageView = new BtnImageView();
		btnImageView.LayoutId = 1;
		btnImageView.BPoffCherge = Constant.Bp_offGridCharge == 1 ? true : false;
		btnImageView.BPpvDischarge = Constant.Bp_pvDischarge == 1 ? true : false;
		btnImageView.BmsIndex = Constant.Bp_bmsProtocol;
		arrayList.add(btnImageView);
	}

	/**
	 * Row data for the adapter, copied from the Constant settings when the row is created.
	 */
	public class BtnImageView {
		private int LayoutId;
		private boolean BPoffCherge;
		private boolean BPpvDischarge;
		private int BmsIndex;
	}

	/**
	 * Runs the off-grid charge write off the main thread; the listener has already stored the
	 * requested value in Constant. On success Constant keeps that value. On failure it is set to
	 * the opposite: requesting on (setFlag true) and failing leaves Bp_offGridCharge at 2. An
	 * exception is only logged and no message is sent, so the switch is not redrawn.
	 */
	private void SetOffcharge(final boolean setFlag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (DataCollectUtil.SetBPOffCharge() == true) {
						if (setFlag) {
							Constant.Bp_offGridCharge = 1;
						} else {
							Constant.Bp_offGridCharge = 2;
						}
						Message msg = new Message();
						msg.what = setBP_offCharge;
						msg.obj = true;
						handler.sendMessage(msg);
					} else {
						if (setFlag) {
							Constant.Bp_offGridCharge = 2;
						} else {
							Constant.Bp_offGridCharge = 1;
						}
						Message msg = new Message();
						msg.what = setBP_offCharge;
						msg.obj = false;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.d(Tag, e.toString());
				}
			}
		}).start();
	}

	/**
	 * Works like SetOffcharge but for Bp_pvDischarge. After a failure the opposite value is
	 * stored, and the handler moves both the switch and the battery-mode spinner to match it.
	 */
	private void setPVbatteryDischarge(final boolean setFlag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (DataCollectUtil.SetBPPvDischarge() == true) {
						if (setFlag) {
							Constant.Bp_pvDischarge = 1;
						} else {
							Constant.Bp_pvDischarge = 2;
						}
						Log.d("20160122", "success");
						Message msg = new Message();
						msg.what = setBP_pvDischarge;
						msg.obj = true;
						handler.sendMessage(msg);
					} else {
						if (setFlag) {
							Constant.Bp_pvDischarge = 2;
						} else {
							Constant.Bp_pvDischarge = 1;
						}
						Log.d("20160122", "fail");
						Message msg = new Message();
						msg.what = setBP_pvDischarge;
						msg.obj = false;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.d(Tag, e.toString());
					Log.d("20160122", "error");
				}
			}
		}).start();
	}
	/**
	 * Writes the protocol already stored in Constant.Bp_bmsProtocol. Example: the user touches the
	 * spinner at index 2, picks 4, and the write fails; Constant is restored to 2 and the handler
	 * reselects 2. On success, temBMSIndex becomes 4 instead.
	 */
	private void setBMS(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(DataCollectUtil.SetBPBMS() == true){
						temBMSIndex = Constant.Bp_bmsProtocol;
						Message msg = new Message();
						msg.what = setBP_BMS;
						msg.obj = true;
						handler.sendMessage(msg);
					}else {
						Constant.Bp_bmsProtocol = temBMSIndex;
						Message msg = new Message();
						msg.what = setBP_BMS;
						msg.obj = false;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.d(Tag, e.toString());
				}
			}
		}).start();
	}
	/**
	 * Built on the thread that creates the activity, so results from the worker threads are
	 * handled on the main thread, where views may be changed. Each branch redraws from Constant
	 * rather than from the requested value and stores 1 for success or 2 for failure. Any
	 * exception is logged and the message is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Log.d("20160122", "Handel start");
				if (msg.what ==setBP_offCharge ) {
					Boolean isSuccess = (Boolean) msg.obj;
					if(isSuccess){
						Constant.BP_advOffGridCharge_set_result = 1;
                        if (Constant.Bp_offGridCharge == 1) {
                        	mViewHolder.setSwitchState(R.id.off_charge_switch, true);
	
                        } else {
                        	mViewHolder.setSwitchState(R.id.off_charge_switch, false);
	
                        }
						Toast toast = Toast.makeText(BPAdvancedSetActivity.this,
								getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
                        if (Constant.Bp_offGridCharge == 1) {
                        	mViewHolder.setSwitchState(R.id.off_charge_switch, true);	
                        } else {
                        	mViewHolder.setSwitchState(R.id.off_charge_switch, false);	
                        }
                        Constant.BP_advOffGridCharge_set_result = 2;
						Toast toast = Toast.makeText(BPAdvancedSetActivity.this,
								getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					
				}else if(msg.what == setBP_pvDischarge){
					// The spinner is enabled again whatever the outcome, undoing the disable made
					// when the user picked a mode.
					mViewHolder.setEnable(R.id.spinner_battery_mode, true);
					Boolean isSuccesss = (Boolean) msg.obj;
					if (isSuccesss){
						if (Constant.Bp_pvDischarge == 1) {
							mViewHolder.setSwitchState(R.id.pv_batteryout_switch, true);
							// isTouchMode is cleared before setItemselection so the selection
							// callback this triggers makes no second write.
							isTouchMode = false;	
							mViewHolder.setItemselection(R.id.spinner_battery_mode, 0);
						} else {
							mViewHolder.setSwitchState(R.id.pv_batteryout_switch, false);
							isTouchMode = false;	
							mViewHolder.setItemselection(R.id.spinner_battery_mode, 1);
						}
						Log.d("20160122", "ToastOK");
						Constant.BP_batteryDischargeWithPV_set_result = 1;
						Toast toast = Toast.makeText(BPAdvancedSetActivity.this,
								getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						if (Constant.Bp_pvDischarge == 1) {
							mViewHolder.setSwitchState(R.id.pv_batteryout_switch, true);
							isTouchMode = false;	
							mViewHolder.setItemselection(R.id.spinner_battery_mode, 0);
						} else {
							mViewHolder.setSwitchState(R.id.pv_batteryout_switch, false);
							isTouchMode = false;	
							mViewHolder.setItemselection(R.id.spinner_battery_mode, 1);
						}
						Log.d("20160122", "ToastFail");
						Constant.BP_batteryDischargeWithPV_set_result = 2;
						Toast toast = Toast.makeText(BPAdvancedSetActivity.this,
								getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else if(msg.what == setBP_BMS){
					Boolean isSuccesss = (Boolean) msg.obj;
					if (isSuccesss) {
						isTouchMode = false;	
						// temBMSIndex holds the new index after success and the old one after
						// failure, so the same call covers both outcomes.
						mViewHolder.setItemselection(R.id.spinner1, temBMSIndex);
						Constant.BP_BMS_set_result = 1;
						Toast toast = Toast.makeText(BPAdvancedSetActivity.this,
								getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						isTouchMode = false;	
						mViewHolder.setItemselection(R.id.spinner1, temBMSIndex);
						Constant.BP_BMS_set_result = 2;
						Toast toast = Toast.makeText(BPAdvancedSetActivity.this,
								getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				
				}else if (msg.what == 9) {
					smartAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.e("AdvancedSet handler", e.toString());
				Log.d("20160122", "Handel error");
			}

		}
	};
	/**
	 * Keeps AdvRefreshRunnable polling while true; the runnable clears it after its one refresh.
	 */
	public  static boolean BPAdvRefreshThreadFlag;
	private Thread AdvRefreshThread;
	/**
	 * Checks once a second. It refreshes when REL_vgrid is 0 and bit 0x0004 of
	 * REL_int_effectiveWorkMode is set, or whenever bit 0x0001 is set. Example: mode 0x0004 with a
	 * nonzero REL_vgrid keeps polling, while mode 0x0005 refreshes at once.
	 */
	Runnable AdvRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			AdvRefreshThread = null;
			while (BPAdvRefreshThreadFlag) {
				try {
                    Thread.sleep(1000);
                    // refresh the list once and stop polling
                    if ((Constant.REL_vgrid == 0 
							&& (Constant.REL_int_effectiveWorkMode & 0x0004) != 0)
							|| (Constant.REL_int_effectiveWorkMode & 0x0001) != 0) {
					    Message msg = new Message();
					    msg.what = 0x0009;
					    handler.sendMessage(msg);
					    BPAdvRefreshThreadFlag = false;
					}

				} catch (InterruptedException e) {
					Log.e("AdvanceSet", e.toString());
				}
			}
		}
	};

}
