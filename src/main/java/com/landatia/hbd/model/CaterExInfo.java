/*
 * Serializable bundle of the extra choices attached to a catering booking: invoice type and title,
 * party size, messages, and the chosen table, payment type and address, each as an ID and
 * display-name pair, plus room_time. All values are strings with plain accessors and no
 * validation.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class CaterExInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
	 * changing the value makes older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String invoicesType;
	private String invoicesInfo;// 发票抬头
	/**
	 * Party size is kept as text, so callers parse it and must handle empty or non-numeric values.
	 */
	private String bookPeopleNumber;// 预定人数
	private String messageSelf;// 留言
	private String messageSelect;// 留言选择
	/**
	 * Each ID field and its name field are set separately and nothing keeps them in step, so
	 * update both together.
	 */
	private String tableId;
	private String tableName;
	private String payTypeId;
	private String payTypeName;
	private String addressId;
	private String addressName;
	private String room_time;

	public String getRoom_time() {
		return room_time;
	}

	public void setRoom_time(String room_time) {
		this.room_time = room_time;
	}

	public String getInvoicesType() {
		return invoicesType;
	}

	public void setInvoicesType(String invoicesType) {
		this.invoicesType = invoicesType;
	}

	public String getInvoicesInfo() {
		return invoicesInfo;
	}

	public void setInvoicesInfo(String invoicesInfo) {
		this.invoicesInfo = invoicesInfo;
	}

	public String getBookPeopleNumber() {
		return bookPeopleNumber;
	}

	public void setBookPeopleNumber(String bookPeopleNumber) {
		this.bookPeopleNumber = bookPeopleNumber;
	}

	public String getMessageSelf() {
		return messageSelf;
	}

	public void setMessageSelf(String messageSelf) {
		this.messageSelf = messageSelf;
	}

	public String getMessageSelect() {
		return messageSelect;
	}

	public void setMessageSelect(String messageSelect) {
		this.messageSelect = messageSelect;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPayTypeId() {
		return payTypeId;
	}

	public void setPayTypeId(String payTypeId) {
		this.payTypeId = payTypeId;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	@Override
	public String toString() {
		// The pay type fields are printed under the labels payId and payName, and room_time is not
		// printed.
		return "CaterExInfo [invoicesType=" + invoicesType + ", invoicesInfo="
				+ invoicesInfo + ", bookPeopleNumber=" + bookPeopleNumber
				+ ", messageSelf=" + messageSelf + ", messageSelect="
				+ messageSelect + ", tableId=" + tableId + ", tableName="
				+ tableName + ", payId=" + payTypeId + ", payName="
				+ payTypeName + ", addressId=" + addressId + ", addressName="
				+ addressName + "]";
	}

}
