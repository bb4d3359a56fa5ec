/*
 * Fragment hosting an in-app browser for the url passed in its arguments, with a small toolbar,
 * that records how the user interacts with it. onViewCreated builds the AgentWeb view into the
 * inflated layout, wires the toolbar buttons and listeners, and stamps createTime. The view client
 * times each page from start to finish; it stores the target page's load time in loadDuration and
 * sets otherPageLoaded when any other page finishes. Scroll and touch listeners set scrolled and
 * touched. The lifecycle callbacks forward pause, resume and destroy to AgentWeb, so they rely on
 * onViewCreated having run first.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.anythink.adsdk.R;
import com.brarovia.topon.utils.AdLog;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.util.HashMap;

public class WebPageFragment extends Fragment {
    public static final String TAG = WebPageFragment.class.getSimpleName();

    public AgentWeb agentWeb;
    public TextView titleView;
    public ImageView backButton;
    public View lineView;
    public ImageView finishButton;
    public ImageView moreButton;

    /**
     * Set by onViewCreated and the web callbacks below and not reset by them, so each flag stays
     * true once set.
     */
    public long createTime;
    public long loadDuration;
    public boolean scrolled;
    public boolean touched;
    public boolean otherPageLoaded;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createTime = System.currentTimeMillis();
        // The inflated root must be a LinearLayout or this cast throws. The web view fills it. The
        // clients passed here are fields that are already set when the fragment is built.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent((LinearLayout) view, -1, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(-1, 3)
                .setAgentWebWebSettings(new WebSettingsConfig(this))
                .setWebViewClient(webViewClient)
                .setWebChromeClient(chromeClient)
                .setPermissionInterceptor(permissionInterceptor)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(getTargetUrl());
        // Enables AgentWeb's debug configuration each time a view is created.
        AgentWebConfig.debug();

        backButton = view.findViewById(R.id.iv_back);
        lineView = view.findViewById(R.id.view_line);
        finishButton = view.findViewById(R.id.iv_finish);
        titleView = view.findViewById(R.id.toolbar_title);
        backButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        moreButton = view.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(clickListener);
        // The back button and divider start hidden; onPageStarted shows them once a page other
        // than the target starts.
        backButton.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        agentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // The scroll listener needs API 23 (M), so on older devices scrolled stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                agentWeb.getWebCreator().getWebView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        scrolled = true;
                    }
                });
            } catch (Exception ignore) {

            }
        }
        try {
            agentWeb.getWebCreator().getWebView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touched = true;
                    // Returning false leaves the touch to the web view, so recording touched does
                    // not block scrolling or clicks.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a placeholder url when there are no arguments, or when the url_key value is
     * null or empty. The url is re-read on every call, and the page callbacks compare each url
     * with it by exact string equality.
     */
    public String getTargetUrl() {
        Bundle bundle = getArguments();
        String url = "http://www.url is blank.com/";
        if (bundle != null) {
            url = bundle.getString("url_key");
            if (TextUtils.isEmpty(url)) {
                url = "http://www.url is blank.com/";
            }
        }
        return url;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must have a LinearLayout root and contain the toolbar ids looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.hh_fragment_agentweb, container, false);
    }

    @Override
    public void onDestroyView() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    public WebViewClient webViewClient = new WebViewClient() {
        // Keyed by url, so a page that starts twice keeps only its latest start time; entries are
        // never removed.
        public HashMap<String, Long> pageStartTimes = new HashMap<>();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted url:" + url + "  target:" + getTargetUrl());
            pageStartTimes.put(url, System.currentTimeMillis());
            // the back button and line are only shown once the user has left the target page
            boolean hidden = url.equals(getTargetUrl());
            backButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
            lineView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finish with no recorded start is ignored. For a start at 1000 ms and a finish at
            // 1800 ms on the target url, loadDuration becomes 800.
            if (pageStartTimes.get(url) != null) {
                long nowTime = System.currentTimeMillis();
                Long startTime = pageStartTimes.get(url);
                Log.i(TAG, " onPageFinished  url:" + url + "  used time:" + (nowTime - startTime));
                if (url.equals(getTargetUrl())) {
                    loadDuration = nowTime - startTime;
                } else {
                    otherPageLoaded = true;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // The newer API path forwards to the string overload, so both share one decision.
            return shouldOverrideUrlLoading(view, request.getUrl() + "");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("intent://")) {
                return true;
            }
            // non-http schemes are handed to other apps
            if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no app can handle the url, startActivity throws and the toast tells the
                    // user. True is returned in both cases, so the web view never loads such a url
                    // itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(),"未安装您所打开的第三方App！", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            // Urls starting with http, which covers https, load in the web view itself.
            return false;
        }
    };

    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles longer than 10 characters are cut to 10 plus an ellipsis, so a 14 character
            // title shows its first 10 characters followed by "...".
            String shownTitle = title;
            if (titleView != null) {
                if (!TextUtils.isEmpty(title)) {
                    if (title.length() > 10) {
                        shownTitle = title.substring(0, 10).concat("...");
                    }
                }
            }
            titleView.setText(shownTitle);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is only logged here.
            Log.i(TAG, "onProgressChanged:" + newProgress + "  view:" + view);
        }
    };

    public PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            Log.i(TAG,"mUrl:" + url + "  permission:" + gson.toJson(permissions) + " action:" + action);

            // Only logs the request and returns false for every permission request.
            return false;
        }
    };

    public Gson gson = new Gson();

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back steps through the web history and closes the activity only when there is no
            // page to return to; the finish button closes the activity directly.
            int id = v.getId();
            if (id == R.id.iv_back) {
                if (!agentWeb.back()) {
                    try {
                        // getActivity() is null once the fragment is detached, so the call is
                        // guarded and any failure is logged.
                        getActivity().finish();
                    } catch (Exception e) {
                        AdLog.w(TAG, "1", e);
                    }
                }
            } else if (id == R.id.iv_finish) {
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    AdLog.w(TAG, "2", e);
                }
            }
        }
    };
}
