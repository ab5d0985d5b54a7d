package com.selsalio.entity;

/**
 * A WiFi module found by the AP link scan: its MAC and IP address.
 */
public class WiFiModuleItem {
    private String mac;
    private String ip;

    public WiFiModuleItem(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}
