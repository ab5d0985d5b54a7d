package com.selsalio.cloud.link;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's WiFi state for the AP link: whether WiFi is on, the BSSID of the access point it is
 * connected to, and the DHCP lease (gateway and netmask) it got there.
 */
public class WLANAPI {
    private final WifiManager mWifiManager;
    public DhcpInfo mDhcpInfo;

    public WLANAPI(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mDhcpInfo = mWifiManager.getDhcpInfo();
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public boolean Wifi_Is_Open() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * @return the connected access point's BSSID, or "" when there is none
     */
    public String getBSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    /**
     * Reads the DHCP lease again and returns its gateway address (an int as in DhcpInfo).
     */
    public int getGateway() {
        mDhcpInfo = mWifiManager.getDhcpInfo();
        return mDhcpInfo.gateway;
    }
}
