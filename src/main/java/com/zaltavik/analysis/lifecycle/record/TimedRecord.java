/*
 * Adds a start time and an end time to the base record and writes them after the base keys. In the
 * tracker these hold durations, not clock times: start time carries the foreground milliseconds of
 * the current session, and end time those of the current day.
 */
package com.zaltavik.analysis.lifecycle.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltavik.analysis.settings.SettingsValidator;

public class TimedRecord extends BaseRecord {

    private long startTime;
    private long endTime;

    @Override
    public JSONObject toJson(JSONObject object) {
        try{
            object = super.toJson(object);
            object.put(SettingsValidator.KEY_START_TIME,getStartTime());
            object.put(SettingsValidator.KEY_END_TIME,getEndTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Reads the two times only after a successful base parse. Absent keys read as 0, and bad input
     * returns null.
     */
    @Override
    public JSONObject fromJson(String json) {
        JSONObject object = null;
        try{
            object = super.fromJson(json);
            if (object != null){
                setStartTime(object.optLong(SettingsValidator.KEY_START_TIME));
                setEndTime(object.optLong(SettingsValidator.KEY_END_TIME));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return object;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
