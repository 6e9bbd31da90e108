/*
 * Static wrapper over one SharedPreferences instance that init must set before any read or write
 * has effect. Until then, every getter returns a fallback (false or the given default, 0, 0L or an
 * empty string) and every setter returns without writing; isReady is the gate for all of them.
 * Writes go through apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.zaltavik.analysis.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.utils.DeviceInfo2;

public class SharedPrefsHelper
{
  /**
   * Null until init runs; isReady is only a null check on this field.
   */
  private static SharedPreferences prefs;
  
  /**
   * Alias of putString, so it is also a no-op before init.
   */
  public static void saveString(String key, String value)
  {
    putString(key, value);
  }
  
  public static boolean contains(String key)
  {
    if (!isReady()) {
      return false;
    }
    return prefs.contains(key);
  }
  
  public static boolean getBoolean(String key)
  {
    return getBoolean(key, false);
  }
  
  /**
   * The default is returned in two cases: before init, and when the key is absent.
   */
  public static boolean getBoolean(String key, boolean def)
  {
    if (!isReady()) {
      return def;
    }
    return prefs.getBoolean(key, def);
  }
  
  public static int getInt(String key)
  {
    if (!isReady()) {
      return 0;
    }
    return prefs.getInt(key, 0);
  }
  
  public static long getLong(String key)
  {
    if (!isReady()) {
      return 0L;
    }
    return prefs.getLong(key, 0L);
  }
  
  /**
   * Before init this returns an empty string, but after init a missing key returns null, so
   * callers must handle both.
   */
  public static String getString(String key)
  {
    if (!isReady()) {
      return "";
    }
    return prefs.getString(key, null);
  }
  
  public static void putBoolean(String key, boolean value)
  {
    if (!isReady()) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }
  
  public static void putInt(String key, int value)
  {
    if (!isReady()) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.apply();
  }
  
  public static void putLong(String key, long value)
  {
    if (!isReady()) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.apply();
  }
  
  public static void putString(String key, String value)
  {
    if (!isReady()) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }
  
  // The preferences file name is a fixed prefix followed by an id derived from the context.
  public static void init(Context context)
  {
    // Calling init again replaces the file in use.
    prefs = context.getSharedPreferences(SettingsValidator.PREFS_PREFIX + DeviceInfo2.getAnalysisId(context), Context.MODE_PRIVATE);
  }
  
  public static boolean isReady()
  {
    return prefs != null;
  }
}
