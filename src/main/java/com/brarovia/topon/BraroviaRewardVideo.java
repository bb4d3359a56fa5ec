/*
 * Adapts a custom reward-video network to AnyThink's CustomRewardVideoAdapter. A load builds an
 * AdRequest, posts it, and on success keeps the returned AdVideoInfo. It wraps that info in a play
 * callback that forwards player events to mImpressionListener and reports stats. It then makes
 * sure the video file is cached locally before signalling onAdCacheLoaded. Readiness depends only
 * on adVideoInfo being non-null, so isAdReady can be true while the download is still running.
 * show hands the callback to VideoActivity through a static field and starts that activity with
 * the video info as an Intent extra.
 */
package com.brarovia.topon;

import app.ads.callback.AbstractAdPlayCallback;
import app.ads.callback.AdPlayCallback;
import app.ads.model.AdType;
import app.download.util.CacheWriter;
import app.download.util.DownloadUtils;
import app.net.AdHttpClient;
import app.stats.model.StatsEvent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.PermissionChecker;

import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.brarovia.topon.activity.VideoActivity;
import com.brarovia.topon.model.AdRequest;
import com.brarovia.topon.model.AdResponse;
import com.brarovia.topon.model.AdVideoInfo;
import com.brarovia.topon.model.AdVideoResponse;
import com.brarovia.topon.network.UrlEnums;
import com.brarovia.topon.utils.AdLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import okio.ByteString;

public class BraroviaRewardVideo extends CustomRewardVideoAdapter {

    public static final String TAG = BraroviaRewardVideo.class.getName();
    public AdVideoInfo adVideoInfo;
    public AdPlayCallback videoListener;
    /**
     * True only after a download completes; cleared when a download starts or fails, and left
     * unchanged when the file was already cached.
     */
    public boolean isOnline = false;
    /**
     * Starts at construction time and is reset at the end of the success branch, whether or not
     * the download has finished.
     */
    public long isAdReadyTime = System.currentTimeMillis();

    /**
     * An immutable empty map, used as the stats extras only when show is called with no ad loaded.
     */
    public Map<String, Object> extraInfo = Collections.emptyMap();

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        AdLog.i(TAG, "serverExtra=" + serverExtra + " ,localExtra=" + localExtra);
        loadRewardVideoAd(context, serverExtra, localExtra);
    }

    /**
     * The response is used directly as the return value of postSync, so the request finishes
     * before anything else here runs. Every failure path tells mLoadListener (when set) and
     * reports a StatsRequest event with its own error code: 10000 for a bad response and 10007 for
     * an exception.
     */
    private void loadRewardVideoAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        AdRequest adRequest = new AdRequest();
        adRequest.setSdkVersion("0.1.0");
        adRequest.setAppVersion(DownloadUtils.appVersion);
        adRequest.setAppPackage(DownloadUtils.appPackage);
        adRequest.setAdType(AdType.ADTYPE_VIDEO.code);
        adRequest.setUserId(AdManage.getInstance().getUser());
        adRequest.setKey("111");


        // serverExtra is copied first and localExtra second, so on a duplicate key the local value
        // replaces the server one.
        adRequest.getExtraInfo().putAll(serverExtra);
        adRequest.getExtraInfo().putAll(localExtra);
        adRequest.addExtraInfo("userId", mUserId);
        adRequest.addExtraInfo("adType", AdType.ADTYPE_VIDEO.code);
        adRequest.addExtraInfo("mUserData", mUserData);

        // The same extras map is captured for every stats report of this load, including those
        // fired later from the play callback.
        Map<String, Object> requestExtra = adRequest.getExtraInfo();
        try {
            AdVideoResponse adVideoResponse = AdHttpClient.getInstance().postSync(UrlEnums.RequestAd, adRequest, AdVideoResponse.class);
            AdLog.i(TAG, "post " + adVideoResponse);
            // The field is assigned from getData only once the response is non-null and ok. If
            // getData returns null, the field ends up null and the failure branch runs.
            if (adVideoResponse != null && adVideoResponse.isOk() && (adVideoInfo = adVideoResponse.getData()) != null) {
                // StatsRequest is one shared instance, so its errorCode is set immediately before
                // each report that uses it.
                StatsEvent requestEvent = StatsEvent.StatsRequest;
                requestEvent.errorCode = AdResponse.CODE_OK;
                AdHttpClient.getInstance().reportStats(requestEvent, adVideoInfo, requestExtra);

                // Each player event first goes to mImpressionListener when one is set, and is then
                // reported as the matching stat.
                videoListener = new AbstractAdPlayCallback(adVideoInfo) {

                    @Override
                    public void onVideoStart() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayStart();
                        }
                        // markOnce keeps each named stat to one report, while the listener is
                        // still notified on every call.
                        if (markOnce("StatsView"))
                            return;
                        AdHttpClient.getInstance().reportStats(StatsEvent.StatsView, videoInfo, requestExtra);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayFailed(code + "", msg);
                        }
                        // Errors are reported every time they occur, under the request event with
                        // the player's code as errorCode.
                        StatsEvent errorEvent = StatsEvent.StatsRequest;
                        errorEvent.errorCode = code;
                        AdHttpClient.getInstance().reportStats(errorEvent, videoInfo, requestExtra, code, msg);
                    }

                    @Override
                    public void onVideoEnd() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayEnd();
                        }
                        if (markOnce("StatsFinish"))
                            return;
                        AdHttpClient.getInstance().reportStats(StatsEvent.StatsFinish, videoInfo, requestExtra);
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayClicked();
                        }
                        // Only the first onProgress call is reported, carrying that call's
                        // progress value.
                        if (markOnce("StatsClick"))
                            return;
                        AdHttpClient.getInstance().reportStats(StatsEvent.StatsClick, videoInfo, requestExtra, progress);
                    }

                    @Override
                    public void onResult(boolean isReawrd, int progress, String reason) {
                        // The reward is forwarded only when the flag is true, but the stat is
                        // reported once either way, with the flag and reason.
                        if (mImpressionListener != null && isReawrd) {
                            mImpressionListener.onReward();
                        }
                        if (markOnce("StatsReward"))
                            return;
                        AdHttpClient.getInstance().reportStats(StatsEvent.StatsReward, videoInfo, requestExtra, isReawrd, reason);
                    }

                    @Override
                    public void onClose() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdClosed();
                        }
                        // Close is reported on every call, with no markOnce check.
                        AdHttpClient.getInstance().reportStats(StatsEvent.StatsClose, videoInfo, requestExtra);
                    }
                };

                // Data-loaded fires as soon as the response is parsed, before the cache is checked
                // or any download begins.
                if (mLoadListener != null) {
                    mLoadListener.onAdDataLoaded();
                }

                // cached video file is named after the md5 of its url
                String fileName = ByteString.encodeUtf8(adVideoInfo.getVideoUrl()).md5().hex() + ".0";
                File cacheFile = new File(DownloadUtils.getVideoCacheDir(), fileName);
                // When the cached file already exists, the load completes at once, with no
                // permission check and no download; isAdReadyTime is then left unchanged.
                if (cacheFile.exists()) {
                    AdLog.i(TAG, "loadRewardVideoAd: 缓存存在 " + cacheFile);
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                    return;
                }
                // Without this permission no download starts, and the load fails.
                if(checkPermission(context)){
                    // FileDownloader.setup must run before getImpl is used.
                    FileDownloader.setup(context);
                    File videoFile = DownloadUtils.getCacheFile(adVideoInfo.getVideoUrl());
                    isOnline = false;
                    AdLog.i(TAG, "loadRewardVideoAd: videoFile=" + videoFile);
                    FileDownloader.getImpl().create(adVideoInfo.getVideoUrl())
                            .setAutoRetryTimes(2)
                            .setPath(videoFile.getPath())
                            .setCallbackProgressTimes(10)
                            .setListener(new FileDownloadSampleListener() {

                                @Override
                                public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    AdLog.i(TAG, "progress: task=" + task + "  soFarBytes=" + soFarBytes + "  totalBytes=" + totalBytes);
                                    super.progress(task, soFarBytes, totalBytes);
                                }

                                @Override
                                public void completed(BaseDownloadTask task) {
                                    AdLog.e(TAG, "completed: " + task);
                                    super.completed(task);
                                    // The url-to-path mapping is recorded before isOnline is set
                                    // and onAdCacheLoaded fires.
                                    CacheWriter.putFile(task.getUrl(), task.getPath());
                                    isOnline = true;
                                    if (mLoadListener != null) {
                                        mLoadListener.onAdCacheLoaded();
                                    }
                                }

                                @Override
                                public void error(BaseDownloadTask task, Throwable e) {
                                    AdLog.e(TAG, "error: " + task, e);
                                    super.error(task, e);
                                    isOnline = false;
                                    if (mLoadListener != null) {
                                        // A failed download reports the same 10007 code as an
                                        // exception, but sends no stats event.
                                        mLoadListener.onAdLoadError("10007", "load data err");
                                    }
                                }
                            }).start();
                } else if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("10007", "no storage permission");
                }
                isAdReadyTime = System.currentTimeMillis();
            } else {
                // A fresh AdVideoInfo carrying only the ad type gives the stats call something to
                // report on. Code 10000 covers both a null response, with the message "no data",
                // and a non-ok one, with the server's message.
                AdVideoInfo adVideoInfo = new AdVideoInfo();
                adVideoInfo.setAdType(AdType.ADTYPE_VIDEO.code);
                StatsEvent failEvent = StatsEvent.StatsRequest;
                failEvent.errorCode = 10000;
                AdHttpClient.getInstance().reportStats(failEvent, adVideoInfo, requestExtra);
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("10000", adVideoResponse == null ? "no data" : adVideoResponse.message);
                }
            }
        } catch (Exception e) {
            // Any exception from the request, the callback setup or the download start ends up
            // here. The listener is notified before the 10007 stats report, and e.getMessage()+""
            // turns a null message into the text "null".
            e.printStackTrace();
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("10007", "load data err");
            }
            AdVideoInfo adVideoInfo = new AdVideoInfo();
            adVideoInfo.setAdType(AdType.ADTYPE_VIDEO.code);
            StatsEvent exceptionEvent = StatsEvent.StatsRequest;
            exceptionEvent.errorCode = 10007;
            AdHttpClient.getInstance().reportStats(exceptionEvent, adVideoInfo, requestExtra, e.getMessage()+"");
        }
    }

    @Override
    public boolean isAdReady() {
        AdLog.i(TAG, "isAdReady: " + adVideoInfo);
        // Becomes true once a response succeeds, even while the download runs or after it failed;
        // destory resets it to false.
        return adVideoInfo != null;
    }

    private boolean checkPermission(Context context) {
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PermissionChecker.PERMISSION_GRANTED;
    }

    @Override
    public void show(Activity activity) {
        // With no ad loaded, show only logs and reports code 10008 with the empty extraInfo. No
        // listener is notified and no activity starts.
        if (adVideoInfo == null) {
            AdLog.e(TAG, "视频还没有准备好");
            AdVideoInfo adVideoInfo = new AdVideoInfo();
            adVideoInfo.setAdType(AdType.ADTYPE_VIDEO.code);
            StatsEvent notReadyEvent = StatsEvent.StatsRequest;
            notReadyEvent.errorCode = 10008;
            AdHttpClient.getInstance().reportStats(notReadyEvent, adVideoInfo, extraInfo, "视频还没有准备好");
            return;
        }
        AdLog.e(TAG, "show 视频");

        // The callback travels through a static field rather than the Intent, so a later show from
        // any instance replaces it.
        VideoActivity.sCallback = videoListener;

        Intent intent = new Intent(activity, VideoActivity.class);
        // AdVideoInfo must be Serializable or Parcelable for this putExtra overload to accept it.
        intent.putExtra("videoInfo", adVideoInfo);
        activity.startActivity(intent);
    }

    @Override
    public void destory() {
        // Only the info is cleared; videoListener and VideoActivity.sCallback keep their
        // references.
        adVideoInfo = null;
    }

    @Override
    public String getNetworkName() {
        return "adest";
    }

    @Override
    public String getNetworkPlacementId() {
        // Null until a response loads and again after destory.
        return adVideoInfo == null ? null : adVideoInfo.getAdId();
    }

    @Override
    public String getNetworkSDKVersion() {
        return "0.1.0";
    }
}
