/*
 * Holds one day's date string together with the list of DestineSetTime slots for that day, both
 * exposed through getters only.
 */
package com.landatia.hbd.model;

import java.util.List;

public class DestineSetDayList {
	private String date;
	private List<DestineSetTime> am_time;

	public String getDate() {
		return date;
	}

	public List<DestineSetTime> getAm_time() {
		return am_time;
	}
}
