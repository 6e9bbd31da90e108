package com.pridalio.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.info.InfoField;
import com.pridalio.android.info.InfoSender;
import com.pridalio.android.launching.LaunchInfo;
import com.pridalio.android.launching.LaunchInfoProvider;
import com.pridalio.android.statistics.Statistics;
import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * The CoreProcessor is responsible for processing Info belonging to Core.
 * </p>
 */
class CoreProcessor {
    private static final String TAG = "ToastCoreProcessor";
    private static final String APP_DETAILS_KEY = "appDetails";

    @NonNull
    private final Context appContext;

    @NonNull
    private final InfoSender detailsSender;

    @NonNull
    private final LaunchInfoProvider launchInfoProvider;

    @Nullable
    private List<String> optionalPolicies;

    private boolean activated;

    /**
     * Constructs a new CoreProcessor with the given context.
     *
     * @param appContext application context
     */
    CoreProcessor(@NonNull final Context appContext, @NonNull String projectId, @NonNull ServiceZone serviceZone) {
        // Checks only for null. Empty ids are already filtered out by ToastCore.
        Validate.notNull(projectId, "Project Id cannot be null or empty.");
        this.appContext = appContext;
        this.detailsSender = new InfoSender(appContext, serviceZone);
        this.launchInfoProvider = new LaunchInfoProvider(appContext, serviceZone, projectId);
        this.activated = false;
    }

    /**
     * <p>
     * Activates the processor.
     * </p>
     * <p>
     * Processor is just told by the {@link ToastCore} class when a new session starts.
     * Processor attempt to get LaunchInfo and send APP_DETAIL(appDetails) information related to the core.
     * </p>
     */
    synchronized void activate() {
        ToastLog.d(TAG, "Processor has been activated.");

        // Set before the request, so any later setOptionalPolicies call triggers its own send.
        activated = true;
        requestLaunchInfo(new LaunchInfoCallback() {
            @Override
            public void onLaunchInfo(@Nullable LaunchInfo launchInfo) {
                if (launchInfo != null) {
                    List<String> policies = null;

                    // While launching is enabled, nothing is sent until setOptionalPolicies has
                    // been called. When it is disabled, policies stays null and no field list is
                    // built.
                    if (launchInfo.isEnabled()) {
                        if (optionalPolicies == null) {
                            return;
                        }
                        policies = optionalPolicies;
                    }

                    sendDetails(launchInfo, policies);
                }
            }
        });
    }

    /**
     * Sets optional collection policies.
     *
     * @param policies the optional policies; {@code null} is treated as an empty list.
     */
    synchronized void setOptionalPolicies(@Nullable List<String> policies) {
        ToastLog.d(TAG, "Optional policies is set.");

        optionalPolicies = policies;
        // Null becomes an empty list. That list is non-null, so the activate path no longer
        // returns early, and all three fields end up excluded.
        if (optionalPolicies == null) {
            optionalPolicies = Collections.emptyList();
        }

        if (!activated) {
            ToastLog.d(TAG, "Processor is not yet active.");
        } else {
            requestLaunchInfo(new LaunchInfoCallback() {
                @Override
                public void onLaunchInfo(@Nullable final LaunchInfo launchInfo) {
                    // Unlike activate, this path sends nothing when launching is disabled.
                    if (launchInfo != null && launchInfo.isEnabled()) {
                        sendDetails(launchInfo, optionalPolicies);
                    }
                }
            });
        }
    }

    /**
     * Fetches launch information in the background when the details are due today,
     * then passes it (or {@code null}) to the callback.
     */
    private void requestLaunchInfo(@NonNull final LaunchInfoCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                LaunchInfo launchInfo = null;

                // Launch info is fetched only when details are due today. Otherwise the callback
                // receives null and nothing is sent.
                if (isDetailsDue()) {
                    ToastLog.d(TAG, "Request launch information.");
                    launchInfo = launchInfoProvider.fetchLaunchInfo();
                }

                callback.onLaunchInfo(launchInfo);
            }
        });
    }

    private void sendDetails(@NonNull final LaunchInfo launchInfo, @Nullable final List<String> policies) {
        // runOncePerDay checks due-ness again and records the day after the runnable returns.
        // Because MalformedURLException is caught inside, a failed send still counts as today's
        // run.
        runOncePerDay(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastLog.d(TAG, "Transfer the collection indicator.");
                    List<String> excludedFields = null;
                    if (policies != null) {
                        // The policies name the fields allowed through. For example, policies of
                        // [APP_INFO] give excluded fields [APP_DETAIL, APP_SETTINGS], and an empty
                        // list excludes all three.
                        excludedFields = new ArrayList<String>(Arrays.asList(
                                InfoField.APP_DETAIL.getName(),
                                InfoField.APP_INFO.getName(),
                                InfoField.APP_SETTINGS.getName()
                        ));
                        excludedFields.removeAll(policies);
                    }
                    ToastLog.d(TAG, "Exclude fields: " + (excludedFields != null ? excludedFields.toString() : null));

                    detailsSender.send(launchInfo, excludedFields);
                    // Recorded only when send returns without throwing.
                    Statistics.record(appContext, "nbi");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isDetailsDue() {
        return DailyJobRunner.getInstance().isDue(appContext, APP_DETAILS_KEY);
    }

    private void runOncePerDay(@NonNull final Runnable runnable) {
        DailyJobRunner.getInstance().runOncePerDay(appContext, APP_DETAILS_KEY, runnable);
    }

    private void runInBackground(@NonNull final Runnable runnable) {
        DailyJobRunner.getInstance().execute(runnable);
    }

    private interface LaunchInfoCallback {
        void onLaunchInfo(@Nullable LaunchInfo result);
    }
}
