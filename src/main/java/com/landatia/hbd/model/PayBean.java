/*
 * Holds one payment option (id, display name, default flag) and maps the numeric payment-method
 * codes to display labels through a static lookup that needs no instance.
 */
package com.landatia.hbd.model;

public class PayBean {

	/**
	 * The codes run 0 to 7 in consecutive order. getPayName switches on these values, so a new
	 * code needs a case there as well.
	 */
	public static final int PAY_METHOD_DEFAULT_PAYMENT = 0;
	public static final int PAY_METHOD_CASH_ON_DELIVERY = 1;
	public static final int PAY_METHOD_YINLIAN_PAYMENT = 2;
	public static final int PAYT_METHOD_CARD = 3;
	public static final int PAY_METHOD_CASH_PAYMENT = 4;
	public static final int PAY_METHOD_ZHIFUBAO_PAYMENT = 5;
	public static final int PAY_METHOD_WEIXIN_PAYMENT = 6;
	public static final int PAY_METHOD_BDWALLET_PAYMENT = 7;

	private int type_id;
	private String type_name;
	private int is_default;

	/**
	 * Returns the label for a method code. Code 0 gives an empty string rather than null. Any code
	 * outside 0 to 7, such as -1 or 8, falls through to default and gets the same label as
	 * PAY_METHOD_CASH_PAYMENT (4).
	 */
	public static String getPayName(int payType) {
		String payName = null;
		switch (payType) {
		case PAY_METHOD_DEFAULT_PAYMENT:
			payName = "";
			break;
		case PAY_METHOD_CASH_ON_DELIVERY:
			payName = "货到付款";
			break;
		case PAY_METHOD_YINLIAN_PAYMENT:
			payName = "银联支付";
			break;
		case PAYT_METHOD_CARD:
			payName = "刷卡支付";
			break;
		case PAY_METHOD_CASH_PAYMENT:
			payName = "现金支付";
			break;
		case PAY_METHOD_ZHIFUBAO_PAYMENT:
			payName = "支付宝支付";
			break;
		case PAY_METHOD_WEIXIN_PAYMENT:
			payName = "微信支付";
			break;
		case PAY_METHOD_BDWALLET_PAYMENT:
			payName = "百度钱包支付";
			break;
		default:
			payName = "现金支付";
			break;
		}
		return payName;
	}

	public PayBean() {
		super();
	}

	/**
	 * Leaves is_default at its int default of 0, so it must be set separately when needed.
	 */
	public PayBean(int typeId, String typeName) {
		super();
		this.type_id = typeId;
		this.type_name = typeName;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

	@Override
	public String toString() {
		return "PayBean [type_id=" + type_id + ", type_name=" + type_name + ", is_default=" + is_default + "]";
	}
	
	

}
