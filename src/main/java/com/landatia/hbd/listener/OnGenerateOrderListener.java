/*
 * Callback that receives a list position together with its CommodityResponse.
 */
package com.landatia.hbd.listener;

import com.landatia.hbd.model.CommodityResponse;

public interface OnGenerateOrderListener {
	public void process(int position, CommodityResponse product);
}
