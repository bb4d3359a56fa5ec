package app.stats.model;

public enum StatsEvent {
    StatsRequest(1), // 广告请求 request

    StatsView(2), // 广告展示 impression

    StatsClick(3), // 广告点击 click

    StatsClose(4), // 广告关闭 close

    StatsFinish(5), // 广告播放完成

    StatsReward(6); // 广告达成奖励条件

    StatsEvent(int code) {
        this.code = code;
    }

    public final int code;
    /**
     * Mutable on a shared constant, so a value set here is seen everywhere.
     */
    public int errorCode;
}
