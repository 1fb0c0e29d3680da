/*
 * Holds two display labels, a date string and a selected flag for one choosable date entry. All
 * fields are plain getters and setters.
 */
package com.landatia.hbd.model;

public class CalendarChoose {
	private String topName;
	private String bottomName;
	private String currentDate;
	/**
	 * Starts false until setSelected is called.
	 */
	private boolean selected;

	public String getTopName() {
		return topName;
	}

	public void setTopName(String topName) {
		this.topName = topName;
	}

	public String getBottomName() {
		return bottomName;
	}

	public void setBottomName(String bottomName) {
		this.bottomName = bottomName;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
