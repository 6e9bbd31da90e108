/*
 * Singleton that starts the analytics SDK and holds its shared state. initSdk creates a background
 * HandlerThread, opens the event database through the DbScheduler and posts refreshValues.
 * refreshValues loads persisted ids, flags and the cached remote config into the shared
 * SessionInfo, then replays any events buffered before initialization. Events enter through
 * enqueueEvent, are turned into DbOrders and go to the scheduler. The scheduler's table-changed
 * callback is throttled and then asks the EventCollector to query again. The controller also
 * serves as the collector's DbSession, answering user-id, network and foreground checks. Customer
 * id, user id and the privacy opt-out are mirrored between fields, SessionInfo and
 * SharedPrefsHelper.
 */
package com.zaltavik.analysis.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.network.monitor.NetworkMonitor;
import com.zaltavik.analysis.db.helper.DbCallback;
import com.zaltavik.analysis.db.queue.DbScheduler;
import com.zaltavik.analysis.db.queue.DbSchedulerImpl;
import com.zaltavik.analysis.db.schema.DbOrder;
import com.zaltavik.analysis.db.schema.DbOrderType;
import com.zaltavik.analysis.db.schema.SqlBuilder;
import com.zaltavik.analysis.db.schema.SqlCallbackListener;
import com.zaltavik.analysis.event.EventFactory;
import com.zaltavik.analysis.event.EventRecord;
import com.zaltavik.analysis.request.UserIdFetcher;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.InitCallback;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.store.DbSession;
import com.zaltavik.analysis.store.EventCollector;
import com.zaltavik.analysis.store.sqlite.EventStore;
import com.zaltavik.analysis.utils.ALYSDCardUtil;
import com.zaltavik.analysis.utils.DeviceInfo2;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisController implements DbCallback, DbSession {
    /**
     * Created lazily by getInstance on first use.
     */
    private static AnalysisController instance = null;
    private UserIdFetcher userIdFetcher;
    private Context mContext;    
    private InitCallback initCallback;
    private Handler mHandler;
    /**
     * Shared session state; other components read and change it through getSessionInfo.
     */
    private SessionInfo sessionInfo = new SessionInfo();
    private DbScheduler dbScheduler = new DbSchedulerImpl();
    private EventCollector eventCollector = new EventStore();
    /**
     * Created lazily in registGetUserIdListener; every access after creation synchronizes on the
     * list itself.
     */
    private List<GetUerIdListener> userIdListeners;
    /**
     * Wall-clock milliseconds of the last onTableChanged call that was acted on.
     */
    private long lastUpdateTime;
    /**
     * Set only at the end of a successful initSdk; until then enqueueEvent buffers events and
     * repeat initSdk calls proceed.
     */
    private boolean initialized;
    private String customerId;
    /**
     * Privacy opt-out. Once true, refreshValues or disableAccessPrivacyInformation persists it as
     * 1 and copies it into SessionInfo.
     */
    private boolean disableAccessPrivacyInfo;
    /**
     * enqueueEvent trims pendingEvents only once the size exceeds this value. At 513 buffered
     * events, the 7 oldest are dropped before the new one is added, leaving 507.
     */
    private static final int MAX_PENDING_SIZE = 512;
    /**
     * Holds events that arrive before initialization; refreshValues replays them in arrival order.
     */
    private Vector<EventRecord> pendingEvents = new Vector<EventRecord>(10);

    private void initialize(Context context) {
        try {
        	// Keeps the application context, so the long-lived singleton holds no shorter-lived
        	// Context.
        	mContext = context.getApplicationContext();
        	// The dedicated looper runs refreshValues and the delayed callbacks off the caller's
        	// thread.
        	HandlerThread thread = new HandlerThread("analysis_controller");
        	thread.start();
        	mHandler = new Handler(thread.getLooper());
        	// The collector calls back into this object for hasUserId, isForeground and
        	// execute.
        	eventCollector.setDbSession(this);
        	if (!SharedPrefsHelper.isReady()) {  
        		SharedPrefsHelper.init(mContext);
        	}
        } catch (Throwable e) {
        }
    }

    /**
     * Runs on the handler thread posted by initSdk.
     */
    private void refreshValues(InitCallback cb) {
    	// A failed check is only logged, and initialization continues.
    	if (!SettingsValidator.checkValues()) {
            Logger.log("freshValues failed, exist empty values.");
        }
    	// This may switch the debug flag, so it runs before the debug logging below.
    	checkExternalSdPath();
        resetSendState();
        if (!NetworkMonitor.getInstance().isInitialized()) {
        	NetworkMonitor.getInstance().init(mContext);
        }
        // If nothing set the opt-out in memory, the persisted value (1 means disabled) is loaded.
        // If disableAccessPrivacyInformation already set it before this ran, the flag is persisted
        // now.
        if (!disableAccessPrivacyInfo) {
        	disableAccessPrivacyInfo = SharedPrefsHelper.getInt(SettingsValidator.KEY_DISABLE_PRIVACY) == 1;
        } else {
        	SharedPrefsHelper.putInt(SettingsValidator.KEY_DISABLE_PRIVACY, 1);
        }
        sessionInfo.disableAccessPrivacyInfo = disableAccessPrivacyInfo;
        // The persisted customer id wins unless setCustomerId supplied a different one. Stored "A"
        // with field "B" saves "B"; stored "A" with an empty field copies "A" into the field.
        String localCustomerId = SharedPrefsHelper.getString(SettingsValidator.KEY_CUSTOMER_ID);
        if (!TextUtils.isEmpty(localCustomerId)) {
        	if (!TextUtils.isEmpty(customerId) && !localCustomerId.equals(customerId)) {
        		localCustomerId = customerId;
        		SharedPrefsHelper.putString(SettingsValidator.KEY_CUSTOMER_ID, localCustomerId);
        	} else {
        		customerId = localCustomerId;
        	}
        } else if (!TextUtils.isEmpty(customerId)) {
        	localCustomerId = customerId;
        	SharedPrefsHelper.putString(SettingsValidator.KEY_CUSTOMER_ID, localCustomerId);
        }
        sessionInfo.customerId = localCustomerId;
        if (ALYSDKConstant.debug) {
        	Logger.log("===> xxx customerid: " + localCustomerId);
        	Logger.log("===> xxx customerid: " + localCustomerId);
        	Logger.log("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
        	Logger.log("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
        }
        sessionInfo.userId = SharedPrefsHelper.getString(SettingsValidator.KEY_USER_ID);
        sessionInfo.sessionId = DeviceInfo2.getSessionId(mContext);
        sessionInfo.updateTime = SharedPrefsHelper.getLong(SettingsValidator.KEY_LAST_UPDATE_TIME);

        // Any non-empty stored value under the CI cache key is overwritten with the literal "_CI".
        String oldCiCache = SharedPrefsHelper.getString(SettingsValidator.KEY_CI_CACHE);
        if (!TextUtils.isEmpty(oldCiCache)) {
        	SharedPrefsHelper.saveString(SettingsValidator.KEY_CI_CACHE, "_CI");
        }
        eventCollector.scheduleQuery();

        if (userIdFetcher == null) {
        	userIdFetcher = new UserIdFetcher();
        }
        // retry fetching the user id up to three times while no device id is available
        if (TextUtils.isEmpty(sessionInfo.userId)) {
        	userIdFetcher.fetchUserId();
        }  else if (SharedPrefsHelper.getInt(SettingsValidator.KEY_RETRY_COUNT) < 3) {
        	if (TextUtils.isEmpty(DeviceInfo2.getDeviceId(mContext))) {
        		userIdFetcher.fetchUserId();
        		int retryCount = SharedPrefsHelper.getInt(SettingsValidator.KEY_RETRY_COUNT);
        		SharedPrefsHelper.putInt(SettingsValidator.KEY_RETRY_COUNT, ++retryCount);
        	} else {
        		SharedPrefsHelper.putInt(SettingsValidator.KEY_RETRY_COUNT, 3);
        	}
        }  

        // The cached config is loaded from disk before the remote fetch, so isEventEnabled has
        // rules right away. saveConfig later rewrites this same file.
        File workDir = mContext.getFilesDir();
        if (workDir.exists()) {
        	File configFile = new File(workDir, SettingsValidator.FILE_PREFIX + "_" + DeviceInfo2.getAppId(mContext) + ".txt");
        	String cacheString = DeviceInfo2.readFileToString(configFile);
        	if (!TextUtils.isEmpty(cacheString)) {
        		saveConfig(cacheString);
        	}
        }
        userIdFetcher.fetchConfig();

        // Only the main process runs the init callback and the session tick. shouldRefreshInfo
        // limits the tick to once the stored update time is more than 21,595,000 ms old.
        if (DeviceInfo2.isMainProcess(mContext)) {
        	if (cb != null) {
        		cb.doBackgroundOnInting(SharedPrefsHelper.getString(SettingsValidator.KEY_PROMOTION_INFO), sessionInfo.userId);
        	}
        	if (shouldRefreshInfo() ) {
        		AnalyticsApi.sendSessionTick();
        	}
        }

        if (pendingEvents.size() > 0) {
            try {
                // The buffer is copied and cleared before draining, so any event that enqueueEvent
                // buffers again goes into the fresh list, not the one being drained.
                Vector<EventRecord> tempEvents = new Vector<EventRecord>(pendingEvents);
                pendingEvents.clear();
                int tempCount = tempEvents.size();
                while (tempCount > 0) {
                    EventRecord event = tempEvents.remove(0);
                    enqueueEvent(event);
                    tempCount -= 1;
                }
            } catch (Exception e) {
            }
        }
    }		

    /**
     * Accepts only 1 to 128 characters of printable ASCII (codes 32–126). "level_up" passes; a key
     * containing a tab (9) or "é" (233) fails.
     */
    private boolean isValidKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        int length = key.length();
        if (length > 128) {
            if (ALYSDKConstant.debug) {
                Logger.log("the key's length: " + length);
            }
            return false;
        }

        for (char c : key.toCharArray()) {
            if (c < 32 || c >= 127) {
                if (ALYSDKConstant.debug) {
                    Logger.log("the key invalid char: " + c);
                }
                return false;
            }
        }
        return true;
    }

    public static AnalysisController getInstance() {
        if (instance == null) {
            synchronized (AnalysisController.class) {
                if (instance == null) {
                    instance = new AnalysisController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once while debug is already on. Otherwise debug becomes true exactly when the
     * debug flag file exists in the external SD directory, so a missing file turns it off. A
     * missing directory leaves it unchanged.
     */
    private void checkExternalSdPath() {
    	if (ALYSDKConstant.debug) {
    		return;
    	}
        try {
			String dataDir = ALYSDCardUtil.getExternalSDPath(mContext);
			Logger.log("xxx ==> dataDir: " + dataDir);
			if (!TextUtils.isEmpty(dataDir)) {
				File file = new File(dataDir);
				if (file.exists()) {
					File debugFile = new File(file, SettingsValidator.DEBUG_FLAG_FILE);
					ALYSDKConstant.debug = debugFile != null && debugFile.exists();
					Logger.log("xxx ==> dataDir exist: " + ALYSDKConstant.debug);
				} else {
					Logger.log("xxx ==> dataDir path not exist ");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

    private void resetSendState() {
        // Every row whose sendState is not '1' or whose failtime is nonzero is set back to
        // sendState '1' with failtime 0.
        String sql = "UPDATE " + SettingsValidator.TABLE_NAME + " set sendState='1',failtime=0" + 
        		" WHERE sendState!='1' OR failtime!=0";
        DbOrder order = SqlBuilder.createOrder(sql, DbOrderType.ALYDBOrderTypeResetSendState);
        enqueueSql(order);
    }

    /**
     * Listeners are copied under the lock and called outside it, so a callback can register or
     * unregister listeners without holding the lock. An exception from one listener silently skips
     * the rest.
     */
    private void notifyUserIdListeners() {
    	if (userIdListeners != null && !TextUtils.isEmpty(sessionInfo.userId)) {
    		try {
    			ArrayList<GetUerIdListener> arrayList = new ArrayList<GetUerIdListener>();
    			synchronized(userIdListeners) {
    				arrayList.addAll(userIdListeners);
    			}
    			for(GetUerIdListener listener : arrayList) {
        			listener.onSuccess(sessionInfo.userId);
        		}
    		} catch (Exception e) {
    		}
    	}
    }
    
    /**
     * Maps each top-level key to its nested JSONObject. Values that are not objects are skipped,
     * and bad outer JSON yields an empty map. For {"a":{"enabled":"1"},"b":5}, only "a" is kept.
     */
    private Map<String, JSONObject> parseJsonMap(String json) {
        Map<String, JSONObject> map = new ConcurrentHashMap<String, JSONObject>();
        if (!TextUtils.isEmpty(json)) {
        	try {
        		JSONObject object = new JSONObject(json);
        		Iterator<String> keys = object.keys();
        		String value;
        		while (keys.hasNext()) {
        			String key = keys.next();
        			value = object.get(key).toString();
        			try {
        				JSONObject temp = new JSONObject(value);
        				map.put(key, temp);
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        return map;
    }

    /**
     * If any step throws, initialized stays false, so a later call tries again. refreshValues is
     * posted with zero delay, which queues it on the background thread and lets initSdk return
     * first. Both appId and productId take the app id.
     */
    public void initSdk(Context context, String appId, String appKey, boolean testMode,
            InitCallback cb) {
        if (initialized) {
            return;
        }
        try {
        	initialize(context);
        	initCallback = cb;
        	ALYSDKConstant.testMode = testMode;
        	sessionInfo.appKey = appKey;
        	sessionInfo.appId = appId;
        	sessionInfo.productId = appId;

        	// The file name includes the app id, so each app gets its own database file; 4 is
        	// passed to the scheduler as the schema version.
        	dbScheduler.init(mContext, SettingsValidator.DB_PREFIX + DeviceInfo2.getAppId(mContext) + ".db", 4);
        	dbScheduler.registerCallback(SettingsValidator.TABLE_NAME, this);
        	mHandler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				refreshValues(initCallback);
        			} catch (Throwable e) {
        			}
        			
        		}
        	}, 0);
        	initialized = true;
		} catch (Throwable e) {
		}
    }

    public void enqueueEvent(EventRecord event) {
        if (event == null || dbScheduler == null || !initialized) {
            // Non-null events are buffered until initialization; a null event is dropped.
            if (event != null) {
            	if (pendingEvents.size() > MAX_PENDING_SIZE) {
            		int count = 0;
            		while (++count < 8) {
            			pendingEvents.remove(0);
            		}
            	}
                pendingEvents.add(event);
            } 
            return;
        }
        DbOrder order = EventFactory.toDbOrder(event);
        dbScheduler.enqueue(order);
    }
    
    @Override
    public void execute(SqlCallbackListener listener, Object obj) {
        if (dbScheduler == null)
            return;
        DbOrder order = SqlBuilder.buildOrder(listener, obj);
        dbScheduler.enqueue(order);
    }

    @Override
    public void onTableChanged(String table) {
    	// Calls less than 12 ms after the last accepted one are dropped. If the last was at 1000,
    	// a call at 1010 is ignored and one at 1012 runs.
    	if (lastUpdateTime > 0 && System.currentTimeMillis() - lastUpdateTime < 12) {
    		return;
    	}
    	
    	lastUpdateTime = System.currentTimeMillis();
        if (eventCollector != null) {
            eventCollector.scheduleQuery();
        }
    }

    /**
     * An empty id is ignored. A new or changed id is persisted, the collector is told and
     * listeners are notified.
     */
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        
        if (TextUtils.isEmpty(sessionInfo.userId) || !sessionInfo.userId.equals(userId)) {
        	sessionInfo.userId = userId;
        	SharedPrefsHelper.saveString(SettingsValidator.KEY_USER_ID, userId);
        	if (!TextUtils.isEmpty(userId)) {
        		eventCollector.onUserReady();
        		notifyUserIdListeners();
            }
        }

        if (initCallback == null) {
        	return;
        }
        
        // This check runs on every call, even when the id is unchanged, so doSomethingAfterInit
        // can be posted more than once, each time 1 s later on the handler thread.
        if (initCallback.isApkPromotion()
                || !TextUtils.isEmpty(SharedPrefsHelper.getString(SettingsValidator.KEY_PROMOTION_INFO))) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	if (initCallback != null) {
                		initCallback.doSomethingAfterInit();
                	}
                }
            }, 1000);
        }
    }

    @Override
    public boolean hasUserId() {
        return !TextUtils.isEmpty(getSessionInfo().userId);
    }

    @Override
    public boolean isNetworkAvailable() {
        return mContext != null && DeviceInfo2.hasNetwork(mContext);
    }

    @Override
    public boolean isForeground() {
        if (mContext != null) {
            return DeviceInfo2.isAppInForeground(mContext);
        }
        // Without a context, the app is reported as being in the foreground.
        return true;
    }

    /**
     * An invalid key is always disabled. Otherwise an event is enabled unless the config holds an
     * entry for it whose enabled field is not "1".
     */
    public boolean isEventEnabled(String event_id) {
        if (!isValidKey(event_id)) {
            return false;
        }
        if (sessionInfo == null || sessionInfo.configs == null) {
            return true;
        }
        Object eventConfigs = sessionInfo.configs.get(SettingsValidator.KEY_EVENT_CONFIGS);
        if (eventConfigs == null || !(eventConfigs instanceof Map)) {
            return true;
        }
        Map<String, JSONObject> dicConfigs = (Map<String, JSONObject>) eventConfigs;
        if (!dicConfigs.containsKey(event_id)) {
            return true;
        }
        Object dicObj = dicConfigs.get(event_id);
        if (dicObj instanceof JSONObject) {
            // optString returns "" for a missing field, so a config entry without an enabled field
            // disables the event.
            String enabledStr = ((JSONObject) dicObj)
            		.optString(SettingsValidator.JSON_FIELD_ENABLED);
            if (enabledStr != null) {
                return enabledStr.equals("1");
            }
        }

        return true;
    }
    
    /**
     * The field is set first, so a call made before refreshValues runs is still persisted there.
     */
    public void disableAccessPrivacyInformation() {
    	disableAccessPrivacyInfo = true;
    	if (AnalysisController.getInstance().getSessionInfo() == null) {
    		return;
    	}
    	SharedPrefsHelper.putInt(SettingsValidator.KEY_DISABLE_PRIVACY, 1);
    	AnalysisController.getInstance().getSessionInfo().disableAccessPrivacyInfo = true;
    }

    public Context getContext() {
        return mContext;
    }
	
    /**
     * The session's customer id is preferred; the field is the fallback when the session value is
     * empty.
     */
    public String getCustomerId() {
    	if (AnalysisController.getInstance().getSessionInfo() == null) {
    		return customerId;
    	}
    	String sessionCustomerId = AnalysisController.getInstance().getSessionInfo().customerId;
    	if (TextUtils.isEmpty(sessionCustomerId)) {
    		sessionCustomerId = customerId;
    	}
    	return sessionCustomerId;
    }

    public Handler getHandler() {
        return mHandler;
    }
    
    /**
     * A duplicate listener is not added twice. If a user id is already known, the listener is
     * called at once on the caller's thread, even when it was a duplicate.
     */
    public void registGetUserIdListener(GetUerIdListener listener) {
    	if (listener == null) {
    		return;
    	}
    	if (userIdListeners == null) {
    		synchronized(AnalysisController.this) {
    			if (userIdListeners == null) {
    				userIdListeners = new ArrayList<GetUerIdListener>();
    			}
    		}
    	}
    	synchronized(userIdListeners) {
    		if (!userIdListeners.contains(listener)) {
        		userIdListeners.add(listener);
        	}
    	}
    	
    	if (!TextUtils.isEmpty(sessionInfo.userId)) {
    		listener.onSuccess(sessionInfo.userId);
    	}
    }
    
    /**
     * The field is always updated. An empty id is not persisted. A changed id is saved, copied to
     * the session and triggers a new user-id fetch.
     */
    public void setCustomerId(String newCustomerId) {
    	customerId = newCustomerId;
    	if (AnalysisController.getInstance().getSessionInfo() == null) {
    		return;
    	}
    	if (TextUtils.isEmpty(customerId)) {
    		return;
    	}
    	String sessionCustomerId = AnalysisController.getInstance().getSessionInfo().customerId;
    	if (TextUtils.isEmpty(sessionCustomerId) || !sessionCustomerId.equals(customerId)) {
    		sessionCustomerId = customerId;
    		SharedPrefsHelper.putString(SettingsValidator.KEY_CUSTOMER_ID, sessionCustomerId);
    		AnalysisController.getInstance().getSessionInfo().customerId = sessionCustomerId;
    		if (userIdFetcher != null) {
    			userIdFetcher.fetchUserId();
    		}
    	}
    }
    
    public void unregistGetUserIdListener(GetUerIdListener listener) {
    	if (listener == null || userIdListeners == null) {
    		return;
    	}

    	synchronized(userIdListeners) {
    		if (userIdListeners.contains(listener)) {
        		userIdListeners.remove(listener);
        	}
    	}
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * With no stored update time, the current time is recorded and the method returns true. Later
     * it returns true only once more than 21,595,000 ms have passed; this method does not reset
     * the time itself.
     */
    public boolean shouldRefreshInfo() {
        if (sessionInfo == null || !initialized) {
            return false;
        }
        if (sessionInfo.updateTime == 0) {
            updateLastUpdateTime();
        } else if (System.currentTimeMillis() - sessionInfo.updateTime <= 21595000) {
            return false;
        }
        return true;
    }

    public void updateLastUpdateTime() {
    	if (sessionInfo != null) {
    		SharedPrefsHelper.putLong(SettingsValidator.KEY_LAST_UPDATE_TIME, System.currentTimeMillis());
    		sessionInfo.updateTime = System.currentTimeMillis();
    	}
    }

    public void enqueueSql(DbOrder order) {
        if (order == null || dbScheduler == null) { return; }
        dbScheduler.enqueue(order);
    }

    /**
     * The raw text is written to disk before parsing, so malformed JSON is still cached while the
     * in-memory configs stay unchanged. A missing events field yields an empty map, which leaves
     * every valid event enabled.
     */
    public void saveConfig(String config) {
    	if (TextUtils.isEmpty(config) || "null".equals(config)) {
    		return;
    	}
    	
    	try {
    		File workDir = mContext.getFilesDir();
    		if (!workDir.exists()) {
    			workDir.mkdirs();
    		}
    		File configFile = new File(workDir, SettingsValidator.FILE_PREFIX + "_" + DeviceInfo2.getAppId(mContext) + ".txt");
    		DeviceInfo2.writeStringToFile(config, configFile);
    		
    		JSONObject configJson = new JSONObject(config);
    		String version = configJson.optString(SettingsValidator.JSON_FIELD_VERSION);
    		String event_configs = configJson.optString(SettingsValidator.JSON_FIELD_EVENTS);
    		if (sessionInfo.configs == null) {
    			sessionInfo.configs = new ConcurrentHashMap<String, Object>();
    		}
    		Map<String, JSONObject> dicEvents = parseJsonMap(event_configs);
    		// The old configs are cleared and refilled under the lock, so readers that lock the
    		// same map see either the old pair or the new pair.
    		synchronized (sessionInfo.configs) {
    			sessionInfo.configs.clear();	
    			sessionInfo.configs.put(SettingsValidator.KEY_VERSION, version);
    			sessionInfo.configs.put(SettingsValidator.KEY_EVENT_CONFIGS, dicEvents);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

}
