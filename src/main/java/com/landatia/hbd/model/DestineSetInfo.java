/*
 * Booking settings for a shop: the shop ID, the book_room and book_days counts, the current day as
 * a string, the minimum and maximum party size, and a list of per-day entries. The class has plain
 * accessors only, and nothing enforces relations between the values.
 */
package com.landatia.hbd.model;

import java.util.List;

public class DestineSetInfo {
	private int shop_id;
	private int book_room;
	private int book_days;
	private String now_day;
	/**
	 * The class does not check that the minimum is at most the maximum, or that book_days matches
	 * the size of book_days_array; unset int fields read as 0, so an absent limit looks the same
	 * as a limit of 0.
	 */
	private int book_people_min_number;
	private int book_people_max_number;
	private List<DestineSetDayList> book_days_array;

	public String getNow_day() {
		return now_day;
	}

	public void setNow_day(String now_day) {
		this.now_day = now_day;
	}

	public List<DestineSetDayList> getBook_days_array() {
		return book_days_array;
	}

	public void setBook_days_array(List<DestineSetDayList> book_days_array) {
		this.book_days_array = book_days_array;
	}

	@Override
	public String toString() {
		return "DestineSetInfo [shop_id=" + shop_id + ", book_room="
				+ book_room + ", book_days=" + book_days + ", now_day="
				+ now_day + ", book_people_min_number="
				+ book_people_min_number + ", book_people_max_number="
				+ book_people_max_number + ", book_days_array="
				+ book_days_array + "]";
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public int getBook_room() {
		return book_room;
	}

	public void setBook_room(int book_room) {
		this.book_room = book_room;
	}

	public int getBook_days() {
		return book_days;
	}

	public void setBook_days(int book_days) {
		this.book_days = book_days;
	}

	public int getBook_people_min_number() {
		return book_people_min_number;
	}

	public void setBook_people_min_number(int book_people_min_number) {
		this.book_people_min_number = book_people_min_number;
	}

	public int getBook_people_max_number() {
		return book_people_max_number;
	}

	public void setBook_people_max_number(int book_people_max_number) {
		this.book_people_max_number = book_people_max_number;
	}

}
