// Stand-in for Huawei HMS Core's ApiException (not served on Maven Central).
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
