/*
 * Lets a type expose a string key through getKey.
 */
package com.cyteRa.enums;

public interface Keyed {
    String getKey();
}
