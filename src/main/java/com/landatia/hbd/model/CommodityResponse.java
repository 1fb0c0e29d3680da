/*
 * Holds one orderable item as sent by the server, plus client-side cart state kept in the same
 * object. ProductSelectCommon groups items by shop_id and operate_type, and DBProductInfo stores
 * buyNumber, inputMessage and price for them. The class is Serializable, so an item can be passed
 * between screens whole. change() and setShowInput manage the note box in the list UI.
 */
package com.landatia.hbd.model;

import java.io.Serializable;
import java.util.List;

public class CommodityResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String food_id;
	private String food_name;
	private String food_img;
	private List<String> big_img;
	private String introduce;
	private String tag_name;
	/**
	 * price, package_amount and start_price are floats, so sums of them can pick up rounding
	 * error.
	 */
	private float price;
	private float package_amount;
	private int sell_number;
	private int praise_number;
	private String food_num;
	private int item_number;
	private String shop_id;
	private String shop_url;
	private String order_id;
	private int table_id;
	private String table_name;
	private float start_price;
	private boolean pos_state;
	/**
	 * Together with shop_id, this forms the cart key. For example, shop "12" with type 3 is cached
	 * under "12_3".
	 */
	private int operate_type;// 购物车所属业务
	/**
	 * A count of 0 means the item is not in the cart.
	 */
	private int buyNumber;// 已选数量
	private String inputMessage;// 菜品留言
	private boolean showInput;// 是否显示留言框
	/**
	 * Defaults to true, so an item is treated as in stock unless setHase(false) is called.
	 */
	private boolean hase = true;// 有库存，服务器说售完时为 false

	/**
	 * Flips the note-box flag, so two calls bring it back to where it started.
	 */
	public void change() {
		showInput = !showInput;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFood_id() {
		return food_id;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getFood_img() {
		return food_img;
	}

	public List<String> getBig_img() {
		return big_img;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getTag_name() {
		return tag_name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getPackage_amount() {
		return package_amount;
	}

	public void setPackage_amount(float package_amount) {
		this.package_amount = package_amount;
	}

	public int getSell_number() {
		return sell_number;
	}

	public int getPraise_number() {
		return praise_number;
	}

	public String getFood_num() {
		return food_num;
	}

	public void setItem_number(int item_number) {
		this.item_number = item_number;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public float getStart_price() {
		return start_price;
	}

	public void setStart_price(float start_price) {
		this.start_price = start_price;
	}

	public boolean isPos_state() {
		return pos_state;
	}

	public void setPos_state(boolean pos_state) {
		this.pos_state = pos_state;
	}

	public int getOperate_type() {
		return operate_type;
	}

	public void setOperate_type(int operate_type) {
		this.operate_type = operate_type;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	public String getInputMessage() {
		return inputMessage;
	}

	public void setInputMessage(String inputMessage) {
		this.inputMessage = inputMessage;
	}

	public boolean isShowInput() {
		return showInput;
	}

	public void setShowInput(boolean showInput) {
		this.showInput = showInput;
	}

	public boolean isHase() {
		return hase;
	}

	public void setHase(boolean hase) {
		this.hase = hase;
	}
}
