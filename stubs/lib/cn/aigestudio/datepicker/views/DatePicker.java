// Stand-in of AigeStudio DatePicker's DatePicker view (cn.aigestudio.datepicker), own code written from the app's callers.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;

/**
 * A month view: the year and month on top, then a grid of the month's days in weeks starting on
 * Sunday. In SINGLE mode a tap on a day gives the listener the date as "yyyy-M-d", unpadded.
 */
public class DatePicker extends LinearLayout {

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final String[] WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private int year;
    private int month;
    private DPMode mode = DPMode.SINGLE;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /** Shows the given month (1-12) of the given year. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        build();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        TextView title = cell(year + "-" + month);
        title.setTextSize(18);
        addView(title);
        LinearLayout row = row();
        for (String day : WEEK) {
            row.addView(cell(day), weight());
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int blanks = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        row = row();
        for (int i = 0; i < blanks; i++) {
            row.addView(cell(""), weight());
        }
        for (int day = 1; day <= days; day++) {
            if (row.getChildCount() == WEEK.length) {
                row = row();
            }
            TextView cell = cell(String.valueOf(day));
            final String date = year + "-" + month + "-" + day;
            // A tap reports its day only; this stub shows one month at a time with no swiping
            // between months, unlike AigeStudio's picker, which pages from month to month.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == DPMode.SINGLE && listener != null) {
                        listener.onDatePicked(date);
                    }
                }
            });
            row.addView(cell, weight());
        }
        while (row.getChildCount() < WEEK.length) {
            row.addView(cell(""), weight());
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setTextColor(Color.BLACK);
        v.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        v.setPadding(0, pad, 0, pad);
        return v;
    }

    private static LayoutParams weight() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }
}
