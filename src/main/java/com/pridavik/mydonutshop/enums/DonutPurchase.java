/*
 * Maps each of three unlock purchases to a fixed dotted string key, set once by the constructor
 * and returned unchanged by getKey.
 */
package com.pridavik.mydonutshop.enums;

import com.cyteRa.enums.Keyed;

public enum DonutPurchase implements Keyed {
    UNLOCK_ALL_ITEMS("com.pridavik.mydonutshop.unlock.all"),
    UNLOCK_FILLINGS("com.pridavik.mydonutshop.unlock.flavors"),
    UNLOCK_DECORATIONS("com.pridavik.mydonutshop.unlock.decorations");
	
	private String key;
	
	DonutPurchase(String key){
		this.key = key;
	}
	
	@Override
	public String getKey() {
		return key;
	}
}
