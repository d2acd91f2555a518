/*
 * Declares a final utility class with no members.
 */
package com.jalvitro.utils;

public final class CommonUtils {
}
