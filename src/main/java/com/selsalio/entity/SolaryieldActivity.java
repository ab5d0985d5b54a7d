/*
 * Draws a bar chart with two series for the inverter whose serial number is in
 * Constant.Inverter_sn, with year, month and day views. initComponet wires the buttons, starts in
 * day mode on the current month and runs the first query. query shows a progress dialog and runs
 * queryData on a worker thread. queryData fetches JSON from SelsaLioService and fills the series
 * arrays, titles and axis bounds, which are fields shared with drawBar. The main-thread handler
 * then calls drawBar. Each click in ClickListener sets QueryType and date first and only then
 * calls query, because queryData reads both.
 */
package com.selsalio.entity;

import android.app.ProgressDialog;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolaryieldActivity extends AppCompatActivity
{
    private static final String Tag = "SolaryieldActivity";
    // 柱状图数据 y
    private double[] values;
    /**
     * Second series, parallel to values and of the same length; its numbers come from the *Energy2
     * keys while values come from the *Energy1 keys.
     */
    private double[] loadvalues;
    private double[] xValues;
    private double[] yValues;
    private String xTitle;
    private String yTitle;
    private String head;
    private String[] title;
    /**
     * Axis bounds are written by queryData on the worker thread and read by drawBar only after
     * QUERY_COMPLETE arrives on the main thread.
     */
    private double xMin;
    private double xMax;
    private double mEDay;
    private double yMin;
    private double yMax;

    private Button btn_QueryYear;
    private Button btn_QueryMonth;
    private Button btn_QueryDay;
    private LinearLayout curveChartLinearLayout;
    private Button leftButton;
    private Button rightButton;
    private TextView queryDateShow;
    /**
     * When a query runs this always holds a full yyyy-MM-dd date; queryDateShow holds a shorter
     * label instead.
     */
    private String date = "";//查询日期;

    // 查询类型
    private int QueryType = 0;
    private TopBar topBar;
    /**
     * Message codes for handler; both differ, so handleMessage can tell a finished query from a
     * failed connection.
     */
    private static final int QUERY_COMPLETE = 0;
    private static final int NETWORK_ERROR = 0x194;
    private Handler handler;
    private ProgressDialog pDialog;
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    private TextView showSn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(Tag, "onCreate");
        setContentView(R.layout.solaryield_activity);
        initComponet();
    }

    /**
     * Holds the chart last built by drawBar; each successful draw replaces it.
     */
    GraphicalView barView = null;
    public View view = null;
    private String queryIndex = "2";

    // 初始化页面
    private void initComponet()
    {
        btn_QueryYear = (Button) this.findViewById(R.id.btn_queryyear);
        btn_QueryMonth = (Button) this.findViewById(R.id.btn_querymonth);
        btn_QueryDay = (Button) this.findViewById(R.id.btn_queryday);
        showSn = (TextView) this.findViewById(R.id.showSn);
        showSn.setText("SN: " + Constant.Inverter_sn);

        curveChartLinearLayout = (LinearLayout) this
                .findViewById(R.id.solar_curvechart_layout);

        leftButton = (Button) this.findViewById(R.id.btn_prev_date);
        rightButton = (Button) this.findViewById(R.id.btn_next_date);
        queryDateShow = (TextView) this.findViewById(R.id.query_date);
        leftButton.setOnClickListener(new ClickListener());
        rightButton.setOnClickListener(new ClickListener());
        btn_QueryDay.setOnClickListener(new ClickListener());
        btn_QueryYear.setOnClickListener(new ClickListener());
        btn_QueryMonth.setOnClickListener(new ClickListener());

        // The label shows the current yyyy-MM, but date keeps today's full date. The first day
        // query therefore counts entries up to today's day of month.
        String defaultDate = new SimpleDateFormat("yyyy-MM")
                .format(new GregorianCalendar().getTime());
        queryDateShow.setText(defaultDate);
        btn_QueryDay.setBackgroundResource(R.drawable.set_btn_press_bg);
        // The current month is the latest one that can be shown, so the forward arrow starts
        // hidden.
        rightButton.setVisibility(View.GONE);

        date = new SimpleDateFormat("yyyy-MM-dd").format(new GregorianCalendar()
                .getTime());
        // QueryType stores the view id of the selected mode button; queryData and the arrow switch
        // compare against these ids.
        QueryType = R.id.btn_queryday;

        // 建立Handler,关闭查询状态提示框（pDialog）,更新Activity表现形式
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // QUERY_COMPLETE is sent from query's finally block even after NETWORK_ERROR.
                    // By then values is null, so drawBar just clears the chart.
                    if (msg.what == QUERY_COMPLETE) {
                        if (pDialog != null) {
                            drawBar();
                            pDialog.cancel();
                        }
                    } else if (msg.what == NETWORK_ERROR) {
                        if (pDialog != null) pDialog.cancel();
                        // 网络故障,提示信息未获取到
                        final Toast toast = Toast.makeText(SolaryieldActivity.this,
                                getResources().getString(R.string.networkError), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    super.handleMessage(msg);
                } catch (Exception e) {
                    // Any failure while drawing still closes the dialog so the screen is not left
                    // blocked.
                    if (pDialog != null) pDialog.cancel();
                    Log.i(Tag, e.toString());
                }
            }
        };
        query();
    }

    // 查询
    private void query() {
        // 显示查询加载对话框
        pDialog = ProgressDialog.show(this,
                "",
                getResources().getString(
                        R.string.str_HistoryMainActivity_WaitQuery));
        // The network call runs off the main thread. Results travel back only through the fields,
        // and the handler message signals that they are ready.
        new Thread(new Runnable() {
            public void run() {
                try {
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setCancelable(true);
                    queryData();
                } catch (Exception e) {
                    // Any parse or network exception leaves values null, so the following
                    // QUERY_COMPLETE empties the chart instead of drawing stale bars.
                    values = null;
                    Log.e(Tag, e.toString());
                }finally{
                    handler.sendEmptyMessage(QUERY_COMPLETE);
                }
            }
        }).start();
    }

    // 查询数据
    private void queryData() throws JSONException, ParseException,
            java.text.ParseException {
        // Bounds are reset so numbers from the previous mode or date cannot leak into this chart.
        String responseJSON = null;
        xMin = 0;
        xMax = 0;
        yMax = 0;
        yMin = 0;
        // The service gets "0" for year, "1" for month and "2" for day mode, always with the
        // current date string.
        if (QueryType == R.id.btn_queryyear) {
            head = getResources().getString(R.string.tv_HistoryMain_QueryYearHead);
            xTitle = getResources().getString(R.string.tv_HistoryMain_QueryYearXTitle);
            yTitle = getResources().getString(R.string.tv_HistoryMain_QueryYTitle);
            String dt = new SimpleDateFormat("yyyy-MM-dd").format(new GregorianCalendar()
                    .getTime());
            // Year mode ignores the navigated date and always asks with today's date.
            date=dt;
            responseJSON = new SelsaLioService().getPowerBarChartForES(Constant.stationId, Constant.Inverter_sn, "0", date);

        } else if (QueryType == R.id.btn_querymonth) {
            head = getResources().getString(R.string.tv_HistoryMain_QueryMonthHead);
            xTitle = getResources().getString(R.string.tv_HistoryMain_QueryMonthXTitle);
            yTitle = getResources().getString(R.string.tv_HistoryMain_QueryYTitle);
            responseJSON = new SelsaLioService().getPowerBarChartForES(Constant.stationId, Constant.Inverter_sn, "1", date);

        } else if (QueryType == R.id.btn_queryday) {
            head = getResources().getString(
                    R.string.tv_HistoryMain_QueryDayHead);
            xTitle = getResources().getString(
                    R.string.tv_HistoryMain_QueryDayXTitle);
            yTitle = getResources().getString(
                    R.string.tv_HistoryMain_QueryYTitle);
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM");
            Calendar cl = new GregorianCalendar();
            responseJSON = new SelsaLioService().getPowerBarChartForES(Constant.stationId, Constant.Inverter_sn, "2", date);
        }
        // 网络无法连接 ERROR
        if (responseJSON == "ERROR") {
            values = null;
            handler.obtainMessage(NETWORK_ERROR).sendToTarget();
            Log.e(Tag, "internet not access");
        } else {

            // Each mode reads its own key names from the same array shape: a number key for the x
            // position and two value keys.
            JSONArray resultArray = new JSONArray(responseJSON);
            String SNum = "";
            String EPac1 = "";
            String EPac2 = "";
            int count = 0;
            if (QueryType == R.id.btn_queryyear) {
                SNum = "YearNum";
                EPac1 = "YearEnergy1";
                EPac2 = "YearEnergy2";
                // Year mode plots every returned entry.
                count = resultArray.length();
            } else if (QueryType == R.id.btn_querymonth) {
                SNum = "MonthNum";
                EPac1 = "MonthEnergy1";
                EPac2 = "MonthEnergy2";
                if (true) {
                    Calendar gc = new GregorianCalendar();
                    int curyear = gc.get(Calendar.YEAR);
                    // The year comes from the first four characters of date. For example, asking
                    // for 2023 during 2024 plots all entries, asking for 2025 plots none, and
                    // asking for 2024 in July plots 7.
                    int queryear = Integer.parseInt(date.substring(0, 4));
                    if (queryear < curyear) {
                        count = resultArray.length();
                    } else if (queryear > curyear) {
                        count = 0;
                    } else {
                        count = gc.get(Calendar.MONTH) + 1;
                    }
                }
            } else if (QueryType == R.id.btn_queryday) {
                SNum = "DayNum";
                EPac1 = "DayEnergy1";
                EPac2 = "DayEnergy2";
                DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                Calendar gc = new GregorianCalendar();
                java.util.Date curdate = gc.getTime();
                gc.add(Calendar.MONTH, -1);
                java.util.Date predate = gc.getTime();
                java.util.Date newdate = fmt.parse(date);
                // Dates up to one month ago plot every entry, and dates after today plot none.
                // Otherwise count is today's day of month.
                if (newdate.compareTo(predate) <= 0) {
                    count = resultArray.length();
                } else if (newdate.compareTo(curdate) > 0) {
                    count = 0;
                } else {
                    gc.setTime(curdate);
                    // Example: if date falls within the last month and today is the 15th, count is
                    // 15.
                    count = gc.get(Calendar.DAY_OF_MONTH);
                }
            }
            // Only the first count entries are plotted; any later entries in resultArray are
            // skipped.
            values = new double[count];
            loadvalues = new double[count];
            for (int i = 0; i < count; i++)
            {
                JSONObject t = (JSONObject)resultArray.opt(i);
                String km = t.getString(SNum);
                String vl = t.getString(EPac1);
                String v2 = t.getString(EPac2);
                values[i] = Double.parseDouble(vl);
                loadvalues[i] = Double.parseDouble(v2);
                // y 初始最大最小值
                if (values[i] > 0 && (yMin <= 0 && yMax <= 0)) {
                    yMin = values[i];
                    yMax = values[i];
                }
                // y 本地最大最小值
                if (values[i] <= yMin && values[i] > 0) {
                    yMin = values[i];
                }
                else if (values[i] > yMax && values[i] > 0) {
                    yMax = values[i];
                }
                // The second series shares the same y bounds, so both series fit one axis.
                if (loadvalues[i] <= yMin && loadvalues[i] > 0) {
                    yMin = loadvalues[i];
                }
                else if (loadvalues[i] > yMax && loadvalues[i] > 0) {
                    yMax = loadvalues[i];
                }
                // xMin comes from the first entry's number key. xMax is set only when i reaches
                // the array's last index, which happens only if count covers the whole array.
                if (i == 0) {
                    xMin = Integer.parseInt(km);
                } else if (i == resultArray.length() - 1) {
                    xMax = Integer.parseInt(km);
                }
            }
            // Dropping xMin by one leaves space before the first bar; for example, a first year of
            // 2019 gives an axis starting at 2018.
            if(xMin>0){
                xMin=xMin-1;
            }
            // With no yearly data the axis spans last year to next year; in 2024 this gives xMin
            // 2023 and xMax 2025.
            if (resultArray.length() == 0 && QueryType == R.id.btn_queryyear) {
                long l = System.currentTimeMillis();
                Date d = new Date(l);
                int year = d.getYear() + 1900;
                xMax = year + 1;
                xMin = (xMax - 2.0);
            } else {
                // The x axis is widened to at least ten units. For example, xMin 2018 and xMax
                // 2023 differ by 5, so xMax becomes 2023 + 5 = 2028. A span of 12 only gains one
                // extra slot.
                if (xMax - xMin > 9) {
                    xMax = xMax + 1;
                } else {
                    xMax = xMax + (10 - (xMax - xMin));
                }
            }
            // The month and day views override the computed xMax with fixed calendar ranges: 12
            // months, or the number of days in the queried month.
            if (QueryType == R.id.btn_querymonth) {
                xMax = 12;
            } else if (QueryType == R.id.btn_queryday) {
                Calendar c = new GregorianCalendar();
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM");
                c.setTime(sd.parse(date));
                // The length comes from the queried month, not the current one; February 2024
                // gives 29.
                xMax = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            yMin = 0.0;
            // yMin is pinned to zero and yMax gets a third of headroom: a top value of 30 becomes
            // 40.
            yMax = yMax + yMax / 3;
        }
    }



    /**
     * Removes the current chart when there are no values or a title is missing.
     */
    private void drawBar() {
        if (values == null || values.length <= 0 || StringUtil.IsEmptyOrNull(head)
                || StringUtil.IsEmptyOrNull(xTitle)
                || StringUtil.IsEmptyOrNull(yTitle)) {
            curveChartLinearLayout.removeAllViews();
            return;
        } else {
            // The legend names are given in the same order as the series arrays: values first,
            // then loadvalues.
            title = new String[] { getResources().getString(R.string.title_HistoryMain_TotalCapacity),
                    getResources().getString(R.string.title_HistoryMain_TotalLoadCapacity) };
            barView = DrawUtil.DrawDoubleBarView(head, xTitle, yTitle, title, values, loadvalues, xMin,xMax,yMin, yMax,this);
            // Old views are removed before adding, so only one chart is ever shown in the layout.
            curveChartLinearLayout.removeAllViews();
            curveChartLinearLayout.addView(barView);
        }
    }

    //================================================================日期查询类===================================================================
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast holds because this listener is registered only on the five Buttons in
            // initComponet.
            Button btn = (Button) v;
            SimpleDateFormat dateformat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            Date d = null;
            try {
                // date is always yyyy-MM-dd here, so gc starts at the currently queried date and
                // every branch steps from it.
                d = dateformat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(d);

            // Both arrows are shown first; each branch then hides the ones its mode or position
            // does not allow.
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);

            // 查询“天”数据
            if (btn_QueryDay == btn) {
                QueryType = R.id.btn_queryday;
                int year = gc.get(Calendar.YEAR);
                int month = gc.get(Calendar.MONTH) + 1;
                // The month is zero-padded, so March 2024 becomes "2024-03" for the label, and
                // date then becomes "2024-03-01".
                date = year + "-"
                        + (month > 9 ? month : ("0" + month));
                queryDateShow.setText(date);
                date = date + "-01";
                query();

                rightButton.setVisibility(View.GONE);
                btn_QueryDay
                        .setBackgroundResource(R.drawable.set_btn_press_bg);
                btn_QueryYear.setBackgroundResource(R.drawable.set_btn_bg);
                btn_QueryMonth.setBackgroundResource(R.drawable.set_btn_bg);

            } // 查询“月”数据
            else if (btn_QueryMonth == btn) {
                QueryType = R.id.btn_querymonth;
                int year = gc.get(Calendar.YEAR);
                int month = gc.get(Calendar.MONTH) + 1;
                // The label shows only the year. date stays on the first of the month, and
                // queryData takes only its year in month mode.
                date = year + "";
                queryDateShow.setText(date);
                date = year + "-"
                        + (month > 9 ? month : ("0" + month)) + "-01";
                query();
                rightButton.setVisibility(View.GONE);

                btn_QueryMonth
                        .setBackgroundResource(R.drawable.set_btn_press_bg);
                btn_QueryDay.setBackgroundResource(R.drawable.set_btn_bg);
                btn_QueryYear.setBackgroundResource(R.drawable.set_btn_bg);

            }// 查询“年”数据
            else if (btn_QueryYear == btn) {
                QueryType = R.id.btn_queryyear;
                queryDateShow
                        .setText(getResources().getString(R.string.str_btn_yearly));
                // date is left unchanged here because queryData replaces it with today in year
                // mode. Both arrows are hidden, since year mode has no paging.
                query();
                rightButton.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);

                btn_QueryYear
                        .setBackgroundResource(R.drawable.set_btn_press_bg);
                btn_QueryDay.setBackgroundResource(R.drawable.set_btn_bg);
                btn_QueryMonth
                        .setBackgroundResource(R.drawable.set_btn_bg);

            } // Left 按钮
            else if (leftButton == btn) {
                // Only month mode pages by year; the default branch pages by month and covers day
                // mode.
                switch (QueryType) {
                    // 按月查询时向前一年
                    case R.id.btn_querymonth: {
                        queryIndex = "1";
                        // Example: from 2024 this moves to 2023, with date "2023-01-01" and the
                        // label "2023".
                        gc.add(Calendar.YEAR, -1);
                        int year = gc.get(Calendar.YEAR);
                        date = year + "";
                        queryDateShow.setText(date);
                        date = date + "-01-01";
                        query();
                        rightButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    // 查询“天”左
                    default: {
                        queryIndex = "2";
                        // Calendar carries across the year boundary: going back one month from
                        // January 2024 gives December 2023, "2023-12-01".
                        gc.add(Calendar.MONTH, -1);
                        int year = gc.get(Calendar.YEAR);
                        int month = gc.get(Calendar.MONTH) + 1;
                        date = year + "-"
                                + (month > 9 ? month : ("0" + month));
                        queryDateShow.setText(date);
                        date = date + "-01";
                        query();
                        rightButton.setVisibility(View.VISIBLE);

                    }
                }
            }// Right 按钮
            else if (rightButton == btn) {
                switch (QueryType) {

                    // 按月查询时向后一年
                    case R.id.btn_querymonth: {
                        queryIndex = "1";
                        gc.add(Calendar.YEAR, 1);
                        int year = gc.get(Calendar.YEAR);
                        date = year + "";
                        queryDateShow.setText(date);
                        date = date + "-01-01";
                        query();

                        // The forward arrow stays only while the shown year is before the current
                        // year, so paging cannot pass the current year.
                        Calendar cl = Calendar.getInstance();
                        int curyear = cl.get(Calendar.YEAR);
                        if (year < curyear) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            rightButton.setVisibility(View.GONE);
                        }

                        break;
                    }
                    // 查询“天”右
                    default: {
                        queryIndex = "2";
                        gc.add(Calendar.MONTH, 1);
                        int year = gc.get(Calendar.YEAR);
                        int month = gc.get(Calendar.MONTH) + 1;
                        date = year + "-"
                                + (month > 9 ? month : ("0" + month));
                        queryDateShow.setText(date);
                        date = date + "-01";
                        query();

                        Calendar cl = Calendar.getInstance();
                        int curYear = cl.get(Calendar.YEAR);
                        int curmonth = cl.get(Calendar.MONTH) + 1;
                        // The forward arrow stays while the shown month is earlier than the
                        // current month. For example, in May 2024 moving forward to April 2024
                        // keeps it, and reaching May hides it.
                        if (year < curYear) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            if (month < curmonth) {
                                rightButton.setVisibility(View.VISIBLE);
                            } else {
                                rightButton.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

}
