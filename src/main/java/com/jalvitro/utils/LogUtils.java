/*
 * Prints tagged lines to standard output, and errors with their stack traces to standard error; a
 * null class, message or exception drops the call silently.
 */
package com.jalvitro.utils;

public class LogUtils {
    public static void logError(Class<?> clazz, Exception exce) {
        if (clazz != null && exce != null) {
            System.err.println("[" + clazz.getName() + "] ==> 错误: " + exce.getMessage());
            exce.printStackTrace();
        }
    }

    public static void logInfo(Class<?> clazz, String msg) {
        if (clazz != null && msg != null) {
            System.out.println("[" + clazz.getName() + "] ==> " + msg);
        }
    }
}
