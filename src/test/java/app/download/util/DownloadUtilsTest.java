/*
 * Checks the image-loading helper under Robolectric. A small blue PNG written to the activity's
 * cache directory is loaded by file URI into an ImageView and must appear within five seconds. A
 * whitespace-only URL leaves its view empty, and a null URL still yields a non-null request object
 * that callers can chain into.
 */
package app.download.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import host.SystemPart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Test
    public void loadImageShowsTheImageAndSkipsBlankUrls() throws Exception {
        // Sets up the image provider on the application before any load is requested through the
        // helper.
        SystemPart.createPicassoProvider(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = new File(activity.getCacheDir(), "icon.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView icon = new ImageView(activity);
        DownloadUtils.loadImage("file://" + png.getPath()).into(icon);
        // Loading is asynchronous, so the test polls until a drawable is set or the 5000 ms limit
        // passes.
        assertTrue(SystemPart.runUntil(() -> icon.getDrawable() != null, 5000));

        ImageView blank = new ImageView(activity);
        DownloadUtils.loadImage("  ").into(blank);
        // Checked at once with no wait: a blank URL is expected to set nothing on the view.
        assertNull(blank.getDrawable());
        assertNotNull(DownloadUtils.loadImage(null));
    }
}
