/*
 * Tests CloudMainActivity through the TestSupport.Cloud rule, whose MonitorServer is reached as
 * cloud.server, and TestSupport.logIn, which returns the logged-in main screen. The first test
 * covers the station list, a pull-to-refresh after adding a station on the server, a profile edit,
 * the map's markers and every help row. The second saves the profile while holding the server's
 * lock, then destroys the screen before the reply arrives, and checks that the save still takes
 * effect.
 */
package com.selsalio.cloud.activity;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.selsalio.EzManage.R;
import com.selsalio.EzManage.SeriesActivity;
import com.selsalio.TestSupport;
import com.selsalio.cloud.ContactActivity;
import com.selsalio.cloud.PushSettingActivity1;
import com.selsalio.cloud.VersionActivity;
import com.selsalio.cloud.WarrantyActivity;
import com.selsalio.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.server.MonitorServer;

/** The cloud main screen's station list, stations map, user profile and help menu. */
@RunWith(RobolectricTestRunner.class)
public class CloudMainActivityTest {
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built through the adapter, so the names can be read without the
            // list being laid out.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textView_station_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static void pullDown(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 down to 640 in steps of 100 pixels, each event timed t + y, is far
        // enough to trigger the refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        assertTrue(swipe.isRefreshing());
        // the layout calls its listener when the spinner's animation ends, which is not drawn here
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void stationsMapProfileAndHelp() {
        CloudMainActivity main = TestSupport.logIn("demo", "123456");
        ListView list = main.findViewById(R.id.listview);
        waitFor("station list", () -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("Home Roof", "Workshop", "Shop Front"), names(list));

        // Station "4" is owned by user "1", the id whose profile the test checks further down, so
        // it joins demo's list.
        MonitorServer.Station added = new MonitorServer.Station();
        added.id = "4";
        added.owner = "1";
        added.name = "Barn";
        added.pic = "/pics/station4.png";
        added.created = "2025-06-01";
        added.lat = "31.0";
        added.lng = "121.0";
        cloud.server.stations.put(added.id, added);
        // The list's parent is the SwipeRefreshLayout, and the refresh must fetch the station
        // added on the server.
        pullDown((SwipeRefreshLayout) list.getParent());
        waitFor("refreshed list", () -> list.getAdapter().getCount() == 4);
        // The new station comes last, at index 3.
        assertEquals("Barn", names(list).get(3));

        main.findViewById(R.id.layout_tabuser).performClick();
        EditText email = main.findViewById(R.id.editText_user_email);
        // The profile tab loads its fields from the server; the email marks that the load is done.
        waitFor("profile", () -> email.getText().toString().equals("demo@example.com"));
        assertEquals("demo", ((TextView) main.findViewById(R.id.editText_user_name)).getText().toString());
        ((EditText) main.findViewById(R.id.editText_user_name)).setText("roofer");
        email.setText("roof@example.com");
        main.findViewById(R.id.button_user_submit).performClick();
        waitFor("saved", () -> main.getString(R.string.toast_user_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("roofer", cloud.server.users.get("1").name);
        assertEquals("roof@example.com", cloud.server.users.get("1").email);
        // The stored password hash is still MD5 of "123456", so saving the name and email leaves
        // the password as it was.
        assertEquals(MonitorServer.md5("123456"), cloud.server.users.get("1").md5);

        // the renamed user's stations, listed and mapped
        main.findViewById(R.id.layout_tabmain).performClick();
        pullDown((SwipeRefreshLayout) list.getParent());
        // After the rename, a refresh still lists the same four stations.
        waitFor("list after the rename", () -> list.getAdapter().getCount() == 4);
        main.findViewById(R.id.layout_tabmap).performClick();
        MapView map = main.findViewById(R.id.map);
        // The map shows one marker per station, in list order.
        waitFor("markers", () -> map.getMap().getMapScreenMarkers().size() == 4);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals(List.of("Home Roof", "Workshop", "Shop Front", "Barn"), titles);

        main.findViewById(R.id.layout_tabhelp).performClick();
        // The rows and screens are paired by index: each help row must start the screen at the
        // same position, and the exit row goes to SeriesActivity.
        int[] rows = {R.id.layout_warranty_query, R.id.layout_push_setting, R.id.layout_contact, R.id.layout_version, R.id.layout_exit};
        Class<?>[] screens = {WarrantyActivity.class, PushSettingActivity1.class, ContactActivity.class, VersionActivity.class, SeriesActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aProfileSavedJustBeforeLeavingIsStillTaken() {
        TestSupport.logIn("demo", "123456");
        // A second main screen is built after logIn, so its controller can pause, stop and destroy
        // it.
        ActivityController<CloudMainActivity> controller = Robolectric.buildActivity(CloudMainActivity.class).setup();
        CloudMainActivity main = controller.get();
        main.findViewById(R.id.layout_tabuser).performClick();
        EditText name = main.findViewById(R.id.editText_user_name);
        waitFor("profile", () -> name.getText().toString().equals("demo"));
        name.setText("roofer");
        // the stand-in answers under its own lock: the save's reply comes after the screen is gone
        synchronized (cloud.server) {
            main.findViewById(R.id.button_user_submit).performClick();
            // The screen is destroyed while the lock is still held, so the save's reply can only
            // arrive after the screen is gone.
            controller.pause().stop().destroy();
        }
        // the station list's delayed load may still answer, and toast, after the save
        waitFor("saved", () -> "roofer".equals(Constant.loginName));
        // showedToast looks at every toast shown, not just the latest, since the station list's
        // load may toast after the save.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.toast_user_modify_success)));
    }
}
