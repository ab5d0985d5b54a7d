/*
 * Drives DataCollectUtil and SimpleDataCollectUtil against an InverterStandIn at the shared test
 * address and checks what each call leaves in the static fields of Constant and MainApplication.
 * The same TestSupport.Inverters instance is registered as both class rule and per-test rule.
 * Before each test, startInverter starts an ESU unit and resets the statics the calls read and
 * update. The calls report their results through these statics, not only through return values.
 * Tests cover discovery, identity, live polling, settings reads and writes, the PV auto-test
 * sequence, and the failure counters on a bad checksum or no reply.
 */
package com.selsalio.common;

import static com.selsalio.TestSupport.Inverters.IP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.TestSupport;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.device.InverterStandIn;

/** DataCollectUtil and SimpleDataCollectUtil against the inverter stand-in at the device address. */
@RunWith(RobolectricTestRunner.class)
public class InverterLinkTest {
    /**
     * The ESU unit each test talks to; tests change its live values and settings and read its
     * counters directly.
     */
    private InverterStandIn esu;

    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    @Before
    public void startInverter() throws Exception {
        esu = InverterStandIn.start("12345ESU00000001", IP);
        // Cleared so that discovery builds the module list from nothing.
        MainApplication.mModules = null;
        Constant.TCP_SERVER_IP = IP;
        // Starting at 4 rather than 0 makes a later success show as a reset to 0 and a failure as
        // a step to 5.
        Constant.CollectorFailCount = 4;
        Constant.BroadcastFailCount = 0;
        Constant.reconnectionFlag = true;
    }

    @Test
    public void discoveryRepliesOfBothInvertersBecomeModules() throws Exception {
        // A second unit at address(1) also answers discovery; only its address is checked, so it
        // is not kept in a field.
        InverterStandIn.start("12345BPU00000002", InverterStandIn.address(1));
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
        List<String> ips = new ArrayList<>();
        for (Module m : MainApplication.mModules) {
            ips.add(m.getIp());
        }
        // Order matters: the ESU address must come first, then the BPU one.
        assertEquals(List.of(IP, InverterStandIn.address(1)), ips);
        // A discovery that got replies leaves the broadcast failure counter at the 0 set in
        // startInverter.
        assertEquals(0, Constant.BroadcastFailCount);
    }

    @Test
    public void idInfoGivesSnAndFirmware() {
        assertTrue(DataCollectUtil.GetIDInfo());
        assertEquals("12345ESU00000001", Constant.Inverter_sn);
        // Version 06.10 is paired with firmware code 6.
        assertEquals("06.10", Constant.Inverter_fireware_version);
        assertEquals(6, Constant.Inverter_fireware_version_code);
    }

    @Test
    public void sideMenuQueryBindsPort8899BesideTheInverter() {
        // Reset so the call is treated as not yet having collected successfully.
        Constant.isFristCollectSusscess = false;
        SimpleDataCollectUtil.startCoollect(RuntimeEnvironment.getApplication(), IP);
        assertEquals("12345ESU00000001", Constant.search_SN);
        assertEquals(IP, Constant.FIRST_TCP_SERVER_IP);
        // a second poll binds the port again
        SimpleDataCollectUtil.startCoollect(RuntimeEnvironment.getApplication(), IP);
        // The count for 0x0102 must be exactly 2, one per poll.
        assertEquals(2, esu.received(0x0102));
    }

    @Test
    public void pollSetsLiveValuesAndClearsTheFailCounter() {
        esu.setLive("vpv1", 412.3);
        esu.setLive("pgrid", 1234);
        // 65036 is asserted back unchanged, so this value does not turn negative on its way to
        // REL_pload.
        esu.setLive("pload", 65036);
        esu.setLive("soc", 57);
        esu.setLive("batteryMode", 2);
        esu.setLive("workMode", 2);
        esu.setLive("bmsStatus", 1);
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
        assertEquals(412.3, Constant.REL_vpv1, 1e-9);
        assertEquals(1234, Constant.REL_pgrid, 1e-9);
        assertEquals(65036, Constant.REL_pload, 1e-9);
        assertEquals(57, Constant.REL_cbattery1, 1e-9);
        assertEquals(2, Constant.REL_battery1Mode_int);
        // Coded values come back as display text: work mode 2 as Off-grid, BMS status 1 as
        // Communication Fail.
        assertEquals("Off-grid", Constant.REL_strworkMode);
        assertEquals("Communication Fail", Constant.REL_batteryBMS);
        // A successful poll brings the counter from 4 down to 0 and clears fristFlag.
        assertEquals(0, Constant.CollectorFailCount);
        assertFalse(Constant.fristFlag);
    }

    @Test
    public void settingsReadFillsTheBackValues() {
        esu.setSetting("chargeV", 564);
        esu.setSetting("depth100", 20);
        // The begin time packs the hour in the high byte and the minute in the low byte: (7 << 8)
        // | 30 = 1822, read back as 07:30.
        esu.setSetting("chargeBegin", (7 << 8) | 30);
        esu.setSetting("backup", 3);
        assertTrue(DataCollectUtil.GetSettingData());
        assertEquals(564, Constant.Charge_V_Value_back, 1e-9);
        assertEquals(20, Constant.Depth_Discharge_Value_back);
        assertEquals("07:30", Constant.Time_begin_charge);
        // The unit's backup value 3 appears as BackupStateFlag 2, so the two sides use different
        // codes for the same state.
        assertEquals(2, Constant.BackupStateFlag);
    }

    @Test
    public void writeIsKeptAndReadBack() {
        // The write sends WORK_MODE_INDEX_SET; the GetSettingData that follows shows the value
        // reaching WORK_MODE_INDEX_BACK.
        Constant.WORK_MODE_INDEX_SET = 2;
        assertTrue(DataCollectUtil.setWorkMode());
        assertEquals(2, esu.setting("workMode"));
        assertTrue(DataCollectUtil.GetSettingData());
        assertEquals(2, Constant.WORK_MODE_INDEX_BACK);
    }

    @Test
    public void pvAutoTestRunsItsStepsAfterTheStart() {
        // Before the test is started, the self-test step reads 0.
        assertEquals(0, DataCollectUtil.getPVAutoTestData().getSelfTestStep());
        Constant.PV_AUTO_TEST = Constant.PV_AUTO_TEST_LOW;
        assertTrue(DataCollectUtil.setPVAutoTest());
        PVAutoTestDataSource data;
        // No sleep and no limit: the loop ends only when a result is reported or the step reaches
        // 7.
        do {
            data = DataCollectUtil.getPVAutoTestData();
        } while (data.getTestResult() == 0 && data.getSelfTestStep() < 7);
        assertTrue(data.isPass());
        // The line-1 high fault threshold is 110 % of 230.1, about 253.11, checked to within 0.05.
        assertEquals(230.1 * 1.10, data.getLine1VHighFaultValue(), 0.05);
    }

    @Test
    public void badChecksumOrNoReplyFailsAndCountsUp() {
        // With bad checksums the identity read fails, and a poll raises CollectorFailCount from 4
        // to 5 and sets fristFlag again.
        esu.setBadChecksum(true);
        assertFalse(DataCollectUtil.GetIDInfo());
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
        assertEquals(5, Constant.CollectorFailCount);
        assertTrue(Constant.fristFlag);

        // With no reply at all the write fails, the counter goes on to 6, and the broadcast
        // failure counter goes from 0 to 1.
        esu.setAnswering(false);
        Constant.WORK_MODE_INDEX_SET = 1;
        assertFalse(DataCollectUtil.setWorkMode());
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
        assertEquals(6, Constant.CollectorFailCount);
        assertEquals(1, Constant.BroadcastFailCount);
    }
}
