/*
 * Holds every name the SDK's modules share as public String constants, plus the server base URL
 * and a self-check. Modules build URLs by appending the path constants to serverUrl(), SQL by
 * concatenating the database fragments, and their storage and wire formats from the key constants.
 * checkValues scans the public constants by reflection for any that is empty.
 */
package com.zaltavik.analysis.settings;

import java.lang.reflect.Field;

/**
 * The names the analytics, login, report, referrer and lifecycle code share. Platform and engine
 * names are the real ones; local keys are plain distinct names; server field names and paths are
 * the ones the stand-in servers in stubs/ answer to. Base URLs come from the setting "server.url".
 */
public final class SettingsValidator {
    private SettingsValidator() {}

    public static String serverUrl() {
        return System.getProperty("server.url", "http://127.0.0.1:8480");
    }

    /** False when a constant is empty. */
    public static boolean checkValues() {
        try {
            // getFields returns only public fields, so the private COLUMNS fragment is never
            // checked; non-String fields are skipped.
            for (Field field : SettingsValidator.class.getFields()) {
                // get(null) works because every field is static; any reflection failure lands in
                // the catch and also yields false.
                Object value = field.get(null);
                if (value instanceof String && ((String) value).isEmpty()) {
                    // Stops at the first empty String; getFields has no fixed order, but the
                    // result does not depend on it.
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // platform and engine
    public static final String CURRENT_ACTIVITY_CLASS = "android.app.ActivityThread";
    /**
     * These names are looked up by reflection at run time, so a misspelled value still compiles
     * and fails only when the lookup runs.
     */
    public static final String GET_INSTANCE_METHOD = "currentActivityThread";
    public static final String ACTIVITIES_FIELD = "mActivities";
    public static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";
    public static final String ACTIVITY_FIELD = "currentActivity";
    public static final String ACTIVITY_TYPE_NAME = "android.app.Activity";
    public static final String CALLBACK_METHOD_NAME = "UnitySendMessage";
    public static final String KEY_ARG1 = "arg1";
    public static final String KEY_ARG2 = "arg2";
    public static final String KEY_ARG3 = "arg3";
    /**
     * Platform package names, compared as they are. PACKAGE_SECONDARY has the same value as the
     * private GMS constant in AdvertisingIdConnection, but the two are separate and change
     * independently.
     */
    public static final String PACKAGE_PRIMARY = "com.android.vending";
    public static final String PACKAGE_SECONDARY = "com.google.android.gms";
    public static final String PERMISSION_NAME = "android.permission.ACCESS_FINE_LOCATION";

    // database
    public static final String TABLE_NAME = "events";
    /**
     * These column names must match the COLUMNS fragment below, which spells them out literally
     * instead of using these constants.
     */
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    /**
     * Shared by both create statements, so the events and records tables have identical columns;
     * new rows get sendState '1' and failtime 0 unless a value is given.
     */
    private static final String COLUMNS = " (ID INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, count INTEGER,"
            + " value TEXT, session TEXT, level INTEGER, date INTEGER, sendState TEXT DEFAULT '1',"
            + " failtime INTEGER DEFAULT 0, extra_int INTEGER DEFAULT 0)";
    /**
     * IF NOT EXISTS makes repeating the statement harmless once the table exists. It never alters
     * an existing table, so a column added here does not reach tables already created.
     */
    public static final String FIRST_CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + COLUMNS;
    /**
     * The same columns under the table name records, taken from a literal rather than a constant.
     */
    public static final String SECOND_CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS records" + COLUMNS;
    /** Lifecycle rows are inserted into TABLE_NAME, so their reporter listens to that table. */
    public static final String KEY_LIFECYCLE_CALLBACK = TABLE_NAME;
    public static final String DB_PREFIX = "analysis_";
    public static final String DB_NAME_PREFIX = "lifecycle_";
    /**
     * The SQL fragments carry their own spaces, so callers concatenate without adding separators:
     * COUNT_PREFIX + TABLE_NAME gives "SELECT COUNT(*) FROM events".
     */
    public static final String COUNT_PREFIX = "SELECT COUNT(*) FROM ";
    public static final String DELETE_PREFIX = "DELETE FROM ";
    public static final String LIMIT_CLAUSE = " LIMIT ";
    /**
     * Leaves a parenthesis open after AND, which the caller must close after appending its
     * condition.
     */
    public static final String WHERE_FAIL_TIME = " WHERE sendState='1' AND (";
    /**
     * Starts with the set keyword and ends at failtime=, so it goes after an UPDATE and a table
     * name and is followed by the failure time value.
     */
    public static final String FAIL_TIME_SET = " set sendState='1',failtime=";

    // local preferences
    public static final String PREFS_PREFIX = "analysis_prefs";
    /**
     * Preference keys name values already stored on devices; changing one leaves the value stored
     * under the old key unread.
     */
    public static final String KEY_DISABLE_PRIVACY = "disable_privacy";
    public static final String KEY_CUSTOMER_ID = "customer_id";
    public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    public static final String KEY_CI_CACHE = "ci_cache";
    public static final String KEY_RETRY_COUNT = "user_id_retry_count";
    public static final String KEY_PROMOTION_INFO = "promotion_info";
    /**
     * Same value as OPEN_ID among the device parameters; the two constants are independent.
     */
    public static final String KEY_OPEN_ID = "open_id";
    public static final String KEY_GAID = "gaid";
    public static final String PREF_USER_ID_READY = "user_id_ready";
    public static final String PREF_GAME_PLAYER_ID = "game_player_id";
    /**
     * Same value as KEY_PROMO_BOOL but a separate constant: one names a stored preference, the
     * other a field of the promotion config.
     */
    public static final String KEY_APK_PROMOTION = "apk_promotion";
    public static final String KEY_CACHED_CAMPAIGN = "cached_campaign";
    public static final String KEY_CACHED_MEDIA = "cached_media";
    public static final String KEY_CACHED_ID = "cached_id";
    public static final String KEY_RAW_REFERRER = "raw_referrer";
    public static final String KEY_STORED_INT = "stored_int";
    public static final String KEY_SEND_INSTALL_FLAG = "install_sent";
    public static final String KEY_RESULT_FLAG_A = "result_flag_a";
    public static final String KEY_RESULT_FLAG_B = "result_flag_b";
    /**
     * The lifecycle keys share the lc_ prefix, which keeps them distinct from the other preference
     * keys.
     */
    public static final String PREF_DEVICE_ID = "lc_device_id";
    public static final String PREF_LAST_ACTIVE_TIME = "lc_last_active_time";
    public static final String PREF_LAST_RESUME_TIME = "lc_last_resume_time";
    public static final String PREF_LAST_SESSION_TIME = "lc_last_session_time";
    public static final String PREF_LAUNCH_DAY = "lc_launch_day";
    public static final String PREF_SESSION_DAY = "lc_session_day";
    public static final String PREF_RESUME_DAY = "lc_resume_day";
    public static final String PREF_RESUME_COUNT = "lc_resume_count";
    public static final String PREF_SESSION_COUNT = "lc_session_count";
    public static final String PREF_LAUNCH_THROTTLE_TIME = "lc_launch_throttle_time";
    public static final String PREF_SESSION_THROTTLE_TIME = "lc_session_throttle_time";
    public static final String PREF_DAILY_DURATION = "lc_daily_duration";
    public static final String PREF_SESSION_DURATION = "lc_session_duration";
    public static final String PREF_LAUNCH_REPORTED = "lc_launch_reported";

    // files and in-memory keys
    public static final String FILE_PREFIX = "event_config";
    public static final String DEBUG_FLAG_FILE = "analysis_debug";
    public static final String KEY_CONFIG_FILE = "promotion_config.json";
    /**
     * Same value as JSON_FIELD_VERSION; changing one does not change the other.
     */
    public static final String KEY_VERSION = "version";
    public static final String KEY_EVENT_CONFIGS = "event_configs";

    // event config (analytics server)
    public static final String JSON_FIELD_VERSION = "version";
    public static final String JSON_FIELD_EVENTS = "events";
    public static final String JSON_FIELD_ENABLED = "enabled";

    // user id (analytics server); KEY_USER_ID is also the preference key and the login parameter
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_USER_ID = "user_id";
    /**
     * Defined as KEY_USER_ID, so the preference key and the server field are always the same
     * string; EXTRA_USER_ID and REPORT_USER_ID only share the value.
     */
    public static final String PREF_USER_ID = KEY_USER_ID;
    public static final String KEY_CODE = "code";
    public static final String ACTION_USER_ID_UPDATE = "com.zaltavik.analysis.USER_ID_UPDATE";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EVENT_USER_ID = "user_id_state";
    /**
     * KEY_SUCCESS, VALUE_SUCCESS and DATA_SUCCESS all hold "success" but serve different formats,
     * so each can change on its own.
     */
    public static final String VALUE_SUCCESS = "success";
    public static final String VALUE_FAILURE = "failure";

    // promotion config asset (install referrer)
    public static final String KEY_CONFIG_SECTION = "promotion";
    public static final String KEY_PROMO_BOOL = "apk_promotion";
    public static final String KEY_CONFIG_A = "media_source";
    public static final String KEY_CONFIG_B = "campaign";
    /**
     * Two percent-encoded spellings of the same placeholder. This one encodes only the space,
     * while NOT_SET_ENCODED_VALUE also encodes the parentheses, so a value can be matched in
     * either form.
     */
    public static final String NOT_SET_VALUE = "(not%20set)";
    public static final String NOT_SET_ENCODED_VALUE = "%28not%20set%29";

    // login server
    public static final String URL_LOGIN = "/login";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_PLAYER_ID = "player_id";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_LOGIN_TOKEN = "login_token";
    public static final String KEY_CLIENT_TYPE = "client_type";
    public static final String KEY_OAID = "oaid";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_DECIMAL_VALUE = "decimal";
    /**
     * CLIENT_TYPE and the LOGIN_TYPE_ constants are values, not key names.
     */
    public static final String CLIENT_TYPE = "android";
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_GUEST = "guest";
    public static final String LOGIN_TYPE_PORTAL = "portal";
    public static final String KEY_TWITTER_ID = "id";
    public static final String KEY_TWITTER_USER_NAME = "user_name";
    public static final String KEY_TWITTER_AUTH_TOKEN = "auth_token";
    /**
     * Same value as KEY_CODE of the user-id answer, again as a separate constant.
     */
    public static final String JSON_KEY_CODE = "code";
    public static final String JSON_KEY_DATA = "data";
    public static final String DATA_SUCCESS = "success";
    public static final String RESPONSE_ERROR_PREFIX = "ERROR";
    public static final String RESPONSE_FAILURE_PREFIX = "FAILURE";
    public static final String EVENT_LOGIN_STATE = "login_state";
    public static final String KEY_LOGIN_ACTION = "action";
    public static final String KEY_LOGIN_RESULT = "result";

    // purchase report server
    public static final String URL_LOG_REPORT = "/report";
    public static final String REPORT_UUID = "uuid";
    public static final String REPORT_APP_ID = "app_id";
    public static final String REPORT_PACKAGE_NAME = "package_name";
    public static final String REPORT_ACCOUNT_ID = "account_id";
    public static final String REPORT_SUBC_ID = "subchannel_id";
    public static final String REPORT_PROMOTION_ID = "promotion_id";
    public static final String REPORT_EXTRA_TAG = "extra_tag";
    public static final String REPORT_USER_ID = "user_id";
    public static final String REPORT_GAME_PLAYER_ID = "game_player_id";
    public static final String REPORT_PRODUCT_ID = "product_id";
    public static final String REPORT_SIGNATURE = "signature";
    public static final String REPORT_ORIGINAL = "original_json";
    public static final String REPORT_VERSION_NAME = "version_name";
    public static final String REPORT_PROPERTY = "property";
    public static final String REPORT_ITEM_VALUE = "item_value";
    public static final String REPORT_EXTRAS = "extras";
    public static final String EXTRA_TAG = "tag";
    public static final String REPORT_TYPE_RESULT = "result";
    public static final String REPORT_TYPE_PROGRESS = "progress";
    public static final String REPORT_TYPE_GIVE_UP = "give_up";
    public static final String REPORT_TYPE_PARAMS = "params";
    /**
     * Ends in a space so a number can follow directly.
     */
    public static final String REPORT_QUEUE_SIZE_LABEL = "queue size: ";
    /**
     * REPORT_TYPE_GIVE_UP is "give_up" with an underscore, while this is "give up" with a space;
     * the two are not interchangeable.
     */
    public static final String RESPONSE_GIVE_UP = "give up";

    // install report server
    public static final String URL_INSTALL_REPORT = "/referrer/install";
    public static final String KEY_REFERRER = "referrer";

    // lifecycle records
    public static final String TYPE_SESSION = "session";
    public static final String TYPE_RESUME = "resume";
    public static final String TYPE_HEARTBEAT = "heartbeat";
    public static final String TYPE_FOREGROUND_END = "foreground_end";
    public static final String TYPE_LAUNCH = "launch";
    /**
     * Same value as DB_NAME_PREFIX, but an independent constant.
     */
    public static final String EVENT_SOURCE_PREFIX = "lifecycle_";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_COUNT = "count";
    public static final String KEY_ELAPSED_TIME = "elapsed_time";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    /**
     * KEY_UUID equals REPORT_UUID, and KEY_DEVICE_ID equals DEVICE_ID, in value only; each is
     * defined on its own.
     */
    public static final String KEY_UUID = "uuid";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_LAUNCH_TIME = "launch_time";
    public static final String KEY_DEVICE_ID_ENABLED = "device_id_enabled";

    // device parameters of the user-id request
    public static final String ANALYSIS_ID = "analysis_id";
    public static final String OPEN_ID = "open_id";
    public static final String DEVICE_ID = "device_id";
    public static final String OS_RELEASE = "os_release";
    public static final String TOTAL_MEMORY = "total_memory";
    public static final String MANUFACTURER = "manufacturer";
    public static final String APP_VERSION = "app_version";
    public static final String MODEL = "model";
    public static final String VERSION_CODE = "version_code";
    public static final String VERSION_NAME = "version_name";
    public static final String BOOT_TIME = "boot_time";
    public static final String UPTIME = "uptime";
    public static final String PACKAGE_NAME = "package_name";
    public static final String LOCALE_TAG = "locale_tag";
    /**
     * Holds "bundle_id", not "package_name" as PACKAGE_NAME does, so the two are distinct keys.
     */
    public static final String PACKAGE_NAME_COPY = "bundle_id";
    public static final String ATTRIBUTION_ID = "attribution_id";
    public static final String LOCALE = "locale";
    public static final String TIME_ZONE_NAME = "time_zone_name";
    public static final String TIME_ZONE_ID = "time_zone_id";
    public static final String CARRIER = "carrier";
    public static final String SCREEN_DENSITY = "screen_density";
    public static final String CPU_COUNT = "cpu_count";
    public static final String TOTAL_STORAGE = "total_storage";
    public static final String FREE_STORAGE = "free_storage";
    public static final String BUILD_ID = "build_id";
    public static final String EMPTY_FIELD = "reserved";
    public static final String SDK_VERSION_CODE = "sdk_version_code";
}
