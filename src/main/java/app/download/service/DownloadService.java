/*
 * Runs the APK download flow as a background Service. startDownload fetches a URL with
 * FileDownloader into a file named by the URL's MD5 and registers it in the static maps of
 * DownloadNotifier, whose listener callbacks redraw the notification. Taps on the notification
 * button come back through onStartCommand as the action "action:<id>" and pause, resume or install
 * the task. On completion the package name is mapped to its URL, so the package receiver
 * registered in onCreate can delete the file and cancel the notification once that package is
 * installed. Every id is the hashCode of the MD5 hex string of the URL.
 */
package app.download.service;

import app.download.util.DownloadNotifier;
import app.download.util.DownloadUtils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.brarovia.topon.model.DownloadInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.lang.reflect.Method;

public class DownloadService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only ACTION_PACKAGE_ADDED is acted on. Its data string has the form "package:<name>", so
     * "package:com.example.app" splits into "com.example.app" at index 1. A string without a colon
     * throws, and the method returns.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    String dataString = intent.getDataString();
                    if(TextUtils.isEmpty(dataString))return;
                    String packageName = "";
                    try{
                        packageName = dataString.split(":")[1];
                    }catch (Exception e){
                        return;
                    }
                    try{
                        // Rebuilds the file path and notification id from the URL recorded by the
                        // completed callback in startDownload. For a package not downloaded here
                        // the URL is null, md5 throws, and the catch block ends the handling.
                        String url = DownloadNotifier.packageUrls.get(packageName);
                        String downloadRootDir = DownloadUtils.getAdhCacheDir();
                        String fileMD5String = DownloadUtils.md5(url);
                        int id = fileMD5String.hashCode();
                        File file = new File(downloadRootDir, fileMD5String);
                        file.delete();
                        DownloadNotifier.cancelNotification(id);
                        Toast.makeText(DownloadService.this, "安装包已清除", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Filled in onCreate. It needs the "package" data scheme, because package broadcasts carry a
     * package: URI and would not match without it.
     */
    public IntentFilter filter = new IntentFilter();

    @Override
    public void onCreate() {
        super.onCreate();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registered for the Service's lifetime and unregistered in onDestroy, so these two calls
        // must stay paired.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Handles intents built by DownloadNotifier.updateNotification, whose action is "action:<id>",
     * so "action:42" gives id 42. An intent with no action, a malformed id, or an id with no
     * DownloadInfo falls through to the default result without touching a download.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action))return super.onStartCommand(intent, flags, startId);
            String[] split = action.split(":");
            final int id = Integer.parseInt(split[1]);
            if(null == DownloadNotifier.downloadInfos.get(id))return super.onStartCommand(intent, flags, startId);
            final DownloadInfo downloadInfo = DownloadNotifier.downloadInfos.get(id);
            final BaseDownloadTask downloadTask = downloadInfo.getDownloadTask();
            // The button acts by current status: a running task is paused, a paused one is started
            // again, and a completed one opens the installer. Other statuses do nothing.
            if (downloadTask.getStatus() == FileDownloadStatus.progress) {
                downloadTask.pause();
            } else if (downloadTask.getStatus() == FileDownloadStatus.paused) {
                // Resuming builds a new task for the same URL. Since the id and path come from the
                // URL, it reuses the same DownloadInfo, notification and target file.
                startDownload(downloadInfo.getDownloadUrl());
            } else if(downloadTask.getStatus() == FileDownloadStatus.completed){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadUtils.installApk(DownloadService.this, new File(downloadTask.getPath()));
                    }
                }).start();
            }
            return super.onStartCommand(intent, flags, startId);
        }catch (Exception e){
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * The id is derived exactly as the receiver and onStartCommand derive it, so every step finds
     * the same entry. An existing DownloadInfo is kept, which preserves fields set elsewhere such
     * as the download name, and only its URL, task and file are replaced.
     */
    public final void startDownload(final String targetUrl){
        // Initialises FileDownloader with this context before getImpl is used.
        FileDownloader.setup(this);
        String downloadRootDir = DownloadUtils.getAdhCacheDir();
        String fileMD5String = DownloadUtils.md5(targetUrl);
        final int id = fileMD5String.hashCode();
        DownloadInfo downloadInfo = DownloadNotifier.downloadInfos.get(id);
        if (null == downloadInfo) {
            downloadInfo = new DownloadInfo();
        }
        DownloadNotifier.downloadInfos.put(id, downloadInfo);
        downloadInfo.setDownloadUrl(targetUrl);
        final File file = new File(downloadRootDir, fileMD5String);
        // Constructing the notifier also sets the shared NotificationManager and starts this
        // Service, so the listener's notification calls have a manager to use.
        final DownloadNotifier notifier = new DownloadNotifier(this);
        BaseDownloadTask downloadTask = FileDownloader.getImpl().create(targetUrl)
                .setPath(file.getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        notifier.updateNotification(id);
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        notifier.updateNotification(id);
                    }

                    @Override
                    public void completed(final BaseDownloadTask task) {
                        // Maps the APK's package name to its URL so the PACKAGE_ADDED receiver can
                        // find and delete this file after install. An APK that cannot be parsed
                        // maps under an empty name.
                        String packageName = DownloadNotifier.getPackageNameFromApk(DownloadService.this, task.getPath());
                        DownloadNotifier.packageUrls.put(packageName,task.getUrl());
                        notifier.updateNotification(id);
                        DownloadNotifier.finishedInfos.remove(id);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DownloadUtils.installApk(DownloadService.this, new File(task.getPath()));
                            }
                        }).start();
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        // A failed download drops its notification together with all per-id view
                        // and refresh state.
                        DownloadNotifier.cancelNotification(id);
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                    }
                });
        // The task is stored before start so that updateNotification and onStartCommand can read
        // its status from the first callback on.
        downloadInfo.setDownloadTask(downloadTask);
        downloadInfo.setDownloadFile(file);
        downloadTask.start();
    }

    /**
     * Collapses the notification shade through StatusBarManager by reflection, so the installer is
     * not hidden behind it. API 16 and below use collapse, and later versions use collapsePanels.
     * Any reflection failure is only logged.
     */
    public static void collapseStatusBar(Context context) {
        Object statusBarManager = context.getSystemService("statusbar");
        if(statusBarManager == null) {
            return;
        }

        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method method;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                method = statusbarManager.getMethod("collapse");
            } else {
                method = statusbarManager.getMethod("collapsePanels");
            }

            method.setAccessible(true);
            method.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
