/*
 * An Android background service that, once started, runs a data-collection pass every 3 seconds on
 * a java.util.Timer. onStart spawns a thread that creates the timer only if the static
 * IsServiceRunning flag is clear. It does this under a lock on the class, so repeated start
 * requests do not stack timers. Each tick calls DataCollectUtil.dataCollect only while
 * Constant.isStartGetDatas is set, and the static IsRunning flag makes a tick skip its work while
 * it is set. onDestroy cancels the timer under the same lock and clears IsServiceRunning so that a
 * later start can schedule again.
 */
package com.selsalio.service.impl;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DataCollectionService extends Service {
	protected static final String TAG = "DataCollectionService";
	private AlertDialog dialog;
	private boolean isShowDialog = true;
	private Thread refreshThread;
	private Timer  timer;
	private TimerTask ttimer;
	/**
	 * Static, so the in-progress mark is shared by every instance of the service; each tick sets
	 * it before working and clears it afterwards.
	 */
	private static boolean IsRunning = false;
	/**
	 * Guards timer creation across start requests; it is read and written only inside the
	 * class-level lock.
	 */
	private static boolean IsServiceRunning = false;

	private Toast toast;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.d("Service Start 0321==++", "------------App Start----------");

		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (DataCollectionService.class) {
				if (!IsServiceRunning) {
					timer = new Timer();
					// 每3秒执行一次数据采集，上一次未结束时跳过
					ttimer = new TimerTask() {
						@Override
						public void run() {
							try {
								if (IsRunning == false) {
									IsRunning = true;
									SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
									String _ServerTime = sdf.format(new Date());
									Log.i(TAG, "--++++++++++++++++++++++++++++++++Service采集数据服务 启动---" + _ServerTime);
									if (Constant.isStartGetDatas) {
										DataCollectUtil.dataCollect(DataCollectionService.this);
									}
									IsRunning = false;
									Log.i(TAG, "--++++++++++++++++++++++++++++++++Service采集数据服务 结束");

								}
							}
							catch (Exception e) {
								// Reset in the catch so that an exception during collection does
								// not leave the flag set and make every later tick skip its work.
								IsRunning = false;
								Log.i(TAG, "--+++Service采集数据服务异常终止\u05b9" + e.toString());
							}
						}
					};
					try {
						timer.schedule(ttimer, 0, 3000);
						// Set only after scheduling succeeds. If schedule throws, the flag stays
						// false and the next onStart tries again.
						IsServiceRunning = true;
					} catch (Exception e) {
						IsServiceRunning = false;
					}
				}
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		synchronized (DataCollectionService.class) {
			if (timer != null) {
				// A cancelled Timer cannot be scheduled again, so the field is nulled and a fresh
				// one is built on the next start.
				timer.cancel();
				timer = null;
			}
			IsServiceRunning = false;
		}
		super.onDestroy();
	}

}
