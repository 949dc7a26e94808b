/*
 * Static helpers over the package manager, display metrics and intents. They read app metadata and
 * versions, screen size and orientation, install or launch apps, show toasts, and collect device
 * details.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtils {

	/** 读取某个应用 AndroidManifest 中 application 下的 meta-data 值 */
	public static String getMetaData(Context context, String packageName, String key) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA).metaData;
			// metaData is null when the app declares none. Non-string values go through
			// String.valueOf, so an integer 5 becomes "5".
			Object value = data == null ? null : data.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getMinScreenSize(Context context) {
		return Math.min(getScreenWidth(context), getScreenHeight(context));
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** 宿主应用的版本号 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when looking up the app's own package fails.
			return 0;
		}
	}

	public static int getConfigurationState(Context context) {
		// The configuration state is simply the host app's versionCode.
		return getAppVersion(context);
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// The new-task flag is needed because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launchApp(Context context, String packageName) throws Exception {
		// getLaunchIntentForPackage returns null when the package has no launcher activity or
		// isn't installed. That case becomes a thrown NameNotFoundException, which callers such as
		// the registry catch.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			throw new PackageManager.NameNotFoundException(packageName);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 采集注册时上报的设备信息（只取无需额外权限的部分） */
	public static DeviceInfo collectDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		info.manufacturer = Build.MANUFACTURER;
		info.osId = Build.VERSION.SDK_INT;
		info.osVersion = Build.VERSION.RELEASE;
		// Sizes are in pixels for the current orientation, for example "1080x1920" in portrait.
		info.screenSize = dm.widthPixels + "x" + dm.heightPixels;
		// density is the scale factor, such as "3.0", while densityDpi is the dots-per-inch
		// bucket, such as "480".
		info.screenDensity = String.valueOf(dm.density);
		info.screenPixelMetric = String.valueOf(dm.densityDpi);
		info.language = Locale.getDefault().getLanguage();
		info.country = Locale.getDefault().getCountry();
		info.timeZone = TimeZone.getDefault().getID();
		// Takes the first supported ABI, the preferred one, or null when the array is empty.
		info.cpuAbi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
		info.deviceName = Build.DEVICE;
		info.updateNetworkState(context);
		return info;
	}
}
