/*
 * Keeps a weak reference to the host activity for subclasses. As a fallback, it finds a non-paused
 * activity by reflection over activity records held by the runtime. setActivity and getActivity
 * share one static reference that does not keep the activity alive, so callers must handle null.
 * getCurrentActivity takes its class, method and field names from SettingsValidator constants; on
 * any failure it prints the stack trace and returns null.
 */
package com.zaltavik.unity;

import android.app.Activity;

import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.utils.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class ActivityTracker
{
  /**
   * The same tag text appears as a literal in the subclass's log calls.
   */
  protected static final String TAG = "UPProxy ===>";
  private static WeakReference<Activity> activityRef;
  
  /**
   * A null argument is ignored, so the activity already tracked stays in place. Otherwise the old
   * reference is cleared before the new one replaces it.
   */
  protected static void setActivity(Activity activity)
  {
    if (activity != null)
    {
      if (activityRef != null) {
        activityRef.clear();
      }
      activityRef = new WeakReference<Activity>(activity);
    }
  }
  
  /**
   * Returns null if nothing was ever set or if the activity has been garbage collected.
   */
  protected static Activity getActivity()
  {
    if (activityRef == null) {
      return null;
    }
    return activityRef.get();
  }
  
  // Reflectively walks the tracked activity records and returns the first one that is not paused.
  public static Activity getCurrentActivity()
  {
    try
    {
      Class holderClass = Class.forName(SettingsValidator.CURRENT_ACTIVITY_CLASS);
      Method instanceMethod = holderClass.getMethod(SettingsValidator.GET_INSTANCE_METHOD);
      // The holder comes from a static, no-argument accessor, so invoke is called with a null
      // receiver.
      Object holder = instanceMethod.invoke(null);
      
      Field activitiesField = holderClass.getDeclaredField(SettingsValidator.ACTIVITIES_FIELD);
      activitiesField.setAccessible(true);
      Map activities = (Map)activitiesField.get(holder);
      // Records are checked in the map's value order. The first one whose "paused" flag is false
      // wins; if every record is paused, the result is null.
      Iterator iterator = activities.values().iterator();
      for (;;)
      {
        if (!iterator.hasNext()) {
          return null;
        }
        Object record = iterator.next();
        Class recordClass = record.getClass();
        // A record type without a "paused" or "activity" field throws NoSuchFieldException. That
        // ends the whole search with null rather than skipping the record.
        Field pausedField = recordClass.getDeclaredField("paused");
        pausedField.setAccessible(true);
        boolean paused = pausedField.getBoolean(record);
        if (paused) {
          continue;
        }
        Field activityField = recordClass.getDeclaredField("activity");
        activityField.setAccessible(true);
        return (Activity)activityField.get(record);
      }
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * The two strings are joined with no separator; for example, ("id=", "7") logs "id=7".
   */
  protected static void logPair(String first, String second)
  {
    Logger.log(first + second);
  }
}
