/*
 * Reads the consent flag stored under Charsets.PRIVACY_ACCEPTED_KEY through ConfigPreferences on
 * every call; this class caches nothing.
 */
package com.up.ads.tool;

import android.content.Context;

import com.up.ads.config.prefs.ConfigPreferences;
import com.up.ads.core.constants.Charsets;

/**
 * The user's GDPR consent to the ad networks' use of personal data. Until it is given the
 * networks are told there is none.
 */
public class AccessPrivacyInfoManager {
    public static boolean isPrivacyInfoAccepted(Context context) {
        return ConfigPreferences.getBoolean(context, Charsets.PRIVACY_ACCEPTED_KEY);
    }
}
