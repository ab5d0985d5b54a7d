package com.selsalio.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the inverters' WiFi modules: send() broadcasts the discovery datagram Constant.BroadcastCmd
 * to port Constant.UDP_PORT, collects the replies that come back within a short window and hands
 * them to onReceived. Call open() first and close() when done; send() blocks for the window, so
 * run it off the main thread.
 * <p>
 * The datagram goes to the broadcast address, or to the address in the JVM system property
 * {@value #DEVICE_IP_PROPERTY} when it is set.
 */
public abstract class UdpBroadcast {
    public static final String DEVICE_IP_PROPERTY = "ezmanage.device.ip";
    private static final String BROADCAST_ADDRESS = "255.255.255.255";
    private static final int REPLY_WINDOW_MS = 1000;
    private static final int REPLY_BUFFER_SIZE = 256;

    private DatagramSocket socket;

    public abstract void onReceived(List<DatagramPacket> packets);

    public void open() throws IOException {
        close();
        socket = new DatagramSocket();
        socket.setBroadcast(true);
    }

    public void send() throws IOException {
        byte[] cmd = Constant.BroadcastCmd.getBytes(Charset.forName("US-ASCII"));
        InetAddress target = InetAddress.getByName(System.getProperty(DEVICE_IP_PROPERTY, BROADCAST_ADDRESS));
        socket.send(new DatagramPacket(cmd, cmd.length, target, Constant.UDP_PORT));

        List<DatagramPacket> replies = new ArrayList<DatagramPacket>();
        long end = System.currentTimeMillis() + REPLY_WINDOW_MS;
        long left;
        while ((left = end - System.currentTimeMillis()) > 0) {
            socket.setSoTimeout((int) left);
            DatagramPacket reply = new DatagramPacket(new byte[REPLY_BUFFER_SIZE], REPLY_BUFFER_SIZE);
            try {
                socket.receive(reply);
            } catch (SocketTimeoutException e) {
                break;
            }
            replies.add(reply);
        }
        onReceived(replies);
    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
