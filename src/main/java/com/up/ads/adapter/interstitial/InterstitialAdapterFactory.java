/*
 * Builds the interstitial adapter for a network type name by matching it against each AdNetwork
 * name in a fixed order; the first branch whose name matches and whose SDK check passes wins. Most
 * branches also call an AdapterVersions check, so a name whose SDK is absent falls through to the
 * null at the end. INNER is the only branch with no SDK check. The VK, VUNGLE, UNITY, FACEBOOK_R,
 * ADCOLONY, MAIO, ADMOB_R and IRONSOURCE_R names produce reward-video adapters from the reward
 * package, which the caller receives as a plain AdAdapter.
 */
package com.up.ads.adapter.interstitial;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.interstitial.networks.AdMobInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.AmazonInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.AppLovinInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.ChartboostInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.FacebookInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.HeliumInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.InnerInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.IronsourceInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.NendInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.PlayableInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.PlayableInnerInterstitialAdapter;
import com.up.ads.adapter.reward.AdColonyRewardVideoAdapter;
import com.up.ads.adapter.reward.AdmobRewardVideoAdapter;
import com.up.ads.adapter.reward.FacebookRewardAdapter;
import com.up.ads.adapter.reward.IronsourceRewardVideoAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.adapter.reward.UnityRewardVideoAdapter;
import com.up.ads.adapter.reward.VkRewardVideoAdapter;
import com.up.ads.adapter.reward.VungleRewardAdapter;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.adapter.common.AdapterFactory;
import com.up.ads.sdkcheck.AdapterVersions;

public class InterstitialAdapterFactory extends AdapterFactory {

    /**
     * The type must be non-null, because each branch calls type.equals on it. A match can still
     * yield null, since the Chartboost and Helium create methods return null for a context that is
     * not an Activity.
     */
    @Override
    public AdAdapter createAdapter(Context context, String type) {
        if (type.equals(AdNetwork.ADMOB.getName()) && AdapterVersions.hasAdmobSdk()) {
            return AdMobInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.FACEBOOK.getName()) && AdapterVersions.hasFacebookDependencies()) {
            return FacebookInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.INNER.getName())) {
            return InnerInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.NEND.getName()) && AdapterVersions.hasNendSdk()) {
            return NendInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.APPLOVIN.getName()) && AdapterVersions.hasAppLovinSdk()) {
            return AppLovinInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.IRONSOURCE.getName()) && AdapterVersions.hasIronSourceSdk()) {
            return IronsourceInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.CHARTBOOST.getName()) && AdapterVersions.hasChartboostSdk()) {
            return ChartboostInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.CHARTBOOST_N.getName()) && AdapterVersions.hasHeliumSdk()) {
            return HeliumInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.PLAYABLEADS.getName()) && AdapterVersions.hasPlayableAdsSdk()) {
            return PlayableInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.PLAYABLEADS_INNER.getName()) && AdapterVersions.hasPlayableAdsInnerSdk()) {
            return PlayableInnerInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.AMAZON.getName()) && AdapterVersions.hasAmazonSdk()) {
            return AmazonInterstitialAdapter.create(context);
        } else if (type.equals(AdNetwork.VK.getName()) && AdapterVersions.hasVkSdk()) {
            // From here on, matching names return reward-video adapters rather than interstitial
            // ones.
            return VkRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.VUNGLE.getName()) && AdapterVersions.hasVungleSdk()) {
            return VungleRewardAdapter.create(context);
        } else if (type.equals(AdNetwork.UNITY.getName()) && AdapterVersions.hasUnitySdk()) {
            return UnityRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.FACEBOOK_R.getName()) && AdapterVersions.hasFacebookSdk()) {
            return FacebookRewardAdapter.create(context);
        } else if (type.equals(AdNetwork.ADCOLONY.getName()) && AdapterVersions.hasAdColonySdk()) {
            return AdColonyRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.MAIO.getName()) && AdapterVersions.hasMaioSdk()) {
            return MaioRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.ADMOB_R.getName()) && AdapterVersions.hasAdmobSdk()) {
            // ADMOB_R goes through getInstance, while every other branch calls create.
            return AdmobRewardVideoAdapter.getInstance(context);
        } else if (type.equals(AdNetwork.IRONSOURCE_R.getName()) && AdapterVersions.hasIronSourceSdk()) {
            return IronsourceRewardVideoAdapter.create(context);
        } else {
            // Reached for an unknown name, and for a known name whose SDK check failed.
            return null;
        }
    }
}
