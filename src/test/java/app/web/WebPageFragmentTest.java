/*
 * Exercises the web page fragment by attaching it, with a target URL argument, to a
 * FragmentActivity and then calling its web view client and chrome client callbacks by hand. The
 * tests cover several behaviours: the back button and divider staying hidden on the landing page
 * and appearing once a different page finishes; title shortening; touch tracking; handing non-web
 * schemes to other apps, with a toast when none can take them; cancelling on SSL errors; and
 * closing the activity from both buttons.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {
    /**
     * Passed under the argument key and expected as the first URL the web view loads; any other
     * finished URL counts as a different page.
     */
    static final String TARGET = "https://landing.example/app";

    FragmentActivity activity;
    WebPageFragment fragment;
    WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url_key", TARGET);
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's views and its web view exist
        // when the next line reads them; a plain commit would leave them unset here.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        webView = fragment.agentWeb.getWebCreator().getWebView();
    }

    @Test
    public void loadsTheTargetWithTheBarOffIt() {
        assertEquals(TARGET, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, fragment.backButton.getVisibility());
        assertEquals(View.GONE, fragment.lineView.getVisibility());

        // Robolectric's web view loads no real pages, so the page callbacks are driven by hand.
        // Starting and finishing on the target URL itself must keep the back button hidden and
        // leave otherPageLoaded false.
        fragment.webViewClient.onPageStarted(webView, TARGET, null);
        fragment.webViewClient.onPageFinished(webView, TARGET);
        assertEquals(View.GONE, fragment.backButton.getVisibility());
        // Both callbacks can run within the same millisecond, so only a non-negative duration is
        // required.
        assertTrue(fragment.loadDuration >= 0);
        assertFalse(fragment.otherPageLoaded);

        // A URL different from the target marks another page as loaded, which shows both the back
        // button and the line view.
        fragment.webViewClient.onPageStarted(webView, "https://landing.example/next", null);
        fragment.webViewClient.onPageFinished(webView, "https://landing.example/next");
        assertEquals(View.VISIBLE, fragment.backButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.lineView.getVisibility());
        assertTrue(fragment.otherPageLoaded);
    }

    @Test
    public void titleIsCutToTenCharacters() {
        fragment.chromeClient.onReceivedTitle(webView, "Lucky Treasure Hunt");
        // The title "Lucky Treasure Hunt" keeps its first 10 characters, "Lucky Trea", followed by
        // three dots. "Short" has 5 characters and is shown unchanged.
        assertEquals("Lucky Trea...", fragment.titleView.getText().toString());
        fragment.chromeClient.onReceivedTitle(webView, "Short");
        assertEquals("Short", fragment.titleView.getText().toString());
    }

    @Test
    public void touchIsRecorded() {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) is enough to set the touched flag.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(fragment.touched);
    }

    @Test
    public void otherSchemesGoToOtherApps() {
        // False lets the web view load the https link itself; true means the fragment took over
        // the URL.
        assertFalse(fragment.webViewClient.shouldOverrideUrlLoading(webView, "https://landing.example/b"));
        // An intent URL is consumed but starts no activity.
        assertTrue(fragment.webViewClient.shouldOverrideUrlLoading(webView, "intent://scan#Intent;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A custom scheme is sent out as an Intent whose data is the URL unchanged.
        assertTrue(fragment.webViewClient.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://dl/business"), started.getData());

        // no app for the scheme
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(fragment.webViewClient.shouldOverrideUrlLoading(webView, "alipays://platformapi"));
        assertEquals("未安装您所打开的第三方App！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sslErrorsCancelTheLoad() {
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // Only cancel() is overridden, so the flag shows whether the client cancelled the load.
        // The SslError argument is null.
        fragment.webViewClient.onReceivedSslError(webView, handler, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void backWithoutHistoryAndFinishCloseTheActivity() {
        // The fresh web view has no history to go back to, so the back button finishes the
        // activity instead.
        fragment.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishClosesTheActivity() {
        fragment.finishButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
