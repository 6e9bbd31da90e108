/*
 * Holds only string constants. TOKEN_URL_PREFIX is the exception: it is computed when the class
 * initializes, which calls into CountryCodeUrls. The game messages pair a name with a readable
 * text, with one set for interstitials, one for reward videos and one for icons. The server fields
 * and paths are joined by string concatenation, so each leading "?", "&" or "/" decides where the
 * piece goes.
 */
package com.up.ads.strings;

import com.up.ads.config2.CountryCodeUrls;

/**
 * The ad SDK's names: the events it sends to the game, the ad server's fields and paths (agreed
 * with the stand-in server), the A/B-test parameters, and the classes that show which ad network
 * SDKs are present.
 */
public class AdsConfigKeys {
    // Messages to the game: (event, message, placement id); a load failure found before loading
    // gives its reason as the message.
    public static final String INTERSTITIAL_LOAD_SUCCESS_TARGET = "onInterstitialLoaded";
    /**
     * Each *_TARGET or *_EVENT constant pairs with the *_METHOD text after it, and the two make up
     * the first two values of one message.
     */
    public static final String INTERSTITIAL_LOAD_SUCCESS_METHOD = "interstitial loaded";
    public static final String INTERSTITIAL_LOAD_FAILED_TARGET = "onInterstitialLoadFailed";
    public static final String INTERSTITIAL_LOAD_FAILED_METHOD = "interstitial load failed";
    /**
     * Unlike the other interstitial events, the will-show name has no matching text constant.
     */
    public static final String INTERSTITIAL_WILL_SHOW_TARGET = "onInterstitialWillShow";
    public static final String INTERSTITIAL_SHOW_EVENT = "onInterstitialShown";
    public static final String INTERSTITIAL_SHOW_METHOD = "interstitial shown";
    public static final String INTERSTITIAL_CLICK_EVENT = "onInterstitialClicked";
    public static final String INTERSTITIAL_CLICK_METHOD = "interstitial clicked";
    public static final String INTERSTITIAL_CLOSE_EVENT = "onInterstitialClosed";
    public static final String INTERSTITIAL_CLOSE_METHOD = "interstitial closed";

    /**
     * Reward videos follow the same pairing as interstitials and add two outcomes, the reward
     * given and no reward.
     */
    public static final String REWARD_LOAD_OK_TARGET = "onRewardVideoLoaded";
    public static final String REWARD_LOAD_OK_METHOD = "reward video loaded";
    public static final String REWARD_LOAD_FAILED_TARGET = "onRewardVideoLoadFailed";
    public static final String REWARD_LOAD_FAILED_METHOD = "reward video load failed";
    /**
     * The will-show name again stands alone, with no text constant.
     */
    public static final String REWARD_WILL_SHOW_TARGET = "onRewardVideoWillShow";
    public static final String REWARD_SHOW_EVENT = "onRewardVideoShown";
    public static final String REWARD_SHOW_METHOD = "reward video shown";
    public static final String REWARD_CLICK_EVENT = "onRewardVideoClicked";
    public static final String REWARD_CLICK_METHOD = "reward video clicked";
    /**
     * The given and no-reward outcomes each have their own name and text pair.
     */
    public static final String REWARD_GIVEN_EVENT = "onRewardVideoRewardGiven";
    public static final String REWARD_GIVEN_METHOD = "reward given";
    public static final String REWARD_NO_REWARD_EVENT = "onRewardVideoNoReward";
    public static final String REWARD_NO_REWARD_METHOD = "no reward";
    public static final String REWARD_CLOSE_EVENT = "onRewardVideoClosed";
    public static final String REWARD_CLOSE_METHOD = "reward video closed";

    // Icon messages: (target, prefix + placement id, placement id).
    public static final String ICON_LOADED_TARGET = "onIconLoaded";
    /**
     * Each prefix ends in ": ", so appending a placement id gives e.g. "icon loaded: p1".
     */
    public static final String ICON_LOADED_PREFIX = "icon loaded: ";
    public static final String ICON_FAILED_TARGET = "onIconLoadFailed";
    public static final String ICON_FAILED_PREFIX = "icon load failed: ";
    public static final String ICON_DISPLAYED_TARGET = "onIconDisplayed";
    public static final String ICON_DISPLAYED_PREFIX = "icon displayed: ";
    public static final String ICON_CLICKED_TARGET = "onIconClicked";
    public static final String ICON_CLICKED_PREFIX = "icon clicked: ";

    // The ad server's answers.
    public static final String CODE = "code";
    /**
     * DATA and VERSION name fields read from a server answer, next to CODE.
     */
    public static final String DATA = "data";
    public static final String VERSION = "version";
    /**
     * Has the same name as the secondary field of RanksConfig.
     */
    public static final String RANKS_SECONDARY = "secondary";
    /** A probe answer that starts with this (a portal's login page) means the server is not reached. */
    public static final String INVALID_RESPONSE_PREFIX = "<html";

    // The ad server's paths: base URL + CONFIG_PATH + app id + separator + app key.
    public static final String CONFIG_PATH = "/v1/";
    /**
     * Begins with "?", so it opens the query on the config path. Together with CONFIG_PATH, which
     * equals Charsets.VERSION_PATH, a call reads base/v1/<app id>/<app key>?gdpr_status=<value>.
     */
    public static final String GDPR_STATUS_PARAM = "?gdpr_status=";
    /** Read once, when this class loads; RemoteConfigClient builds the auction URL from these. */
    public static final String TOKEN_URL_PREFIX = CountryCodeUrls.getAuctionUrl() + "?uid=";
    /**
     * These parameters begin with "&" because TOKEN_URL_PREFIX already opens the query with
     * "?uid=". The uid therefore comes first and these follow it.
     */
    public static final String PARAM_APP = "&app=";
    public static final String PARAM_PRODUCT_ID = "&product_id=";
    public static final String PARAM_ADT = "&adt=";
    public static final String PARAM_AFF_INFO = "&aff_info=";

    /** The file that keeps the last placement config the server sent (still encoded). */
    public static final String CONFIG_CACHE_FILE = "up_ads_config.dat";

    // Bidding request fields.
    public static final String AD_TYPE = "ad_type";
    /**
     * Bidding request field names; ad_type above belongs with them.
     */
    public static final String BIDDING_JSON = "bids";
    public static final String BIDDING_EXTRA_KEY = "bidding_extra";
    /**
     * AdsDebugConfig's primarySetting and secondarySetting are the two settings sent with a
     * bidding request.
     */
    public static final String BIDDING_PRIMARY_SETTING = "primary_setting";
    public static final String BIDDING_SECONDARY_SETTING = "secondary_setting";

    // Report and bid fields.
    public static final String KEY_PLACEMENT = "placement";
    public static final String PLATFORM_KEY = "platform";
    public static final String KEY_AD_EXTRA = "ad_extra";
    /**
     * ReportManager.Report puts the event name under this key when it is created, and reportError
     * puts the message under REPORT_MESSAGE. A report from withExtras uses the event "error".
     */
    public static final String REPORT_EVENT = "event";
    public static final String REPORT_MESSAGE = "message";
    public static final String REPORT_BODY = "body";
    public static final String REPORT_BODY_LENGTH = "body_length";

    // A/B-test request fields.
    public static final String ABT_PACKAGE = "package";
    public static final String ABT_SDK_VERSION = "sdk_version";
    public static final String ABT_VERSION_NAME = "version_name";
    public static final String ABT_VERSION_CODE = "version_code";
    /**
     * Has the same value as Charsets.KEY_ANDROID_ID, so the A/B-test and common parameters use one
     * field name for the android id.
     */
    public static final String ABT_ANDROID_ID = "android_id";
    public static final String ABT_GAME_ACCOUNT_ID = "game_account_id";
    public static final String ABT_COMPLETE_TASK = "complete_task";
    /**
     * NetworkUtils has a getter for each of language, OS version, network type and country.
     */
    public static final String ABT_LANGUAGE = "language";
    public static final String ABT_OS_VERSION = "os_version";
    /**
     * NetworkUtils.getNetType gives "wifi", "mobile", another lower-case type name, or "none".
     */
    public static final String ABT_NET_TYPE = "net_type";
    public static final String ABT_IS_PAID = "is_paid";
    public static final String ABT_PROMOTION_CHANNEL = "promotion_channel";
    public static final String ABT_COUNTRY = "country";
    public static final String ABT_OPEN_ID = "open_id";
    public static final String ABT_USER_ID = "user_id";
    public static final String ABT_USER_PROFILE = "user_profile";
    public static final String ABT_GENDER = "gender";
    public static final String ABT_AGE = "age";
    public static final String ABT_TAGS = "tags";

    // Ad network SDK classes: a network counts as present when its classes are on the class path.
    public static final String ADMOB_CLASS_1 = "com.google.android.gms.ads.MobileAds";
    /**
     * AdMob is checked through several classes. ADMOB_NEW_CLASS lies in the ads.rewarded package,
     * not in ads.reward like ADMOB_CLASS_4.
     */
    public static final String ADMOB_CLASS_2 = "com.google.android.gms.ads.InterstitialAd";
    public static final String ADMOB_CLASS_3 = "com.google.android.gms.ads.AdRequest";
    public static final String ADMOB_CLASS_4 = "com.google.android.gms.ads.reward.RewardedVideoAd";
    public static final String ADMOB_NEW_CLASS = "com.google.android.gms.ads.rewarded.RewardedAd";
    /**
     * Facebook has one main class and four dependency classes, all in one package.
     */
    public static final String FACEBOOK_CLASS = "com.facebook.ads.AudienceNetworkAds";
    public static final String FACEBOOK_DEPENDENCY_CLASS_1 = "com.facebook.ads.InterstitialAd";
    public static final String FACEBOOK_DEPENDENCY_CLASS_2 = "com.facebook.ads.RewardedVideoAd";
    public static final String FACEBOOK_DEPENDENCY_CLASS_3 = "com.facebook.ads.Ad";
    public static final String FACEBOOK_DEPENDENCY_CLASS_4 = "com.facebook.ads.AdError";
    /**
     * Vungle has one main class and one dependency class.
     */
    public static final String VUNGLE_CLASS = "com.vungle.warren.Vungle";
    public static final String VUNGLE_DEPENDENCY_CLASS = "com.vungle.warren.AdConfig";
    public static final String ADCOLONY_CLASS = "com.adcolony.sdk.AdColony";
    public static final String UNITY_CLASS = "com.unity3d.ads.UnityAds";
    public static final String APPLOVIN_CLASS = "com.applovin.sdk.AppLovinSdk";
    /**
     * Playable ads have two classes and two inner ones, all in the same package.
     */
    public static final String PLAYABLEADS_CLASS_1 = "com.sw.playablead.app.PlayableInterstitialAd";
    public static final String PLAYABLEADS_CLASS_2 = "com.sw.playablead.app.PlayableRewardAd";
    public static final String PLAYABLEADS_INNER_CLASS_1 = "com.sw.playablead.app.PlayableRecommendedAd";
    public static final String PLAYABLEADS_INNER_CLASS_2 = "com.sw.playablead.app.PlayableRecommendedRewardAd";
    public static final String CHARTBOOST_CLASS = "com.chartboost.sdk.Chartboost";
    /**
     * Helium is a separate class from Chartboost, in its own package.
     */
    public static final String HELIUM_CLASS = "com.chartboost.heliumsdk.HeliumSdk";
    public static final String IRONSOURCE_CLASS = "com.ironsource.mediationsdk.IronSource";
    public static final String VK_CLASS = "com.my.target.ads.InterstitialAd";
    public static final String MAIO_CLASS = "jp.maio.sdk.android.MaioAds";
    public static final String NEND_CLASS = "net.nend.android.NendAdFullBoardLoader";
    public static final String AMAZON_CLASS = "com.amazon.device.ads.AdRegistration";

    // Classes whose static field holds the SDK version.
    public static final String VERSION_FIELD = "VERSION_NAME";
    /**
     * These classes are read under VERSION_FIELD unless noted otherwise.
     */
    public static final String VUNGLE_VERSION_CLASS = "com.vungle.warren.BuildConfig";
    public static final String FACEBOOK_VERSION_CLASS = "com.facebook.ads.BuildConfig";
    public static final String PLAYABLEADS_VERSION_CLASS = "com.sw.playablead.BuildConfig";
    /**
     * AppLovin keeps its version in its SDK class itself, the same class as APPLOVIN_CLASS, under
     * APPLOVIN_VERSION_FIELD.
     */
    public static final String APPLOVIN_VERSION_CLASS = "com.applovin.sdk.AppLovinSdk";
    public static final String APPLOVIN_VERSION_FIELD = "VERSION";
    /**
     * VK's version class lies in the common package, not in ads like VK_CLASS.
     */
    public static final String VK_VERSION_CLASS = "com.my.target.common.MyTargetVersion";
}
