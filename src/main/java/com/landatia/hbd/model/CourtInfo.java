/*
 * Groups a list of Court entries with survey and facilities text.
 */
package com.landatia.hbd.model;

import java.util.List;

public class CourtInfo {
	private List<Court> court_list;
	private String survey;// 概况
	private String facilities;// 服务设备

	public List<Court> getCourt_list() {
		return court_list;
	}

	public void setCourt_list(List<Court> court_list) {
		this.court_list = court_list;
	}

	public String getSurvey() {
		return survey;
	}

	public void setSurvey(String survey) {
		this.survey = survey;
	}

	public String getFacilities() {
		return facilities;
	}

	public void setFacilities(String facilities) {
		this.facilities = facilities;
	}

	@Override
	public String toString() {
		// The list part relies on List.toString, which prints each Court through its own toString,
		// or prints null when the list is unset.
		return "CourtInfo [court_list=" + court_list + ", survey=" + survey
				+ ", facilities=" + facilities + "]";
	}

}
