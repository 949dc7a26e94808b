/*
 * Holds, for the whole process, the SDK's identity, device info, server config, clock offset,
 * requested task ids and session key. init stores the application context and the app id, then
 * calls refreshKeys. refreshKeys loads or creates the session key, saves it encrypted in
 * SharedPreferences, installs it in the smart banner CryptoManager and keeps an RSA-wrapped copy
 * for requests. Call init before the getters that read the context, such as getDeviceInfo and the
 * smart banner storage.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.renlara.sdk.smartbannerlibrary.manager.CryptoManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ConfigHolder {
	private static ConfigHolder instance;

	public static ConfigHolder getInstance() {
		if (instance == null) {
			instance = new ConfigHolder();
		}
		return instance;
	}

	private ConfigHolder() {
	}

	/**
	 * Held softly so the collected info can be freed under memory pressure; getDeviceInfo collects
	 * it again when that happens.
	 */
	private SoftReference<DeviceInfo> deviceInfoRef;
	private String channel;
	private String appId;
	private Context context;
	private String packageName;
	/**
	 * The default key used to wrap the session key; refreshKeys replaces it with whatever key it
	 * is given.
	 */
	private String publicKey = "BC8F90EE5F74B18DAFB1DB14B017F56E2D322312B94D7FA1E9ED51FADA13F4820EB9BDC04A0848722025C49D0B6ABC935E200EE937261203E36805C6CA8EADB3";
	private String deviceId;
	private AdConfig config;
	private long timestamp;
	/**
	 * Seconds to add to local time to get server time; only setTimestamp sets it.
	 */
	private long eventTimeOffset;
	private final RequestFilter requestedTasks = new RequestFilter();
	{
		requestedTasks.effectiveList = new ArrayList<String>();
		requestedTasks.ineffectiveList = new ArrayList<String>();
	}

	/**
	 * Holds the Base64, RSA-wrapped session key; it stays empty when wrapping throws.
	 */
	private ArrayList<SignKey> keyCache;

	public void init(Context context) {
		this.context = context.getApplicationContext();
		// An app id set earlier through setAppId wins over the manifest meta-data.
		if (TextUtils.isEmpty(this.appId)) {
			this.appId = DeviceUtils.getMetaData(context,
					context.getPackageName(), "renlara_id");
		}
		this.packageName = context.getPackageName();
		this.deviceInfoRef = new SoftReference<DeviceInfo>(DeviceUtils.collectDeviceInfo(this.context));
		
		// 初始化密钥Refresh
		refreshKeys(context, publicKey);
	}
	
	public void refreshKeys(Context context, String publicKey){		
		if (keyCache == null) {
			keyCache = new ArrayList<SignKey>();
		} else {
			keyCache.clear();
		}
		this.publicKey = publicKey;
		String skey = null;
		String siv = null;
		InitResponse model = loadConfig(context);
		// Reuses the first stored key pair, so requests keep the key that was saved before.
		if (model != null && model.keyList != null && model.keyList.size() > 0) {
			SignKey signItem = model.keyList.get(0);
			skey = signItem.sign;
			siv = signItem.signIv;
		} else {
			// With no stored pair, it makes a 24-character key and an 8-character iv and saves
			// them with their creation time.
			skey = RandomUtil.randomString(24, false);
			siv = RandomUtil.randomString(8, false);
			model = new InitResponse();
			model.keyList = new ArrayList<SignKey>();
			model.keyList.add(new SignKey(skey, siv));
			model.generateKeyTime = System.currentTimeMillis();
			saveConfig(context, model);
		}
		// The plain pair goes into CryptoManager before wrapping; loadConfig and saveConfig
		// encrypt and decrypt the stored entry with it.
		CryptoManager.getInstance().setSignature(skey, siv);
		try {
			// 第一组使用固定的密钥加密传输
			skey = new String(Base64.encode(RsaEncryptor.encrypt(
					skey.getBytes(), publicKey, "10001"), Base64.NO_WRAP));
			siv = new String(Base64.encode(RsaEncryptor.encrypt(siv.getBytes(),
					publicKey, "10001"), Base64.NO_WRAP));
			keyCache.add(new SignKey(skey, siv));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

 
	/**
	 * Returns null when nothing is stored or when decrypting or parsing fails.
	 */
	private InitResponse loadConfig(Context context) {
		InitResponse model = null;
		try {
			String data = PrefsUtil.getString(context,
					"com.renlara.default", "_ck");
			if (!TextUtils.isEmpty(data)) {
				data = new String(CryptoManager.getInstance().decrypt(
						Base64.decode(data.getBytes(), Base64.NO_WRAP)));
				model = JsonUtil.fromJson(data, InitResponse.class);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	private void saveConfig(Context context, InitResponse model) {
		try {
			String data = JsonUtil.toJson(model);
			if (data == null) {
				data = "";
			}
			PrefsUtil.putString(
					this.context,
					"com.renlara.default",
					"_ck",
					new String(Base64.encode(CryptoManager.getInstance()
							.encrypt(data.getBytes()), Base64.NO_WRAP)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshConfigIfExpired(Context context) {
		InitResponse model = loadConfig(context);
		if (model != null && model.generateKeyTime != null) {
			// More than 86,400,000 ms (24 hours) after creation, the entry is overwritten with an
			// empty response, so the next refreshKeys finds no key list and makes a new pair.
			if (System.currentTimeMillis() - model.generateKeyTime > 24 * 60 * 60 * 1000) {
				saveConfig(context, new InitResponse()); 
			}
		}
	}

	public ArrayList<SignKey> getKeyCache() {
		return keyCache;
	}

 
	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	 public DeviceInfo getDeviceInfo(){
		 DeviceInfo deviceInfo =  deviceInfoRef.get();
		 if(deviceInfo == null){
			 deviceInfo = DeviceUtils.collectDeviceInfo(context);
			 deviceInfoRef = new SoftReference<DeviceInfo>(deviceInfo);
		 }
		 return deviceInfo;
	 }

	 public String loadSmartBannerData(){
		 String data = PrefsUtil.getString(context,
					"com.renlara.default", "_smartbanner_ds");
		 if(!TextUtils.isEmpty(data)){
				data = new String(CryptoManager.getInstance().decrypt(
						Base64.decode(data.getBytes(), Base64.NO_WRAP)));
		 }
		 return data;
	 }
	 
	 public void saveSmartBannerData(String data){
		 if(!TextUtils.isEmpty(data)){
				String value = new String(Base64.encode(CryptoManager.getInstance()
						.encrypt(data.getBytes()), Base64.NO_WRAP));
			    PrefsUtil.putString(
					context,
					"com.renlara.default",
					"_smartbanner_ds",
					value);
		 }else{
			 PrefsUtil.putString(
						context,
						"com.renlara.default",
						"_smartbanner_ds",
						"");
		 }		 
	 }

	 public Context getContext() {
	 	return context;
	 }
	 
	 public String getPackageName() {
	 	return packageName;
	 }

	public String getPublicKey() {
		return publicKey;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		// With no id set, it returns a fixed default, which hasDeviceId treats as having no id.
		return TextUtils.isEmpty(deviceId) ? "00000000000000000000000000000000"
				: deviceId;
	}

	public AdConfig getConfig() {
		// When nothing is set, each call returns a new default AdConfig, so changes to it are not
		// kept.
		return config == null ? new AdConfig() : config;
	}

	public void setConfig(AdConfig config) {
		this.config = config;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		// The timestamp is taken as seconds: a server time of 1000 with a local clock of 990 gives
		// an offset of 10.
		this.eventTimeOffset = timestamp - System.currentTimeMillis() / 1000;
	}

	/** 服务器时间与本机时间之差（秒），用于事件时间 */
	public long getEventTimeOffset() {
		return eventTimeOffset;
	}

	/** 记录已请求过的广告任务：展示结束的为有效，只取到未展示完的为无效 */
	public synchronized void updateTask(String taskId, boolean effective) {
		// Removing from both lists first keeps each id in exactly one list, at its end.
		requestedTasks.effectiveList.remove(taskId);
		requestedTasks.ineffectiveList.remove(taskId);
		(effective ? requestedTasks.effectiveList : requestedTasks.ineffectiveList).add(taskId);
	}

	public void setTaskStatus(String taskId, boolean effective) {
		updateTask(taskId, effective);
	}

	public synchronized RequestFilter getRequestedTasks() {
		// Returns copies, so callers can read them without holding the lock.
		RequestFilter filter = new RequestFilter();
		filter.effectiveList = new ArrayList<String>(requestedTasks.effectiveList);
		filter.ineffectiveList = new ArrayList<String>(requestedTasks.ineffectiveList);
		return filter;
	}

	public boolean hasDeviceId() {
		return !"00000000000000000000000000000000".equals(getDeviceId());
	}
	
	public boolean isNetworkAvailable(){
		return NetworkUtils.isAvailable(context);
	}
	
}
