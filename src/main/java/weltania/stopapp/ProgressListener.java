package weltania.stopapp;

/**
 * Receives progress updates as a plain int.
 */
public interface ProgressListener {

    /**
     * @param progress 进度
     */
    void onProgress(int progress);
}
