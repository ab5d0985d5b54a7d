/*
 * Checks that each row of the parameter and help menus starts the expected screen, reading the
 * started intent from the application after each tap. The parameter menu needs an inverter on this
 * process's first address and reads its ID info once before its rows are tapped. The help menu's
 * first two rows depend on Constant.isRemberSettingLoginPassword. stopTickers resets the static
 * flags and stops the devices so tickers and the remembered password do not carry into the next
 * test.
 */
package com.selsalio.main;

import static com.selsalio.TestSupport.freshProcess;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selsalio.EzManage.PVAutoTestActivity;
import com.selsalio.EzManage.R;
import com.selsalio.cloud.ContactActivity;
import com.selsalio.cloud.activity.APLinkActivity;
import com.selsalio.common.Constant;
import com.selsalio.help.AdvancedSettingActivity;
import com.selsalio.help.BasicSetting1Activity;
import com.selsalio.help.DiagnoseActivity;
import com.selsalio.help.LoginSettingActivity;
import com.selsalio.help.VersionActivity;
import com.selsalio.param.BatteryParamActivity;
import com.selsalio.param.GridParamActivity;
import com.selsalio.param.InverterParamActivity;
import com.selsalio.param.LoadParamActivity;
import com.selsalio.param.PvParamActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.InverterStandIn;

/** The rows of ParamActivity and HelpActivity (TestActivity's second and fourth pages). */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @After
    public void stopTickers() {
        // each parameter row starts a 2 s ticker that only these flags end
        ParamActivity.refreshPvFlag = ParamActivity.refreshGridFlag = ParamActivity.refreshInverterFlag = false;
        ParamActivity.refreshBatteryFlag = ParamActivity.refreshLoadFlag = false;
        // Clears the remembered password that the help test turns on at its end.
        Constant.isRemberSettingLoginPassword = false;
        InverterStandIn.stopAll();
    }

    /**
     * Clicks a row of the menu's list and returns the intent the click started; with no start it
     * returns null and the following check fails.
     */
    private Intent tap(Activity menu, int row) {
        shadowOf((ListView) menu.findViewById(R.id.common_main_listview)).performItemClick(row);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void paramRowsOpenTheParameterPages() throws Exception {
        freshProcess();
        InverterStandIn inverter = InverterStandIn.start("12345ESU00000001", InverterStandIn.address(0));
        Activity param = Robolectric.buildActivity(ParamActivity.class).setup().get();
        // the menu reads the inverter's ID info once
        waitFor("ID info", () -> inverter.received(0x0102) >= 1);
        // Pages in row order: row 0 opens the PV page, then grid, inverter, battery and load.
        Class<?>[] pages = {PvParamActivity.class, GridParamActivity.class, InverterParamActivity.class,
                BatteryParamActivity.class, LoadParamActivity.class};
        for (int row = 0; row < pages.length; row++) {
            assertOpens(pages[row], tap(param, row));
        }
    }

    @Test
    public void helpRowsOpenTheirScreens() {
        // With no remembered password, rows 0 and 1 both open LoginSettingActivity.
        Constant.isRemberSettingLoginPassword = false;
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Intent login = tap(help, 0);
        assertOpens(LoginSettingActivity.class, login);
        // Row 0 passes mode 0; row 1's extra is not checked.
        assertEquals(0, login.getIntExtra("mode", -1));
        assertOpens(LoginSettingActivity.class, tap(help, 1));
        assertOpens(DiagnoseActivity.class, tap(help, 2));
        assertOpens(ContactActivity.class, tap(help, 3));
        assertOpens(VersionActivity.class, tap(help, 4));
        assertOpens(APLinkActivity.class, tap(help, 5));
        assertOpens(PVAutoTestActivity.class, tap(help, 6));
        // once the settings password is remembered, the settings open at once
        Constant.isRemberSettingLoginPassword = true;
        // The same two rows now open the basic and the advanced settings directly.
        assertOpens(BasicSetting1Activity.class, tap(help, 0));
        assertOpens(AdvancedSettingActivity.class, tap(help, 1));
    }
}
