/*
 * Two change styles the code can pick between: swipe or fade.
 */
package com.cyteRa.enums;

public enum SChangeType {
    SWIPE, FADE
}
