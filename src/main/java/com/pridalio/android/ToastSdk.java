package com.pridalio.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * <p>
 * Initializes the Toast Android SDK.
 * This class must be initialized before other SDKs are used.
 * </p>
 */
public class ToastSdk {
    private static final String TAG = "ToastSdk";

    /**
     * Guarded by the class monitor through initialize and isInitialized.
     */
    private static boolean initialized;
    private static boolean debugMode;

    /**
     * Not intended to be instantiation.
     */
    private ToastSdk() {
    }

    /**
     * <p>
     * Initializes the all of Toast Android SDK.
     * You must perform this initialization before using other Toast SDKs.
     * </p>
     *
     * @param applicationContext application context
     * @deprecated Replaced by meta-data
     * <p>You must add the project identifier to your project as follows:</p>
     * <pre>
     * &lt;meta-data
     * 	android:name="com.pridalio.sdk.ToastProjectId"
     * 	android:value="YOUR_PROJECT_ID" /&gt;
     * </pre>
     */
    @Deprecated
    public static synchronized void initialize(@NonNull final Context applicationContext) {
        // A second call only logs a warning, and the context passed to it is ignored.
        if (initialized) {
            ToastLog.w(TAG, "It has already been initialized.");
            return;
        }
        Validate.notNull(applicationContext, "context cannot be null.");
        // The flag is set only after init returns. If init throws, a later call tries again.
        ToastCore.getInstance().init(applicationContext);
        initialized = true;
    }

    /**
     * Returns an indication whether it is initialized.
     *
     * @return If it is initialized, return true, otherwise return false.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns initialized application context.
     *
     * @return initialized app context.
     */
    @NonNull
    public static Context getApplicationContext() {
        // Throws IllegalStateException until ToastCore.init has stored a context.
        return ToastCore.getInstance().getApplicationContext();
    }

    /**
     * <p>
     * Sets Debug mode.
     * The log level is set to debug if debug mode is true, to warn otherwise.
     * </p>
     *
     * @param debug debug mode (true or false)
     */
    public static void setDebugMode(final boolean debug) {
        // The log level is changed before the flag. The two writes are not synchronized with each
        // other.
        ToastLog.setLogLevel(debug ? Log.DEBUG : Log.WARN);
        debugMode = debug;
    }

    /**
     * Returns the debug mode (true or false).
     *
     * @return debug mode
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Sets a user identifier that is used to distinguish a user.
     *
     * @param userId the user id for an application.
     */
    public static void setUserId(final String userId) {
        ToastCore.getInstance().setUserId(userId);
    }

    /**
     * <p>
     * Retrieves the current user identifier.
     * If {@link #setUserId(String)} was never called, {@code null} will be returned.
     * </p>
     *
     * @return user id for an application by {@link #setUserId(String)}. {@code null} if it was never called.
     */
    @Nullable
    public static String getUserId() {
        return ToastCore.getInstance().getUserId();
    }

    /**
     * <p>
     * Returns the version of this SDK.
     * </p>
     *
     * @return version
     */
    @NonNull
    public static String getSdkVersion() {
        return "0.17.1";
    }

    /**
     * Has no effect when no processor exists, which is the case without a project id in meta-data.
     * A null list is treated as empty.
     */
    public static void setOptionalPolicies(final List<String> policies) {
        ToastCore.getInstance().setOptionalPolicies(policies);
    }
}
