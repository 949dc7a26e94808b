/*
 * Holds the SDK's process-wide settings in a lazily created singleton and manages its symmetric
 * secret. init stores the application context, metadata id and device info, then calls
 * initWithKey. initWithKey reuses or generates a key and IV, hands them to CryptoManager in plain
 * form and keeps an RSA-encrypted Base64 copy in secretList. The plain pair and the offerwall data
 * source are stored through PrefsUtil, encrypted with CryptoManager's secondary cipher.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.renlara.sdk.offerwalllibrary.RenlaraOfferWallListener;
import com.renlara.sdk.offerwalllibrary.entity.CipherConfig;
import com.renlara.sdk.offerwalllibrary.entity.CipherSecret;
import com.renlara.sdk.offerwalllibrary.entity.Point;
import com.renlara.sdk.offerwalllibrary.manager.CryptoManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ConfigManager {

	private static ConfigManager instance;
	
	private Context context;
	private String renlaraId;
	private String packageName;
	private String publicKeyHex = "BC8F90EE5F74B18DAFB1DB14B017F56E2D322312B94D7FA1E9ED51FADA13F4820EB9BDC04A0848722025C49D0B6ABC935E200EE937261203E36805C6CA8EADB3";
	private String deviceId;
	private String userId;
	private String remark;
	private long timestamp;
	private boolean autoConnect;

	private Point point;
	private SoftReference<DeviceInfo> deviceInfoRef;
	private AdConfig adConfig;
	
	private ArrayList<CipherSecret> secretList;
	private RenlaraOfferWallListener<Void> listener;
	
	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		
		return instance;
	}
	
	private ConfigManager() {
	}
	
	public void init(Context context) {
		this.context = context.getApplicationContext();
		
		// An id set through setRenlaraId before init is kept; only an empty one is looked up under
		// the renlara_id metadata key.
		if (TextUtils.isEmpty(renlaraId)) {
			renlaraId = DeviceUtils.getMetaData(context, context.getPackageName(), "renlara_id");
		}
		
		packageName = context.getPackageName();
		
		// Held softly so the system may reclaim it under memory pressure; getDeviceInfo collects
		// it again once cleared.
		deviceInfoRef = new SoftReference<DeviceInfo>(DeviceUtils.collectDeviceInfo(this.context));
		
		initWithKey(context, publicKeyHex);
	}
	
	public void initWithKey(Context context, String key) {
		
		// Clearing first means a failed RSA step below leaves the list empty rather than holding
		// the previous key.
		if (secretList == null) {
			secretList = new ArrayList<CipherSecret>();
		} else {
			secretList.clear();
		}

		publicKeyHex = key;
		
		String sKey = null;
		String sIv  = null;

		// Only the first cached secret is used; a missing, unreadable or empty cache produces a
		// new random 24-character key and 8-character IV, saved with its creation time.
		CipherConfig config = readCachedConfig(context);
		if (config != null && config.secrets != null && config.secrets.size() > 0) {
			CipherSecret secret = config.secrets.get(0);
			
			sKey = secret.key;
			sIv  = secret.iv;
		} else {
			sKey = RandomUtil.randomString(24, false);
			sIv  = RandomUtil.randomString(8, false);
			
			config = new CipherConfig();
			config.secrets = new ArrayList<CipherSecret>();
			config.secrets.add(new CipherSecret(sKey, sIv));
			config.createdAt = System.currentTimeMillis();
			
			saveCachedConfig(context, config);
		}
		
    	final CryptoManager cm = CryptoManager.getInstance();
    	// This must run before the encryption below, which overwrites sKey and sIv with their
    	// ciphertexts; CryptoManager keeps the plain pair even if that encryption fails.
    	cm.setSecret(sKey, sIv);
		
		try {
			byte[] keyBytes = sKey.getBytes();
			// Each value is RSA-encrypted with the public key and exponent 10001 (hex for 65537),
			// then Base64 encoded without line breaks.
			byte[] en = RsaUtil.rsaEncrypt(keyBytes, key, "10001");
			sKey = new String(Base64.encode(en, Base64.NO_WRAP));

			byte[] ivBytes = sIv.getBytes();
			en = RsaUtil.rsaEncrypt(ivBytes, key, "10001");
			sIv = new String(Base64.encode(en, Base64.NO_WRAP));
			
			secretList.add(new CipherSecret(sKey, sIv));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CipherConfig readCachedConfig(Context context) {
		CipherConfig config = null;

		// Any failure in reading, decoding, decrypting or parsing is printed and yields null,
		// which makes initWithKey generate a fresh secret.
		try {
			String cs = PrefsUtil.getPref(context, "com.renlara.default", "_ck");
			
			if (!TextUtils.isEmpty(cs)) {
				byte[] data = Base64.decode(cs.getBytes(), Base64.NO_WRAP);
				final CryptoManager cm = CryptoManager.getInstance();
		    	data = cm.secondaryDecrypt(data);
		    	String json = new String(data);

		    	config = JsonUtil.fromJson(json, CipherConfig.class);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return config;
	}
	
	private void saveCachedConfig(Context context, CipherConfig config) {
		try {
			String json = JsonUtil.toJson(config);
			
			if (json == null) json = "";

			byte[] data = json.getBytes();
			final CryptoManager cm = CryptoManager.getInstance();
			data = cm.secondaryEncrypt(data);
			json = new String(Base64.encode(data, Base64.NO_WRAP));
			
			// Writes through the stored application context rather than the argument, so init must
			// already have set it.
			PrefsUtil.putPref(this.context, "com.renlara.default", "_ck", json);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void refreshConfigIfStale(Context context) {

		CipherConfig config = readCachedConfig(context);
		if (config != null && config.createdAt != null) {
			long duration = System.currentTimeMillis() - config.createdAt;
			
			// The limit is 86,400,000 ms, one day. An older pair is replaced by an empty
			// CipherConfig, so the next initWithKey finds no secrets and generates new ones; the
			// in-memory secret is left as it is.
			if (duration > (1000 * 60 * 60 * 24)) {
				saveCachedConfig(context, new CipherConfig());
			}
		}
	}
	
	public ArrayList<CipherSecret> getSecretList() {
		return secretList;
	}

	public void setPoint(Point point) {
		this.point = point;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserId() {
		return userId;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public RenlaraOfferWallListener<Void> getListener() {
		return listener;
	}

	public void setAutoConnectAndListener(boolean autoConnect,
			RenlaraOfferWallListener<Void> listener) {
		this.autoConnect = autoConnect;
		this.listener = listener;
	}
	
	public void setRenlaraId(String renlaraId) {
		this.renlaraId = renlaraId;
	}
	
	public String getRenlaraId() {
		return renlaraId;
	}
	
	public DeviceInfo getDeviceInfo() {
		DeviceInfo config = deviceInfoRef.get();
		
		// The soft reference may have been cleared here; init must have run so that deviceInfoRef
		// is set.
		if (config == null) {
			config = DeviceUtils.collectDeviceInfo(context);
			deviceInfoRef = new SoftReference<DeviceInfo>(config);
		}
		
		return config;
	}
	
	public String readOfferwallDataSource() {
		String ds = PrefsUtil.getPref(context, "com.renlara.default", "_offerwall_ds");
		
		// Empty or absent values are returned unchanged; unlike readCachedConfig, decode or
		// decrypt failures propagate to the caller.
		if (!TextUtils.isEmpty(ds)) {
			byte[] data = Base64.decode(ds.getBytes(), Base64.NO_WRAP);
			final CryptoManager cm = CryptoManager.getInstance();
	    	data = cm.secondaryDecrypt(data);
	    	ds = new String(data);
		}
		
		return ds;
	}

	public void saveOfferwallDataSource(String ds) {
		// A null or empty value clears the stored entry by writing an empty string.
		if (!TextUtils.isEmpty(ds)) {
			byte[] data = ds.getBytes();
			final CryptoManager cm = CryptoManager.getInstance();
			data = cm.secondaryEncrypt(data);
			ds = new String(Base64.encode(data, Base64.NO_WRAP));
			
			PrefsUtil.putPref(context, "com.renlara.default", "_offerwall_ds", ds);
			
		} else {
			PrefsUtil.putPref(context, "com.renlara.default", "_offerwall_ds", "");			
		}
	}
	
	public Context getContext() {
		return context;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getKey() {
		return publicKeyHex;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceId() {
		// A null or empty id falls back to a fixed placeholder, which hasDeviceId treats as no id.
		return TextUtils.isEmpty(deviceId) ? "00000000000000000000000000000000" : deviceId;
	}

	public AdConfig getAdConfig() {
		// An unset config yields a new default AdConfig on each call; it is not stored, so changes
		// made to it are lost.
		return adConfig == null ? new AdConfig() : adConfig;
	}
	
	public void setAdConfig(AdConfig adConfig) {
		this.adConfig = adConfig;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean hasDeviceId() {
		return !"00000000000000000000000000000000".equals(getDeviceId());
	}
	
	public boolean isNetworkAvailable() {
		return NetworkUtils.isAvailable(context);
	}

	public void setRemark(String remark) {
		// Remarks longer than 50 characters are cut to their first 50; null is stored as null.
		if (remark != null && remark.length() > 50) {
			remark = remark.substring(0, 50);
		}
		
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}
}
