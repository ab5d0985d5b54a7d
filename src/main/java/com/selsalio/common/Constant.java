/*
 * Holds the program's fixed protocol tables and its process-wide mutable state in one class with
 * no methods. The static final members give fixed values: integer ids named _PACKAGE, two-byte
 * command codes, _INDEX positions, and AT-style command and reply strings. Most other fields are
 * public static and not final. Every part of the program reads and writes the same single copy,
 * and the last write wins. Static initializers run once, top to bottom, when the class is first
 * used, so a field built from another field sees that field's value at that moment, not any later
 * value.
 */
package com.selsalio.common;

import android.view.View;

import com.selsalio.bean.WIFiItem;
import com.selsalio.entity.InverterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Declared final and given only static members, so it is used through the class name rather than
 * through instances or subclasses. Callers write its fields directly, with no setter or check
 * between them and the stored value.
 */
public final class Constant {

	/**
	 * Primitive and String fields declared static final with a constant initializer, like this
	 * one, are compile-time constants: the Java compiler copies the value into each class that
	 * uses it, so after a change those classes must be recompiled too. Fields built by a method
	 * call, such as MONITOR_ADDRESS or the byte arrays, are read at run time instead.
	 */
	public static final int PORT = 8888;
	public static final String SERVER_ADDRESS = "10.89.33.25";

	public static final int UDP_PORT = 48899;

	/**
	 * Named in capitals like the constants but not final: any code can flip it, and every reader
	 * of Constant sees the new value from then on. The same holds for each non-final field in this
	 * class.
	 */
	public static boolean BATTERY_ACTIVATED_FLAG = false;
	public static boolean BP_BATTERY_ACTIVATED_FLAG = false;
	public static final int BATTERY_MIN = 30;
	public static final int WIFI_MIN = 150;

	/**
	 * Built once while the class initializes, from whatever LogPath holds when this line runs.
	 * LogPath is declared much further down, and assigning it later does not rebuild this File, so
	 * code that sets LogPath must assign DbName again if the database location is to follow it.
	 */
	public static File DbName = new File(Constant.LogPath + File.separator + "ES.db");

	/**
	 * Plain int positions named _INDEX, declared in no numeric order. The largest,
	 * DIASTATUS_L_INDEX at 171, means an array indexed with every one of them needs at least 172
	 * elements; the smallest is PAC_INDEX at 13.
	 */
	public static final int HTOTAL_H_INDEX = 20;
	public static final int HTOTAL_L_INDEX = 21;

	public static final int ETOTAL_H_INDEX = 18;
	public static final int ETOTAL_L_INDEX = 19;

	public static final int EDAY_INDEX = 32;

	public static final int ELOADDAY_INDEX = 40;

	public static final int ETOTALLOAD_H_INDEX = 41;
	public static final int ETOTALLOAD_L_INDEX = 42;

	public static final int LOADPOWER_INDEX = 39;

	public static final int PAC_INDEX = 13;

	public static final int DIASTATUS_H_INDEX = 161;
	public static final int DIASTATUS_L_INDEX = 171;

	public static final int OPERATIONMODE_INDEX = 46;

	public static final int ERRORMESSAGE_H_INDEX = 16;
	public static final int ERRORMESSAGE_L_INDEX = 17;

	public static final int WORKMODE_INDEX = 14;

	public static final int LOGINSUCCESS = 0;

	public static final int MODE_QUICK_REGISTER = 0;

	public static final int MODE_CREATE_STATION = 1;

	public static final int MODE_ADD_DEVICE = 2;

	/**
	 * Integer ids named _PACKAGE. Where one is named as the response to a request, its value is
	 * the request's value plus one: REQUEST_INDEX_PACKAGE 6 pairs with RESPONSE_INDEX_PACKAGE 7,
	 * and the same step of one holds for every such pair down to SetFloatCharge at 0x364 and
	 * 0x365. These ints are separate from the two-byte arrays further down, so changing one never
	 * changes the other.
	 */
	public static final int REGISTER_QUERY_PACKAGE = 0;

	public static final int REGISTER_REQUEST_PACKAGE = 1;

	public static final int REGISTER_ADDRESS_PACKAGE = 2;

	public static final int REGISTER_CONFIRM_ADDRESS_PACKAGE = 3;

	public static final int CANCEL_REQUEST_PACKAGE = 4;

	public static final int CANCEL_CONFIRM_REQUEST_PACKAGE = 5;

	public static final int REQUEST_INDEX_PACKAGE = 6;

	public static final int RESPONSE_INDEX_PACKAGE = 7;

	public static final int REQUEST_DATA_PACKAGE = 8;

	public static final int RESPONSE_DATA_PACKAGE = 9;

	public static final int SETTIME_REQUEST_PACKAGE = 10;

	public static final int SETTIME_RESPONSE_PACKAGE = 11;

	public static final int SWITCH_SCI_REQUEST_PACKAGE = 12;

	public static final int SWITCH_SCI_RESPONSE_PACKAGE = 13;

	public static final int LimitPower_REQUEST_PACKAGE = 16;

	public static final int LimitPower_RESPONSE_PACKAGE = 17;

	public static final int IDInfo_REQUEST_PACKAGE = 14;

	public static final int IDInfo_RESPONSE_PACKAGE = 15;

	/**
	 * 103 and 104 break the even-request, odd-response pattern of the ids above it, so parity
	 * alone cannot tell a request id from a response id; only the plus-one relation holds
	 * throughout.
	 */
	public static final int GetSetting_REQUEST_PACKAGE = 103;

	public static final int GetSetting_RESPONSE_PACKAGE = 104;

	public static final int LimitPower_GridUp_REQUEST_PACKAGE = 66;

	public static final int LimitPower_GridUp_RESPONSE_PACKAGE = 67;

	/**
	 * The KEY_ strings are case-sensitive text, so SSID in capitals and ssid in lower case would
	 * be different values; each must be used exactly as written here.
	 */
	public static final String KEY_ENCRYPTION = "ENCRYPTION";

	public static final String KEY_SSID = "SSID";

	public static final String KEY_CMD_SCAN_MODULES = "cmd_scan_modules";

	public static final String KEY_MODULE_COUNT = "module_count";

	/**
	 * The prefix keys end with an underscore so an index can be appended: KEY_PRE_IP + 2 gives
	 * ip_2 and KEY_PRE_MAC + 0 gives mac_0. Because of that underscore, no appended key can equal
	 * the bare KEY_IP, which is ip alone.
	 */
	public static final String KEY_PRE_ID = "id_";

	public static final String KEY_PRE_MAC = "mac_";

	public static final String KEY_PRE_MODULEID = "moduleid_";

	public static final String KEY_PRE_IP = "ip_";

	public static final String KEY_IP = "ip";

	public static final String KEY_UDP_PORT = "udp_port";

	public static final String SHARED_PREFERENCES = "_preferences";

	public static final String KEY_PASSWORD = "PASSWORD";

	/**
	 * Literal six-character text, not the carriage-return character itself; the AT commands
	 * further down use the real \r escape instead.
	 */
	public static final String ENTER = "<0x0d>";

	public static final int REQUEST_CODE_CHOOSE_FILE = 1;

	public static final int RESULT_CODE_CHOOSE_FILE = 1;

	public static final String FILE_TO_SEND = "FilePath";

	public static final String SERVER_COM = "/dev/s3c2410_serial3";

	/**
	 * From here several ids are written in hex: 0x4A is 74 and 0x4B is 75, still a
	 * request-plus-one pair.
	 */
	public static final int REQUEST_WORK_MODE_PACKAGE = 0x4A;

	public static final int RESPONSE_WORK_MODE_PACKAGE = 0x4B;

	public static final int REQUEST_SOC_PROTECT_PACKAGE = 0x48;

	public static final int RESPONSE_SOC_PROTECT_PACKAGE = 0x49;

	public static final int REQUEST_GRID_QUALITY_CHECK_LOW_SENSITIVITY_PACKAGE = 0x4C;

	public static final int RESPONSE_GRID_QUALITY_CHECK_LOW_SENSITIVITY_PACKAGE = 0x4D;

	/**
	 * PV_AUTO_TEST starts equal to PV_AUTO_TEST_HIGH. All three are non-final ints, so a
	 * comparison against HIGH or LOW follows whatever value was last stored in them, not the
	 * initial 0 and 1.
	 */
	public static int PV_AUTO_TEST = 0;

	public static int PV_AUTO_TEST_HIGH = 0;

	public static int PV_AUTO_TEST_LOW = 1;

	/**
	 * 0xC8 is 200 and 0xC9 is 201; the set pair 0xca and 0xcb, 202 and 203, follows directly.
	 */
	public static final int REQUEST_PV_AUTO_TEST_DATA_PACKAGE = 0xC8;

	public static final int RESPONSE_PV_AUTO_TEST_DATA_PACKAGE = 0xC9;

	public static final int REQUEST_PV_AUTO_TEST_SET_DATA_PACKAGE = 0xca;

	public static final int RESPONSE_PV_AUTO_TEST_SET_DATA_PACKAGE = 0xcb;

	/**
	 * An int like the _PACKAGE ids despite its _CODE suffix. It equals
	 * OVERLOAD_CLEARANCE_TIME_PACKAGE, 0xCE, plus one. The two-byte REQUEST_ and
	 * RESPONSE_OVERLOAD_CLEARANCE_TIME_CODE arrays further down are separate values.
	 */
	public static final int RESPONSE_PV_OVERLOAD_CLEARANCE_TIME_CODE = 0xcf;

	/**
	 * 0x46 and 0x47 are 70 and 71.
	 */
	public static final int REQUEST_BATTERY_ACTIVATED_PACKAGE = 0x46;
	public static final int RESPONSE_BATTERY_ACTIVATED_PACKAGE = 0x47;

	public static int GridQualityCheckStateFlag = 0;

	public static int LowSensitivityStateFlag = 1;

	public static boolean isStartGetDatas = true;;

	public static boolean isCheckBatteryChargeV = false;

	public static int WiFiResponseCode = 0;

	public static final int PF_REQUEST_PACKAGE = 0x44;

	public static final int PF_RESPONSE_PACKAGE = 0x45;

	public static final int BMSCmd_REQUEST_PACKAGE = 0x12;

	public static final int BMSCmd_RESPONSE_PACKAGE = 0x13;

	public static final int BatteryInformation_REQUEST_PACKAGE = 0x14;

	public static final int BatteryInformation_RESPONSE_PACKAGE = 0x15;

	public static final int BMSReplyPacket_REQUEST_PACKAGE = 0x16;

	public static final int BMSReplyPacket_RESPONSE_PACKAGE = 0x17;

	public static final int SWITCH_SCI_REQUEST_PACKAGE1 = 0x18;

	public static final int SWITCH_SCI_RESPONSE_PACKAGE1 = 0x19;

	public static final int Guanji_REQUEST_PACKAGE = 0x31;

	public static final int Guanji_RESPONSE_PACKAGE = 0x32;

	public static final int SetStoreEnergyMode_REQUEST_PACKAGE = 0x2F;

	public static final int SetStoreEnergyMode_RESPONSE_PACKAGE = 0x30;

	public static final int SetRelayControl_REQUEST_PACKAGE = 0x33;

	public static final int SetRelayControl_RESPONSE_PACKAGE = 0x34;

	public static final int LimitPower_REQUEST_PACKAGE_CHARGE = 0x35;

	public static final int LimitPower_RESPONSE_PACKAGE_CHARGE = 0x36;

	public static final int LimitPower_REQUEST_PACKAGE_DISCHARGE = 0x37;

	public static final int LimitPower_RESPONSE_PACKAGE_DISCHARGE = 0x38;

	public static final int LeadAcid_REQUEST_PACKAGE = 0x65;

	public static final int LeadAcid_RESPONSE_PACKAGE = 0x66;

	public static final int BackflowPrevention_REQUEST_PACKAGE = 0x39;

	public static final int BackflowPrevention_RESPONSE_PACKAGE = 0x3A;

	public static final int SetShadowScan_REQUEST_PACKAGE = 0x3C;

	public static final int SetShadowScan_RESPONSE_PACKAGE = 0x3D;

	public static final int Setoffcharge_REQUEST_PACKAGE = 0x3E;

	public static final int Setoffcharge_RESPONSE_PACKAGE = 0x3F;

	public static final int SAFTY_REQUEST_PACKAGE = 0x63;

	public static final int SAFTY_RESPONSE_PACKAGE = 0x64;

	/**
	 * 0x36e is 878, above 255, as are all ids from 0x35e through 0x36f. Such a value does not fit
	 * in one byte: a narrowing cast keeps only the low eight bits, so (byte) 0x36e is 0x6E, which
	 * is 110.
	 */
	public static final int SAFTY_AU_REQUEST_PACKAGE = 0x36e;

	public static final int SAFTY_AU_RESPONSE_PACKAGE = 0x36f;

	public static final int Lead_Charge_V_I_REQUEST_PACKAGE = 0x69;

	public static final int Lead_Charge_V_I_RESPONSE_PACKAGE = 0x6A;

	public static final int Lead_Discharge_V_I_REQUEST_PACKAGE = 0x6B;

	public static final int Lead_Discharge_V_I_RESPONSE_PACKAGE = 0x6C;

	public static final int OVERLOAD_CLEARANCE_TIME_PACKAGE = 0xCE;

	public static final int SET_AVG_CHARGE_REQUEST_PACKAGE = 0x366;

	public static final int SET_AVG_CHARGE_RESPONSE_PACKAGE = 0x367;

	public static final int SET_BATTERY_PAEAM_REQUEST_PACKAGE = 0x368;

	public static final int SET_BATTERY_PAEAM_RESPONSE_PACKAGE = 0x369;

	public static final int SET_BP_RESET_REQUEST_PACKAGE = 0x36a;

	public static final int SET_BP_RESET_RESPONSE_PACKAGE = 0x36b;

	public static final int SET_ES_OFFGRID_WORKMODE_REQUEST_PACKAGE = 0x36c;

	public static final int SET_ES_OFFGRID_WORKMODE_RESPONSE_PACKAGE = 0x36d;

	/**
	 * Together with the ids from 0x366 above, these fill the run 0x35e through 0x36f with no gaps,
	 * eighteen values. Each request id is even and its response is the next odd number.
	 */
	public static final int SetBPoffcharge_REQUEST_PACKAGE = 0x35e;

	public static final int SetBPoffcharge_RESPONSE_PACKAGE = 0x35f;

	public static final int SetBPpvDischarge_REQUEST_PACKAGE = 0x360;

	public static final int SetBPpvDischarge_RESPONSE_PACKAGE = 0x361;

	public static final int SetBPbms_REQUEST_PACKAGE = 0x362;

	public static final int SetBPbms_RESPONSE_PACKAGE = 0x363;

	public static final int SetFloatCharge_REQUEST_PACKAGE = 0x364;

	public static final int SetFloatCharge_RESPONSE_PACKAGE = 0x365;

	public static boolean isSetCloudBattery = false;

	public static String MEMORIALDAY = "2012-12-12";

	public static String FIRSTRECORDTIME = "2012-12-12 12:!2:!2";

	/**
	 * Boxed Integer holding 0xB0, which is 176. That is outside the range -128 to 127 that
	 * Integer.valueOf caches, so two Integer objects holding 176 need not be the same object.
	 * Comparing them with == can be false where equals or intValue() would match.
	 */
	public static final Integer MONITOR_ADDRESS = Integer.parseInt("B0", 16);

	/**
	 * Sixteen fixed byte values. final stops the field from pointing to another array, but it does
	 * not stop any code from overwriting the elements, and every user of the array would then see
	 * the change.
	 */
	public static final byte[] MONITOR_SN = { 50, 49, 48, 48, 48, 82, 69, 78,
			49, 53, 51, 48, 48, 48, 48, 49 };

	/**
	 * Two bytes parsed from hex text and narrowed to signed Java bytes: 0xAA is 170, which wraps
	 * to -86, and 0x55 stays 85. A byte read from a stream matches the first element only if it is
	 * kept as a signed byte, or if both sides are masked with & 0xFF.
	 */
	public static final byte[] INVENTERPACKAGE_HEAD = { (byte) Integer.valueOf(
			"AA", 16).intValue(), (byte) Integer.valueOf("55", 16).intValue() };

	/**
	 * Each code is two bytes. Across all codes here the first byte is 0x00, 0x01, 0x03 or 0x04. In
	 * the register and cancel group, the second bytes 0x00, 0x01 and 0x02 pair with the same value
	 * plus 0x80.
	 */
	public static final byte[] REGISTER_QUERY_CODE = {
			(byte) Integer.valueOf("00", 16).intValue(),
			(byte) Integer.valueOf("00", 16).intValue() };

	public static final byte[] REGISTER_REQUEST_CODE = {
			(byte) Integer.valueOf("00", 16).intValue(),
			(byte) Integer.valueOf("80", 16).intValue() };

	public static final byte[] REGISTER_ADDRESS_CODE = {
			(byte) Integer.valueOf("00", 16).intValue(),
			(byte) Integer.valueOf("01", 16).intValue() };

	public static final byte[] REGISTER_CONFIRM_ADDRESS_CODE = {
			(byte) Integer.valueOf("00", 16).intValue(),
			(byte) Integer.valueOf("81", 16).intValue() };

	public static final byte[] CANCEL_REQUEST_CODE = {
			(byte) Integer.valueOf("00", 16).intValue(),
			(byte) Integer.valueOf("02", 16).intValue() };

	public static final byte[] CANCEL_CONFIRM_REQUEST_CODE = {
			(byte) Integer.valueOf("00", 16).intValue(),
			(byte) Integer.valueOf("82", 16).intValue() };

	/**
	 * Unlike the arrays above it, this code and the later ones are not final. The field itself can
	 * be pointed at another array, as well as having its elements changed.
	 */
	public static byte[] REQUEST_INDEX_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("00", 16).intValue() };

	/**
	 * Every RESPONSE array keeps the first byte of its REQUEST twin and adds 0x80 to the second
	 * byte: 0x00 becomes 0x80 here. Values from 0x80 up become negative bytes, so 0x80 is stored
	 * as -128.
	 */
	public static byte[] RESPONSE_INDEX_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("80", 16).intValue() };

	public static byte[] REQUEST_IDInfo_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("02", 16).intValue() };

	public static byte[] RESPONSE_IDInfo_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("82", 16).intValue() };

	/**
	 * 0xA7 is 167, stored as 167 - 256 = -89. The same wrap applies to every second byte from 0x80
	 * upward, such as 0x9E, 0xD3 and 0xDE.
	 */
	public static byte[] REQUEST_SetRelayControl_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("27", 16).intValue() };

	public static byte[] RESPONSE_SetRelayControl_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("A7", 16).intValue() };

	public static byte[] REQUEST_Setoffcharge_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("27", 16).intValue() };

	public static byte[] RESPONSE_Setoffcharge_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("A7", 16).intValue() };

	public static byte[] REQUEST_SetStoreEnergyMode_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("26", 16).intValue() };

	public static byte[] RESPONSE_SetStoreEnergyMode_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("A6", 16).intValue() };

	public static byte[] REQUEST_SetShadowScan_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("28", 16).intValue() };

	public static byte[] RESPONSE_SetShadowScan_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("A8", 16).intValue() };

	public static byte[] REQUEST_DATA_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("06", 16).intValue() };

	public static byte[] RESPONSE_DATA_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("86", 16).intValue() };

	public static byte[] REQUEST_PV_AUTO_TEST_DATA_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("13", 16).intValue() };

	public static byte[] RESPONSE_PV_AUTO_TEST_DATA_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("93", 16).intValue() };

	public static byte[] REQUEST_OVERLOAD_CLEARANCE_TIME_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("5E", 16).intValue() };

	public static byte[] RESPONSE_OVERLOAD_CLEARANCE_TIME_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("DE", 16).intValue() };

	public static byte[] REQUEST_PV_AUTO_TEST_SET_DATA_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("43", 16).intValue() };

	public static byte[] RESPONSE_PV_AUTO_TEST_SET_DATA_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("C3", 16).intValue() };

	public static byte[] REQUEST_SocProtect_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("3B", 16).intValue() };

	public static byte[] RESPONSE_SocProtect_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("BB", 16).intValue() };

	public static byte[] REQUEST_BatteryActivated_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("37", 16).intValue() };

	public static byte[] RESPONSE_BatteryActivated_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("B7", 16).intValue() };

	public static byte[] REQUEST_SET_DATA_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("09", 16).intValue() };

	public static byte[] RESPONSE_SET_DATA_CODE = {
			(byte) Integer.valueOf("01", 16).intValue(),
			(byte) Integer.valueOf("89", 16).intValue() };

	public static byte[] SETTIME_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("02", 16).intValue() };

	public static byte[] SETTIME_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("82", 16).intValue() };

	public static byte[] SWITCH_SCI_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("2A", 16).intValue() };

	public static byte[] SWITCH_SCI_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("AA", 16).intValue() };

	public static byte[] LimitPower_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("1E", 16).intValue() };

	public static byte[] LimitPower_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("9E", 16).intValue() };

	public static byte[] LimitPower_REQUEST_CODE_CHARGE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("2C", 16).intValue() };

	public static byte[] LimitPower_RESPONSE_CODE_CHARGE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("AC", 16).intValue() };

	public static byte[] LimitPower_REQUEST_CODE_DISCHARGE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("2D", 16).intValue() };

	public static byte[] LimitPower_RESPONSE_CODE_DISCHARGE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("AD", 16).intValue() };

	/**
	 * These three pairs use 0x04 as the first byte. The REQUEST second bytes run 0x01, 0x02, 0x03,
	 * and their responses run 0x81, 0x82, 0x83.
	 */
	public static byte[] BMSCmd_REQUEST_CODE = {
			(byte) Integer.valueOf("04", 16).intValue(),
			(byte) Integer.valueOf("01", 16).intValue() };

	public static byte[] BMSCmd_RESPONSE_CODE = {
			(byte) Integer.valueOf("04", 16).intValue(),
			(byte) Integer.valueOf("81", 16).intValue() };

	public static byte[] BatteryInformation_REQUEST_CODE = {
			(byte) Integer.valueOf("04", 16).intValue(),
			(byte) Integer.valueOf("02", 16).intValue() };

	public static byte[] BatteryInformation_RESPONSE_CODE = {
			(byte) Integer.valueOf("04", 16).intValue(),
			(byte) Integer.valueOf("82", 16).intValue() };

	public static byte[] BMSReplyPacket_REQUEST_CODE = {
			(byte) Integer.valueOf("04", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue() };

	public static byte[] BMSReplyPacket_RESPONSE_CODE = {
			(byte) Integer.valueOf("04", 16).intValue(),
			(byte) Integer.valueOf("83", 16).intValue() };

	public static byte[] SAFTY_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("01", 16).intValue() };

	public static byte[] SAFTY_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("81", 16).intValue() };

	public static byte[] BackflowPrevention_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("53", 16).intValue() };

	public static byte[] BackflowPrevention_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D3", 16).intValue() };

	/**
	 * The bytes 0x03 0x50 here, and 0x03 0xD0 in its response, also open
	 * REQUEST_BATTERY_PAEAM_CODE and RESPONSE_BATTERY_PAEAM_CODE further down. Those arrays hold
	 * their own copies, so editing this one leaves them unchanged.
	 */
	public static byte[] LeadAcid_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("50", 16).intValue() };

	public static byte[] LeadAcid_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D0", 16).intValue() };

	public static byte[] SET_BATTERY_CHARGE_PAREMETERS_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("51", 16).intValue() };

	public static byte[] SET_BATTERY_CHARGE_PAREMETERS_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D1", 16).intValue() };

	public static byte[] SET_BATTERY_DISCHARGE_PAREMETERS_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("52", 16).intValue() };

	public static byte[] SET_BATTERY_DISCHARGE_PAREMETERS_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D2", 16).intValue() };

	public static byte[] LimitPower_REQUEST_CODE_Grid_UP = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("35", 16).intValue() };

	public static byte[] LimitPower_RESPONSE_CODE_Grid_UP = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("B5", 16).intValue() };

	public static byte[] BP_OFFCHARGE_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("2E", 16).intValue() };

	public static byte[] BP_OFFCHARGE_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("AE", 16).intValue() };

	public static byte[] BP_PVDISCHARGE_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("2F", 16).intValue() };

	public static byte[] BP_PVDISCHARGE_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("AF", 16).intValue() };

	public static byte[] BP_BMS_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("04", 16).intValue() };

	public static byte[] BP_BMS_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("84", 16).intValue() };

	public static byte[] FLOATCHARGE_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("56", 16).intValue() };

	public static byte[] FLOATCHARGE_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D6", 16).intValue() };

	public static byte[] AVGCHARGE_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("57", 16).intValue() };

	public static byte[] AVGCHARGE_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D7", 16).intValue() };

	public static byte[] PF_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("1F", 16).intValue() };

	public static byte[] PF_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("9F", 16).intValue() };

	public static byte[] RESET_BP_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("1D", 16).intValue() };

	public static byte[] RESET_BP_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("9D", 16).intValue() };

	public static byte[] OFFGRID_WORKMODE_ES_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("36", 16).intValue() };

	public static byte[] OFFGRID_WORKMODE_ES_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("B6", 16).intValue() };

	/**
	 * Same bytes, 0x03 0x37, as REQUEST_BatteryActivated_CODE, held in a separate array; editing
	 * the elements of one does not change the other. The same holds for the two B7 response
	 * arrays.
	 */
	public static byte[] REQUEST_BATTERY_AVTIVATED_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("37", 16).intValue() };

	public static byte[] RESPONSE_BATTERY_AVTIVATED_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("B7", 16).intValue() };

	public static byte[] REQUEST_GRID_QUALITY_CHECK_LOW_SENSITIVITY_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("5B", 16).intValue() };

	public static byte[] RESPONSE_GRID_QUALITY_CHECK_LOW_SENSITIVITY_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("DB", 16).intValue() };

	public static byte[] REQUEST_WORK_MODE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("59", 16).intValue() };

	public static byte[] RESPONSE_WORK_MODE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D9", 16).intValue() };

	public static byte[] SAFTY_AU_REQUEST_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("3C", 16).intValue() };

	public static byte[] SAFTY_AU_RESPONSE_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("BC", 16).intValue() };

	/**
	 * Ten bytes holding five two-byte codes back to back: LeadAcid_REQUEST_CODE,
	 * SET_BATTERY_CHARGE_PAREMETERS_REQUEST_CODE, SET_BATTERY_DISCHARGE_PAREMETERS_REQUEST_CODE,
	 * FLOATCHARGE_REQUEST_CODE and AVGCHARGE_REQUEST_CODE. Code k sits at positions 2k and 2k+1,
	 * so k = 3 reads bytes 6 and 7, which are 0x03 0x56. The values are written out here, not
	 * referenced, so editing one of the single arrays leaves this one as it was.
	 */
	public static byte[] REQUEST_BATTERY_PAEAM_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("50", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("51", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("52", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("56", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("57", 16).intValue() };

	/**
	 * The matching five response codes in the same order. Each second byte is 0x80 above the
	 * request's: 0x50 becomes 0xD0, and so on through 0x57 becoming 0xD7.
	 */
	public static byte[] RESPONSE_BATTERY_PAEAM_CODE = {
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D0", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D1", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D2", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D6", 16).intValue(),
			(byte) Integer.valueOf("03", 16).intValue(),
			(byte) Integer.valueOf("D7", 16).intValue() };

	public static boolean BP_SOC_PROTECT_FLAG = false;
	public static boolean GRID_QUALITY_CHECK_FLAG = false;
	public static boolean LOW_SENSITIVITY_FLAG = false;
	public static boolean SOC_PROTECT_FLAG = false;
	public static boolean BackflowPreventionState = false;
	public static boolean ShadowscanPreventionState = false;
	public static boolean OFF_GRID_FLAG = false;

	/**
	 * Plain ints with differing start values: 0 here, and 1 or 2 for some SOC fields below. This
	 * class puts no range on any of them, so any int can be stored.
	 */
	public static int BATTERY_ACTIVATED_VALUE = 0;
	public static int BATTERY_ACTIVATED = 0;
	public static int BP_BATTERY_ACTIVATED = 0;
	public static int BatteryActivatedStateFlag = 0;
	public static int BpBatteryActivatedStateFlag = 0;

	public static int SOC_PROTECT_VALUE = 1;
	public static int SOC_PROTECT = 0;
	public static int BP_SOC_PROTECT = 1;
	public static int SocProtectStateFlag = 2;
	public static int BpSocProtectStateFlag = 2;

	public static int GRID_QUALITY_CHECK = 0;
	public static int GRID_QUALITY_CHECK_VALUE = 0;

	public static int OffgridOut = 2;
	public static int OffgridOutFlag = 2;

	/**
	 * No initializer, so Java starts these at 0. Fields of other types below with no initializer
	 * start at false or null in the same way.
	 */
	public static int LOW_SENSITIVITY;
	public static int LOW_SENSITIVITY_VALUE;

	public static boolean fristFlag = false;
	public static boolean reconnectionFlag = true;
	public static final String NetWorkError = "ERROR";
	public static int POST_RESULT = 0;
	public static String REL_ERRORMESSAGE = "";
	/**
	 * Starts at -1, which is distinct from 0; REL_RUNSTATUS_CODE and SelectRelayControl start at
	 * -1 as well.
	 */
	public static int REL_ERRORMESSAGE_CODE = -1;
	/**
	 * Each REL_ field holds a single current value as a plain double, int or String, with one copy
	 * for the whole process. A new write replaces the old value outright; nothing here keeps a
	 * history or groups several of them so that they change together.
	 */
	public static int REL_PVPower_int = 0;
	public static double REL_vpv1 = 0;
	public static double REL_ipv1 = 0;
	public static String REL_pv1Mode = "";
	public static double REL_vpv2 = 0;
	public static double REL_ipv2 = 0;
	public static String REL_pv2Mode = "";

	public static double REL_vbattery1 = 0;
	public static double REL_vbattery2 = 0;
	public static double REL_vbattery3 = 0;
	public static double REL_vbattery4 = 0;
	public static double REL_ibattery1 = 0;
	public static double REL_ibattery2 = 0;
	public static double REL_ibattery3 = 0;
	public static double REL_ibattery4 = 0;
	public static double REL_cbattery1 = 0;
	public static double REL_cbattery2 = 0;
	public static double REL_cbattery3 = 0;
	public static double REL_cbattery4 = 0;
	public static String REL_battery1Mode = "";

	public static int REL_battery1Mode_int = 0;
	public static String REL_battery2Mode = "";
	public static String REL_battery3Mode = "";
	public static int REL_Meter_Status = 0;

	public static double REL_vgrid = 0;
	public static double REL_igrid = 0;
	public static double REL_pgrid = 0;
	public static double REL_fgrid = 0;
	public static String REL_gridMode = "";

	public static double REL_vload = 0;
	public static double REL_iload = 0;
	public static double REL_pload = 0;
	public static double REL_fload = 0;
	public static String REL_loadMode = "";
	public static int REL_loadModeVlaue = 0;

	public static String REL_strworkMode = "";
	public static double REL_temperature = 0;
	public static String REL_errorMessage = "";

	public static double REL_eTotal = 0;
	public static double REL_hTotal = 0;
	public static double REL_eDay = 0;

	public static double REL_eLoadDay = 0;
	public static double REL_eTotalLoad = 0;

	public static double REL_totalPower = 0;

	public static double REL_pmeter = 0;

	public static String REL_effectiveWorkMode = "";
	public static String REL_effectiveRelayControl = "";
	public static String REL_gridInOutFlag = "";
	public static int REL_gridInOutFlag_int = 0;

	public static int REL_int_effectiveWorkMode = 0;
	public static int REL_int_effectiveRelayControl = 0;
	public static int SelectStoreEnergyMode = 0;
	public static int OffgridOutStateFlag = 0;
	public static int SelectRelayControl = -1;
	public static int SelectoffchargeControl = 0;

	public static double REL_PAC = 0;
	public static double REL_LOADPOWER = 0;
	public static double REL_EDAY = 0;
	public static double REL_ETOTAL = 0;
	public static double REL_ELOADDAY = 0;
	public static double REL_ETOTALLOAD = 0;

	public static String REL_batteryBMS = "";
	public static double REL_BATTERY_SOH = 0;
	public static String REL_BATTERY_WARNING = "";

	public static double REL_BATTERY_CHARGE_LIMIT = 0;
	public static double REL_BATTERY_DISCHARGE_LIMIT = 0;

	public static String REL_NETSTATUS = "";
	public static String REL_RUNSTATUS = "";
	public static int REL_RUNSTATUS_CODE = -1;

	/**
	 * float fields with no initializer, so both start at 0.0f.
	 */
	public static float stationTotalPower;
	public static float pieData;

	public static int BroadcastFailCountn = 0;
	public static int BroadcastFailCount = 0;

	public static int CollectorFailCount = 4;
	public static boolean BroadChg = false;

	public static int FIRSTYEAROFRECORD = 2012;
	public static int CURRENTYEAR = 2012;

	public static int NETCONNECT_TYPE = 1;

	public static boolean slipBtnstate = false;

	/**
	 * Starts null, as do the String fields further down that have no initializer. Calling a method
	 * such as length() or equals on one before it is assigned throws NullPointerException.
	 */
	public static String InverterSN = null;

	public static boolean isReceSN = false;

	public static boolean isReceSetting = false;

	public static boolean isReceRunning = false;

	public static int isReceRunningData = 0;

	public static int diagStatusCode = 0;

	/**
	 * 0x7F, which is 127, boxed like MONITOR_ADDRESS. It lies inside the -128 to 127 Integer
	 * cache, so == between two boxes of 127 matches, whereas two boxes of 176 may not.
	 */
	public static final Integer INVENTER_DEFAULTSN = Integer.parseInt("7F", 16);

	public static String Inverter_manufacturer;

	public static String Inverter_model_name;

	public static String Inverter_software_version;

	public static String Inverter_work_mode;

	public static String LastModifyDate;

	public static int Inverter_FirmwareVersion_cloud;

	public static final String webUrl = "http://www.solar-vendor.example/Mobile";
	public static final String picUrl = "http://www.solar-vendor.example";

	public static String queryUsername = "";
	public static String username = "";

	public static String queryPassword = "";
	public static boolean bRemberLogin = false;

	public static final String settingLoginPassword = "<SETTING_LOGIN_PASSWORD>";

	public static final double resolution320x480_BarChart = 6;

	public static final double resolution320x480_LineChart = 10;

	public static final long monitor_frequency = 2000;

	/**
	 * Twelve String fields with no initializer, each null until assigned.
	 */
	public static String Time1_begin;
	public static String Time1_begin_sell;
	public static String Time1_end;
	public static String Time1_end_sell;
	public static String Time2_begin;
	public static String Time2_begin_sell;
	public static String Time2_end;
	public static String Time2_end_sell;
	public static String Time3_begin;
	public static String Time3_begin_sell;
	public static String Time3_end;
	public static String Time3_end_sell;
	/**
	 * Byte objects rather than byte, so they start null. Unboxing one, for example in arithmetic
	 * or where a byte is expected, throws NullPointerException until a value is stored.
	 */
	public static Byte LimitPowerRate;
	public static Byte TempValue;

	public static String SaftyCountryName = "";

	/**
	 * The kw and power groups hold the same values, 2, 1 and 0 for Day, Month and Year, as text.
	 * They are separate constants, so either group can change without the other.
	 */
	public static final String btn_stationdetail_kw_QueryDay = "2";

	public static final String btn_stationdetail_kw_QueryMonth = "1";

	public static final String btn_stationdetail_kw_QueryYear = "0";

	public static final String btn_stationdetail_power_QueryDay = "2";
	public static final String btn_stationdetail_power_QueryMonth = "1";
	public static final String btn_stationdetail_power_QueryYear = "0";

	public static final String TAG = "SmartLink | ";

	/**
	 * 30 * 1000 is a constant expression evaluated at compile time to 30000, ten times FREQUENCY
	 * below.
	 */
	public static final int TIMER_CHECK_CMD = 30 * 1000;

	public static final String COM1 = "/dev/s3c2410_serial1";

	public static final int FREQUENCY = 3000;// ms

	/**
	 * TIMEOUT is 20 times FREQUENCY: 60000 / 3000 = 20.
	 */
	public static final int TIMEOUT = 60000;// ms

	public static final String DEFAULT_SSID = "HF-LPB";

	/**
	 * Terminators differ from string to string. CMD_TEST, CMD_NETWORK_PROTOCOL, CMD_RELOAD,
	 * CMD_RESET, CMD_EXIT_CMD_MODE and CMD_TRANSPARENT_TRANSMISSION end in \r alone, while
	 * CMD_AT_WSTCH, CMD_VER, CMD_WSTRY and CMD_STA end in \r\n.
	 */
	public static final String CMD_TEST = "AT+\r";

	public static final String CMD_AT_WSTCH = "AT+WSTCH\r\n";

	public static final String CMD_VER = "AT+VER\r\n";

	/**
	 * Holds one %s placeholder for String.format: String.format(CMD_WSTRY, "abc") yields
	 * AT+WSTRY=abc followed by \r\n. A % inside the argument is inserted as it is, since only the
	 * pattern string is parsed.
	 */
	public static final String CMD_WSTRY = "AT+WSTRY=%s\r\n";

	public static final String CMD_NETWORK_PROTOCOL = "AT+NETP\r";

	public static final String CMD_RELOAD = "AT+RELD\r";

	public static final String CMD_RESET = "AT+Z\r";

	public static final String CMD_STA = "AT+WMODE=STA\r\n";

	/**
	 * Same text as RESPONSE_OK below, so the two cannot be told apart by value; which one is meant
	 * depends only on where it is used.
	 */
	public static final String CMD_ENTER_CMD_MODE = "+ok";

	public static final String CMD_EXIT_CMD_MODE = "AT+Q\r";

	public static final String CMD_TRANSPARENT_TRANSMISSION = "AT+ENTM\r";

	public static final String CMD_SCAN_MODULES = "HF-A11ASSISTHREAD";

	/**
	 * RESPONSE_OK is a prefix of RESPONSE_OK_OPTION, RESPONSE_REBOOT_OK, RESPONSE_WSTRY_OK and
	 * RESPONSE_WSTRY_NOK, so a startsWith test with it matches all of them. Where the replies must
	 * be told apart, test the longer strings first. The two TRY replies share the text up to
	 * +ok=TRY and differ only after it.
	 */
	public static final String RESPONSE_OK = "+ok";

	public static final String RESPONSE_ERR = "+ERR";

	public static final String RESPONSE_REBOOT_OK = "+ok=rebooting";

	public static final String RESPONSE_WSTRY_OK = "+ok=TRY OK";

	public static final String RESPONSE_WSTRY_NOK = "+ok=TRY NOK";

	public static final String RESPONSE_OK_OPTION = "+ok=";

	public static final String BroadcastCmd = "WIFIKIT-214028-READ";

	public static int REL_workMode = 0;

	/**
	 * Read from a JVM system property at class initialization, with a fixed fallback when the
	 * property is unset. FIRST_TCP_SERVER_IP further down reads the same property with the same
	 * fallback, so both start equal. They are separate fields, so reassigning this one leaves the
	 * other unchanged.
	 */
	public static String TCP_SERVER_IP = System.getProperty("ezmanage.device.ip", "10.10.100.254");

	public static int TCP_SERVER_PORT = 80;

	public static String TCP_SERVER_MAC = "";

	public static String TCP_SERVER_MODULE_SN = "601230101";

	/**
	 * Each field holds a four-byte array created at class load. Storing new bytes into the
	 * elements changes them for every holder of the array, while assigning a new array to the
	 * field does not affect code that kept the old one.
	 */
	public static byte[] COLLECTOR_ID_1 = new byte[4];

	public static byte[] COLLECTOR_ID_2 = new byte[4];

	/**
	 * Boolean objects, not boolean; they start as Boolean.FALSE through autoboxing. If one were
	 * set to null, an if test on it would throw NullPointerException.
	 */
	public static Boolean bConnectAP = false;

	public static Boolean bGetAPInformation = false;

	public static String SSID = "SelsaLio-HF";

	public static String PASSWORD = "12345678";

	public static Boolean bDialogShow = false;

	public static String Station_Id = null;

	public static int SELECT_INVERTER_SERIES = 0;

	public static String Inverter_sn = " ";

	public static String Inverter_fireware_version = " ";

	public static int Inverter_fireware_version_code = 6;

	public static int Inverter_fireware_version_code_bp = 2;

	public static int Cloud_Inverter_fireware_version_code = 6;

	public static String Inverter_sn_cloud = "";

	public static String SaftyCountry = "";

	public static int SaftyCountry_Index = 33;

	/**
	 * BatteryType and the fields after it each have a counterpart ending in Set, declared after
	 * it, such as ChargeVoltage and ChargeVoltageSet. Most pairs start with the same value, but
	 * they are separate fields, so writing one leaves the other as it was.
	 */
	public static int BatteryType = 0;

	public static int BatteryTypeSet;

	public static int BatteryCapicity = 100;

	public static int WorkMode = 1;

	public static int WorkModeSet;

	public static int GridMode;

	public static int BatteryDischargeMode = 1;

	public static int BatteryDischargeModeSet;

	public static String ChargeTimeFrom = "00:00";

	public static String ChargeTimeTo = "00:00";

	public static int ChargePowerLimit = 10;

	public static String DischargeTimeFrom = "00:00";

	public static String DischargeTimeTo = "00:00";

	public static int DischargePowerLimit = 10;

	public static int GridPowerLimitMark = 1;

	public static int FeedingToGrid = 1;

	public static int GridPowerLimit = 3000;

	public static int ShadowScan = 0;

	public static int ShadowScanSet;

	public static int Backup = 0;

	public static int OffGridOutput = 0;

	public static int BatteryActivate = 0;

	public static double ChargeVoltage = 57.5;

	public static double ChargeCurrent = 5.5;

	public static double DischargeVoltage = 40.5;

	public static double DischargeCurrent = 5;

	public static int DischargeDepth = 90;

	public static int SOCProtect = 0;

	public static int SOCProtectSet;

	public static double FloatingVoltage = 55;

	public static double FloatingCurrent = 3;

	public static int FloatingTime = 30;

	public static double BalanceChargeVoltage = 55;

	public static int BalanceChargeTime = 0;

	public static String SaftyCountrySet = "";

	public static int SaftyCountrySet_Index = 33;

	public static int BatteryCapicitySet = 100;

	public static String ChargeTimeFromSet = "00:00";

	public static String ChargeTimeToSet = "00:00";

	public static int ChargePowerLimitSet = 10;

	public static String DischargeTimeFromSet = "00:00";

	public static String DischargeTimeToSet = "00:00";

	public static int DischargePowerLimitSet = 10;

	public static int GridPowerLimitMarkSet = 1;

	public static int FeedingToGridSet = 1;

	public static int GridPowerLimitSet = 10;

	public static int BackupSet = 0;

	public static int OffGridOutputSet = 10;

	public static int BatteryActivateSet = 0;

	public static double ChargeVoltageSet = 57.5;

	public static double ChargeCurrentSet = 5.5;

	public static double DischargeVoltageSet = 40.5;

	public static double DischargeCurrentSet = 5;

	public static int DischargeDepthSet = 90;

	public static double FloatingVoltageSet = 55;

	public static double FloatingCurrentSet = 3;

	public static int FloatingTimeSet = 30;

	public static double BalanceChargeVoltageSet = 55;

	public static int BalanceChargeTimeSet = 0;

	public static int ChargePowerLimitValueSet = 1;

	public static int DischargePowerLimitValueSet = 1;

	public static String Time_begin_charge = "00:00";

	public static String Time_end_charge = "00:00";

	public static String Time_begin_discharge = "00:00";

	public static String Time_end_discharge = "00:00";

	/**
	 * Digits held as Strings, 60 and 30, unlike the int ChargePowerLimit. Arithmetic on them needs
	 * Integer.parseInt first, which throws NumberFormatException on text that is not a number.
	 */
	public static String ChargePowerLimitValue = "60";

	public static String DischargePowerLimitValue = "30";

	public static String Time_begin_charge_set = "00:00";

	public static String Time_end_charge_set = "00:00";

	public static String Time_begin_discharge_set = "00:00";

	public static String Time_end_discharge_set = "00:00";

	public static String ChargePowerLimitValue_set = "60";

	public static String DischargePowerLimitValue_set = "30";

	public static Boolean bLimitPowerConfigure = false;

	public static double resolution_LineChart = 21;

	public static int InverterWorkMode = 0;

	public static int SendDay = 0;

	public static int SaftyCountryIndex = 11;

	public static int Inverter_safty_country_bp_Index = 33;

	public static int SaftyCountryIndex_Show = 12;

	public static String Inverter_safty_country_bp = " ";

	public static String Inverter_safty_country = " ";

	/**
	 * Three lists created once when the class loads and shared by every user. Assigning a new list
	 * to one of these fields leaves code that kept the old reference reading the old contents,
	 * while clear() or add() on the existing list is seen by every holder.
	 */
	public static ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

	public static ArrayList<HashMap<String, String>> listItem2 = new ArrayList<HashMap<String, String>>();

	public static ArrayList<HashMap<String, String>> listItem3 = new ArrayList<HashMap<String, String>>();

	/**
	 * Six separate InverterItem lists, each empty at class load. An item added to one is not added
	 * to any other, and the same object can sit in several lists at once.
	 */
	public static List<InverterItem> mReceiveInverterItems = new ArrayList<InverterItem>();
	public static List<InverterItem> mInverterItems = new ArrayList<InverterItem>();
	public static List<InverterItem> mSlideInverterItems = new ArrayList<InverterItem>();

	public static List<InverterItem> slideInverterItems = new ArrayList<InverterItem>();

	public static List<InverterItem> mSlideInverterItems1 = new ArrayList<InverterItem>();
	public static List<InverterItem> mSlideInverterItems2 = new ArrayList<InverterItem>();

	public static String txtCountry = " ";

	public static int BpSaftyCountryIndex_Show = 33;

	public static int ModelType = 0;

	public static int iErrorMessage = 0;
	public static int iDiagStatusMessage = 0;

	public static int collectMode = 1;

	public static boolean bOK = false;

	public static int BackflowStateFlag = 0;

	public static int ShadowscanStateFlag = 0;

	public static int Off_GridchargeStateFlag = 0;

	public static int BackupStateFlag = 2;

	public static int OffGridOutFlag = 0;

	public static int sdkVersion = 0;

	public static int BackupOrOffchargeFlag = 0;

	public static boolean bRelayControlLow = false;

	public static int sendType = 0;

	public static int VersionFlag = 0;

	public static double REL_pback_up = 0;

	public static int guideItem = 0;

	/**
	 * These values come as a _set field and a _back field, and several also as a _back_bp field
	 * further down. All are independent fields, so copying a value between them is left to the
	 * code that writes them.
	 */
	public static int CapacityValue_set = 100;

	public static int CapacityValue_back = 100;

	public static double Charge_V_Value_set = 575.0;

	public static double Charge_V_Value_back = 575.0;

	public static double Charge_I_Value_set = 55.0;

	public static double Charge_I_Value_back = 55.0;

	public static double Discharge_V_Value_set = 400.0;

	public static double Discharge_V_Value_back = 400.0;

	public static double Discharge_I_Value_set = 50.0;

	public static double Discharge_I_Value_back = 50.0;

	public static int Depth_Discharge_Value_set = 90;

	public static int Depth_Discharge_Value_back = 10;

	public static boolean CmdFlag = false;

	public static int CapacityValue_back_bp = 100;

	public static double Charge_V_Value_back_bp = 575.0;

	public static double Charge_I_Value_back_bp = 55.0;

	public static double Discharge_V_Value_back_bp = 405.0;

	public static double Discharge_I_Value_back_bp = 50.0;

	public static int Depth_Discharge_Value_back_bp = 10;

	/**
	 * No initializer, so it holds its default until some code assigns it. DbName near the top
	 * reads it during class initialization, before any such assignment can run.
	 */
	public static String LogPath;

	public static boolean GuideEnable = true;

	public static boolean ES_PasswordofLogin = false;

	public static boolean BP_PasswordofLogin = false;

	public static boolean isRemberSettingLoginPassword = false;

	public static int GridUp_limitPower = 0;

	public static int GridUp_limitPower_back = 0;

	public static int Bp_offGridCharge = 1;

	public static int Bp_pvDischarge = 1;

	public static int Bp_bmsProtocol = 0;

	public static int CURRENT_BATTERY_MODEL_INDEX = 0;// 缓存ES电池位置

	public static int CURRENT_ES_IS_PYLON = 0;// 缓存ES电池是否是Pylon

	public static int CURRENT_BP_IS_PYLON = 0;// 缓存BP电池是否是Pylon

	/**
	 * BatteryModel has no import, so the name resolves to a type in com.selsalio.common.
	 */
	public static BatteryModel CURRENT_BATTERY_MODEL = null;

	/**
	 * The Float_set_ and Average_set_ values come as a current field, a _back copy and a _back_bp
	 * copy. Each triple starts equal, for example 550, 550 and 550 for the voltage, and nothing
	 * here keeps them in step after that.
	 */
	public static int Float_set_battery_model = 0;

	public static double Float_set_voltage = 550;

	public static double Float_set_current = 30;

	public static int Float_set_time = 30;

	public static int Float_set_battery_model_back = 0;

	public static int Float_set_battery_model_set = 0;

	public static double Float_set_voltage_back = 550;

	public static double Float_set_current_back = 30;

	public static int Float_set_time_back = 30;

	public static double Average_set_voltage = 550;

	public static int Average_set_time = 0;

	public static double Average_set_voltage_back = 550;

	public static int Average_set_time_back = 0;

	public static int Float_set_battery_model_back_bp = 0;

	public static int Float_set_battery_model_set_bp = 0;

	public static double Float_set_voltage_back_bp = 550;

	public static double Float_set_current_back_bp = 30;

	public static int Float_set_time_back_bp = 30;

	public static double Average_set_voltage_back_bp = 550;

	public static int Average_set_time_back_bp = 0;

	/**
	 * Per-setting result ints for the ES and BP groups, all starting at 0. Each field stands
	 * alone, so a reader sees only the last value stored in it.
	 */
	public static int ES_safety_set_result = 0;

	public static int ES_pf_set_result = 0;

	public static int ES_batteryCapacity_set_result = 0;

	public static int ES_batteryCharge_set_result = 0;

	public static int ES_batteryDisCharge_set_result = 0;

	public static int ES_advExportPower_set_result = 0;

	public static int ES_advExportPowerLimit_set_result = 0;

	public static int ES_advShadowScan_set_result = 0;

	public static int ES_advOffGridCharge_set_result = 0;

	public static int ES_advBackup_set_result = 0;

	public static int ES_advOffGridOut_set_result = 0;

	public static int ES_charge_set_result = 0;

	public static int ES_discharge_set_result = 0;

	public static int ES_batteryFloat_set_result = 0;

	public static int ES_batteryAverage_set_result = 0;

	public static int BP_batteryCapacity_set_result = 0;

	public static int BP_batteryCharge_set_result = 0;

	public static int BP_batteryDisCharge_set_result = 0;

	public static int BP_batteryAverage_set_result = 0;

	public static int BP_batteryFloat_set_result = 0;

	public static int BP_advOffGridCharge_set_result = 0;

	public static int BP_batteryDischargeWithPV_set_result = 0;

	public static int BP_BMS_set_result = 0;

	public static double Power_Factor = 90;

	/**
	 * Computed once at class initialization: 90 / 100.0 is 0.9, and appending an empty string
	 * gives the text 0.9. Later writes to Power_Factor do not update this String.
	 */
	public static String Power_Factor1 = Power_Factor / 100.0 + "";

	/**
	 * An int, while Power_Factor is a double; both start at 90 but are separate fields.
	 */
	public static int Power_Factor_Set = 90;

	public static String userId = "";

	public static String loginName = "";

	public static String stationId = "";

	public static String stationName = "";

	public static double currentLatitude = 0;

	public static double currentLongitude = 0;

	public static String ChannelId = "";

	public static boolean isSetES = false;

	public static boolean fromMap = false;

	public static boolean isSetBP = false;

	public static int IS_OFFGRID_WORKMODE = 0;

	public static int WORK_MODE_INDEX_SET = 0;

	public static int WORK_MODE_INDEX_BACK = 0;

	public static String ES_BATTERY_MODE_NAME = "Default";

	public static int CURRENT_BP_BATTERY_INDEX = 0;

	public static int CURRENT_ES_BATTERY_INDEX = 0;

	public static boolean isSetStoreEnergyMode = true;

	public static int statusBarHeight = 0;

	public static boolean isManual = false;

	/**
	 * Plain int counters starting at 0, each changed by whatever code writes it. Past 2147483647
	 * an increment wraps to -2147483648.
	 */
	public static int searchFailCount = 0;

	public static String search_SN = "";

	public static int sendCount = 0;

	public static int receiveCount = 0;

	public static int successCount = 0;

	public static int failCount = 0;

	public static boolean isSwitchInventerSCI = false;

	public static String FIRST_TCP_SERVER_IP = System.getProperty("ezmanage.device.ip", "10.10.100.254");

	public static boolean isFristCollectSusscess = false;

	public static boolean isSwitchSCI = false;

	public static boolean isSetBattery = false;

	public static boolean isStopSend = false;

	public static boolean isRunning = false;

	public static boolean isGetSN = true;

	public static boolean isSendInventerDateTime = true;

	public static int PVAutoTestCount = 0;

	public static boolean switch_push_onoff_mark = false;

	public static boolean switch_push_error_mark = false;

	public static boolean switch_push_dayreport_mark = false;

	public static boolean isFirstCome = true;

	public static View ChooseWorkMode = null;

	public static boolean pmeterIsPositive = false;
	public static boolean ploadIsPositive = false;

	public static String curLanguage = "";

	/**
	 * Each _lasttime string starts empty and keeps whatever text was last stored in it, with one
	 * copy per field for the whole process.
	 */
	public static String txtBatteryPowerBps_lasttime = "";
	public static String txtGridPowerBps_lasttime = "";
	public static String txtLoadOnGridBps_lasttime = "";
	public static String txtLoadBackupBps_lasttime = "";
	public static String txtWorkMode_lasttime = "";
	public static String txtPvPowerEsuEmu_lasttime = "";
	public static String txtGridPowerEsuEmu_lasttime = "";
	public static String txtBatteryPowerEsuEmu_lasttime = "";
	public static String txtLoadOnGridEsuEmu_lasttime = "";
	public static String txtLoadBackupEsuEmu_lasttime = "";
	public static String txtPvPowerBpu_lasttime = "";
	public static String txtOutPowerBpu_lasttime = "";
	public static String txtBatteryPowerBpu_lasttime = "";
	public static String Pout = "";
	public static String wifiSSID = "";
	public static boolean fromCountryActivityFlag = false;
	public static boolean fromGetWiFiActivity = false;
	public static boolean getStationWiFi = false;

	public static boolean isOpenGPS = false;

	/**
	 * Holds WIFiItem objects and is empty at class load. Like the other shared lists, its contents
	 * last for the life of the process unless some code clears it.
	 */
	public static List<WIFiItem> wiFiItemList = new ArrayList<WIFiItem>();
}
