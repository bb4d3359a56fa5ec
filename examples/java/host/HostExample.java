package host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.vellarex.cyxbw.sdk.ADInterface;
import com.vellarex.cyxbw.sdk.Native;
import com.vellarex.cyxbw.sdk.WXInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WeChatApp;

/**
 * The game's part, run under Robolectric: start-up as the Unity activity does it, then the calls
 * of a file (-Dcalls=FILE), each by reflection as AndroidJavaClass.CallStatic makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's activity with a FrameLayout root, and the start-up calls the game makes. */
    public static Activity startUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemPart.installChannelApk(app, "hh01", "001");
        SystemPart.mountStorage();
        SystemPart.bindFileDownloader(app);
        SystemPart.createPicassoProvider(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        startUp();
    }
}
