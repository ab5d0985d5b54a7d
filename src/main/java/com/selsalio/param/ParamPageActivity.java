package com.selsalio.param;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.ViewHolder;
import com.selsalio.utils.RefreshManager;

import java.util.ArrayList;

/**
 * A parameter page like GridParamActivity: one list row that shows the Constant values of one
 * part of the inverter, redrawn every 2000 ms while the page is resumed.
 */
public abstract class ParamPageActivity extends AppCompatActivity {
    private SmartAdapter<Integer> smartAdapter;
    private RefreshManager rm;

    /** The toolbar title. */
    protected abstract int getTitleId();

    /** The row's layout. */
    protected abstract int getItemLayoutId();

    /** Writes the current values into the row. */
    protected abstract void showValues(ViewHolder holder);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_toolbar_listview_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleId());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.common_main_listview);
        ArrayList<Integer> rows = new ArrayList<Integer>();
        rows.add(getItemLayoutId());
        smartAdapter = new SmartAdapter<Integer>(this, rows, getItemLayoutId()) {
            @Override
            public void makeItemView(int layoutId, int position, ViewHolder holder, Integer data) {
                showValues(holder);
            }
        };
        listView.setAdapter(smartAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        rm = new RefreshManager(2000);
        rm.start(new RefreshManager.refreshCallback() {
            @Override
            public void onRefresh() {
                smartAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rm != null) {
            rm.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A raw unsigned 16-bit power as a signed value: above 32768 it is negative, as on the grid page. */
    protected static double signed16(double raw) {
        return raw > 32768 ? raw - 65536 : raw;
    }
}
