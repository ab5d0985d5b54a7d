// Plain stand-in of a solar storage inverter and its WiFi module (not the real device), for the tests
// and the start command: own code written from the app's callers (common.DataCollectUtil,
// SimpleDataCollectUtil, the discovery broadcast). Each device listens on its own loopback address.
package standin.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One inverter with its WiFi module. UDP 48899 answers the discovery datagram ("WIFIKIT-214028-READ"
 * or "HF-A11ASSISTHREAD") with one "ip,mac,SN" reply from every running device, so one discovery
 * target finds them all. UDP 8899 answers AA 55 frames from the device's state:
 * <ul>
 * <li>01 02 ID info (64 bytes: firmware version "NN.NN" at 0, SN at 31);</li>
 * <li>01 06 live data (93 bytes, the {@link #LIVE} layout);</li>
 * <li>01 09 settings (35 words, {@link #SETTINGS} in order);</li>
 * <li>01 13 PV auto test (24 words: vac1/10, fac1/100, pac, work mode, error H, error L, seven fault
 * value/time pairs (avg OV, OV, UV, OF factory, UF factory, OF, UF; value /10 or /100, time ms),
 * step, set voltage/10, set frequency/100, result 0 running, 1 pass);</li>
 * <li>03 xx writes of 16-bit words: kept (so the next 01 09 shows them) and acknowledged;
 * 03 43 starts the PV auto test (0 high, 1 low); 03 26 (off-grid output) also sets the live effective
 * work mode's bits 0 (output on) and 2 (output off).</li>
 * </ul>
 */
public class InverterStandIn {
    public static final int DATA_PORT = 8899;
    public static final int DISCOVERY_PORT = 48899;

    /** Live values by name: offset in the 01 86 block, size in bytes, scale. */
    static final Object[][] LIVE = {
        {"vpv1", 0, 2, 10}, {"ipv1", 2, 2, 10}, {"vpv2", 5, 2, 10}, {"ipv2", 7, 2, 10},
        {"vbattery", 10, 2, 10}, {"bmsStatus", 14, 2, 1}, {"batteryTemp", 16, 2, 10}, {"ibattery", 18, 2, 10},
        {"chargeLimit", 20, 2, 1}, {"dischargeLimit", 22, 2, 1}, {"soc", 26, 1, 1}, {"soh", 29, 1, 1},
        {"batteryMode", 30, 1, 1}, {"batteryWarning", 31, 2, 1}, {"meterStatus", 33, 1, 1},
        {"vgrid", 34, 2, 10}, {"pgrid", 38, 2, 1}, {"fgrid", 40, 2, 100}, {"pload", 47, 2, 1},
        {"loadMode", 51, 1, 1}, {"workMode", 52, 1, 1}, {"effectiveWorkMode", 77, 1, 1},
        {"gridInOut", 80, 1, 1}, {"pbackup", 81, 2, 1}, {"pmeter", 85, 2, 1}, {"diagStatus", 89, 4, 1},
        {"vload", 43, 2, 10}, {"iload", 45, 2, 10}, {"fload", 49, 2, 100}, {"temperature", 53, 2, 10},
        {"eTotal", 59, 4, 10}, {"hTotal", 63, 4, 1}, {"eDay", 67, 2, 10}, {"eLoadDay", 69, 2, 10}, {"eLoadTotal", 71, 4, 10},
        {"pv1Mode", 4, 1, 1}, {"pv2Mode", 9, 1, 1}, {"errorCodes", 55, 4, 1},
    };

    /** Settings in the order of the 01 09 block. */
    public static final List<String> SETTINGS = Arrays.asList(
        "country", "pf", "workMode", "offgridWorkMode", "backup", "offgridCharge", "storeEnergyMode",
        "shadowScan", "backflow", "exportLimit", "socProtect", "batteryActivated", "gridQualityCheck",
        "lowSensitivity", "chargeBegin", "chargeEnd", "chargePower", "dischargeBegin", "dischargeEnd",
        "dischargePower", "capacity", "chargeV", "chargeI", "dischargeV", "dischargeI", "depth100",
        "floatModel", "floatV", "floatI", "floatTime", "averageV", "averageTime",
        "bpOffGridCharge", "bpPvDischarge", "bpBms");

    /** Write function codes (after 03) and the first setting their words go to. */
    private static final Map<Integer, String> WRITES = new LinkedHashMap<>();
    static {
        WRITES.put(0x01, "country"); WRITES.put(0x1F, "pf"); WRITES.put(0x59, "workMode");
        WRITES.put(0x36, "offgridWorkMode"); WRITES.put(0x26, "storeEnergyMode"); WRITES.put(0x28, "shadowScan");
        WRITES.put(0x53, "backflow"); WRITES.put(0x35, "exportLimit"); WRITES.put(0x3B, "socProtect");
        WRITES.put(0x37, "batteryActivated"); WRITES.put(0x5B, "gridQualityCheck"); WRITES.put(0x2C, "chargeBegin");
        WRITES.put(0x2D, "dischargeBegin"); WRITES.put(0x50, "capacity"); WRITES.put(0x51, "chargeV");
        WRITES.put(0x52, "dischargeV"); WRITES.put(0x56, "floatModel"); WRITES.put(0x57, "averageV");
        WRITES.put(0x2E, "bpOffGridCharge"); WRITES.put(0x2F, "bpPvDischarge"); WRITES.put(0x04, "bpBms");
    }

    private static final List<InverterStandIn> RUNNING = new CopyOnWriteArrayList<>();

    private final String sn;
    private final String ip;
    private final String firmware;
    private final Map<String, Double> live = new LinkedHashMap<>();
    private final int[] settings = new int[SETTINGS.size()];
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private final int[] clock = new int[6];
    private volatile boolean answering = true;
    private volatile boolean badChecksum;
    private int pvTestMode = -1;
    private int pvTestStep;
    private DatagramSocket data;
    private DatagramSocket discovery;
    private final List<Thread> servers = new CopyOnWriteArrayList<>();

    private InverterStandIn(String sn, String ip, String firmware) {
        this.sn = sn;
        this.ip = ip;
        this.firmware = firmware;
        double[] values = {360, 5.5, 340, 4.2, 52.3, 0, 25.5, 10.2, 50, 50, 76, 98, 3, 0, 1,
            230.1, 800, 50.01, 1200, 1, 1, 2, 1, 300, 800, 0,
            229.8, 5.2, 50.02, 41.5, 12345.6, 8760, 12.3, 4.5, 2345.6, 2, 2, 0};
        for (int i = 0; i < LIVE.length; i++) {
            live.put((String) LIVE[i][0], values[i]);
        }
        int[] defaults = {33, 100, 1, 0, 2, 0, 3, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0,
            100, 575, 55, 400, 50, 10, 0, 550, 30, 30, 550, 0, 1, 1, 0};
        System.arraycopy(defaults, 0, settings, 0, defaults.length);
    }

    /**
     * Starts a device with this 16-character SN (ESU, EMU, BPU or BPS in it picks the series) on
     * this address, answering on ip:8899 and ip:48899. Tests take their addresses from
     * {@link #address(int)} and stop the devices when done ({@link #stopAll()}).
     */
    public static InverterStandIn start(String sn, String ip) throws IOException {
        if (sn.length() != 16) {
            throw new IllegalArgumentException("the SN has 16 characters: " + sn);
        }
        InverterStandIn d = new InverterStandIn(sn, ip, sn.contains("BPU") ? "02.05" : "06.10");
        // 48899 is bound alone: a second stand-in on this address, in any process, fails here
        d.discovery = new DatagramSocket(new InetSocketAddress(ip, DISCOVERY_PORT));
        try {
            d.data = bind(ip, DATA_PORT);
        } catch (IOException e) {
            d.discovery.close();
            throw e;
        }
        RUNNING.add(d);
        d.serve(d.data, true);
        d.serve(d.discovery, false);
        return d;
    }

    /**
     * This process's n-th device address (n from 0): 127.a.b.(n + 2), a and b from the process id,
     * so that test runs side by side on one machine do not answer each other's frames.
     */
    public static String address(int n) {
        long pid = ProcessHandle.current().pid();
        return "127." + (pid / 250 % 250 + 1) + "." + (pid % 250 + 1) + "." + (n + 2);
    }

    // The app binds port 8899 on every address of the machine; both sides reuse the address.
    private static DatagramSocket bind(String ip, int port) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(ip, port));
        return s;
    }

    public void stop() {
        RUNNING.remove(this);
        data.close();
        discovery.close();
        // a closed socket frees its port only once the thread blocked in receive has left it
        for (Thread t : servers) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stops every running device. */
    public static void stopAll() {
        for (InverterStandIn d : RUNNING) {
            d.stop();
        }
    }

    public String sn() { return sn; }
    public String ip() { return ip; }
    public String mac() {
        String[] p = ip.split("\\.");
        return String.format("ACCF23%02X%02X%02X", Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
    }

    /** false: frames and discovery datagrams are read and dropped, as from a device gone away. */
    public void setAnswering(boolean answering) { this.answering = answering; }

    /** true: replies go out with a wrong checksum. */
    public void setBadChecksum(boolean badChecksum) { this.badChecksum = badChecksum; }

    /** A live value (names of {@link #LIVE}, in the app's units: V, A, W, Hz, %, codes). */
    public synchronized double live(String name) { return value(live, name); }
    public synchronized void setLive(String name, double value) { value(live, name); live.put(name, value); }

    /** A setting (names of {@link #SETTINGS}) as the last write left it. */
    public synchronized int setting(String name) { return settings[index(name)]; }
    public synchronized void setSetting(String name, int value) { settings[index(name)] = value; }

    /** How many frames of this code (e.g. 0x0106, 0x0359) came in. */
    public synchronized int received(int code) { return counts.getOrDefault(String.format("%04X", code), 0); }

    /** The clock as the last 03 02 set it: year (two digits), month, day, hour, minute, second. */
    public synchronized int[] clock() { return clock.clone(); }

    private static double value(Map<String, Double> map, String name) {
        Double v = map.get(name);
        if (v == null) {
            throw new IllegalArgumentException("no such value: " + name);
        }
        return v;
    }

    private static int index(String name) {
        int i = SETTINGS.indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("no such setting: " + name);
        }
        return i;
    }

    private void serve(DatagramSocket socket, boolean frames) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                    if (!answering) {
                        continue;
                    }
                    byte[] in = Arrays.copyOf(p.getData(), p.getLength());
                    if (frames) {
                        byte[] out = answer(in);
                        if (out != null) {
                            socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                        }
                    } else {
                        discover(new String(in, StandardCharsets.US_ASCII).trim(), p.getSocketAddress());
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "inverter " + ip + (frames ? " data" : " discovery"));
        t.setDaemon(true);
        servers.add(t);
        t.start();
    }

    private static void discover(String cmd, SocketAddress from) throws IOException {
        if (!cmd.equals("WIFIKIT-214028-READ") && !cmd.equals("HF-A11ASSISTHREAD")) {
            return;
        }
        for (InverterStandIn d : RUNNING) {
            if (d.answering) {
                byte[] reply = (d.ip + "," + d.mac() + "," + d.sn).getBytes(StandardCharsets.US_ASCII);
                d.discovery.send(new DatagramPacket(reply, reply.length, from));
            }
        }
    }

    /** The reply to one frame, or null for a frame that is not good or not known. */
    synchronized byte[] answer(byte[] in) {
        if (in.length < 9 || (in[0] & 0xFF) != 0xAA || (in[1] & 0xFF) != 0x55) {
            return null;
        }
        int len = in[6] & 0xFF;
        if (in.length < len + 9 || sum(in, len + 7) != (((in[len + 7] & 0xFF) << 8) | (in[len + 8] & 0xFF))) {
            return null;
        }
        int control = in[4] & 0xFF;
        int function = in[5] & 0xFF;
        int[] words = new int[len / 2];
        for (int i = 0; i < words.length; i++) {
            words[i] = ((in[7 + 2 * i] & 0xFF) << 8) | (in[8 + 2 * i] & 0xFF);
        }
        counts.merge(String.format("%02X%02X", control, function), 1, Integer::sum);
        byte[] payload;
        if (control == 0x01 && function == 0x02) {
            payload = idInfo();
        } else if (control == 0x01 && function == 0x06) {
            payload = liveData();
        } else if (control == 0x01 && function == 0x09) {
            payload = new byte[settings.length * 2];
            for (int i = 0; i < settings.length; i++) {
                put(payload, 2 * i, 2, settings[i]);
            }
        } else if (control == 0x01 && function == 0x13) {
            payload = pvTest();
        } else if (control == 0x03 && write(function, words)) {
            payload = new byte[0];
        } else {
            return null;
        }
        byte[] out = new byte[payload.length + 9];
        out[0] = (byte) 0xAA;
        out[1] = 0x55;
        out[2] = in[3];
        out[3] = in[2];
        out[4] = (byte) control;
        out[5] = (byte) (function | 0x80);
        out[6] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 7, payload.length);
        int sum = sum(out, payload.length + 7) + (badChecksum ? 1 : 0);
        out[payload.length + 7] = (byte) (sum >> 8);
        out[payload.length + 8] = (byte) sum;
        return out;
    }

    private boolean write(int function, int[] words) {
        if (function == 0x27 && words.length == 1) {
            // relay control: 2/3 back-up off/on, 0/1 off-grid charge off/on
            settings[index(words[0] >= 2 ? "backup" : "offgridCharge")] = words[0];
        } else if (function == 0x02 && words.length == 6) {
            System.arraycopy(words, 0, clock, 0, 6);
        } else if (function == 0x43 && words.length == 1) {
            pvTestMode = words[0];
            pvTestStep = 0;
        } else if (function == 0x1D || function == 0x5E) {
            // reset, overload clearance: commands without values, counted by received()
        } else if (WRITES.containsKey(function) && index(WRITES.get(function)) + words.length <= settings.length) {
            System.arraycopy(words, 0, settings, index(WRITES.get(function)), words.length);
            if (function == 0x26) {
                // the off-grid output (0 on, 3 off) shows in the live effective work mode: bit 0 on, bit 2 off
                long mode = Math.round(live.get("effectiveWorkMode")) & ~5;
                live.put("effectiveWorkMode", (double) (mode | (words[0] == 0 ? 1 : 4)));
            }
        } else {
            return false;
        }
        return true;
    }

    private byte[] idInfo() {
        byte[] b = new byte[64];
        Arrays.fill(b, (byte) ' ');
        byte[] fw = firmware.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(fw, 0, b, 0, fw.length);
        System.arraycopy(sn.getBytes(StandardCharsets.US_ASCII), 0, b, 31, 16);
        return b;
    }

    private byte[] liveData() {
        byte[] b = new byte[93];
        for (Object[] f : LIVE) {
            put(b, (Integer) f[1], (Integer) f[2], Math.round(live.get((String) f[0]) * (Integer) f[3]));
        }
        return b;
    }

    // Each read after 03 43 finishes one step of the test; a step's trip value follows the grid.
    private byte[] pvTest() {
        double vgrid = live.get("vgrid");
        double fgrid = live.get("fgrid");
        double[] trips = pvTestMode == 1
            ? new double[] {1.10, 1.10, 0.85, 1.02, 0.98, 1.03, 0.97}
            : new double[] {1.15, 1.15, 0.80, 1.03, 0.97, 1.05, 0.95};
        if (pvTestMode >= 0 && pvTestStep < trips.length) {
            pvTestStep++;
        }
        int[] w = new int[24];
        w[0] = (int) Math.round(vgrid * 10);
        w[1] = (int) Math.round(fgrid * 100);
        w[2] = (int) Math.round(live.get("pgrid"));
        w[3] = (int) Math.round(live.get("workMode"));
        for (int i = 0; i < pvTestStep; i++) {
            w[6 + 2 * i] = (int) Math.round(i < 3 ? vgrid * trips[i] * 10 : fgrid * trips[i] * 100);
            w[7 + 2 * i] = 100 * (i + 1);
        }
        // step, and the voltage or frequency the step set
        w[20] = pvTestStep;
        w[21] = pvTestStep >= 1 && pvTestStep <= 3 ? w[4 + 2 * pvTestStep] : w[0];
        w[22] = pvTestStep > 3 ? w[4 + 2 * pvTestStep] : w[1];
        w[23] = pvTestStep == trips.length ? 1 : 0;
        byte[] b = new byte[48];
        for (int i = 0; i < w.length; i++) {
            put(b, 2 * i, 2, w[i]);
        }
        return b;
    }

    private static void put(byte[] b, int offset, int size, long value) {
        for (int i = size - 1; i >= 0; i--) {
            b[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    private static int sum(byte[] b, int length) {
        int s = 0;
        for (int i = 0; i < length; i++) {
            s += b[i] & 0xFF;
        }
        return s & 0xFFFF;
    }

    /**
     * Runs devices alone until killed: {@code SN IP [SN IP ...]}, e.g.
     * {@code ESU0000000000001 127.0.0.2 BPU0000000000002 127.0.0.3}.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0 || args.length % 2 != 0) {
            System.err.println("usage: InverterStandIn SN IP [SN IP ...]");
            System.exit(2);
        }
        for (int i = 0; i < args.length; i += 2) {
            InverterStandIn d = start(args[i], args[i + 1]);
            System.out.println("inverter " + d.sn() + " at " + d.ip() + " (mac " + d.mac() + ") on UDP "
                + DATA_PORT + " and " + DISCOVERY_PORT);
        }
        Thread.currentThread().join();
    }
}
