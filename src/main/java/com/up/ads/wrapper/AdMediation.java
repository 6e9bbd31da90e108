/*
 * Each load runs as a chain. load stores the caller's LoadResult and fetches the config; start
 * rebuilds the adapter list on the main thread; loadNext walks it by index with one AdLoadCallback
 * per adapter; finish stores the winner and hands the result back once. The instance lock guards
 * adapters, ready and result, and callers' callbacks run outside it, so a LoadResult or listener
 * may call load or show again. KEPT is static, so interstitial and rewarded instances share one
 * map of adapters by key.
 */
package com.up.ads.wrapper;

import android.content.Context;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.AdapterConfig;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdapterFactory;
import com.up.ads.config.AdsConfigManager;
import com.up.ads.config2.RemoteConfigClient;
import com.up.ads.config2.callback.AuctionCallback;
import com.up.ads.core.base.ReportManager;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.core.constants.Charsets;
import com.up.ads.strings.AdsConfigKeys;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.thread.AdsThreadHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The plainest mediation, shared by the interstitial and rewarded-video wrappers. Each load reads
 * the placement config from the ad server (the cached copy when the server gives none), makes the
 * adapters of the matching placements with the factory in the config's order and loads them one
 * after the other until one is ready (a bid wins at once, as it is the only one). That one is
 * shown, and the listener hears its events. A network entry's adapter is kept by its key for the
 * whole process and loaded again on later loads (the SDKs keep their state in the first instance);
 * one still ready is taken without a new load. The config's top-level switches go to AdsConfigManager.
 */
public class AdMediation {
    // The placement config: {<AdsConfigManager fields>, "placements": [{"id", "type", "networks": [{"type", <AdapterConfig fields>}]}]}
    private static final String PLACEMENTS = "placements", NETWORKS = "networks", ID = "id", TYPE = "type", KEY = "key";

    /** The end of one load: whether an ad is ready. */
    public interface LoadResult {
        void onResult(boolean ready);
    }

    private final Context context;
    private final AdapterFactory factory;
    private final String matchKey;
    private final String matchValue;
    private final BaseAdListener listener;
    /**
     * The current load's chain in config order: rebuilt by start and read by index in loadNext,
     * always under the instance lock.
     */
    private final List<AdAdapter> adapters = new ArrayList<AdAdapter>();
    /** The adapters of every load so far by their keys; used on the main thread only. */
    private static final Map<String, AdAdapter> KEPT = new HashMap<String, AdAdapter>();
    /**
     * The adapter that answered loaded last; null before any load, after a load where all failed,
     * and after show.
     */
    private AdAdapter ready;
    /** Set while a load runs. */
    private LoadResult result;

    /** The placements whose field matchKey equals matchValue are mediated. */
    public AdMediation(Context context, AdapterFactory factory, String matchKey, String matchValue, BaseAdListener listener) {
        this.context = context;
        this.factory = factory;
        this.matchKey = matchKey;
        this.matchValue = matchValue;
        this.listener = listener;
    }

    public synchronized boolean isReady() {
        // The winner's own state is checked again, so a winner that is no longer ready counts as
        // none.
        return ready != null && ready.isReady();
    }

    /** With an ad ready the result comes at once; a load while one runs only takes the new result. */
    public void load(LoadResult loadResult) {
        synchronized (this) {
            // Read before result is replaced, so only a call that finds no load running starts a
            // fetch; two loads in a row make one fetch.
            boolean running = result != null;
            if (!isReady()) {
                result = loadResult;
                if (!running) {
                    RemoteConfigClient.fetchConfig(new AuctionCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            start(data);
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            // With no cached copy, cachedData gives null; start then fails to
                            // parse, builds no adapters, and the load ends not ready.
                            start(cachedData());
                        }
                    });
                }
                return;
            }
        }
        // Called outside the lock, on the caller's thread, so the result may start another load.
        loadResult.onResult(true);
    }

    /** The data of the config that fetchConfig cached (still encoded), or null. */
    private String cachedData() {
        try (Scanner in = new Scanner(UPAdsSdk.getContext().openFileInput(AdsConfigKeys.CONFIG_CACHE_FILE), Charsets.DEFAULT_CHARSET)) {
            // The \A delimiter makes the whole file one token. A missing or empty file or a failed
            // decode lands in the catch; a missing data field gives an empty string, which start
            // cannot parse either.
            return new JSONObject(UpDecode.decodeTextForString(in.useDelimiter("\\A").next(), null)).optString(AdsConfigKeys.DATA);
        } catch (Exception noCache) {
            return null;
        }
    }

    private void start(final String data) {
        // The chain is built and started on the main thread, whatever thread the config callback
        // came on.
        AdsThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AdMediation.this) {
                    // Cleared first, so a config that fails to parse leaves an empty chain and not
                    // the last load's adapters.
                    adapters.clear();
                    try {
                        JSONObject config = new JSONObject(data);
                        // Each public field of AdsConfigManager gets the config's boolean of the
                        // same name; a name the config lacks sets false.
                        for (Field setting : AdsConfigManager.class.getFields()) {
                            setting.setBoolean(AdsConfigManager.getInstance(), config.optBoolean(setting.getName()));
                        }
                        JSONArray placements = config.getJSONArray(PLACEMENTS);
                        for (int i = 0; i < placements.length(); i++) {
                            JSONObject placement = placements.getJSONObject(i);
                            // A placement that doesn't match gets an empty array, so its networks
                            // are skipped. For example, with matchKey type and matchValue reward,
                            // only placements whose type is reward are read.
                            JSONArray networks = matchValue.equals(placement.optString(matchKey)) ? placement.getJSONArray(NETWORKS) : new JSONArray();
                            for (int n = 0; n < networks.length(); n++) {
                                AdAdapter adapter = factory.createAdapter(context, networks.getJSONObject(n).getString(TYPE));
                                // A type the factory can't make gives null, and the entry is
                                // dropped.
                                if (adapter != null) {
                                    AdapterConfig adapterConfig = config(networks.getJSONObject(n), placement.getString(ID));
                                    AdAdapter kept = KEPT.get(adapterConfig.getKey());
                                    // Reuse needs both the same key and the same class; a key
                                    // whose type changed gets the new adapter, which replaces the
                                    // kept one.
                                    if (kept != null && kept.getClass() == adapter.getClass()) {
                                        adapter = kept;
                                    } else {
                                        KEPT.put(adapterConfig.getKey(), adapter);
                                    }
                                    // A kept adapter gets this load's config and this instance's
                                    // listener again.
                                    adapter.setConfig(adapterConfig);
                                    adapter.setAdListener(listener);
                                    adapters.add(adapter);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure stops the build where it is; adapters already added are
                        // still tried.
                        LogHelper.w("no placement config: " + e);
                    }
                }
                // Runs outside the lock, since adapters may call back on this thread.
                loadNext(0);
            }
        });
    }

    /** The network entry's values in the config fields of the same names; its key, else type_placement. */
    private static AdapterConfig config(JSONObject network, String placeId) {
        // For example, a network {type: x} with no key in placement p1 gets the key x_p1.
        AdapterConfig config = new AdapterConfig(network.optString(KEY, network.optString(TYPE) + "_" + placeId));
        for (Iterator<String> names = network.keys(); names.hasNext(); ) {
            String name = names.next();
            try {
                // A name that isn't a public field of AdapterConfig, or a value the field's type
                // can't take, throws and is skipped.
                AdapterConfig.class.getField(name).set(config, network.get(name));
            } catch (Exception notAConfigField) {
                // the type, the key
            }
        }
        return config;
    }

    private void loadNext(final int index) {
        final AdAdapter adapter;
        synchronized (this) {
            // Past the end there is no adapter left: every one failed, or the chain was empty.
            adapter = index < adapters.size() ? adapters.get(index) : null;
        }
        if (adapter == null) {
            finish(null);
            return;
        }
        AdLoadCallback callback = new AdLoadCallback() {
            // Each adapter's callback answers once. A later onLoaded or onFailed is ignored, so
            // the chain can't move on twice, or finish after it has already moved on.
            private boolean answered;

            @Override
            public void onLoaded(String key) {
                if (answer()) {
                    finish(adapter);
                }
            }

            @Override
            public void onFailed(String key, String message) {
                LogHelper.d(key + " not loaded: " + message);
                if (answer()) {
                    loadNext(index + 1);
                }
            }

            @Override
            public void onBidLoaded(String key, double price, String bidKey, String extra) {
                // A won bid is only passed to the adapter; the chain still waits for onLoaded or
                // onFailed.
                adapter.onBiddingResult(true);
            }

            // Synchronized because the adapter may answer from any thread; only the first caller
            // gets true.
            private synchronized boolean answer() {
                boolean first = !answered;
                answered = true;
                return first;
            }
        };
        try {
            // An adapter kept from an earlier load that is still ready wins without a new load.
            if (adapter.isReady()) {
                callback.onLoaded(adapter.getBidKey());
            } else {
                adapter.load(callback);
            }
        } catch (Exception e) {
            // A throw from isReady or load counts as a failure and the next adapter is tried;
            // answered keeps this from repeating a failure the adapter already reported.
            callback.onFailed(adapter.getBidKey(), e.toString());
        }
    }

    private void finish(AdAdapter adapter) {
        LoadResult done;
        synchronized (this) {
            // ready and result change together under the lock. result is cleared before onResult,
            // so a load made inside onResult starts a new fetch.
            ready = adapter;
            done = result;
            result = null;
        }
        if (done != null) {
            done.onResult(adapter != null);
        }
    }

    /** Shows the ready ad, which is used up then; with none ready the listener hears a failed show. */
    public void show() {
        AdAdapter adapter;
        synchronized (this) {
            adapter = isReady() ? ready : null;
            // Cleared even when nothing is ready, so one load gives at most one show.
            ready = null;
        }
        if (adapter != null) {
            adapter.show();
        } else {
            listener.onAdShowFailed("no ad ready");
        }
    }

    /** A report of the game's to the ad server: the event with the placement and its text. */
    public static void report(String event, String placeId, String message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AdsConfigKeys.KEY_PLACEMENT, placeId);
        // The message may be null; the rewarded reports pass none.
        params.put(AdsConfigKeys.REPORT_MESSAGE, message);
        ReportManager.getInstance().event(event).params(params).send();
    }
}
