/*
 * Shows an advanced-settings screen as a one-row list whose row holds five SlipButton switches and
 * a limit field with a set button, each tied to a device setting. Each switch change writes the
 * user's choice into shared Constant fields, then a short-lived worker thread calls a
 * DataCollectUtil setter and, unless the call throws, posts a Boolean result to the handler under
 * a code from 1 to 6. The handler runs on the UI thread: it records the outcome in a Constant
 * result field, redraws switches where needed and shows a centred toast. The row is drawn in
 * makeItemView from the same Constant flags, so notifyDataSetChanged re-derives every switch.
 * After back-up is switched on, a polling thread watches grid voltage and work-mode bits and asks
 * for that redraw with code 9 once off-grid or back-up mode appears.
 */
package com.selsalio.guide;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.SlipButton;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.TopBar;
import com.selsalio.common.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdvancedSetActivity extends AppCompatActivity {

	private TopBar topBar;
	private TextView titleText;
	private ImageView titleImageView;
	private ListView advancedSetListView;
	private SmartAdapter<BtnImageView> smartAdapter;
	/**
	 * Backs the adapter; initListData fills it with exactly one element, so the list shows a
	 * single row.
	 */
	private ArrayList<BtnImageView> arrayList;
	private boolean btnBackflowState = false;
	private boolean btnShadowscanState = false;
	private boolean btnOffchargeState = false;
	private boolean btnBackupState = false;
	private SlipButton slipButton;

	/**
	 * Holder of the row whose switch listener fired last; each listener assigns it after starting
	 * its worker, and the handler uses it to redraw switches. The handler runs on the UI thread
	 * only after the listener returns, so the field is set before any result is handled. It stays
	 * null until the first switch change.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Message codes the workers post with; the handler also accepts code 9, which only the polling
	 * runnable sends to ask for a row redraw.
	 */
	private static final int setBackflow = 1;
	private static final int setShadowScan = 2;
	private static final int setoffcharge = 3;
	private static final int setBack_upOut = 4;
	private static final int setBack_up = 5;
	private static final int setGridUpLimit = 6;

	private String Tag = "AdvancedSetActivity";
    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	private Thread AdvRefreshThread;
	/**
	 * Loop condition for AdvRefreshRunnable: set true by the handler just before it starts the
	 * poller, and cleared by the poller after its first hit.
	 */
	public static boolean AdvRefreshThreadFlag;
	/**
	 * Polls once a second after a successful back-up switch-on, until the device reports off-grid
	 * or back-up mode; it then asks for one redraw and stops. Example: REL_vgrid 0 with work mode
	 * 4 takes the first branch, and REL_vgrid 230 with work mode 1 takes the second, because that
	 * branch does not test the grid voltage.
	 */
	Runnable AdvRefreshRunnable = new Runnable()
	{
		public void run()
		{
			// Clearing the field at start means the handler's null check passes again on the next
			// successful back-up switch-on.
			AdvRefreshThread = null;
			while(AdvRefreshThreadFlag)
			{
				try
				{
					// Sleeps before each check, so the earliest redraw comes about one second
					// after the poller starts.
					Thread.sleep(1000);

					if(Constant.REL_vgrid == 0 && ((Constant.REL_int_effectiveWorkMode & 4) !=0 ))//off-grid
					{
						Message msg = new Message();
						msg.what = 9;
						handler.sendMessage(msg);
						// Ends the loop after this pass, so each poller sends code 9 at most once.
						AdvRefreshThreadFlag = false;
					}
					else if((Constant.REL_int_effectiveWorkMode & 1) !=0)// Back-up
					{
						Message msg = new Message();
						msg.what = 9;
						handler.sendMessage(msg);
						AdvRefreshThreadFlag = false;
					}
				}
				catch(InterruptedException e)
				{
					Log.e("AdvanceSet", e.toString());
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed, so it is bound to the UI thread's looper; all
	 * view and toast work requested by the worker threads goes through here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {


                // Result of SetBackflowPrevention. The switch is drawn inverted to the flag:
                // BackflowStateFlag 2 shows it off and hides the limit layout, 0 shows it on with
                // the layout. Both branches redraw from the flag, which the worker changes only on
                // success, so after a failure the switch returns to its last confirmed position.
                if(msg.what == setBackflow)
                {
                    Boolean isSuccess = (Boolean)msg.obj;
                    if(isSuccess)
                    {
                        if (Constant.BackflowStateFlag > 0)
                        {
                            mViewHolder.setSwitchState(R.id.backflow_switch, false);
                            mViewHolder.setVisibility(R.id.backflowlayout, View.GONE);
                        } else {
                            mViewHolder.setSwitchState(R.id.backflow_switch, true);
                            mViewHolder.setVisibility(R.id.backflowlayout, View.VISIBLE);
                        }
                        // Outcome recorded in Constant as 1 after success and 2 after failure;
                        // each branch below follows the same pattern with its own field.
                        Constant.ES_advExportPower_set_result = 1;

                        Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                    else
                    {
                        if (Constant.BackflowStateFlag > 0)
                        {
                            mViewHolder.setSwitchState(R.id.backflow_switch, false);
                            mViewHolder.setVisibility(R.id.backflowlayout, View.GONE);
                        } else {
                            mViewHolder.setSwitchState(R.id.backflow_switch, true);
                            mViewHolder.setVisibility(R.id.backflowlayout, View.VISIBLE);
                        }
                        Constant.ES_advExportPower_set_result = 2;

                        Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);

                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }
                else if(msg.what == setShadowScan)
                {
                    Boolean isSuccess = (Boolean)msg.obj;
                    if(isSuccess)
                    {
                        if (Constant.ShadowscanStateFlag > 0)
                        {
                            mViewHolder.setSwitchState(R.id.shadowscan_switch, true);
                        } else {
                            mViewHolder.setSwitchState(R.id.shadowscan_switch, false);
                        }
                        Constant.ES_advShadowScan_set_result = 1;

                            Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                    }
                    else
                    {
                        if (Constant.ShadowscanStateFlag > 0)
                        {
                            mViewHolder.setSwitchState(R.id.shadowscan_switch, true);
                        } else {
                            mViewHolder.setSwitchState(R.id.shadowscan_switch, false);
                        }
                        Constant.ES_advShadowScan_set_result = 2;

                            Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                    }

                }
                else if(msg.what == setoffcharge)
                {
                    Boolean isSuccess = (Boolean)msg.obj;
                    if(isSuccess)
                    {
                        if (Constant.Off_GridchargeStateFlag > 0)
                        {
                            mViewHolder.setSwitchState(R.id.off_charge_switch, true);
                        } else {
                            mViewHolder.setSwitchState(R.id.off_charge_switch, false);
                        }
                        Constant.ES_advOffGridCharge_set_result = 1;

                            Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                    }
                    else
                    {
                        if (Constant.Off_GridchargeStateFlag > 0)
                        {
                            mViewHolder.setSwitchState(R.id.off_charge_switch, true);
                        } else {
                            mViewHolder.setSwitchState(R.id.off_charge_switch, false);
                        }
                        Constant.ES_advOffGridCharge_set_result = 2;

                            Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                    }

                }
                else if(msg.what == setBack_up)
                {
                    Boolean isSuccess = (Boolean)msg.obj;
                    if(isSuccess)
                    {
                        if (Constant.BackupStateFlag > 0)
                        {
							if(AdvRefreshThread == null) {
								AdvRefreshThreadFlag = true;
								AdvRefreshThread = new Thread(AdvRefreshRunnable);
								AdvRefreshThread.start();
							}
                            mViewHolder.setSwitchState(R.id.backup_switch, true);
                        } else {
                            smartAdapter.notifyDataSetChanged();
							mViewHolder.setSwitchState(R.id.backup_switch, false);
                        }

                        Constant.ES_advBackup_set_result = 1;

							Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
                    }
                    else
                    {
                        if (Constant.BackupStateFlag > 0)
                        {
                            mViewHolder.setSwitchState(R.id.backup_switch, true);
                        } else {
                            mViewHolder.setSwitchState(R.id.backup_switch, false);
                        }
                        Constant.ES_advBackup_set_result = 2;

                            Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                    }

                }
                else if(msg.what == setBack_upOut)
                {
                    Boolean bSuccess = (Boolean)msg.obj;
                    if(bSuccess)
                    {
                        Constant.ES_advOffGridOut_set_result = 1;
                        Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        if(Constant.REL_vgrid == 0 && ((Constant.REL_int_effectiveWorkMode & 4) !=0 ))//off-grid
                        {
							mViewHolder.setSwitchState(R.id.off_grid_out_switch, false);
							mViewHolder.setVisibility(R.id.tv_off_grid_out, View.VISIBLE);
							mViewHolder.setVisibility(R.id.off_grid_out_switch, View.VISIBLE);
                        }
                        else if(Constant.REL_vgrid == 0 && ((Constant.REL_int_effectiveWorkMode & 1) !=0 ))//Back-up
                        {
							mViewHolder.setSwitchState(R.id.off_grid_out_switch, true);
							mViewHolder.setVisibility(R.id.off_grid_out_switch, View.VISIBLE);
                        }
                        else
						{
							mViewHolder.setVisibility(R.id.off_grid_out_switch, View.INVISIBLE);
						}
                        Constant.ES_advOffGridOut_set_result = 2;

                        Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else if(msg.what == setGridUpLimit)
                {
                    Boolean bSuccess = (Boolean)msg.obj;
                    if(bSuccess)
					{
                        Constant.ES_advExportPowerLimit_set_result = 1;

                        Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
                        Constant.ES_advExportPowerLimit_set_result = 2;
						Toast toast = Toast.makeText(AdvancedSetActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
                }
                else if(msg.what == 9)
                {
                    smartAdapter.notifyDataSetChanged();
                }


            } catch (Exception e) {
				Log.e("AdvancedSet handler", e.toString());
            }
		}
	};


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

		// Fills the list before the adapter is created over it.
		initListData();

		// makeItemView rebuilds the whole row from Constant on every bind, so notifyDataSetChanged
		// is enough to bring every switch in line with the latest flags; the listeners are
		// attached again on each bind as well.
		smartAdapter = new SmartAdapter<BtnImageView>(this, arrayList,
				R.layout.advanced_set_list_item) {

			@Override
			public void makeItemView(final int layoutId, int positon,
					final ViewHolder holder, BtnImageView itemData) {
				if (layoutId == R.layout.advanced_set_list_item) {
					Log.d(Tag, "LayoutId " + itemData.LayoutId);


                    // Fills the limit field with the value last saved by a successful
                    // SetGridUpPowerLimit.
                    holder.setEditValueToView(R.id.editText_backflowlimit, PropertyUtil.GetValue(AdvancedSetActivity.this, "GridUplimitPower"));

                    // Uses the same inverted drawing as the handler: a flag above zero shows the
                    // backflow switch off and hides the limit layout.
                    if(Constant.BackflowStateFlag > 0)
                    {
                        holder.setSwitchState(R.id.backflow_switch, false);
                        holder.setVisibility(R.id.backflowlayout, View.GONE);

                    }
                    else
                    {
                        holder.setSwitchState(R.id.backflow_switch, true);
                        holder.setVisibility(R.id.backflowlayout, View.VISIBLE);
                    }

					if(Constant.ShadowscanStateFlag > 0) {
                        holder.setSwitchState(R.id.shadowscan_switch, true);

                    }
                    else
                    {
                        holder.setSwitchState(R.id.shadowscan_switch, false);
					}

					if(Constant.Off_GridchargeStateFlag > 0){
						holder.setSwitchState(R.id.off_charge_switch, true);
					}else {
						holder.setSwitchState(R.id.off_charge_switch, false);
					}

					// The off-grid output switch is shown only while back-up is on and REL_vgrid
					// is 0. With work-mode bit 4 it is shown off together with its label, and with
					// bit 1 it is shown on. Bit 4 is tested first, so mode 5 shows it off. In
					// every other case it is made invisible but keeps its space in the row.
					if(Constant.BackupStateFlag > 0){
						holder.setSwitchState(R.id.backup_switch, true);

						if (Constant.REL_vgrid == 0 && ((Constant.REL_int_effectiveWorkMode & 4) != 0))//off-grid
						{
                            holder.setSwitchState(R.id.off_grid_out_switch, false);
							holder.setVisibility(R.id.tv_off_grid_out, View.VISIBLE);
							holder.setVisibility(R.id.off_grid_out_switch, View.VISIBLE);
						} else if (Constant.REL_vgrid == 0 && ((Constant.REL_int_effectiveWorkMode & 1) != 0))//Back-up
						{
                            holder.setSwitchState(R.id.off_grid_out_switch, true);
							holder.setVisibility(R.id.off_grid_out_switch, View.VISIBLE);
						} else {
                            holder.setVisibility(R.id.off_grid_out_switch, View.INVISIBLE);
						}
					}else {
						holder.setSwitchState(R.id.backup_switch, false);
						holder.setVisibility(R.id.off_grid_out_switch, View.INVISIBLE);
					}


					// The backflow switch is inverted: turning it on asks the worker for flag 0
					// and hides the limit layout at once, and turning it off asks for flag 2 and
					// shows the layout. The layout changes before the device answers; the handler
					// then redraws from the confirmed flag.
					holder.setSwitchOnChangeListener(R.id.backflow_switch,
							new SlipButton.OnChangeListener() {
								@Override
								public void OnChange(boolean state) {
									if (state) {
										Constant.BackflowPreventionState = false;
										SetBackflowPrevention(false);
										holder.setVisibility(R.id.backflowlayout, View.GONE);

									} else {
										Constant.BackflowPreventionState = true;
										SetBackflowPrevention(true);
										holder.setVisibility(R.id.backflowlayout, View.VISIBLE);
									}
									mViewHolder = holder;
								}
							});

							holder.setSwitchOnChangeListener(R.id.shadowscan_switch,
									new SlipButton.OnChangeListener() {
										@Override
										public void OnChange(boolean state) {
											if (state) {
												Constant.ShadowscanPreventionState = true;
												SetShadowScan(true);

											} else {
												Constant.ShadowscanPreventionState = false;
												SetShadowScan(false);
											}
											mViewHolder = holder;
										}
									});

							holder.setSwitchOnChangeListener(R.id.off_charge_switch,
									new SlipButton.OnChangeListener() {
										@Override
										public void OnChange(boolean state) {
											if (state) {
												Constant.SelectoffchargeControl = 1;
												SetOffcharge(true);

											} else {
												Constant.SelectoffchargeControl = 0;
												SetOffcharge(false);
											}
											mViewHolder = holder;
										}
									});

							// The relay choice goes into Constant.SelectRelayControl, 3 for on and
							// 2 for off, before SetBackup starts; SetRelayControl itself is given
							// no arguments.
							holder.setSwitchOnChangeListener(R.id.backup_switch,
									new SlipButton.OnChangeListener() {
										@Override
										public void OnChange(boolean state) {
											if (state) {
												Constant.SelectRelayControl = 3;
												SetBackup(true);
											} else {
												Constant.SelectRelayControl = 2;
												SetBackup(false);
											}
											mViewHolder = holder;
										}
									});


					// Same pattern with Constant.SelectStoreEnergyMode: 0 when switched on, 3 when
					// switched off.
					holder.setSwitchOnChangeListener(R.id.off_grid_out_switch, new SlipButton.OnChangeListener() {
							@Override
							public void OnChange(boolean state) {
								if (state)
                                {
                                    Constant.SelectStoreEnergyMode = 0;
									SetBackupOut(true);
								} else {
									Constant.SelectStoreEnergyMode = 3;
									SetBackupOut(false);
								}
								mViewHolder = holder;
							}
						});


                    // Reads the field only when the button is pressed; empty text shows a hint
                    // toast and sends nothing.
                    holder.setBtnClickListener(R.id.button_backflowlimit_set,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
									final EditText met = (EditText) holder.getView(R.id.editText_backflowlimit);

									final String editString = met.getText().toString();
									if(editString.length() == 0) {
										Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.limitPower_gridup_tip), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									} else {
										// Integer.parseInt throws NumberFormatException for text
										// that is not a whole int, such as "-" or "3000000000",
										// and nothing in this listener catches it.
										int value = Integer.parseInt(editString);
										// The value is kept in Constant before the device call, so
										// it stays there even if the call fails; only a success
										// saves it under GridUplimitPower.
										Constant.GridUp_limitPower = value;
										SetGridUpPowerLimit(value);
									}
                                }
                            });

				}
			}
		};
		advancedSetListView.setAdapter(smartAdapter);
	}


	/**
	 * On down and move, the list is told not to intercept the gesture, so a drag on a SlipButton
	 * inside the row is not taken over as a list scroll. Cancel releases the request. Up falls to
	 * the default case and leaves the request as it is.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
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
	 * Builds the single list item with LayoutId 1, which makeItemView logs, and a boolean copy of
	 * each Constant state flag taken at this moment.
	 */
	private void initListData() {
		BtnImageView btnImageView = new BtnImageView();
		btnImageView.LayoutId = 1;

		btnImageView.BackflowStateFlag = (Constant.BackflowStateFlag > 0);
		btnImageView.ShadowscanStateFlag = (Constant.ShadowscanStateFlag > 0);
		btnImageView.Off_GridchargeStateFlag = (Constant.Off_GridchargeStateFlag > 0);
		btnImageView.BackupStateFlag = (Constant.BackupStateFlag > 0);

		arrayList.add(btnImageView);
	}

    /**
     * Runs the device call on a new thread so the UI thread is not blocked. Only on success is the
     * requested state written to Constant.BackflowStateFlag and saved with PropertyUtil, 2 for
     * true and 0 for false. Either way, one setBackflow message carries the outcome. An exception
     * from the call is only logged and posts no message, so the switch keeps the user's position.
     */
    private void SetBackflowPrevention(final Boolean setFlag) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (DataCollectUtil.setBackflowPrevention()) {
                        if(setFlag)
                        {
                            Constant.BackflowStateFlag = 2;
                            PropertyUtil.SetValue(AdvancedSetActivity.this, "BackflowStateFlag", "2");
                        }
                        else
                        {
                            Constant.BackflowStateFlag = 0;
                            PropertyUtil.SetValue(AdvancedSetActivity.this, "BackflowStateFlag", "0");
                        }
                        Message msg = new Message();
                        msg.what = setBackflow;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = setBackflow;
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
     * Saves the value under GridUplimitPower only after the device accepts it; setGridUpPowerLimit
     * itself is given no arguments, and the value reaches Constant only through the click
     * listener.
     */
    private void SetGridUpPowerLimit(final int value) {
        new Thread(new Runnable() {
            public void run() {
                try {

					if(DataCollectUtil.setGridUpPowerLimit())
					{
                        PropertyUtil.SetValue(AdvancedSetActivity.this, "GridUplimitPower", String.valueOf(value));
                        Message msg = new Message();
                        msg.what = setGridUpLimit;
                        msg.obj = true;
                        handler.sendMessage(msg);
					}
					else
					{
                        Message msg = new Message();
                        msg.what = setGridUpLimit;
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
     * Same flow as SetBackflowPrevention, applied to ShadowscanStateFlag.
     */
    private void SetShadowScan(final boolean setFlag) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (DataCollectUtil.setShadowScan()) {
                        if(setFlag)
                        {
                            Constant.ShadowscanStateFlag = 2;
                            PropertyUtil.SetValue(AdvancedSetActivity.this, "ShadowscanStateFlag", "2");
                        }
                        else
                        {
                            Constant.ShadowscanStateFlag = 0;
                            PropertyUtil.SetValue(AdvancedSetActivity.this, "ShadowscanStateFlag", "0");
                        }
                        Message msg = new Message();
                        msg.what = setShadowScan;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = setShadowScan;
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
     * Same flow, applied to Off_GridchargeStateFlag.
     */
    private void SetOffcharge(final boolean setFlag) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (DataCollectUtil.SetOffCharge()) {
                        if(setFlag)
                        {
                            Constant.Off_GridchargeStateFlag = 2;
                            PropertyUtil.SetValue(AdvancedSetActivity.this, "Off_GridchargeStateFlag", "2");
                        }
                        else
                        {
                            Constant.Off_GridchargeStateFlag = 0;
                            PropertyUtil.SetValue(AdvancedSetActivity.this, "Off_GridchargeStateFlag", "0");
                        }
                        Message msg = new Message();
                        msg.what = setoffcharge;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = setoffcharge;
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
	 * Same flow, but the confirmed BackupStateFlag is kept only in Constant and is not saved with
	 * PropertyUtil.
	 */
	private void SetBackup(final boolean setFlag) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (DataCollectUtil.SetRelayControl()) {
						if(setFlag)
						{
							Constant.BackupStateFlag = 2;

						}
						else
						{
							Constant.BackupStateFlag = 0;
						}

						Message msg = new Message();
						msg.what = setBack_up;
						msg.obj = true;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = setBack_up;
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
	 * Only reports the outcome and changes no flag, so the off-grid output switch takes its state
	 * from the grid readings whenever the row is redrawn.
	 */
	private void SetBackupOut(final boolean setFlag) {
		new Thread(new Runnable() {
			public void run() {
				try {

					if (DataCollectUtil.setStoreEnergyMode()) {
						Message msg = new Message();
						msg.what = setBack_upOut;
						msg.obj = true;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = setBack_upOut;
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
	 * Row model with a layout id and a boolean copy of each state flag, taken when the list is
	 * built.
	 */
	public class BtnImageView {
		private int LayoutId;

		private boolean BackflowStateFlag;
		private boolean ShadowscanStateFlag;
		private boolean Off_GridchargeStateFlag;
		private boolean BackupStateFlag;
	}
}
