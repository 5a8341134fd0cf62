package com.velleto.analytics;

/**
 * Log tags and the event and label names the screens send.
 */
public class AnalyticsConstants {
    public static final String tag = "Analytics";
    public static final String tryTag = "AnalyticsTry";
    public static final String analyticsTag = "AnalyticsEvent";
    public static final String defaultCategory = "AnalyticsCategory";
    public static final String defaultSource = "AnalyticsSource";

    public static class AnalyticsEvents {
        public static final String twoAppInstalled = "two_app_installed";
        public static final String uncompressedPkg = "uncompressed_pkg";
    }

    public static class AnalyticsLabels {
        public static final String clicked = "clicked";
        public static final String bottomNotification = "bottom_notification";
        public static final String dragScreenNotification = "drag_screen_notification";
    }

    public static class ScanEvents {
        public static final String scanStart = "scan_start";
    }
}
