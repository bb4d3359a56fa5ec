/*
 * Plays a reward video in a SurfaceView and reports its progress to the static sCallback. onCreate
 * builds the player and sets its source to the cache file if that file exists, else to the URL,
 * then prepares asynchronously. onPrepared starts playback, and onCompletion records completed and
 * reports a full result. The close button reports a partial result only when completed is still
 * false, then closes; taps on the video report the played percent.
 */
package com.brarovia.topon.activity;

import app.ads.callback.AdPlayCallback;
import app.download.util.DownloadUtils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brarovia.topon.model.AdVideoInfo;
import com.brarovia.topon.utils.AdLog;
import com.vellarex.adlib.R;

import java.io.File;

/**
 * Plays a reward video ad, from the cache when it was downloaded, else from its URL, and reports
 * to sCallback, which the adapter sets before starting this activity.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
    public static final String TAG = VideoActivity.class.getName();

    /**
     * Static, so it must be set before the activity starts and stays set for later activities;
     * every report is skipped while it is null.
     */
    public static AdPlayCallback sCallback;

    public AdVideoInfo videoInfo;
    public MediaPlayer player;
    /**
     * Lets the close button tell a finished watch, already reported by onCompletion, from an early
     * close.
     */
    public boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_activity_video);
        videoInfo = getIntent().getParcelableExtra("videoInfo");
        SurfaceView surface = findViewById(R.id.hh_video_surface);
        surface.getHolder().addCallback(this);
        // a tap on the video is a tap on the ad
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sCallback != null) sCallback.onProgress(playedPercent());
            }
        });
        findViewById(R.id.hh_video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sCallback != null) {
                    // Early close: seconds and percent come from the current position, for example
                    // 2 seconds and "40%" at 2000 ms of a 5000 ms video.
                    if (!completed) sCallback.onResult(false, playedSeconds(), playedPercent() + "%");
                    sCallback.onClose();
                }
                finish();
            }
        });

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        File cacheFile = DownloadUtils.getCacheFile(videoInfo.getVideoUrl());
        // The cache file is looked up by the same URL the download code used, so a finished
        // download plays locally.
        String source = cacheFile.exists() ? cacheFile.getPath() : videoInfo.getVideoUrl();
        AdLog.i(TAG, "play " + source);
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            AdLog.w(TAG, "setDataSource", e);
            // A failing source is reported through onError, like a playback error.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public int playedSeconds() {
        try {
            // getCurrentPosition can throw when the player is in a bad state, and 0 is reported
            // then.
            return player.getCurrentPosition() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    public int playedPercent() {
        try {
            int duration = player.getDuration();
            // Integer percent, for example 2500 ms of 5000 ms gives 2500*100/5000 = 50; an unknown
            // or zero duration gives 0.
            return duration > 0 ? player.getCurrentPosition() * 100 / duration : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (sCallback != null) sCallback.onVideoStart();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        if (sCallback != null) {
            sCallback.onVideoEnd();
            // Seconds come from the full duration, for example 5000 ms gives 5.
            sCallback.onResult(true, mp.getDuration() / 1000, "100%");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (sCallback != null) sCallback.onError(what, "play error " + what + "," + extra);
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion after
        // it.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is created in onCreate, so it exists here and is released with the activity.
        player.release();
    }
}
