/*
 * Serializable holder for seven private string fields: app and partner ids, prepay id, nonce,
 * timestamp, package value and sign.
 */
package com.landatia.hbd.model;

import java.io.Serializable;

public class WeiXinPayBean implements Serializable {

	private static final long serialVersionUID = 6772992899977014434L;

	private String appId;
	
	private String partnerId;
	
	private String prepayId;
	
	private String nonceStr;
	
	private String timeStamp;
	
	private String packageValue;
	
	private String sign;
}
