/*
 * Loads one in-house interstitial from the ad server and shows it in a full-screen activity that
 * displays its title and opens its click URL. loadAd() fetches on a worker thread and reports back
 * on the main thread. show() publishes the instance through the static showing field, because an
 * activity started by an intent cannot be handed the object. AdActivity takes the ad from there
 * and clears it, so each loaded ad is shown once.
 */
package com.up.ads.adapter.interstitial.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.up.ads.config2.CountryCodeUrls;
import com.up.ads.core.constants.Charsets;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.http.HttpUtils;
import com.up.ads.util.thread.AdsThreadHelper;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The in-house interstitial: its ad (a title and a click URL) comes from the ad server for the app
 * and placement, and is shown full screen in its own activity, which a click or back closes.
 */
public class InnerInterstitialAd {
    /** The ad on screen, read by the activity. */
    private static volatile InnerInterstitialAd showing;

    private final Context context;
    private String appId;
    private String placementId;
    private volatile InnerInterstitialListener listener;
    /**
     * Volatile because loadAd()'s worker thread sets it while the main thread reads it in
     * isReady() and show().
     */
    private volatile JSONObject ad;

    public InnerInterstitialAd(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(InnerInterstitialListener listener) {
        this.listener = listener;
    }

    /** Asks the ad server on a worker thread; the listener hears the result on the main thread. */
    public void loadAd() {
        // Cleared first, so isReady() stays false for the whole fetch and the ad of an earlier
        // load cannot be shown meanwhile.
        ad = null;
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the request throws or returns null, so the failure reason is -1 in
                // those cases and the server's code otherwise; for example, code 404 in the answer
                // reaches onAdFailed(404).
                int code = -1;
                try {
                    String response = HttpUtils.get(CountryCodeUrls.getInnerAdUrl() + "?app_id=" + URLEncoder.encode(appId, Charsets.DEFAULT_CHARSET)
                            + "&placement_id=" + URLEncoder.encode(placementId, Charsets.DEFAULT_CHARSET), null);
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        code = json.optInt("code", -1);
                        // A 200 answer without a "data" object makes getJSONObject throw after
                        // code is already set, so ad stays null and onAdFailed(200) follows.
                        if (code == 200) {
                            ad = json.getJSONObject("data");
                        }
                    }
                } catch (Exception e) {
                    LogHelper.w("InnerInterstitialAd load failed: " + e);
                }
                final int reason = code;
                AdsThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        InnerInterstitialListener l = listener;
                        if (l != null) {
                            if (ad != null) {
                                l.onAdLoaded();
                            } else {
                                l.onAdFailed(reason);
                            }
                        }
                    }
                });
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Starts the ad's activity; the ad is used up. */
    public void show(Context showContext) {
        if (ad == null) {
            return;
        }
        // Published before startActivity because AdActivity reads it in onCreate; a second show()
        // before that onCreate would replace it.
        showing = this;
        Intent intent = new Intent(showContext, AdActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(showContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        showContext.startActivity(intent);
    }

    public void destroy() {
        ad = null;
        if (showing == this) {
            showing = null;
        }
    }

    /** Shows the ad of InnerInterstitialAd.show: opened on create, closed when it finishes. */
    public static class AdActivity extends Activity {
        private InnerInterstitialAd shown;
        private JSONObject shownAd;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When no ad is waiting, for example because destroy() ran first or the ad was already
            // shown, the activity closes at once without calling the listener.
            shown = showing;
            shownAd = shown == null ? null : shown.ad;
            if (shownAd == null) {
                finish();
                return;
            }
            // Clearing the instance's ad uses it up, so isReady() turns false and show() does
            // nothing until the next load; the activity keeps its own reference in shownAd.
            shown.ad = null;
            TextView view = new TextView(this);
            view.setText(shownAd.optString("title"));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.BLACK);
            view.setOnClickListener(v -> {
                InnerInterstitialListener l = shown.listener;
                if (l != null) {
                    l.onAdClicked();
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shownAd.optString("click_url")))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    LogHelper.w("InnerInterstitialAd click not opened: " + e);
                }
                // The activity closes after every click, even when no app can open the URL, and
                // that close leads to onAdClosed in onDestroy.
                finish();
            });
            setContentView(view);
            InnerInterstitialListener l = shown.listener;
            if (l != null) {
                l.onAdOpened();
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Reports a close only for an instance that opened an ad and is finishing, so an early
            // finish in onCreate reports nothing.
            if (shownAd != null && isFinishing()) {
                InnerInterstitialListener l = shown.listener;
                if (l != null) {
                    l.onAdClosed();
                }
            }
        }
    }
}
