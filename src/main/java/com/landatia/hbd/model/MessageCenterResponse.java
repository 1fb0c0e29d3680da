/*
 * Mutable record of one message: a numeric ID plus title, content, url, send_time, msg_type and
 * knownstate strings.
 */
package com.landatia.hbd.model;

public class MessageCenterResponse {
	private int ID;
	private String title;
	private String content;
	private String url;
	private String send_time;
	private String msg_type;
	/**
	 * knownstate is held as a string here, while OrderCount and OrderResponse hold a field of the
	 * same name as an int.
	 */
	private String knownstate;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getKnownstate() {
		return knownstate;
	}

	public void setKnownstate(String knownstate) {
		this.knownstate = knownstate;
	}
}
