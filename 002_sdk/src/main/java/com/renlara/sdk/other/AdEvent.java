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
    private int validationMode;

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

    public void putExtra(String key, Object value) {
        putParam(key, value);
    }

    public void addParam(String key, Object value) {
        putParam(key, value);
    }

    public void setStage(int stage) {
        setValidationMode(stage);
    }

    public boolean isReportable() {
        return isValidEvent();
    }

    /** 计费方式：非 0 为计费广告的事件 */
    public void setValidationMode(int validationMode) {
        this.validationMode = validationMode;
    }

    /** 计费广告的事件需立即上报 */
    public boolean isValidEvent() {
        return validationMode != 0;
    }

    public void refreshEventTime() {
        eventTime = createdTime + ConfigHolder.getInstance().getEventTimeOffset();
    }
}
