/*
 * Lists base purchasable items, each exposing a fixed string key through Keyed.
 */
package com.cyteRa.shop;

import com.cyteRa.enums.Keyed;

public enum BasePurchase implements Keyed {
    UNLOCK_ALL("unlock_all");
    private String key;

    private BasePurchase(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
