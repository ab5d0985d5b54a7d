/*
 * Shows one station's power and energy charts for four periods, fetched from SelsalioAPIs for
 * Constant.stationId: a day's power curve, daily energy for a month, monthly energy for a year,
 * and yearly totals. Tab changes, arrow taps, date picks and horizontal flings all edit the date
 * text and then call setTab, which restyles the tab buttons, sets arrow visibility and starts the
 * matching fetch. Each fetch callback parses a JSON array, replaces the single chart inside
 * chartView and writes a period total into powerTextView. currentPostion and queryType hold the
 * selected tab, and isInit records that a day response has arrived, which ends the first-visible
 * load.
 */
package com.selsalio.cloud.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.cloud.activity.CloudStationActivity;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.ChartUtils;
import com.selsalio.utils.NumberUtils;
import com.selsalio.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own arrow and date views, the tab group, the swipe layout and a GestureDetector
 * fed with touch events through the host activity; onCreateView must run before any setTab call,
 * since every handler uses views assigned there.
 */
public class StationChartFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener, GestureDetector.OnGestureListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RadioButton rBtnDay;
    private RadioButton rBtnmMnth;
    private RadioButton rBtnYear;
    private RadioButton rBtnSummary;
    private TextView dateTextview;
    private TextView powerTextView;
    private ImageView dateImageview;
    private ImageView prvDayImageView;
    private ImageView nextDayImageView;
    private RadioGroup mRadioGroup;
    private RelativeLayout chartView;
    private LineChart mLineChart;
    private BarChart mBarChart;
    private GestureDetector mGestureDetector;
    private FragmentManager mFragmentManager;
    private SwipeRefreshLayout swipeLayout;


    private String mParam1;
    private String mParam2;
    /**
     * Sent to getBarChart as its query type; these values differ from the tab position numbers 1
     * to 4 used by setTab and currentPostion, e.g. the day tab is position 1 but QUERY_TYPE_DAY is
     * 3.
     */
    private static final int QUERY_TYPE_SUMMARY = 0;
    private static final int QUERY_TYPE_YEAR = 1;
    private static final int QUERY_TYPE_MONTH = 2;
    private static final int QUERY_TYPE_DAY = 3;
    /**
     * Selected mode, changed only in onCheckedChanged; onClick and showDatePickerDialog branch on
     * it, while setTab's parameter of the same name shadows it and leaves this field unchanged.
     */
    private int queryType = QUERY_TYPE_DAY;
    /**
     * Holds a third of the display width in pixels, not the full width, and serves as the minimum
     * horizontal distance a fling must cover to change period; a 1080-pixel-wide display gives
     * 360.
     */
    private int screenWidth;
    /**
     * Last day energy parsed in getEday; the other three are sums rebuilt from zero in each
     * bar-chart callback.
     */
    private float eDay = 0;
    private float eMonth = 0;
    private float eYear = 0;
    private float eTotal = 0;
    /**
     * Set true once the first day-curve response arrives, whether or not it parsed, so
     * setUserVisibleHint stops issuing the initial load.
     */
    private boolean isInit = false;
    /**
     * Tab position (1 day, 2 month, 3 year, 4 summary), kept in step with queryType by
     * onCheckedChanged and read by onFling.
     */
    private int currentPostion = 1;

    /**
     * Stores both strings in the argument bundle, which the framework keeps when it recreates the
     * fragment; onCreate copies them back.
     */
    public static StationChartFragment newInstance(String param1, String param2) {
        StationChartFragment fragment = new StationChartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public StationChartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_chart, container, false);
        // The display width is read once here and divided by three to give the fling threshold
        // used in onFling.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth() / 3;
        mGestureDetector = new GestureDetector(getActivity(), this);
        mFragmentManager = getActivity().getSupportFragmentManager();
        // Registered with CloudStationActivity, which the host is cast to directly, so this
        // fragment must live in that activity; each event given to the listener goes to
        // mGestureDetector, whose callbacks below drive paging.
        CloudStationActivity.MyOnTouchListener myOnTouchListener = new CloudStationActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                boolean result = mGestureDetector.onTouchEvent(ev);
                return result;
            }
        };
        ((CloudStationActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);

        rBtnDay = (RadioButton) view.findViewById(R.id.radioButton_day);
        rBtnmMnth = (RadioButton) view.findViewById(R.id.radioButton_month);
        rBtnYear = (RadioButton) view.findViewById(R.id.radioButton_year);
        rBtnSummary = (RadioButton) view.findViewById(R.id.radioButton_summary);

        dateTextview = (TextView) view.findViewById(R.id.textView_chart_date);
        dateImageview = (ImageView) view.findViewById(R.id.imageView_chart_date);
        prvDayImageView = (ImageView) view.findViewById(R.id.imageView_chart_prv);
        nextDayImageView = (ImageView) view.findViewById(R.id.imageView_chart_next);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_chart);
        powerTextView = (TextView) view.findViewById(R.id.textView_power_value);
        // Checking a tab from here on calls onCheckedChanged, which loads that tab through setTab.
        mRadioGroup.setOnCheckedChangeListener(this);

        prvDayImageView.setOnClickListener(this);
        nextDayImageView.setOnClickListener(this);
        dateImageview.setOnClickListener(this);
        dateTextview.setOnClickListener(this);
        // Starts on today's date for the day tab; the first chart load itself comes from
        // setUserVisibleHint.
        dateTextview.setText(TimeUtils.getCurrentDay());
        chartView = (RelativeLayout) view.findViewById(R.id.chart_layout_view);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pulling only triggers onRefresh, which hides the spinner; the fetch methods show and
        // hide it themselves.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(
                R.color.colorPrimary);
        return view;
    }

    /**
     * 获取日发电量
     */
    private void getEday(String date) {
        SelsalioAPIs.getEday(Constant.stationId, date, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    eDay = Float.parseFloat(jo.getString("EDay"));
                    powerTextView.setText(eDay + "kWh");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    /**
     * 得到功率曲线数据
     */
    private void getDayChartData(final String date, int queryType) {
        swipeLayout.setRefreshing(true);
        SelsalioAPIs.getLineChart(Constant.stationId, date, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray ja = new JSONArray(result);
                    List<Float> x = new ArrayList<>();
                    List<Float> y = new ArrayList<>();
                    // Each element carries HourNum as "hours:minutes" and HourPower as a number
                    // string.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        String timeValue = jo.getString("HourNum");
                        String yValue = jo.getString("HourPower");
                        String[] tempX = timeValue.split(":");
                        // Converts the clock time to minutes and scales by 0.1, so the x axis
                        // counts tens of minutes: "08:30" gives 8 * 60 + 30 = 510, then 51.0.
                        float xValue = (float) ((Float.parseFloat(tempX[0]) * 60 + Float.parseFloat(tempX[1])) * 0.1);
                        x.add(xValue);
                        y.add(Float.parseFloat(yValue));
                    }
                    // The total request is issued only after the whole curve parsed, so a JSON
                    // error skips both the chart and the energy text.
                    showDayChart(x, y);
                    getEday(date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set even when parsing failed, so later visibility changes no longer trigger the
                // initial load.
                isInit = true;
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 得到日发电量数据
     */
    private void getMonthChartData(String date, int queryType) {
        swipeLayout.setRefreshing(true);
        SelsalioAPIs.getBarChart(Constant.stationId, date, queryType, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONArray ja = new JSONArray(result);
                    int[] x = new int[ja.length()];
                    float[] y = new float[ja.length()];
                    // Reset before summing so a repeated load does not add onto the previous
                    // month's total.
                    eMonth = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        String xValue = jo.getString("DayNum");
                        String yValue = jo.getString("DayEnergy");
                        x[i] = Integer.parseInt(xValue);
                        y[i] = Float.parseFloat(yValue);
                        eMonth += y[i];
                    }
                    showMonthChart(x, y);
                    // Totals above 1000 kWh are divided by 1000 and shown as MWh, so 1500 becomes
                    // 1.5 before NumberUtils.converterFloat formats it; exactly 1000 stays in kWh.
                    if (eMonth > 1000) {
                        powerTextView.setText(NumberUtils.converterFloat(eMonth / 1000) + "MWh");
                    } else {
                        powerTextView.setText(NumberUtils.converterFloat(eMonth) + "kWh");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 得到月发电量数据
     */
    private void getYearChartData(String date, int queryType) {
        swipeLayout.setRefreshing(true);
        SelsalioAPIs.getBarChart(Constant.stationId, date + "-01", queryType, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray ja = new JSONArray(result);
                    int[] x = new int[ja.length()];
                    float[] y = new float[ja.length()];
                    // Same reset and sum as the month total, with the same switch to MWh above
                    // 1000 kWh.
                    eYear = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        String xValue = jo.getString("MonthNum");
                        String yValue = jo.getString("MonthEnergy");
                        x[i] = Integer.parseInt(xValue);
                        y[i] = Float.parseFloat(yValue);
                        eYear += y[i];
                    }
                    showYearChart(x, y);
                    if (eYear > 1000) {
                        powerTextView.setText(NumberUtils.converterFloat(eYear / 1000) + "MWh");
                    } else {
                        powerTextView.setText(NumberUtils.converterFloat(eYear) + "kWh");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 得到总发电量数据
     */
    private void getSummaryChartData(String date, int queryType) {
        swipeLayout.setRefreshing(true);
        // This receives the current day from setTab and sends it as it is.
        SelsalioAPIs.getBarChart(Constant.stationId, date, queryType, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray ja = new JSONArray(result);
                    int[] x = new int[ja.length()];
                    float[] y = new float[ja.length()];
                    // Reset so each summary load totals only its own response.
                    eTotal = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        String xValue = jo.getString("YearNum");
                        String yValue = jo.getString("YearEnergy");
                        x[i] = Integer.parseInt(xValue);
                        y[i] = Float.parseFloat(yValue);
                        eTotal += y[i];
                    }
                    showSummaryChart(x, y);
                    if (eTotal > 1000) {
                        powerTextView.setText(NumberUtils.converterFloat(eTotal / 1000) + "MWh");
                    } else {
                        powerTextView.setText(NumberUtils.converterFloat(eTotal) + "kWh");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 显示功率曲线
     */
    private void showDayChart(List<Float> x, List<Float> y) {
        chartView.removeAllViews();
        mLineChart = ChartUtils.getNewLineChart(getActivity(), x, y, getString(R.string.label_chart_power_curve), null, true);
        chartView.addView(mLineChart);
    }

    /**
     * 显示日发电量
     */
    private void showMonthChart(int[] x, float[] y) {
        chartView.removeAllViews();
        mBarChart = ChartUtils.getNewBarChart(getActivity(), x, y, getString(R.string.label_chart_daily_energy), null, true);
        chartView.addView(mBarChart);
    }

    /**
     * 显示月发电量
     */
    private void showYearChart(int[] x, float[] y) {
        chartView.removeAllViews();
        mBarChart = ChartUtils.getNewBarChart(getActivity(), x, y, getString(R.string.label_chart_monthly_energy), null, true);
        chartView.addView(mBarChart);
    }

    /**
     * 显示发电量总览
     */
    private void showSummaryChart(int[] x, float[] y) {
        chartView.removeAllViews();
        mBarChart = ChartUtils.getNewBarChart(getActivity(), x, y, getString(R.string.label_chart_yearly_energy), null, true);
        chartView.addView(mBarChart);
    }

    /**
     * Only day mode opens a picker; in month, year or summary mode tapping the date does nothing.
     * The dialog is shown first and its window content then set to a DatePicker that opens on the
     * current year and month, so the picker replaces the layout the dialog installs when shown.
     */
    private void showDatePickerDialog() {
        if (queryType == QUERY_TYPE_DAY) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.show();
            DatePicker picker = new DatePicker(getActivity());
            picker.setDate(Integer.parseInt(TimeUtils.getCurrentYear()), Integer.parseInt(TimeUtils.getCurrentMonthOnly()));
            picker.setMode(DPMode.SINGLE);
            picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                @Override
                public void onDatePicked(String date) {
                    dateTextview.setText(date);
                    dialog.dismiss();
                    setTab(1, date, QUERY_TYPE_DAY);
                }
            });

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setContentView(picker, params);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

    }


    @Override
    public void onClick(View v) {
        // The date icon and text both open the picker; the arrows step the period in the date text
        // by one in queryType's mode and reload through setTab. In summary mode the arrows are
        // invisible and neither inner switch has a case for it.
        switch (v.getId()) {
            case R.id.imageView_chart_date:
            case R.id.textView_chart_date:
                showDatePickerDialog();
                break;
            case R.id.imageView_chart_next:
                switch (queryType) {
                    case QUERY_TYPE_YEAR:
                        // TimeUtils reads and returns the shown text itself, so the date text must
                        // stay in the format the mode's TimeUtils method expects.
                        String year = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getNextYear(year));
                        setTab(3, dateTextview.getText().toString(), QUERY_TYPE_YEAR);
                        break;
                    case QUERY_TYPE_MONTH:
                        String month = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getNextMonth(month));
                        setTab(2, dateTextview.getText().toString(), QUERY_TYPE_MONTH);
                        break;
                    case QUERY_TYPE_DAY:
                        String date = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getNextDay(date));
                        setTab(1, dateTextview.getText().toString(), QUERY_TYPE_DAY);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.imageView_chart_prv:
                switch (queryType) {
                    case QUERY_TYPE_YEAR:
                        String year = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getPreviousYear(year));
                        setTab(3, dateTextview.getText().toString(), QUERY_TYPE_YEAR);
                        break;
                    case QUERY_TYPE_MONTH:
                        String month = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getPreviousMonth(month));
                        setTab(2, dateTextview.getText().toString(), QUERY_TYPE_MONTH);
                        break;
                    case QUERY_TYPE_DAY:
                        String date = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getPreviousDay(date));
                        setTab(1, dateTextview.getText().toString(), QUERY_TYPE_DAY);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets currentPostion and queryType together, resets the date text to the current day, month
     * or year, and reloads; summary shows a fixed label and passes today's date to the request.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.radioButton_day:
                currentPostion = 1;
                queryType = QUERY_TYPE_DAY;
                dateTextview.setText(TimeUtils.getCurrentDay());
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                setTab(1, dateTextview.getText().toString(), QUERY_TYPE_DAY);
                break;
            case R.id.radioButton_month:
                currentPostion = 2;
                queryType = QUERY_TYPE_MONTH;
                dateTextview.setText(TimeUtils.getCurrentMonth());
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                setTab(2, dateTextview.getText().toString(), QUERY_TYPE_MONTH);
                break;
            case R.id.radioButton_year:
                currentPostion = 3;
                queryType = QUERY_TYPE_YEAR;
                dateTextview.setText(TimeUtils.getCurrentYear());
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                setTab(3, dateTextview.getText().toString(), QUERY_TYPE_YEAR);
                break;
            case R.id.radioButton_summary:
                currentPostion = 4;
                queryType = QUERY_TYPE_SUMMARY;
                dateTextview.setText(getString(R.string.checkbox_chart_overall));
                prvDayImageView.setVisibility(View.INVISIBLE);
                nextDayImageView.setVisibility(View.INVISIBLE);
                // The request gets today's date, not the label text shown.
                setTab(4, TimeUtils.getCurrentDay(), QUERY_TYPE_SUMMARY);
                break;
            default:
                break;
        }

    }

    /**
     * Issues the first day load when the fragment becomes visible, and repeats it on each visible
     * call until a day response has set isInit.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit) {
            setTab(1, TimeUtils.getCurrentDay(), QUERY_TYPE_DAY);
        }
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * This and the following gesture callbacks do nothing and report the event as unhandled; only
     * onFling acts on gestures.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A horizontal fling longer than screenWidth moves back one period when it travels right and
     * forward when it travels left; shorter flings do nothing. With a 360-pixel threshold, a fling
     * from x 100 to 500 covers 400 and shows the previous day. Any exception, such as from reading
     * the date text, is swallowed, and false is always returned.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            switch (currentPostion) {
                case 1:
                    String date = dateTextview.getText().toString();
                    // Rightward travel beyond the threshold means the earlier period.
                    if ((e2.getX() > e1.getX() + screenWidth)) {

                        dateTextview.setText(TimeUtils.getPreviousDay(date));
                        setTab(1, dateTextview.getText().toString(), QUERY_TYPE_DAY);
                    } else if ((e1.getX() > e2.getX() + screenWidth)) {

                        dateTextview.setText(TimeUtils.getNextDay(date));
                        setTab(1, dateTextview.getText().toString(), QUERY_TYPE_DAY);
                    }
                    break;
                case 2:
                    String month = dateTextview.getText().toString();
                    if ((e2.getX() > e1.getX() + screenWidth)) {

                        dateTextview.setText(TimeUtils.getPreviousMonth(month));
                        setTab(2, dateTextview.getText().toString(), QUERY_TYPE_MONTH);
                    } else if ((e1.getX() > e2.getX() + screenWidth)) {

                        dateTextview.setText(TimeUtils.getNextMonth(month));
                        setTab(2, dateTextview.getText().toString(), QUERY_TYPE_MONTH);
                    }
                    break;
                case 3:
                    String year = dateTextview.getText().toString();
                    if ((e2.getX() > e1.getX() + screenWidth)) {

                        dateTextview.setText(TimeUtils.getPreviousYear(year));
                        setTab(3, dateTextview.getText().toString(), QUERY_TYPE_YEAR);
                    } else if ((e1.getX() > e2.getX() + screenWidth)) {

                        dateTextview.setText(TimeUtils.getNextYear(year));
                        setTab(3, dateTextview.getText().toString(), QUERY_TYPE_YEAR);
                    }
                    break;
                case 4:
                    // There is no distance check here, so any fling in summary position reloads
                    // the same summary.
                    setTab(4, TimeUtils.getCurrentDay(), QUERY_TYPE_SUMMARY);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Central loader: resets all four tab buttons to white with primary-colored text, highlights
     * the one for postion, sets the date text and arrow visibility, and starts that period's fetch
     * with data as the date. It only styles the buttons and does not check a radio button, so
     * calls from setUserVisibleHint or onFling do not fire onCheckedChanged; an unknown position
     * just resets the styling.
     */
    private void setTab(int postion, String data, int queryType) {
        mRadioGroup.setBackgroundResource(R.drawable.tab_layout_shape);
        rBtnDay.setBackgroundResource(R.color.white);
        rBtnDay.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        rBtnmMnth.setBackgroundResource(R.color.white);
        rBtnmMnth.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        rBtnYear.setBackgroundResource(R.color.white);
        rBtnYear.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        rBtnSummary.setBackgroundResource(R.color.white);
        rBtnSummary.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        switch (postion) {
            case 1:
                rBtnDay.setBackgroundResource(R.color.colorPrimary);
                rBtnDay.setTextColor(getActivity().getResources().getColor(R.color.white));
                dateTextview.setText(data);
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                getDayChartData(data, queryType);
                break;
            case 2:
                rBtnmMnth.setBackgroundResource(R.color.colorPrimary);
                rBtnmMnth.setTextColor(getActivity().getResources().getColor(R.color.white));
                dateTextview.setText(data);
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                getMonthChartData(data, queryType);
                break;
            case 3:
                rBtnYear.setBackgroundResource(R.color.colorPrimary);
                rBtnYear.setTextColor(getActivity().getResources().getColor(R.color.white));
                dateTextview.setText(data);
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                getYearChartData(data, queryType);
                break;
            case 4:
                rBtnSummary.setBackgroundResource(R.color.colorPrimary);
                rBtnSummary.setTextColor(getActivity().getResources().getColor(R.color.white));
                // Summary shows the fixed label while data, today's date from the callers, still
                // goes to the request.
                dateTextview.setText(getString(R.string.checkbox_chart_overall));
                prvDayImageView.setVisibility(View.INVISIBLE);
                nextDayImageView.setVisibility(View.INVISIBLE);
                getSummaryChartData(data, queryType);
                break;
            default:
                break;
        }
    }

}
