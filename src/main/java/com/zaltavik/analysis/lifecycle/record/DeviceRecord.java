/*
 * Describes the app install itself (uuid, channel, install time, launch time and a timestamp) and
 * converts it to and from JSON under SettingsValidator keys. It implements Record on its own
 * rather than extending BaseRecord, so it has no device id or type and writes neither key.
 */
package com.zaltavik.analysis.lifecycle.record;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltavik.analysis.settings.SettingsValidator;

public class DeviceRecord implements Record {

    /**
     * 事件时间戳
     */
    protected long timestamp;

    /**
     * 应用uuid
     */
    protected String uuid;

    /**
     * 安装时间
     */
    private long installTime;

    /**
     * 启动时间
     */
    private long launchTime;

    /**
     * 渠道
     */
    private String channel;

    /**
     * Writes all five fields into the given object, or into a new one when it is null. A
     * JSONException is printed and the partly filled object is still returned. A null uuid or
     * channel leaves that key out.
     */
    @Override
    public JSONObject toJson(JSONObject object) {
        try {
            if (object == null) {
                object = new JSONObject();
            }

            object.put(SettingsValidator.KEY_UUID, getUuid());
            object.put(SettingsValidator.KEY_CHANNEL, getChannel());
            object.put(SettingsValidator.KEY_INSTALL_TIME, getInstallTime());
            object.put(SettingsValidator.KEY_LAUNCH_TIME, getLaunchTime());
            object.put(SettingsValidator.KEY_TIMESTAMP, getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toJsonString() {
        // Uses a fresh object, so the output holds only these five keys.
        return toJson(new JSONObject()).toString();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /**
     * Null, empty or unparsable input returns null and keeps the current fields. Otherwise every
     * field is overwritten, and absent keys give "" or 0.
     */
    @Override
    public JSONObject fromJson(String json) {
        JSONObject object = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                object = new JSONObject(json);
                setUuid(object.optString(SettingsValidator.KEY_UUID));
                setChannel(object.optString(SettingsValidator.KEY_CHANNEL));
                setInstallTime(object.optLong(SettingsValidator.KEY_INSTALL_TIME));
                setLaunchTime(object.optLong(SettingsValidator.KEY_LAUNCH_TIME));
                setTimestamp(object.optLong(SettingsValidator.KEY_TIMESTAMP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public String getChannel() {
        return channel;
    }

    public long getInstallTime() {
        return installTime;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
