package com.pridalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.util.SecurePreferences;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

/**
 * <p>
 * Internal class that interacts with the overall Toast SDK.
 * </p>
 */
public class ToastCore {
    /**
     * The user identifier changed event broadcast action.
     */
    public static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";

    private static final String TAG = "ToastCore";

    private static final String PROJECT_ID_KEY = "com.pridalio.sdk.ToastProjectId";
    private static final String SERVICE_ZONE_KEY = "com.pridalio.sdk.launching.ServiceZone";
    private static final String PREFERENCES_NAME = "com.pridalio.ToastCore.Preferences";
    private static final String INSTALLATION_ID_KEY = "com.pridalio.InstallationId";
    private static final String DEVICE_ID_KEY = "com.pridalio.DeviceId";

    /**
     * A separate lock from the instance monitor, so setUserId does not wait behind the preference
     * I/O in getInstallationId or getDeviceId.
     */
    private final Object userLock = new Object();

    @Nullable
    private CoreProcessor processor;

    @Nullable
    private Context appContext;

    @Nullable
    private SecurePreferences prefs;

    @Nullable
    private String projectId;

    @Nullable
    private String installationId;

    @Nullable
    private String ephemeralId;

    @Nullable
    private String sessionId;

    @Nullable
    private String deviceId;

    @Nullable
    private String userId;

    @NonNull
    private ServiceZone serviceZone = ServiceZone.REAL;

    private ToastCore() {
    }

    /**
     * Returns this class's instance.
     *
     * @return this class's instance.
     */
    public static ToastCore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder class to guarantee the singleton instance creation is done in a thread safe way.
     */
    private static class Holder {
        private static final ToastCore INSTANCE = new ToastCore();
    }

    void init(@NonNull final Context context) {
        // Set first so later steps can use getApplicationContext. The cast throws
        // ClassCastException if the application context is not an Application.
        appContext = context.getApplicationContext();
        readMetaData(context);
        if (!TextUtils.isEmpty(projectId)) {
            // A processor exists only with a non-empty project id. Without one, activate and
            // setOptionalPolicies do nothing.
            processor = new CoreProcessor(context, projectId, serviceZone);
        }
        // Tracking starts after the processor exists, so a session started at once activates it.
        // An Activity passed in was created before tracking, so its session starts now too.
        trackActivities((Application) appContext, context instanceof Activity);
    }

    /**
     * Returns initialized application context.
     *
     * @return initialized app context.
     */
    @NonNull
    public Context getApplicationContext() {
        if (appContext == null) {
            throw new IllegalStateException("You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
        }
        return appContext;
    }

    void setOptionalPolicies(@Nullable final List<String> policies) {
        if (processor != null) {
            processor.setOptionalPolicies(policies);
        }
    }

    /**
     * Retrieves the project id in this application.
     *
     * @return project id
     */
    @Nullable
    public String getProjectId() {
        return projectId;
    }

    /**
     * <p>
     * Returns an application installation identifier. An installation identifier is created the first time
     * this method is called and saved in a shared configuration.
     * </p>
     *
     * @param context context
     * @return installation id
     */
    @NonNull
    public synchronized String getInstallationId(@NonNull Context context) {
        if (installationId == null) {
            SecurePreferences preferences = getPreferences(context);

            // Read or generate the installation id.
            installationId = preferences.getString(INSTALLATION_ID_KEY, newUuid());

            // Saves the Installation id.
            preferences.putString(INSTALLATION_ID_KEY, installationId);
        }
        return installationId;
    }

    /**
     * Retrieves the ephemeral id. It is created the first time this method is called and
     * stays in memory, so it changes when the application process restarts.
     *
     * @return ephemeral id
     */
    @NonNull
    public synchronized String getEphemeralId() {
        if (ephemeralId == null) {
            // Kept only in memory, never stored.
            ephemeralId = newUuid();
        }
        return ephemeralId;
    }

    /**
     * Returns the session ID.
     * A new session ID is created when the first activity is created after initialization.
     *
     * @return The current active session ID.
     */
    @Nullable
    public String getSessionId() {
        // Null until startNewSession has run.
        return sessionId;
    }

    /**
     * Returns a device identifier. A device identifier is created the first time this method is called and saved in a shared configuration.
     * After then, the first created device identifier will be returned.
     * It is derived from the Android ID, or a random UUID if the Android ID is unavailable.
     * This method performs file I/O.
     *
     * @param context context
     * @return device id
     */
    @NonNull
    public synchronized String getDeviceId(@NonNull final Context context) {
        if (deviceId == null) {
            SecurePreferences preferences = getPreferences(context);
            // Read the device id and if it is null generate new identifier based on AndroidId
            // and store the device id.
            deviceId = preferences.getString(DEVICE_ID_KEY, null);
            if (deviceId == null) {
                UUID uuid = null;
                String androidId = DeviceInfo.getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    try {
                        // nameUUIDFromBytes is deterministic, so the same Android ID always yields
                        // the same device id, even after the stored preference is lost.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Falls back to a random UUID when the Android ID is empty or could not be
                // encoded.
                deviceId = (uuid == null) ? newUuid() : uuid.toString();
                preferences.putString(DEVICE_ID_KEY, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Sets a user identifier that is used to distinguish a user.
     * On each change, a {@link #USER_ID_CHANGED_ACTION} broadcast is sent to the registered receivers.
     *
     * @param userId the user id for an application.
     */
    public void setUserId(@Nullable final String userId) {
        // Check whether the current id is the same as the given one.
        synchronized (userLock) {
            // TextUtils.equals treats two nulls as equal. Setting the same value again sends no
            // broadcast, but changing a value to null does.
            if (!TextUtils.equals(this.userId, userId)) {
                this.userId = userId;
                final Intent intent = new Intent(USER_ID_CHANGED_ACTION);
                // Receivers run later on the main thread, not inside this call.
                LocalBroadcaster.getInstance(getApplicationContext()).enqueueMatching(intent);
            }
        }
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
    public String getUserId() {
        synchronized (userLock) {
            return userId;
        }
    }

    @NonNull
    private synchronized SecurePreferences getPreferences(@NonNull final Context context) {
        if (prefs == null) {
            prefs = new SecurePreferences(context, PREFERENCES_NAME);
        }
        return prefs;
    }

    private void trackActivities(Application application, boolean activityCreated) {
        ActivityLifecycleTracker.startTracking(application);

        // If activities were created before initialization, the session starts now. Otherwise the
        // callback below starts it on the first created activity.
        if (activityCreated || ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            startNewSession();
            return;
        }

        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity) {
                // Unregistering here makes the callback start exactly one session.
                ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                startNewSession();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void startNewSession() {
        sessionId = newUuid();

        if (processor != null) {
            processor.activate();
        }
    }

    private static String newUuid() {
        return UUID.randomUUID().toString();
    }

    private void readMetaData(@NonNull final Context context) {
        ApplicationInfo ai;
        try {
            PackageManager packageManager = context.getPackageManager();
            ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            return;
        }

        // Missing meta-data leaves projectId null and the zone at REAL.
        if (ai == null || ai.metaData == null) {
            return;
        }

        Object value = ai.metaData.get(PROJECT_ID_KEY);
        if (value instanceof String) {
            projectId = (String) value;
        }

        value = ai.metaData.get(SERVICE_ZONE_KEY);
        if (value instanceof String) {
            // Matched case-insensitively. An unrecognized value falls back to REAL.
            serviceZone = ServiceZone.toServiceZone((String) value, ServiceZone.REAL);
        }
    }
}
