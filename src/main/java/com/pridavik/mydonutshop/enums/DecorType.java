/*
 * Decoration kinds; NULL is a constant of its own, not Java null.
 */
package com.pridavik.mydonutshop.enums;

public enum DecorType {
    NULL, GLAZE, FUN, SPRINKLES, TOPPINGS
}
