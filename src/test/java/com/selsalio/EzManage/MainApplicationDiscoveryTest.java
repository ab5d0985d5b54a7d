/*
 * Feeds batches of discovery replies to MainApplication.mScanBroadcast and checks the static
 * mModules list after each batch. The first batch creates the list; later batches must update that
 * same list object in place, keeping order, appending new modules and turning modules missing from
 * the batch offline.
 */
package com.selsalio.EzManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selsalio.common.Module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's merge of discovery replies into MainApplication.mModules (through Utils.decodePackets). */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationDiscoveryTest {

    /**
     * mModules is static and outlives a test, so it is reset here; null makes the next batch count
     * as the first.
     */
    @Before
    public void noModulesYet() {
        MainApplication.mModules = null;
    }

    private static List<DatagramPacket> replies(String... texts) {
        List<DatagramPacket> packets = new ArrayList<>();
        for (String text : texts) {
            byte[] buffer = new byte[256];
            byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
            // Copies the text into a 256-byte buffer and sets the packet length to the text's
            // length, so only those bytes form the reply; a text over 256 bytes makes arraycopy
            // throw.
            System.arraycopy(bytes, 0, buffer, 0, bytes.length);
            packets.add(new DatagramPacket(buffer, bytes.length));
        }
        return packets;
    }

    private static Module module(String ip) {
        for (Module m : MainApplication.mModules) {
            if (m.getIp().equals(ip)) {
                return m;
            }
        }
        // Searches by IP and fails the test when no module has it, rather than returning null.
        throw new AssertionError("no module " + ip);
    }

    @Test
    public void firstBatchIsTakenAsItIsLaterBatchesMarkKnownOnlineAndAddNew() {
        // "not a reply" is dropped, so three packets give two modules.
        MainApplication.mScanBroadcast.onReceived(replies(
                "192.168.1.10,ACCF23000010,35048ESU15400136",
                "not a reply",
                "192.168.1.11,ACCF23000011,35048BPU15400137"));
        List<Module> first = MainApplication.mModules;
        assertEquals(2, first.size());
        assertEquals("ACCF23000010", module("192.168.1.10").Mac);
        assertEquals("35048BPU15400137", module("192.168.1.11").SN);
        assertTrue(module("192.168.1.10").isOnline() && module("192.168.1.11").isOnline());

        MainApplication.mScanBroadcast.onReceived(replies(
                "192.168.1.11,ACCF23000011,35048BPU15400137",
                "192.168.1.12,ACCF23000012,35048EMU15400138"));
        // Known modules keep their place in the same list, the new .12 is appended, and .10,
        // absent from this batch, goes offline.
        assertSame(first, MainApplication.mModules);
        assertEquals(Arrays.asList("192.168.1.10", "192.168.1.11", "192.168.1.12"),
                Arrays.asList(first.get(0).getIp(), first.get(1).getIp(), first.get(2).getIp()));
        assertFalse(module("192.168.1.10").isOnline());
        assertTrue(module("192.168.1.11").isOnline());
        assertTrue(module("192.168.1.12").isOnline());

        // An empty batch adds nothing and leaves .11 and .12 offline too.
        MainApplication.mScanBroadcast.onReceived(replies());
        assertEquals(3, MainApplication.mModules.size());
        assertFalse(module("192.168.1.11").isOnline() || module("192.168.1.12").isOnline());
    }
}
