package com.selsalio.cloud.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Safety-country list of the remote ES settings: the country picked is handed back to the page
 * that opened the list (result code 1, its name under extra "3" and its index under "4"); the
 * page keeps it until the settings are saved to the server. The one chosen so far is marked.
 */
public class CountryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private String[] names;
    private int[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_toolbar_listview_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_safety_country);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        names = getResources().getStringArray(R.array.safety_country_names);
        codes = getResources().getIntArray(R.array.safety_country_codes);
        ListView listView = (ListView) findViewById(R.id.common_main_listview);
        listView.setAdapter(new SmartAdapter<String>(this, new ArrayList<String>(Arrays.asList(names)), R.layout.country_listview_item) {
            @Override
            public void makeItemView(int layoutId, int position, ViewHolder holder, String name) {
                holder.setTextToTextView(R.id.countryName, name);
                holder.setVisibility(R.id.countryImage, View.GONE);
                holder.setBackGroundResourceToView(R.id.listSelectImage, R.drawable.list_check);
                holder.setVisibility(R.id.listSelectImage, codes[position] == Constant.SaftyCountrySet_Index ? View.VISIBLE : View.INVISIBLE);
            }
        });
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(1, new Intent().putExtra("3", names[position]).putExtra("4", codes[position]));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
