/*
 * Maps string keys to counts, giving 0 for a missing or null entry; until setCounts is called it
 * reads a shared empty map.
 */
package com.socialize.ui.helper;

import java.util.HashMap;
import java.util.Map;

public class IntLookup {
	
	private Map<String, Integer> counts = EMPTY_COUNTS;
	
	private static Map<String, Integer> EMPTY_COUNTS = new HashMap<String, Integer>();
	
	public int getCount(String key) {
		Integer count = counts.get(key);
		return count == null ? 0 : count;
	}

	public void setCounts(Map<String, Integer> counts) {
		this.counts = counts;
	}
}
