/*
 * Drives one-click registration end to end: the cloud tab's register button starts
 * RegisterActivity for a result, and a scanned QR code makes the app call OneClickRegister on the
 * server held by the TestSupport.Cloud rule. The account and password the toast shows are then
 * typed into the login screen, which is still open. The checks read the server's recorded request,
 * its new user and station, and the activity started once login succeeds.
 */
package com.selsalio.cloud.activity;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
import com.selsalio.main.CloudLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.MonitorServer;

/** One-click registration from the cloud tab with a scanned QR code, then its user logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void scannedCodeRegistersTheInverterAndItsUserLogsIn() {
        // Camera and location are granted before anything opens, so the register screen can start
        // its scanner without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CloudLoginActivity login = TestSupport.openCloudTab();
        login.findViewById(R.id.register_btn).performClick();
        // SeriesActivity, not the login screen, starts the register screen for a result, so the
        // intent is taken from its shadow.
        Intent toRegister = shadowOf(TestSupport.series()).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

        // the scanner opens at once; its camera's preview frame shows the inverter's QR code
        TestSupport.scan(register, "55000ESU24100005Q7W8E9", BarcodeFormat.QR_CODE);

        // Registration runs off the main thread; waitFor polls until the register screen finishes
        // itself.
        waitFor("registration", register::isFinishing);
        assertEquals("55000ESU24100005Q7W8E9", cloud.server.last("OneClickRegister").query.get("BarCodeInfo"));
        // The scanned text is split: its first 16 characters become the user name and the station
        // name, and the toast shows the last six as the password.
        MonitorServer.User user = cloud.server.userByName("55000ESU24100005");
        assertEquals("55000ESU24100005", cloud.server.stationsOf(user.id).get(0).name);
        assertEquals("Account: 55000ESU24100005, password: Q7W8E9. Registered.", ShadowToast.getTextOfLatestToast());

        // Android hands the hosted login screen's result to its host, SeriesActivity, so the user types
        // what the toast showed
        ((EditText) login.findViewById(R.id.editText_username)).setText("55000ESU24100005");
        ((EditText) login.findViewById(R.id.editText_password)).setText("Q7W8E9");
        login.findViewById(R.id.login_btn).performClick();
        // Login is done once Constant.userId holds the id the server gave the new user.
        waitFor("login", () -> user.id.equals(Constant.userId));
        assertEquals(CloudMainActivity.class.getName(),
                shadowOf(TestSupport.series()).getNextStartedActivity().getComponent().getClassName());
    }
}
