/*
 * Shows one day of battery state-of-charge readings for the inverter whose serial is in Constant
 * as a line chart, with buttons to step one day back, or forward up to today. onCreate finds the
 * views, builds the Handler and sets date to today, then initData starts the first query. Each
 * query opens a wait dialog and runs queryData on a new thread, which fetches JSON from
 * SelsaLioService and fills the x/y arrays and axis bounds held in fields. The thread always posts
 * QUERY_COMPLETE, and the handler then calls drawBar on the UI thread, which draws those fields or
 * a flat placeholder.
 */
package com.selsalio.entity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DrawUtil;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TopBar;
import com.selsalio.service.impl.SelsaLioService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Battery SOC activity
 * 
 */

public class BatterySocActivity extends AppCompatActivity{

	private static final String Tag = "BatterySocActivity";
	
	private ProgressDialog pDialog;
	
	private TopBar topBar;
	
	private Button leftButton;
	private Button rightButton;
	private TextView queryDateShow;
	/**
	 * Day being shown, always written as yyyy-MM-dd by this class; ClickListener parses and
	 * rewrites it, and queryData sends it to the service.
	 */
	private String date = "";
	
	private LinearLayout socLayout;
	
	private double[] values;
	private double[] yValues;
	/**
	 * One point per reading, in ten-minute slots from midnight (0 to 143); null or empty makes
	 * drawBar draw the placeholder.
	 */
	private double[] xValues;
	private double[] loadvalues;
	
	private String head;
	private String title;
	private String xTitle;
	private String yTitle;
	/**
	 * Axis bounds are written by queryData on the worker thread or by drawBar's placeholder
	 * branch, and passed to DrawUtil.DrawLineView.
	 */
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;
	
	/**
	 * QUERY_COMPLETE is posted by every query from its finally block; NETWORK_ERROR only when the
	 * service reply is "ERROR" or empty.
	 */
	private static final int QUERY_COMPLETE = 0;
	private static final int NETWORK_ERROR = 404;
	
	private Handler handler;
	
	private TextView showSn;
	
	GraphicalView barView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soc_activity);
		
		initComponet();
		initData();
	}
	private void initComponet(){
		
		socLayout = (LinearLayout)findViewById(R.id.soc_layout);
		
		leftButton = (Button) findViewById(R.id.btn_prev_date);
		rightButton = (Button) findViewById(R.id.btn_next_date);
		queryDateShow = (TextView) findViewById(R.id.query_date);
		showSn = (TextView) findViewById(R.id.showSn);
		showSn.setText("SN: "+Constant.Inverter_sn);
		leftButton.setOnClickListener(new ClickListener());
		rightButton.setOnClickListener(new ClickListener());
		Constant.sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		
		date = new SimpleDateFormat("yyyy-MM-dd").format(new GregorianCalendar().getTime());
		// The first day shown is today, and later days are never offered, so "next" starts hidden.
		rightButton.setVisibility(View.GONE);
		
		// Built in onCreate, so it runs on the main thread; drawing and dialog work happen here,
		// not on the query thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == QUERY_COMPLETE) {
						// query assigns pDialog before starting the thread, so the chart is drawn
						// whenever a query has run.
						if (pDialog != null) {
							drawBar();
							pDialog.cancel();
						}
					} else if (msg.what == NETWORK_ERROR) {
						if (pDialog != null) {
							pDialog.cancel();
						}
						Toast t = Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.networkError), Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					// A drawing failure still closes the dialog, so the wait spinner does not stay
					// on screen.
					if (pDialog != null) {
						pDialog.cancel();
					}
					Log.d("BatterySocActivity", e.toString());
				}

			}
		};
		
		
	}
	
	private void initData(){
		Calendar c = Calendar.getInstance();
		int fullYear = c.get(Calendar.YEAR);
		int fullMonth = c.get(Calendar.MONTH) + 1;
		int fullDate = c.get(Calendar.DAY_OF_MONTH);
		
		// Pads month and day to two digits (month 3 gives "03", month 11 stays "11"), matching the
		// date field's format.
		queryDateShow.setText(fullYear + "-"
							  + (fullMonth > 9 ? fullMonth : "0" + fullMonth) + "-"
							  + (fullDate > 9 ? fullDate : "0" + fullDate ));
		
		query();
	}
	
	/**
	 * One instance per button; the clicked button is told apart by identity against leftButton and
	 * rightButton.
	 */
	class ClickListener implements View.OnClickListener {
		public void onClick(View view) {
			Button button = (Button) view;

			Date queryDate = null;
			try {
				queryDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(queryDate);

			BatterySocActivity.this.rightButton.setVisibility(View.VISIBLE);
			BatterySocActivity.this.leftButton.setVisibility(View.VISIBLE);
			int fullYear;
			int fullMonth;
			int fullDate;

			if (leftButton == button) {
				// Calendar arithmetic rolls over month and year, so stepping back from the 1st
				// lands on the last day of the previous month.
				gc.add(GregorianCalendar.DATE, -1);
				
				fullYear = gc.get(Calendar.YEAR);
				fullMonth = gc.get(Calendar.MONTH) + 1;
				fullDate = gc.get(Calendar.DAY_OF_MONTH);
				date = fullYear + "-"
						+ (fullMonth > 9 ? fullMonth : "0" + fullMonth) + "-"
						+ (fullDate > 9 ? fullDate : "0" + fullDate);
				
				queryDateShow.setText(date);
				query();
				// Stepping back always leaves a later day available, so "next" stays visible.
				BatterySocActivity.this.rightButton.setVisibility(View.VISIBLE);
				
			} else if (rightButton == button) {
				gc.add(GregorianCalendar.DATE, 1);
				fullYear = gc.get(Calendar.YEAR);
				fullMonth = gc.get(Calendar.MONTH) + 1;
				fullDate = gc.get(Calendar.DAY_OF_MONTH);
				date = fullYear + "-"
						+ (fullMonth > 9 ? fullMonth : "0" + fullMonth) + "-"
						+ (fullDate > 9 ? fullDate : "0" + fullDate);
				
				queryDateShow.setText(date);
				query();
				
				
				// Hides "next" once the new day reaches today: an earlier year or month keeps it
				// visible, and within the current month it stays only while the day is before
				// today's.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				if (fullYear < year) {
					BatterySocActivity.this.rightButton.setVisibility(View.VISIBLE);
				} else if (fullMonth < month) {
					BatterySocActivity.this.rightButton.setVisibility(View.VISIBLE);
				} else if (fullMonth == month) {
					if (fullDate < day) {
						BatterySocActivity.this.rightButton.setVisibility(View.VISIBLE);
					} else {
						BatterySocActivity.this.rightButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	private void query(){
		
		// Every query creates a new dialog and thread, replacing the pDialog reference.
		pDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.str_HistoryMainActivity_WaitQuery));
		new Thread(new Runnable() {
			public void run() {
				try {
					pDialog.setCancelable(true);
					pDialog.setCanceledOnTouchOutside(false);
					queryData();
				} catch (Exception e) {
					// Any parse or service failure clears xValues, so drawBar falls back to the
					// placeholder.
					xValues = null;
					Log.e(Tag, e.toString());
				} finally {
					handler.sendEmptyMessage(QUERY_COMPLETE);
				}
			}
		}).start();
	}
	
	private void queryData() throws JSONException, ParseException{
		
		// drawBar draws real data only when all three labels are non-empty.
		head=getResources().getString(R.string.tv_battery_soc_QueryDayHead);
		xTitle=getResources().getString(R.string.tv_battery_soc_QueryDayXTitle);
		yTitle=getResources().getString(R.string.tv_battery_soc_QueryYTitle);
		String jsonStr = new SelsaLioService().getSOCLineChart(Constant.stationId, 
																				Constant.Inverter_sn, date);
		
		if (!"ERROR".equals(jsonStr) && !StringUtil.IsEmptyOrNull(jsonStr)) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			int iAllCount = jsonArray.length();
			// An empty array gives zero-length arrays, which drawBar also treats as no data.
			if (iAllCount <= 0) {
				xValues = new double[iAllCount];
				yValues = new double[iAllCount];
			} else {
				 // 144 ten-minute slots make a day (24 × 6), so x runs 0 to 143.
				 xMax = 143;
				 yMax = 150;
					xValues = new double[iAllCount];
					yValues = new double[iAllCount];
					for (int i = 0; i < iAllCount; i++) {
						
						JSONObject json = (JSONObject) jsonArray
								.opt(i);
						// A missing HourNum or HourPower throws JSONException, which aborts the
						// loop through query's catch.
						String key = json.getString("HourNum");
						String vl = json.getString("HourPower");
						double keyval = 0;
						try {
							// "HH:mm" -> minutes of day in 10-minute steps
							String strs[] = key.split(":");
							if (strs != null) {
								// For example, "13:30" gives (13 × 60 + 30) × 0.1 = 81 and "23:50"
								// gives 143; a malformed key is logged and its point stays at x =
								// 0.
								keyval = (Double.parseDouble(strs[0]) * 60 + Double
										.parseDouble(strs[1]))*0.1;
							}
						} catch (Exception e) {
							Log.e(Tag, e.toString());
						}
						
						xValues[i] =  keyval;
						// This parse is not guarded, so a non-numeric HourPower aborts the whole
						// query. query() clears the data and still sends QUERY_COMPLETE, so the
						// dialog closes.
						yValues[i]=  Double.parseDouble(vl);
						if(0< yValues[i] && 0>= yMin && 0>= yMax){
							 yMin = yValues[i];
							 yMax = yValues[i];
						}
						// yMax was set to 150 just above, so it rises only for a reading above
						// 150.
						if (yValues[i] <= yMin && 0<yValues[i]) {
							yMin = yValues[i];
						} else if (yValues[i] > yMax && 0<yValues[i]) {
							yMax = yValues[i];
						}
					}
					
					// Adds a tenth as headroom, rounded up: 150 becomes 165, and 155 becomes 155 +
					// 16 = 171.
					yMax += (int) Math.ceil(yMax / 10);
					yMin = 0;
					xMin = 0;
					
			}
			
			
		} else {
			// The error message is queued before the QUERY_COMPLETE from query's finally, so the
			// flat placeholder chart is redrawn after the toast.
			xValues = null;
			handler.obtainMessage(NETWORK_ERROR).sendToTarget();
			Log.e(Tag, "internet not access");
		}
	
		
		
	}
	private void drawBar(){
		if (xValues != null && xValues.length >0 
				&& !StringUtil.IsEmptyOrNull(head) && !StringUtil.IsEmptyOrNull(xTitle)
				&& !StringUtil.IsEmptyOrNull(yTitle)){
			title = getResources().getString(R.string.title_battery_soc);
			barView = DrawUtil.DrawLineView(head, xTitle, yTitle, title, xValues, yValues, xMin, xMax, yMin, yMax, this);
			if (barView != null){
				// The layout holds only the current chart; each redraw replaces the previous one.
				socLayout.removeAllViews();
				socLayout.addView(barView, socLayout.getChildCount());
				barView = null;
			}
		}
		else{
			// Placeholder: 144 zero readings on a 0–120 axis, so the axes and labels still appear
			// with no data.
			xMin = 0;
			xMax = 143;
			xValues = new double[144];
			for(int i=0; i<144; i++){
				xValues[i] = i;
			}
			
			yValues = new double[144];
			for(int i=0; i<144; i++){
				if(i % 2 ==0)
					yValues[i] = 0;
				else
					yValues[i] = 0;
			}
			
			yMin = 0;
			yMax = 120;
			title = getResources().getString(R.string.title_battery_soc);
			barView = DrawUtil.DrawLineView(head, xTitle, yTitle, title, xValues, yValues, xMin, xMax, yMin, yMax, this);
			if (barView != null){
				socLayout.removeAllViews();
				socLayout.addView(barView, socLayout.getChildCount());
				barView = null;
			}
		}
		
	}

}
