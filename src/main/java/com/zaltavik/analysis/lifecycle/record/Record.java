/*
 * Contract for lifecycle records to write themselves to JSON, as an object or a string, and to
 * parse JSON back.
 */
package com.zaltavik.analysis.lifecycle.record;

import org.json.JSONObject;

/**
 * A lifecycle record that reads and writes itself as JSON.
 */
public interface Record {

    JSONObject toJson(JSONObject object);

    String toJsonString();

    JSONObject fromJson(String json);
}
