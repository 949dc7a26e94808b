/*
 * Tracks offer downloads by URL from the moment they are started here until the download engine's
 * final callback, and turns those callbacks into toasts and completion handling. startDownload
 * records the item, starts the engine and queues a download-start event. Completion hands the
 * item, with its file path, to DownloadController. Cancel, timeout, queued and most errors simply
 * stop tracking the item. A network error keeps the entry, so resumeDownloads can restart it
 * later. Callbacks for URLs not in the map are ignored.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlara.sdk.other.AdDownloadManager;
import com.renlara.sdk.other.AdItem;
import com.renlara.sdk.other.DownloadError;
import com.renlara.sdk.other.DownloadListener;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class OfferDownloadListener implements DownloadListener {

    /**
     * Keyed by appDownloadUrl. An entry exists only while this listener still expects a result for
     * that URL.
     */
    private Map<String, AdItem> downloadTasks = new ConcurrentHashMap<String, AdItem>();

    void startDownload(Context context, AdItem offerItem) {
        // A null item, or one with no download URL, is ignored without any message.
        if (offerItem == null || TextUtils.isEmpty(offerItem.appDownloadUrl))
            return;

        // A URL that is already tracked is not started again; the user only sees a notice that the
        // download is in progress.
        if (!downloadTasks.containsKey(offerItem.appDownloadUrl)) {
            downloadTasks.put(offerItem.appDownloadUrl, offerItem);
            AdDownloadManager.getInstance().startDownload(context, offerItem.appDownloadUrl, offerItem.buildFileName(), false, true, false);

            // 添加事件上报
            EventReportManager.getInstance().addEvent(EventFactory.createDownloadStartEvent(offerItem));
        } else {
            Toast.makeText(context, "下载任务进行中。",
                           Toast.LENGTH_SHORT).show();
        }
    }

    void resumeDownloads(Context context) {
        if (downloadTasks.isEmpty())
            return;

        // Every tracked item whose download is no longer running is handed to the engine again; a
        // running one would only be answered with onQueued, which stops tracking it.
        Collection<AdItem> offerItems = downloadTasks.values();
        for (AdItem item : offerItems) {
            if (!AdDownloadManager.getInstance().isDownloading(item.appDownloadUrl))
                AdDownloadManager.getInstance().download(context, item.appDownloadUrl, item.appName, false, true, false);
        }
        Toast.makeText(context, "下载任务恢复。", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBeforeStart() {

    }

    @Override
    public void onStartNotification(Context context, String url, Notification notification) {
        // Puts the offer's icon into the engine's notification, but only when the item is tracked
        // and has a loaded bitmap.
        AdItem item = downloadTasks.get(url);
        if (item != null && item.iconBitmap != null)
            notification.contentView.setImageViewBitmap(android.R.id.icon, item.iconBitmap);
    }

    @Override
    public void onProgress(Context context, String url, String appName,
                  float progress, long writtenSize, long totalSize, float speed, long secondToFinish) {

    }

    @Override
    public void onTimeout(Context context, String url, long size, String path) {
        downloadTasks.remove(url);
    }

    @Override
    public void onFileReady(Context context, String url, String path) {
        // The entry is removed before the item is handed on. If both onFileReady and onComplete
        // fire for one URL, the second finds no entry, so DownloadController is called once.
        AdItem item = downloadTasks.get(url);
        if (item != null) {
            downloadTasks.remove(url);
            item.filePath = path;

            DownloadController.getInstance().onDownloadComplete(context, item);
        }
    }

    @Override
    public void onRetry(Context context, String url, int retryCount) {

    }

    @Override
    public void onDownloadStart(Context context, String url, String path) {
        // Only records the download path; the item stays tracked until a final callback arrives.
        AdItem item = downloadTasks.get(url);
        if (item != null) {
            Toast.makeText(context, "[ " + item.appName + " ]开始下载，可到通知栏查看。",
                           Toast.LENGTH_SHORT).show();
            // 将文件下载地址保存至downloadTask
            item.filePath = path;
        }
    }

    @Override
    public void onCancel(Context context, String url, String path) {
        downloadTasks.remove(url);
    }

    @Override
    public void onTaskAdded(Context context, String url, String path) {
    }

    @Override
    public void onPause(String url, boolean isPause) {

    }

    @Override
    public void onQueued(Context context, String url) {
        AdItem item = downloadTasks.get(url);
        if (item != null) {
            // A queued URL is flagged in the engine and then dropped from tracking, so later
            // callbacks for it are ignored here.
            AdDownloadManager.getInstance().setTaskFlag(url, true);
            Toast.makeText(context, "[ " + item.appName + " ]下载进行中，可到通知栏查看。",
                           Toast.LENGTH_SHORT).show();
            downloadTasks.remove(url);
        }
    }

    @Override
    public void onCompleteNotification(Context context, final String url, String name, Notification notification) {
    }

    @Override
    public void onComplete(Context context, String url, String name, String path) {
        AdItem item = downloadTasks.get(url);
        if (item != null) {
            downloadTasks.remove(url);
            item.filePath = path;
            DownloadController.getInstance().onDownloadComplete(context, item);
        }
    }

    @Override
    public void onResume(String url) {

    }

    /**
     * 下载错误
     */
    @Override
    public void onError(Context context, String url, int code, String describe) {

        AdItem item = downloadTasks.get(url);
        if (item == null)
            return;
        // A network loss keeps the item tracked so that resumeDownloads can restart it. Any other
        // code shows its DownloadError message and drops the item.
        if (DownloadError.NETWORK_DISCONNECTED.code == code) {
            Toast.makeText(context, "网络异常，请检查网络连接，下载任务暂停。",
                           Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, DownloadError.fromCode(code).message, Toast.LENGTH_LONG).show();
            downloadTasks.remove(url);
        }

    }

}
