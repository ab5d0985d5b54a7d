/*
 * Opens a UDP link to a given server IP, reads a device serial number (SN) from it, and reports
 * results over EventBus. startCoollect stores the IP, opens the shared UdpUnicast on local port
 * 8899 and calls GetIDInfo. GetIDInfo sends a 0x0e request, expects a 0x0f reply and takes the SN
 * from the payload. If that fails, a failure counter in Constant picks either a retry event or a
 * timeout event. If it succeeds, a 0x08 request follows, and a 0x09 reply is posted as side-menu
 * data. Every send goes through sendForData under MainApplication.dclock; the hex helpers only
 * format bytes for logs.
 */
package com.selsalio.common;

import android.content.Context;
import android.util.Log;

import com.selsalio.EzManage.MainApplication;

import java.text.SimpleDateFormat;

import org.simple.eventbus.EventBus;

/**
 * 侧滑采集数据工具类
 */
public class SimpleDataCollectUtil
{
	// 日志标签
	private static final String TAG = "SimpleDataCollectUtil";

	// SimpleDataCollectUtil单例
	private static SimpleDataCollectUtil sdcu = new SimpleDataCollectUtil();
	// 时间转换格式化<yy-MM-dd HH:mm:ss:ms>
	private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss:ms");
	// DataCollectUtil对象
	private static DataCollectUtil dcUtil = new DataCollectUtil();
	private static Context context = null;
	// 连接服务器IP
	private static String IP = "";
	// UDP连接管理
	private static UdpUnicast udp = new UdpUnicast();


	
	/**
	 * 开始采集 ，用来配置连接服务器
	 */
	public static void startCoollect(Context cont, String mIP)
	{
		// These are static fields, so each call replaces the previous target; GetIDInfo later
		// reads IP to record the first server that answered.
		context = cont;
		IP = mIP;

		Log.d(TAG, "start");
		// The endpoint is reconfigured and reopened on every call, before any packet is sent.
		udp.setIp(IP);
		udp.setLocalPort(8899);
		udp.open();

		//采集一次SN，失败的话则通过EventBus发送消息
		try
		{
			//等于true的话则不发送
			if(!GetIDInfo()){
				// The counter lives in Constant and is not reset here, so it counts failures
				// across calls; once it reaches 6, a timeout event is posted instead of a
				// recollect request.
				Constant.searchFailCount++;
				Log.d(TAG, "getSNfail: " + Constant.searchFailCount);
				if(Constant.searchFailCount >= 6){
					EventBus.getDefault().post("SearchTimeOut", "searchTimeOut");
				}else{
					EventBus.getDefault().post("SN--recollect", "reCollect");
				}
			}else{
				// 再采集一次运行数据，交给侧滑栏
				byte[] data = getDataPackage();
				// Run data is posted only when the reply type is 0x09 and saving reports success.
				if(DataCollectUtil.checkPackageType(data) == 0x09 && saveInventerData(data)){
					EventBus.getDefault().post(data, "sidemenuData");
				}
			}
			
		}
		catch(Exception e){
			// Exceptions are printed and swallowed, so the caller gets no failure signal.
			e.printStackTrace();
		}
	}


	/*
	 * 解析数据包内容并保存
	 */
	private static boolean saveInventerData(byte[] cmdbyte) throws Exception
	{
		byte[] dataData = DataCollectUtil.fetchData(cmdbyte);
		return saveData(dataData);
	}

	/*
	 * 获取SN信息
	 */
	public static boolean GetIDInfo(){
		int pkgType = 0;
		boolean isCBISS = true;
		try{
			byte[] in = DataCollectUtil.buildPackage(0x0e);//组包
			byte[] out = sendForData(in);
			Log.d(TAG, "udp.send(in)---end222: "+Constant.search_SN);
			pkgType = DataCollectUtil.checkPackageType(out);
			Log.d("侧滑数据加和校验 ====", "pkgType="+pkgType+"??????15");
			if (pkgType == 0x0f)
			{
				//有收到包，则得到包对应的数据内容
				byte[] InfoData = DataCollectUtil.fetchData(out);
				Log.d("解析接收侧滑数据 ====", "DATA：" + toHexString1(InfoData));
				if (InfoData!=null){
					byte[] SnByte = new byte[16];
					// The SN is bytes 31 to 46 of the payload, decoded with the platform default
					// charset; a payload shorter than 47 bytes throws, and the catch below turns
					// that into false.
					System.arraycopy(InfoData, 31, SnByte, 0, 16);
					Constant.search_SN=new String(SnByte);
					Log.d(TAG, "SN: "+ Constant.search_SN);
					// Only the first successful read records IP as FIRST_TCP_SERVER_IP; the flag
					// stops later reads from overwriting it.
					if (!Constant.isFristCollectSusscess){
							Constant.FIRST_TCP_SERVER_IP = IP;
							Constant.isFristCollectSusscess = true;
							Log.d("SN 0321==++", "------第一次接收到"+ Constant.search_SN+"----暂停------");
						}
					Log.d("SN 0321==++", "------------"+Constant.search_SN+"----------");

					EventBus.getDefault().post(InfoData, "sidemenuSN");
					}
					else{
						isCBISS = false;
					}

			}else{
				isCBISS = false;
			}
		}catch(Exception e){
			Log.e(TAG, e.toString());
			isCBISS = false;
		}
		
		return isCBISS;
	}


	/**
	 * Returns the text "null" for a null array; otherwise each byte becomes two lowercase hex
	 * digits plus a space, so {0x0A, 0xFF} gives "0a ff ".
	 */
	private static String toHexString1(byte[] b)
	{
		String returnValue = "null";
		if (b == null)
		{
			return returnValue;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++)
		{
			sb.append(toHexString1(b[i]) + " ");
		}
		returnValue = sb.toString();
		return returnValue;
	}


	public static String toHexString1(byte b)
	{
		// Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff".
		String s = Integer.toHexString(b & 0xFF);
		if (s.length() == 1)
		{
			return "0" + s;
		}
		else
		{
			return s;
		}
	}


	/**
	 * 发送UDP命令，并获取返回的数据
	 * @param byte[] cmd 发送的命令 	
	 * @return byte[] UDP返回数据
	 * @throws Exception
	 */
	public static byte[] sendForData(byte[] cmd) throws Exception
	{
		byte[] out = null;
		// Holding dclock keeps sends on the shared udp object from interleaving with other code
		// that takes the same lock.
		synchronized (MainApplication.dclock)
		{
			Log.d("侧滑SEND DATA 0321==++","IP："+IP +toHexString1(cmd));	
			out = udp.send(cmd);//交给udp.send()，发送数据到侧滑.
			Log.d("侧滑RECE DATA 0321==++", toHexString1(out));
			return out;
		}
	}



	public static String toByteString(byte[] b)
	{
		String returnValue = "null";
		if (b != null)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < b.length; i++)
			{
				// Bytes are written as signed decimals, so 0xFF appears as "-1 ".
				sb.append(b[i] + " ");
			}
			returnValue = sb.toString();
		}
		return returnValue;
	}


	public static String toHexString(byte[] b)
	{
		StringBuffer sb = new StringBuffer();
		// Unlike toHexString1, this has no null check, so the array must be non-null.
		for (int i = 0; i < b.length; i++)
		{
			sb.append(toHexString(b[i]) + " ");
		}
		return sb.toString();
	}


	public static String toHexString(byte b)
	{
		String s = Integer.toHexString(b & 0xFF);
		if (s.length() == 1)
		{
			return "0" + s;
		}
		else
		{
			return s;
		}
	}


	/**
	 * 获取协议数据包
	 * 
	 * @return 协议数据包
	 * @throws Exception
	 */
	private static byte[] getDataPackage() throws Exception
	{
		// The locks are taken in the order sendlock, then dclock inside sendForData.
		synchronized (MainApplication.sendlock)
		{
			return sendForData(DataCollectUtil.buildPackage(0x08));
		}
	}


	/**
	 * 保存数据，当前直接返回true
	 * 
	 * @param data
	 *            数据
	 * @throws Exception
	 */
	private static boolean saveData(byte[] data) throws Exception
	{
		return true;
	}
}
