/*
 * Finds modules on the local network by UDP broadcast and collects their replies as fixed-size
 * byte rows. Scan binds local port 55556 and starts a Timer that sends the search message to the
 * given address every 200 ms. Meanwhile the calling thread blocks receiving replies until the
 * timer task sets timeout. All state is static and reset at the start of each Scan.
 */
package com.selsalio.cloud.link;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class RAK415_Scan_Config {
    private static int searchdesport = 48899;
    private static int searchsrcport = 55556;
    private static DatagramSocket udp_socket = null;
    private static byte[] Boardcast;
    private static String Boardcast_msg = "WIFIKIT-214028-READ";
    private static DatagramPacket BoardCast_data;
    private static DatagramPacket RecvPacket;
    private static Timer timer = null;
    private static TimerTask task;
    private static int count;
    private static int line = 0;
    private static byte[] RecvBuf;
    private static byte[] empty = {};
    private static boolean timeout = false;

    private static int datalength = 100;

    public static byte[][] Rak415Info;

    public static byte[][] Scan(final String IP) {
        if (IP != null) {
            Rak415Info = new byte[100][datalength];
            count = 0;
            line = 0;
            timeout = false;
            Boardcast = Boardcast_msg.getBytes();
            BoardCast_data = new DatagramPacket(Boardcast, Boardcast.length);
            try {
                // Binding a fixed local port fails while that port is still in use. The exception
                // path then returns the freshly zeroed rows, which read as no devices.
                udp_socket = new DatagramSocket(searchsrcport);
                udp_socket.setSoTimeout(1000);
                BoardCast_data.setAddress(InetAddress.getByName(IP));
                BoardCast_data.setPort(searchdesport);
                if (timer == null) {
                    timer = new Timer();
                    task = new TimerTask() {
                        public void run() {
                            try {
                                // Ticks with count 0 to 4 send the message, five sends in all. The
                                // tick that brings count to 7, about 1.2 s after the start, sets
                                // timeout and cancels the timer, so the next Scan creates a new
                                // one.
                                if ((IP != null) && (count < 5) && (BoardCast_data != null)) {
                                    udp_socket.send(BoardCast_data);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            count++;
                            if (count == 7) {
                                timeout = true;
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    task.cancel();
                                    task = null;
                                }
                                count = 0;
                            }

                        }
                    };
                    timer.schedule(task, 0, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Rak415Info;
            }
            RecvBuf = new byte[datalength];
            RecvPacket = new DatagramPacket(RecvBuf, RecvBuf.length);
            // The loop also ends when no reply arrives for 1 s, because the receive timeout throws
            // an IOException, or on any other exception.
            while (!timeout) {
                try {
                    RecvPacket.setLength(RecvBuf.length);
                    udp_socket.receive(RecvPacket);
                    // Zeroes the bytes past this packet, so a shorter reply does not carry bytes
                    // left over from a longer earlier one.
                    Arrays.fill(RecvBuf, RecvPacket.getLength(), RecvBuf.length, (byte) 0);
                    String[] recvData = (new String(RecvBuf)).split(",");
                    boolean mac = false;
                    // A reply is stored only if its third comma-separated field matches no stored
                    // row. A reply with fewer than three fields throws here, which ends the loop.
                    for (int i = 0; i < line; i++) {
                        String[] mac_recv = (new String(Rak415Info[i])).split(",");
                        if (mac_recv[2].equals(recvData[2])) {
                            mac = true;
                        }
                    }
                    if (!mac) {
                        for (int k = 0; k < datalength; k++)
                            Rak415Info[line][k] = RecvBuf[k];
                        line++;
                    }
                    if (line == 0) {
                        for (int k = 0; k < datalength; k++)
                            Rak415Info[0][k] = RecvBuf[k];
                        line++;
                    }
                } catch (IOException e) {
                    break;
                } catch (Exception e) {
                    break;
                }
            }
            udp_socket.close();
        }
        return Rak415Info;
    }
}
