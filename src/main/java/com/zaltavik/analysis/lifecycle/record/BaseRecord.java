/*
 * Holds the fields every lifecycle record shares (timestamp, device id and type) and converts them
 * to and from JSON under keys taken from SettingsValidator. toJson writes into a caller's object
 * so subclasses can call it first and then add their own keys. fromJson hands back the parsed
 * object so subclasses can read further keys from it.
 */
package com.zaltavik.analysis.lifecycle.record;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltavik.analysis.settings.SettingsValidator;

public class BaseRecord implements Record {

    /**
     * 事件时间戳
     */
    protected long timestamp;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 类型
     */
    private String type;

    /**
     * A null argument gets a new object. A null device id or type leaves that key out, because put
     * with a null value removes the mapping.
     */
    @Override
    public JSONObject toJson(JSONObject object) {
        try {
            if (object == null) {
                object = new JSONObject();
            }

            object.put(SettingsValidator.KEY_TIMESTAMP, getTimestamp());
            object.put(SettingsValidator.KEY_DEVICE_ID, getDeviceId());
            object.put(SettingsValidator.KEY_TYPE, getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toJsonString() {
        return toJson(new JSONObject()).toString();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null, empty or unparsable input returns null and leaves the fields unchanged, since the
     * setters run only after parsing succeeds. Missing keys set the strings to "" and the
     * timestamp to 0.
     */
    @Override
    public JSONObject fromJson(String json) {
        JSONObject object = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                object = new JSONObject(json);
                setDeviceId(object.optString(SettingsValidator.KEY_DEVICE_ID));
                setType(object.optString(SettingsValidator.KEY_TYPE));
                setTimestamp(object.optLong(SettingsValidator.KEY_TIMESTAMP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public String getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
