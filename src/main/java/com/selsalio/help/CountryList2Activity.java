package com.selsalio.help;

import com.selsalio.guide.CountryListActivity;

/**
 * Safety-country list of the single-page basic settings: a country set on the inverter shows in
 * BasicSettingActivity's country field.
 */
public class CountryList2Activity extends CountryListActivity {

    @Override
    protected void onCountrySet(String name) {
        BasicSettingActivity.txtCountry.setText(name);
    }
}
