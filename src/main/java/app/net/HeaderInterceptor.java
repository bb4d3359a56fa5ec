/*
 * Interceptor that adds device store values and ad hub credentials to each outgoing request's
 * headers, then forwards the rebuilt request down the chain.
 */
package app.net;

import com.brarovia.topon.AdManage;
import com.brarovia.topon.utils.AdLog;
import com.brarovia.topon.utils.DeviceUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    public final static String TAG = HeaderInterceptor.class.getName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Headers.Builder header = request.headers().newBuilder();
        Map<String, String> headerMap = DeviceUtils.getStoreMap();
        AdLog.i(TAG, "request url=" + request.url() + "  \nheaders=" + headerMap);
        for (String key : headerMap.keySet()) {
            Object value = headerMap.get(key);
            // Entries with a null key or value are skipped. The others are added with add, which
            // appends, so existing headers of the same name stay alongside them.
            if (key != null && value != null) {
                header.add(key, "" + value);
            }
        }
        header.add("adHubId", AdManage.getInstance().getAdhubId());
        header.add("adHubSecret", AdManage.getInstance().getAdHubSecret());
        String user = AdManage.getInstance().getUser();
        // userId is sent only when a user is set, while the two hub headers are added on every
        // request.
        if (user != null) header.add("userId", user);
        Request authorised = request.newBuilder().headers(header.build()).build();
        return chain.proceed(authorised);
    }
}
