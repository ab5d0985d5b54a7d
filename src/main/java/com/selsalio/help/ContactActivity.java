/*
 * Shows a fixed list of four support contact cards under a toolbar with an up arrow that finishes
 * the activity. initData fills one map per card: a title and an address from string resources,
 * plus literal email, two phone and web values. A SimpleAdapter then copies each map value into
 * the contact layout's text views by key.
 */
package com.selsalio.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selsalio.EzManage.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactActivity extends AppCompatActivity {
    private ListView contactListView;
    private SimpleAdapter simpleAdapter;
    /**
     * One map per card; its keys must match the from-array given to SimpleAdapter.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_toolbar_listview_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tv_contact);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contactListView = (ListView) findViewById(R.id.common_main_listview);
        // Filled before the adapter is created and set, so all four cards appear on first layout
        // without a data-change notification.
        initData();
        // Keys and view ids pair by array position: contactname fills R.id.contactname, and so on
        // for all six.
        simpleAdapter = new SimpleAdapter(this, arrayList,
                R.layout.contact,
                new String[]{"contactname", "value_address", "value_email", "value_tel",
                        "value_telnumber", "value_internet"},
                new int[]{R.id.contactname, R.id.value_address, R.id.value_email, R.id.value_tel,
                        R.id.value_telnumber, R.id.value_internet});
        contactListView.setAdapter(simpleAdapter);
        // The divider height is in pixels.
        contactListView.setDividerHeight(10);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retValue = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(menuItem);
                break;
        }
        return retValue;
    }

    private void initData() {
        // Cleared so a repeat call rebuilds the list instead of appending to it.
        arrayList.clear();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("contactname", getString(R.string.address_selsalio_suzhou_title));
        hashMap.put("value_address", getString(R.string.address_selsalio_suzhou));
        hashMap.put("value_email", "service.chn@support.example");
        hashMap.put("value_tel", "+1 555 010 0001");
        hashMap.put("value_telnumber", "+1 555 010 0002");
        hashMap.put("value_internet", "www.support.example");
        arrayList.add(hashMap);

        // Each card needs a fresh map; reusing the previous one would overwrite the entry already
        // added to arrayList.
        hashMap = new HashMap<>();
        hashMap.put("contactname", getString(R.string.address_selsalio_aus_title));
        hashMap.put("value_address", getString(R.string.address_selsalio_aus));
        hashMap.put("value_email", " service.au@support.example");
        hashMap.put("value_tel", "+1 555 010 0003");
        hashMap.put("value_telnumber", "+1 555 010 0003");
        hashMap.put("value_internet", "www.support.example");
        arrayList.add(hashMap);

        hashMap = new HashMap<>();
        hashMap.put("contactname", getString(R.string.address_selsalio_neth_title));
        hashMap.put("value_address", getString(R.string.address_selsalio_neth));
        hashMap.put("value_email", " service.nl@support.example");
        hashMap.put("value_tel", "+1 555 010 0004");
        hashMap.put("value_telnumber", "+1 555 010 0004");
        hashMap.put("value_internet", "www.support.example");
        arrayList.add(hashMap);

        hashMap = new HashMap<>();
        hashMap.put("contactname", getString(R.string.address_selsalio_uk_title));
        hashMap.put("value_address", getString(R.string.address_selsalio_uk));
        hashMap.put("value_email", " service@support-uk.example");
        hashMap.put("value_tel", "+1 555 010 0005");
        // The empty string leaves the second phone field blank for this card.
        hashMap.put("value_telnumber", "");
        hashMap.put("value_internet", "www.support-uk.example");
        arrayList.add(hashMap);
    }
}
