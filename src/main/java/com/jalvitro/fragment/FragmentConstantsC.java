/*
 * Declares an empty final class with no members or behavior at all.
 */
package com.jalvitro.fragment;

public final class FragmentConstantsC {
}
