/*
 * Wrapper holding a list of PayBillOrder summaries; the list is null until set.
 */
package com.landatia.hbd.model;

import java.util.List;

public class PayBillOrderList {

	private List<PayBillOrder> list;

	public List<PayBillOrder> getList() {
		return list;
	}

	public void setList(List<PayBillOrder> list) {
		this.list = list;
	}

}
