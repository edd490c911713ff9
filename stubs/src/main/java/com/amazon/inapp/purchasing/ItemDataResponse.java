// Stand-in for the Amazon In-App Purchasing API (v1, com.amazon.inapp.purchasing): only the members the project calls.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final String requestId;
    private final ItemDataRequestStatus status;
    private final Set<String> unavailableSkus;
    private final Map<String, Item> itemData;

    public ItemDataResponse(String requestId, ItemDataRequestStatus status, Set<String> unavailableSkus, Map<String, Item> itemData) {
        this.requestId = requestId;
        this.status = status;
        this.unavailableSkus = unavailableSkus;
        this.itemData = itemData;
    }

    public String getRequestId() { return requestId; }
    public ItemDataRequestStatus getItemDataRequestStatus() { return status; }
    public Set<String> getUnavailableSkus() { return unavailableSkus; }
    public Map<String, Item> getItemData() { return itemData; }
}
