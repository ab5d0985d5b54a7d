package com.selsalio.common;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * UDP link to one inverter's WiFi module: each command goes to ip:8899 as one datagram, and the
 * first datagram that comes back is its reply.
 */
public class UdpUnicast
{
	private static final String TAG = "UdpUnicast";
	// 模块的数据端口
	private static final int REMOTE_PORT = 8899;
	// 等待回应的时间（毫秒）
	private static final int TIMEOUT = 1500;

	private String ip = "";
	// 0: any free local port
	private int localPort = 0;
	private DatagramSocket socket;

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public void setLocalPort(int localPort)
	{
		this.localPort = localPort;
	}

	/**
	 * Binds the local port, closing the socket opened before. The address is reusable, so the
	 * port can be bound again at once and beside a socket of another local address.
	 */
	public synchronized boolean open()
	{
		close();
		try
		{
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(localPort));
			socket.setSoTimeout(TIMEOUT);
			return true;
		}
		catch (IOException e)
		{
			Log.e(TAG, "open " + localPort + ": " + e);
			close();
			return false;
		}
	}

	public synchronized void close()
	{
		if (socket != null)
		{
			socket.close();
			socket = null;
		}
	}

	/**
	 * Sends the command and returns the reply, or null when none came in time.
	 */
	public synchronized byte[] send(byte[] cmd) throws IOException
	{
		if (socket == null && !open())
		{
			return null;
		}
		socket.send(new DatagramPacket(cmd, cmd.length, InetAddress.getByName(ip), REMOTE_PORT));
		DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
		try
		{
			socket.receive(reply);
		}
		catch (SocketTimeoutException e)
		{
			return null;
		}
		return Arrays.copyOf(reply.getData(), reply.getLength());
	}
}
