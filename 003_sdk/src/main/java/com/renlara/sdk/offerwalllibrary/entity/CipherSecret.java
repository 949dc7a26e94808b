package com.renlara.sdk.offerwalllibrary.entity;

import com.renlara.sdk.other.JsonField;

/**
 * A session key and its iv (plain in CipherConfig, RSA-wrapped in ConfigManager's offer list);
 * JSON names as in SignKey.
 */
public class CipherSecret {

	@JsonField(value = "sign")
	public String key;

	@JsonField(value = "sign_iv")
	public String iv;

	public CipherSecret(String key, String iv) {
		this.key = key;
		this.iv = iv;
	}
}
