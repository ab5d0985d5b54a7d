/*
 * Shows whether the device link is up and keeps that display current from a background poll. The
 * link counts as up while BroadcastFailCount is below 2 and CollectorFailCount is below 10. Every
 * two seconds a thread posts 0 (failed) or 1 (connected) to a main-thread handler, which swaps the
 * image and text. Before the first 1 is posted, settings are read once through
 * DataCollectUtil.GetSettingData.
 */
package com.selsalio.bp.guide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;

public class BPConnectStatusActivity extends Activity {
	private ImageView mImageView;
	private TextView mTextView;
	/**
	 * True while settings still need reading; the poll clears it after a successful read, and a
	 * failed status sets it again so the settings are read anew.
	 */
	public static boolean BPgetDataFlag = true;
	public static boolean BPrefreshThreadFlag; 
	private Thread refreshThread;
	/**
	 * Written in onDestroy on the main thread and read by the poll thread, hence volatile; the
	 * loop ends after its current sleep.
	 */
	private volatile boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.connection_status);
		mImageView = (ImageView) findViewById(R.id.connect_status_image);
		mTextView  = (TextView) findViewById(R.id.connect_status_text);
		if (Constant.BroadcastFailCount < 2 && Constant.CollectorFailCount < 10) {
			mImageView.setImageResource(R.drawable.bp_connect_success);
			mTextView.setText(getResources().getString(R.string.str_connect_ok));
		} else {
			mImageView.setImageResource(R.drawable.bp_connect_failed);
			mTextView.setText(getResources().getString(R.string.str_connect_failed));
		}

		if(refreshThread==null){		    
			BPrefreshThreadFlag=true;
			refreshThread = new Thread(refreshRunnable);
			refreshThread.start();
		}
		
	}
	
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshThread = null;
			while(BPrefreshThreadFlag && !destroyed){
				try {
					Thread.sleep(2000);
					if (Constant.BroadcastFailCount >= 2 || Constant.CollectorFailCount >= 10) {
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						// keep retrying until the settings data has been read
						if (BPgetDataFlag == true) {
							// A failed read skips posting 1, so the screen keeps its last status
							// and the read is retried two seconds later.
							if(DataCollectUtil.GetSettingData()!=true)
								continue;
							BPgetDataFlag=false;
						}
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					Log.e("AdvanceSet",e.toString());
				}

			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				BPgetDataFlag = true;
				mImageView.setImageResource(R.drawable.bp_connect_failed);
				mTextView.setText(getResources().getString(R.string.str_connect_failed));
				break;
			case 1:
				mImageView.setImageResource(R.drawable.bp_connect_success);
				mTextView.setText(getResources().getString(R.string.str_connect_ok));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

}
