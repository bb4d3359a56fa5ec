/*
 * Ad formats, each carrying a fixed integer code.
 */
package app.ads.model;

public enum AdType {

    ADTYPE_VIDEO(1),

    ADTYPE_NEWSFEED(2),

    ADTYPE_SPLASH(3),

    ADTYPE_BANNER(3);

    final public int code;

    AdType(int code) {
        this.code = code;
    }
}
