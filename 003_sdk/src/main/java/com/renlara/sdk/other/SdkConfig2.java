package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.renlara.sdk.smartbannerlibrary.manager.CryptoManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class SdkConfig2 {
	private static SdkConfig2 instance;

	public static SdkConfig2 getInstance() {
		if (instance == null) {
			instance = new SdkConfig2();
		}
		return instance;
	}

	private SdkConfig2() {
	}

	private SoftReference<DeviceInfo> deviceInfoRef;
	private String channel;
	private String appId;
	private Context context;
	private String packageName;
	private String publicKey = "BC8F90EE5F74B18DAFB1DB14B017F56E2D322312B94D7FA1E9ED51FADA13F4820EB9BDC04A0848722025C49D0B6ABC935E200EE937261203E36805C6CA8EADB3";
	private String deviceId;
	private SdkConfig config;
	private long timestamp;

	private ArrayList<SignItem> keyCache;

	public void init(Context context) {
		this.context = context.getApplicationContext();
		if (TextUtils.isEmpty(this.appId)) {
			this.appId = DeviceInfoUtil.readId(context,
					context.getPackageName(), "renlara_id");
		}
		this.packageName = context.getPackageName();
		this.deviceInfoRef = new SoftReference<DeviceInfo>(DeviceInfoUtil.collectDeviceInfo(this.context));
		
		// 初始化密钥Refresh
		refreshKeys(context, publicKey);
	}
	
	public void refreshKeys(Context context, String publicKey){		
		if (keyCache == null) {
			keyCache = new ArrayList<SignItem>();
		} else {
			keyCache.clear();
		}
		this.publicKey = publicKey;
		String skey = null;
		String siv = null;
		InitResponse model = loadConfig(context);
		if (model != null && model.keyList != null && model.keyList.size() > 0) {
			SignItem signItem = model.keyList.get(0);
			skey = signItem.sign;
			siv = signItem.signIv;
		} else {
			skey = RandomUtil2.randomString(24, false);
			siv = RandomUtil2.randomString(8, false);
			model = new InitResponse();
			model.keyList = new ArrayList<SignItem>();
			model.keyList.add(new SignItem(skey, siv));
			model.generateKeyTime = System.currentTimeMillis();
			saveConfig(context, model);
		}
		CryptoManager.getInstance().setSignature(skey, siv);
		try {
			// 第一组使用固定的密钥加密传输
			skey = new String(Base64.encode(RsaEncryptor.encrypt(
					skey.getBytes(), publicKey, "10001"), Base64.NO_WRAP));
			siv = new String(Base64.encode(RsaEncryptor.encrypt(siv.getBytes(),
					publicKey, "10001"), Base64.NO_WRAP));
			keyCache.add(new SignItem(skey, siv));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

 
	private InitResponse loadConfig(Context context) {
		InitResponse model = null;
		try {
			String data = PrefsUtil2.getString(context,
					"com.renlara.default", "_ck");
			if (!TextUtils.isEmpty(data)) {
				data = new String(CryptoManager.getInstance().decrypt(
						Base64.decode(data.getBytes(), Base64.NO_WRAP)));
				model = JsonUtil2.fromJson(data, InitResponse.class);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	private void saveConfig(Context context, InitResponse model) {
		try {
			String data = JsonUtil2.toJson(model);
			if (data == null) {
				data = "";
			}
			PrefsUtil2.putString(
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
			if (System.currentTimeMillis() - model.generateKeyTime > 24 * 60 * 60 * 1000) {
				saveConfig(context, new InitResponse()); 
			}
		}
	}

	public ArrayList<SignItem> getKeyCache() {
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
			 deviceInfo = DeviceInfoUtil.collectDeviceInfo(context);
			 deviceInfoRef = new SoftReference<DeviceInfo>(deviceInfo);
		 }
		 return deviceInfo;
	 }

	 public String loadSmartBannerData(){
		 String data = PrefsUtil2.getString(context,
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
			    PrefsUtil2.putString(
					context,
					"com.renlara.default",
					"_smartbanner_ds",
					value);
		 }else{
			 PrefsUtil2.putString(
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
		return TextUtils.isEmpty(deviceId) ? "00000000000000000000000000000000"
				: deviceId;
	}

	public SdkConfig getConfig() {
		return config == null ? new SdkConfig() : config;
	}

	public void setConfig(SdkConfig config) {
		this.config = config;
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
	
	public boolean isNetworkAvailable(){
		return NetworkUtil2.isAvailable(context);
	}
	
}
