package com.cyteRa.actions;

/**
 * Interface for items that can be identified by an integer ID.
 * Used for in-app purchases.
 *
 * @param <T> the enum type
 */
public interface Identifiable<T extends Enum<T>> {
    /**
     * Get the unique integer identifier for this item.
     */
    int getId();

    /** The enum value this item stands for. */
    T getType();
}
