/*
 * Walks the cloud login from SeriesActivity's cloud tab against the server that TestSupport.Cloud
 * provides. A wrong password only shows the error toast; the right one opens CloudMainActivity,
 * sets Constant.userId and sends the password as an MD5 digest. After the app is closed and the
 * tab reopened, the last name and password are filled back in. Two Back presses then show the exit
 * toast and end the app.
 */
package com.selsalio.main;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.cloud.activity.CloudMainActivity;
import com.selsalio.common.Constant;
import com.selsalio.service.impl.DataCollectionService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.MonitorServer;

/** Log in from SeriesActivity's cloud tab, remembered fields, push registration, exit. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginActivityTest {
    /**
     * A new server for each test, whose received calls are read through cloud.server.
     */
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void logInRememberAndExit() throws Exception {
        CloudLoginActivity login = TestSupport.openCloudTab();
        EditText name = login.findViewById(R.id.editText_username);
        EditText password = login.findViewById(R.id.editText_password);
        // Before any login the name field is prefilled with demo, and the screen has already
        // started push with its key and its custom notification layout.
        assertEquals("demo", name.getText().toString());
        assertEquals("YOUR_BAIDU_PUSH_API_KEY", PushManager.getStartedApiKey());
        assertEquals(R.layout.notification_custom_builder, PushManager.getDefaultNotificationBuilder().getLayoutId());

        name.setText("newcomer");
        password.setText("12345");
        login.findViewById(R.id.login_btn).performClick();
        // The failure shows only as a toast, so the test waits for its text.
        waitFor("wrong password", () -> login.getString(R.string.toast_login_password_error).equals(ShadowToast.getTextOfLatestToast()));

        password.setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(CloudMainActivity.class.getName(), TestSupport.nextActivity(login).getComponent().getClassName());
        assertEquals("2", Constant.userId);
        // The digest is lower-cased so the check holds whatever case the hex digits were sent in.
        assertEquals(MonitorServer.md5("654321"), cloud.server.last("LoginForNotification").query.get("password").toLowerCase());

        // Closing and reopening shows that both fields were stored, not just kept in the open
        // screen.
        TestSupport.closeApp();
        CloudLoginActivity again = TestSupport.openCloudTab();
        assertEquals("newcomer", ((EditText) again.findViewById(R.id.editText_username)).getText().toString());
        assertEquals("654321", ((EditText) again.findViewById(R.id.editText_password)).getText().toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back goes to SeriesActivity; the first press only shows the exit warning.
        TestSupport.series().dispatchKeyEvent(back);
        assertEquals(again.getString(R.string.exitapp), ShadowToast.getTextOfLatestToast());
        // The second press must exit, as TestSupport.exits reports.
        assertTrue(TestSupport.exits(() -> TestSupport.series().dispatchKeyEvent(back)));
        // the login screen, which has the focus, handles Back: home screen, data service stopped, process ended
        assertTrue(again.isFinishing());
        assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The data collection service must be the next service stopped.
        assertEquals(DataCollectionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
