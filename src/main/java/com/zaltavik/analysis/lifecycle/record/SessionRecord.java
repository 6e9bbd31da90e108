/*
 * Adds a count and an elapsed time to the base record. The tracker fills them for session and
 * resume reports with the day's running count and the milliseconds since the previous report.
 */
package com.zaltavik.analysis.lifecycle.record;

import org.json.JSONObject;

import com.zaltavik.analysis.settings.SettingsValidator;

public class SessionRecord extends BaseRecord{

    private int count;//启动次数
    private long elapsedTime;//距上次记录的间隔

    @Override
    public JSONObject toJson(JSONObject object) {
        object = super.toJson(object);

        if (object != null){
            try {
                object.put(SettingsValidator.KEY_COUNT,getCount());
                object.put(SettingsValidator.KEY_ELAPSED_TIME,getElapsedTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Reads the two extra keys only when the base parse produced an object. Bad input returns null
     * and keeps the old count and elapsed time, and absent keys read as 0.
     */
    @Override
    public JSONObject fromJson(String json) {
        JSONObject object = null;
        try{
            object = super.fromJson(json);
            if (object != null){
                setCount(object.optInt(SettingsValidator.KEY_COUNT));
                setElapsedTime(object.optLong(SettingsValidator.KEY_ELAPSED_TIME));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public int getCount() {
        return count;
    }
}
