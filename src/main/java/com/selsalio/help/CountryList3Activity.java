package com.selsalio.help;

import android.content.Intent;

import com.selsalio.guide.CountryListActivity;

/**
 * Safety-country list of the basic-settings wizard: a country set on the inverter is returned to
 * the wizard page with result code 1 and its name under extra "3".
 */
public class CountryList3Activity extends CountryListActivity {

    @Override
    protected void onCountrySet(String name) {
        setResult(1, new Intent().putExtra("3", name));
    }
}
