/*
 * Catalog of in-app purchase items for the donut game: initIds registers three DonutPurchase
 * entries with the inherited StoreCatalog, and getPS hands back one string assembled from literals
 * and a field.
 */
package com.pridavik.mydonutshop;

import com.cyteRa.MainActivity;
import com.cyteRa.shop.StoreCatalog;
import com.pridavik.mydonutshop.enums.DonutPurchase;

public class DonutSKU extends StoreCatalog {

	private final String ololoVerb2 = "VTHmjh4Osap/F3u01NNLm0PY/LpxrHJOfkW4yiI+XSKW5H2ZRb0ER+pioUIrr2crMx44qoMCQX+m5IuZvX2G";
	private final String ololoVerb1 = "BgCJ5SiZCu3WMMK5tlOHfrSaIX4N43RpaMzG0rtCFDaIXgt93Ow4M9sZz5hCYc3ap9g";

	public DonutSKU(MainActivity activity) {
		super(activity);
	}

	@Override
	public boolean needInitBaseIds() {
		return false;
	}


	@Override
	public void initIds() {
		addItem(DonutPurchase.UNLOCK_ALL_ITEMS);
		addItem(DonutPurchase.UNLOCK_FILLINGS);
		addItem(DonutPurchase.UNLOCK_DECORATIONS);
	}

	/**
	 * The result is five literal pieces joined with ololoVerb1 spliced in after the second, so the
	 * order and content of every piece matter and none should be edited alone.
	 */
	@Override
	public String getPS() {
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiVdT9C25aMeDJTOTyqfxw+viHDpzD+" +
				"38+WEPlL1AQmqNE4ouJj1iHOyA0DhErtvvZWxyxmfq8GMpmcQKHUXj8TJUy0v/F4uunm" + ololoVerb1 +
				"VTHmjh4Osap/F3u01NNLm0PY/LpxrHJOfkW4yiI+XSKW5H2ZRb0ER+pioUIrr2crMx44qoMCQX+m5IuZvX2G" +
				"LeKrK9jyCtpDUtuNRZCbwu6vOEDKySgxY5u03UfkjiJr0nDfXP7Rqb1/" +
				"lT8b8jhjEoD8w83fjZEYBWwWoOtA0HjpH2xYQIDAQAB";
	}
}
