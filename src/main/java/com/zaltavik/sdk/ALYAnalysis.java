/*
 * Public static facade of the analytics SDK. Almost every method forwards directly to
 * AnalyticsApi, and the overloads that take a Context exist alongside ones without it.
 * initWithZone starts AnalyticsApi with an InitCallback that drives install-referrer reporting
 * through ReferrerUtil, then starts lifecycle tracking with the same context. init is initWithZone
 * with zone 0.
 */
package com.zaltavik.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.lifecycle.LifecycleController;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.InitCallback;
import com.calsario.referrer.ReferrerUtil;

import java.util.List;
import java.util.Map;

public class ALYAnalysis
{
  public static void clearExtra()
  {
    AnalyticsApi.clearExtra();
  }
  
  /**
   * The context is not forwarded, so this behaves exactly like count(String).
   */
  public static void count(Context context, String key)
  {
    AnalyticsApi.count(key);
  }
  
  public static void count(String key)
  {
    AnalyticsApi.count(key);
  }
  
  public static void disableAccessPrivacyInformation()
  {
    AnalyticsApi.disableAccessPrivacyInformation();
  }
  
  public static void enalbeDebugMode(boolean debugMode)
  {
    AnalyticsApi.enalbeDebugMode(debugMode);
  }
  
  public static String getAid(Context context)
  {
    return AnalyticsApi.getAid(context);
  }
  
  public static String getCustomerId()
  {
    return AnalyticsApi.getCustomerId();
  }
  
  public static String getDid(Context context)
  {
    return AnalyticsApi.getDid(context);
  }
  
  public static Map<String,String> getExtraMap()
  {
    return AnalyticsApi.getExtraMap();
  }
  
  @Deprecated
  public static String getOpenId()
  {
    return AnalyticsApi.getOpenId();
  }
  
  public static String getOpenId(Context context)
  {
    return AnalyticsApi.getOpenId(context);
  }
  
  public static String getProductId()
  {
    return AnalyticsApi.getProductId();
  }
  
  /**
   * The context is not forwarded; the result is the same as getProductId().
   */
  public static String getProductId(Context context)
  {
    return AnalyticsApi.getProductId();
  }
  
  public static String getUserId()
  {
    return AnalyticsApi.getUserId();
  }
  
  @Deprecated
  public static String getUserId(Context context)
  {
    return getUserId();
  }
  
  /**
   * Zone 0 is passed, so AnalyticsApi receives true for its zone flag.
   */
  public static void init(Context context, String productId, String channelId)
  {
    initWithZone(context, productId, channelId, 0);
  }
  
  public static void initWithZone(Context context, String productId, String channelId, int zone)
  {
    // Only zone == 0 reaches AnalyticsApi as a boolean, so any non-zero zone, such as 1 or -1,
    // becomes false.
    AnalyticsApi.init(context, productId, channelId, zone == 0, new InitCallback()
    {
      // Referrer data is collected first. An install request is sent only if the build is an APK
      // promotion or flag is exactly "1", and in either case only if the referrer is non-empty.
      // For example, flag "0" on a non-promotion build sends nothing, and flag "1" with an empty
      // referrer also sends nothing.
      @Override
      public void doBackgroundOnInting(String flag, String referrer)
      {
        ReferrerUtil.collectReferrer();
        if ((ReferrerUtil.isApkPromotion()) || ((!TextUtils.isEmpty(flag)) && (flag.equals("1"))))
        {
          if (!TextUtils.isEmpty(referrer)) {
            ReferrerUtil.sendInstallRequest();
          }
        }
      }
      
      // Once init completes, an install request is sent with no flag or referrer check, unlike the
      // background path above.
      @Override
      public void doSomethingAfterInit()
      {
        ReferrerUtil.sendInstallRequest();
      }
      
      // Lets AnalyticsApi use the same promotion check that the background path uses.
      @Override
      public boolean isApkPromotion()
      {
        return ReferrerUtil.isApkPromotion();
      }
    });
    // Lifecycle analytics start with the init that has the activity.
    LifecycleController.initialize(context);
  }
  
  @Deprecated
  public static void log(Context context, String key)
  {
    AnalyticsApi.logEventKey(key);
  }
  
  @Deprecated
  public static void log(Context context, String key, String value)
  {
    AnalyticsApi.logKeyValue(key, value);
  }
  
  /**
   * Each deprecated Context overload ignores the context and calls the same AnalyticsApi method as
   * the matching overload without it.
   */
  @Deprecated
  public static void log(Context context, String key, List<Map<String, String>> value)
  {
    AnalyticsApi.logEventList(key, value);
  }
  
  @Deprecated
  public static void log(Context context, String key, Map<String, String> value)
  {
    AnalyticsApi.logEventMap(key, value);
  }
  
  public static void log(String key)
  {
    AnalyticsApi.logEventKey(key);
  }
  
  public static void log(String key, String value)
  {
    AnalyticsApi.logKeyValue(key, value);
  }
  
  public static void log(String key, List<Map<String, String>> value)
  {
    AnalyticsApi.logEventList(key, value);
  }
  
  public static void log(String key, Map<String, String> value)
  {
    AnalyticsApi.logEventMap(key, value);
  }
  
  /**
   * The listener is handed straight to AnalyticsApi; remove it later by passing the same object to
   * unregistGetUserIdListener.
   */
  public static void registGetUserIdListener(GetUerIdListener listener)
  {
    AnalyticsApi.registGetUserIdListener(listener);
  }
  
  public static void setCustomerId(String customerId)
  {
    AnalyticsApi.setCustomerId(customerId);
  }
  
  @Deprecated
  public static void setExtra(Context context, Map<String,String> map)
  {
    AnalyticsApi.setExtra(map);
  }
  
  public static void setExtra(Map<String,String> map)
  {
    AnalyticsApi.setExtra(map);
  }
  
  public static void unregistGetUserIdListener(GetUerIdListener listener)
  {
    AnalyticsApi.unregistGetUserIdListener(listener);
  }
}
