package thumbnail;

/**
 * Result of a ThumbnailTask: exactly one of these is called per run.
 */
public interface ThumbListener {
    /**
     * onSuccess and onFailed receive only the task; only onExists also gets the stored record.
     */
    void onSuccess(ThumbnailTask task);

    void onFailed(ThumbnailTask task);

    /**
     * The task was answered from RecordCache; existTask is the stored record.
     */
    void onExists(ThumbnailTask task, ThumbnailTask existTask);
}
