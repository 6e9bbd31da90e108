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
        // The SDK counts as present only if all four classes are found.
        boolean result1 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_CLASS_1);
        boolean result2 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_CLASS_2);
        boolean result3 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_CLASS_3);
        boolean result4 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_CLASS_4);
        return result1 && result2 && result3 && result4;
    }

    public static boolean hasAdmobNewSdk() {
        // Needs the extra class as well as the full base Admob set.
        return  ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADMOB_NEW_CLASS) && hasAdmobSdk();
    }

    public static boolean hasFacebookDependencies() {
        // All four dependency classes must be present.
        boolean result1 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_DEPENDENCY_CLASS_1);
        boolean result2 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_DEPENDENCY_CLASS_2);
        boolean result3 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_DEPENDENCY_CLASS_3);
        boolean result4 = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_DEPENDENCY_CLASS_4);
        return result1 && result2 && result3 && result4;
    }

    public static boolean hasFacebookSdk() {
        // Needs the main class and every dependency class.
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.FACEBOOK_CLASS);
        return result && hasFacebookDependencies();
    }

    public static boolean hasVungleSdk() {
        // Needs the main class and its dependency class.
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.VUNGLE_CLASS);

        return result && hasVungleDependency();
    }

    public static boolean hasAdColonySdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.ADCOLONY_CLASS);

        return result;
    }

    public static boolean hasUnitySdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.UNITY_CLASS);

        return result;
    }

    public static boolean hasAppLovinSdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.APPLOVIN_CLASS);

        return result;
    }

    public static boolean hasPlayableAdsSdk() {
        return  ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_CLASS_1) &&
                ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_CLASS_2);
    }

    public static boolean hasPlayableAdsInnerSdk() {
        return  ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_INNER_CLASS_1) &&
                ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_INNER_CLASS_2);
    }

    public static boolean hasChartboostSdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.CHARTBOOST_CLASS);

        return result;
    }

    public static boolean hasHeliumSdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.HELIUM_CLASS);

        return result;
    }

    public static boolean hasIronSourceSdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.IRONSOURCE_CLASS);

        return result;
    }

    public static boolean hasVkSdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.VK_CLASS);

        return result;
    }

    public static boolean hasMaioSdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.MAIO_CLASS);

        return result;
    }

    public static boolean hasNendSdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.NEND_CLASS);

        return result;
    }

    public static boolean hasVungleDependency() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.VUNGLE_DEPENDENCY_CLASS);

        return result;
    }

    public static boolean hasAmazonSdk() {
        boolean result = ReflectionUtils.isExistsClass(com.up.ads.strings.AdsConfigKeys.AMAZON_CLASS);

        return result;
    }

    /**
     * Проверяет, что в проекте есть классы SDK, нужные адаптеру указанного типа
     */
    public static boolean isAdapterAvailable(String adapterClassName) {
        // adapterClassName must not be null. && binds tighter than ||, so each line pairs one name
        // with its check, and an unknown name yields false. INNER needs no SDK check and is always
        // available. The _R types reuse the checks of their base types.
        return  adapterClassName.equals(AdNetwork.ADMOB.getName()) && hasAdmobSdk() ||
                adapterClassName.equals(AdNetwork.ADMOB_NEW.getName()) && hasAdmobNewSdk() ||
                adapterClassName.equals(AdNetwork.ADCOLONY.getName()) && hasAdColonySdk() ||
                adapterClassName.equals(AdNetwork.VUNGLE.getName()) && hasVungleSdk() ||
                adapterClassName.equals(AdNetwork.UNITY.getName()) && hasUnitySdk() ||
                adapterClassName.equals(AdNetwork.APPLOVIN.getName()) && hasAppLovinSdk() ||
                adapterClassName.equals(AdNetwork.CHARTBOOST.getName()) && hasChartboostSdk() ||
                adapterClassName.equals(AdNetwork.CHARTBOOST_N.getName()) && hasHeliumSdk() ||
                adapterClassName.equals(AdNetwork.PLAYABLEADS.getName()) && hasPlayableAdsSdk() ||
                adapterClassName.equals(AdNetwork.FACEBOOK.getName()) && hasFacebookSdk() ||
                adapterClassName.equals(AdNetwork.IRONSOURCE.getName()) && hasIronSourceSdk() ||
                adapterClassName.equals(AdNetwork.VK.getName()) && hasVkSdk() ||
                adapterClassName.equals(AdNetwork.PLAYABLEADS_INNER.getName()) && hasPlayableAdsInnerSdk() ||
                adapterClassName.equals(AdNetwork.MAIO.getName()) && hasMaioSdk() ||
                adapterClassName.equals(AdNetwork.NEND.getName()) && hasNendSdk() ||
                adapterClassName.equals(AdNetwork.INNER.getName()) ||

                adapterClassName.equals(AdNetwork.ADMOB_R.getName()) && hasAdmobSdk() ||
                adapterClassName.equals(AdNetwork.FACEBOOK_R.getName()) && hasFacebookSdk() ||
                adapterClassName.equals(AdNetwork.IRONSOURCE_R.getName()) && hasIronSourceSdk() ||

                adapterClassName.equals(AdNetwork.AMAZON.getName()) && hasAmazonSdk()
                ;
    }

    /**
     * @return версия SDK в виде "ver. X" или "N/A", если SDK нет или версию получить не удалось
     */
    public static String getAdapterVersion(Context context, String adapterClassName) {
        // Unavailable adapters return plain "N/A" without the "ver. " prefix.
        String version = "N/A";
        if(isAdapterAvailable(adapterClassName)) {
            // Directly referenced SDK classes are called only for the matching name, and only
            // after that adapter's classes were found.
            try {
                if (adapterClassName.equals(AdNetwork.ADMOB.getName()) ||
                    adapterClassName.equals(AdNetwork.ADMOB_NEW.getName()) ||
                    adapterClassName.equals(AdNetwork.ADMOB_R.getName())) {
                    version = MobileAds.getVersionString();
                }
                if (adapterClassName.equals(AdNetwork.ADCOLONY.getName())) {
                    version = AdColony.getSDKVersion();
                }
                if (adapterClassName.equals(AdNetwork.UNITY.getName())) {
                    version = UnityAds.getVersion();
                }
                if (adapterClassName.equals(AdNetwork.VUNGLE.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.VUNGLE_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.VERSION_FIELD);
                }
                if (adapterClassName.equals(AdNetwork.APPLOVIN.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.APPLOVIN_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.APPLOVIN_VERSION_FIELD);
                }
                if (adapterClassName.equals(AdNetwork.CHARTBOOST.getName())) {
                    version = Chartboost.getSDKVersion();
                }
                if (adapterClassName.equals(AdNetwork.CHARTBOOST_N.getName())) {
                    version = HeliumSdk.getVersion();
                }
                if (adapterClassName.equals(AdNetwork.PLAYABLEADS.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.VERSION_FIELD);
                }
                if (adapterClassName.equals(AdNetwork.FACEBOOK.getName()) || adapterClassName.equals(AdNetwork.FACEBOOK_R.getName())) {
                    String r = readStaticField(com.up.ads.strings.AdsConfigKeys.FACEBOOK_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.VERSION_FIELD);
                    version = r;

                    // The suffix is appended even when the field read returned "". Such a result
                    // becomes "ver. -nobid" rather than "N/A".
                    boolean useBiddingDependency = ReflectionUtils.isExistsClass("com.facebook.bidding.FBAdBidRequest");
                    if (useBiddingDependency) {
                        version += "-bid";
                    } else {
                        version += "-nobid";
                    }
                }
                if (adapterClassName.equals(AdNetwork.IRONSOURCE.getName()) || adapterClassName.equals(AdNetwork.IRONSOURCE_R.getName())) {
                    version = IronSourceUtils.getSDKVersion();
                }
                if (adapterClassName.equals(AdNetwork.VK.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.VK_VERSION_CLASS, "e");
                }
                if (adapterClassName.equals(AdNetwork.PLAYABLEADS_INNER.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.PLAYABLEADS_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.VERSION_FIELD);
                }
                if (adapterClassName.equals(AdNetwork.MAIO.getName())) {
                    version = MaioAds.getSdkVersion();
                }
                if (adapterClassName.equals(AdNetwork.NEND.getName())) {
                    // The empty string turns into "N/A" below.
                    version = "";
                }
                if (adapterClassName.equals(AdNetwork.INNER.getName())) {
                    // Fixed value, reported as "ver. 3008.3".
                    version = "3008.3";
                }

                if (adapterClassName.equals(AdNetwork.APPLOVIN.getName())) {
                    version = readStaticField(com.up.ads.strings.AdsConfigKeys.APPLOVIN_VERSION_CLASS, com.up.ads.strings.AdsConfigKeys.APPLOVIN_VERSION_FIELD);
                }
                if (adapterClassName.equals(AdNetwork.AMAZON.getName())) {
                    version = AdRegistration.getVersion();
                }

            } catch (Throwable e) {
                // Any throwable, including errors from a missing or mismatched SDK class, ends up
                // as "N/A" below.
                version = "";
            }

            // For example, "1.2.3" becomes "ver. 1.2.3", while null or "" becomes "N/A".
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
        // Any failure returns "": a missing class or field, or a null field value.
        String s = "";

        try {
            Class<?> clazz = Class.forName(fqdnClassName);
            Field versionField = clazz.getDeclaredField(fieldName);
            // Lets private fields be read.
            versionField.setAccessible(true);
            // The object argument is ignored for a static field. For a non-static field the call
            // throws, which also gives "".
            s = versionField.get(clazz).toString();
        } catch (Throwable error) {
            // Ignoring this error
        }
        return s;
    }
}
