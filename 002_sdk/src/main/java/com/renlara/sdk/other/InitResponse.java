package com.renlara.sdk.other;

import java.util.List;

public class InitResponse extends BaseDeviceInfo {

    @JsonField(value = "client_id")
    public String clientId;

    @JsonField(value = "device_sign")
    public String deviceSign;

    @JsonField(value = "send_app_list")
    public Integer sendAppList;

    @JsonField(value = "config")
    public AdConfig config;

    @JsonField(value = "public_key")
    public String publicKey;

    @JsonField(value = "generate_key_time")
    public Long generateKeyTime;

    @JsonField(value = "server_time")
    public Long serverTime;

    @JsonField(value = "key")
    public List<SignKey> keyList;

    @JsonField(value = "body")
    String body;

    public void setBody(String value) {
        body = value;
    }

}
