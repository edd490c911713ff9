// Stand-in for the social sign-in SDK's error type (obfuscated SDK name kept as the code calls it).
package com.lorlanix.error;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
