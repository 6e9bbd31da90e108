/*
 * Plain string constants with no logic. DEFAULT_CHARSET is the encoding that UrlQuery uses for
 * parameters and that HttpUtils uses to decode responses.
 */
package com.up.ads.core.constants;

/**
 * The ad SDK's character set, its version, and the names of the parameters every ad-server call
 * sends (agreed with the stand-in server).
 */
public class Charsets {
    public static final String DEFAULT_CHARSET = "UTF-8";

    /** The in-house SDK's version (the one AdapterVersions reports for INNER). */
    public static final String SDK_VERSION = "3008.3";

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_ADVERTISING_ID = "gaid";
    public static final String KEY_ANDROID_ID = "android_id";
    public static final String KEY_SESSION_ID = "session_id";

    /** URL: base + VERSION_PATH + app id + URL_PARAM_SEPARATOR + app key. */
    public static final String VERSION_PATH = "/v1/";
    /**
     * Example: base + "/v1/" + "7" + "/" + "k" gives base/v1/7/k.
     */
    public static final String URL_PARAM_SEPARATOR = "/";

    /** Stored settings: whether GDPR applies, and whether the user gave consent. */
    public static final String GDPR_KEY = "gdpr_required";
    /**
     * AccessPrivacyInfoManager reads the consent flag under this key through ConfigPreferences.
     */
    public static final String PRIVACY_ACCEPTED_KEY = "privacy_accepted";
}
