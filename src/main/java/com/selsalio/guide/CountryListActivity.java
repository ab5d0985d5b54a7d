package com.selsalio.guide;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Safety-country list. A tap sends the country's index to the inverter
 * (DataCollectUtil.setInventerSaftyCountry with Constant.SaftyCountryIndex); on success the name
 * becomes Constant.Inverter_safty_country, is saved with its index, and the page that opened the
 * list shows it.
 */
public class CountryListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    protected String[] names;
    protected int[] codes;
    private ProgressDialog progressDialog;

    /**
     * Created without a Looper, this handler is bound to the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch views. In each message, arg1 is 1 on
     * success and 0 on failure, and arg2 is the tapped row.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the outcome is checked, so the dialog closes on both success and
            // failure.
            progressDialog.dismiss();
            if (msg.arg1 == 1) {
                // The shared result is 1 for success and 2 for failure. This class never resets it
                // before a new attempt.
                Constant.ES_safety_set_result = 1;
                Constant.Inverter_safty_country = names[msg.arg2];
                PropertyUtil.SetValue(CountryListActivity.this, "Inverter_safty_country_es", names[msg.arg2]);
                // The code, not the row position, is what gets saved, as a string.
                PropertyUtil.SetValue(CountryListActivity.this, "Inverter_safty_country_es_Index", String.valueOf(codes[msg.arg2]));
                Toast.makeText(CountryListActivity.this, R.string.str_SetSuccess, Toast.LENGTH_SHORT).show();
                onCountrySet(names[msg.arg2]);
                finish();
            } else {
                Constant.ES_safety_set_result = 2;
                Toast.makeText(CountryListActivity.this, R.string.str_SetFail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_toolbar_listview_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_safety_country);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        names = getResources().getStringArray(R.array.safety_country_names);
        // Row position indexes both arrays, so codes needs at least as many entries as names. For
        // example, tapping row 3 sends codes[3] and shows names[3].
        codes = getResources().getIntArray(R.array.safety_country_codes);
        ListView listView = (ListView) findViewById(R.id.common_main_listview);
        listView.setAdapter(new SmartAdapter<String>(this, new ArrayList<String>(Arrays.asList(names)), R.layout.country_listview_item) {
            @Override
            public void makeItemView(int layoutId, int position, ViewHolder holder, String name) {
                holder.setTextToTextView(R.id.countryName, name);
                holder.setVisibility(R.id.countryImage, View.GONE);
                holder.setBackGroundResourceToView(R.id.listSelectImage, R.drawable.list_check);
                // A row is marked by comparing name strings, so a saved name that is not in the
                // list marks no row.
                holder.setVisibility(R.id.listSelectImage, isChosen(position) ? View.VISIBLE : View.INVISIBLE);
            }
        });
        listView.setOnItemClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.setting_wait));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The dialog cannot be cancelled, so it blocks further taps until the handler dismisses
        // it.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // setInventerSaftyCountry takes no argument, so the code reaches it through the
                // shared field. The old value is restored on failure so that a failed set leaves
                // the earlier index in place.
                int previous = Constant.SaftyCountryIndex;
                Constant.SaftyCountryIndex = codes[position];
                boolean ok = DataCollectUtil.setInventerSaftyCountry();
                if (!ok) {
                    Constant.SaftyCountryIndex = previous;
                }
                // The message carries what 0, arg1 for the outcome and arg2 for the row, and is
                // delivered to the main-thread handler.
                handler.obtainMessage(0, ok ? 1 : 0, position).sendToTarget();
            }
        }).start();
    }

    /** Whether the row is the country chosen so far (marked). */
    protected boolean isChosen(int position) {
        return names[position].equals(Constant.Inverter_safty_country);
    }

    /** Shows the new country on the guide's country page. */
    protected void onCountrySet(String name) {
        // This default needs the static view on the guide page to exist. A subclass opened from
        // another page can override this method.
        GuideCountryTimeActivity.countryText.setText(name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only finishes the page and sends nothing to the inverter.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
