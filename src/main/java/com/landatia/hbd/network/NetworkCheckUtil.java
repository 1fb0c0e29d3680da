/*
 * Asks the Wi-Fi gateway for an address over a short TCP exchange and reports the outcome to a
 * listener. checkNetwork runs the exchange on a new thread, wrapped by app broadcasts with state
 * true and then false, and posts the result to mHandle. mHandle calls the listener with status 1
 * and null, or status 2 and an http URL. The listener is read only when the message is handled,
 * and a null listener drops the result.
 */
package com.landatia.hbd.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.landatia.library.utils.IOUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetworkCheckUtil {
	private static final int PORT = 9998;
	/**
	 * Serves as both the connect timeout and the read timeout, in milliseconds, so an unresponsive
	 * gateway fails after about a second at either stage.
	 */
	private static final int REQUEST_TIMI_OUT_TIME = 1000;
	
	public static final int HANDLER_SEND_FAILD = 1;
	public static final int HANDLER_SEND_SUCCESS = 2;
	
	private Context mContext;
	private OnNetworkCheckListener listener;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this object and
	 * throws if that thread has no Looper. Listener callbacks run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandle = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SEND_FAILD:
				if(listener != null){
					listener.onReceive(HANDLER_SEND_FAILD, null);
				}
				break;

			case HANDLER_SEND_SUCCESS:
				if(listener != null){
					String ip = String.valueOf(msg.obj);
					listener.onReceive(HANDLER_SEND_SUCCESS, ip);
				}
				break;
			}
		}
		
	};
	
	public NetworkCheckUtil(Context context){
		mContext = context;
	}
	
	private String getDynamicGatewayIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// The DHCP gateway is held as an int, and formatIpAddress turns it into dotted IPv4 text
		// to use as the socket host.
		String dynamicGatewayIp = Formatter.formatIpAddress(dhcpInfo.gateway);
		return dynamicGatewayIp;
	}
	
	public void checkNetwork(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket client = null;
				BufferedWriter bufwr = null;
				InputStream is = null;
				try {
					sendBroadcast(mContext, true);
					String sendContent = "GET_IP";
					String host = getDynamicGatewayIp(mContext);
					client = new Socket();
					SocketAddress remoteAddr = new InetSocketAddress(host, PORT);
					client.connect(remoteAddr, REQUEST_TIMI_OUT_TIME);
					client.setSoTimeout(REQUEST_TIMI_OUT_TIME);
					
					bufwr = new BufferedWriter(new OutputStreamWriter(client.getOutputStream(),"utf-8"));
					bufwr.write(sendContent);
					bufwr.newLine();
					// The flush pushes the request line onto the socket before the blocking read
					// below.
					bufwr.flush();
					is = client.getInputStream();
					byte[] buf = new byte[1024]; 
					// A single read of up to 1024 bytes is taken as the whole reply. If the
					// gateway closes without sending, read returns -1 and the String constructor
					// throws, which the catch reports as a failure.
					int len = is.read(buf);
					String backStr = new String(buf, 0, len, "utf-8");
					bufwr.close();
					// the reply carries a 12-character prefix before the address
					if(backStr.length() > 12){
						String ip = backStr.substring(12);
						if (!TextUtils.isEmpty(ip)) {
							Message msg = Message.obtain();
							msg.what = HANDLER_SEND_SUCCESS;
							msg.obj = "http://" + ip + "/";
							mHandle.sendMessage(msg);
						}else{
							mHandle.sendEmptyMessage(HANDLER_SEND_FAILD);
						}
					}else{
						mHandle.sendEmptyMessage(HANDLER_SEND_FAILD);
					}
				} catch (Exception e) {
					// Any exception, including connect or read timeouts, ends as a status 1
					// message.
					mHandle.sendEmptyMessage(HANDLER_SEND_FAILD);
				} finally {
					if(client != null){
						try {
							client.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					IOUtil.closeSilently(bufwr);
					IOUtil.closeSilently(is);
					// Sending this in finally makes the false broadcast follow the true one on
					// every path.
					sendBroadcast(mContext, false);
				}
			} 
		}).start();
	}
	
	private void sendBroadcast(Context context, Boolean show) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
			Intent intent=new Intent(); 
			intent.setAction(packageInfo.packageName + ".broadcast");
			// Receivers of the package name plus .broadcast action get this intent extra and a
			// boolean state, true before the check and false after it.
			intent.putExtra("intent", 36864);
			intent.putExtra("state", show);
			context.sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	}
	
	public void setListener(OnNetworkCheckListener onCheckListener){
		listener = onCheckListener;
	}
	
	public interface OnNetworkCheckListener {
		/**
		 * @param status 1：连接失败   2：连接成功
		 * @param ip 返回的ip 连接失败为null
		 */
		public void onReceive(int status,String ip);
	}
}
