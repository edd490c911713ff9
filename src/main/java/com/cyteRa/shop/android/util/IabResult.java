package com.cyteRa.shop.android.util;

/**
 * Outcome of an in-app billing operation: a response code (IabHelper.BILLING_RESPONSE_RESULT_* from the
 * billing service, or IabHelper.IABHELPER_* for errors found here) and a message for the log.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
