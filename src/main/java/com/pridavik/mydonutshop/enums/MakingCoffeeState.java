/*
 * States of making coffee, declared with START first and FINAL last.
 */
package com.pridavik.mydonutshop.enums;

public enum MakingCoffeeState {
    START, COFFEE, SUGAR, CREAMER, FINAL
}
