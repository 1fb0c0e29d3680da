/*
 * Read-only result of generating an order: a success flag and message, the order id and tn
 * strings, a food_state flag, and two lists of CommodityResponse. getResult_list and
 * getFood_result_list return the stored lists themselves, so callers share them.
 */
package com.landatia.hbd.model;

import java.util.List;

public class GenerateOrderResponse {
	private boolean result;
	private String order_id;
	private String tn;
	private String message;
	private boolean food_state;
	private List<CommodityResponse> result_list;
	private List<CommodityResponse> food_result_list;

	public boolean isResult() {
		return result;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getTn() {
		return tn;
	}

	public String getMessage() {
		return message;
	}

	public boolean isFood_state() {
		return food_state;
	}

	public List<CommodityResponse> getResult_list() {
		return result_list;
	}

	public List<CommodityResponse> getFood_result_list() {
		return food_result_list;
	}
}
