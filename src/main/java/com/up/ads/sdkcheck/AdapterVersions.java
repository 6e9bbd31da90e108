/*
 * Detects which ad network SDKs are present in the app by probing for known class names, and
 * reports a version string for a given network type. The has… methods each test that one or more
 * class names from AdsConfigKeys resolve through ReflectionUtils. isAdapterAvailable maps an
 * AdNetwork name to the matching check. getAdapterVersion runs that check first, then reads the
 * version either from the SDK's own static getter or through readStaticField. An empty result or
 * any thrown error yields "N/A", and a non-empty version is prefixed with "ver. ". The class keeps
 * no state.
 */
package com.up.ads.sdkcheck;

import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.amazon.device.ads.AdRegistration;
import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.unity3d.ads.UnityAds;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.constants.Charsets;
import com.up.ads.util.reflect.ReflectionUtils;

import java.lang.reflect.Field;

import jp.maio.sdk.android.MaioAds;

/**
 * Проверка наличия классов SDK рекламных сетей в проекте (через reflection) и получение их версий
 */
public class AdapterVersions {

    /*
     * check sdks
     */
    public static boolean hasAdmobSdk() {
        // Each of the four lookups is its own statement, so all of them run even after one fails;
        // the result is true only when all four classes are found.
        boolean result1 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_CLASS_1);
        boolean result2 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_CLASS_2);
        boolean result3 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_CLASS_3);
        boolean result4 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_CLASS_4);
        return result1 && result2 && result3 && result4;
    }

    public static boolean hasAdmobNewSdk() {
        // && short-circuits: the base Admob check runs only when the new-SDK class exists, so this
        // is never true unless hasAdmobSdk is also true.
        return  ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_NEW_CLASS) && hasAdmobSdk();
    }

    public static boolean hasFacebookDependencies() {
        // Same pattern as hasAdmobSdk: all four dependency classes are looked up, and every one
        // must be present.
        boolean result1 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_DEPENDENCY_CLASS_1);
        boolean result2 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_DEPENDENCY_CLASS_2);
        boolean result3 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_DEPENDENCY_CLASS_3);
        boolean result4 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_DEPENDENCY_CLASS_4);
        return result1 && result2 && result3 && result4;
    }

    public static boolean hasFacebookSdk() {
        // The Facebook class alone is not enough; the four dependency classes checked by
        // hasFacebookDependencies must also be present.
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_CLASS) && hasFacebookDependencies();
    }

    public static boolean hasVungleSdk() {
        // Requires both the Vungle class and the class checked by hasVungleDependency.
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.VUNGLE_CLASS) && hasVungleDependency();
    }

    public static boolean hasAdColonySdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADCOLONY_CLASS);
    }

    public static boolean hasUnitySdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.UNITY_CLASS);
    }

    public static boolean hasAppLovinSdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.APPLOVIN_CLASS);
    }

    public static boolean hasPlayableAdsSdk() {
        // Both classes must resolve; if the first is missing, the second lookup is skipped.
        return  ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_CLASS_1) &&
                ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_CLASS_2);
    }

    public static boolean hasPlayableAdsInnerSdk() {
        // Separate pair of classes from hasPlayableAdsSdk, checked the same way, both required.
        return  ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_INNER_CLASS_1) &&
                ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_INNER_CLASS_2);
    }

    public static boolean hasChartboostSdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.CHARTBOOST_CLASS);
    }

    public static boolean hasHeliumSdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.HELIUM_CLASS);
    }

    public static boolean hasIronSourceSdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.IRONSOURCE_CLASS);
    }

    public static boolean hasVkSdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.VK_CLASS);
    }

    public static boolean hasMaioSdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.MAIO_CLASS);
    }

    public static boolean hasNendSdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.NEND_CLASS);
    }

    /**
     * Used only by hasVungleSdk here; it is public, so it can also be called on its own.
     */
    public static boolean hasVungleDependency() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.VUNGLE_DEPENDENCY_CLASS);
    }

    public static boolean hasAmazonSdk() {
        return ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.AMAZON_CLASS);
    }

    /**
     * Проверяет, что в проекте есть классы SDK, нужные адаптеру указанного типа
     */
    public static boolean isAdapterAvailable(String networkType) {
        // networkType must not be null. && binds tighter than ||, so each line pairs one name
        // with its check, and an unknown name yields false. INNER needs no SDK check and is always
        // available. The _R types reuse the checks of their base types.
        return  networkType.equals(AdNetwork.ADMOB.getName()) && hasAdmobSdk() ||
                networkType.equals(AdNetwork.ADMOB_NEW.getName()) && hasAdmobNewSdk() ||
                networkType.equals(AdNetwork.ADCOLONY.getName()) && hasAdColonySdk() ||
                networkType.equals(AdNetwork.VUNGLE.getName()) && hasVungleSdk() ||
                networkType.equals(AdNetwork.UNITY.getName()) && hasUnitySdk() ||
                networkType.equals(AdNetwork.APPLOVIN.getName()) && hasAppLovinSdk() ||
                networkType.equals(AdNetwork.CHARTBOOST.getName()) && hasChartboostSdk() ||
                networkType.equals(AdNetwork.CHARTBOOST_N.getName()) && hasHeliumSdk() ||
                networkType.equals(AdNetwork.PLAYABLEADS.getName()) && hasPlayableAdsSdk() ||
                networkType.equals(AdNetwork.FACEBOOK.getName()) && hasFacebookSdk() ||
                networkType.equals(AdNetwork.IRONSOURCE.getName()) && hasIronSourceSdk() ||
                networkType.equals(AdNetwork.VK.getName()) && hasVkSdk() ||
                networkType.equals(AdNetwork.PLAYABLEADS_INNER.getName()) && hasPlayableAdsInnerSdk() ||
                networkType.equals(AdNetwork.MAIO.getName()) && hasMaioSdk() ||
                networkType.equals(AdNetwork.NEND.getName()) && hasNendSdk() ||
                networkType.equals(AdNetwork.INNER.getName()) ||

                networkType.equals(AdNetwork.ADMOB_R.getName()) && hasAdmobSdk() ||
                networkType.equals(AdNetwork.FACEBOOK_R.getName()) && hasFacebookSdk() ||
                networkType.equals(AdNetwork.IRONSOURCE_R.getName()) && hasIronSourceSdk() ||

                networkType.equals(AdNetwork.AMAZON.getName()) && hasAmazonSdk()
                ;
    }

    /**
     * @return версия SDK в виде "ver. X" или "N/A", если SDK нет или версию получить не удалось
     */
    public static String getAdapterVersion(Context context, String networkType) {
        // This default is returned unchanged when isAdapterAvailable is false, e.g. an unknown
        // network name or a missing SDK.
        String version = "N/A";
        // A null networkType throws NullPointerException from equals here, outside the try, so it
        // reaches the caller rather than turning into "N/A".
        if(isAdapterAvailable(networkType)) {
            try {
                // The blocks below are separate ifs rather than an else-if chain, so every test
                // runs, and any later matching block overwrites the value set by an earlier one.
                if (networkType.equals(AdNetwork.ADMOB.getName()) ||
                    networkType.equals(AdNetwork.ADMOB_NEW.getName()) ||
                    networkType.equals(AdNetwork.ADMOB_R.getName())) {
                    // These direct SDK calls compile against the SDK classes, so they can link
                    // only when the SDK is present; the availability check above guards them, and
                    // the catch below covers a linkage error.
                    version = MobileAds.getVersionString();
                }
                if (networkType.equals(AdNetwork.ADCOLONY.getName())) {
                    version = AdColony.getSDKVersion();
                }
                if (networkType.equals(AdNetwork.UNITY.getName())) {
                    version = UnityAds.getVersion();
                }
                if (networkType.equals(AdNetwork.VUNGLE.getName())) {
                    // Vungle's version comes from a static field read by reflection instead of a
                    // getter, with the class and field names taken from AdsConfigKeys.
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.VUNGLE_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.VERSION_FIELD);
                }
                if (networkType.equals(AdNetwork.APPLOVIN.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.APPLOVIN_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.APPLOVIN_VERSION_FIELD);
                }
                if (networkType.equals(AdNetwork.CHARTBOOST.getName())) {
                    version = Chartboost.getSDKVersion();
                }
                if (networkType.equals(AdNetwork.CHARTBOOST_N.getName())) {
                    version = HeliumSdk.getVersion();
                }
                if (networkType.equals(AdNetwork.PLAYABLEADS.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.VERSION_FIELD);
                }
                if (networkType.equals(AdNetwork.FACEBOOK.getName()) || networkType.equals(AdNetwork.FACEBOOK_R.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.FACEBOOK_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.VERSION_FIELD);

                    // The suffix shows whether the bidding class is on the classpath. For example,
                    // a read version of 6.2.0 with that class present becomes "ver. 6.2.0-bid". If
                    // the field read failed, the result is "ver. -nobid", because the suffix makes
                    // the string non-empty.
                    boolean useBiddingDependency = ReflectionUtils.isExistsClass("com.facebook.bidding.FBAdBidRequest");
                    if (useBiddingDependency) {
                        version += "-bid";
                    } else {
                        version += "-nobid";
                    }
                }
                // The base IronSource type and its _R variant report the same SDK version, just as
                // the Admob and Facebook variants do.
                if (networkType.equals(AdNetwork.IRONSOURCE.getName()) || networkType.equals(AdNetwork.IRONSOURCE_R.getName())) {
                    version = IronSourceUtils.getSDKVersion();
                }
                if (networkType.equals(AdNetwork.VK.getName())) {
                    // The field name here is the literal "e" rather than a key from AdsConfigKeys;
                    // if that field is absent, readStaticField returns "" and the result becomes
                    // "N/A".
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.VK_VERSION_CLASS, "e");
                }
                if (networkType.equals(AdNetwork.PLAYABLEADS_INNER.getName())) {
                    // Reads the same version class and field as PLAYABLEADS, although availability
                    // was checked against a different pair of classes.
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.VERSION_FIELD);
                }
                if (networkType.equals(AdNetwork.MAIO.getName())) {
                    version = MaioAds.getSdkVersion();
                }
                if (networkType.equals(AdNetwork.NEND.getName())) {
                    // An empty string falls into the isEmpty branch below, so Nend always reports
                    // "N/A".
                    version = "";
                }
                if (networkType.equals(AdNetwork.INNER.getName())) {
                    // INNER needs no external SDK, so it reports this library's own version
                    // constant.
                    version = Charsets.SDK_VERSION;
                }

                if (networkType.equals(AdNetwork.APPLOVIN.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.APPLOVIN_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.APPLOVIN_VERSION_FIELD);
                }
                if (networkType.equals(AdNetwork.AMAZON.getName())) {
                    version = AdRegistration.getVersion();
                }

            } catch (Throwable e) {
                // Throwable is caught, not just Exception, so errors such as NoClassDefFoundError
                // from the direct SDK calls also end in "N/A".
                version = "";
            }

            // TextUtils.isEmpty is true for null as well as "", so a getter that returns null also
            // yields "N/A". Otherwise, for example, "9.4.2" becomes "ver. 9.4.2".
            if (TextUtils.isEmpty(version)) {
                version = "N/A";
            } else {
                version = "ver. " + version;
            }
        }

        return version;
    }

    /**
     * Пытается получить поле класса, без создания инстанса класса
     */
    private static String readStaticField(String fqdnClassName, String fieldName) {
        // An empty string marks failure; getAdapterVersion turns it into "N/A".
        String s = "";

        try {
            // Class.forName with a single argument also initializes the class, so its static
            // initializers run if they have not already.
            Class<?> clazz = Class.forName(fqdnClassName);
            // getDeclaredField finds only fields declared on this exact class, not inherited ones;
            // a missing field throws NoSuchFieldException, which is swallowed below.
            Field versionField = clazz.getDeclaredField(fieldName);
            // This lets private or package-private fields be read; a denied access is also caught.
            versionField.setAccessible(true);
            // For a static field the argument to get is ignored, so no instance is needed. If the
            // field holds null, toString throws, and the method returns "".
            s = versionField.get(clazz).toString();
        } catch (Throwable error) {
            // Ignoring this error
        }
        // Returns either the field's text or "", never null.
        return s;
    }
}
