// Stand-in for the Chartboost SDK's logging settings (com.chartboost.sdk.Libraries.CBLogging): only the level the game sets.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level { ALL }
}
