/*
 * Holds no members and is never instantiated outside this package.
 */
package com.jalvitro.fragment;

public final class PlaceholderFragment {
}
