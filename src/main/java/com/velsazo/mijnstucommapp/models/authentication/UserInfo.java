/*
 * Read-only user profile that Gson fills from its snake_case keys, exposing each field through a
 * getter, with tags grouped by type.
 */
package com.velsazo.mijnstucommapp.models.authentication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {

	private String username;
	private String role;
	@SerializedName("student_number")
	private String studentNumber;
	@SerializedName("id_token")
	private String idToken;
	@SerializedName("current_visibility")
	private List<String> currentVisibility;
	private List<Tag> tags;
	/**
	 * A missing key leaves notificationsUnread at 0, since an int cannot be null; the other fields
	 * stay null instead.
	 */
	@SerializedName("notifications_unread")
	private int notificationsUnread;

	public String getUsername() {
		return username;
	}

	public String getRole() {
		return role;
	}

	public String getStudentNumber() {
		return studentNumber;
	}

	public String getIdToken() {
		return idToken;
	}

	public List<String> getCurrentVisibility() {
		return currentVisibility;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public int getNotificationsUnread() {
		return notificationsUnread;
	}

	/**
	 * A tag type with its values; each value is stored as "type=value".
	 */
	public static class Tag {
		private String type;
		private List<String> values;

		public String getType() {
			return type;
		}

		public List<String> getValues() {
			return values;
		}
	}
}
