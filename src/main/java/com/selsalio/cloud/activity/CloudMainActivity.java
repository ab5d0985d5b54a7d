/*
 * Shows four tab fragments in a ViewPager under a hand-built tab bar. Tab clicks jump to a page
 * without animation. Each page change resets every tab icon and label to normal, highlights the
 * selected one and sets the matching title. The create tab opens RegisterActivity for a result
 * instead of a page, and a returned code of 22 characters counts as a created station.
 */
package com.selsalio.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.cloud.fragment.CloudHelpFragment;
import com.selsalio.cloud.fragment.CloudHomeFragment;
import com.selsalio.cloud.fragment.CloudMapFragment;
import com.selsalio.cloud.fragment.CloudUserFragment;
import com.selsalio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudMainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{
    /**
     * The order of the fragments in mTabs fixes the page indices: 0 home, 1 map, 2 user, 3 help.
     * onTabClick and onPageSelected both depend on this order.
     */
    private List<Fragment> mTabs = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;

    private ViewPager mViewPager;

    private ImageView tabMainImage;
    private ImageView tabMapImage;
    private ImageView tabUserImage;
    private ImageView tabHelpImage;
    private ImageView tabCreateImage;
    private TextView tabMainText;
    private TextView tabMapText;
    private TextView tabUserText;
    private TextView tabHelpText;
    private TextView tabCreateText;
    /**
     * Request code tying the create tab's RegisterActivity launch to the check in
     * onActivityResult.
     */
    private static final int CREATE_REQUEST = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 初始化界面控件
        initViews();
        // The first tab is styled by hand here, because setting the adapter does not report the
        // initial page 0 through onPageSelected.
        tabMainImage.setImageResource(R.drawable.ic_tab_stationlist_sel);
        tabMainText.setTextColor(getResources().getColor(R.color.colorPrimary));
        setTitle(getString(R.string.title_fragment_stationlist));
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager_main);

        tabMainImage = (ImageView) findViewById(R.id.imageView_tabmain);
        tabMapImage = (ImageView) findViewById(R.id.imageView_tabmap);
        tabUserImage =  (ImageView) findViewById(R.id.imageView_tabuser);
        tabHelpImage = (ImageView) findViewById(R.id.imageView_tabhelp);
        tabCreateImage = (ImageView) findViewById(R.id.imageView_tabcreate);

        tabMainText = (TextView) findViewById(R.id.textView_tabmain);
        tabMapText = (TextView) findViewById(R.id.textView_tabmap);
        tabUserText = (TextView) findViewById(R.id.textView_tabuser);
        tabHelpText = (TextView) findViewById(R.id.textView_tabhelp);
        tabCreateText = (TextView) findViewById(R.id.textView_tabcreate);

        // With four pages, a limit of 3 keeps every other page alive beside the current one, so no
        // fragment is torn down while switching tabs.
        mViewPager.setOffscreenPageLimit(3);

        mTabs.add(new CloudHomeFragment());
        mTabs.add(new CloudMapFragment());
        mTabs.add(new CloudUserFragment());
        mTabs.add(new CloudHelpFragment());

        // The adapter hands out the same fragment instances kept in mTabs instead of creating new
        // ones per position.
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

    public void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tabmain:
                mViewPager.setCurrentItem(0,false);
                break;
            case R.id.layout_tabmap:
                mViewPager.setCurrentItem(1,false);
                break;
            // The create tab changes no page. It opens RegisterActivity with mode 1 and waits for
            // a CREATE_REQUEST result.
            case R.id.layout_tabcreate:
                Intent intent = new Intent(this,RegisterActivity.class);
                intent.putExtra("mode", 1);
                startActivityForResult(intent, CREATE_REQUEST);
                break;
            case R.id.layout_tabuser:
                mViewPager.setCurrentItem(2,false);
                break;
            case R.id.layout_tabhelp:
                mViewPager.setCurrentItem(3,false);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // All four page tabs are reset to their normal icon and color before the selected one is
        // highlighted. The create tab is never restyled.
        tabMainImage.setImageResource(R.drawable.ic_tab_stationlist_nor);
        tabMapImage.setImageResource(R.drawable.ic_tab_map_nor);
        tabUserImage.setImageResource(R.drawable.ic_tab_user_nor);
        tabHelpImage.setImageResource(R.drawable.ic_tab_help_nor);

        tabMainText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabMapText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabUserText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabHelpText.setTextColor(getResources().getColor(R.color.colorLoginButton));

        switch (position){
            case 0:
                tabMainImage.setImageResource(R.drawable.ic_tab_stationlist_sel);
                tabMainText.setTextColor(getResources().getColor(R.color.colorPrimary));
                setTitle(getString(R.string.title_fragment_stationlist));
                break;
            case 1:
                tabMapImage.setImageResource(R.drawable.ic_tab_map_sel);
                tabMapText.setTextColor(getResources().getColor(R.color.colorPrimary));
                setTitle(getString(R.string.title_fragment_stationmap));
                break;
            case 2:
                tabUserImage.setImageResource(R.drawable.ic_tab_user_sel);
                tabUserText.setTextColor(getResources().getColor(R.color.colorPrimary));
                setTitle(getString(R.string.title_fragment_userinfo));
                 break;
            case 3:
                tabHelpImage.setImageResource(R.drawable.ic_tab_help_sel);
                tabHelpText.setTextColor(getResources().getColor(R.color.colorPrimary));
                setTitle(getString(R.string.title_fragment_help));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CREATE_REQUEST){
            if (data != null) {
                String code = data.getStringExtra("code");
                // Only a code exactly 22 characters long counts as success. It triggers a toast
                // and a jump back to page 0, while any other length is ignored silently.
                if (code.length() == 22){
                    ToastUtils.showShort(getString(R.string.toast_create_station_success));
                    mViewPager.setCurrentItem(0,false);

                }
            }
        }
    }

}
