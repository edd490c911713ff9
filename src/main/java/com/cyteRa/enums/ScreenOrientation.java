/*
 * The two screen orientations the game can be laid out in.
 */
package com.cyteRa.enums;

public enum ScreenOrientation {
    PORTRAIT, LANDSCAPE
}
