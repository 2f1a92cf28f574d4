package com.symero.tun.download;

/**
 * State of one download: where it comes from, the file it goes to, how far it got and its status
 * ("download", "pause", "over", "error" or "cancel"). DownloadObserver posts it on EventBus.
 */
public class DownloadInfo {
    private final String url;
    private long total;
    private long progress;
    private String fileName;
    private String packageName;
    private String downloadStatus;
    private String speed = "";
    private String errorInfo;
    /** Waiting for one of the running downloads to end. */
    public boolean pendingTag;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
