/*
 * Opens the contact and version screens of both the help and cloud packages under Robolectric,
 * with a monitor server running for each test. Contact checks read list rows straight from the
 * adapters; version checks click each screen's check row and use check to tell a newer-version
 * offer, ending in one download request for the server's file, from a latest-version toast. The
 * server's offered version code is changed midway to switch between the two outcomes.
 */
package com.selsalio.help;

import static com.selsalio.TestSupport.waitFor;
import static com.selsalio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.EzManage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.MonitorServer;

/** Both contact screens, and both version screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactVersionTest {
    private MonitorServer server;

    @Before
    public void startServer() throws Exception {
        // Started afresh for each test and stopped after it, so recorded requests do not carry
        // over between tests.
        server = MonitorServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String rowText(Activity screen, int list, int row, int id) {
        ListView l = (ListView) screen.findViewById(list);
        // Building the row from the adapter with no recycled view avoids relying on the ListView
        // having laid out its children.
        return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
    }

    @Test
    public void bothContactScreensListTheirAddresses() {
        Activity help = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Four contact rows, with the UK address title in the last one.
        assertEquals(4, ((ListView) help.findViewById(R.id.common_main_listview)).getAdapter().getCount());
        assertEquals(help.getString(R.string.address_selsalio_uk_title), rowText(help, R.id.common_main_listview, 3, R.id.contactname));
        Activity cloud = Robolectric.buildActivity(com.selsalio.cloud.ContactActivity.class).setup().get();
        assertEquals(1, ((ListView) cloud.findViewById(R.id.listView_contact)).getAdapter().getCount());
        assertEquals(cloud.getString(R.string.address_selsalio_suzhou), rowText(cloud, R.id.listView_contact, 0, R.id.textView_contact_location));
    }

    /** Asks the server through the screen's check row: the newer version's download, or "latest". */
    private void check(Activity screen, View row, boolean newer) {
        // Counts requests before the click, so the later check proves exactly one new download.
        int before = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
        row.performClick();
        if (!newer) {
            waitForToast(R.string.about_check_latest);
            return;
        }
        // Requiring isShowing skips a dialog left from an earlier check, which is dismissed at the
        // end.
        waitFor("the new version dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        // The app targets SDK 28, whose own download folder Android keeps (legacy storage);
        // Robolectric's DownloadManager refuses it from SDK_INT 29 whatever the target, so the
        // tap runs as on an SDK 28 device.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so a failing click does not leave later code running under SDK
            // 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(before + 1, shadowOf(downloads).getRequestCount());
        // Reads the screen's private downloadId field to fetch the request the click made.
        DownloadManager.Request request = shadowOf(downloads).getRequest((Long) ReflectionHelpers.getField(screen, "downloadId"));
        assertEquals("http://203.0.113.10/files/EzManage.apk", shadowOf(request).getUri().toString());
        // Dismissed so the next check waits for a dialog that is actually new.
        offer.dismiss();
    }

    @Test
    public void bothVersionScreensOfferANewerVersionOnly() {
        // the app is version 1; the server offers 2, then 1
        VersionActivity help = Robolectric.buildActivity(VersionActivity.class).setup().get();
        com.selsalio.cloud.VersionActivity cloud = Robolectric.buildActivity(com.selsalio.cloud.VersionActivity.class).setup().get();
        check(help, help.findViewById(R.id.checkVersion), true);
        // The help screen asks for the software named EzManage.
        assertEquals("EzManage", server.last("GetNewSoftwareVersion").query.get("softwareName"));
        check(cloud, cloud.findViewById(R.id.layout_about_checkupdate), true);
        // Matching the app's version 1 makes both screens report the latest version instead.
        server.software.get("EzManage").versionCode = 1;
        check(help, help.findViewById(R.id.checkVersion), false);
        check(cloud, cloud.findViewById(R.id.layout_about_checkupdate), false);
        // At least one request per check of the four.
        assertTrue(server.received.size() >= 4);
    }
}
