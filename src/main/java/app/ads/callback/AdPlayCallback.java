/*
 * Callbacks for one ad video's lifecycle: start, progress, error, final result, end and close.
 */
package app.ads.callback;

public interface AdPlayCallback {

    void onVideoStart();

    void onProgress(int progress);

    void onError(int code, String error);

    void onResult(boolean played, int playSeconds, String playRate);

    void onVideoEnd();

    void onClose();

}
