package com.selsalio.common;

import com.selsalio.cloud.link.RAKInfo;

/**
 * A WiFi module that answered the discovery broadcast: the reply's ip, mac and id as RAKInfo reads
 * them, and whether it answered the latest broadcast.
 */
public class Module extends RAKInfo {
    private boolean online;

    /**
     * @param reply the reply text "ip,mac,id", ended by NUL, in a buffer of at least 100 bytes
     */
    public Module(byte[] reply) {
        super(reply);
    }

    public String getIp() {
        return Ip;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
