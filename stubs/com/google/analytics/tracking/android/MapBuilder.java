/*
 * Stand-in for Google Analytics for Android v3's MapBuilder, which no registry here serves: it
 * gathers an event's fields for Tracker.send.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> mFields = new HashMap<String, String>();

	/**
	 * Keys are plain names with no hit type, unlike the library's &-prefixed fields.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.mFields.put("category", category);
		builder.mFields.put("action", action);
		builder.mFields.put("label", label);
		if (value != null) {
			builder.mFields.put("value", value.toString());
		}
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mFields);
	}
}
