/*
 * Draws and refreshes one custom notification per download id from the task state kept in static
 * maps shared with DownloadService. updateNotification picks an install or a download RemoteViews
 * layout, fills it from the FileDownloader task, posts it, and keeps a 1500 ms refresh loop per id
 * until the task completes. cancelNotification clears the notification and every per-id entry. An
 * instance must be constructed before any static call, because the constructor sets
 * notificationManager.
 */
package app.download.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.anythink.adsdk.R;
import com.brarovia.topon.model.DownloadInfo;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.download.service.DownloadService;

public class DownloadNotifier {

    public Context context;
    /**
     * Static, and set again by each constructor. cancelNotification uses it without a null check.
     */
    public static NotificationManager notificationManager;
    public static Map<Integer,Notification> notifications = Collections.synchronizedMap(new HashMap<Integer, Notification>());
    /**
     * Filled by DownloadService.startDownload, keyed by the hashCode of the URL's MD5 hex.
     */
    public static Map<Integer, DownloadInfo> downloadInfos = new HashMap<>();//download task id - DownloadInfo.
    public static Map<Integer, DownloadInfo> finishedInfos = new HashMap<>();//download task id - DownloadInfo.
    /**
     * Maps a package name to its download URL. Filled when a download completes and read by the
     * package-added receiver.
     */
    public static Map<String, String> packageUrls = new HashMap<>();
    /**
     * Holds at most one pending refresh Runnable per id. A Runnable keeps re-posting itself only
     * while it is still the entry stored here.
     */
    public static HashMap<Integer, Runnable> refreshTasks = new HashMap<>();
    public static HashMap<Integer, RemoteViews> installViews = new HashMap<>();
    public static HashMap<Integer, RemoteViews> downloadViews = new HashMap<>();
    /**
     * mainHandler runs the refresh loop and delayHandler the throttle resets, both on the main
     * thread. Removing refresh callbacks therefore leaves pending throttle resets in place.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * True when the next progress update may rewrite the size and status text. Reset to true 200
     * ms after each rewrite.
     */
    public static HashMap<Integer, Boolean> progressThrottle = new HashMap<>();

    public DownloadNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting DownloadService registers its package receiver and gives the notification's
        // PendingIntent a running target.
        this.context.startService(new Intent(this.context, DownloadService.class));
    }

    /**
     * Also works for an id with no state, since each removal then finds nothing. Taking the
     * Runnable out of refreshTasks also stops a loop already queued, because the loop re-posts
     * only while it is registered.
     */
    public static void cancelNotification(int id){
        notificationManager.cancel(id);
        notifications.remove(id);
        Runnable remove = refreshTasks.remove(id);
        if(remove != null) mainHandler.removeCallbacks(remove);
        installViews.remove(id);
        downloadViews.remove(id);
        finishedInfos.remove(id);
    }

    /**
     * Builds the Notification once per id. On API 26 and above it first creates the low-importance
     * "download" channel, which does nothing if the channel already exists. The throttle flag
     * starts true so the first progress update writes its text.
     */
    public void ensureNotification(int id) {
        if (!notifications.containsKey(id)) {
            Notification notification;
            // 8.0及以上需要通知渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "download";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId,
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                notification = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.hh_notification_statusbar)
                        .build();
            } else {
                notification = new Notification();
                notification.when = System.currentTimeMillis();
                notification.icon = R.drawable.hh_notification_statusbar;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }
            notifications.put(id, notification);
            progressThrottle.put(id, true);
        }
    }

    /**
     * Reads status and byte counts from the task in downloadInfos, so startDownload must have
     * stored a task for this id. Any exception is caught and only logged.
     */
    public void updateNotification(final int id) {
        try {
            Notification notification = notifications.get(id);
            if (null == notification) {
                ensureNotification(id);
                notification = notifications.get(id);
            }
            if (null != notification) {
                DownloadInfo downloadInfo = downloadInfos.get(id);
                byte status = downloadInfo.getDownloadTask().getStatus();
                int soFarBytes = downloadInfo.getDownloadTask().getSoFarBytes();
                int smallFileTotalBytes = downloadInfo.getDownloadTask().getSmallFileTotalBytes();
                RemoteViews views;
                // Completed tasks use the install layout, and all other statuses use the download
                // layout. Each layout is built once per id and cached, and its button sends
                // "action:<id>" to DownloadService.
                if(status == FileDownloadStatus.completed) {
                    views = installViews.get(id);
                    if(views == null){
                        views = new RemoteViews(context.getPackageName(), R.layout.hh_fm_notification_ok);
                        //给视图控件设置监听事件
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.setAction("action:" + id);
                        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                        views.setOnClickPendingIntent(R.id.hh_notify_download_status_text, pendingIntent);
                        installViews.put(id, views);
                    }
                }else{
                    views = downloadViews.get(id);
                    if(views == null){
                        //给视图控件设置监听事件
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.setAction("action:" + id);
                        views = new RemoteViews(context.getPackageName(), R.layout.hh_fm_notification);
                        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                        views.setOnClickPendingIntent(R.id.hh_notify_download_status_text, pendingIntent);
                        downloadViews.put(id, views);
                    }
                }
                notification.contentView = views;
                notification.contentView.setTextViewText(R.id.hh_notify_app_name, downloadInfo.getDownloadName());
                // The bar's maximum is the total size and its value the bytes so far, so 5242880
                // of 10485760 fills it halfway.
                notification.contentView.setProgressBar(R.id.hh_notify_bar, smallFileTotalBytes, soFarBytes, false);
                if(status == FileDownloadStatus.progress){
                    // Text updates during progress are rate-limited. After one rewrite the flag
                    // stays false for 200 ms, and calls in between only move the bar. Bytes are
                    // divided by 1024 twice, so 5242880 shows as 5.00M.
                    if(progressThrottle.get(id)){
                        progressThrottle.put(id, false);
                        String sizeText = String.format("%.2fM/%.2fM", soFarBytes / 1024.0f / 1024, smallFileTotalBytes / 1024.0f/ 1024);
                        notification.contentView.setTextViewText(R.id.hh_notify_download_size, sizeText);
                        notification.contentView.setTextViewText(R.id.hh_notify_download_status, "下载中");
                        notification.contentView.setImageViewResource(R.id.hh_notify_status_bg, R.drawable.hh_notify_blue_o);
                        notification.contentView.setImageViewResource(R.id.hh_notify_status, R.drawable.hh_notify_download);
                        notification.contentView.setTextViewText(R.id.hh_notify_download_status_text, "暂停");
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressThrottle.put(id, true);
                            }
                        }, 200);
                    }
                } else if(status == FileDownloadStatus.paused){
                    String sizeText = String.format("%.2fM/%.2fM", soFarBytes / 1024.0f/ 1024, smallFileTotalBytes / 1024.0f/ 1024);
                    notification.contentView.setTextViewText(R.id.hh_notify_download_size, sizeText);
                    notification.contentView.setTextViewText(R.id.hh_notify_download_status, "已暂停");
                    notification.contentView.setImageViewResource(R.id.hh_notify_status_bg, R.drawable.hh_notify_blue_o);
                    notification.contentView.setImageViewResource(R.id.hh_notify_status, R.drawable.hh_notify_pause);
                    notification.contentView.setTextViewText(R.id.hh_notify_download_status_text, "继续");
                } else if(status == FileDownloadStatus.completed){
                    notification.contentView.setTextViewText(R.id.hh_notify_download_status, "点击安装APP");
                    // The completed view shows only the downloaded size, with no total.
                    String sizeText = String.format("%.2fM", soFarBytes / 1024.0f/ 1024);
                    notification.contentView.setTextViewText(R.id.hh_notify_download_size, sizeText);
                    notification.contentView.setImageViewResource(R.id.hh_notify_status_bg, R.drawable.hh_notify_green_o);
                    notification.contentView.setImageViewResource(R.id.hh_notify_status, R.drawable.hh_nofity_complete);
                    notification.contentView.setTextViewText(R.id.hh_notify_download_status_text, "安装");
                }
                notificationManager.notify(id, notification);
                Runnable runnable = refreshTasks.get(id);
                if(status == FileDownloadStatus.completed){
                    // a finished download's notification is not refreshed any more
                    refreshTasks.remove(id);
                    if(runnable != null) mainHandler.removeCallbacks(runnable);
                }else if(runnable == null){
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            updateNotification(id);
                            if(refreshTasks.get(id) == this) mainHandler.postDelayed(this, 1500);
                        }
                    };
                    refreshTasks.put(id, runnable);
                    mainHandler.postDelayed(runnable, 1500);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the APK at filePath without installing it and returns its package name. Returns an
     * empty string if the file cannot be parsed, including when getPackageArchiveInfo returns
     * null.
     */
    public static String getPackageNameFromApk(Context context, String filePath) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 0).applicationInfo;
            applicationInfo.sourceDir = filePath;
            applicationInfo.publicSourceDir = filePath;
            return applicationInfo.packageName;
        } catch (Exception e) {
            return "";
        }
    }
}
