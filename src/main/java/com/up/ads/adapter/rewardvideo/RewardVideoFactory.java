/*
 * Maps a network type name to a rewarded-video adapter. createAdapter compares the type with each
 * AdNetwork name in turn and builds the matching adapter only when AdapterVersions reports that
 * network's SDK present. A null result means one of three things: the type is unknown, its SDK is
 * missing, or the adapter refused the context. For example, AdColony and Unity return null for a
 * non-Activity context.
 */
package com.up.ads.adapter.rewardvideo;

import android.content.Context;

import com.up.ads.adapter.RewardVideoAdapter;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.adapter.common.AdapterFactory;
import com.up.ads.adapter.reward.AdColonyRewardVideoAdapter;
import com.up.ads.adapter.reward.AdmobRewardVideoAdapter;
import com.up.ads.adapter.reward.AdmobNewRewardVideoAdapter;
import com.up.ads.adapter.reward.AppLovinRewardVideoAdapter;
import com.up.ads.adapter.reward.ChartboostRewardAdapter;
import com.up.ads.adapter.reward.FacebookRewardAdapter;
import com.up.ads.adapter.reward.HeliumRewardVideoAdapter;
import com.up.ads.adapter.reward.IronsourceRewardVideoAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.adapter.reward.NendRewardVideoAdapter;
import com.up.ads.adapter.reward.PlayableInnerRewardAdapter;
import com.up.ads.adapter.reward.PlayableRewardAdapter;
import com.up.ads.adapter.reward.UnityRewardVideoAdapter;
import com.up.ads.adapter.reward.VkRewardVideoAdapter;
import com.up.ads.adapter.reward.VungleRewardAdapter;
import com.up.ads.sdkcheck.AdapterVersions;

/**
 * 激励视频广告工厂
 */

public class RewardVideoFactory extends AdapterFactory {
    @Override
    public RewardVideoAdapter createAdapter(Context context, String type) {
        // type must be non-null, or equals throws. Branches are checked in order, and the first
        // whose name matches and whose SDK is present wins. For example, with type equal to
        // AdNetwork.UNITY's name and the Unity SDK present, the result is
        // UnityRewardVideoAdapter.create(context), still null for a non-Activity context.
        if (type.equals(AdNetwork.ADMOB_NEW.getName()) && AdapterVersions.hasAdmobNewSdk()) {
            return AdmobNewRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.VUNGLE.getName()) && AdapterVersions.hasVungleSdk()) {
            return VungleRewardAdapter.create(context);
        } else if (type.equals(AdNetwork.FACEBOOK.getName()) && AdapterVersions.hasFacebookSdk()) {
            return FacebookRewardAdapter.create(context);
        } else if (type.equals(AdNetwork.VK.getName()) && AdapterVersions.hasVkSdk()) {
            return VkRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.NEND.getName()) && AdapterVersions.hasNendSdk()) {
            // Some networks go through getInstance instead of create; what these return is decided
            // by those adapters.
            return NendRewardVideoAdapter.getInstance(context);
        } else if (type.equals(AdNetwork.ADCOLONY.getName()) && AdapterVersions.hasAdColonySdk()) {
            return AdColonyRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.APPLOVIN.getName()) && AdapterVersions.hasAppLovinSdk()) {
            return AppLovinRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.UNITY.getName()) && AdapterVersions.hasUnitySdk()) {
            return UnityRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.MAIO.getName()) && AdapterVersions.hasMaioSdk()) {
            return MaioRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.ADMOB.getName()) && AdapterVersions.hasAdmobSdk()) {
            return AdmobRewardVideoAdapter.getInstance(context);
        } else if (type.equals(AdNetwork.IRONSOURCE.getName()) && AdapterVersions.hasIronSourceSdk()) {
            return IronsourceRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.CHARTBOOST.getName()) && AdapterVersions.hasChartboostSdk()) {
            return ChartboostRewardAdapter.getInstance(context);
        } else if (type.equals(AdNetwork.CHARTBOOST_N.getName()) && AdapterVersions.hasHeliumSdk()) {
            return HeliumRewardVideoAdapter.create(context);
        } else if (type.equals(AdNetwork.PLAYABLEADS.getName()) && AdapterVersions.hasPlayableAdsSdk()) {
            return PlayableRewardAdapter.getInstance(context);
        } else if (type.equals(AdNetwork.PLAYABLEADS_INNER.getName()) && AdapterVersions.hasPlayableAdsInnerSdk()) {
            return PlayableInnerRewardAdapter.getInstance(context);
        }
        // Reached for an unknown type, or when the matching network's SDK is absent.
        return null;
    }
}
