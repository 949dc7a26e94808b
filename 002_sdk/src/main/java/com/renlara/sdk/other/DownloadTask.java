/*
 * Downloads the URL given as a task id into savePath/<destFile>.temp, resuming from the temp
 * file's length with a Range header, and renames the file without the .temp suffix once every byte
 * has arrived. doInBackground reports each stage through postMessage with a status code first, and
 * onPostRun turns those messages into DownloadListener calls and saves the manager's tasks. The
 * NotificationData in manager.tasks is shared state: priority counts retries and smallIcon holds
 * the run state, which onProgress sets to 101 and onPostExecute to 102; 5 or 6 stops the transfer.
 * An IOException retries by recursion after a delay while the network is connected and the retry
 * limit is not reached.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Async task used to handle the downloading of a file
 */
class DownloadTask extends TaskRunner {
    final AdDownloadManager manager;

    DownloadTask(AdDownloadManager manager) {
        this.manager = manager;
    }

    /*
    Status codes passed to onPostRun
     */
    private final int STATUS_ERROR = -1;
    /**
     * These codes cover -1 to 4; onPostRun also handles 5 (timeout) and 6 (cancel), which
     * transferData posts from the task's state.
     */
    private final int STATUS_START = 0;
    private final int STATUS_PROGRESS = 1;
    private final int STATUS_SUCCESS = 2;
    private final int STATUS_RUNNING = 3;
    private final int STATUS_RETRYING = 4;

    @SuppressWarnings("unchecked")
    @Override
    public Object doInBackground(Object... params) {
        // params holds, in order, the Context, the URL used as task id, the destination file name
        // and the retry count as an Integer.
        Context context = (Context) params[0];
        String id = (String) params[1];
        String destFile = (String) params[2];
        int retry = (Integer) params[3];
        deliverResult(id, false);
        postMessage(STATUS_RUNNING, context, id);

        // The temp name keeps partial data apart from the finished file; the success path later
        // strips the five-character ".temp" suffix.
        File tmpFile = new File(manager.savePath + "/" + destFile + ".temp");
        long position = 0;

        // Resume from the existing temp file, if any
        if (tmpFile.exists()) {
            // A leftover temp file of 40,000 bytes makes the request below ask for "bytes=40000-".
            position = tmpFile.length();
        }
        // A nonzero retry reports onRetry instead of onDownloadStart, so listeners see only one
        // start per download.
        if (retry != 0) {
            postMessage(STATUS_RETRYING, context, id, retry);
        } else {
            postMessage(STATUS_START, context, id, tmpFile.getAbsolutePath());
        }
        DefaultHttpClient httpclient = createHttpClient();
        URI url = null;
        try {
            url = new URI(id);
        } catch (Exception e) {

        }
        HttpGet method = new HttpGet(url);
        // The open-ended range asks for everything from position to the end; position 0 asks for
        // the whole file.
        method.addHeader("Range", "bytes=" + position + "-");
        InputStream input = null;
        DownloadFile output = null;
        try {
            HttpResponse response = httpclient.execute(method);

            long totalSize = 0;
            Header[] headers = response.getHeaders("Content-Range");
            if (headers != null && headers.length > 0) {
                // For "bytes 40000-99999/100000" the text after the last slash is 100000, the full
                // file size rather than the bytes still to come.
                String content_range = headers[0].getValue();
                int index = content_range.lastIndexOf("/");
                content_range = content_range.substring(index + 1);
                // A "*" size throws and ends as error code 8.
                totalSize = Long.parseLong(content_range);
            } else {
                // Without Content-Range the entity length is used, which is -1 when the server
                // sends none.
                totalSize = response.getEntity().getContentLength();
            }
            // An unknown size ends the task with error 2, since completion is judged by reaching
            // that size.
            if (totalSize == -1) {
                manager.cancelNotification(context, id.hashCode());
                removeTask(id);
                postMessage(STATUS_ERROR, context, id, 2, "unknown totalSize=" + totalSize);
                return null;
            }
            // 判断响应码是否为416,并且大小为-1
            boolean isOverRange = response.getStatusLine().getStatusCode() == 416 && totalSize == -1;
            if (isOverRange) {
                manager.cancelNotification(context, id.hashCode());
                removeTask(id);
                postMessage(STATUS_ERROR, context, id, 3, "file position over range");
                return null;
            }
            // The full size, not only the remaining bytes, must fit into the free space of
            // external storage when mounted, or of the data directory otherwise.
            if (totalSize > getAvailableSpace()) {
                manager.cancelNotification(context, id.hashCode());
                removeTask(id);
                postMessage(STATUS_ERROR, context, id, 4, "not enough space");
                return null;
            }

            // DownLoad-progress
            output = new DownloadFile(manager, tmpFile);
            // A 200 carries the whole file (the server ignored Range), so it replaces the partial one
            if (response.getStatusLine().getStatusCode() == 200)
                output.setLength(0);
            // output was truncated above only for a 200, so for a 206 new bytes are appended after
            // the existing ones.
            input = response.getEntity().getContent();

            TransferResult transfer = transferData(input, output, totalSize, context,
                    id);
            // The byte count reached by transferData includes bytes already in the temp file.
            long count = transfer.count;

            // A transfer is complete only when the bytes written equal the full size; a short read
            // that no stop request ended is reported as error 5.
            if (count == totalSize || totalSize == -1) {
                // Rename the temp file
                postMessage(STATUS_PROGRESS, context, id, count, totalSize, 0.0f, 0L);
                manager.updateProgress(context, id, 0, true);

                // For ".../app.apk.temp" the final name is ".../app.apk".
                String tmpFileName = tmpFile.getAbsolutePath();
                String fileName = new String(tmpFileName.toCharArray(), 0,
                        tmpFileName.length() - 5);
                File newFile = new File(fileName);
                tmpFile.renameTo(newFile);
                postMessage(STATUS_SUCCESS, context, id, newFile.getAbsolutePath());
                manager.notifyComplete(context, id);
                removeTask(id);
            } else {
                // A stopped transfer already posted status 5 or 6 and removed the task, so no
                // error is added here.
                if (!transfer.stopped) {
                    manager.cancelNotification(context, id.hashCode());
                    removeTask(id);
                    postMessage(STATUS_ERROR, context, id, 5, "unreadable file block");
                }
            }
        } catch (ClientProtocolException cpe) {
            manager.cancelNotification(context, id.hashCode());
            removeTask(id);
            postMessage(STATUS_ERROR, context, id, 1, cpe.getMessage());
        } catch (IOException ie) {
            // Retry state lives in the task's priority field, which resetRetryCount zeroes
            // whenever bytes arrive.
            NotificationData data = manager.tasks.get(id);
            if (data != null) {
                // With retryCount 3, failures raise priority to 1, 2 and 3 and retry each time; a
                // fourth failure in a row without data ends with error 7, or 6 when offline.
                if (data.priority < manager.retryCount) {
                    data.priority++;
                    try {
                        // The delay gives the network time to recover before the next attempt
                        // reconnects and resumes from the temp file's length.
                        Thread.sleep(manager.retryDelayMillis);
                    } catch (InterruptedException e) {
                    }
                    // Writing the new count into params makes the recursive call post
                    // STATUS_RETRYING with it instead of STATUS_START.
                    params[3] = data.priority;
                    boolean connected = true;
                    if (manager.getActiveNetworkInfo(context) == null
                            || manager.getActiveNetworkInfo(context).isConnected() == false) {
                        manager.cancelNotification(context, id.hashCode());
                        removeTask(id);
                        connected = false;
                        postMessage(STATUS_ERROR, context, id, 6, "Network disconnected!");
                    }
                    // Retries run by recursion on the same thread; manager.retryCount limits the
                    // attempts in a row that bring no data.
                    if (connected)
                        doInBackground(params);
                    return null;
                } else {
                    manager.cancelNotification(context, id.hashCode());
                    removeTask(id);
                    // Code 7 carries the exception text; a missing or disconnected network
                    // replaces it with code 6.
                    int err_code = 7;
                    String err_msg = ie.getMessage();
                    if (manager.getActiveNetworkInfo(context) == null
                            || manager.getActiveNetworkInfo(context).isConnected() == false) {
                        err_code = 6;
                        err_msg = "Network disconnected!";
                    }
                    postMessage(STATUS_ERROR, context, id, err_code, err_msg);
                }
            } else {
                // Without a task entry there is no retry counter, so the failure is final at once.
                manager.cancelNotification(context, id.hashCode());
                removeTask(id);
                int err_code = 7;
                String err_msg = ie.getMessage();
                if (manager.getActiveNetworkInfo(context) == null
                        || manager.getActiveNetworkInfo(context).isConnected() == false) {
                    err_code = 6;
                    err_msg = "Network disconnected!";
                }
                postMessage(STATUS_ERROR, context, id, err_code, err_msg);
            }
        } catch (Exception e) {
            // Any other exception, such as a size of "*" failing to parse, ends with code 8 and
            // its message.
            removeTask(id);
            postMessage(STATUS_ERROR, context, id, 8, e.getMessage());
        } finally {
            // Runs on every path, including after early returns and after a recursive retry
            // returns.
            closeResources(httpclient, input, output);
        }

        return null;
    }

    /**
     * 关闭http链接流,输出流,网络请求客户端
     *
     * @param httpclient HttpClient对象，需手动执行关闭
     * @param input      HttpEntity返回的输入流，需手动执行关闭
     * @param output     临时文件的数据流，需手动执行关闭
     */
    private void closeResources(DefaultHttpClient httpclient, InputStream input, DownloadFile output) {
        if (httpclient != null) {
            // Each call builds its own client, so shutting down its connection manager releases
            // only this attempt's connections.
            httpclient.getConnectionManager().shutdown();
            httpclient = null;
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            input = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
    }

    @Override
    public void onPrepare() {

        super.onPrepare();
        // Each registered listener gets onBeforeStart after the base preparation.
        for (DownloadListener listener : manager.listeners) {
            listener.onBeforeStart();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostRun(Object... p) {
        super.onPostRun(p);
        // Every message has status, Context and id in slots 0 to 2; the remaining slots depend on
        // the status.
        int status = (Integer) p[0];
        Context context = (Context) p[1];
        String id = (String) p[2];
        boolean doSave = false;
        switch (status) {
            // Errors carry the code in slot 3 and the message in slot 4, matching every
            // STATUS_ERROR post in doInBackground.
            case STATUS_ERROR:
                int err_code = (Integer) p[3];
                String err_msg = (String) p[4];
                doSave = true;
                for (DownloadListener listener : manager.listeners) {
                    listener.onError(context, id, err_code, err_msg);
                }
                break;
            case STATUS_START:
                String filename = (String) p[3];
                for (DownloadListener listener : manager.listeners) {
                    listener.onDownloadStart(context, id, filename);
                }
                break;
            case STATUS_PROGRESS:
                long count = (Long) p[3];
                long totalSize = (Long) p[4];
                float progressY = (Float) p[5];
                long remainingSeconds = (Long) p[6];
                // 25,000 of 100,000 bytes gives 25.0; a totalSize of 0 makes float division give
                // NaN or Infinity instead of throwing.
                float progressX = 100f * ((float) count / (float) totalSize);
                String content = null;
                NotificationData data = manager.getTask(id);
                if (data != null) {
                    data.progressX = progressX;
                    data.progressY = progressY;
                    data.timestamp = remainingSeconds;
                    content = data.content;
                }
                for (DownloadListener listener : manager.listeners) {
                    listener.onProgress(context, id, content, progressX, count, totalSize, progressY, remainingSeconds);
                }
                break;
            // A running message only marks the task list for saving.
            case STATUS_RUNNING:
                doSave = true;
                break;
            case STATUS_RETRYING:
                int retry = (Integer) p[3];
                for (DownloadListener listener : manager.listeners) {
                    listener.onRetry(context, id, retry);
                }
                doSave = true;
                break;
            // The task's content text, if the task still exists, is passed to onComplete as its
            // name.
            case STATUS_SUCCESS:
                String path = (String) p[3];
                String name = null;
                NotificationData d = manager.getTask(id);
                if (d != null) {
                    name = d.content;
                }
                for (DownloadListener listener : manager.listeners) {
                    listener.onComplete(context, id, name, path);
                }
                doSave = true;
                break;
            // Timeout messages come from transferData with the byte count in slot 3 and the temp
            // File in slot 4.
            case 5:
                long downloaded = (Long) p[3];
                File f = (File) p[4];
                String abs_path = null;
                if (f != null) {
                    abs_path = f.getAbsolutePath();
                }
                for (DownloadListener listener : manager.listeners) {
                    listener.onTimeout(context, id, downloaded, abs_path);
                }
                doSave = true;
                break;
            // A cancel deletes the temp file before telling listeners, so a later start of the
            // same id begins again at byte 0.
            case 6:
                File ff = (File) p[4];
                ff.delete();
                for (DownloadListener listener : manager.listeners) {
                    listener.onCancel(context, id, ff.getAbsolutePath());
                }
                doSave = true;
                break;
            default:
                break;
        }
        // Progress and start messages never trigger a save, so frequent progress posts write
        // nothing to storage.
        if (manager.notificationsEnabled && doSave) {
            manager.saveTasks(context);
        }
    }

    private void removeTask(String id) {
        // Removal locks the shared map so it does not interleave with other code that locks it.
        synchronized (manager.tasks) {
            manager.tasks.remove(id);
        }
    }

    /**
     * Called after every chunk written, so manager.retryCount limits failures in a row rather than
     * failures in total.
     */
    private void resetRetryCount(String id) {
        NotificationData data = manager.tasks.get(id);
        if (data != null) {
            data.priority = 0;
        }
    }

    /**
     * Marks the task with state 102, saves when enabled, then reports onPause with the result of
     * isWaiting for the id.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(String id, Object... p) {
        Context context = (Context) p[0];
        super.onPostExecute(id);
        NotificationData data = manager.tasks.get(id);
        if (data != null) {
            data.smallIcon = 102;
        }
        if (manager.notificationsEnabled) {
            manager.saveTasks(context);
        }
        for (DownloadListener listener : manager.listeners) {
            listener.onPause(id, isWaiting(id));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onProgress(String id, Object... p) {
        super.onProgress(id);
        Context context = (Context) p[0];
        NotificationData data = manager.tasks.get(id);
        if (data != null) {
            data.smallIcon = 101;
        }
        if (manager.notificationsEnabled) {
            manager.saveTasks(context);
        }
        for (DownloadListener listener : manager.listeners) {
            listener.onResume(id);
        }
    }

    /**
     * url is the task id; the NotificationData is looked up once, so a task removed later is not
     * seen as missing by this loop.
     */
    private TransferResult transferData(InputStream input, DownloadFile output, long totalSize, Context context, String url) throws IOException {
        NotificationData data = manager.tasks.get(url);
        // Both the buffer and each read are 8192 bytes, matching the socket buffer size set in
        // createHttpClient.
        input = new BufferedInputStream(input, 8192);
        byte buffer[] = new byte[8192];
        // Starting from the file's length makes count cover bytes from earlier attempts, so it can
        // be compared with the full totalSize; seek appends after them.
        long count = output.length();
        output.seek(count);

        postMessage(STATUS_PROGRESS, context, url, count, totalSize, 0.0f, 0L);

        int n = 0;
        // A task status of 5 or 6 (or a missing task) stops the transfer
        int downloadStatus = 101;
        long lastPostMillis = System.currentTimeMillis();
        long netSpeedTimestamp = lastPostMillis;
        long startTime = lastPostMillis;
        boolean stopped = false;
        // Deleting the temp file from outside ends the loop after the current chunk; it also ends at
        // the full size, so nothing past it (the error page of a 416 for a finished file) is written.
        while (output.fileExists() && count < totalSize) {
            // The state is re-read before every chunk, so setting smallIcon to 5 or 6 from
            // elsewhere stops the transfer at the next chunk boundary.
            if (data != null) {
                downloadStatus = data.smallIcon;
            } else {
                downloadStatus = 5;
            }
            if (downloadStatus == 5 || downloadStatus == 6) {
                stopped = true;
                manager.cancelNotification(context, url.hashCode());
                // A final progress post fixes the shown position before the stop message, which
                // carries count and File in the slots onPostRun reads for cases 5 and 6.
                postMessage(STATUS_PROGRESS, context, url, count, totalSize, 0.0f, 0L);
                // Reuses the task's state (5 or 6) as the message status, so onPostRun
                // handles it as a timeout or a cancellation.
                postMessage(downloadStatus, context, url, count, output.getFile());
                removeTask(url);
                break;
            }
            n = input.read(buffer, 0, 8192);
            // End of stream or an empty read leaves count short of totalSize unless the file is
            // complete, which doInBackground reports as error 5.
            if (n <= 0)
                break;
            output.write(buffer, 0, n);

            count += n;
            // data came, so the next failure starts a new count of retries
            this.resetRetryCount(url);
            // lastPostMillis moves only when a post was made, so posts are spaced at least
            // minIntervalMillis apart.
            if (notifyProgressIfDue(context, url, startTime, count, totalSize, lastPostMillis))
                lastPostMillis = System.currentTimeMillis();
            if (manager.updateProgress(context, url, netSpeedTimestamp, false))
                netSpeedTimestamp = System.currentTimeMillis();

            try {
                // The pause after each 8192-byte chunk limits throughput to roughly 8192 bytes per
                // millisecond.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // stopped lets doInBackground tell a requested stop apart from a short read.
        return new TransferResult(manager, count, stopped);
    }

    private boolean notifyProgressIfDue(Context context, String id, long startTime, long count, long totalSize, long lastPostMillis) {
        long currentTimeMillis = System.currentTimeMillis();
        // Returns false without posting when the interval has not passed since the last post.
        if (currentTimeMillis - lastPostMillis > manager.minIntervalMillis) {
            // With measureSpeed off, speed and remaining time are posted as 0.
            float progressY = 0;
            long remainingSeconds = 0;
            // Download speed in bytes per second and the remaining time
            if (manager.measureSpeed) {
                progressY = (float) count / ((float) (System.currentTimeMillis() - startTime)) * 1000f;
                // Remaining time in seconds: for example 1,000,000 bytes left
                // at 100,000 B/s gives 10.
                remainingSeconds = (long) ((totalSize - count) / progressY);
            }
            postMessage(STATUS_PROGRESS, context, id, count, totalSize, progressY, remainingSeconds);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Free space is the available block count times the block size, for example 10,000 blocks of
     * 4096 bytes give 40,960,000.
     */
    private long getAvailableSpace() {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return getExternalAvailableSpace();
        } else {
            File directory = Environment.getDataDirectory();
            StatFs stats = new StatFs(directory.getPath());
            long blockSize = stats.getBlockSize();
            long availableBlocks = stats.getAvailableBlocks();
            return availableBlocks * blockSize;
        }
    }

    private long getExternalAvailableSpace() {
        long maxFileSize = 0;
        String path = Environment.getExternalStorageDirectory().toString();
        StatFs stat = null;
        try {
            stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            maxFileSize = availableBlocks * blockSize;
        } catch (RuntimeException e) {
            // If StatFs fails, 0 is returned, so any positive size fails the space check with
            // error 4.
            return 0;
        }
        return maxFileSize;
    }

    /**
     * 用代码添加http请求客户端的参数
     *
     * @return 配置好的 httpclient
     */

    private synchronized DefaultHttpClient createHttpClient() {
        final HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setUserAgent(params, "com.bodong.download");
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Expect-continue makes requests with a body wait for the server's 100 response before
        // sending it.
        HttpProtocolParams.setUseExpectContinue(params, true);
        // 允许重定向
        HttpClientParams.setRedirecting(params, true);

        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Connection and socket timeout of 20 seconds.
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Both values are in milliseconds; waiting for a free connection from the pool is limited
        // to 1000 ms.
        params.setParameter("http.connection.timeout", 20000);
        params.setParameter("http.socket.timeout", 20000);
        // 设置从连接池获取连接的超时时间
        ConnManagerParams.setTimeout(params, 1000);

        // Plain HTTP uses port 80 and HTTPS port 443 with the library's default SSL socket
        // factory.
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));

        // A fresh thread-safe connection manager per client matches closeResources shutting it
        // down after each attempt.
        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);

    }
}
