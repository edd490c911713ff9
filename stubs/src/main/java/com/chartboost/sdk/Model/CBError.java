// Stand-in for the Chartboost SDK's error types (com.chartboost.sdk.Model.CBError): the game only names them in
// delegate signatures, and the stand-in Chartboost never fails, so they hold no values.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { }

    public enum CBClickError { }
}
