package com.selsalio.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsalio.EzManage.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    private static final String TAG = "Utils";
    /** Battery models of the ES family (ESU, EMU, BPS) and of the BPU, in their set-index order 1, 2, ... */
    private static final String ESU_BATTERY_FILE = "battery_models_esu.json";
    private static final String BPU_BATTERY_FILE = "battery_models_bpu.json";
    /** RAKInfo reads a reply only from a buffer this long at least. */
    private static final int REPLY_MIN_SIZE = 100;

    /** True when the field does not hold a number (a whole one when isInt), or is shown marked red. */
    public static boolean isInvalid(EditText et, boolean isInt) {
        try {
            if (isInt) {
                Integer.parseInt(et.getText().toString());
            } else {
                Double.parseDouble(et.getText().toString());
            }
        } catch (NumberFormatException e) {
            return true;
        }
        return et.isShown() && et.getCurrentTextColor() == Color.RED;
    }

    /** Puts the watcher on the field in place of the one that this method put there before. */
    public static void setTextWatcher(EditText editText, TextWatcher watcher) {
        TextWatcher old = (TextWatcher) editText.getTag(editText.getId());
        if (old != null) {
            editText.removeTextChangedListener(old);
        }
        editText.addTextChangedListener(watcher);
        editText.setTag(editText.getId(), watcher);
    }

    /**
     * Reads the discovery replies ("ip,mac,id") into modules, each marked online; a reply without
     * the three fields is left out.
     */
    public static List<Module> decodePackets(Context context, List<DatagramPacket> packets) {
        List<Module> modules = new ArrayList<Module>();
        for (DatagramPacket packet : packets) {
            byte[] reply = new byte[Math.max(REPLY_MIN_SIZE, packet.getLength())];
            System.arraycopy(packet.getData(), packet.getOffset(), reply, 0, packet.getLength());
            Module module = new Module(reply);
            if (module.getIp() != null) {
                module.setOnline(true);
                modules.add(module);
            }
        }
        return modules;
    }

    /**
     * The battery models offered for an inverter: first "Self-Define" (set index 0: no model, the
     * user types the values), then the models of the BPU file for a BPU serial and of the ES file for
     * any other, so that a model's list position equals its set index.
     */
    public static List<BatteryModel> getBatteryMode(String sn, Context context) {
        String json = sn.contains("BPU") ? readJsonBPUFile(context) : readJsonESUFile(context);
        List<BatteryModel> models = new Gson().fromJson(json, new TypeToken<List<BatteryModel>>() {
        }.getType());
        BatteryModel selfDefine = new BatteryModel();
        selfDefine.setName("Self-Define");
        selfDefine.setIcon("battery_default");
        models.add(0, selfDefine);
        return models;
    }

    /** The ES family's battery models as JSON (a list of BatteryModel, set index 1 first). */
    public static String readJsonESUFile(Context context) {
        return readAsset(context, ESU_BATTERY_FILE);
    }

    /** The BPU's battery models as JSON (a list of BatteryModel, set index 1 first). */
    public static String readJsonBPUFile(Context context) {
        return readAsset(context, BPU_BATTERY_FILE);
    }

    /**
     * @return the id of the drawable named iconName, or defaultResId when there is none
     */
    public static int getImageResourceId(String iconName, int defaultResId) {
        try {
            return R.drawable.class.getField(iconName).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return defaultResId;
        }
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readAsset " + name, e);
            return null;
        }
    }
}
