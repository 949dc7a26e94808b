package com.renlara.sdk.other;

public class ActivationRequest {

    @JsonField(value = "device_info")
    public DeviceInfo deviceInfo;

    @JsonField(value = "device_sign")
    public String deviceSign;

    @JsonField(value = "platform_id")
    public String platformId;

    @JsonField(value = "package_name")
    public String packageName;

}
