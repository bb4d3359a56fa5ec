/*
 * Provides a subclass of the com.tencent.smtt WebView whose every constructor passes its context
 * through getCompatContext before handing it to the superclass. On other API levels the context
 * passes through unchanged.
 */
package com.brarovia.topon.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class FixedWebView extends WebView {
    // On API 21-22 the WebView is built on a context with a fresh Configuration
    public static Context getCompatContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

    public FixedWebView(Context context) {
        // The wrap happens inside the super argument because super must be the first statement, so
        // no constructor can prepare the context beforehand.
        super(getCompatContext(context));
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(getCompatContext(context), attrs);
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getCompatContext(context), attrs, defStyle);
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(getCompatContext(context), attrs, defStyle, privateBrowsing);
    }
}
