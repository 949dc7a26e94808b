/*
 * Tracks the downloads started through startDownload and relays AdDownloadManager's callbacks for
 * them. A task stays in pendingTasks until it finishes, fails with a non-network error, is
 * cancelled, times out or is reported queued. Callbacks for URLs not in the map do nothing.
 * Finished tasks get their save path and go to AppDownloadManager.onDownloadFinished, while
 * network failures keep them so resumeDownloads can start them again.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlara.sdk.other.AdDownloadManager;
import com.renlara.sdk.other.DownloadListener;
import com.renlara.sdk.other.ErrorCode;
import com.renlara.sdk.other.AdItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DownloadTaskListener implements DownloadListener {

        /**
         * Keyed by download URL; startDownload refuses a second task for a URL already here.
         */
        private Map<String, AdItem> pendingTasks = new ConcurrentHashMap<String, AdItem>();
        
        @Override
        public void onQueued(Context context, String url) {
            AdItem app = pendingTasks.get(url); 
            if (app != null) {
                // The task is flagged and then dropped from tracking. Its later completion or
                // error callbacks find nothing here, so no completion event or notice follows.
                AdDownloadManager.getInstance().setTaskFlag(url, true);
                Toast.makeText(context, "[ " + app.appName + " ]下载进行中，可到通知栏查看。", 
                        Toast.LENGTH_SHORT).show();
                pendingTasks.remove(url);
            }
        }

        /**
         * Same as onComplete: the entry is removed before onDownloadFinished, so a second ready or
         * complete callback for the URL is ignored.
         */
        @Override
        public void onFileReady(Context context, String url, String savePath) {
            AdItem app = pendingTasks.get(url); 
            if (app != null) {
                pendingTasks.remove(url);
                app.filePath = savePath;
                AppDownloadManager.getInstance().onDownloadFinished(context, app);
            }
        }

        
        @Override
        public void onDownloadStart(Context context, String url, String savePath) {
            AdItem app = pendingTasks.get(url); 
            if (app != null) {
                Toast.makeText(context, "[ " + app.appName + " ]开始下载，可到通知栏查看。", 
                        Toast.LENGTH_SHORT).show();
                // The save path is set at start, so the AdItem carries its target path before the
                // download ends.
                app.filePath = savePath;
            }
        }


        @Override
        public void onError(Context context, String url, int errorCode, String error) {
            AdItem app = pendingTasks.get(url); 
            if (app != null) {
                // Code 6 is a network failure: the task is only paused and stays pending
                if (ErrorCode.NETWORK_DISCONNECTED.code == errorCode) {
                    Toast.makeText(context, "网络异常，请检查网络连接，下载任务暂停。", Toast.LENGTH_LONG).show();
                } else {
                    // Any other code shows that code's message and stops tracking, so a network
                    // recovery will not retry it.
                    Toast.makeText(context, ErrorCode.fromCode(errorCode).message, Toast.LENGTH_LONG).show();
                    pendingTasks.remove(url);
                }
            }
            
        }


        @Override
        public void onComplete(Context context, String url, String appName, String savePath) {
            AdItem app = pendingTasks.get(url); 
            if (app != null) {
                pendingTasks.remove(url);
                app.filePath = savePath;
                AppDownloadManager.getInstance().onDownloadFinished(context, app);
            }
        }

        
        @Override
        public void onStartNotification(Context context, String url, Notification notice) {
            AdItem app = pendingTasks.get(url); 
            if (app != null) {
                // Uses the AdItem's preloaded bitmap; without one, the notification keeps its
                // default icon.
                Bitmap icon = app.iconBitmap; 
                if (icon != null) {
                    notice.contentView.setImageViewBitmap(android.R.id.icon, icon);
                }
            }
            
        }

        
        /**
         * Ignores a null app or an empty URL. The entry is put before download is called, so
         * callbacks for this URL already find it. The start event is queued only for a new task; a
         * repeated URL just shows an in-progress toast.
         */
        void startDownload(Context context, AdItem app) {
            if (app != null) {
                String url = app.appDownloadUrl; 
                if (!TextUtils.isEmpty(url)) {
                    if (!pendingTasks.containsKey(url)) {
                        pendingTasks.put(url, app);
                        AdDownloadManager.getInstance().download(context,
                                url,
                                app.buildFileName(),
                                false, 
                                true, 
                                false); 
                        EventManager.getInstance().addEvent(EventFactory.downloadStartEvent(app));
                    } else {
                        Toast.makeText(context, "下载任务进行中。", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        
        @Override
        public void onPause(String url, boolean paused) {
            
        }

        
        /**
         * Restarts each tracked task that AdDownloadManager is not running, passing the app name
         * as the file name argument. The resumed toast shows whenever anything is tracked, even if
         * every task was still running.
         */
        void resumeDownloads(Context context) {
            int size = pendingTasks.size();
            if (size > 0) {
                for (AdItem app : pendingTasks.values()) {
                    // a download still running is left alone: onQueued would stop tracking it
                    if (!AdDownloadManager.getInstance().isDownloading(app.appDownloadUrl))
                        AdDownloadManager.getInstance().download(context, app.appDownloadUrl, app.appName, false, true, false);
                }
                Toast.makeText(context, "下载任务恢复。", Toast.LENGTH_LONG).show();
            }
        }

        
        @Override
        public void onBeforeStart() {
            
        }

        
        @Override
        public void onCancel(Context context, String url, String info) {
            // Cancelled and timed-out tasks are dropped, so a later network recovery does not
            // restart them.
            pendingTasks.remove(url);
        }

        @Override
        public void onProgress(Context context, String url, String appName, float percent,
                long loaded, long length, float speed, long timeLeft) {
            
        }

        @Override
        public void onTaskAdded(Context context, String url, String info) {
            
        }


        @Override
        public void onTimeout(Context context, String url, long loaded, String info) {
            pendingTasks.remove(url);
        }


        @Override
        public void onCompleteNotification(Context context, String url, String appName,
                Notification notice) {
            
        }


        @Override
        public void onResume(String url) {
            
        }


        @Override
        public void onRetry(Context context, String url, int retryCount) {
            
        }
        
    }
