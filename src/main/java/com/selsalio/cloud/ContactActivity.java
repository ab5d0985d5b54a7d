/*
 * Shows one contact card in a list. onCreate binds a SimpleAdapter to the contactList field, then
 * initData fills that list with a single entry built from string resources and fixed literals. The
 * toolbar's up arrow closes the screen.
 */
package com.selsalio.cloud;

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
    /**
     * Passed to simpleAdapter as its data, so entries added here appear once notifyDataSetChanged
     * is called.
     */
    private ArrayList<HashMap<String, Object>> contactList = new ArrayList<HashMap<String, Object>>();
    private ListView mListView;
    private SimpleAdapter simpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_contact);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) findViewById(R.id.listView_contact);
        // Each key in the first array fills the view at the same position in the second array; a
        // key absent there, such as fax, is stored in the map but never displayed.
        simpleAdapter = new SimpleAdapter(this, contactList, R.layout.item_contact_list, new String[] {
                "title", "mail", "phone", "web", "addr" }, new int[] {
                R.id.textView_contact_title, R.id.textView_contact_mail,
                R.id.textView_contact_phone, R.id.textView_contact_web,
                R.id.textView_contact_location });
        mListView.setAdapter(simpleAdapter);

        // Must follow the adapter setup, because initData calls notifyDataSetChanged on
        // simpleAdapter.
        initData();

    }

    private void initData() {
        // Emptying the list first keeps a repeated call from showing the entry twice.
        contactList.clear();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("title", getString(R.string.address_selsalio_suzhou_title));
        map.put("addr", getString(R.string.address_selsalio_suzhou));
        map.put("mail", "service@contact.example");
        map.put("phone", "+00 0000 000 000");
        map.put("fax", "+00 000 0000 0000");
        map.put("web", "www.contact.example");
        contactList.add(map);
        simpleAdapter.notifyDataSetChanged();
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
