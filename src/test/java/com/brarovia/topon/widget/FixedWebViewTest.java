/*
 * Checks that getCompatContext hands back an Activity as the very same object, and that all four
 * FixedWebView constructors can be built with that activity.
 */
package com.brarovia.topon.widget;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class FixedWebViewTest {

    @Test
    public void everyConstructorKeepsTheContextFromM() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // assertSame requires the identical instance, not a wrapper around it.
        assertSame(activity, FixedWebView.getCompatContext(activity));
        new FixedWebView(activity);
        new FixedWebView(activity, null);
        new FixedWebView(activity, null, 0);
        new FixedWebView(activity, null, 0, false);
    }
}
