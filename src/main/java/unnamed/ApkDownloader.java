/*
 * Downloads an APK into the public Downloads folder and then opens the system installer on it. The
 * constructor picks one of two paths through AppInfoUtils.canUseDownloadManager. One path uses the
 * system DownloadManager and saves the enqueued id in SharedPrefs, so a later instance can still
 * match that download. The other runs a LiteHttp GET on a new thread and streams the response
 * straight into the file. On the DownloadManager path, register must run before the download
 * finishes, because only the receiver it installs notices completion. isInProgress answers from
 * the download status or from the downloading flag, depending on the path.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrivex.magnifier.network.LiteHttp;
import com.talrivex.magnifier.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class ApkDownloader {

    public static final String APK_SUFFIX = ".apk";
    /**
     * Equals 1024 * 1024; formatSize divides by it for the M unit.
     */
    public static final int BYTES_PER_MB = 1048576;
    public static final int BYTES_PER_KB = 1024;
    public static final String DOWNLOAD_ID_KEY = "downloadId";
    /**
     * At most two decimals, with trailing zeros dropped: 1.5 prints as 1.5 and 2.0 prints as 2.
     */
    static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.##");
    /**
     * Serves as the public directory type for the DownloadManager destination and as a plain path
     * segment in getFilePath, so both download paths name the same folder.
     */
    public static final String DOWNLOAD_DIR = android.os.Environment.DIRECTORY_DOWNLOADS;

    private Context context;

    private DownloadQuery query;
    private DownloadManager downloadManager;

    /**
     * Restored from SharedPrefs in the constructor and replaced on each enqueue. DownloadReceiver
     * and isInProgress compare against it.
     */
    private long downloadId;// 纪录下载的ID号
    private String fileName; // 文件名

    public interface DownloadCallback {

        void onComplete();
    }

    /**
     * Runs before the installer opens. The HTTP path posts it to the main looper, and the
     * DownloadManager path calls it from the receiver.
     */
    private DownloadCallback callback;

    private boolean useDownloadManager = false;// false 表示使用httpClient 下载，true表示使用系统的DownloadManager下载
    /**
     * Set true before the worker thread starts. Set back to false on completion, when the output
     * file can't be opened, or when the request throws.
     */
    private boolean downloading = false;// 表示httpClient 正在下载中

    public ApkDownloader(Context context, String fileName) {

        this.context = context;

        // 取得下载服务和查询接口
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        query = new DownloadQuery(downloadManager);
        // Loads the id of a download enqueued by an earlier instance, so its completion broadcast
        // and status can still be matched.
        downloadId = SharedPrefs.getLong(context, DOWNLOAD_ID_KEY);

        // 文件名没有，设置默认值
        this.fileName = TextUtils.isEmpty(fileName) ? this.context.getString(R.string.app_name) + APK_SUFFIX : fileName;
        // 针对不同的手机，指定不同的下载类型
        useDownloadManager = AppInfoUtils.canUseDownloadManager(this.context);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Created only on the DownloadManager path; it stays null on the HTTP path.
     */
    private DownloadReceiver receiver;

    /**
     * ACTION_DOWNLOAD_COMPLETE is broadcast for every finished download, so DownloadReceiver
     * filters the broadcasts by id. Does nothing on the HTTP path.
     */
    public void register() {
        if (useDownloadManager) {
            receiver = new DownloadReceiver();
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     *  下载 apk 文件
     */
    public void startDownload(final String url) {

        // Both paths write into this folder, so it is created when absent. The result of mkdirs is
        // not checked.
        File downloadFolder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR);
        if (!downloadFolder.exists() || !downloadFolder.isDirectory()){
            downloadFolder.mkdirs();
        }

        if (useDownloadManager) {

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(DOWNLOAD_DIR, fileName);
            request.setTitle(context.getString(R.string.app_name));
            request.setDescription(context.getString(R.string.app_name) + "下载中...");
            // Shows the notification while the download runs and keeps it after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            // A MIME type built from the package name. installApk sets the package-archive type
            // itself when it opens the file.
            request.setMimeType("application/" + context.getPackageName() + ".download.file");

            // enqueue returns the new id at once. The id is stored before the download finishes,
            // so a new ApkDownloader can still recognise the completion and query its status.
            downloadId = downloadManager.enqueue(request);
            SharedPrefs.putLong(context, DOWNLOAD_ID_KEY, downloadId);
        }
        else {

            // Set here rather than on the first progress callback, so isInProgress reports true as
            // soon as startDownload returns.
            downloading = true;

            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        new LiteHttp.Builder()
                                .method(LiteHttp.Method.GET).url(url)
                                .streams(new LiteHttp.StreamProvider() {
                                    @Override
                                    public InputStream getInputStream() {
                                        return null;
                                    }

                                    /**
                                     * 写入文件
                                     */
                                    @Override
                                    public OutputStream getOutputStream() {
                                        OutputStream stream = null;
                                        // Opening with append false truncates any earlier file at
                                        // the same path. setWritable(true) restores the write
                                        // permission that onComplete removes, so repeating a
                                        // download to the same path can reopen the file.
                                        File file = new File(getFilePath());
                                        try {
                                            file.setWritable(true);
                                            stream = new FileOutputStream(file, false);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            // A null stream is returned after the flag is cleared.
                                            downloading = false;
                                        }
                                        return stream;
                                    }
                                })
                                .listener(new LiteHttp.ProgressListener() {

                                    /**
                                     * 进度回调
                                     */
                                    @Override
                                    public void onProgress(OutputStream output, InputStream input, long total, long current, int progress) {
                                        // Byte counts are only logged here; nothing is reported to
                                        // the callback until completion.
                                        downloading = true;
                                        LogUtil.info("total = " + total + ", current = " + current + ", progress = " + progress);
                                    }

                                    @Override
                                    public void onComplete() {
                                        downloading = false;
                                        // The finished file is made read-only until the next
                                        // download reopens it.
                                        new File(getFilePath()).setWritable(false);
                                        // The callback is copied to a local first, so the posted
                                        // Runnable calls the one set at completion time even if
                                        // setCallback replaces it before the post runs.
                                        final DownloadCallback cb = callback;
                                        if (cb != null) {
                                            // onComplete runs on the download thread, so the
                                            // callback is moved to the main looper. installApk
                                            // below is still called from the download thread.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cb.onComplete();
                                                }
                                            });
                                        }
                                        // 下载完成后安装文件
                                        installApk(context, getFilePath());
                                    }
                                })
                                .execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure only clears the flag and prints the trace; the callback is
                        // not told.
                        downloading = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Joins the external storage root, DOWNLOAD_DIR and fileName with separators. For example,
     * fileName a.apk gives a path ending in DOWNLOAD_DIR/a.apk. Both paths read the finished file
     * from here.
     */
    public String getFilePath() {

        StringBuilder builder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
        builder.append(File.separator);
        builder.append(DOWNLOAD_DIR);
        builder.append(File.separator);
        builder.append(fileName);
        return builder.toString();
    }

    /**
     * Uses the largest unit the value reaches: 0 or less gives 0M, 1572864 gives 1.5M, 1536 gives
     * 1.5K and 500 gives 500B. The M and K cases return a StringBuilder rather than a String.
     */
    public CharSequence formatSize(long value) {

        if (value <= 0) {
            return "0M";
        } else if (value >= BYTES_PER_MB) {
            return new StringBuilder(16).append(SIZE_FORMAT.format((double) value / BYTES_PER_MB)).append("M");
        } else if (value >= BYTES_PER_KB) {
            return new StringBuilder(16).append(SIZE_FORMAT.format((double) value / BYTES_PER_KB)).append("K");
        } else {
            return value + "B";
        }
    }

    /**
     * The percentage is truncated toward zero and capped at 100, and it is 0 when either value is
     * zero or negative. For example, 1 of 3 gives 33% and 5 of 4 gives 100%.
     */
    public String formatPercent(long current, long total) {

        int result = 0;
        if (current > 0 && total > 0) {
            result = current > total ? 100 : (int) ((double) current / total * 100);
        }
        return new StringBuilder(16).append(result).append("%").toString();
    }

    // 安装apk的配置
    public static boolean installApk(Context context, String filePath) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
            return false;
        }

        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the URI from
        // FileUtils.shareableUri. NEW_TASK is needed because the context may not be an Activity.
        intent.setDataAndType(FileUtils.shareableUri(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
        return true;
    }

    /**
     * On the DownloadManager path, running, paused and pending count as in progress; any other
     * status from query.getStatus, such as successful or failed, does not. The initial true is
     * always overwritten.
     */
    public boolean isInProgress() {

        boolean result = true;
        if (useDownloadManager) {
            int status = query.getStatus(downloadId);
            result = status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
        } else {
            result = downloading;
        }
        return result;
    }

    /**
     * For example, package p.q and arg 2 give p.q_2.apk.
     */
    public static String buildApkFileName(Context context, String arg) {

        return context.getPackageName() + "_" + arg + APK_SUFFIX;
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Ignores completions of other downloads. It also ignores this download's completion
            // when its status is not successful, so a failed download neither calls back nor
            // installs.
            if (completeId == downloadId && query.getStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                String filePath = getFilePath();
                if (callback != null){
                    callback.onComplete();
                }
                ApkDownloader.installApk(context, filePath);
            }
        }
    }

    // 未启用
    class DownloadObserver extends ContentObserver {

        public DownloadObserver() {

            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }
}
