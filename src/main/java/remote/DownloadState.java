/*
 * Immutable value holder for one download's id, file path, status and progress.
 */
package remote;

public class DownloadState {
    private String path;
    private long downloadId;
    private int status;
    private float progress;

    public DownloadState(long id, String path, int status, float progress) {
        this.downloadId = id;
        this.path = path;
        this.status = status;
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public float getProgress() {
        return progress;
    }

    public String getPath() {
        return path;
    }
}
