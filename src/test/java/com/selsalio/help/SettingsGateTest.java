/*
 * Checks the settings password gate: a wrong or empty password keeps the gate open with an error
 * toast, and the right one starts the screen chosen by the mode extra and sets the
 * remembered-password flag. Each mode is checked through a fresh gate, and HelpActivity's advanced
 * row is followed to show it opens the gate with the ES advanced mode.
 */
package com.selsalio.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.bp.help.BPAdvancedSettingActivity;
import com.selsalio.bp.help.BPBasicSetting1Activity;
import com.selsalio.common.Constant;
import com.selsalio.main.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings password gate, and the screen each caller's mode leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGateTest {
    // the placeholder literal LoginSettingActivity compares with
    private static final String PASSWORD = "SETTINGS_PASSWORD_PLACEHOLDER";

    @Before
    public void forgetPassword() {
        // Cleared before each test so that the flag reads false until a correct login.
        Constant.isRemberSettingLoginPassword = false;
    }

    private static LoginSettingActivity gate(int mode) {
        // The caller's choice of screen travels in the mode extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginSettingActivity.class).putExtra("mode", mode);
        return Robolectric.buildActivity(LoginSettingActivity.class, intent).setup().get();
    }

    private static Intent logIn(LoginSettingActivity gate, String password) {
        ((EditText) gate.findViewById(R.id.login_password)).setText(password);
        gate.findViewById(R.id.btn_login).performClick();
        // Returns null when the click started nothing, which is how a refused password shows.
        return shadowOf(gate).getNextStartedActivity();
    }

    @Test
    public void emptyOrWrongPasswordStaysRightOneOpensTheBasicWizard() {
        LoginSettingActivity gate = gate(0);
        String refused = RuntimeEnvironment.getApplication().getString(R.string.Password_Error);
        assertNull(logIn(gate, ""));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion reads the toast from the second attempt and not the first.
        ShadowToast.reset();
        assertNull(logIn(gate, "123456"));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());
        assertFalse(Constant.isRemberSettingLoginPassword);

        // The right password with mode 0 starts the ES basic wizard, finishes the gate and
        // remembers the password.
        assertEquals(BasicSetting1Activity.class.getName(), logIn(gate, PASSWORD).getComponent().getClassName());
        assertTrue(gate.isFinishing());
        assertTrue(Constant.isRemberSettingLoginPassword);
    }

    @Test
    public void eachModeOpensTheScreenItNames() {
        // SettingFragment: 0 and 10 for ES basic and advanced, 1 and 11 for the BPU ones
        Class<?>[] screens = {BasicSetting1Activity.class, BPBasicSetting1Activity.class,
                AdvancedSettingActivity.class, BPAdvancedSettingActivity.class};
        int[] modes = {0, 1, 10, 11};
        for (int i = 0; i < modes.length; i++) {
            // Each mode gets a fresh gate and the same password.
            assertEquals("mode " + modes[i], screens[i].getName(), logIn(gate(modes[i]), PASSWORD).getComponent().getClassName());
        }
        // HelpActivity's advanced row asks the password with the mode of the ES advanced screen
        Constant.isRemberSettingLoginPassword = false;
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView rows = (ListView) help.findViewById(R.id.common_main_listview);
        // Row 1 is the advanced-settings row.
        rows.performItemClick(null, 1, 1);
        Intent login = shadowOf(help).getNextStartedActivity();
        assertEquals(LoginSettingActivity.class.getName(), login.getComponent().getClassName());
        // Building the gate from the Help screen's own intent keeps the mode it sent.
        LoginSettingActivity gate = Robolectric.buildActivity(LoginSettingActivity.class, login).setup().get();
        assertEquals(AdvancedSettingActivity.class.getName(), logIn(gate, PASSWORD).getComponent().getClassName());
    }
}
