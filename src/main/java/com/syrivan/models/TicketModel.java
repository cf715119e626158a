/*
 * Builds a ticket from a JSON object and exposes its fields through getters only. Every field
 * starts at 0 or an empty string, and the constructor overwrites each one with optInt or
 * optString, so absent or mistyped keys keep those defaults.
 */
package com.syrivan.models;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketModel {

    private int id = 0;
    private int userId = 0;
    private String title = "";
    private String content = "";
    private String status = "";
    private String code = "";
    private String timeUpdate = "";

    /**
     * The update time comes from the time_update_before key. Code is taken only from the first
     * element of the refer array, so a missing or empty array leaves code empty.
     */
    public TicketModel(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id", 0);
        this.userId = jsonObject.optInt("user_id", 0);
        this.title = jsonObject.optString("title", "");
        this.content = jsonObject.optString("content", "");
        this.status = jsonObject.optString("status", "");
        this.timeUpdate = jsonObject.optString("time_update_before", "");
        JSONArray refers = jsonObject.optJSONArray("refer");
        if (refers != null && refers.length() > 0) {
            this.code = refers.optJSONObject(0).optString("code", "");
        }
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getTimeUpdate() {
        return timeUpdate;
    }

}
