package com.socialize.text;

import java.util.Map;

/**
 * The texts of one language, looked up by key. A key with no text gives the key itself, so a
 * missing translation still shows something readable.
 */
public class LocalizedStrings {

	private final Map<String, String> strings;

	public LocalizedStrings(Map<String, String> strings) {
		this.strings = strings;
	}

	public String getString(String key) {
		String value = strings.get(key);
		return value == null ? key : value;
	}
}
