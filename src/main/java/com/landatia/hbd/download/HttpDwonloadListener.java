/*
 * Receives a download's size, byte progress, completion and error code.
 */
package com.landatia.hbd.download;

public interface HttpDwonloadListener {

	public void onInit(int fileSize);

	public void onDownload(int compeleteSize);

	public void onComplete();

	public void onError(int error);

}
