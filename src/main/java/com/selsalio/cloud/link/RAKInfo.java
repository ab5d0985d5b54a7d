/*
 * Parses one scan-reply row of at least 100 bytes, read up to its first zero byte, into Ip, Mac
 * and SN.
 */
package com.selsalio.cloud.link;

public class RAKInfo {
    public String Ip;
    public String Mac;
    public String SN;
    private static final int BeaconSize = 100;


    public RAKInfo(byte[] beacon) {
        if (beacon.length >= BeaconSize) {
            // 数据以 '\0' 结尾，格式为 Ip,Mac,SN
            int i = 0;
            while (i < beacon.length) {
                if (beacon[i] == '\0') {
                    break;
                }
                i++;
            }
            String[] recvInfo = new String(beacon, 0, i).split(",");
            // The fields stay null unless the row has three parts. showScanDevices treats a null
            // Mac as the end of the list.
            if ((recvInfo != null) && (recvInfo.length >= 3)) {
                Ip = recvInfo[0];
                Mac = recvInfo[1];
                SN = recvInfo[2];
            }
        }
    }
}
