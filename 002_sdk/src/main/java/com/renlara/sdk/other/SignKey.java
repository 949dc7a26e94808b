package com.renlara.sdk.other;

public class SignKey {

    @JsonField(value = "sign")
    public String sign;

    @JsonField(value = "sign_iv")
    public String signIv;

    public SignKey() {}

    public SignKey(String sign, String signIv) {
        this.sign = sign;
        this.signIv = signIv;
    }
}
