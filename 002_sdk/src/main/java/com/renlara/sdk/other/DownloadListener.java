package com.renlara.sdk.other;

import android.app.Notification;
import android.content.Context;

/**
 * 下载监听
 *
 * @see AdDownloadManager
 */
public interface DownloadListener {
    /**
     * Download life-cycle callbacks; DownloadTask calls them on the thread that runs
     * onPostRun.
     */
    void onQueued(Context context, String id);

    void onFileReady(Context context, String id, String file);

    void onTaskAdded(Context context, String id, String file);

    /**
     * 下载标识为id的文件进行下载,下载开始
     *
     * @param context     上下对象
     * @param id          下载标识
     * @param cachedFilePath 缓存文件
     */
    void onDownloadStart(Context context, String id, String cachedFilePath);

    /**
     * 重试
     *
     * @param context 上下对象
     * @param id      下载标识
     * @param retry   重试次数
     */
    void onRetry(Context context, String id, int retry);

    /**
     * Called from onPostExecute with the runner's current paused state for this id.
     */
    void onPause(String id, boolean paused);

    void onResume(String id);

    /**
     * 下载开始前
     */
    void onBeforeStart();

    /**
     * 下载超时
     *
     * @param context   上下文对象
     * @param id        下载标识
     * @param downloadedBytes 已下载的字节数
     * @param cachedFilePath    如果正进行下载,则为临时下载的文件对象
     */
    void onTimeout(Context context, String id, long downloadedBytes, String cachedFilePath);

    /**
     * 取消下载操作响应
     *
     * @param context 上下文对象
     * @param id      下载标识
     * @param cacheFilePath  所缓存的文件
     */
    void onCancel(Context context, String id, String cacheFilePath);

    /**
     * 下载开始响应
     *
     * @param context 上下文对象
     * @param id      下载标识
     * @param content 通知栏内容
     */
    void onStartNotification(Context context, String id, Notification content);

    /**
     * 下载完成响应
     *
     * @param context 上下文对象
     * @param id      下载标识
     * @param content 通知栏内容
     * @param cache   通知栏对象
     */
    void onCompleteNotification(Context context, String id, String content, Notification cache);

    /**
     * 下载报错
     *
     * @param context   上下文对象
     * @param id        下载标识
     * @param errorCode 错误码
     * @param errMsg    报错信息
     */
    void onError(Context context, String id, int errorCode, String errMsg);

    /**
     * 下载进度
     *
     * @param context       上下文对象
     * @param id            下载标识
     * @param content       通知栏内容
     * @param progressX     下载进度X轴
     * @param count         当前已下载
     * @param totalSize     下载总大小
     * @param progressY     下载速度
     * @param remainingSeconds 剩余下载时间
     */
    void onProgress(Context context, String id, String content, float progressX,
                           long count, long totalSize, float progressY, long remainingSeconds);

    /**
     * 下载完成响应
     *
     * @param context 上下文对象
     * @param id      下载标识
     * @param content 通知栏内容
     * @param path    下载完成后,所得文件绝对路径
     */
    void onComplete(Context context, String id, String content, String path);
}
