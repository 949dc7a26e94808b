package com.renlara.sdk.offerwalllibrary.entity;

import com.renlara.sdk.other.JsonField;

import java.util.List;

/**
 * The session key material ConfigManager keeps encrypted in prefs com.renlara.default/_ck; the
 * JSON names are those of the InitResponse that ConfigHolder keeps in the same entry.
 */
public class CipherConfig {

	@JsonField(value = "key")
	public List<CipherSecret> secrets;

	@JsonField(value = "generate_key_time")
	public Long createdAt;
}
