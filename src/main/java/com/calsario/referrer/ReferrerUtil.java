/*
 * Reads promotion settings from a JSON config file, caches the media source and campaign both in
 * static fields and in shared preferences, and sends a one-time install report for the stored
 * referrer. collectReferrer runs applyConfig and then puts the decoded stored referrer into the
 * session. When the config turns promotion on, setApkPromotion calls sendInstallRequest. The
 * install task lives in a static field, and the network listener restarts it when connectivity
 * returns. A stored send flag of "1", written only after a 200 response, stops later config loads
 * and further reports.
 */
package com.calsario.referrer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.network.monitor.NetworkMonitor;
import com.zaltavik.analysis.network.monitor.NetworkListener;
import com.zaltavik.analysis.request.RequestCallback;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.sdk.ALYAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

public class ReferrerUtil {
    private static String cachedId;
    private static String cachedMediaSource;
    private static String cachedCampaign;
    private static boolean apkPromotion;
    private static InstallReportTask installReportTask;

    /**
     * 自定义的事件监听器对象
     */
    private static NetworkListener listener = new NetworkListener() {
        @Override
        public void onNetworkChanged(boolean hasNetwork, boolean isWifi) {
            if (hasNetwork && installReportTask != null && !installReportTask.isRunning()) {
                if (!TextUtils.isEmpty(AnalysisController.getInstance().getSessionInfo().referrerUrl)) {
                    if (ALYSDKConstant.sDebugLog) {
                        Logger.debug("===> Reffer GetterTask will restart after network ok.");
                    }
                    installReportTask.startRequest();
                }
            }
        }
    };

    /**
     * Reads one byte at a time until end of stream, decodes the bytes as UTF-8 and turns CRLF into
     * LF. It returns null if reading or decoding fails, and it always closes the stream.
     */
    private static String readStreamToString(InputStream stream) {
        ByteArrayOutputStream buffer = null;
        String text = null;

        try {
            buffer = new ByteArrayOutputStream();
            int ch;
            while ((ch = stream.read()) != -1) {
                buffer.write(ch);
            }
            byte[] bytes = buffer.toByteArray();
            text = new String(bytes, "UTF-8");
            text = text.replaceAll("\\r\\n", "\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return text;
    }

    private static String loadConfigText(String path, Resources resources) {
        try {
            // Absolute paths with either slash, and paths under external storage, are opened as
            // files. Anything else is opened as an app asset.
            boolean isSDFile = path.startsWith("/") || path.startsWith("\\") || path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
            return readStreamToString(isSDFile ? new FileInputStream(new File(path)) : resources.getAssets().open(path));
        } catch (Exception e) {
            Log.i("===>", "Configuration file does not exist.");
        }
        return null;
    }

    public static boolean isApkPromotion() {
        // Only a stored "1" counts as true. A missing, empty or other value gives false, and the
        // static field is refreshed on each call.
        String apkPromotionCache = SharedPrefsHelper.getString(SettingsValidator.KEY_APK_PROMOTION);
        if (apkPromotionCache == null || apkPromotionCache.isEmpty()) {
            apkPromotion = false;
        } else {
            apkPromotion = apkPromotionCache.equals("1");
        }
        return apkPromotion;
    }

    private static void setCachedCampaign(String cachedCampaign) {
        ReferrerUtil.cachedCampaign = cachedCampaign;
        SharedPrefsHelper.saveString(SettingsValidator.KEY_CACHED_CAMPAIGN, cachedCampaign);
    }

    private static void setCachedMediaSource(String cachedMediaSource) {
        ReferrerUtil.cachedMediaSource = cachedMediaSource;
        SharedPrefsHelper.saveString(SettingsValidator.KEY_CACHED_MEDIA, cachedMediaSource);
    }

    /**
     * The context argument is not used, and the value comes only from preferences.
     */
    public static int getStoredInt(Context context) {
        return SharedPrefsHelper.getInt(SettingsValidator.KEY_STORED_INT);
    }

    /**
     * The argument must not be null; both getters check it with TextUtils.isEmpty first. Media is
     * compared with NOT_SET_VALUE and campaign with NOT_SET_ENCODED_VALUE, and both also accept
     * the literal "(not set)" and "(not+set)" forms.
     */
    static boolean isNotSetMedia(String mediaSource) {
        return mediaSource.equals(SettingsValidator.NOT_SET_VALUE)
                || mediaSource.equals("(not set)")
                || mediaSource.equals("(not+set)");
    }

    static boolean isNotSetCampaign(String campaign) {
        return campaign.equals(SettingsValidator.NOT_SET_ENCODED_VALUE)
                || campaign.equals("(not set)")
                || campaign.equals("(not+set)");
    }

    /**
     * 发送install请求
     */
    public static void sendInstallRequest() {
        String isSendString = SharedPrefsHelper.getString(SettingsValidator.KEY_SEND_INSTALL_FLAG);
        boolean isSend = isSendString != null && isSendString.equals("1");
        if (ALYSDKConstant.sVerboseLog) {
            Logger.debug("====> will sendInstall,isSend: " + isSend);
        }


        if (!isSend) {
            // A report is started only when the session has a referrer and no task is already
            // running.
            if (!TextUtils.isEmpty(AnalysisController.getInstance().getSessionInfo().referrerUrl) && (installReportTask == null || !installReportTask.isRunning())) {
                if (installReportTask == null) {
                    // Double-checked creation keeps concurrent callers from making two tasks.
                    synchronized (ReferrerUtil.class) {
                        if (installReportTask == null) {
                            installReportTask = new InstallReportTask();
                        }
                    }
                }
                installReportTask.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(String str, int code) {
                        try {
                            if (ALYSDKConstant.sVerboseLog) {
                                Logger.debug("===> Reffer GetterTask result: " + str);
                            }
                            synchronized (ReferrerUtil.class) {
                                // The task is cleared on every success callback, even when the
                                // code is not 200, so a later call builds a new task.
                                installReportTask = null;
                            }

                            // Only a 200 marks the install as sent and stops the network-driven
                            // retries. Failures change nothing, so the next network change or call
                            // retries.
                            if (code == 200) {
                                SharedPrefsHelper.saveString(SettingsValidator.KEY_RESULT_FLAG_A, "0");
                                SharedPrefsHelper.saveString(SettingsValidator.KEY_RESULT_FLAG_B, "0");
                                SharedPrefsHelper.saveString(SettingsValidator.KEY_SEND_INSTALL_FLAG, "1");
                                NetworkMonitor.getInstance().removeListener(listener);
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int responseCode) {

                    }
                });

                // The listener is registered even when offline, so the request first goes out once
                // the network comes back.
                if (AnalysisController.getInstance().isNetworkAvailable()) {
                    installReportTask.startRequest();
                }
                NetworkMonitor.getInstance().addListener(listener);
            }
        }
    }

    /**
     * Applies the config file, then takes the stored raw referrer ("unknow" when there is none) as
     * the session's referrer, so the install report goes out on the next sendInstallRequest, with
     * the promotion's media source and campaign known.
     */
    public static void collectReferrer() {
        applyConfig();
        AnalysisController.getInstance().getSessionInfo().referrerUrl = getRawReferrer();
    }

    /**
     * The promotion's media source, or "" when it is not set.
     */
    public static String getPromotionId() {
        String mediaSource = getCachedMediaSource();
        return TextUtils.isEmpty(mediaSource) || isNotSetMedia(mediaSource) ? "" : mediaSource;
    }

    /**
     * The promotion's campaign, or "" when it is not set.
     */
    public static String getSubChannelId() {
        String campaign = getCachedCampaign();
        return TextUtils.isEmpty(campaign) || isNotSetCampaign(campaign) ? "" : campaign;
    }

    /**
     * 加载配置文件
     */
    public static void applyConfig() {
        // Without a context no assets can be opened, so nothing is loaded.
        if (AnalysisController.getInstance().getContext() == null) return;

        String isSendString = SharedPrefsHelper.getString(SettingsValidator.KEY_SEND_INSTALL_FLAG);
        boolean isSend = isSendString != null && isSendString.equals("1");

        // Once the install has been reported, the config file is no longer read.
        if (!isSend) {
            String configContent = loadConfigText(SettingsValidator.KEY_CONFIG_FILE, AnalysisController.getInstance().getContext().getResources());
            if (!TextUtils.isEmpty(configContent)) {
                try {
                    JSONObject fileJson = new JSONObject(configContent);
                    // The section is read as a string and parsed again, so it may be a nested
                    // object or a JSON-encoded string.
                    String config = fileJson.optString(SettingsValidator.KEY_CONFIG_SECTION);
                    if (!TextUtils.isEmpty(config)) {
                        JSONObject configJson = new JSONObject(config);
                        // ===> 设置是否为渠道下载
                        setApkPromotion(configJson.optBoolean(SettingsValidator.KEY_PROMO_BOOL));


                        String referrerA = configJson.optString(SettingsValidator.KEY_CONFIG_A);
                        // Empty values leave the earlier cached media source and campaign
                        // unchanged.
                        if (!TextUtils.isEmpty(referrerA)) {
                            setCachedMediaSource(referrerA);
                        }
                        String referrerB = configJson.optString(SettingsValidator.KEY_CONFIG_B);
                        if (!TextUtils.isEmpty(referrerB)) {
                            setCachedCampaign(referrerB);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 缓存的ID
     */
    public static String getCachedId() {
        // The field is loaded from preferences on first use or while it is empty, and it can still
        // be null when nothing is stored.
        if (TextUtils.isEmpty(cachedId)) {
            cachedId = SharedPrefsHelper.getString(SettingsValidator.KEY_CACHED_ID);
        } else {
            return cachedId;
        }
        return cachedId;
    }

    /**
     * referrer
     */
    private static String getRawReferrer() {
        // This default stays when nothing is stored or decoding throws, for example on a malformed
        // percent escape.
        String ref = "unknow";
        try {
            String referrer = SharedPrefsHelper.getString(SettingsValidator.KEY_RAW_REFERRER);
            if (!TextUtils.isEmpty(referrer)) {
                ref = URLDecoder.decode(referrer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ref;
    }

    /**
     * referrerA
     */
    public static String getCachedMediaSource() {
        // The field is loaded lazily from preferences; setCachedMediaSource keeps the field and
        // the stored value in step.
        if (TextUtils.isEmpty(cachedMediaSource)) {
            cachedMediaSource = SharedPrefsHelper.getString(SettingsValidator.KEY_CACHED_MEDIA);
        } else {
            return cachedMediaSource;
        }
        return cachedMediaSource;
    }

    /**
     * referrerB
     */
    public static String getCachedCampaign() {
        // This is the same lazy load as for the media source, using the campaign key.
        if (TextUtils.isEmpty(cachedCampaign)) {
            cachedCampaign = SharedPrefsHelper.getString(SettingsValidator.KEY_CACHED_CAMPAIGN);
        } else {
            return cachedCampaign;
        }
        return cachedCampaign;
    }

    // 更新渠道下载标记
    private static void setApkPromotion(boolean apkPromotion) {
        // A switch from promotion to non-promotion is logged as "D1" with the media source and the
        // referrer's second comma field. For example, "src,sub,x" with media "m" logs "m_sub", and
        // a referrer without a comma logs "m_".
        if (ReferrerUtil.isApkPromotion() && !apkPromotion) {
            String rawReferrer = getRawReferrer();

            String subValue = "";
            String[] paramsArray = rawReferrer.split(",");
            if (paramsArray.length >= 2) {
                subValue = paramsArray[1];
            }

            ALYAnalysis.log("D1", ReferrerUtil.getCachedMediaSource()
                    + "_" + subValue);
        }
        ReferrerUtil.apkPromotion = apkPromotion;
        // The flag is stored as "1" or "0", which is the format isApkPromotion reads back.
        SharedPrefsHelper.saveString(SettingsValidator.KEY_APK_PROMOTION, apkPromotion ? "1" : "0");
        if (ReferrerUtil.apkPromotion) {
            sendInstallRequest();
        }
    }

    /**
     * Written with putInt and read back with getInt by getStoredInt.
     */
    public static void setStoredInt(int value) {
        SharedPrefsHelper.putInt(SettingsValidator.KEY_STORED_INT, value);
    }
}
