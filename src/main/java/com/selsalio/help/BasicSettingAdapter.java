package com.selsalio.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selsalio.common.SeriesFragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the basic-settings wizard pages (one fragment a page).
 */
public class BasicSettingAdapter extends SeriesFragmentPagerAdapter {

    public BasicSettingAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
