/*
 * Lets the user open the country list, push the current date and time to the inverter, and enter a
 * power factor (PF) that is checked as it is typed. The time and PF buttons each start a
 * background thread that calls DataCollectUtil. The thread posts a Boolean result to the UI-thread
 * handler, which restores the button background and shows a success or failure toast. Country,
 * time and PF values are read from and written to static fields of Constant.
 */
package com.selsalio.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TopBar;

import java.text.SimpleDateFormat;

public class GuideCountryTimeActivity extends AppCompatActivity{

	private Button btnSetCountry, btnSetTime, btnSetPF;
	/**
	 * Static, so the field holds the most recently created instance's country label and can be
	 * reached without an activity reference.
	 */
	public static TextView  countryText;
	private EditText pfText;
	  private TopBar topBar;
	/**
	 * Non-null while a time sync is running, so setAsyncTime ignores further taps until the
	 * handler clears it.
	 */
	private Thread syncTimeThread = null;
	/**
	 * Message codes in the what field, telling the handler which button a result belongs to.
	 */
	private int syncTimeMsg = 1;
	private int setPFMsg = 2;
	/**
	 * Kept after first use so repeated PF warnings replace the visible text instead of queueing
	 * new toasts.
	 */
	private Toast mToast;

	private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_country_time);

		btnSetCountry = (Button) findViewById(R.id.btn_setCountry);
		countryText = (TextView) findViewById(R.id.tv_country);
		btnSetTime = (Button) findViewById(R.id.btn_setTime);
		btnSetPF = (Button) findViewById(R.id.btn_setPf);
		pfText = (EditText) findViewById(R.id.edittext_pf);

		// The watcher is added before the initial setText below, so the stored PF is validated and
		// the button state set on entry. Any setText inside it fires the watcher again on the new
		// text.
		pfText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.toString().equals("-.")) {// 如果输入是"-."
					pfText.setText("");
					showToast(R.string.advancedsetting_pf_tips);
				} else if (s.toString().equals("-")) {// 如果输入是"-"
					// The text is kept so a negative value can still be typed, but the button is
					// hidden until a full valid number is present.
					btnSetPF.setEnabled(false);
					btnSetPF.setVisibility(View.INVISIBLE);
					showToast(R.string.advancedsetting_pf_tips);
				} else if (s.toString().startsWith(".")) {// 如果第一个字符是"."

					// For example, ".8" becomes "0.8" and is then re-checked through the watcher;
					// the cursor is placed after "0.".
					pfText.setText("0" + s.toString());
					pfText.setSelection(2);
				} else if (s.toString().equals("--")) {// 如果输入是"--"
					pfText.setText("");
					showToast(R.string.advancedsetting_pf_tips);

				} else if (s.toString().startsWith("0..")) {
					pfText.setText("");
					showToast(R.string.advancedsetting_pf_tips);
					
				} else {// 其它类型，判断PF数值的合法性
					try {
						// Empty or blank text skips the check entirely and leaves the button as it
						// was.
						if (s.toString().trim().length()>0 && (s.toString().trim().indexOf(".")<s.toString().trim().length()) ) {
							float temValue = Float.parseFloat(s.toString());
							// The cast truncates toward zero, so only -0.99..-0.80 or 0.80..1.00
							// pass: "0.85" gives 85 and shows the button, while "0.5" gives 50 and
							// hides it with a warning.
							int value = (int) (temValue * 100);
							if ((value >= -99 && value <= -80)
									|| (value >= 80 && value <= 100)) {
								btnSetPF.setEnabled(true);
								btnSetPF.setVisibility(View.VISIBLE);
							} else {
								btnSetPF.setEnabled(false);
								btnSetPF.setVisibility(View.INVISIBLE);
								showToast(R.string.advancedsetting_pf_tips);
							}

						}
					} catch (Exception e) {
						// 截断字符串保留有效PF值
						pfText.setText(s.toString().substring(0, s.toString().length() - 1));
					}
				}
			}
		});

		// Constant.Power_Factor holds the PF times 100, so 90 shows as the two-decimal form of
		// 0.9.
		pfText.setText(StringUtil.FormatDouble2(Constant.Power_Factor / 100.00));
		btnSetCountry.setOnClickListener(new BtnClickListenter());
		btnSetTime.setOnClickListener(new BtnClickListenter());
		btnSetPF.setOnClickListener(new BtnClickListenter());
		countryText.setText(Constant.Inverter_safty_country);
	}

	/**
	 * One instance per button; the click is routed by comparing the clicked view with each button
	 * field, and anything not the country or time button is treated as the PF button.
	 */
	public class BtnClickListenter implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Button button = (Button) v;

			if (button.equals(btnSetCountry)) {
				btnSetCountry.setBackgroundResource(R.drawable.set_btn_press_bg);
				Intent intent = new Intent(GuideCountryTimeActivity.this, CountryListActivity.class);
				startActivity(intent);
				// startActivity returns at once, so the pressed background is reset immediately
				// rather than when the list closes.
				btnSetCountry.setBackgroundResource(R.drawable.set_btn_bg);

			} else if (button.equals(btnSetTime)) {
				// This background stays until the handler receives the syncTimeMsg result.
				btnSetTime.setBackgroundResource(R.drawable.set_btn_press_bg);
				setAsyncTime();

			} else {
				if (pfText.getText().toString().length() > 0) {
					float tmpPF = Float.parseFloat(pfText.getText().toString());
					int pfvalue = (int) (tmpPF * 100);
					// Negative PF is stored offset from 100, for example "-0.8" gives -80 and is
					// stored as 20, while "0.8" is stored as 80.
					if(pfvalue<0)
						pfvalue=100+pfvalue;
					Constant.Power_Factor_Set = pfvalue;

					btnSetPF.setBackgroundResource(R.drawable.set_btn_press_bg);
					setPF(pfText.getText().toString());
				} else {
					Toast.makeText(GuideCountryTimeActivity.this, "Please key a value!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Each call starts a new thread and reports the Boolean from DataCollectUtil.setPF to the
	 * handler under setPFMsg.
	 */
	private void setPF(final String value) {

		new Thread(new Runnable() {
			public void run() {
				try {
					if (DataCollectUtil.setPF() == true) {
						Message msg = new Message();
						msg.what = setPFMsg;
						msg.obj = true;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = setPFMsg;
						msg.obj = false;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
				}

			}
		}).start();
	}
	/**
	 * 下载当前日期时间模块
	 */
	private void setAsyncTime() {
		// A tap while a sync is still running is ignored.
		if (syncTimeThread == null) {
			syncTimeThread = new Thread(runnable);
			syncTimeThread.start();
		}
	}

	Runnable runnable = new Runnable() {
		@SuppressLint("LongLogTag")
		@Override
		public void run() {
			// The reference is cleared on the UI thread once the device call has finished.
			try {
				if (DataCollectUtil.setInventerDateTime() == true) {
					Message message = new Message();
					message.what = syncTimeMsg;
					message.obj = true;
					handler.sendMessage(message);

				} else {
					Message message = new Message();
					message.what = syncTimeMsg;
					message.obj = false;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				Log.d("GuideCountryTimeActivity", e.toString());
			} finally {
				// The reset is posted to the UI thread so it runs after the result message already
				// queued, and the field is only written on that thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						syncTimeThread = null;
					}
				});
			}
		}
	};
	/**
	 * Created during activity construction on the UI thread, so messages from the worker threads
	 * are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("LongLogTag")
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == syncTimeMsg){
					Boolean setFlag = (Boolean) msg.obj;
					btnSetTime.setBackgroundResource(R.drawable.set_btn_bg);
					if (setFlag) {
						Toast toast = Toast.makeText(GuideCountryTimeActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(GuideCountryTimeActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else if (msg.what == setPFMsg){
					Boolean setFlag = (Boolean) msg.obj;
					btnSetPF.setBackgroundResource(R.drawable.set_btn_bg);
					if (setFlag) {
						Toast toast = Toast.makeText(GuideCountryTimeActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						Constant.ES_pf_set_result = 1;// 保存设置更新状态
					} else {
						Toast toast = Toast.makeText(GuideCountryTimeActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Records the outcome for other screens: 1 on success, 2 on failure.
						Constant.ES_pf_set_result = 2;// 保存设置更新状态
					}
				}

			} catch (Exception e) {
				Log.d("GuideCountryTimeActivity  handler", e.toString());
			}
		}
	};

	/**
	 * 使用单例模式Toast显示提示信息
	 * 
	 * @param resId
	 */
	private void showToast(int resId) {
		// The first toast is created long; later calls reuse it with new text and a short
		// duration.
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
		} else {
			mToast.setText(resId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
