/*
 * Keeps one shared, lazily filled list of installed applications, and package broadcasts keep it
 * up to date. getInstalledApps scans PackageManager only while the list is empty. It builds each
 * record through buildAppInfo, which reads the label, version and a meta-data id, and marks the
 * app as carrying the SDK when that id exists or one of its receiver names contains the receiver
 * class's simple name. addPackage and removePackage change a single record, but only after a first
 * scan has created the list. The methods that touch the list synchronize on the instance.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renlara.sdk.receiver.RenlaraStateReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * App信息全局缓存。用于查找App列表、插入或删除App记录。
 * 
 */
public class AppInfoCache {

	/**
	 * Created on first use; getInstance synchronizes on the class, so concurrent first calls still
	 * create only one cache.
	 */
	private static AppInfoCache instance;
	
	/**
	 * Null until the first getInstalledApps call, and the insert and remove paths skip their work
	 * while it is null. Callers get this same list object back, so they see later insertions and
	 * removals.
	 */
	private List<InstalledApp> appList;
	
	private AppInfoCache(){
		
	}
	
	public synchronized static AppInfoCache getInstance(){
		if(instance==null){
			instance=new AppInfoCache();
		}
		return instance;
	}
	
	public synchronized List<InstalledApp> getInstalledApps(Context ctx) {
        if (appList == null)
        {
            appList = new ArrayList<InstalledApp>();
        }

        // An empty list triggers a full rescan, so a list emptied by removals is rebuilt on the
        // next call.
        if (appList.isEmpty())
        {
            PackageManager pm = ctx.getPackageManager();

            // GET_META_DATA makes each ApplicationInfo carry its manifest meta-data bundle.
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo info : apps)
            {
            	InstalledApp tmp = buildAppInfo(ctx, info, pm);

                // The system flag is set only during the full scan; records added later through
                // insertPackage never get it set here.
                if (isSystemApp(info))
                {
                    tmp.isSystemApp = 1;
                } 

                appList.add(tmp);
            }
        }

        return appList;
    }

    /**
     * Linear search by exact package name that may first trigger the full scan; returns null when
     * no record matches.
     */
    public synchronized InstalledApp findApp(Context ctx,String packageName)
    {
    	InstalledApp target = null;

        for (InstalledApp app : getInstalledApps(ctx))
        {
            if (app.packageName.equals(packageName))
            {
                target = app;
                break;
            }
        }

        return target;
    }

    public void addPackage(Context ctx,String packageName)
    {
        insertPackage(ctx, packageName);
    }

    public void removePackage(Context ctx, String packageName)
    {
    	removeAppByPackage(packageName);
    }

    /**
     * hasSdk becomes 1 when the app declares the ad id meta-data; otherwise the receiver check
     * below may still set it.
     */
    private InstalledApp buildAppInfo(Context ctx, ApplicationInfo info, PackageManager pm)
    {
    	InstalledApp tmp = new InstalledApp();
        tmp.appName = info.loadLabel(pm).toString();
        tmp.packageName = info.packageName;
        tmp.renlaraId = readAdId(ctx, info.packageName);
        tmp.hasSdk = (tmp.renlaraId == null) ? 0 : 1;

        // When the package lookup fails, the record keeps its name, package and id but gets no
        // version fields.
        try
        {
            PackageInfo pkgInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_RECEIVERS);
            tmp.version = pkgInfo.versionName;
            tmp.versionCode = pkgInfo.versionCode;

            if (tmp.hasSdk == 0 && pkgInfo.receivers != null)
            {
                for (ActivityInfo a : pkgInfo.receivers)
                {
                    // This is a substring match on the receiver's full class name, so any receiver
                    // whose name merely contains the simple name also counts.
                    if (a.name.contains(RenlaraStateReceiver.class.getSimpleName()))
                    {
                        tmp.hasSdk = 1;
                        break;
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return tmp;
    }

    /**
     * Returns true only when a record was added. It returns false when no scan has run yet, when
     * the package is not found, or when an equal record is already present; addPackage ignores the
     * result.
     */
    private synchronized boolean insertPackage(Context ctx, String packageName)
    {
    	boolean result = false;
        if (appList != null)
        {
            PackageManager pm = ctx.getPackageManager();
            try
            {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                InstalledApp tmp = buildAppInfo(ctx, info, pm);

                // Duplicates are judged by InstalledApp.equals; when an equal record exists,
                // nothing is added.
                if (!appList.contains(tmp))
                {
                    result = appList.add(tmp);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    private synchronized boolean removeAppByPackage(String packageName)
    {
    	boolean result = false;

        if (appList != null)
        {
            // Only the first record with a matching name is removed.
            for (InstalledApp app : appList)
            {
                if (app.packageName.equals(packageName))
                {
                    // The loop breaks right after the removal, so the for-each iterator is never
                    // advanced over the changed list.
                    result = appList.remove(app);
                    break;
                }
            }
        }

        return result;
    }

    private boolean isSystemApp(ApplicationInfo info)
    {
        // An updated system app has both flags set, so it is reported as not a system app; only
        // untouched system-image apps return true.
        boolean isSysUpdate = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        boolean isSysApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        return !isSysUpdate && isSysApp;
    }

    private String readAdId(Context ctx, String packageName)
    {
        // A null result means the package declares no ad id under this key.
        return DeviceUtils.getMetaData(ctx, packageName, PlaceholderUtils.META_PLACEHOLDER_NAME_AD_ID);
    }

}
