/*
 * Names each ad network an adapter can report as. getName lowercases with Locale.US so the result
 * does not depend on the device locale; for example, PLAYABLEADS_INNER gives "playableads_inner".
 */
package com.up.ads.adapter.network;

import java.util.Locale;

/**
 * The ad networks (the _R types are rewarded adapters, INNER the in-house ads).
 */
public enum AdNetwork {
    ADMOB, ADMOB_NEW, ADMOB_R, ADCOLONY, AMAZON, APPLOVIN, CHARTBOOST, CHARTBOOST_N, FACEBOOK,
    FACEBOOK_R, INNER, IRONSOURCE, IRONSOURCE_R, MAIO, NEND, PLAYABLEADS, PLAYABLEADS_INNER, UNITY,
    VK, VUNGLE;

    /** @return the type name that the placement config uses, e.g. "admob_r" */
    public String getName() {
        return name().toLowerCase(Locale.US);
    }
}
