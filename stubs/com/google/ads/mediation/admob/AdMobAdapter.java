// Stand-in for Google Mobile Ads' AdMob adapter class: the key under which request extras go.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
