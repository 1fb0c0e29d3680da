/*
 * Downloads one URL to a file on external storage using a shared pool of five threads, and reports
 * back through a Handler to a listener. sendDownloadRequest stores the URL, folder and file name
 * on the instance and queues a DownloadRequst. That task checks the network, the card and free
 * space, then streams the response to disk, posting init, progress, completion or error codes.
 * handleMessage turns each code into the matching listener call on the Handler's thread. Messages
 * that arrive while no listener is set are dropped.
 */
package com.landatia.hbd.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landatia.library.utils.NetworkUtils;
import com.landatia.library.utils.SDCardUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadUtils {

	private static final String TAG = HttpDownloadUtils.class.getSimpleName();

	/** 网络异常 **/
	public final static int FAILD_HTTP_NETWORK_NOT_EXISTS = -1;
	/** SDCARD不存在 **/
	public final static int FAILD_SDCARD_NOT_EXISTS = -2;
	/** SDCARD存在，但是空间不足 **/
	public final static int FAILD_SDCARD_NOT_VOLUME = -3;

	/** 文件下载完成 **/
	public final static int DOWNLOAD_COMPELETE = 1;
	/** 文件下载失败 **/
	public final static int FAILD_DOWNLOAD_ERROR = 2;
	/** 文件下载初始化成功,准备开始 **/
	public final static int DOWNLOAD_INIT_OK = 3;
	/** 文件下载中 **/
	public final static int DOWNLOAD_UNDERWAY = 4;

	/**
	 * The pool is static, so at most five downloads run at once across all instances; further
	 * requests wait in its queue.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	private static HttpDownloadUtils mFileDownloadUtils;
	private String url;
	private String saveFilePath;
	private String fileName;
	private long fileSize;
	private long compeleteSize;
	private Context mContext;
	private HttpDwonloadListener listener;

	private HttpDownloadUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * Each call builds a new instance and overwrites the static field, so each caller gets its own
	 * Handler and state. Call this on a thread with a Looper, because the Handler is created with
	 * the instance.
	 */
	public static HttpDownloadUtils getInstance(Context mContext) {
		mFileDownloadUtils = new HttpDownloadUtils(mContext);
		return mFileDownloadUtils;
	}

	/**
	 * The task reads these fields when it runs, not when it is queued, so use one instance per
	 * download. A second call before the first task starts would redirect that task.
	 */
	public void sendDownloadRequest(String downloadUrl, String filePath, String fileName) {
		this.url = downloadUrl;
		this.saveFilePath = filePath;
		this.fileName = fileName;
		executorService.submit(new DownloadRequst());
	}


	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper, and
	 * every listener callback runs on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case DOWNLOAD_COMPELETE:
				if(listener != null)
					listener.onComplete();
				break;
			case DOWNLOAD_INIT_OK:
				// Size and progress travel as strings and are parsed back; -1 marks an unknown
				// length or a value that does not fit in an int.
				int fileSize = parseInt(msg.obj.toString(), -1);
				if(listener!=null)
				    listener.onInit(fileSize);
				break;
			case DOWNLOAD_UNDERWAY:
				int compeleteSize = parseInt(msg.obj.toString(), -1);
				if(listener!=null)
					listener.onDownload(compeleteSize);
				break;
			case FAILD_HTTP_NETWORK_NOT_EXISTS:
			case FAILD_SDCARD_NOT_EXISTS:
			case FAILD_SDCARD_NOT_VOLUME:
			case FAILD_DOWNLOAD_ERROR:
				if(listener!=null)
					listener.onError(what);
				break;
			}
		}
	};

	private void sendMessage(int what, Object obj) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Extends Thread but is only submitted to the executor, so run executes on a pool thread.
	 */
	private class DownloadRequst extends Thread {

		@Override
		public void run() {
			BufferedOutputStream bos = null;
			InputStream is = null;

			try {

				// Only a result of -1 from the network check aborts; any other value falls
				// through.
				switch (NetworkUtils.checkNet(mContext)) { // 网络监测
				case -1:
					sendMessage(FAILD_HTTP_NETWORK_NOT_EXISTS, null);
					return;
				}

				if(!SDCardUtil.isSDCardAvaiable(mContext)) { // 数据卡监测
					sendMessage(FAILD_SDCARD_NOT_EXISTS, null);
					return;
				}

				if (SDCardUtil.getSDFreeSize() < 10) { // 数据卡容量监测
					sendMessage(FAILD_SDCARD_NOT_VOLUME, null);
					return;
				}

				// saveFilePath is appended directly, so it is expected to end with a separator.
				// That way tempFile's string path equals saveFile's path, and the old file is the
				// one deleted.
				String sdCardFlielPath = SDCardUtil.getSDCardPath(mContext)
						+ HttpDownloadUtils.this.saveFilePath;
				File saveFilePath = new File(sdCardFlielPath);
				if (!saveFilePath.exists()) {
					saveFilePath.mkdirs();
				}

				File tempFile = new File(sdCardFlielPath + HttpDownloadUtils.this.fileName);
				if (tempFile.exists()) { // 如同名文件存在则删除
					tempFile.delete();
				}

				File saveFile = new File(sdCardFlielPath, HttpDownloadUtils.this.fileName);

				Log.d(TAG, " download request url :" + HttpDownloadUtils.this.url);
				Log.d(TAG, " file download save path:" + sdCardFlielPath);
				Log.d(TAG, " Download Save fileName = " + HttpDownloadUtils.this.fileName);

				URL url = new URL(HttpDownloadUtils.this.url);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
				urlConnection.setConnectTimeout(60 * 1000);
				urlConnection.setDefaultUseCaches(false);
				// Returns -1 when the server sends no length; this call also opens the connection.
				fileSize = urlConnection.getContentLength();
				sendMessage(DOWNLOAD_INIT_OK, String.valueOf(fileSize));

			
				
				is = urlConnection.getInputStream();
				bos = new BufferedOutputStream(new FileOutputStream(saveFile));
				int len = 0;
				byte[] buff = new byte[1024];
				Log.d(TAG, "Start download ");
				// Each read yields at most 1024 bytes, and one progress message is posted per
				// read. For example, a 3000-byte body read in full chunks reports 1024, then 2048,
				// then 3000.
				while ((len = is.read(buff)) != -1) {
					bos.write(buff, 0, len);
					// compeleteSize is never reset, so on a reused instance it keeps counting on
					// from the previous download's total.
					compeleteSize = compeleteSize + len;
					sendMessage(DOWNLOAD_UNDERWAY,	String.valueOf(compeleteSize));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Method.downloadTast error:" + e.toString());
				sendMessage(FAILD_DOWNLOAD_ERROR, null);
				return;
			} finally {
				// bos is flushed before closing so buffered bytes reach the file. If closing
				// fails, this return skips DOWNLOAD_COMPELETE, and after an earlier error a second
				// error message is posted.
				try {
					if (is != null)
						is.close();
					if (bos != null) {
						bos.flush();
						bos.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "Method.downloadTast error:" + e.toString());
					sendMessage(FAILD_DOWNLOAD_ERROR, null);
					return;
				}

			}

			Log.d(TAG, "Download Scuccess");
			sendMessage(DOWNLOAD_COMPELETE, null);
		}

	}
	

	public void setListener(HttpDwonloadListener listener) {
		this.listener = listener;
	}
	
	
	/**
	 * Any parse failure returns defaultValue; for example, "2147483648" overflows an int and gives
	 * the default.
	 */
	private static int parseInt(String length, int defaultValue) {
		int len;
			try {
				len = Integer.parseInt(length);
			} catch (Exception e) {
				len = defaultValue;
			}
			
		return len;
	}
}
