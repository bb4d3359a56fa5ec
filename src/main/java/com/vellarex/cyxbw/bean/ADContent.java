/*
 * Pairs an ad's display container with its ad result object and records when the pair was created,
 * so a holder can measure how long it has waited. Both payloads can be replaced through setters,
 * but the timestamp is fixed at construction.
 */
package com.vellarex.cyxbw.bean;

import android.view.ViewGroup;

/**
 * 广告播放容器
 * 泛型T是具体的广告View的容器
 * 泛型R是具体的广告实体类
 * 可以添加额外的信息，例如:用户的余额等
 */
public class ADContent<T extends ViewGroup, R> {
    //展示的广告界面
    private T viewGroup;
    //获取到的广告实体类
    private R adResult;
    //自身被创建的时间，用于超时的检测
    private long createTime;

    public ADContent(T viewGroup, R adResult) {
        // Stamped once here in wall-clock milliseconds; the setters below never refresh it, so
        // replacing the view or result keeps the original age.
        this.createTime = System.currentTimeMillis();
        this.viewGroup = viewGroup;
        this.adResult = adResult;
    }

    public long getCreateTime() {
        return createTime;
    }

    public T getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(T viewGroup) {
        this.viewGroup = viewGroup;
    }

    public R getAdResult() {
        return adResult;
    }

    public void setAdResult(R adResult) {
        this.adResult = adResult;
    }

}
