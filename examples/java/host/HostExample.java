/*
 * Runs the library under Robolectric the way a game would drive it, and prints what the game, the
 * user and the servers would see. run() starts the local ad, IP and WeChat servers and points the
 * SDK and the HTTP proxy at them. startUp() then does the system set-up and the SDK init calls.
 * Each line of the calls file is passed to dispatch, which handles four Android-side names itself
 * and sends every other name to callStatic, a reflective static call. After each line, settle()
 * drains the loopers and prints only what changed, using the seen-counters kept across lines.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.download.service.DownloadService;
import app.download.util.DownloadUtils;
import app.web.WebPageFragment;

import com.anythink.adsdk.R;
import com.brarovia.topon.activity.VideoActivity;
import com.brarovia.topon.model.AdVideoInfo;
import com.brarovia.topon.network.UrlEnums;
import com.vellarex.cyxbw.sdk.ADInterface;
import com.vellarex.cyxbw.sdk.Native;
import com.vellarex.cyxbw.sdk.WXInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.AdServer;
import standin.IpService;
import standin.WeChatApi;
import standin.WeChatApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, run under Robolectric: start-up as the Unity activity does it, then the calls
 * of a file (-Dcalls=FILE), each by reflection as AndroidJavaClass.CallStatic makes it. It prints
 * what the game, the user and the servers would see.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Package prefixes tried in this order to resolve a call's class; the first one that has the
     * class wins, so a simple name in both packages resolves under com.vellarex.cyxbw.sdk.
     */
    static final String[] PACKAGES = {"com.vellarex.cyxbw.sdk.", "com.brarovia.topon."};

    Application app;
    /**
     * Set by startUp in run() before any line is dispatched; callStatic passes it for every
     * Context parameter.
     */
    Activity activity;
    AdServer adServer;
    /**
     * Created on the first DownloadService.startDownload line and reused, so later lines act on
     * the same service and its downloads.
     */
    DownloadService downloadService;
    /**
     * How many Unity messages, toasts and WeChat queries were already printed; settle prints only
     * entries past these counts and then raises them.
     */
    int unitySeen;
    int toastsSeen;
    int queriesSeen;

    /** The game's activity with a FrameLayout root, and the start-up calls the game makes. */
    public static Activity startUp() throws Exception {
        // The system parts are set up before the activity and the SDK init calls, so those calls
        // find them already in place.
        Application app = RuntimeEnvironment.getApplication();
        SystemPart.installChannelApk(app, "hh01", "001");
        SystemPart.mountStorage();
        SystemPart.bindFileDownloader(app);
        SystemPart.createPicassoProvider(app);
        // A plain Activity stands in for the game's Unity activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemPart.giveDeviceIds(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        Native.init(activity);
        Native.init((Context) activity);
        ADInterface.init(activity, root);
        // the device has WeChat installed, which the SDK checks when it registers
        WeChatApp.install(activity);
        WXInterface.init(activity);
        return activity;
    }

    @Test
    public void run() throws Exception {
        // The calls file comes from the system property calls, defaulting to examples/calls.txt,
        // and is read whole before any server starts.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")));
        adServer = AdServer.start(new File("stubs/server/ad-inventory.json"));
        // Replaced before startUp, so every SDK request built from UrlEnums.DOMAIN goes to the
        // local ad server.
        UrlEnums.DOMAIN = adServer.url();
        // the promoted app's APK: this app's own resources package
        adServer.serveFile("/apk/game.apk", new File("target/resources.ap_"));
        IpService ipService = IpService.start();
        // The standard http.proxyHost and http.proxyPort properties route plain HTTP connections
        // through the local IP service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ipService.port()));
        WeChatApi weChat = WeChatApi.start();
        weChat.useAsProxy();
        weChat.registerUser("demo-code", "Lucky\uD83C\uDFB2Player");

        // Also kept in the field, because dispatch and settle need the application for broadcasts,
        // intents and shadows.
        app = RuntimeEnvironment.getApplication();
        activity = startUp();
        // The write permission is granted only after start-up, so the init calls run without it.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("== started: " + Native.getChannelId());
        for (String line : lines) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped; $AD lets a calls file name URLs
            // on the local ad server.
            if (line.isEmpty() || line.startsWith("#")) continue;
            line = line.replace("$AD", adServer.url());
            System.out.println("> " + line);
            // The first word is the target and the rest are arguments split on whitespace, so no
            // argument can hold a space; a line "Native.getChannelId" gives target
            // Native.getChannelId and no arguments.
            String[] words = line.split("\\s+");
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            Object result = dispatch(words[0], args);
            if (result != null) System.out.println("  returned: " + result);
            // Each line's asynchronous effects are drained here, so their output prints under that
            // line.
            settle();
        }
        adServer.stop();
        ipService.stop();
        weChat.stop();
    }

    /** Android's own parts for the lines that name them; else a static call, as CallStatic makes it. */
    Object dispatch(String target, String[] args) throws Exception {
        // These four names drive Android components directly; any other name is treated as
        // Class.method for callStatic.
        switch (target) {
            case "DownloadService.startDownload":
                if (downloadService == null) {
                    downloadService = Robolectric.buildService(DownloadService.class).create().get();
                }
                downloadService.startDownload(args[0]);
                return null;
            case "DownloadService.pressNotification":
                // The action addresses the download by the same id its notification uses, computed
                // from the URL as DownloadServiceTest does.
                Intent press = new Intent(app, DownloadService.class).setAction("action:" + notificationId(args[0]));
                downloadService.onStartCommand(press, 0, 1);
                return null;
            case "system.packageAdded":
                // The broadcast the system sends after an install, with the package as a package:
                // URI.
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + args[0])));
                return null;
            case "WebPageFragment.show":
                showLandingPage(args[0]);
                return null;
            default:
                return callStatic(target, args);
        }
    }

    /**
     * The class part is everything before the last dot: "Native.getChannelId" tries
     * com.vellarex.cyxbw.sdk.Native first and then com.brarovia.topon.Native, then looks for a
     * public method getChannelId taking no parameters.
     */
    Object callStatic(String target, String[] args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> cls = null;
        for (String pkg : PACKAGES) {
            try {
                cls = Class.forName(pkg + target.substring(0, dot));
                break;
            } catch (ClassNotFoundException ignore) {
            }
        }
        // Neither package has the class.
        if (cls == null) throw new ClassNotFoundException(target.substring(0, dot));
        methods:
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(target.substring(dot + 1)) || types.length != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // "" stands for an empty string, and "activity" for the game's activity
                args[i] = args[i].equals("\"\"") ? "" : args[i];
                // A Context parameter must get the word activity, and activity may go only to a
                // Context parameter; any mismatch moves on to the next candidate method.
                boolean takesContext = Context.class.isAssignableFrom(types[i]);
                if (takesContext != args[i].equals("activity")) continue methods;
                // int and float arguments are parsed, and a non-number throws right away instead
                // of trying another method; Boolean.valueOf gives true only for "true" in any
                // case; other types get the raw string.
                values[i] = takesContext ? activity
                        : types[i] == int.class ? Integer.valueOf(args[i])
                        : types[i] == float.class ? Float.valueOf(args[i])
                        : types[i] == boolean.class ? Boolean.valueOf(args[i]) : args[i];
            }
            // A void method returns null, so run prints no returned line for it.
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(target + " with " + args.length + " arguments");
    }

    /** Runs the looper and the background work until nothing new happens for half a second. */
    void settle() throws Exception {
        // Each round runs 100 ms of looper and background work, then takes a snapshot of the Unity
        // message count, the toast count, the ad-server stats count and the next started activity.
        // Five equal snapshots in a row, about half a second, end the loop, and 150 rounds, about
        // 15 seconds, cap it.
        int quiet = 0;
        String last = "";
        for (int i = 0; i < 150 && quiet < 5; i++) {
            SystemPart.runUntil(() -> false, 100);
            String now = Unity.messages().size() + "/" + ShadowToast.shownToastCount() + "/"
                    + adServer.stats().size() + "/" + shadowOf(app).peekNextStartedActivity();
            quiet = now.equals(last) ? quiet + 1 : 0;
            last = now;
            // The started activity is consumed after the snapshot, so each one is shown once and
            // its removal counts as a change in the next round.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) showStarted(started);
        }
        List<String> unity = Unity.messages();
        for (String message : unity.subList(unitySeen, unity.size())) System.out.println("  unity: " + message);
        unitySeen = unity.size();
        // Only the latest toast's text is printed, even if several were shown during this settle.
        if (ShadowToast.shownToastCount() > toastsSeen) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = ShadowToast.shownToastCount();
        List<String> queries = WeChatApp.queries();
        for (String query : queries.subList(queriesSeen, queries.size())) System.out.println("  wechat app: " + query);
        queriesSeen = queries.size();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification still posted is printed after each line, not only new ones; its
        // RemoteViews are inflated to read the texts.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            View view = n.contentView.apply(app, new FrameLayout(app));
            System.out.println("  notification: " + text(view, R.id.hh_notify_app_name) + " "
                    + text(view, R.id.hh_notify_download_status) + " " + text(view, R.id.hh_notify_download_size)
                    + " [" + text(view, R.id.hh_notify_download_status_text) + "]");
        }
    }

    /**
     * The id must name a TextView in the inflated view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** What the system starts: the video player is played through; other apps are only named. */
    void showStarted(Intent intent) {
        // Implicit intents have no component and show an empty name.
        String component = intent.getComponent() == null ? "" : intent.getComponent().flattenToShortString();
        System.out.println("  started: " + component + (intent.getAction() == null ? "" : " " + intent.getAction())
                + (intent.getData() == null ? "" : " " + intent.getData()) + (intent.getType() == null ? "" : " " + intent.getType()));
        // Only the video player is run; every other started activity is just printed.
        if (!component.endsWith(VideoActivity.class.getName())) return;
        AdVideoInfo info = intent.getParcelableExtra("videoInfo");
        // Registered before the activity is built, because VideoActivity's onCreate sets the data
        // source; 5000 ms is the length the shadow player reports for the cache file.
        SystemPart.registerMedia(DownloadUtils.getCacheFile(info.getVideoUrl()).getPath(), 5000);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Idling 6 seconds passes the 5-second length, so playback completes and onCompletion
        // reports the full watch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("  player: watched \"" + info.getTitle() + "\" to the end, closes it");
        // Closing after completion makes VideoActivity send only onClose, because completed is
        // already true.
        player.findViewById(com.vellarex.adlib.R.id.hh_video_close).performClick();
    }

    void showLandingPage(String url) {
        // commitNow attaches the fragment at once, so its web view and title view exist when the
        // next lines read them.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url_key", url);
        fragment.setArguments(args);
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        System.out.println("  landing page loads " + shadowOf(fragment.agentWeb.getWebCreator().getWebView()).getLastLoadedUrl());
        // A page title is delivered as the web view would, to show what the fragment puts in its
        // title view.
        fragment.chromeClient.onReceivedTitle(fragment.agentWeb.getWebCreator().getWebView(), "Treasure Island Adventure");
        System.out.println("  title shown: " + fragment.titleView.getText());
        fragment.finishButton.performClick();
        System.out.println("  closed by its close button: " + page.isFinishing());
    }

    /**
     * The notification id for a download: the hash code of the MD5 string of its URL.
     */
    static int notificationId(String url) {
        return DownloadUtils.md5(url).hashCode();
    }
}
