/*
 * Sets up Wi-Fi modules over the phone's link to a module's own access point. getAPstatus
 * classifies the joined BSSID as module type 1 or 2 and records the gateway as the module's
 * address. The start methods set fields and flags, then run Reset_device or Config_device on a new
 * thread. Those runnables either call the module's web pages over HTTP with Basic authentication
 * through GetHttps, or broadcast a UDP search through RAK415_Scan_Config. Results reach the caller
 * only through APLinkListener callbacks, which fire on that worker thread.
 */
package com.selsalio.cloud.link;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.entity.WiFiModuleItem;
import com.selsalio.listener.APLinkListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class APLinkManager {
    private static final String TAG = "APLinkManager";
    /**
     * Devices found by the UDP scan. startScanDevice clears it, showScanDevices appends to it and
     * then hands this same list to the listener.
     */
    private List<WiFiModuleItem> listItem;
    private WLANAPI mWifiAdmin;
    private Context mContext;
    private APLinkListener mListener;
    private WifiManager.MulticastLock lock;
    /**
     * Set only by getAPstatus, true when the BSSID matched a known prefix. Config_device refuses
     * all HTTP work while it is false.
     */
    private boolean Is_connect_rak = false;
    /**
     * Gateway address of the joined access point, used as the host of every module page URL. It
     * stays empty until getAPstatus matches a prefix.
     */
    String dest_ip = "";
    int dest_port = 80;
    String mac = "";
    /**
     * Request flags read by Config_device. A device scan takes precedence over everything else.
     * Otherwise a network scan runs before configuration when both are set. The runnable clears
     * each flag after its branch runs.
     */
    boolean Is_scan_network = false;
    boolean Is_scan_device = false;
    boolean Is_config = false;

    /**
     * Rows of raw scan replies, 100 rows of 100 bytes, replaced by the array that Scan returns.
     */
    byte[][] RAK415Info = null;
    RAKInfo node = null;
    /**
     * Markers for pulling SSIDs out of the scan page: each SSID is the text between the first two
     * single quotes that follow keyString.
     */
    String keyString = "selectedSSIDChange(";
    String keyFlag = "'";
    /**
     * Last parsed SSID list. startScanNetwork resets it, and it is replaced whenever a scan page
     * is parsed.
     */
    ArrayList<String> ssids = new ArrayList<>();
    private String userName = "";
    private String userPassword = "";
    private String SSID = "";
    private String wifiPassword = "";
    /**
     * Stays 0 until getAPstatus matches a BSSID prefix. 1 selects the pages ending in _en.html, 2
     * those ending in _cn.html. With 0, a reset reports "Error" and a configuration reports the
     * set-failure string, and no request is sent.
     */
    private int iModuleType = 0;
    /**
     * Chooses the callback after a successful type-2 restart: onSuccess when true,
     * onSuccessForReset when false.
     */
    private boolean isReSet = true;

    // 重启设备
    Runnable Reset_device = new Runnable() {
        @Override
        public void run() {
            String Recv_Str = "";
            String Ap_config_data = "";
            // Builds the Authorization header value from the credentials, e.g. user "user" with
            // password "pass" gives " Basic dXNlcjpwYXNz".
            String admin_info = userName + ":" + userPassword;
            admin_info = " Basic " + Base64.encodeToString(admin_info.getBytes(), Base64.NO_WRAP);
            switch (iModuleType) {
                case 1:
                    // 英文站点
                    Ap_config_data = "module_cmd=finish";
                    Recv_Str = GetHttps("http://" + dest_ip + "/finish_success_en.html", Ap_config_data, admin_info, "", "POST", "0");
                    // An empty reply means GetHttps caught an exception or read no body. A body
                    // starting with "ERROR:" is treated as a failure reported by the module.
                    if (!Recv_Str.equals("")) {
                        if (!Recv_Str.startsWith("ERROR:")) {
                            mListener.onSuccessForReset();
                        } else {
                            mListener.onErrorForReset(Recv_Str);
                        }
                    } else {
                        mListener.onErrorForReset(Recv_Str);
                    }
                    break;
                case 2:
                    // Type 2 first loads the survey page and sends the restart POST only if that
                    // load succeeded. Otherwise the failed result falls through to the checks
                    // below.
                    Recv_Str = GetHttps("http://" + dest_ip + "/site_survey.html", "", admin_info, "", "GET", "0");
                    if (!Recv_Str.equals("")) {
                        if (!Recv_Str.startsWith("ERROR:")) {
                            Ap_config_data = "HF_PROCESS_CMD=RESTART";
                            // 中文站点
                            Recv_Str = GetHttps("http://" + dest_ip + "/finish_success_cn.html", Ap_config_data, admin_info, "http://10.10.100.253/update_fw_cn.html", "POST", "2");
                        }
                    }
                    if (!Recv_Str.equals("")) {
                        if (!Recv_Str.startsWith("ERROR:")) {
                            if (isReSet) {
                                mListener.onSuccess();
                            } else {
                                mListener.onSuccessForReset();
                            }
                        } else {
                            // The two prefixes tell an "ERROR:" body apart from an empty reply in
                            // the message passed to the listener.
                            mListener.onErrorForReset("111111" + Recv_Str);
                        }
                    } else {
                        mListener.onErrorForReset("222222" + Recv_Str);
                    }
                    break;
                // Reached when getAPstatus has not identified a module type.
                default:
                    mListener.onErrorForReset("Error");
                    break;
            }
        }
    };
    // 配置设备
    Runnable Config_device = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first, so the next run of this runnable takes the HTTP path.
            if (Is_scan_device) {
                Is_scan_device = false;
                // 扫描设备
                String BoardCastIP;
                int x = ~(mWifiAdmin.mDhcpInfo.netmask) | (mWifiAdmin.mDhcpInfo.gateway); // 获得广播地址
                BoardCastIP = Formatter.formatIpAddress(x);
                // Scan blocks until its reply window closes, so the lock covers the whole time
                // replies can arrive.
                lock.acquire();
                if (BoardCastIP != null) {
                    RAK415Info = RAK415_Scan_Config.Scan(BoardCastIP);
                }
                lock.release();
                showScanDevices();
            } else {
                // HTTP work needs a module access point, as recorded by the last getAPstatus call.
                if (Is_connect_rak) {
                    String Recv_Str = "";
                    String Ap_config_data = "";
                    String admin_info = userName + ":" + userPassword;
                    admin_info = " Basic " + Base64.encodeToString(admin_info.getBytes(), Base64.NO_WRAP);
                    if (Is_scan_network) {
                        // 扫描WIFI
                        switch (iModuleType) {
                            case 1:
                                // EN 英文站点
                                Recv_Str = GetHttps("http://" + dest_ip + "/sta_search_en.html", "", admin_info, "", "GET", "0");

                                Log.d(TAG, "run: " + Recv_Str);
                                if (!Recv_Str.equals("")) {
                                    if (!Recv_Str.startsWith("ERROR:")) {
                                        ArrayList<String> ssids = new ArrayList<>();
                                        Is_scan_network = false;
                                        int pos2 = 0;
                                        // Parses at most 20 SSIDs. Example:
                                        // "selectedSSIDChange('Home',..." yields Home. The first
                                        // search skips past the marker, the second finds the
                                        // opening quote and the third the closing quote, then the
                                        // search resumes after it. Any missing piece ends the
                                        // loop, and the SSIDs found so far are kept.
                                        for (int i = 0; i < 20; i++) {
                                            int pos = Recv_Str.indexOf(keyString, pos2);
                                            if (pos == -1) break;
                                            pos2 = pos + keyString.length();

                                            pos = Recv_Str.indexOf(keyFlag, pos2);
                                            if (pos == -1) break;
                                            pos2 = pos + keyFlag.length();

                                            pos = Recv_Str.indexOf(keyFlag, pos2);
                                            if (pos == -1) break;
                                            ssids.add(Recv_Str.substring(pos2, pos));
                                            pos2 = pos + keyFlag.length();
                                        }
                                        // The local list hides the field of the same name, so the
                                        // field is assigned explicitly before the list goes to the
                                        // listener.
                                        APLinkManager.this.ssids = ssids;
                                        mListener.onNetworkList(ssids);
                                        Log.d(TAG, "ssids:" + ssids.size() + "--" + ssids.toString());
                                    } else {
                                        mListener.onError(Recv_Str);
                                    }
                                } else {
                                    mListener.onError(mContext.getString(R.string.toast_apconfig_get_network_fail));
                                }
                                break;
                            case 2:
                                // CN 中文站点
                                Recv_Str = GetHttps("http://" + dest_ip + "/site_survey.html", "", admin_info, "", "GET", "0");
                                if (!Recv_Str.equals("")) {
                                    if (!Recv_Str.startsWith("ERROR:")) {
                                        ArrayList<String> ssids = new ArrayList<>();
                                        Is_scan_network = false;
                                        int pos2 = 0;
                                        for (int i = 0; i < 20; i++) {
                                            int pos = Recv_Str.indexOf(keyString, pos2);
                                            if (pos == -1) break;
                                            pos2 = pos + keyString.length();

                                            pos = Recv_Str.indexOf(keyFlag, pos2);
                                            if (pos == -1) break;
                                            pos2 = pos + keyFlag.length();

                                            pos = Recv_Str.indexOf(keyFlag, pos2);
                                            if (pos == -1) break;
                                            ssids.add(Recv_Str.substring(pos2, pos));
                                            pos2 = pos + keyFlag.length();
                                        }
                                        APLinkManager.this.ssids = ssids;
                                        mListener.onNetworkList(ssids);
                                    } else {
                                        mListener.onError(Recv_Str);
                                    }
                                } else {
                                    mListener.onError(mContext.getString(R.string.toast_apconfig_get_network_fail));
                                }
                                break;
                        }
                        // Cleared here too, so a failed or unmatched scan is not repeated on the
                        // next run.
                        Is_scan_network = false;
                    }
                    if (Is_config) {
                        switch (iModuleType) {
                            case 1:
                                // EN 英文站点
                                if (!wifiPassword.equals("")) {
                                    Log.d(TAG, "有密码配置");
                                    // formEncode stops characters such as & and = in the SSID or
                                    // key from splitting the form body. For example, "My Net&1" is
                                    // sent as My+Net%261.
                                    Ap_config_data = "sta_ssid=" + formEncode(SSID) + "&sta_sec_mode=WPA2-PSK&sta_psk=" + formEncode(wifiPassword) + "&module_cmd=finish";
                                } else {
                                    Log.d(TAG, "无密码配置");
                                    Ap_config_data = "sta_ssid=" + formEncode(SSID) + "&sta_sec_mode=OPEN&module_cmd=finish";
                                }
                                Recv_Str = GetHttps("http://" + dest_ip + "/finish_success_en.html", Ap_config_data, admin_info, "", "POST", "0");

                                Log.d(TAG, "Constant.WiFiResponseCode: " + Constant.WiFiResponseCode);
                                // 配置界面 404，跳到此页面
                                if (Constant.WiFiResponseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                    Log.d(TAG, "进入404");
                                    Recv_Str = GetHttps("http://" + dest_ip + "/finish_success.html", Ap_config_data, admin_info, "", "POST", "0");
                                }
                                Log.d(TAG, "配置 " + Recv_Str);
                                break;
                            case 2:
                                // CN 中文站点
                                if (wifiPassword.equals("")) {
                                    Ap_config_data = "sta_setting_encry=NONE&sta_setting_auth=OPEN&sta_setting_ssid=" + formEncode(SSID)
                                            + "&sta_setting_auth_sel=OPEN&sta_setting_encry_sel=AES&sta_setting_wpakey=";
                                } else {
                                    Ap_config_data = "sta_setting_encry=AES&sta_setting_auth=WPA2PSK&sta_setting_ssid=" + formEncode(SSID)
                                            + "&sta_setting_auth_sel=WPA2PSK&sta_setting_encry_sel=AES&sta_setting_wpakey=" + formEncode(wifiPassword);
                                }

                                // WifiType "1" makes GetHttps send browser-style headers along
                                // with this Referer.
                                Recv_Str = GetHttps("http://" + dest_ip + "/auto_success_cn.html", Ap_config_data, admin_info, "http://10.10.100.253/status_cn.html", "POST", "1");
                                break;
                        }
                        // Type 1 sent the finish command together with the settings, so success is
                        // reported at once. Type 2 still needs a separate restart POST.
                        if (!Recv_Str.equals("")) {
                            if (!Recv_Str.startsWith("ERROR:")) {
                                switch (iModuleType) {
                                    case 1:
                                        mListener.onSuccess();
                                        break;
                                    case 2:
                                        Ap_config_data = "HF_PROCESS_CMD=RESTART";
                                        Recv_Str = GetHttps("http://" + dest_ip + "/finish_success_cn.html", Ap_config_data, admin_info, "http://10.10.100.253/update_fw_cn.html", "POST", "2");
                                        if (!Recv_Str.equals("")) {
                                            if (!Recv_Str.startsWith("ERROR:")) {
                                                if (isReSet) {
                                                    mListener.onSuccess();
                                                } else {
                                                    mListener.onSuccessForReset();
                                                }
                                            } else {
                                                mListener.onErrorForReset(Recv_Str);
                                            }
                                        } else {
                                            mListener.onErrorForReset(Recv_Str);
                                        }
                                        break;
                                }
                            } else {
                                mListener.onError(Recv_Str);
                            }
                        } else {
                            // Also reached with module type 0, since no request is sent and the
                            // reply stays empty.
                            mListener.onError(mContext.getString(R.string.str_SetFail));
                        }
                        Is_config = false;
                    }
                } else {
                    // Chinese message when the app language contains "zh", English otherwise.
                    if (Constant.curLanguage.contains("zh")) {
                        mListener.onError("请先连接到设备WI-FI!");
                    } else {
                        mListener.onError("Please connect the device WI-FI!");
                    }
                }
            }
        }
    };

    ArrayList<RAKInfo> RAKNodes = new ArrayList<RAKInfo>();

    /**
     * Creates the multicast lock used by device scans from WLANAPI's WifiManager. Call setListener
     * before any start method, because the runnables and start methods call the listener without a
     * null check.
     */
    public APLinkManager(Context context) {
        RAK415Info = new byte[100][100];
        mContext = context;
        listItem = new ArrayList<>();
        mWifiAdmin = new WLANAPI(context);
        lock = mWifiAdmin.getWifiManager().createMulticastLock("UDPwifi");
    }


    public void setListener(APLinkListener listener) {
        this.mListener = listener;
    }

    /*获取设备连接状态*/
    public String getAPstatus() {
        // Must run before start or startForReset, since it sets the module type, destination
        // address and connected flag they rely on. It returns a display string. Wi-Fi being off
        // and an unknown BSSID both leave the connected flag false.
        String ap_status;
        if (!isWiFiOpen()) {
            ap_status = mContext.getString(R.string.toast_apconfig_wifi_is_off);
            Is_connect_rak = false;
        } else {
            // The module type comes from the upper-cased BSSID, whose prefix is compared as fixed
            // text.
            String get_mac = mWifiAdmin.getBSSID().toUpperCase();
            if (get_mac.startsWith("60:C5:A8:")) {
                iModuleType = 1;
                mac = get_mac;
                // The module is reached at the gateway of the access point the phone joined.
                dest_ip = Formatter.formatIpAddress(mWifiAdmin.getGateway());
                Is_connect_rak = true;
                // Also published in Constant and kept in step with Is_connect_rak, except when
                // Wi-Fi is off, where it is left unchanged.
                Constant.getStationWiFi = true;
                ap_status = mContext.getString(R.string.label_apconfig_has_connect) + "  " + mac;
            } else if (get_mac.startsWith("AC:CF") || get_mac.startsWith("F0:FE")) {
                iModuleType = 2;
                mac = get_mac;
                dest_ip = Formatter.formatIpAddress(mWifiAdmin.getGateway());
                Is_connect_rak = true;
                Constant.getStationWiFi = true;
                ap_status = mContext.getString(R.string.label_apconfig_has_connect) + "  " + mac;
            } else {
                ap_status = mContext.getString(R.string.toast_apconfig_no_wifi);
                Is_connect_rak = false;
                Constant.getStationWiFi = false;
            }
        }
        return ap_status;
    }

    public boolean isAPconnected() {
        return Is_connect_rak;
    }

    /*判断手机wifi是否开启*/
    public boolean isWiFiOpen() {
        return mWifiAdmin.Wifi_Is_Open();
    }

    /*启动设备配网*/
    public void start(String username, String userpass, String ssid, String wifiPass, boolean isReSet) {
        // Credentials, target network and flags go into fields read by Config_device, so they are
        // set before the thread starts.
        this.userName = username;
        this.userPassword = userpass;
        this.SSID = ssid;
        this.wifiPassword = wifiPass;
        this.Is_config = true;
        this.isReSet = isReSet;
        // onStart runs on the caller's thread after the worker is launched. Results arrive later
        // from the worker.
        new Thread(Config_device).start();
        mListener.onStart();
    }

    /*启动设备重启*/
    public void startForReset(String username, String userpass, boolean isReSet) {
        this.userName = username;
        this.userPassword = userpass;
        this.isReSet = isReSet;
        new Thread(Reset_device).start();
        mListener.onStartForReset();
    }


    // 扫描附近wifi网络
    public void startScanNetwork(String username, String userpass) {
        this.userName = username;
        this.userPassword = userpass;
        // Clears the previous list before the worker fills it again.
        this.ssids = new ArrayList<>();
        this.Is_scan_network = true;
        new Thread(Config_device).start();
    }

    // 扫描待配网的设备
    public void startScanDevice() {
        // Cleared here because showScanDevices only appends.
        listItem.clear();
        this.Is_scan_device = true;
        new Thread(Config_device).start();
    }

    // 显示扫描到的设备
    private void showScanDevices() {
        // Converts at most 100 reply rows and stops at the first row RAKInfo could not split into
        // three fields, such as a row past the last reply. RAKNodes is emptied afterwards, so
        // index i always names the node just added.
        for (int i = 0; i < 100; i++) {
            RAKNodes.add(new RAKInfo(RAK415Info[i]));
            node = RAKNodes.get(i);
            if (node.Mac == null) break;
            listItem.add(new WiFiModuleItem(node.Mac, node.Ip));
            Log.d(TAG, "showScanDevices: " + node.Ip);
        }
        RAKNodes.clear();
        mListener.onScanDevice(listItem);
    }

    private static String formEncode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch exists only to
            // satisfy the checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends one request and returns the body with line breaks removed, or an empty string if any
     * exception occurs. WifiType "1" and "2" add browser-style headers and the Referer, and "2"
     * also adds Accept-Encoding and Accept-Language. Any other value sends minimal headers and
     * asks the server to close the connection.
     */
    private String GetHttps(final String http, final String body, final String basic,
                            final String referer, String way, String WifiType) {
        Log.i("http=>", http);
        String response = "";
        // Body bytes use the platform charset; callers pass form data that is already URL-encoded.
        byte[] entity = body.getBytes();
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            URL url = new URL(http);
            conn = (HttpURLConnection) url.openConnection();
            if (WifiType.equals("1")) {
                conn.setDoInput(true);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows 98)");
                conn.setRequestProperty("Referer", referer);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Authorization", basic);
                if (way.equals("POST")) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
                } else {
                    conn.setDoOutput(false);
                }
            } else if (WifiType.equals("2")) {
                conn.setDoInput(true);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows 98)");
                conn.setRequestProperty("Referer", referer);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Authorization", basic);
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                conn.setRequestProperty("Accept-Language", "zh-cn");
                if (way.equals("POST")) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
                } else {
                    conn.setDoOutput(false);
                }
            } else {
                conn.setDoInput(true);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("connection", "close");
                conn.setRequestProperty("Authorization", basic);
                if (way.equals("POST")) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
                } else {
                    conn.setDoOutput(false);
                }
            }
            // Connecting waits up to 15 s and each read up to 30 s.
            conn.setRequestMethod(way);
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.connect();

            // For POST, the body is written after connect and before the status is read.
            if (way.equals("POST")) {
                //发送请求参数
                OutputStream outStream = conn.getOutputStream();
                outStream.write(entity);
                outStream.flush();
                outStream.close();
            }
            // 返回码
            Constant.WiFiResponseCode = conn.getResponseCode();

            // The status stored just above stays available to callers even when getInputStream
            // throws, as it does for error statuses such as 404. In that case the returned body is
            // empty.
            InputStream inputs = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(inputs));
            String lines;
            response = "";
            // Lines are joined without separators, so the SSID parser sees one continuous string.
            while ((lines = br.readLine()) != null) {
                response += lines;
            }
            Log.i("Response=>", response);
        } catch (Exception e) {
            // Failures are only logged; callers see them as an empty return value.
            Log.e("", e.toString());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

}
