package com.selsalio.cloud.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selsalio.common.Constant;
import com.selsalio.guide.CountryListActivity;

/**
 * Safety-country list of the remote ES settings: the country picked is handed back to the page
 * that opened the list (result code 1, its name under extra "3" and its index under "4"); the
 * page keeps it until the settings are saved to the server. The one chosen so far is marked.
 */
public class CountryActivity extends CountryListActivity {

    @Override
    protected boolean isChosen(int position) {
        return codes[position] == Constant.SaftyCountrySet_Index;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(1, new Intent().putExtra("3", names[position]).putExtra("4", codes[position]));
        finish();
    }
}
