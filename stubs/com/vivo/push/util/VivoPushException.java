// Stand-in for vivo Push's VivoPushException (not served on Maven Central).
package com.vivo.push.util;

public class VivoPushException extends Exception {

    public VivoPushException(String message) {
        super(message);
    }
}
