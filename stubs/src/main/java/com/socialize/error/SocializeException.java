// Stand-in for the Socialize SDK's error type.
package com.socialize.error;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
