/*
 * Drives the launch path under Robolectric: a WelcomeActivity is built and the activity it asks to
 * start is read back by class name. Stored properties choose that next screen, so the test
 * rewrites InverterSN and GuideEnable between builds. It then follows the started intent into
 * SeriesActivity and checks its title, its tab adapter, the cloud tab and the drawer, in that
 * order, with one answering ESU inverter behind it.
 */
package com.selsalio.EzManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selsalio.TestSupport;
import com.selsalio.bp.guide.BPGuideActivity;
import com.selsalio.common.PropertyUtil;
import com.selsalio.guide.GuideActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.device.InverterStandIn;

/** The launcher's welcome screen, then the setup guide at a first start or SeriesActivity with its four tabs and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Each test gets the app through this rule; the first check below needs no InverterSN or
     * GuideEnable stored yet.
     */
    @Rule
    public final TestSupport.FreshApp app = new TestSupport.FreshApp();

    @Before
    public void startInverter() throws Exception {
        // One ESU inverter answers at address 0 before each test, so SeriesActivity has a device
        // to reach once it runs.
        InverterStandIn.start("12345ESU00000001", InverterStandIn.address(0));
    }

    private static String nextScreen() {
        // Builds and sets up a new WelcomeActivity on each call, so each call reads the stored
        // properties afresh and returns the class name of the activity it asked to start.
        return TestSupport.nextActivity(Robolectric.buildActivity(WelcomeActivity.class).setup().get())
                .getComponent().getClassName();
    }

    @Test
    public void firstStartsOpenTheGuideThenSeriesWithFourTabsAndDrawer() throws Exception {
        // a first start, nothing stored: the ES setup guide; with a BP serial stored: the BP one
        assertEquals(GuideActivity.class.getName(), nextScreen());
        // With no GuideEnable stored, only the serial differs from the build before, so the ESU or
        // BPU part of the serial alone picks which guide opens.
        PropertyUtil.SetValue(RuntimeEnvironment.getApplication(), "InverterSN", "12345BPU00000001");
        assertEquals(BPGuideActivity.class.getName(), nextScreen());

        // the guide ended or skipped ("GuideEnable" stored as "2"): SeriesActivity
        PropertyUtil.SetValue(RuntimeEnvironment.getApplication(), "GuideEnable", "2");
        // Puts the ESU serial back, since the BPU serial stored above would still be read and the
        // title check below expects the ESU one.
        PropertyUtil.SetValue(RuntimeEnvironment.getApplication(), "InverterSN", "12345ESU00000001");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A controller on the drawee view shows the welcome GIF was handed to it during setup.
        assertNotNull(((SimpleDraweeView) welcome.findViewById(R.id.gif_welcome)).getController());

        Intent next = TestSupport.nextActivity(welcome);
        assertEquals(SeriesActivity.class.getName(), next.getComponent().getClassName());
        // Welcome finishes itself once it has started SeriesActivity.
        assertTrue(welcome.isFinishing());
        TestSupport.startDataService();

        // SeriesActivity is built from the very intent Welcome sent, not from a new one.
        SeriesActivity series = TestSupport.startSeries(next);
        // Runs the work queued on the main looper so the title and pages are filled before they
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals("12345ESU00000001", ((TextView) series.findViewById(R.id.txt_title_sn)).getText().toString());
        ViewPager pager = series.findViewById(R.id.viewPager1);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // Page indexes are fixed: 0 Home, 1 Param, 2 cloud, 3 Setting; page 2 is checked only
        // through its view once shown.
        assertEquals(4, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof HomeFragment);
        assertTrue(tabs.getItem(1) instanceof ParamFragment);
        assertTrue(tabs.getItem(3) instanceof SettingFragment);
        // the cloud tab shows the cloud login screen
        series.findViewById(R.id.tab_energy_layout).performClick();
        // The energy tab selects page 2, whose title is "Cloud" and whose view holds the login
        // button.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Cloud", series.getTitle().toString());
        assertNotNull(tabs.getItem(2).getView().findViewById(R.id.login_btn));

        DrawerLayout drawer = series.findViewById(R.id.drawer_layout);
        // Opening without animation makes isDrawerOpen true on the very next call.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(series.findViewById(R.id.left_drawer_layout)));
        assertNotNull(((ListView) series.findViewById(R.id.module_listView)).getAdapter());
    }
}
