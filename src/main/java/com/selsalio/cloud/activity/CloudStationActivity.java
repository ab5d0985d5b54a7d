/*
 * Shows one station as four swipeable fragment pages (home, chart, devices, map) in a ViewPager,
 * with a bottom tab bar of icon and text pairs. A fifth "add" tab opens RegisterActivity in
 * add-device mode instead of showing a page. Tab clicks move the pager, and onPageSelected
 * restyles the tabs, so the tab bar follows the page whether it changed by click, swipe or code.
 * Each raw touch event is passed to the registered listeners before normal dispatch. When the add
 * flow returns a 22-character code, a toast is shown and the pager jumps to the devices page.
 */
package com.selsalio.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.cloud.fragment.StationChartFragment;
import com.selsalio.cloud.fragment.StationDevicesFragment;
import com.selsalio.cloud.fragment.StationHomeFragment;
import com.selsalio.cloud.fragment.StationMapFragment;
import com.selsalio.common.Constant;
import com.selsalio.utils.OkHttpUtils;
import com.selsalio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudStationActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code for the RegisterActivity launch; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int ADD_REQUEST = 8;
    /**
     * Pages in pager order. Each index must match the positions used in onTabClick and
     * onPageSelected: 0 home, 1 chart, 2 devices, 3 map.
     */
    private List<Fragment> mTabs = new ArrayList<Fragment>();

    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    private ImageView tabHomeImage, tabChartImage, tabDeviceImage, tabMapImage, tabAddImage;

    private TextView tabHomeText, tabChartText, tabDeviceText, tabMapText, tabAddText;

    /**
     * Listeners are notified in registration order. Registering the same listener twice makes it
     * run twice per event, and unregistering removes only one occurrence.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);


    /**
     * Every listener sees the event before the view hierarchy. Their boolean results are ignored,
     * so no listener can consume or stop the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener onTouchListener : onTouchListeners) {
            onTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    /**
     * Callback for raw touch events. The returned value is not read by dispatchTouchEvent.
     */
    public interface MyOnTouchListener {
        public boolean onTouch(MotionEvent ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_station);
        initViews();
        // onPageSelected does not fire for the page shown first, so the home tab's selected look
        // is applied by hand here.
        tabHomeImage.setImageResource(R.drawable.ic_tab_home_sel);
        tabHomeText.setTextColor(getResources().getColor(R.color.colorPrimary));
        // The title comes from the shared static Constant.stationName, which must be set before
        // this activity opens.
        setTitle(Constant.stationName);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_station);
        tabHomeImage = (ImageView) findViewById(R.id.imageView_tabhome);
        tabChartImage = (ImageView) findViewById(R.id.imageView_tabchart);
        tabDeviceImage = (ImageView) findViewById(R.id.imageView_tabdevice);
        tabMapImage = (ImageView) findViewById(R.id.imageView_tabmap);
        tabAddImage = (ImageView) findViewById(R.id.imageView_tabadd);
        tabHomeText = (TextView) findViewById(R.id.textView_tabhome);
        tabChartText = (TextView) findViewById(R.id.textView_tabchart);
        tabDeviceText = (TextView) findViewById(R.id.textView_tabdevice);
        tabMapText = (TextView) findViewById(R.id.textView_tabmap);
        tabAddText = (TextView) findViewById(R.id.textView_tabadd);

        // With four pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not rebuild fragments.
        mViewPager.setOffscreenPageLimit(3);
        mTabs.add(new StationHomeFragment());
        mTabs.add(new StationChartFragment());
        mTabs.add(new StationDevicesFragment());
        mTabs.add(new StationMapFragment());
        // The adapter hands out the instances stored in mTabs, so getItem(i) is always the same
        // fragment object for a given i.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return mTabs.get(arg0);
            }
        };
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * The positions here must match the mTabs order. Passing false jumps to the page without the
     * scroll animation. The add tab opens RegisterActivity with mode 2 (add device) and leaves the
     * current page and tab styling unchanged.
     */
    public void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tabmap:
                mViewPager.setCurrentItem(3, false);
                break;
            case R.id.layout_tabhome:
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.layout_tabchart:
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.layout_tabadd:
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("mode", 2);
                startActivityForResult(intent, ADD_REQUEST);
                break;
            case R.id.layout_tabdevice:
                mViewPager.setCurrentItem(2, false);
                break;
            default:

                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * All four page tabs are first reset to the normal icon and colorLoginButton text, then only
     * the tab at position is highlighted. For example, swiping to position 2 leaves only the
     * device icon and text in colorPrimary. The add tab is never restyled.
     */
    @Override
    public void onPageSelected(int position) {

        tabHomeImage.setImageResource(R.drawable.ic_tab_home_nor);
        tabChartImage.setImageResource(R.drawable.ic_tab_chart_nor);
        tabDeviceImage.setImageResource(R.drawable.ic_tab_device_nor);
        tabMapImage.setImageResource(R.drawable.ic_tab_map_nor);

        tabHomeText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabChartText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabDeviceText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabMapText.setTextColor(getResources().getColor(R.color.colorLoginButton));

        switch (position) {
            case 0:
                tabHomeImage.setImageResource(R.drawable.ic_tab_home_sel);
                tabHomeText.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                tabChartImage.setImageResource(R.drawable.ic_tab_chart_sel);
                tabChartText.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                tabDeviceImage.setImageResource(R.drawable.ic_tab_device_sel);
                tabDeviceText.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 3:
                tabMapImage.setImageResource(R.drawable.ic_tab_map_sel);
                tabMapText.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs as the activity is torn down, so requests started from this screen's pages are
        // handed to OkHttpUtils.cancelAll.
        OkHttpUtils.cancelAll();
    }


    /**
     * RegisterActivity returns the code it submitted, made of a 16-character serial plus a
     * 6-character check code (16 + 6 = 22). Only that length counts as an added device. The pager
     * then moves to page 2 (devices) so the new device is visible.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_REQUEST && data != null) {
            String code = data.getStringExtra("code");
            if (code.length() == 22) {
                ToastUtils.showShort(R.string.toast_add_success);
                mViewPager.setCurrentItem(2, false);
            }
        }

    }
}
