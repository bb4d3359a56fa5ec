/*
 * Shared HTTP client that posts JSON to ad service endpoints, either blocking or queued. One
 * lazily built instance wraps an OkHttp client with 5 second connect and read timeouts and a
 * header-adding interceptor, so every request carries the same headers. reportStats builds one
 * flat stats record from an event, the video info and extra values. It sends that record as a
 * one-element set through postAsync and retries once on a transport failure.
 */
package app.net;

import com.brarovia.topon.AdManage;
import com.brarovia.topon.model.AdVideoInfo;
import com.brarovia.topon.network.UrlEnums;
import com.brarovia.topon.utils.AdLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.stats.model.StatsEvent;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AdHttpClient {

    public final OkHttpClient httpClient;

    /**
     * The fixed fields are written first, so entries in params with the same keys replace them,
     * and positional extras are written last. For example, two extras become p1 and p2.
     */
    public void reportStats(StatsEvent type, AdVideoInfo videoInfo, Map<String, Object> params, Object... p) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type.code);
        map.put("userId", AdManage.getInstance().getUser());
        map.put("typeName", type.name());
        map.put("errCode", type.errorCode);
        map.put("adId", videoInfo.getAdId());
        map.put("placementVersion", videoInfo.getPlacementVersion());
        map.put("adType", videoInfo.getAdType());
        map.put("clickType", videoInfo.getClickType());
        if (params != null) {
            map.putAll(params);
        }
        if (p.length > 0) {
            for (int i = 0; i < p.length; i++) {
                map.put("p" + (i + 1), p[i]);
            }
        }
        // Wrapped in a one-element set, so Gson serializes the body as a JSON array holding this
        // one object.
        Set<Map<String, Object>> payload = Collections.singleton(map);
        postAsync(UrlEnums.StatsInfo, payload, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // retry once
                postAsync(UrlEnums.StatsInfo, payload, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure of the retry ends the report here; it is only logged.
                        AdLog.w(getTag(), "333 onResponse ", e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            AdLog.i(getTag(), "2222 onResponse: " + responseBody.string());
                        }
                    }
                });
            }

            // Any HTTP response, error statuses included, arrives here and is not retried; only
            // transport failures reach onFailure.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    AdLog.i(TAG, "1111 onResponse: " + responseBody.string());
                }
            }
        });
    }


    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public AdHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    public static String getTag() {
        return TAG;
    }

    private static final String TAG = AdHttpClient.class.getName();

    /**
     * Double-checked locking: volatile makes a fully built instance visible to threads that skip
     * the lock.
     */
    public static volatile AdHttpClient instance;
    public static final Object INSTANCE_LOCK = new Object();

    public static AdHttpClient getInstance() {
        if (instance == null) synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new AdHttpClient();
            }
        }
        return instance;
    }

    public Gson gson = new Gson();

    /**
     * Returns null for a non-2xx status or a missing body, and the parsed object otherwise. I/O
     * and parse exceptions are logged and rethrown, and try-with-resources closes the response on
     * every path.
     */
    public <T> T postSync(UrlEnums url, Object requestBody, Class<T> cls) throws Exception {
        RequestBody body = RequestBody.create(gson.toJson(requestBody), JSON_MEDIA_TYPE);
        Request request = new Request.Builder()
                .url(url.getUrl())
                .post(body)
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful()) {
                if (responseBody != null) {
                    AdLog.i(getTag(), "request url " + " " + url.getUrl() + "   \nerror=" + responseBody.string());
                }
                return null;
            }
            if (responseBody != null) {
                // string() can be read only once, so the result is kept for both the log and the
                // parse.
                String string = responseBody.string();
                AdLog.i(getTag(), string);
                return gson.fromJson(string, cls);
            }
            return null;
        } catch (Exception e) {
            AdLog.w(getTag(), "err", e);
            throw e;
        }
    }

    /**
     * The callback runs on OkHttp's worker thread, not the caller's; the JSON body is logged
     * before the call is queued.
     */
    public void postAsync(UrlEnums url, Object requestBody, Callback callback) {
        String json = gson.toJson(requestBody);
        AdLog.i(getTag(), "postEnqueue: " + json);
        RequestBody body = RequestBody.create(json, JSON_MEDIA_TYPE);
        Request request = new Request.Builder()
                .url(url.getUrl())
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(callback);
    }
}
