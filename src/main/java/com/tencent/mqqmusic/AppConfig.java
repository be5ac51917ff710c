package com.tencent.mqqmusic;

/**
 * Addresses of the application's web forms, built on the server base of ResourceKeys.
 */
public final class AppConfig {
    /** Target of the feedback form. */
    public static String feedbackUrl = ResourceKeys.serverUrl + "/feedback";

    private AppConfig() {
    }
}
