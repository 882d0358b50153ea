/*
 * Wraps one server reply together with its HTTP status.
 */
package com.mivaria.operate.support.network.toolbox;

import org.json.JSONObject;

/**
 * A JSON answer of the server: {"code": 0, "data": {...}} on success.
 */
public class JSONModel {

    private final int httpCode;
    private final JSONObject json;

    public JSONModel(int httpCode, JSONObject json) {
        this.httpCode = httpCode;
        this.json = json;
    }

    public boolean success() {
        // A missing "code" counts as -1, so only status 200 with code 0 succeeds.
        return httpCode == 200 && json.optInt("code", -1) == 0;
    }

    public JSONModel data() {
        // Missing data gives an empty object with the same status, so callers can chain calls
        // without null checks.
        JSONObject data = json.optJSONObject("data");
        return new JSONModel(httpCode, data != null ? data : new JSONObject());
    }

    public JSONObject json() {
        return json;
    }
}
