/*
 * Keeps the app cache, the installer and the ad registry in step with package changes and with the
 * SDK's own broadcasts. Each call first makes sure AdManager and AdRegistry are set up. It then
 * dispatches on the action, but only when the intent carries a package name. Added and replaced
 * packages refresh the cache entry and are reported to the installer and the registry. A removal
 * resumes the installer's ad before dropping the cache record. State-change and clear-notice
 * actions go to the installer or the registry.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * App广告包相关的广播接收器，包括：安装、卸载、替换应用，状态变更及清除通知。
 * 
 */
public class PackageChangeReceiver implements IntentHandler{
	
	@Override
	public void handleIntent(Context context,Intent i) {
		if(i!=null){
			
			String action=i.getAction();
			// Package broadcast data has the form "package:<name>", and substring(8) drops the
			// eight-character scheme prefix; for example "package:com.example.app" gives
			// "com.example.app". The SDK's own actions must use the same form.
			String packageName = i.getData() == null ? null : i.getDataString().substring(8);
			
			// a broadcast may start the app's process cold: set the SDK up as RenlaraPopupAd.init does
			if(!AdManager.getInstance().isInitialized()){
				AdManager.getInstance().init(context);
			}
			if(!AdRegistry.getInstance().isLoaded()){
				AdRegistry.getInstance().load(context);
			}
			
			if(!TextUtils.isEmpty(packageName)){
				
				// The cache is updated before the installer and the registry are told, so lookups
				// they make can already find the new package.
				if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
					AppInfoCache.getInstance().addPackage(context,packageName);
					
					AdInstaller.getInstance().markAsDone(context, packageName);
					
					AdRegistry.getInstance().onPackageInstalled(context, packageName);
				}
				else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
					
					AppInfoCache.getInstance().addPackage(context,packageName);
					
					AdInstaller.getInstance().markCurrentDone(context,packageName);
					
					AdRegistry.getInstance().onPackageInstalled(context, packageName);
				}
				else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
					AdInstaller.getInstance().resumeAd(context,packageName);
					
					AppInfoCache.getInstance().removePackage(context,packageName);
				}
				else if("com.renlara.sdk.action.STATE_CHANGE".equals(action)){
					String extra_action=i.getStringExtra("com.renlara.extra.receive.action.type");
					String extra_sender=i.getStringExtra("com.renlara.extra.sender.packagename");
					
					// An install request is acted on only when this app sent it.
					if("com.renlara.extra.install.app".equals(extra_action)){
						if(context.getPackageName().equals(extra_sender)){
							AdInstaller.getInstance().installPackage(context, packageName);
						}
					}
					else if("com.renlara.extra.remove.app".equals(extra_action)){
						// A removal notice is acted on only when another app sent it.
						if(!context.getPackageName().equals(extra_sender)){
							AdRegistry.getInstance().removeApp(context, packageName);
						}
					}
				}
				else if("com.renlara.sdk.action.CLEAR_NOTICE".equals(action)){
					AdInstaller.getInstance().showReadyNotice(context, packageName);
				}
			}
		}
	}
}
