// Stand-in for Umeng push's message (com.umeng.message.entity), written for this project.
package com.umeng.message.entity;

import org.json.JSONObject;

/** A push message read from its JSON; custom is the app's own payload ("" when it has none). */
public class UMessage {
    public String custom;

    public UMessage(JSONObject json) {
        custom = json.optString("custom");
    }
}
