/*
 * A status message Gson fills by reflection, read only through getters.
 */
package com.velsazo.mijnstucommapp.models.messaging;

import com.google.gson.annotations.SerializedName;

public class StatusMessage {

	private String title;
	private String description;
	/**
	 * Filled from the JSON key end_date.
	 */
	@SerializedName("end_date")
	private String endDate;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getEndDate() {
		return endDate;
	}
}
