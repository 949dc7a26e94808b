/*
 * Tracks ad apps the SDK has downloaded, from download completion through install, launch and the
 * user's later choices. When a download finishes it reports the event, then either hands the file
 * to the installer or records it in AdRegistry, and posts a notification whose tap broadcasts an
 * install request. A history list is persisted through SharedPreferencesStorage: resumeAd takes an
 * entry out and makes it currentAd with state 0, while markAsDone and markCurrentDone set state 5.
 * The singleton loads history in its constructor from ConfigHolder's context, so that context must
 * be set before the first getInstance call.
 */
package com.renlara.sdk.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renlara.sdk.receiver.RenlaraStateReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdInstaller {
	private List<AdItem> pendingAds;
	/**
	 * Loaded once at construction; adds and removes lock on this list, and each change writes the
	 * whole list back under the same preference key.
	 */
	private List<AdItem> historyAds;
	private SharedPreferencesStorage store;
	
	private static AdInstaller instance;
	private AdInstaller(){
		pendingAds=new ArrayList<AdItem>();
		store=new SharedPreferencesStorage();
		historyAds=store.loadList(ConfigHolder.getInstance().getContext(), "com.renlara.popup.key.ads.history", AdItem.class);
	}
	/**
	 * Synchronized so that concurrent first calls build only one instance and load history only
	 * once.
	 */
	public static synchronized AdInstaller getInstance(){
		if(instance==null){
			instance=new AdInstaller();
		}
		return instance;
	}
	/**
	 * Null until resumeAd finds a matching history entry; markCurrentDone reads it.
	 */
	private AdItem currentAd;
	
	//安装应用主入口
	public void installPackage(Context c,String pkg){
		//检测是否存在已完成的活动
		AdItem item=AdRegistry.getInstance().findApp(pkg);
		// A registry record for the package wins over an installed copy, so a downloaded file is
		// installed even if some version is already present.
		if(item!=null){			
			installDownloaded(c, item);
			return;
		}
		
		//检测是否已经安装,启动或出错提示
		if(AppInfoCache.getInstance().findApp(c,pkg)!=null){
			try {
				DeviceUtils.launchApp(c, pkg);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// Reached only when there is no registry record and no installed app; a failed launch
		// above returns without this toast.
		DeviceUtils.showToast(c, "找不到已安装的应用程序。");	
		
		
	}
	private void installDownloaded(Context c,AdItem item){
		//已经下载未安装
		if(hasDownloadedFile(item)){
			// The install-open event is reported before the installer starts; the item is then
			// saved to the registry and a remove-app state broadcast carries the package URI and
			// this app's package name.
			reportInstallOpened(c, item);
			DeviceUtils.installApk(c, item.filePath);
			AdRegistry.getInstance().saveApp(c, item);
			
			Intent intent=new Intent("com.renlara.sdk.action.STATE_CHANGE");
	        intent.setData(Uri.parse("package:" + item.appPackageName));
	        intent.putExtra("com.renlara.extra.receive.action.type", "com.renlara.extra.remove.app");
	        intent.putExtra("com.renlara.extra.sender.packagename", c.getPackageName());
	        c.sendBroadcast(intent);
	        
			return;
		}else{
			//下载文件被删除	
			DeviceUtils.showToast(c, "找不到本地安装文件，请重新下载吧");
			// The file is gone, so the registry entry and history entry are dropped; the state
			// reset to 0 stays on this in-memory object only.
			AdRegistry.getInstance().removeApp(c, item.appPackageName);
			removeFromHistory(c, item);
			item.state=0;
			return;
		}
	}
	public void showReadyNotice(Context c,String pkg){
		AdItem item=AdRegistry.getInstance().findApp(pkg);
		if(item!=null){
			notifyReady(c,item);
		}
	}
	
	//下载完成后,若设置了自动安装则直接安装
	void onDownloadFinished(Context c, AdItem item) {
		if (item == null) {
			return;
		}
		
		reportDownloadCompleted(c, item);
		if (item.autoInstall == 1) {			
			installDownloaded(c, item);
		} else {
			AdRegistry.getInstance().saveApp(c, item);
		}	
		
		notifyDownloadComplete(c,item);
	}
	/**
	 * Linear scan that returns the first entry with an equal package name, or null when history is
	 * null or nothing matches.
	 */
	private AdItem findHistoryAd(String pkg){
		AdItem match=null;
		if (historyAds!=null ) {
			for (AdItem item : historyAds) {
				if(TextUtils.equals(item.appPackageName, pkg)){
					match=item;
					break;
				}
			}
		}
		return match;
	}
	
	private void removeFromHistory(Context c, AdItem item) {
		synchronized (historyAds) {
			// History is written only when remove found the item, which uses AdItem's equals.
			if(historyAds.remove(item)){
				saveHistory(c);
			}
		}
	}

	public void markAsDone(Context context, String pkg) {
		AdItem item=findHistoryAd(pkg);
		if(item!=null){
			// Mutates the shared entry in place without locking the list, then saves the full
			// list.
			item.state=5;
			saveHistory(context);
		}
	}

	/**
	 * The pkg argument is ignored; addToHistory does not check for duplicates, so repeated calls
	 * append currentAd again.
	 */
	public void markCurrentDone(Context context, String pkg) {
		if(currentAd!=null){
			currentAd.state=5;
			addToHistory(context, currentAd);
		}
	}
	public void resumeAd(Context c, String pkg) {
		AdItem item=findHistoryAd(pkg);
		if(item!=null){
			item.state=0;
			currentAd=item;
			removeFromHistory(c,item);
		}
	}
	/**
	 * True only when the path is non-empty and a file exists at it; an empty path never touches
	 * the file system.
	 */
	private boolean hasDownloadedFile(AdItem item){
		boolean exists=false;
		boolean noPath=TextUtils.isEmpty(item.filePath);
		if(!noPath){
			exists=new File(item.filePath).exists();
		}
		
		return !noPath&&exists;
	}
	private void reportDownloadCompleted(Context c,AdItem item){
		if(item!=null){
			AdEventReporter.reportEvent(c,
					new AdEvent(EventType.APP_DOWNLOAD_COMPLETED.code,item.adToken),
					item.adBillingMode);
		}
	}
	private void reportInstallOpened(Context c,AdItem item){
		if(item!=null){
			AdEventReporter.reportEvent(c
					,
					new AdEvent(EventType.APP_INSTALL_OPEN.code,item.adToken),
					item.adBillingMode);
		}
	}


	private void addToHistory(Context context, AdItem item) {
		synchronized(historyAds){
			historyAds.add(item);	
			saveHistory(context);
		}		
	}
	private void saveHistory(Context c){
		store.saveList(c, "com.renlara.popup.key.ads.history", historyAds);
	}
	
	/**
	 * The notification id is the package name's hashCode, so cancelling then notifying replaces
	 * any earlier notice for that app. Tapping sends an install-type state broadcast, and
	 * dismissing sends CLEAR_NOTICE to RenlaraStateReceiver.
	 */
	void notifyDownloadComplete(Context context, AdItem item) {
		try {
			if (item == null || item.appPackageName == null) {
				return;
			}
			
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String appName=item.appName;
			String tickerText = appName+"下载完成！";
		    String contentTitle = appName;
		    String contentText = "下载完成，点击即可安装！";
			
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags =Notification.FLAG_AUTO_CANCEL;
			// get status bar intent
			Intent i = new Intent("com.renlara.sdk.action.STATE_CHANGE");
	        i.setData(Uri.parse("package:" + item.appPackageName));
	        i.putExtra("com.renlara.extra.receive.action.type", "com.renlara.extra.install.app");
	        i.putExtra("com.renlara.extra.sender.packagename", context.getPackageName());
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, i, 1);
			
			notification.tickerText = tickerText;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
			// When the cached icon loads, it replaces the default icon in the standard content
			// view; otherwise the system download icon stays.
			Bitmap bm=BitmapCacheManager.getInstance().loadBitmap(item.appIconUrl, false);
			if(bm!=null){
				notification.contentView.setImageViewBitmap(android.R.id.icon, bm);
			}
			Intent clearIntent=new Intent(context,RenlaraStateReceiver.class);
			clearIntent.setAction("com.renlara.sdk.action.CLEAR_NOTICE");
			clearIntent.setData(Uri.parse("package:" + item.appPackageName));
			PendingIntent deleteIntent=PendingIntent.getBroadcast(context, 0, clearIntent, 1);
			notification.deleteIntent=deleteIntent;
			
			nm.cancel(item.appPackageName.hashCode());
			nm.notify(item.appPackageName.hashCode() , notification);
			
		} catch (Exception e) {
			// Any failure is logged and swallowed, so onDownloadFinished continues even when the
			// notification cannot be shown.
			Log.w("notify:", "warn:", e);
		}
	}
	/**
	 * Uses the same id and tap broadcast as the download notice, but without sound, auto-cancel or
	 * a delete intent. A null package name throws inside the try and is only logged.
	 */
	private void notifyReady(Context context, AdItem item) {
		try {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			String appName=item.appName;
			
			String tickerText = "["+appName+"]已经准备好了。";
			String contentTitle = appName;
			String contentText = "下载多辛苦，不装好可惜!";
			
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			// get status bar intent
			Intent i = new Intent("com.renlara.sdk.action.STATE_CHANGE");
	        i.setData(Uri.parse("package:" + item.appPackageName));
	        i.putExtra("com.renlara.extra.receive.action.type", "com.renlara.extra.install.app");
	        i.putExtra("com.renlara.extra.sender.packagename", context.getPackageName());
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, i, 1);
			
			notification.tickerText = tickerText;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
			Bitmap bm=BitmapCacheManager.getInstance().loadBitmap(item.appIconUrl, false);
			if(bm!=null){
				notification.contentView.setImageViewBitmap(android.R.id.icon, bm);
			}
			
			nm.notify(item.appPackageName.hashCode() , notification);
			
		} catch (Exception e) {
			Log.w("notify:", "warn:", e);
		}
	}
}
