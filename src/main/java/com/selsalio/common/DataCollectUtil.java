/*
 * Builds request frames for the inverter, sends them one at a time through a shared UdpUnicast,
 * checks the replies and moves their values between the frames and the static fields of Constant.
 * The static block fills CODES and REPLIES at class load; buildPackage, checkPackageType and
 * request all look package types up there. Reads, such as live data, ID, settings and the PV
 * self-test, go request, then fetchData, then a parser. Writes go through write, which packs
 * 16-bit words and counts only a matching acknowledgement as success. The periodic dataCollect
 * also refreshes discovery and the link failure counters kept in Constant.
 */
package com.selsalio.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.selsalio.EzManage.MainApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 逆变器数据采集工具类: speaks to the inverter at Constant.TCP_SERVER_IP. A frame is
 * AA 55 | source | destination | two code bytes | data length | data | 16-bit sum of the bytes
 * before it. Requests carry the app's address (B0) and the inverter's (7F); a reply has the
 * request's code with the top bit of the second byte set. Numbers are big-endian; the values of
 * a write are 16-bit words.
 */
public class DataCollectUtil
{
	private static final String TAG = "DataCollectUtil";

	/**
	 * Set by init; null until init or the first dataCollect has run.
	 */
	public static WifiManager wifiManager;
	/**
	 * Holds the application context from init; handleIDinfo saves to properties only once this is
	 * set.
	 */
	private static Context context = null;
	/**
	 * One sender shared by every call. sendForData holds MainApplication.dclock around its setIp
	 * and send, so two threads cannot mix their targets or replies.
	 */
	private static UdpUnicast udp = new UdpUnicast();

	// 内部包类型 -> 两字节命令码; checkPackageType tries them in this order
	private static final Map<Integer, byte[]> CODES = new LinkedHashMap<Integer, byte[]>();
	// 请求包类型 -> 应答包类型
	private static final Map<Integer, Integer> REPLIES = new HashMap<Integer, Integer>();

	// live data (01 86) and settings (01 89) block sizes
	private static final int DATA_LENGTH = 93;
	/**
	 * GetSettingData needs SETTING_WORDS * 2 = 70 data bytes. saveInventerData reads up to byte
	 * 92, the word at 91, hence its 93.
	 */
	private static final int SETTING_WORDS = 35;

	/**
	 * Indexed by the raw code byte; name() gives "" for a code past the end, for example 6 here.
	 */
	private static final String[] WORK_MODES = { "Wait", "On-grid", "Off-grid", "Fault", "Upgrading", "Self-test" };
	private static final String[] BATTERY_MODES = { "No battery", "Standby", "Discharging", "Charging",
			"Waiting to charge", "Waiting to discharge" };
	private static final String[] PV_MODES = { "Not connected", "No power", "Producing" };
	private static final String[] LOAD_MODES = { "Back-up off", "Back-up on" };
	/**
	 * Bit i of the 32-bit error word names ERRORS[i]. Only bits 0-15 have names, so a word with
	 * only higher bits set falls back to "Error" and its hex.
	 */
	private static final String[] ERRORS = { "Grid lost", "Grid voltage out of range", "Grid frequency out of range",
			"PV voltage too high", "PV isolation low", "Leakage current high", "DC injection high", "Bus voltage out of range",
			"Over temperature", "Fan fault", "Relay check failed", "Internal communication failed", "Memory fault",
			"Current sensor fault", "Battery fault", "Back-up output overload" };
	private static final String[] BMS_STATUS = { "Communication Fail", "Over voltage", "Under voltage",
			"Over temperature", "Under temperature", "Charge over current", "Discharge over current", "Cell imbalance" };
	private static final String[] BATTERY_WARNINGS = { "High voltage", "Low voltage", "High temperature",
			"Low temperature", "High charge current", "High discharge current", "Low capacity", "Cell voltage difference" };
	/**
	 * Bit i of diagStatusCode adds row i, its message and help, as item number i + 1.
	 */
	private static final String[][] DIAG_STATUS = {
			{ "Battery voltage low", "Charge the battery or check its cables" },
			{ "Battery SOC low", "The battery is charged again from PV or grid" },
			{ "SOC kept for back-up", "Discharge stops at the back-up reserve" },
			{ "PV input low", "Check the PV strings and their cables" },
			{ "Grid lost", "Check the grid connection" },
			{ "Meter not connected", "Check the meter and its cable" },
			{ "BMS not connected", "Check the BMS communication cable" },
			{ "Discharge stopped by BMS", "Check the battery state" } };

	/**
	 * Runs once at class load, before any frame is built. The order of these calls is the order in
	 * which checkPackageType matches codes.
	 */
	static
	{
		code(Constant.IDInfo_REQUEST_PACKAGE, Constant.REQUEST_IDInfo_CODE, Constant.IDInfo_RESPONSE_PACKAGE, Constant.RESPONSE_IDInfo_CODE);
		code(Constant.REQUEST_DATA_PACKAGE, Constant.REQUEST_DATA_CODE, Constant.RESPONSE_DATA_PACKAGE, Constant.RESPONSE_DATA_CODE);
		code(Constant.GetSetting_REQUEST_PACKAGE, Constant.REQUEST_SET_DATA_CODE, Constant.GetSetting_RESPONSE_PACKAGE, Constant.RESPONSE_SET_DATA_CODE);
		code(Constant.SETTIME_REQUEST_PACKAGE, Constant.SETTIME_REQUEST_CODE, Constant.SETTIME_RESPONSE_PACKAGE, Constant.SETTIME_RESPONSE_CODE);
		code(Constant.SAFTY_REQUEST_PACKAGE, Constant.SAFTY_REQUEST_CODE, Constant.SAFTY_RESPONSE_PACKAGE, Constant.SAFTY_RESPONSE_CODE);
		code(Constant.PF_REQUEST_PACKAGE, Constant.PF_REQUEST_CODE, Constant.PF_RESPONSE_PACKAGE, Constant.PF_RESPONSE_CODE);
		code(Constant.OVERLOAD_CLEARANCE_TIME_PACKAGE, Constant.REQUEST_OVERLOAD_CLEARANCE_TIME_CODE, Constant.RESPONSE_PV_OVERLOAD_CLEARANCE_TIME_CODE, Constant.RESPONSE_OVERLOAD_CLEARANCE_TIME_CODE);
		code(Constant.SET_BP_RESET_REQUEST_PACKAGE, Constant.RESET_BP_REQUEST_CODE, Constant.SET_BP_RESET_RESPONSE_PACKAGE, Constant.RESET_BP_RESPONSE_CODE);
		code(Constant.LimitPower_REQUEST_PACKAGE_CHARGE, Constant.LimitPower_REQUEST_CODE_CHARGE, Constant.LimitPower_RESPONSE_PACKAGE_CHARGE, Constant.LimitPower_RESPONSE_CODE_CHARGE);
		code(Constant.LimitPower_REQUEST_PACKAGE_DISCHARGE, Constant.LimitPower_REQUEST_CODE_DISCHARGE, Constant.LimitPower_RESPONSE_PACKAGE_DISCHARGE, Constant.LimitPower_RESPONSE_CODE_DISCHARGE);
		code(Constant.LimitPower_GridUp_REQUEST_PACKAGE, Constant.LimitPower_REQUEST_CODE_Grid_UP, Constant.LimitPower_GridUp_RESPONSE_PACKAGE, Constant.LimitPower_RESPONSE_CODE_Grid_UP);
		code(Constant.BackflowPrevention_REQUEST_PACKAGE, Constant.BackflowPrevention_REQUEST_CODE, Constant.BackflowPrevention_RESPONSE_PACKAGE, Constant.BackflowPrevention_RESPONSE_CODE);
		code(Constant.SetShadowScan_REQUEST_PACKAGE, Constant.REQUEST_SetShadowScan_CODE, Constant.SetShadowScan_RESPONSE_PACKAGE, Constant.RESPONSE_SetShadowScan_CODE);
		// relay control and off-grid charge share 03 27 / 03 A7; a reply reads as relay control
		code(Constant.SetRelayControl_REQUEST_PACKAGE, Constant.REQUEST_SetRelayControl_CODE, Constant.SetRelayControl_RESPONSE_PACKAGE, Constant.RESPONSE_SetRelayControl_CODE);
		// request compares the reply's code bytes, not its type, so an off-grid charge write is
		// still acknowledged although checkPackageType names the reply as relay control.
		code(Constant.Setoffcharge_REQUEST_PACKAGE, Constant.REQUEST_Setoffcharge_CODE, Constant.Setoffcharge_RESPONSE_PACKAGE, Constant.RESPONSE_Setoffcharge_CODE);
		code(Constant.SetStoreEnergyMode_REQUEST_PACKAGE, Constant.REQUEST_SetStoreEnergyMode_CODE, Constant.SetStoreEnergyMode_RESPONSE_PACKAGE, Constant.RESPONSE_SetStoreEnergyMode_CODE);
		code(Constant.REQUEST_WORK_MODE_PACKAGE, Constant.REQUEST_WORK_MODE_CODE, Constant.RESPONSE_WORK_MODE_PACKAGE, Constant.RESPONSE_WORK_MODE_CODE);
		code(Constant.SET_ES_OFFGRID_WORKMODE_REQUEST_PACKAGE, Constant.OFFGRID_WORKMODE_ES_REQUEST_CODE, Constant.SET_ES_OFFGRID_WORKMODE_RESPONSE_PACKAGE, Constant.OFFGRID_WORKMODE_ES_RESPONSE_CODE);
		code(Constant.REQUEST_SOC_PROTECT_PACKAGE, Constant.REQUEST_SocProtect_CODE, Constant.RESPONSE_SOC_PROTECT_PACKAGE, Constant.RESPONSE_SocProtect_CODE);
		code(Constant.REQUEST_BATTERY_ACTIVATED_PACKAGE, Constant.REQUEST_BatteryActivated_CODE, Constant.RESPONSE_BATTERY_ACTIVATED_PACKAGE, Constant.RESPONSE_BatteryActivated_CODE);
		code(Constant.REQUEST_GRID_QUALITY_CHECK_LOW_SENSITIVITY_PACKAGE, Constant.REQUEST_GRID_QUALITY_CHECK_LOW_SENSITIVITY_CODE, Constant.RESPONSE_GRID_QUALITY_CHECK_LOW_SENSITIVITY_PACKAGE, Constant.RESPONSE_GRID_QUALITY_CHECK_LOW_SENSITIVITY_CODE);
		code(Constant.LeadAcid_REQUEST_PACKAGE, Constant.LeadAcid_REQUEST_CODE, Constant.LeadAcid_RESPONSE_PACKAGE, Constant.LeadAcid_RESPONSE_CODE);
		code(Constant.Lead_Charge_V_I_REQUEST_PACKAGE, Constant.SET_BATTERY_CHARGE_PAREMETERS_REQUEST_CODE, Constant.Lead_Charge_V_I_RESPONSE_PACKAGE, Constant.SET_BATTERY_CHARGE_PAREMETERS_RESPONSE_CODE);
		code(Constant.Lead_Discharge_V_I_REQUEST_PACKAGE, Constant.SET_BATTERY_DISCHARGE_PAREMETERS_REQUEST_CODE, Constant.Lead_Discharge_V_I_RESPONSE_PACKAGE, Constant.SET_BATTERY_DISCHARGE_PAREMETERS_RESPONSE_CODE);
		code(Constant.SetFloatCharge_REQUEST_PACKAGE, Constant.FLOATCHARGE_REQUEST_CODE, Constant.SetFloatCharge_RESPONSE_PACKAGE, Constant.FLOATCHARGE_RESPONSE_CODE);
		code(Constant.SET_AVG_CHARGE_REQUEST_PACKAGE, Constant.AVGCHARGE_REQUEST_CODE, Constant.SET_AVG_CHARGE_RESPONSE_PACKAGE, Constant.AVGCHARGE_RESPONSE_CODE);
		code(Constant.SetBPoffcharge_REQUEST_PACKAGE, Constant.BP_OFFCHARGE_REQUEST_CODE, Constant.SetBPoffcharge_RESPONSE_PACKAGE, Constant.BP_OFFCHARGE_RESPONSE_CODE);
		code(Constant.SetBPpvDischarge_REQUEST_PACKAGE, Constant.BP_PVDISCHARGE_REQUEST_CODE, Constant.SetBPpvDischarge_RESPONSE_PACKAGE, Constant.BP_PVDISCHARGE_RESPONSE_CODE);
		code(Constant.REQUEST_PV_AUTO_TEST_DATA_PACKAGE, Constant.REQUEST_PV_AUTO_TEST_DATA_CODE, Constant.RESPONSE_PV_AUTO_TEST_DATA_PACKAGE, Constant.RESPONSE_PV_AUTO_TEST_DATA_CODE);
		code(Constant.REQUEST_PV_AUTO_TEST_SET_DATA_PACKAGE, Constant.REQUEST_PV_AUTO_TEST_SET_DATA_CODE, Constant.RESPONSE_PV_AUTO_TEST_SET_DATA_PACKAGE, Constant.RESPONSE_PV_AUTO_TEST_SET_DATA_CODE);
		code(Constant.SetBPbms_REQUEST_PACKAGE, Constant.BP_BMS_REQUEST_CODE, Constant.SetBPbms_RESPONSE_PACKAGE, Constant.BP_BMS_RESPONSE_CODE);
	}

	/**
	 * Registers both directions: each of the two types maps to its code bytes, and the request
	 * type maps to its response type. Putting a type again replaces its bytes but keeps its first
	 * place in the LinkedHashMap.
	 */
	private static void code(int request, byte[] requestCode, int response, byte[] responseCode)
	{
		CODES.put(request, requestCode);
		CODES.put(response, responseCode);
		REPLIES.put(request, response);
	}

	/**
	 * 初始化：保存上下文，取得WifiManager
	 */
	public static void init(Context cont)
	{
		// Keeping the application context, not the caller's, means no activity is held by this
		// static field.
		context = cont.getApplicationContext();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 组包: the request frame of an internal package type, without data.
	 */
	public static byte[] buildPackage(int pkgType)
	{
		return buildPackage(pkgType, new byte[0]);
	}

	/**
	 * The frame is data + 9 bytes: seven header bytes, the data, then two sum bytes. An empty
	 * request is 9 bytes, with length byte 0 and the sum taken over the first 7. An unregistered
	 * type has no code, so the lookup yields null and the build throws, which request catches.
	 */
	private static byte[] buildPackage(int pkgType, byte[] data)
	{
		byte[] code = CODES.get(pkgType);
		byte[] frame = new byte[data.length + 9];
		frame[0] = Constant.INVENTERPACKAGE_HEAD[0];
		frame[1] = Constant.INVENTERPACKAGE_HEAD[1];
		frame[2] = (byte) Constant.MONITOR_ADDRESS.intValue();
		frame[3] = (byte) Constant.INVENTER_DEFAULTSN.intValue();
		frame[4] = code[0];
		frame[5] = code[1];
		frame[6] = (byte) data.length;
		System.arraycopy(data, 0, frame, 7, data.length);
		// The sum covers the head through the data, never the sum bytes themselves, and is stored
		// high byte first.
		int sum = sum(frame, data.length + 7);
		frame[data.length + 7] = (byte) (sum >> 8);
		frame[data.length + 8] = (byte) sum;
		return frame;
	}

	/**
	 * Adds the bytes as unsigned 0-255 and keeps the low 16 bits; for example bytes FF and 02 give
	 * 0x0101.
	 */
	private static int sum(byte[] b, int length)
	{
		int sum = 0;
		for (int i = 0; i < length; i++)
		{
			sum += b[i] & 0xFF;
		}
		return sum & 0xFFFF;
	}

	/**
	 * 校验数据包: the package type of a whole frame with a good head, length and sum, else -1.
	 */
	public static int checkPackageType(byte[] b)
	{
		// Nine bytes is the smallest frame, one with an empty data block.
		if (b == null || b.length < 9 || b[0] != Constant.INVENTERPACKAGE_HEAD[0] || b[1] != Constant.INVENTERPACKAGE_HEAD[1])
		{
			return -1;
		}
		int length = b[6] & 0xFF;
		// The declared length must fit the array; trailing bytes past the sum are allowed and
		// ignored.
		if (b.length < length + 9 || sum(b, length + 7) != (((b[length + 7] & 0xFF) << 8) | (b[length + 8] & 0xFF)))
		{
			return -1;
		}
		// The first entry whose two bytes match wins, in registration order, so a code shared by
		// two types always yields the earlier one.
		for (Map.Entry<Integer, byte[]> e : CODES.entrySet())
		{
			if (e.getValue()[0] == b[4] && e.getValue()[1] == b[5])
			{
				return e.getKey();
			}
		}
		return -1;
	}

	/**
	 * 取得数据包的数据内容
	 */
	public static byte[] fetchData(byte[] frame)
	{
		// Checks the same bounds as checkPackageType but neither the head nor the sum. A null
		// frame gives null, so callers can chain fetchData(request(...)) and test once.
		if (frame == null || frame.length < 9 || frame.length < (frame[6] & 0xFF) + 9)
		{
			return null;
		}
		return Arrays.copyOfRange(frame, 7, 7 + (frame[6] & 0xFF));
	}

	/**
	 * The target IP is read from Constant on every send, so a changed inverter address applies
	 * from the next request.
	 */
	private static byte[] sendForData(byte[] cmd) throws Exception
	{
		synchronized (MainApplication.dclock)
		{
			udp.setIp(Constant.TCP_SERVER_IP);
			return udp.send(cmd);
		}
	}

	/**
	 * Sends one request and returns its reply frame, or null when no good reply of its kind came.
	 */
	private static byte[] request(int pkgType, byte[] data)
	{
		try
		{
			// Any exception, including a failed send or an unregistered type, is logged and
			// reported as null.
			byte[] out = sendForData(buildPackage(pkgType, data));
			byte[] want = CODES.get(REPLIES.get(pkgType));
			// A valid frame is not enough: its code must be this request's reply code, so a stale
			// or unrelated reply counts as no answer. A null reply fails checkPackageType.
			if (checkPackageType(out) != -1 && out[4] == want[0] && out[5] == want[1])
			{
				return out;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
		return null;
	}

	/**
	 * Sends a write of 16-bit words; true when the inverter acknowledged it. A value that does
	 * not fit a word (negative, or an unreadable setting) is not sent.
	 */
	private static boolean write(int pkgType, int... words)
	{
		// Each word goes high byte first, so 0x0130 becomes 01 30. With no words, as for overload
		// clearance or reset, the data block is empty. A rejected word returns before anything is
		// sent.
		byte[] data = new byte[words.length * 2];
		for (int i = 0; i < words.length; i++)
		{
			if (words[i] < 0 || words[i] > 0xFFFF)
			{
				return false;
			}
			data[2 * i] = (byte) (words[i] >> 8);
			data[2 * i + 1] = (byte) words[i];
		}
		return request(pkgType, data) != null;
	}

	// "HH:mm" -> hour * 256 + minute, -1 when unreadable
	private static int time(String hhmm)
	{
		try
		{
			String[] parts = hhmm.trim().split(":");
			// The hour fills the high byte and the minute the low byte, so "07:30" gives 7 * 256 +
			// 30 = 1822. A null string, a missing part or a non-number throws and is caught.
			return (Integer.parseInt(parts[0]) << 8) | Integer.parseInt(parts[1]);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Inverse of time(String): 1822 formats as "07:30".
	 */
	private static String time(int word)
	{
		return String.format("%02d:%02d", word >> 8, word & 0xFF);
	}

	/**
	 * Gives -1 for null or non-numeric text, a value that write then refuses.
	 */
	private static int number(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Rounds to the nearest whole number for a word, so 564.6 gives 565.
	 */
	private static int word(double value)
	{
		return (int) Math.round(value);
	}

	/**
	 * Big-endian unsigned: bytes 01 30 give 304.
	 */
	private static int u16(byte[] d, int offset)
	{
		return ((d[offset] & 0xFF) << 8) | (d[offset + 1] & 0xFF);
	}

	/**
	 * Two u16 words, high first, built in a long so values above 0x7FFFFFFF stay positive.
	 */
	private static long u32(byte[] d, int offset)
	{
		return ((long) u16(d, offset) << 16) | u16(d, offset + 2);
	}

	/**
	 * 每3秒的数据采集: broadcasts the discovery (the replies refresh MainApplication.mModules),
	 * reads the live data into Constant.REL_* and keeps the link counters.
	 */
	public static void dataCollect(Context cont)
	{
		// Initialises lazily on the first call, with the context passed in.
		if (context == null)
		{
			init(cont);
		}
		try
		{
			// A module answering resets BroadcastFailCount. No answer, or an exception on the
			// broadcast, counts it up by one.
			MainApplication.mScanBroadcast.open();
			MainApplication.mScanBroadcast.send();
			MainApplication.mScanBroadcast.close();
			Constant.BroadcastFailCount = anyOnline() ? 0 : Constant.BroadcastFailCount + 1;
		}
		catch (Exception e)
		{
			Log.e(TAG, "broadcast: " + e);
			Constant.BroadcastFailCount++;
		}
		if (Constant.reconnectionFlag)
		{
			// a new inverter: its values show once its first data came
			Constant.reconnectionFlag = false;
			Constant.fristFlag = true;
		}
		// A missing or short reply leaves the previous REL_ values in place and only counts a
		// collector failure; fristFlag stays true until the first good block.
		if (saveInventerData(request(Constant.REQUEST_DATA_PACKAGE, new byte[0])))
		{
			Constant.CollectorFailCount = 0;
			Constant.fristFlag = false;
		}
		else
		{
			Constant.CollectorFailCount++;
		}
	}

	// whether a module answered the last broadcast
	private static boolean anyOnline()
	{
		// A null module list, before any scan has filled it, counts as none online.
		if (MainApplication.mModules != null)
		{
			for (Module module : MainApplication.mModules)
			{
				if (module.isOnline())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 解析运行数据包 (01 86) into Constant.REL_*; false when the frame holds no data block.
	 */
	public static boolean saveInventerData(byte[] frame)
	{
		// Needs at least 93 bytes; any longer block is read only up to byte 92.
		byte[] d = fetchData(frame);
		if (d == null || d.length < DATA_LENGTH)
		{
			return false;
		}
		// Voltages and currents come in tenths, so a word of 2400 reads as 240.0.
		Constant.REL_vpv1 = u16(d, 0) / 10.0;
		Constant.REL_ipv1 = u16(d, 2) / 10.0;
		Constant.REL_pv1Mode = name(PV_MODES, d[4] & 0xFF);
		Constant.REL_vpv2 = u16(d, 5) / 10.0;
		Constant.REL_ipv2 = u16(d, 7) / 10.0;
		Constant.REL_pv2Mode = name(PV_MODES, d[9] & 0xFF);
		Constant.REL_PVPower_int = (int) Math.round(Constant.REL_vpv1 * Constant.REL_ipv1 + Constant.REL_vpv2 * Constant.REL_ipv2);
		Constant.REL_vbattery1 = u16(d, 10) / 10.0;
		Constant.REL_batteryBMS = flags(u16(d, 14), BMS_STATUS, "Normal");
		// battery temperature, shown from this field
		Constant.REL_vbattery4 = u16(d, 16) / 10.0;
		Constant.REL_ibattery1 = u16(d, 18) / 10.0;
		Constant.REL_BATTERY_CHARGE_LIMIT = u16(d, 20);
		Constant.REL_BATTERY_DISCHARGE_LIMIT = u16(d, 22);
		Constant.REL_cbattery1 = d[26] & 0xFF;
		Constant.REL_BATTERY_SOH = d[29] & 0xFF;
		Constant.REL_battery1Mode_int = d[30] & 0xFF;
		Constant.REL_battery1Mode = name(BATTERY_MODES, Constant.REL_battery1Mode_int);
		Constant.REL_BATTERY_WARNING = flags(u16(d, 31), BATTERY_WARNINGS, "");
		Constant.REL_Meter_Status = d[33] & 0xFF;
		Constant.REL_vgrid = u16(d, 34) / 10.0;
		Constant.REL_pgrid = u16(d, 38);
		// Frequencies come in hundredths, so 5000 reads as 50.00.
		Constant.REL_fgrid = u16(d, 40) / 100.0;
		// raw 16-bit: above 32768 the readers take it as negative
		Constant.REL_pload = u16(d, 47);
		Constant.REL_vload = u16(d, 43) / 10.0;
		Constant.REL_iload = u16(d, 45) / 10.0;
		Constant.REL_fload = u16(d, 49) / 100.0;
		Constant.REL_temperature = u16(d, 53) / 10.0;
		// Cast to int for the bit tests; %08X still prints all 32 bits.
		int errors = (int) u32(d, 55);
		Constant.REL_errorMessage = flags(errors, ERRORS, errors == 0 ? "No error" : String.format("Error %08X", errors));
		// The totals are 32-bit: energy in tenths, hours as sent.
		Constant.REL_eTotal = u32(d, 59) / 10.0;
		Constant.REL_hTotal = u32(d, 63);
		Constant.REL_eDay = u16(d, 67) / 10.0;
		Constant.REL_eLoadDay = u16(d, 69) / 10.0;
		Constant.REL_eTotalLoad = u32(d, 71) / 10.0;
		Constant.REL_loadModeVlaue = d[51] & 0xFF;
		Constant.REL_loadMode = name(LOAD_MODES, Constant.REL_loadModeVlaue);
		Constant.REL_strworkMode = name(WORK_MODES, d[52] & 0xFF);
		Constant.REL_int_effectiveWorkMode = d[77] & 0xFF;
		Constant.REL_gridInOutFlag_int = d[80] & 0xFF;
		Constant.REL_pback_up = u16(d, 81);
		Constant.REL_pmeter = u16(d, 85);
		// Words at 89 and 91 form a 32-bit code, high word first; only its low 8 bits name a
		// diagnosis.
		Constant.diagStatusCode = (u16(d, 89) << 16) | u16(d, 91);
		// 诊断信息: listItem3 for BPU, listItem2 for the others; new lists, as the diagnosis
		// screen's adapter keeps showing the ones it was given until its next refresh
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < DIAG_STATUS.length; i++)
		{
			if ((Constant.diagStatusCode & (1 << i)) != 0)
			{
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("diagstatus_num", String.valueOf(i + 1));
				item.put("diagstatus_msg", DIAG_STATUS[i][0]);
				item.put("diagstatus_help", DIAG_STATUS[i][1]);
				item.put("diagstatus_param", "");
				items.add(item);
			}
		}
		// One list gets the items and the other becomes a new empty list, so switching between a
		// BPU and another SN leaves no old entries in either.
		boolean bpu = Constant.Inverter_sn.contains("BPU");
		Constant.listItem2 = bpu ? new ArrayList<HashMap<String, String>>() : items;
		Constant.listItem3 = bpu ? items : new ArrayList<HashMap<String, String>>();
		return true;
	}

	/** The power factor word as signed hundredths: a negative factor is sent as 100 plus hundredths (-0.86 is 14). */
	public static int powerFactor(int word)
	{
		// A word below 80 is negative: 14 gives 14 - 100 = -86 hundredths, while 95 stays 95.
		return word < 80 ? word - 100 : word;
	}

	// the name of a code, "" past the table
	private static String name(String[] names, int code)
	{
		// Assumes a non-negative code; every caller passes a byte masked with 0xFF.
		return code < names.length ? names[code] : "";
	}

	// the names of the set bits, joined by '|'
	private static String flags(int bits, String[] names, String none)
	{
		// Only the first names.length bits are tested; for example 0b101 with BMS_STATUS gives
		// "Communication Fail|Under voltage".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++)
		{
			if ((bits & (1 << i)) != 0)
			{
				sb.append(sb.length() > 0 ? "|" : "").append(names[i]);
			}
		}
		return sb.length() > 0 ? sb.toString() : none;
	}

	/**
	 * 获取ID信息 (01 02): SN and firmware version into Constant.
	 */
	public static boolean GetIDInfo()
	{
		// Returns false both when no reply came and when the data block is shorter than 47 bytes.
		byte[] out = request(Constant.IDInfo_REQUEST_PACKAGE, new byte[0]);
		return out != null && handleIDinfo(fetchData(out));
	}

	/**
	 * 解析ID信息: firmware version in bytes 0-4 (its first two digits give the version code), SN in
	 * bytes 31-46.
	 */
	public static boolean handleIDinfo(byte[] info)
	{
		if (info == null || info.length < 47)
		{
			return false;
		}
		// The version is five bytes, trimmed, while the SN keeps all 16 bytes untrimmed; both are
		// decoded with the platform's default charset.
		Constant.Inverter_fireware_version = new String(info, 0, 5).trim();
		Constant.Inverter_sn = new String(info, 31, 16);
		try
		{
			// The first two characters as a number, so a version starting "12" gives 12. If they
			// are not digits, the previous codes stay and only a log line is written.
			int code = Integer.parseInt(Constant.Inverter_fireware_version.substring(0, 2));
			// An SN containing BP also sets the BP code; the general code is set for every SN.
			if (Constant.Inverter_sn.contains("BP"))
			{
				Constant.Inverter_fireware_version_code_bp = code;
			}
			Constant.Inverter_fireware_version_code = code;
		}
		catch (Exception e)
		{
			Log.e(TAG, "firmware version " + Constant.Inverter_fireware_version);
		}
		// Persisted only after init has run, since PropertyUtil needs a context.
		if (context != null)
		{
			PropertyUtil.SetValue(context, "InverterSN", Constant.Inverter_sn);
			PropertyUtil.SetValue(context, "Inverter_fireware_version_code", String.valueOf(Constant.Inverter_fireware_version_code));
			PropertyUtil.SetValue(context, "Inverter_fireware_version_code_bp", String.valueOf(Constant.Inverter_fireware_version_code_bp));
		}
		return true;
	}

	/**
	 * 读取设置数据 (01 09): 35 words, in the order the writes below send them.
	 */
	public static boolean GetSettingData()
	{
		// A null from request passes through fetchData as null and fails this check.
		byte[] d = fetchData(request(Constant.GetSetting_REQUEST_PACKAGE, new byte[0]));
		if (d == null || d.length < SETTING_WORDS * 2)
		{
			return false;
		}
		int[] w = new int[SETTING_WORDS];
		for (int i = 0; i < SETTING_WORDS; i++)
		{
			w[i] = u16(d, 2 * i);
		}
		Constant.SaftyCountryIndex = w[0];
		Constant.Power_Factor = powerFactor(w[1]);
		Constant.WORK_MODE_INDEX_BACK = w[2];
		// w[3]: off-grid work mode
		Constant.BackupStateFlag = w[4] == 3 ? 2 : 0;
		Constant.Off_GridchargeStateFlag = w[5] == 1 ? 2 : 0;
		Constant.OffgridOutFlag = w[6] == 0 ? 2 : 0;
		Constant.ShadowscanStateFlag = w[7] == 1 ? 2 : 0;
		Constant.BackflowStateFlag = w[8] == 1 ? 2 : 0;
		Constant.GridUp_limitPower_back = w[9];
		Constant.SOC_PROTECT = w[10];
		Constant.SocProtectStateFlag = w[10] == 0 ? 2 : 0;
		Constant.BATTERY_ACTIVATED = w[11];
		Constant.BatteryActivatedStateFlag = w[11] != 0 ? 2 : 0;
		// Quality check and low sensitivity keep their raw words here, so setGridQualityCheck and
		// setLowSensitivity can resend the half they do not change.
		Constant.GRID_QUALITY_CHECK = Constant.GridQualityCheckStateFlag = w[12];
		Constant.LOW_SENSITIVITY = Constant.LowSensitivityStateFlag = w[13];
		// The charge and discharge windows come back as "HH:mm" through time(int), and the limits
		// as decimal text.
		Constant.Time_begin_charge = time(w[14]);
		Constant.Time_end_charge = time(w[15]);
		Constant.ChargePowerLimitValue = String.valueOf(w[16]);
		Constant.Time_begin_discharge = time(w[17]);
		Constant.Time_end_discharge = time(w[18]);
		Constant.DischargePowerLimitValue = String.valueOf(w[19]);
		Constant.CapacityValue_back = w[20];
		Constant.Charge_V_Value_back = w[21];
		Constant.Charge_I_Value_back = w[22];
		Constant.Discharge_V_Value_back = w[23];
		Constant.Discharge_I_Value_back = w[24];
		Constant.Depth_Discharge_Value_back = w[25];
		Constant.Float_set_battery_model_back = w[26];
		Constant.Float_set_voltage_back = w[27];
		Constant.Float_set_current_back = w[28];
		Constant.Float_set_time_back = w[29];
		Constant.Average_set_voltage_back = w[30];
		Constant.Average_set_time_back = w[31];
		Constant.Bp_offGridCharge = w[32];
		Constant.Bp_pvDischarge = w[33];
		Constant.Bp_bmsProtocol = w[34];
		// the BP screens show a BPU's battery values from their own fields; a first start's guide
		// reads the settings before anything has read the SN
		if (Constant.Inverter_sn.trim().isEmpty())
		{
			// Reads the SN now so the BPU test below has it. If that read fails too, the SN stays
			// blank and the BP fields keep their old values.
			GetIDInfo();
		}
		if (Constant.Inverter_sn.contains("BPU"))
		{
			Constant.CapacityValue_back_bp = w[20];
			Constant.Charge_V_Value_back_bp = w[21];
			// Currents are kept in amps for the BP screens: a word of 125 becomes 12.5.
			Constant.Charge_I_Value_back_bp = w[22] / 10.0;
			Constant.Discharge_V_Value_back_bp = w[23];
			Constant.Discharge_I_Value_back_bp = w[24] / 10.0;
			Constant.Depth_Discharge_Value_back_bp = w[25];
			Constant.Float_set_voltage_back_bp = w[27];
			Constant.Float_set_current_back_bp = w[28];
			Constant.Float_set_time_back_bp = w[29];
		}
		return true;
	}

	public static boolean setInventerSaftyCountry()
	{
		return write(Constant.SAFTY_REQUEST_PACKAGE, Constant.SaftyCountryIndex);
	}

	public static boolean setPF()
	{
		// write refuses a negative word, so this field must hold the sent form, 14 for -0.86, not
		// powerFactor's signed value.
		return write(Constant.PF_REQUEST_PACKAGE, Constant.Power_Factor_Set);
	}

	public static boolean setWorkMode()
	{
		return write(Constant.REQUEST_WORK_MODE_PACKAGE, Constant.WORK_MODE_INDEX_SET);
	}

	public static boolean setOffgridWorkMode()
	{
		return write(Constant.SET_ES_OFFGRID_WORKMODE_REQUEST_PACKAGE, Constant.IS_OFFGRID_WORKMODE);
	}

	/**
	 * 继电器控制: 3 back-up on, 2 off
	 */
	public static boolean SetRelayControl()
	{
		return write(Constant.SetRelayControl_REQUEST_PACKAGE, Constant.SelectRelayControl);
	}

	public static boolean SetRelayControl1()
	{
		// Sends the same command with the same value as SetRelayControl.
		return SetRelayControl();
	}

	/**
	 * 离网充电: 1 on, 0 off, through the relay control command
	 */
	public static boolean SetOffCharge()
	{
		return write(Constant.Setoffcharge_REQUEST_PACKAGE, Constant.SelectoffchargeControl);
	}

	/**
	 * 离网输出: 0 on, 3 off
	 */
	public static boolean setStoreEnergyMode()
	{
		return write(Constant.SetStoreEnergyMode_REQUEST_PACKAGE, Constant.SelectStoreEnergyMode);
	}

	public static boolean setStoreEnergyMode1()
	{
		return setStoreEnergyMode();
	}

	public static boolean setShadowScan()
	{
		// The boolean goes as word 1 or 0.
		return write(Constant.SetShadowScan_REQUEST_PACKAGE, Constant.ShadowscanPreventionState ? 1 : 0);
	}

	public static boolean setBackflowPrevention()
	{
		return write(Constant.BackflowPrevention_REQUEST_PACKAGE, Constant.BackflowPreventionState ? 1 : 0);
	}

	public static boolean setGridUpPowerLimit()
	{
		return write(Constant.LimitPower_GridUp_REQUEST_PACKAGE, Constant.GridUp_limitPower);
	}

	/**
	 * SOC保护: 0 on, 1 off
	 */
	public static boolean setSocProtect()
	{
		return write(Constant.REQUEST_SOC_PROTECT_PACKAGE, Constant.SOC_PROTECT_VALUE);
	}

	public static boolean setBatteryActivated()
	{
		return write(Constant.REQUEST_BATTERY_ACTIVATED_PACKAGE, Constant.BATTERY_ACTIVATED_VALUE);
	}

	/**
	 * Grid quality check (0 on, 2 off) and low sensitivity (1 on, 2 off) go in one command: the
	 * other one keeps its current value.
	 */
	public static boolean setGridQualityCheck()
	{
		return write(Constant.REQUEST_GRID_QUALITY_CHECK_LOW_SENSITIVITY_PACKAGE, Constant.GRID_QUALITY_CHECK_VALUE, Constant.LOW_SENSITIVITY);
	}

	public static boolean setLowSensitivity()
	{
		return write(Constant.REQUEST_GRID_QUALITY_CHECK_LOW_SENSITIVITY_PACKAGE, Constant.GRID_QUALITY_CHECK, Constant.LOW_SENSITIVITY_VALUE);
	}

	// once acknowledged, the window and limit sent are the ones the screens show, save and upload
	public static boolean setLimitPowerForCharge()
	{
		// Sends three words: begin, end and limit. An unreadable time or limit becomes -1, write
		// refuses it before sending, and the shown values stay as they were.
		if (!write(Constant.LimitPower_REQUEST_PACKAGE_CHARGE, time(Constant.Time_begin_charge_set), time(Constant.Time_end_charge_set), number(Constant.ChargePowerLimitValue_set)))
		{
			return false;
		}
		Constant.Time_begin_charge = Constant.Time_begin_charge_set;
		Constant.Time_end_charge = Constant.Time_end_charge_set;
		Constant.ChargePowerLimitValue = Constant.ChargePowerLimitValue_set;
		return true;
	}

	public static boolean setLimitPowerForDischarge()
	{
		if (!write(Constant.LimitPower_REQUEST_PACKAGE_DISCHARGE, time(Constant.Time_begin_discharge_set), time(Constant.Time_end_discharge_set), number(Constant.DischargePowerLimitValue_set)))
		{
			return false;
		}
		Constant.Time_begin_discharge = Constant.Time_begin_discharge_set;
		Constant.Time_end_discharge = Constant.Time_end_discharge_set;
		Constant.DischargePowerLimitValue = Constant.DischargePowerLimitValue_set;
		return true;
	}

	public static boolean setOverloadClearanceTime()
	{
		// Sends no data words; the acknowledgement alone decides the result.
		return write(Constant.OVERLOAD_CLEARANCE_TIME_PACKAGE);
	}

	public static boolean setResetInverter()
	{
		return write(Constant.SET_BP_RESET_REQUEST_PACKAGE);
	}

	/**
	 * 同步时间: year (two digits), month, day, hour, minute, second of now
	 */
	public static boolean setInventerDateTime()
	{
		Calendar c = Calendar.getInstance();
		// Sends the year modulo 100 and Calendar's 0-based month plus one; a clock reading
		// 14:05:09 sends 14, 5 and 9 as the last three words.
		return write(Constant.SETTIME_REQUEST_PACKAGE, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	// 电池容量 (its callers catch UnsupportedEncodingException)
	public static boolean setBatteryCmd() throws UnsupportedEncodingException
	{
		// Only the signature declares the exception; capacity throws nothing checked.
		return capacity();
	}

	private static boolean capacity()
	{
		return write(Constant.LeadAcid_REQUEST_PACKAGE, Constant.CapacityValue_set);
	}

	// 充电电压、电流 (0.1 V, 0.1 A)
	public static boolean setBatteryChargeVICmd()
	{
		// Sends two words, voltage then current, each rounded by word.
		return write(Constant.Lead_Charge_V_I_REQUEST_PACKAGE, word(Constant.Charge_V_Value_set), word(Constant.Charge_I_Value_set));
	}

	// a BP battery set that succeeded: the values sent are the ones the BP screens show and upload,
	// as the next start loads them from what the screen saved
	public static void keepBatteryValuesBp()
	{
		Constant.Charge_V_Value_back_bp = Constant.Charge_V_Value_set;
		// Currents are divided by 10, and the depth is stored in the sent form: a set depth of 80
		// is kept as 20, the same 100 - x that setBatteryDischargeVICmd sends.
		Constant.Charge_I_Value_back_bp = Constant.Charge_I_Value_set / 10.0;
		Constant.Discharge_V_Value_back_bp = Constant.Discharge_V_Value_set;
		Constant.Discharge_I_Value_back_bp = Constant.Discharge_I_Value_set / 10.0;
		Constant.Depth_Discharge_Value_back_bp = 100 - Constant.Depth_Discharge_Value_set;
		Constant.Float_set_voltage_back_bp = Constant.Float_set_voltage;
		Constant.Float_set_current_back_bp = Constant.Float_set_current;
		Constant.Float_set_time_back_bp = Constant.Float_set_time;
	}

	// 放电电压、电流; the inverter keeps 100 - depth of discharge
	public static boolean setBatteryDischargeVICmd()
	{
		// A set depth above 100 gives a negative third word, which write refuses before anything
		// is sent.
		return write(Constant.Lead_Discharge_V_I_REQUEST_PACKAGE, word(Constant.Discharge_V_Value_set), word(Constant.Discharge_I_Value_set),
				100 - Constant.Depth_Discharge_Value_set);
	}

	// 浮充: battery model, voltage, current, time
	public static boolean setFloatChargeCmd()
	{
		return floatCharge(Constant.Float_set_battery_model);
	}

	private static boolean floatCharge(int model)
	{
		// Sends the model first, then voltage and current rounded, then the time as it stands.
		return write(Constant.SetFloatCharge_REQUEST_PACKAGE, model, word(Constant.Float_set_voltage), word(Constant.Float_set_current), Constant.Float_set_time);
	}

	// 均充: voltage, interval
	public static boolean setAverageChargeCmd()
	{
		return write(Constant.SET_AVG_CHARGE_REQUEST_PACKAGE, word(Constant.Average_set_voltage), Constant.Average_set_time);
	}

	/**
	 * The battery parameters as the firmware takes them: capacity (unless from the advanced
	 * page, where the model is custom), charge, discharge, then float charge (firmware 5 and up)
	 * and equalizing charge (6 and up); stops at the first one not acknowledged.
	 */
	private static boolean batteryParams(boolean capacity, int model, int firmware)
	{
		// && short-circuits at the first failure. Passing false for capacity skips that write,
		// firmware below 5 skips float charge, and below 6 skips equalizing. For example, firmware
		// 5 sends capacity, charge, discharge and float charge.
		return (!capacity || capacity()) && setBatteryChargeVICmd()
				&& setBatteryDischargeVICmd() && (firmware < 5 || floatCharge(model)) && (firmware < 6 || setAverageChargeCmd());
	}

	public static boolean setBatteryParamCmd()
	{
		// Firmware 6 sends every step, with the model chosen on the screen.
		return batteryParams(true, Constant.Float_set_battery_model_set, 6);
	}

	public static boolean setBatteryParamCmdVersion05()
	{
		return batteryParams(true, Constant.Float_set_battery_model_set, 5);
	}

	public static boolean setBatteryParamCmdVersion04()
	{
		return batteryParams(true, Constant.Float_set_battery_model_set, 4);
	}

	public static boolean setBatteryParamAdv()
	{
		// Capacity is skipped, and float charge goes with model 0.
		return batteryParams(false, 0, 6);
	}

	public static boolean setBatteryParamAdvOld()
	{
		return batteryParams(false, 0, 5);
	}

	public static boolean setBatteryParamAdvOld04()
	{
		return batteryParams(false, 0, 4);
	}

	/**
	 * 开始PV自检: Constant.PV_AUTO_TEST (0 high, 1 low)
	 */
	public static boolean setPVAutoTest()
	{
		return write(Constant.REQUEST_PV_AUTO_TEST_SET_DATA_PACKAGE, Constant.PV_AUTO_TEST);
	}

	/**
	 * 读取PV自检数据 (01 13), 24 words: vac1, fac1, pac, work mode, error H and L, the value and
	 * time (ms) of avg OV, OV, UV, OF and UF (factory), OF, UF, then step, set voltage, set
	 * frequency and result (1 pass, 2 fail); voltages in 0.1 V, frequencies in 0.01 Hz. null when
	 * no reply came.
	 */
	public static PVAutoTestDataSource getPVAutoTestData()
	{
		// Needs 48 bytes for the 24 words. They are held as doubles so the divisions keep
		// decimals: 2301 / 10 gives 230.1.
		byte[] d = fetchData(request(Constant.REQUEST_PV_AUTO_TEST_DATA_PACKAGE, new byte[0]));
		if (d == null || d.length < 48)
		{
			return null;
		}
		double[] v = new double[24];
		for (int i = 0; i < 24; i++)
		{
			v[i] = u16(d, 2 * i);
		}
		PVAutoTestDataSource data = new PVAutoTestDataSource();
		data.setVac1(v[0] / 10);
		data.setFac1(v[1] / 100);
		data.setPacL((int) v[2]);
		data.setWorkMode((int) v[3]);
		data.setErrorMessageH((int) v[4]);
		data.setErrorMessageL((int) v[5]);
		data.setLine1AvgFaultValue(v[6] / 10);
		data.setLine1AvgFaultTime(v[7]);
		data.setLine1VHighFaultValue(v[8] / 10);
		data.setLine1VHighFaultTime(v[9]);
		data.setLine1VLowFaultValue(v[10] / 10);
		data.setLine1VLowFaultTime(v[11]);
		data.setLine1FHighFaultValueCom(v[12] / 100);
		data.setLine1FHighFaultTimeCom(v[13]);
		data.setLine1FLowFaultValueCom(v[14] / 100);
		data.setLine1FLowFaultTimeCom(v[15]);
		data.setLine1FHighFaultValue(v[16] / 100);
		data.setLine1FHighFaultTime(v[17]);
		data.setLine1FLowFaultValue(v[18] / 100);
		data.setLine1FLowFaultTime(v[19]);
		data.setSelfTestStep((int) v[20]);
		data.setSimVoltage(v[21] / 10);
		data.setSimFrequency(v[22] / 100);
		data.setTestResult((int) v[23]);
		// Only result 1 counts as passed; 2 or any other value does not.
		data.setPass(v[23] == 1);
		return data;
	}

	public static boolean SetBPOffCharge()
	{
		// These three writes send the fields GetSettingData fills from w[32] to w[34], so a value
		// not changed since the last read goes back unchanged.
		return write(Constant.SetBPoffcharge_REQUEST_PACKAGE, Constant.Bp_offGridCharge);
	}

	public static boolean SetBPPvDischarge()
	{
		return write(Constant.SetBPpvDischarge_REQUEST_PACKAGE, Constant.Bp_pvDischarge);
	}

	public static boolean SetBPBMS()
	{
		return write(Constant.SetBPbms_REQUEST_PACKAGE, Constant.Bp_bmsProtocol);
	}
}
