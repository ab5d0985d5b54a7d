package com.selsalio.cloud.activity;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.waitFor;
import static com.selsalio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.EzManage.GetWiFiActivity;
import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.common.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Map;

import standin.device.InverterStandIn;
import standin.server.MonitorServer;

/** Setting up the WiFi module from the AP link screen, with the phone on the module's access point. */
@RunWith(RobolectricTestRunner.class)
public class APLinkTest {
    /**
     * Registered as both a class rule and a test rule, so JUnit applies this one instance around
     * the whole class and around each test.
     */
    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();
    private MonitorServer server;
    /**
     * Null until the first joinAccessPoint; JUnit creates a new test instance per test, so every
     * test builds its own screen.
     */
    private ActivityController<APLinkActivity> controller;
    private APLinkActivity screen;

    @Before
    public void setUp() throws Exception {
        server = MonitorServer.start();
        // These Constant fields are static and would otherwise carry one test's networks and flags
        // into the next.
        Constant.wiFiItemList.clear();
        Constant.getStationWiFi = false;
        Constant.fromGetWiFiActivity = false;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo lease = new DhcpInfo();
        // the module at 10.a.b.2 on a 128.255.255.255 mask: the subnet's broadcast address (~netmask | gateway)
        // is 127.a.b.2, the module stand-in's
        byte[] module = InetAddress.getByName(IP).getAddress();
        // DhcpInfo stores the first octet in the lowest byte, so this is 10 followed by the
        // module's last three octets; & 0xff keeps a negative byte from filling the higher bits
        // with ones.
        lease.gateway = 10 | (module[1] & 0xff) << 8 | (module[2] & 0xff) << 16 | (module[3] & 0xff) << 24;
        // Read low byte first, this is 0x80, 0xff, 0xff, 0xff; its complement has 0x7f in the
        // lowest byte, and 0x7f | 10 gives 127 as the first octet.
        lease.netmask = 0xffffff80;
        shadowOf(wifi).setDhcpInfo(lease);
    }

    @After
    public void tearDown() {
        // the module scan that the screen started ends before the next test scans
        waitFor("the module scan", () -> !TestSupport.running("Scan"));
        // Stopped only after the scan has ended, so the scan never sends to a server that is gone.
        server.stop();
    }

    /**
     * Joins the access point with this BSSID and comes back to the screen (opening it the first time); on a module's
     * network, waits for the module list that the screen's scan refreshes.
     */
    private void joinAccessPoint(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The BSSID is what the screen checks to decide whether the phone is on a module's access
        // point.
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The first call builds the screen; later calls pause and resume it, so it reads the new
        // connection info again.
        if (controller == null) {
            controller = Robolectric.buildActivity(APLinkActivity.class, new Intent()).setup();
            screen = controller.get();
        } else {
            controller.pause().resume();
        }
        // Start is enabled only on a module's network; only then is a scan expected, so only then
        // is the list refresh awaited.
        if (screen.findViewById(R.id.button_ezlink_start).isEnabled()) {
            // An array is used because the observer must set a flag that the waiting lambda can
            // read, and a local boolean could not be changed.
            boolean[] refreshed = {false};
            ((ListView) screen.findViewById(R.id.listView_wifimodeul)).getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    refreshed[0] = true;
                }
            });
            waitFor("the module scan", () -> refreshed[0]);
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int layout, String text) {
        ((TextInputLayout) screen.findViewById(layout)).getEditText().setText(text);
    }

    /** Waits for a dialog of the screen other than the one given. */
    private static AlertDialog nextDialog(AlertDialog last) {
        // A dialog counts only if it is an AlertDialog, differs from the one given and is showing,
        // so a dialog still open from a previous step is skipped.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps start; waits for the confirmation. */
    private void start() {
        // The latest AlertDialog, or null, is kept so that nextDialog waits for the confirmation
        // this tap opens.
        AlertDialog before = ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
        screen.findViewById(R.id.button_ezlink_start).performClick();
        AlertDialog done = nextDialog(before);
        assertEquals(screen.getString(R.string.send_success), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.dismiss();
    }

    private Map<String, String> posted(String page) {
        return server.last(page).form;
    }

    @Test
    public void networksFromTheModuleThenStartAndReset() throws Exception {
        InverterStandIn inverter = InverterStandIn.start("35000BPU24200002", IP);
        joinAccessPoint("60:c5:a8:12:34:56");
        // The status shows the BSSID in upper case, after the connected label and two spaces.
        assertEquals(screen.getString(R.string.label_apconfig_has_connect) + "  60:C5:A8:12:34:56",
                text(R.id.textView_ap_connect_status));
        assertTrue(screen.findViewById(R.id.button_ezlink_start).isEnabled());

        // on the module's network the screen lists the modules that answer the scan
        ListView modules = screen.findViewById(R.id.listView_wifimodeul);
        assertEquals(1, modules.getAdapter().getCount());
        View row = modules.getAdapter().getView(0, null, modules);
        assertEquals(inverter.mac(), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(IP, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // the module's list in a dialog; a network picked goes to the SSID field
        screen.findViewById(R.id.get_wifi_ssid).performClick();
        AlertDialog listed = nextDialog(null);
        ListView networks = listed.getListView();
        // The module's list holds three networks, and row 1 fills in "Office-2G".
        assertEquals(3, networks.getAdapter().getCount());
        networks.performItemClick(null, 1, 1);
        assertEquals("Office-2G", text(R.id.et_wifiSSIDInputLayout));

        // once the module has listed them, the list screen offers them too (the module's list comes again behind it)
        screen.findViewById(R.id.get_wifi_ssid).performClick();
        // The second tap starts the list screen and also opens the module's dialog again, which is
        // dismissed so the screen stays usable.
        Intent list = shadowOf(screen).getNextStartedActivity();
        nextDialog(listed).dismiss();
        GetWiFiActivity pick = Robolectric.buildActivity(GetWiFiActivity.class, list).setup().get();
        ((ListView) pick.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        // Picking row 2 finishes the list screen; pause and resume make the AP screen read the
        // pick and show "Guest WiFi".
        assertTrue(pick.isFinishing());
        controller.pause().resume();
        assertEquals("Guest WiFi", text(R.id.et_wifiSSIDInputLayout));

        type(R.id.wifiPasswordInputLayout, "pass word&1");
        start();
        // The password with its space and ampersand arrives as typed, posted with WPA2-PSK and the
        // finish command.
        assertEquals("{sta_ssid=Guest WiFi, sta_sec_mode=WPA2-PSK, sta_psk=pass word&1, module_cmd=finish}",
                posted("/finish_success_en.html").toString());
        assertEquals("Guest WiFi", server.module.ssid);
        // Applying the settings restarts the module once.
        assertEquals(1, server.module.restarts);

        screen.findViewById(R.id.button_ezlink_reset).performClick();
        waitForToast(R.string.toast_apreset_success);
        // Reset posts only the finish command and restarts the module a second time.
        assertEquals("{module_cmd=finish}", posted("/finish_success_en.html").toString());
        assertEquals(2, server.module.restarts);

        // A full back press, down then up, finishes the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theModulePagesFollowTheBssid() {
        joinAccessPoint("12:34:56:78:9a:bc");
        // A BSSID that doesn't belong to a module gives the no-WiFi status and leaves start
        // disabled.
        assertEquals(screen.getString(R.string.toast_apconfig_no_wifi), text(R.id.textView_ap_connect_status));
        assertFalse(screen.findViewById(R.id.button_ezlink_start).isEnabled());

        // an older EN module has no finish_success_en page: the same form goes to finish_success; no password: open
        server.module.kind = "en-old";
        joinAccessPoint("60:C5:A8:00:00:01");
        type(R.id.wifiSSIDInputLayout, "HomeNet");
        start();
        // The EN page answers 404, and the same form then goes to finish_success; with no password
        // typed the mode is OPEN.
        assertEquals(404, server.last("/finish_success_en.html").status);
        assertEquals("{sta_ssid=HomeNet, sta_sec_mode=OPEN, module_cmd=finish}", posted("/finish_success.html").toString());

        // CN module: the settings page, then the restart page
        server.module.kind = "cn";
        // Both BSSIDs count as module networks and enable start.
        for (String bssid : new String[]{"AC:CF:23:00:00:02", "f0:fe:6b:00:00:03"}) {
            joinAccessPoint(bssid);
            assertTrue(screen.findViewById(R.id.button_ezlink_start).isEnabled());
        }
        type(R.id.wifiPasswordInputLayout, "secret");
        start();
        // A CN module gets its settings in the CN field names, then a separate restart command on
        // the finish page.
        assertEquals("{sta_setting_encry=AES, sta_setting_auth=WPA2PSK, sta_setting_ssid=HomeNet, sta_setting_auth_sel=WPA2PSK,"
                + " sta_setting_encry_sel=AES, sta_setting_wpakey=secret}", posted("/auto_success_cn.html").toString());
        assertEquals("{HF_PROCESS_CMD=RESTART}", posted("/finish_success_cn.html").toString());
        assertEquals("WPA2PSK/AES", server.module.security);

        screen.findViewById(R.id.button_ezlink_reset).performClick();
        waitForToast(R.string.toast_apreset_success);
        // Reset on a CN module reads site_survey with GET; the module has now restarted three
        // times in this test.
        assertEquals("GET", server.last("/site_survey.html").method);
        assertEquals(3, server.module.restarts);
    }

    @Test
    public void aModuleThatRefusesTheLoginEndsTheWaitWithAnError() {
        joinAccessPoint("60:c5:a8:12:34:56");
        // With the wrong AP password, the module refuses the login.
        type(R.id.apPasswordInputLayout, "wrong");
        screen.findViewById(R.id.get_wifi_ssid).performClick();
        // Fetching networks fails with a toast and closes the wait dialog.
        waitForToast(R.string.toast_apconfig_get_network_fail);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(R.id.wifiSSIDInputLayout, "HomeNet");
        screen.findViewById(R.id.button_ezlink_start).performClick();
        // Start fails with the set-failure toast, closes its dialog, and leaves the module's SSID
        // empty.
        waitForToast(R.string.str_SetFail);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", server.module.ssid);
    }
}
