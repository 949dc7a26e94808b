/*
 * Runs a process-wide download manager that checks the network, picks a file name under a save
 * directory, registers a per-URL NotificationData in tasks and hands the job to a DownloadTask
 * scheduler. Listeners hear each outcome: task added, already queued, file ready, error or
 * notification built. While a job runs, updateProgress and notifyComplete read back the same tasks
 * entry by URL to post or cancel status-bar notifications. Those notifications reuse a
 * progress-bar id found once in the platform's default notification layout. The save path is
 * resolved lazily on first use, and files older than seven days are deleted once, at the first
 * download.
 */
package com.renlara.sdk.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AdDownloadManager
{

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile AdDownloadManager instance = null;
	private final String saveLockName = "save_lock";
	private final String asyncTaskLockName = "async_task_lock";
	private final String syncTaskLockName = "sync_task_lock";
	boolean measureSpeed = true;
	/**
	 * 保存路径
	 */
	String savePath; 
	LinkedList<DownloadListener> listeners; 
	/**
	 * 最小刷新间隔（毫秒）
	 */
	int minIntervalMillis = 1 * 1000;
	private final int bufferSize = 8 * 1024;
	/**
	 * 列表存储簇（正在进行的任务）
	 */
	private final String prefsKey = "bodong_commontools_download_data_save";
	DownloadTask scheduler;
	private final int maxTasks = 10;
	private final int timeoutMillis = 10 * 60 * 1000;
	/**
	 * 刷新间隔（毫秒）
	 */
	private int refreshIntervalMillis = minIntervalMillis;
	private ListStorage storage;
	/**
	 * Keyed by URL; one entry per download, read back by updateProgress, notifyComplete and
	 * getTask.
	 */
	HashMap<String, NotificationData> tasks; 
	boolean notificationsEnabled = true; 
	private DecimalFormat decimalFormat;
	int retryCount = 3;
	int retryDelayMillis = 3 * 1000;
	/**
	 * Set to false on the first startDownload that passes the network check, so the expired-file
	 * sweep runs at most once per instance.
	 */
	private boolean cleanupPending = true;
	/**
	 * -1 means not yet resolved; 0 means the layout had no ProgressBar. Progress-bar calls run
	 * only when it is above 0.
	 */
	private int progressBarId = -1; 
	private String subDirectory;
	/**
	 * 24*60*60*1000*7 = 604,800,000 ms, which still fits in an int.
	 */
	private long maxAgeMillis = 24 * 60 * 60 * 1000 * 7; // 最长缓存时间为七天

	public AdDownloadManager()
	{
		scheduler = new DownloadTask(this);
		listeners = new LinkedList<DownloadListener>();
		storage = new SharedPreferencesStorage();
		tasks = new HashMap<String, NotificationData>();
		decimalFormat = new DecimalFormat("#.00");
	}
	/**
	 * Checks twice, outside and inside the lock, so the lock is taken only while the instance is
	 * still null.
	 */
	public static AdDownloadManager getInstance()
	{
		if (instance == null)
		{
			synchronized("instance_lock")
			{
				if (instance == null)
				{
					instance = new AdDownloadManager();
				}
			}
		}
		return instance;
	}
	/**
	 * 自定义子文件夹，缺少的首尾/会自动补上
	 * @param subDirectory
	 */
	public void setSubDirectory(String subDirectory) {
		// Null or empty input leaves any earlier value in place; "cache" becomes "/cache/". It
		// only takes effect if called before savePath is first resolved, because getSavePath
		// initialises the path once.
		if(!TextUtils.isEmpty(subDirectory)){
			if(!subDirectory.startsWith("/")){
				subDirectory = "/" + subDirectory;
			}
			if(!subDirectory.endsWith("/")){
				subDirectory += "/";
			}
			this.subDirectory = subDirectory;
		}
	}


	public String getSavePath(Context context){
		if(TextUtils.isEmpty(savePath)){
			initSavePath(context);
		}
		return savePath;
	}
	/**
	 * 保存列表缓存
	 * @param context
	 */
	public void saveTasks(Context context)
	{
		// Copies the map's values into a new list under the lock and hands that list to the
		// storage under prefsKey.
		synchronized (this.saveLockName)
		{
			List<NotificationData> list = new ArrayList<NotificationData>();
			Collection<NotificationData> temp = tasks.values();
			for (NotificationData nd : temp)
			{
				list.add(nd);
			}
			storage.saveList(context, prefsKey, list);
		}
	}
	/** 调试日志经 Logger 输出 */
	public void setDebug(boolean debug){
		Logger.setEnabled(debug);
	}
	public void setNotificationsEnabled(boolean enabled){
		this.notificationsEnabled = enabled;
	}
	/**
	 * 设置任务标记，true=允许发送通知到状态栏
	 * @param url
	 * @param flag
	 * @return
	 */
	public boolean setTaskFlag(String url, boolean flag){
		synchronized(tasks){
			NotificationData data = tasks.get(url);
			if(data!=null){
				// The autoCancel field doubles as the permission flag that updateProgress checks
				// before posting progress notifications.
				data.autoCancel = flag;
				return true;
			}
			return false;
		}
	}
	public synchronized void addListener(DownloadListener listener)
	{
		if(listener == null){
			return;
		}
		// A listener is kept once even if added repeatedly; null is ignored.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/** Whether the url is queued or running: startDownload answers such a url with onQueued only */
	public boolean isDownloading(String url){
		return scheduler.hasTask(url) || getTask(url) != null;
	}

	public void download(Context context, String url, String hint, boolean allowShowNotification, boolean autoCancel, boolean showWhen){
		startDownload(context, url, hint, allowShowNotification, autoCancel, showWhen);
	}

	public void startDownload(Context context, String url, String hint, boolean allowShowNotification, boolean autoCancel, boolean showWhen){
		startDownload(context, url, hint, allowShowNotification, autoCancel, showWhen, 0);
	}
	public void startDownload(Context context, String url, String hint, boolean allowShowNotification, boolean autoCancel, boolean showWhen, int priority)
	{
		synchronized (asyncTaskLockName)
		{
			// Empty as well as null URLs are rejected with the same exception.
			if (TextUtils.isEmpty(url)) throw new NullPointerException("url=" + url);
			// getActiveNetworkInfo already returns only a connected network, so null is the real
			// disconnected case; every listener gets onError with code 6.
			if (getActiveNetworkInfo(context) == null || !getActiveNetworkInfo(context).isConnected())
			{
				for (DownloadListener listener : listeners)
				{
					listener.onError(context, url, 6, "Network disconnected!");
				}
				return;
			}
			// Inflates the default notification layout once to learn which view id its progress
			// bar uses.
			if (progressBarId == -1)
			{
				Notification notifi = new Notification();
				notifi.setLatestEventInfo(context, null, null, null);
				progressBarId = findProgressBarId((ViewGroup)LayoutInflater.from(context).inflate(notifi.contentView.getLayoutId(), null));
			}
			if (cleanupPending)
			{
				cleanupPending = false;
				cleanExpiredFiles(context);
			}
			// A URL already scheduled or already present in tasks is not added again; listeners
			// get onQueued instead.
			if (!isDownloading(url))
			{
				/************* 添加任务 ******************/
				String fileName = "";
				if (!TextUtils.isEmpty(hint))
				{
					fileName = hint;
				}
				else
				{
					// Without a hint the name is the URL's hashCode as text, which may be
					// negative, e.g. "-12345".
					fileName = String.valueOf(url.hashCode());
				}
				// already cached?
				if (fileExists(context, fileName))
				{
					if (allowShowNotification)
					{
						// Picks a fresh name so the new download does not overwrite the cached
						// file; the listener path and the scheduled job both use that new name.
						String realname = findAvailableName(context, fileName);
						NotificationData d = new NotificationData();
						d.title = url;
						d.content = realname;
						d.ongoing = allowShowNotification;
						d.smallIcon = 101; 
						d.autoCancel = autoCancel;
						d.showWhen = showWhen;
						tasks.put(url, d);
						for (DownloadListener listener : listeners)
						{
							listener.onTaskAdded(context, url, savePath + realname);
						}
						scheduler.executeDelayed(priority, url, new Object[] { context, url, realname, d.priority });
					}
					else
					{
						// When notifications are not allowed, a cached file is reported through
						// onFileReady and no task is created.
						for (DownloadListener listener : listeners)
						{
							listener.onFileReady(context, url, savePath + fileName);
						}
					}
					return;
				}
				/*********** new task *********************/
				NotificationData d = new NotificationData();
				d.title = url;
				// content holds the hint, possibly empty; notifyComplete and updateProgress fall
				// back to the URL hashCode in that case, matching the name chosen above.
				d.content = hint;
				d.ongoing = allowShowNotification;
				d.smallIcon = 101;
				d.autoCancel = autoCancel;
				d.showWhen = showWhen;
				tasks.put(url, d);
				for (DownloadListener listener : listeners)
				{
					listener.onTaskAdded(context, url, savePath + fileName);
				}
				scheduler.executeDelayed(priority, url, new Object[] { context, url, fileName, d.priority });
			}
			else
			{
				// already queued or running
				for (DownloadListener listener : listeners)
				{
					listener.onQueued(context, url);
				}
			}
		}
	}
	public void setMinIntervalMillis(int minIntervalMillis)
	{
		// A negative value becomes 1000 ms. The refresh interval is only ever raised to the new
		// minimum: with refresh 1000, setting 3000 raises it to 3000, and a later 500 leaves it at
		// 3000.
		if (minIntervalMillis < 0) minIntervalMillis = 1000;
		this.minIntervalMillis = minIntervalMillis;
		if (refreshIntervalMillis < this.minIntervalMillis)
		{
			refreshIntervalMillis = this.minIntervalMillis;
		}
	}

	final NetworkInfo getActiveNetworkInfo(Context context)
	{
		ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the first connected network in the list, not necessarily the system's default
		// one.
		for(NetworkInfo ni:cm.getAllNetworkInfo()){
			if(ni.isConnected()){
				return ni;
			}
		}
		return null;
	}
	private String findAvailableName(Context context, String originalName)
	{
		boolean pass = true;
		int num = 0;
		String name = originalName;
		while (pass)
		{
			// Suffixes are appended to the previous attempt: "a" is tried as "a(0)", then
			// "a(0)(1)", and so on until a free name is found.
			name = name + "(" + num + ")";
			pass = fileExists(context, name);
			num++;
		}
		return name;
	}
	private boolean fileExists(Context context, String fileName)
	{
		String path = getSavePath(context);

		// The path already ends with "/" after initSavePath, so this produces a double slash,
		// which the filesystem treats as one.
		File f = new File(path + "/" + fileName);
		return f.exists();
	}
	private void initSavePath(Context context)
	{
		// Uses "<external root>/download/<package>/" (this app's own folder, which the expired-file
		// cleanup may empty) or the configured subdirectory when external storage is mounted,
		// otherwise the app's private files directory.
		if(isExternalStorageMounted()){
			File root = Environment.getExternalStorageDirectory();
			File savePath = null;
			if(TextUtils.isEmpty(subDirectory)){
				savePath = new File(root.getAbsolutePath() + "/download/" + context.getPackageName() + "/");
			}else{
				savePath = new File(root.getAbsolutePath() + subDirectory);
			}
			if(!savePath.isDirectory()){
				savePath.mkdirs();
			}
			this.savePath = savePath.getAbsolutePath();
		}else{
			// Reached when external storage is not mounted; the trailing slash is added below for
			// both branches.
			savePath = context.getFilesDir().getAbsolutePath();
		}
		if(!savePath.endsWith("/")){
			savePath += "/";
		}
	}
	private boolean isExternalStorageMounted(){
		String ext = Environment.getExternalStorageState();
		return ext.equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 清除一个星期前缓存的文件
	 * @param context
	 */
	private void cleanExpiredFiles(Context context){
		String path = getSavePath(context);
		File[] files = new File(path).listFiles();
		if(files != null)
		{
			for(File file:files){
				// A file goes once its last-modified time is more than maxAgeMillis in the past.
				// The sweep also covers unrelated files in a shared subdirectory.
				if(file.lastModified() + maxAgeMillis < System.currentTimeMillis()){
					file.delete(); 
					Logger.error(this, "删除过期文件：", file.getName());
				}
			}
		}
	}

	final void notifyComplete(Context context, String url){
		NotificationData data = tasks.get(url);
		if(data!=null){
			// showWhen decides the outcome: a completion notification replaces the progress one
			// under the same id (url.hashCode()), otherwise that id is cancelled.
			if(data.showWhen){
				int id = url.hashCode();
				String fileName = String.valueOf(id); 
				if(!TextUtils.isEmpty(data.content)){
					fileName = data.content;
				}
				Notification notification = buildCompleteNotification(context, fileName);
				for(DownloadListener listener:listeners){
					listener.onCompleteNotification(context, url, savePath + fileName, notification); 
				}
				showNotification(context, notification, id);
			}else{
				cancelNotification(context, url.hashCode());
			}
		}
	}
	private Notification buildCompleteNotification(Context context, String fileName){
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "任务下载完成";
		notification.defaults = Notification.DEFAULT_SOUND;
		// Auto-cancel with default sound; the progress bar is drawn full at 100/100 when its id is
		// known.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, fileName + " 下载完成", "", PendingIntent.getActivity(context, 0, new Intent(), 0));
		if(progressBarId>0){
			notification.contentView.setProgressBar(progressBarId, 100, 100, false);
		}
		return notification;
	}

	final boolean updateProgress(Context context, String url, long lastTime, boolean complete){
		boolean updated = false;
		// Throttles updates: nothing is posted until more than refreshIntervalMillis has passed
		// since the caller's lastTime, and the return value tells the caller whether to reset that
		// time.
		if(System.currentTimeMillis()-lastTime > refreshIntervalMillis){
			NotificationData data = tasks.get(url);
			if(data!=null && data.autoCancel){
				// title holds the URL, so this id matches the url.hashCode() used by
				// notifyComplete and cancelNotification.
				int id = data.title.hashCode();
				String fileName = String.valueOf(id);
				if(!TextUtils.isEmpty(data.content)){
					fileName = data.content;
				}
				String s1 = decimalFormat.format(data.progressX) + "%";
				String s2 = "";
				// Picks units by thresholds: 2,000,000 uses mb/s, 1536 uses kb/s (divided by 1024
				// once), 500 uses b/s, and 0 or less leaves the speed text empty.
				if(data.progressY>1024*1024){
					s2 = decimalFormat.format(data.progressY/1024/1024) + " mb/s";
				}else if(data.progressY>1024){
					s2 = decimalFormat.format(data.progressY/1024) + " kb/s";
				}else if(data.progressY>0){
					s2 = decimalFormat.format(data.progressY) + " b/s";
				}
				// Completion forces 100%, clears the speed and resets priority, even if the last
				// measured progress was lower.
				if(complete){
					s1 = "100%";
					s2 = "";
					data.priority = 0;
					data.progressX = 100;
				}
				// The first update builds the notification with a ticker; later ones rewrite the
				// same object in place. A timestamp of 0 hides the remaining-seconds text.
				if(data.notification==null){
					data.notification = buildProgressNotification(context, fileName, s1, s2, data.timestamp, data.progressX);
				}else{ 
					String time = "    剩余：" + data.timestamp + "秒";
					if(data.timestamp==0){
						time = "";
					}
					data.notification.setLatestEventInfo(context, fileName + "    " + s1, s2 + time, PendingIntent.getActivity(context, 0, new Intent(), 0));
					if(progressBarId>0){
						data.notification.contentView.setProgressBar(progressBarId, 100, (int)data.progressX, false);
						data.notification.contentView.setViewVisibility(progressBarId, View.VISIBLE);
					}
				}
				for(DownloadListener listener:listeners){
					listener.onStartNotification(context, url, data.notification);
				}
				showNotification(context, data.notification, id);
				updated = true;
			}
		}
		return updated;
	}
	private Notification buildProgressNotification(Context context, String fileName, String percentText, String speedText, long time, float progress){
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = fileName + " 开始下载";
		String t = "    剩余：" + time + "秒";
		if(time==0){
			t = "";
		}
		notification.setLatestEventInfo(context, fileName + "    " + percentText, speedText + t, PendingIntent.getActivity(context, 0, new Intent(), 0));
		if(progressBarId>0){
			notification.contentView.setProgressBar(progressBarId, 100, (int)progress, false);
			notification.contentView.setViewVisibility(progressBarId, View.VISIBLE);
		}
		return notification;
	}
	private int findProgressBarId(ViewGroup vgroup){
		// Searches depth-first and returns the id of the first ProgressBar found, or 0 if there is
		// none.
		for(int i=0;i<vgroup.getChildCount();i++){
			View child = vgroup.getChildAt(i);
			if(child instanceof ViewGroup){
				int id = findProgressBarId((ViewGroup)child);
				if(id!=0){
					return id;
				}
			}else if(child instanceof ProgressBar){
				return child.getId(); 
			}
		}
		return 0;
	}
	private void showNotification(Context context, Notification notification, int id){
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
	void cancelNotification(Context context, int id){
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
	/**
	 * 获得一个任务的临时数据
	 * @param url
	 * @return
	 */
	NotificationData getTask(String url){
		// Locks tasks, as setTaskFlag does, so lookups see a consistent map.
		synchronized(tasks){
			return tasks.get(url); 
		}
	}

}
