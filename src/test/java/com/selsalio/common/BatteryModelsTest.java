/*
 * Checks the battery model lists that Utils.getBatteryMode builds from a serial number. ESU and
 * BPS serials get lists of equal size, while BPU gets a different one, and each list is a
 * Self-Define entry followed by the models read from the matching JSON file. The test walks both
 * lists the way the battery screens consume them, checking that each position equals its set index
 * and that every numeric string field parses. The parse helper reads each JSON file directly with
 * Gson, so list sizes and the files' 1-based indexing can be compared with what getBatteryMode
 * returns.
 */
package com.selsalio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The battery models offered for an ES-family and a BPU serial, as the battery screens index and parse them. */
@RunWith(RobolectricTestRunner.class)
public class BatteryModelsTest {
    /**
     * Application context, which getBatteryMode and both JSON readers take as their second or only
     * argument.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void esuAndBpuSerialsGetTheirOwnModelsAfterSelfDefine() {
        // The three serials differ only in their three family letters, so any difference between
        // the lists comes from those letters.
        List<BatteryModel> esu = Utils.getBatteryMode("35048ESU15400136", context);
        List<BatteryModel> bps = Utils.getBatteryMode("35048BPS15400136", context);
        List<BatteryModel> bpu = Utils.getBatteryMode("35048BPU15400136", context);

        assertEquals("Self-Define", esu.get(0).getName());
        assertEquals("Self-Define", bpu.get(0).getName());
        // BPS is expected to share the ESU list; only the sizes are compared, not the entries one
        // by one.
        assertEquals(esu.size(), bps.size());
        // Index 1 is the first real model, so different names there show that BPU is not given the
        // ESU list.
        assertNotEquals(esu.get(1).getName(), bpu.get(1).getName());
        List<BatteryModel> esuFile = parse(Utils.readJsonESUFile(context));
        List<BatteryModel> bpuFile = parse(Utils.readJsonBPUFile(context));
        // The +1 is the Self-Define entry placed before the file's models: a file of 10 models
        // gives a list of 11.
        assertEquals(esuFile.size() + 1, esu.size());
        assertEquals(bpuFile.size() + 1, bpu.size());

        // Both lists go through the same checks; the raw List array only serves to loop over the
        // two.
        for (List<BatteryModel> models : new List[]{esu, bpu}) {
            for (int i = 0; i < models.size(); i++) {
                BatteryModel m = models.get(i);
                // list activities and pages index models by set index (0 = Self-Define)
                assertEquals(i, m.getBatterySetIndexValue());
                // Self-Define carries no preset values, so only its index is checked.
                if (i == 0) {
                    continue;
                }
                // The battery type must be one of the two codes 1 or 2.
                assertTrue(m.getBatterytype() == 1 || m.getBatterytype() == 2);
                // parsed as the battery screens parse them
                Integer.parseInt(m.getCapacity());
                // Any NumberFormatException fails the test, so a decimal such as 56.4 in one of
                // these integer fields would be caught here.
                Integer.parseInt(m.getChargeCurrent());
                Integer.parseInt(m.getDisChargeCurrent());
                Integer.parseInt(m.getDisChargeDepth());
                Integer.parseInt(m.getFloatingTime());
                Integer.parseInt(m.getAverageTime());
                // Voltages and the floating current are read as doubles, so decimal strings are
                // accepted for these fields only.
                Double.parseDouble(m.getChargeVoltage());
                Double.parseDouble(m.getDisChargeVoltage());
                Double.parseDouble(m.getFloatingVoltage());
                Double.parseDouble(m.getFloatingCurrent());
                Double.parseDouble(m.getAverageVoltage());
            }
        }
        // the JSON files are read 1-based: set index n is element n - 1
        assertEquals(1, esuFile.get(0).getBatterySetIndexValue());
        assertEquals(1, bpuFile.get(0).getBatterySetIndexValue());
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<BatteryModel> type at runtime for
     * Gson; a plain List.class would give untyped maps.
     */
    private static List<BatteryModel> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<List<BatteryModel>>() {
        }.getType());
    }
}
