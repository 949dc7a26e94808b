package com.renlara.sdk.other;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEvent {

    @JsonField(value = "event_type")
    public Integer eventType;

    @JsonField(value = "ad_token")
    public String adToken;

    @JsonField(value = "event_time")
    public Long eventTime;

    @JsonField(value = "message")
    public String message;

    private final long createdTime;
    private JSONObject params;

    public AdEvent() {
        this(EventType.UNKOWN.code);
    }

    public AdEvent(Integer eventType) {
        this(eventType, null);
    }

    public AdEvent(Integer eventType, String adToken) {
        this(eventType, adToken, null);
    }

    public AdEvent(Integer eventType, String adToken, String message) {
        this.eventType = eventType;
        this.adToken = (adToken == null ? "" : adToken);
        this.message = message;
        createdTime = (System.currentTimeMillis() / 1000);
        eventTime = createdTime + ConfigHolder.getInstance().getEventTimeOffset();
    }

    public void putParam(String key, Object value) {
        if (params == null) {
            params = new JSONObject();
        }
        try {
            params.put(key, value);
            message = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshEventTime() {
        eventTime = createdTime + ConfigHolder.getInstance().getEventTimeOffset();
    }
}
