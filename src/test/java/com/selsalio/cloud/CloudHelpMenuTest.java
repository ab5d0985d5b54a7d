package com.selsalio.cloud;

import static com.selsalio.TestSupport.scanLabel;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.cloud.activity.CloudMainActivity;
import com.selsalio.common.Constant;
import com.selsalio.utils.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.server.MonitorServer;

/** Push settings and warranty lookup from the cloud help menu of the logged-in user demo. */
@RunWith(RobolectricTestRunner.class)
public class CloudHelpMenuTest {
    private MonitorServer server;
    private MonitorServer.User demo;

    @Before
    public void setUp() throws Exception {
        server = MonitorServer.start();
        demo = server.userByName("demo");
        // Constant's fields are static state that the screens read, so setting them here makes
        // every screen in the test act for demo.
        Constant.userId = demo.id;
        Constant.loginName = demo.name;
        // Cleared so that the "flags read" wait in the push test passes only after the app sets
        // the mark again during that test.
        Constant.switch_push_onoff_mark = false;
    }

    @After
    public void tearDown() {
        OkHttpUtils.cancelAll(); // the loads of the cloud's other tabs
        server.stop();
    }

    /** Opens the help tab of the cloud's main screen and taps a row; returns the intent it starts. */
    private Intent tapHelpRow(int row) {
        // setupActivity runs create, start and resume, so the tabs exist before the help tab is
        // clicked.
        CloudMainActivity main = Robolectric.setupActivity(CloudMainActivity.class);
        main.findViewById(R.id.layout_tabhelp).performClick();
        // The row is looked up on every poll and must also be shown, because the help tab's
        // content may appear after the click returns.
        waitFor("help menu", () -> main.findViewById(row) != null && main.findViewById(row).isShown());
        main.findViewById(row).performClick();
        // Robolectric records the intent instead of launching it; the caller builds the next
        // screen from it, and it is null if the row started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static int shown(PushSettingActivity1 screen, int id) {
        // Returns the resource id that the switch's drawable was created from, so the tests
        // compare it against R.drawable ids instead of images.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a switch; waits until the server took the flag and the screen said so. */
    private void toggle(PushSettingActivity1 screen, int id, String flag) {
        // Snapshot taken before the click, so the wait below needs a request sent by this tap.
        int before = server.received.size();
        // Reset so that the toast check waits for a toast from this tap and not one left from the
        // previous toggle.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        // Done only when a new request arrived, the server logged the named flag, and the screen
        // has shown its result toast.
        waitFor(flag, () -> server.received.size() > before && server.last(flag) != null
                && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void pushSwitchesShowAndSetTheUsersFlags() {
        Intent intent = tapHelpRow(R.id.layout_push_setting);
        // The mark was cleared in setUp, so this waits until opening the push row has read the
        // user's flags again.
        waitFor("flags read", () -> Constant.switch_push_onoff_mark);
        PushSettingActivity1 screen = Robolectric.buildActivity(PushSettingActivity1.class, intent).setup().get();
        // demo starts with push and exception push on and the daily report off.
        assertEquals(R.drawable.switch_on1, shown(screen, R.id.switch_push_onoff));
        assertEquals(R.drawable.switch_on1, shown(screen, R.id.switch_push_error));
        assertEquals(R.drawable.switch_off1, shown(screen, R.id.switch_push_dayreport));

        // Turning the daily report on stores "1" for it and swaps that switch's drawable to on.
        toggle(screen, R.id.switch_push_dayreport, "ReceivePushDailyReportInfo");
        assertEquals("1", demo.pushDaily);
        assertEquals(R.drawable.switch_on1, shown(screen, R.id.switch_push_dayreport));
        // Turning the master switch off stores "0" and hides the detail switches.
        toggle(screen, R.id.switch_push_onoff, "ReceivePushInfo");
        assertEquals("0", demo.push);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_push_detail_set).getVisibility());
        // Turning the master switch back on leaves all three flags at "1", and the exception
        // switch shows on again.
        toggle(screen, R.id.switch_push_onoff, "ReceivePushInfo");
        assertEquals("1" + "1" + "1", demo.push + demo.pushException + demo.pushDaily);
        assertEquals(R.drawable.switch_on1, shown(screen, R.id.switch_push_error));
        // Turning exception push off stores "0"; the last toast is the set-success string.
        toggle(screen, R.id.switch_push_error, "ReceivePushExceptionInfo");
        assertEquals("0", demo.pushException);
        assertEquals(R.drawable.switch_off1, shown(screen, R.id.switch_push_error));
        assertEquals(screen.getString(R.string.str_SetSuccess), ShadowToast.getTextOfLatestToast());
    }

    /** Queries with the typed SN; returns the values of the rows then shown. */
    private List<String> query(WarrantyActivity screen, String sn) {
        ((EditText) screen.findViewById(R.id.editText_query_sn)).setText(sn);
        // Count taken before the query tap, so rowsAfter only accepts rows that follow a new
        // request.
        int before = server.received.size();
        screen.findViewById(R.id.imageButton_query).performClick();
        return rowsAfter(screen, before);
    }

    private List<String> rowsAfter(WarrantyActivity screen, int requests) {
        ListView rows = screen.findViewById(R.id.listView_warranty);
        // Waits for a new request, an adapter on the list and a visible card; only then are the
        // rows read.
        waitFor("warranty rows", () -> server.received.size() > requests && rows.getAdapter() != null
                && screen.findViewById(R.id.cardview).getVisibility() == View.VISIBLE);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is a map whose "Value" entry is read; String.valueOf turns a missing value
            // into "null" instead of throwing.
            values.add(String.valueOf(((Map<?, ?>) rows.getAdapter().getItem(i)).get("Value")));
        }
        return values;
    }

    @Test
    public void warrantyOfATypedOrScannedSn() {
        WarrantyActivity screen = Robolectric.buildActivity(WarrantyActivity.class, tapHelpRow(R.id.layout_warranty_query))
                .setup().get();
        ((EditText) screen.findViewById(R.id.editText_query_sn)).setText("35000BPU2420000");
        // A 15-character SN is rejected on the screen with the incorrect-SN toast, and no warranty
        // query reaches the server.
        screen.findViewById(R.id.imageButton_query).performClick();
        assertEquals(screen.getString(R.string.toast_warranty_sn_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.last("QueryWarrantyMessageForSN"));

        // A 16-character SN gives its SN, start date, years and end date, where 2024-05-20 plus 5
        // years is 2029-05-20.
        assertEquals(List.of("35000BPU24200002", "2024-05-20", "5", "2029-05-20"), query(screen, "35000BPU24200002"));
        // An SN the server does not know gives "NA" for each date field plus a not-found row.
        assertEquals(List.of("99999ESU00000000", "NA", "NA", "NA", screen.getString(R.string.label_warrantylist_snnotfound)),
                query(screen, "99999ESU00000000"));

        // Snapshot taken before the scan, so rowsAfter waits for the query that the scanned label
        // triggers.
        int before = server.received.size();
        screen.findViewById(R.id.imageButton_scan).performClick();
        // the label holds the SN and its check code; the first 16 characters are the SN
        scanLabel(screen, "55000ESU24100001A1B2C3");
        // Only the first 16 characters of the scanned label are queried: the SN 55000ESU24100001,
        // dated 2024-02-01 to 2029-02-01.
        assertEquals(List.of("55000ESU24100001", "2024-02-01", "5", "2029-02-01"), rowsAfter(screen, before));
    }

    @Test
    public void theOtherPushScreenIsDeclaredAndTurnsPushOn() {
        // newcomer's flags start off, unlike demo's, so this test sees the screen turn push on.
        MonitorServer.User newcomer = server.userByName("newcomer");
        Constant.userId = newcomer.id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushSettingActivity.class);
        // The intent resolves to the activity itself, which shows the screen is declared in the
        // manifest.
        assertEquals(PushSettingActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        PushSettingActivity screen = Robolectric.buildActivity(PushSettingActivity.class, intent).setup().get();
        SwitchCompat push = screen.findViewById(R.id.switch_push_onoff);
        // The switch shows the stored "off" before any tap.
        assertEquals(false, push.isChecked());
        // switches answer one second after the screen shows
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One tap on the master switch must store "1" and turn on the other two switches as well.
        push.performClick();
        // Waits for the mark, the server's stored flag and the daily switch, which the screen sets
        // once it has read the flags back.
        waitFor("flags read back", () -> Constant.switch_push_onoff_mark && newcomer.push.equals("1")
                && ((SwitchCompat) screen.findViewById(R.id.switch_push_dayreport)).isChecked());
        assertEquals("1" + "1", newcomer.pushException + newcomer.pushDaily);
        assertEquals(true, ((SwitchCompat) screen.findViewById(R.id.switch_push_error)).isChecked());
    }
}
