package com.selsalio.entity;

/**
 * One inverter in the side menu: its SN, name and IP, whether it answers, and the last replies
 * received from it (live data frame and ID info).
 */
public class InverterItem {
    private boolean online;
    private String sn;
    private String name;
    private String ip;
    private byte[] data;
    private byte[] infoData;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getInfoData() {
        return infoData;
    }

    public void setInfoData(byte[] infoData) {
        this.infoData = infoData;
    }
}
