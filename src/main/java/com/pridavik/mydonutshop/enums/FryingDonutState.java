/*
 * States of frying a donut, declared with START first and DONE last.
 */
package com.pridavik.mydonutshop.enums;

public enum FryingDonutState {
    START, FRY, READY, BURNT, DONE
}
