// Stand-in for the Amazon In-App Purchasing API (v1, com.amazon.inapp.purchasing): only the members the project calls.
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;
    private final Item.ItemType itemType;
    private final String subscriptionPeriod;

    public Receipt(String sku, Item.ItemType itemType, String subscriptionPeriod) {
        this.sku = sku;
        this.itemType = itemType;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() { return sku; }
    public Item.ItemType getItemType() { return itemType; }
    public String getSubscriptionPeriod() { return subscriptionPeriod; }
}
