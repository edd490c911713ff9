/*
 * Donut shapes and flavours; Public.donutType holds the one selected.
 */
package com.pridavik.mydonutshop.enums;

public enum DonutType {
    ROUND, OVAL, ORIGINAL_DONUT, CHOCOLATE_DONUT, BLUEBERRY_DONUT, STRAWBERRY_DONUT
}
