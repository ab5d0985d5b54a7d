package com.selsalio.bean;

/**
 * A WiFi network offered for the module to join, by SSID.
 */
public class WIFiItem {
    private String SSID;

    public WIFiItem(String ssid) {
        this.SSID = ssid;
    }

    public String getSSID() {
        return SSID;
    }

    @Override
    public String toString() {
        return "WIFiItem{SSID='" + SSID + "'}";
    }
}
