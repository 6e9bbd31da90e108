/*
 * Static entry points, taking strings and numbers, that forward to the analytics, login and
 * purchase-report SDKs. initTrace stores the game and function names, finds the host activity
 * through ensureActivity and initializes ALYAnalysis with it; getOpenId and getUserId repeat the
 * lookup lazily. JSON payloads are turned into maps by convertJsonToMap before being logged or
 * attached to reports. Activity discovery first tries reflection on the class named by
 * UNITY_PLAYER_CLASS, which also captures the player instance and callback method used by
 * sendCallbackJson, and then falls back to getCurrentActivity.
 */
package com.zaltavik.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.zflog.ZFLogReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPTraceProxy
  extends ActivityTracker
{
  /**
   * funName and gameName become the first two arguments of every callback invocation.
   */
  private static String funName;
  private static String gameName;
  /**
   * callbackTarget and callbackMethod are set together by locateUnityProxy and stay null if no
   * method with the callback name is found.
   */
  private static Object callbackTarget;
  private static Method callbackMethod;
  
  private static void setCallbackTarget(Object target)
  {
    callbackTarget = target;
  }
  
  private static void setCallbackMethod(Method method)
  {
    callbackMethod = method;
  }
  
  /**
   * Expects input like {"array":[{"k":..,"v":..}]}. Entries with an empty key or value are
   * dropped, and a repeated key keeps its last value. For example,
   * {"array":[{"k":"a","v":"1"},{"k":"b","v":""}]} gives {a=1}.
   */
  public static HashMap<String, String> convertJsonToMap(String json)
  {
    if (!TextUtils.isEmpty(json)) {
      try
      {
        JSONObject root = new JSONObject(json);
        JSONArray array = root.optJSONArray("array");
        // Returns null for empty input, a missing or empty array, or any parse error, including an
        // element that is not an object. If every entry is dropped, the result is an empty map
        // instead.
        if ((array != null) && (array.length() > 0))
        {
          HashMap<String, String> map = new HashMap<String, String>();
          for (int i = 0; i < array.length(); i++)
          {
            JSONObject item = array.getJSONObject(i);
            String itemKey = item.optString("k");
            String itemValue = item.optString("v");
            if ((!TextUtils.isEmpty(itemKey)) && (!TextUtils.isEmpty(itemValue))) {
              map.put(itemKey, itemValue);
            }
          }
          return map;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }
  
  public static void countKey(String key)
  {
    ALYAnalysis.count(key);
  }
  
  public static void disableAccessPrivacyInformation()
  {
    ALYAnalysis.disableAccessPrivacyInformation();
  }
  
  public static void facebookLogin(String playerId, String openId, String openToken)
  {
    ALYLogin.facebookLogin(playerId, openId, openToken);
  }
  
  public static String getCustomerId()
  {
    return ALYAnalysis.getCustomerId();
  }
  
  /**
   * The activity is looked up lazily. If neither the stored reference nor ensureActivity yields
   * one, an empty string is returned and the SDK is not called.
   */
  public static String getOpenId()
  {
    Activity activity = getActivity();
    if (activity == null)
    {
      ensureActivity();
      activity = getActivity();
      if (activity == null)
      {
        Log.i("UPProxy ===>", "Fail to Call getOpenId(), because of the activity object is not got.");
        return "";
      }
    }
    return ALYAnalysis.getOpenId(activity.getApplicationContext());
  }
  
  public static String getUserId()
  {
    // Here the activity only gates the call; ALYAnalysis.getUserId itself takes no context.
    if (getActivity() == null)
    {
      ensureActivity();
      if (getActivity() == null)
      {
        Log.i("UPProxy ===>", "Fail to Call getUserId(), because of the activity object is not got.");
        return "";
      }
    }
    return ALYAnalysis.getUserId();
  }
  
  public static void guestLogin(String playerId)
  {
    ALYLogin.guestLogin(playerId);
  }
  
  public static void initTrace(String gameName, String funname, String productId, String channelId, int zone)
  {
    // The names are stored whether or not an activity is found later.
    setGameName(gameName);
    setFunName(funname);
    ensureActivity();
    // Initialization happens only when an activity is found; otherwise the only effect is a
    // failure log line.
    if (getActivity() != null)
    {
      ALYAnalysis.initWithZone(getActivity(), productId, channelId, zone);
      Log.i("UPProxy ===>", "---- unity iniAndroidSDK(" + productId + "," + channelId + "," + zone + ") Susscess-----");
    }
    else
    {
      Log.i("UPProxy ===>", "---- unity iniAndroidSDK(" + productId + "," + channelId + "," + zone + ") Fail-----");
    }
  }
  
  public static void logKey(String key)
  {
    ALYAnalysis.log(key);
  }
  
  public static void logMap(String key, String json)
  {
    // Nothing is logged when json is empty or converts to null, for example an object with no
    // "array" key.
    if (!TextUtils.isEmpty(json)) {
      try
      {
        HashMap<String, String> map = convertJsonToMap(json);
        if (map != null) {
          ALYAnalysis.log(key, map);
        }
      }
      catch (Exception e) {}
    }
  }
  
  public static void logReport(String gameAccountId, String iabPurchaseOriginalJson, String iabPurchaseSignature)
  {
    ZFLogReport.logReport(gameAccountId, iabPurchaseOriginalJson, iabPurchaseSignature);
  }
  
  public static void logReportWithExtraJson(String gameAccountId, String iabPurchaseOriginalJson, String iabPurchaseSignature, String json)
  {
    // The extra map can be null for empty or malformed json and is passed on unchanged.
    HashMap<String, String> extraMap = convertJsonToMap(json);
    ZFLogReport.logReportWithExtraMap(gameAccountId, iabPurchaseOriginalJson, iabPurchaseSignature, extraMap);
  }
  
  public static void logReportWithServer(String gameAccountId, String gameAccountServer, String iabPurchaseOriginalJson, String iabPurchaseSignature)
  {
    ZFLogReport.logReportWithServer(gameAccountId, gameAccountServer, iabPurchaseOriginalJson, iabPurchaseSignature);
  }
  
  public static void logReportWithServerAndExtraJson(String gameAccountId, String gameAccountServer, String iabPurchaseOriginalJson, String iabPurchaseSignature, String json)
  {
    HashMap<String, String> extraMap = convertJsonToMap(json);
    ZFLogReport.logReportWithServerAndExtraMap(gameAccountId, gameAccountServer, iabPurchaseOriginalJson, iabPurchaseSignature, extraMap);
  }
  
  public static void logString(String key, String data)
  {
    ALYAnalysis.log(key, data);
  }
  
  public static void portalLogin(String playerId, String portalId)
  {
    ALYLogin.portalLogin(playerId, portalId);
  }
  
  public static void setCustomerId(String customerId)
  {
    ALYAnalysis.setCustomerId(customerId);
  }
  
  public static void twitterLogin(String playerId, String twitterIdString, String twitterUserName, String twitterAuthToken)
  {
    // A missing or non-numeric id is sent as 0. For example, "12ab" fails to parse and leaves
    // twitterId at 0.
    long twitterId = 0L;
    if (!TextUtils.isEmpty(twitterIdString)) {
      try
      {
        twitterId = Long.parseLong(twitterIdString);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    ALYLogin.twitterLogin(playerId, twitterId, twitterUserName, twitterAuthToken);
  }
  
  // Packs the three values into a JSON object and passes it to the located callback method.
  private void sendCallbackJson(String first, String second, String third)
  {
    // Does nothing until locateUnityProxy has found a callback method. The method is invoked with
    // gameName, funName and the JSON text, and any failure, including an argument mismatch, is
    // only printed.
    Method method = getCallbackMethod();
    if (method != null) {
      try
      {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(SettingsValidator.KEY_ARG1, first);
        jsonObject.put(SettingsValidator.KEY_ARG2, second);
        jsonObject.put(SettingsValidator.KEY_ARG3, third);
        method.invoke(getCallbackTarget(), gameName, funName, jsonObject.toString());
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  private static void setFunName(String name)
  {
    funName = name;
  }
  
  // Finds the activity and the callback method through reflection on the player class.
  private static void locateUnityProxy()
  {
    try
    {
      // Any failure, including a missing class, is caught at the end and leaves whatever was not
      // yet set unset.
      Class playerClass = Class.forName(SettingsValidator.UNITY_PLAYER_CLASS);
      if (playerClass != null)
      {
        Field activityField = playerClass.getDeclaredField(SettingsValidator.ACTIVITY_FIELD);
        activityField.setAccessible(true);
        // The field is static, so it is read with a null receiver, and the value is used only if
        // it is an Activity.
        Object fieldValue = activityField.get(null);
        if ((fieldValue != null) && ((fieldValue instanceof Activity)))
        {
          setActivity((Activity)fieldValue);
        }
        else
        {
          // Fallback: the first declared field whose type name equals ACTIVITY_TYPE_NAME is read
          // statically. If its value is null, setActivity ignores it.
          Field[] fields = playerClass.getDeclaredFields();
          if (fields != null)
          {
            int length = fields.length;
            for (int i = 0; i < length; i++)
            {
              Field field = fields[i];
              Class fieldType = field.getType();
              String typeName = fieldType.getName();
              if (typeName.equals(SettingsValidator.ACTIVITY_TYPE_NAME))
              {
                field.setAccessible(true);
                setActivity((Activity)field.get(null));
                break;
              }
            }
          }
        }
        Activity activity = getActivity();
        if (activity != null)
        {
          Object playerInstance = null;
          Class currentClass = activity.getClass();
          // Walks the activity's class and each superclass looking for a field of the player class
          // type. The superclass step sits in finally, so an error in one class is printed and the
          // walk still moves on.
          while (currentClass != null) {
            try
            {
              Field[] declaredFields = currentClass.getDeclaredFields();
              if (declaredFields != null)
              {
                int length = declaredFields.length;
                for (int i = 0; i < length; i++)
                {
                  Field field = declaredFields[i];
                  Class fieldType = field.getType();
                  String typeName = fieldType.getName();
                  if (SettingsValidator.UNITY_PLAYER_CLASS.equals(typeName))
                  {
                    field.setAccessible(true);
                    
                    playerInstance = field.get(activity);
                    break;
                  }
                }
              }
            }
            catch (Throwable e)
            {
              e.printStackTrace();
            }
            finally
            {
              currentClass = currentClass.getSuperclass();
            }
          }
          if (playerInstance != null)
          {
            // Only methods declared on the instance's own runtime class are searched. The first
            // one with the callback name is taken, whatever its parameters.
            Method[] methods = playerInstance.getClass().getDeclaredMethods();
            if (methods != null) {
              for (Method method : methods)
              {
                String methodName = method.getName();
                if (methodName.equals(SettingsValidator.CALLBACK_METHOD_NAME))
                {
                  method.setAccessible(true);
                  setCallbackMethod(method);
                  setCallbackTarget(playerInstance);
                  break;
                }
              }
            }
          }
        }
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  private static String getGameName()
  {
    return gameName;
  }
  
  private static Object getCallbackTarget()
  {
    return callbackTarget;
  }
  
  private static Method getCallbackMethod()
  {
    return callbackMethod;
  }
  
  /**
   * Two-stage lookup: reflection on the player class first, then getCurrentActivity. While a
   * stored activity is still reachable, neither stage runs.
   */
  private static void ensureActivity()
  {
    if (getActivity() == null) {
      locateUnityProxy();
    }
    if (getActivity() == null) {
      setActivity(getCurrentActivity());
    }
  }
  
  private static void setGameName(String name)
  {
    gameName = name;
  }
}
