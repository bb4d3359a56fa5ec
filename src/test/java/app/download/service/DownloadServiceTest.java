/*
 * Drives DownloadService through a whole APK download against a local HTTP server that holds back
 * the last quarter of the file until the test releases it. The test starts the download, pauses it
 * from the notification, releases the rest and resumes it. It then waits for completion and the
 * install intent and checks that nothing is left scheduled. Finally it sends the package-added
 * broadcast and checks that the APK, the notification and the toast are handled. Status and
 * notification are looked up by the same id, the hash of the URL's MD5.
 */
package app.download.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.download.util.DownloadNotifier;
import app.download.util.DownloadUtils;

import com.anythink.adsdk.R;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.SystemPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    Application app;
    HttpServer server;
    /**
     * Counted down once to let the server send the held-back quarter; tearDown also counts it
     * down, so a failed test never leaves the handler blocked.
     */
    CountDownLatch rest = new CountDownLatch(1);
    DownloadService service;
    String url;
    int id;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        SystemPart.mountStorage();
        SystemPart.bindFileDownloader(app);
        // an APK (this app's own resources package), served with ranges; the first three quarters come
        // at once, the rest only after the test lets it go
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = apk.length - 1;
            if (range != null) {
                // The -1 limit keeps an empty upper bound: "bytes=1000-" gives from 1000 and to
                // the last byte, and the Content-Range tells the resumed request where it starts.
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) to = Integer.parseInt(bounds[1]);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            }
            // A ranged request gets 206 Partial Content and a plain one gets 200, each with the
            // exact length of the slice.
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i <= to; i += 4096) {
                    // Sending stops at three quarters of the file: for 400000 bytes the chunk at
                    // 299008 is still written and the one at 303104 waits up to 20 seconds for the
                    // latch.
                    if (i >= apk.length * 3 / 4) rest.await(20, TimeUnit.SECONDS);
                    out.write(apk, i, Math.min(4096, to + 1 - i));
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the downloader hung up
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        // The same id DownloadService uses for the notification and for the DownloadNotifier
        // entry.
        id = DownloadUtils.md5(url).hashCode();
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    @After
    public void tearDown() {
        rest.countDown();
        server.stop(0);
    }

    byte status() {
        // Fails with a NullPointerException until the service has registered the download under
        // this id.
        return DownloadNotifier.downloadInfos.get(id).getDownloadTask().getStatus();
    }

    Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    String shown(int viewId) {
        Notification notification = notification();
        // The notification's RemoteViews are inflated to read the texts the user would see.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    void pressNotificationButton() {
        // The same intent the notification's button sends.
        service.onStartCommand(new Intent(app, DownloadService.class).setAction("action:" + id), 0, 1);
    }

    @Test
    public void downloadPausesResumesInstallsAndCleansUp() {
        service.startDownload(url);
        // the first progress callback shows the notification
        assertTrue(SystemPart.runUntil(() -> notification() != null, 10000));
        // At this point the server is holding back the last quarter, so the download is still in
        // progress.
        assertEquals(FileDownloadStatus.progress, status());
        assertEquals("下载中", shown(R.id.hh_notify_download_status));
        assertEquals("暂停", shown(R.id.hh_notify_download_status_text));

        pressNotificationButton();
        assertTrue(SystemPart.runUntil(() -> status() == FileDownloadStatus.paused, 10000));
        assertEquals("已暂停", shown(R.id.hh_notify_download_status));
        assertEquals("继续", shown(R.id.hh_notify_download_status_text));

        // Releases the rest of the file, letting the paused request's thread finish reading and
        // end.
        rest.countDown();
        // the paused download's thread reads on until the server sends again; it is resumed once that thread is done
        assertTrue(SystemPart.runUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().endsWith(".DownloadLaunchRunnable")), 10000));
        pressNotificationButton();
        assertTrue(SystemPart.runUntil(() -> status() == FileDownloadStatus.completed, 20000));
        // the completed callback updates the notification, then starts the install
        assertTrue(SystemPart.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        assertEquals("点击安装APP", shown(R.id.hh_notify_download_status));
        assertEquals("安装", shown(R.id.hh_notify_download_status_text));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.vellarex.adlib.fileProvider", install.getData().getAuthority());
        // nothing keeps refreshing the finished download's notification
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After idling 4 seconds, ZERO means the main looper has no task left scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        File apk = new File(DownloadUtils.getAdhCacheDir(), DownloadUtils.md5(url));
        assertTrue(apk.exists());
        // The package-added broadcast should delete the downloaded APK, cancel its notification
        // and show a toast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.vellarex.adlib")));
        SystemPart.runUntil(() -> false, 100);
        assertFalse(apk.exists());
        assertNull(notification());
        assertEquals("安装包已清除", ShadowToast.getTextOfLatestToast());
    }
}
