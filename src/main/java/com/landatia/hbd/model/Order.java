/*
 * Collects order-count summaries for seven categories, each an OrderCount, plus a message-center
 * response, with plain accessors.
 */
package com.landatia.hbd.model;

public class Order {
	private OrderCount store;
	private OrderCount restaurant;
	private OrderCount shop;
	private OrderCount life;
	private OrderCount book;
	private OrderCount arder;
	private OrderCount check;
	/**
	 * Any slot may be null when it was never set, so callers reading counts per category must
	 * check each one.
	 */
	private MessageCenterResponse messageCenterResponse;

	public MessageCenterResponse getMessageCenterResponse() {
		return messageCenterResponse;
	}

	public void setMessageCenterResponse(
			MessageCenterResponse messageCenterResponse) {
		this.messageCenterResponse = messageCenterResponse;
	}

	public OrderCount getLife() {
		return life;
	}

	public void setLife(OrderCount life) {
		this.life = life;
	}

	public OrderCount getStore() {
		return store;
	}

	public void setStore(OrderCount store) {
		this.store = store;
	}

	public OrderCount getRestaurant() {
		return restaurant;
	}

	public void setRestaurant(OrderCount restaurant) {
		this.restaurant = restaurant;
	}

	public OrderCount getShop() {
		return shop;
	}

	public void setShop(OrderCount shop) {
		this.shop = shop;
	}

	public OrderCount getBook() {
		return book;
	}

	public void setBook(OrderCount book) {
		this.book = book;
	}

	public OrderCount getArder() {
		return arder;
	}

	public void setArder(OrderCount arder) {
		this.arder = arder;
	}

	public OrderCount getCheck() {
		return check;
	}

	public void setCheck(OrderCount check) {
		this.check = check;
	}

	@Override
	public String toString() {
		// messageCenterResponse is left out of this string; each category is appended through
		// String.valueOf, so an unset one shows as null.
		return "Order [store=" + store + ", restaurant=" + restaurant
				+ ", shop=" + shop + ", life=" + life + ", book=" + book
				+ ", arder=" + arder + ", check=" + check + "]";
	}

}
