/*
 * Holds SDK-wide constants and mutable static flags. The event type codes are package-private:
 * AnalyticsApi passes them to EventFactory.buildEvent, which writes the code as the second field
 * of the serialised event value.
 */
package com.zaltavik.analysis.sdk.api;

/**
 * SDK-wide constants, version info, and runtime flags.
 */
public class ALYSDKConstant {

    public static final String CHARSET         = "UTF-8";
    public static final int SDK_TYPE      = 1;

    /** SDK version name. */
    public static final String VERSION_NAME = "3.2.0.5";

    /** SDK version code. */
    public static final int VERSION_CODE = 3205;

    //--------------- Event type codes ---------------//
    static final int EVENT_TYPE_COUNT         = 6;
    static final int EVENT_TYPE_LIST          = 5;
    static final int EVENT_TYPE_KEY           = 3;
    static final int EVENT_TYPE_KEY_VALUE     = 4;

    public static final boolean DEBUG = false;

    /**
     * Set only through AnalyticsApi.enalbeDebugMode in this code; when true, the AnalyticsApi log
     * methods write each key and its raw value through Logger.debug.
     */
    public static boolean debugMode = false;

    public static boolean sDebugLog = false;

    public static boolean analyticsEnabled = true;

    /** Log switches: debug is also set by the debug flag file; testMode is zone 0. */
    public static boolean debug, testMode, sDebug, sVerboseLog, sHttpLog, sGaidDebugLog, errorLogEnabled;
}
