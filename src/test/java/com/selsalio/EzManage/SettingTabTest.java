package com.selsalio.EzManage;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
import com.selsalio.entity.InverterItem;
import com.selsalio.help.BasicSetting1Activity;
import com.selsalio.help.CountryList3Activity;
import com.selsalio.help.LoginSettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.InverterStandIn;

/** The Setting tab's rows for the series and country of the inverter picked in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
    private static final String ESU = "12345ESU00000001";
    private static final String BPU = "12345BPU00000002";
    private static final String BPS = "12345BPS00000003";

    private SeriesActivity series;

    @Rule
    public final TestSupport.FreshApp app = new TestSupport.FreshApp();

    @Before
    public void freshProcess() {
        // as a new process has them: no country yet, the password not given
        Constant.Inverter_safty_country = " ";
        Constant.SaftyCountryIndex = 11;
        Constant.isRemberSettingLoginPassword = false;
    }

    /** Taps the drawer row of this SN and waits until the tap has loaded its ID info (firmware and SN). */
    private void pick(String sn) {
        Constant.Inverter_fireware_version = " ";
        ListView drawer = series.findViewById(R.id.module_listView);
        int[] at = {-1};
        // the row keeps the inverter's ID info, which the tap loads, once the side-menu poll read it
        waitFor(sn + " in the drawer with its ID info", () -> {
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                InverterItem item = (InverterItem) drawer.getAdapter().getItem(i);
                if (item.getSn().equals(sn) && item.getInfoData() != null) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        drawer.performItemClick(drawer.getAdapter().getView(at[0], null, drawer), at[0], at[0]);
        waitFor(sn + " current", () -> !Constant.Inverter_fireware_version.equals(" ") && Constant.Inverter_sn.equals(sn));
    }

    private ListView settingRows() {
        series.findViewById(R.id.tab_help_layout).performClick();
        Fragment tab = series.getSupportFragmentManager().getFragments().get(3);
        return tab.getView().findViewById(R.id.common_main_listview);
    }

    /** What each of these rows opens: the screen, and the gate's mode where it asks the password. */
    private List<String> opened(int... positions) {
        List<String> screens = new ArrayList<>();
        for (int position : positions) {
            settingRows().performItemClick(null, position, position);
            Intent intent = shadowOf(series).getNextStartedActivity();
            String name = intent.getComponent().getShortClassName();
            screens.add(name.substring(name.lastIndexOf('.') + 1) + (intent.hasExtra("mode") ? " " + intent.getIntExtra("mode", -1) : ""));
        }
        return screens;
    }

    @Test
    public void rowsOfEachSeriesAndCountryOpenTheirScreens() throws Exception {
        InverterStandIn.start(ESU, InverterStandIn.address(0));
        InverterStandIn.start(BPU, InverterStandIn.address(1));
        InverterStandIn.start(BPS, InverterStandIn.address(2));
        series = TestSupport.launch();
        waitFor("three inverters in the drawer", 40, () -> ((ListView) series.findViewById(R.id.module_listView)).getAdapter().getCount() == 3);

        pick(ESU);
        // no country yet: six rows, the PV auto test is not among them
        assertEquals(6, settingRows().getAdapter().getCount());
        assertEquals(Arrays.asList("LoginSettingActivity 0", "LoginSettingActivity 10", "DiagnoseActivity", "ContactActivity",
                "VersionActivity", "APLinkActivity"), opened(0, 1, 2, 3, 4, 5));
        pick(BPU);
        assertEquals(Arrays.asList("LoginSettingActivity 1", "LoginSettingActivity 11", "DiagnoseActivity"), opened(0, 1, 2));
        pick(BPS);
        assertEquals(Arrays.asList("LoginSettingActivity 0", "LoginSettingActivity 10"), opened(0, 1));

        // the password, once given, is remembered
        settingRows().performItemClick(null, 0, 0);
        LoginSettingActivity gate = Robolectric.buildActivity(LoginSettingActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        ((EditText) gate.findViewById(R.id.login_password)).setText("SETTINGS_PASSWORD_PLACEHOLDER");
        gate.findViewById(R.id.btn_login).performClick();
        assertEquals(Arrays.asList("BasicSetting1Activity", "AdvancedSettingActivity"), opened(0, 1));
        pick(BPU);
        assertEquals(Arrays.asList("BPBasicSetting1Activity", "BPAdvancedSettingActivity"), opened(0, 1));

        // Italy set in the basic wizard: back in the tab, the seventh row opens the PV auto test
        pick(ESU);
        settingRows().performItemClick(null, 0, 0);
        BasicSetting1Activity wizard = Robolectric.buildActivity(BasicSetting1Activity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        wizard.findViewById(R.id.btn_setcountry).performClick();
        CountryList3Activity countries = Robolectric.buildActivity(CountryList3Activity.class,
                shadowOf(wizard).getNextStartedActivityForResult().intent).setup().get();
        ((ListView) countries.findViewById(R.id.common_main_listview)).performItemClick(null, 0, 0);
        waitFor("Italy set", countries::isFinishing);
        TestSupport.backToSeries();
        assertEquals(7, settingRows().getAdapter().getCount());
        assertEquals(Arrays.asList("PVAutoTestActivity"), opened(6));
    }
}
