/*
 * Collects preference key names as constants, so every reader and writer of a preference uses the
 * same spelling.
 */
package com.jalvitro.config;

/**
 * Preference keys shared by several screens and receivers.
 */
public class AppConfig {
    // The logged-in teacher's id; the same key the screens read as "userId".
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_SCHOOL_CODE = "schoolCode";
    public static final String KEY_INVITE_PARENT_VIDEO_PLAYED = "video_invite_parent";
}
