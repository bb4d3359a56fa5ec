package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android itself does for this library on a device, played under Robolectric: the host
 * example and the tests call these before the game's calls.
 */
public class SystemPart {

    /** Creates FileDownloader's service and hands its binder to whoever binds it. */
    public static void bindFileDownloader(Application app) {
        // a new process would start with no connection to an earlier test's service
        if (FileDownloadHelper.getAppContext() != null && FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().unBindService();
        }
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
        // On a device the service has its own process (":filedownloader") and its own message flow;
        // in this one JVM its handler took the app's, so the app side gets its receiver back.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * The ids a phone has: an Android id in Settings.Secure, and under the same name in
     * Settings.System, as a phone hands that moved setting on (Robolectric doesn't), and an IMEI.
     */
    public static void giveDeviceIds(Context context) {
        String androidId = "5f3a2c8e1b7d9046";
        String imei = "356938035643809";
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setImei(0, imei);
        telephony.setDeviceId(imei);
    }

    /** External storage with free space, as a device reports it (Robolectric reports none). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Creates the content provider that Picasso declares in the manifest. */
    public static void createPicassoProvider(Application app) {
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    /** Tells Robolectric's media player how long a video at this path or URL plays. */
    public static void registerMedia(String pathOrUrl, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pathOrUrl), new ShadowMediaPlayer.MediaInfo(durationMs, 10));
    }

    /** The installed APK as the channel packager leaves it: an entry META-INF/hhchannel_<ch>_<sub>. */
    public static void installChannelApk(Application app, String channel, String subChannel) throws IOException {
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/hhchannel_" + channel + "_" + subChannel));
            zip.closeEntry();
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    /**
     * Lets the main looper and the background work (HTTP calls, downloads) run until the
     * condition holds or the time is up; answers the condition.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // the clock moves on too, for delayed messages of the main and background loopers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return condition.getAsBoolean();
            }
        }
    }
}
