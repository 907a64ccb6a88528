package app.download.task;

/**
 * Events of the game download queue (app.game.install.DownloadManager), each keyed by the download
 * URL and delivered on the main thread. Every method has an empty default, so a listener overrides
 * only the events it shows.
 */
public interface DownloadCallback {

    /** Queued, or reset to not downloaded (progress 0). */
    default void onWait(String url) {}

    /** Started or resumed. */
    default void onStart(String url) {}

    /**
     * Also sent just before onError, since a failed task is left paused.
     */
    default void onPause(String url) {}

    /** total: the file length in bytes; progress: the fraction done, 0 to 1. */
    default void onProgress(String url, long total, float progress) {}

    default void onComplete(String url, String filePath) {}

    /**
     * message is the exception's message and may be null.
     */
    default void onError(String url, String message) {}

    /** A finished file was handed to the installer. */
    default void onOpen(String url, String filePath) {}

    default void onTaskAdded(String url) {}

    /**
     * Preceded by onWait, so listeners reset the item's state first.
     */
    default void onTaskRemoved(String url) {}
}
