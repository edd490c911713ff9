/*
 * Two platform variants the game can be built for: plain Android or Amazon.
 */
package com.cyteRa.enums;

public enum GameType {
    ANDROID, AMAZON
}
