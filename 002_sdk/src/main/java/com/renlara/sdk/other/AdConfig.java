package com.renlara.sdk.other;

public class AdConfig {

    @JsonField(value = "cfg_ad_switch")
    public Integer adSwitch = 1;

    @JsonField(value = "cfg_ad_auto_activation")
    public Integer autoActivation = 1;

}
