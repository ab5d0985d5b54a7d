/*
 * Checks two navigation paths using the app state that FreshApp resets. First, each row of the
 * series selection list starts SeriesActivity, records the chosen series as a 1-based number in
 * Constant.SELECT_INVERTER_SERIES, and finishes the selection screen. Second, Back in
 * SeriesActivity only warns the first time. The second Back ends the process, sends the user home
 * and stops DataCollectionService. A temporary SecurityManager turns the process exit into an
 * exception, so the test run survives the exit.
 */
package com.selsalio.EzManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
import com.selsalio.service.impl.DataCollectionService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The series selection screen opens the series screen, and Back twice leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class SeriesNavigationTest {

    /**
     * Resets the app's statics before the test and closes what it started afterwards.
     */
    @Rule
    public final TestSupport.FreshApp app = new TestSupport.FreshApp();

    @Test
    public void eachPickedSeriesOpensTheSeriesScreen() {
        // The expected row titles in list order. Row i sets series i + 1, so the ES row sets 1 and
        // the BP row sets 2.
        String[] rows = {RuntimeEnvironment.getApplication().getString(R.string.title_es),
            RuntimeEnvironment.getApplication().getString(R.string.title_bp)};
        for (int pick = 0; pick < rows.length; pick++) {
            // A new selection screen for each pick, because a click finishes the screen.
            SeriesSelectionActivity selection = Robolectric.buildActivity(SeriesSelectionActivity.class).setup().get();
            ListView list = selection.findViewById(R.id.common_main_listview);
            // The adapter builds the row view so its title can be checked and passed to the click.
            View row = list.getAdapter().getView(pick, null, list);
            assertEquals(rows[pick], ((TextView) row.findViewById(R.id.test1_text)).getText().toString());
            list.performItemClick(row, pick, pick);
            Intent next = shadowOf(selection).getNextStartedActivity();
            assertEquals(SeriesActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(pick + 1, Constant.SELECT_INVERTER_SERIES);
            assertTrue(selection.isFinishing());
        }
    }

    /**
     * Only the key-down half is sent, and that alone triggers the Back handling.
     */
    private static KeyEvent back() {
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void backTwiceLeavesTheApp() {
        SeriesActivity series = TestSupport.startSeries(new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class));
        series.dispatchKeyEvent(back());
        // The first Back shows the exit warning toast and keeps the screen open.
        assertEquals(series.getString(R.string.exitapp), ShadowToast.getTextOfLatestToast());
        assertFalse(series.isFinishing());

        // the app ends its process: catch that exit instead of ending the tests
        SecurityManager none = System.getSecurityManager();
        // An array, so the anonymous manager can write the status that the catch block reads.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so the app runs as usual while this manager is
            // installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing here stops System.exit and leaves the call stack through
                // dispatchKeyEvent.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            series.dispatchKeyEvent(back());
            // fail throws an AssertionError, which this catch does not take, so a missing exit
            // fails the test.
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals(0, exitStatus[0]);
        } finally {
            // Restores the previous manager even when the assertions fail, so later tests can exit
            // normally.
            System.setSecurityManager(none);
        }
        assertTrue(series.isFinishing());
        assertTrue(shadowOf(series).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Leaving the app also stops the data collection service.
        assertEquals(DataCollectionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
