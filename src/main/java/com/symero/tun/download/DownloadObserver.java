/*
 * Turns a download stream into EventBus posts of its DownloadInfo, with the status set to
 * "download", "over", "error" or "pause". Each callback is also forwarded to an optional wrapped
 * observer. The observer doubles as the Disposable handed to that observer, passing dispose
 * through to the upstream subscription.
 */
package com.symero.tun.download;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class DownloadObserver implements Observer<DownloadInfo>, Disposable {

    /**
     * Last info received; it stays null until the first onNext, and then no error or completion
     * status is posted.
     */
    public DownloadInfo downloadInfo;

    private Observer<DownloadInfo> downStream;

    /**
     * Set only in onSubscribe; dispose and isDisposed throw NullPointerException before that.
     */
    public Disposable d;

    /**
     * Time of the last post. Items at 0, 100 and 500 ms after a post give posts only at 0 and 500,
     * since each needs a gap over 400 ms.
     */
    private Long lastClickTime = 0L;

    public DownloadObserver() {

    }

    public DownloadObserver(Observer<? super DownloadInfo> downStream) {
        this.downStream = (Observer<DownloadInfo>) downStream;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.d = d;
        // The downstream disposes the download through this observer.
        if (downStream != null) {
            downStream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(DownloadInfo value) {
        downloadInfo = value;
        Long nowTime = System.currentTimeMillis();
        //距上次通知超过间隔才发送
        if (nowTime - lastClickTime > 400) {
            lastClickTime = nowTime;
            downloadInfo.setDownloadStatus("download");
            EventBus.getDefault().post(downloadInfo);
        }
        if (downStream != null) {
            downStream.onNext(value);
        }
    }

    @Override
    public void onError(Throwable e) {
        try {
            if (downloadInfo == null) {
            } else if (DownloadManager.getInstance().getDownloadUrl(downloadInfo.getUrl())) {
                Log.d("mantn", "download error,e->" + e.getMessage());
                DownloadManager.getInstance().pauseDownload(downloadInfo.getUrl());
                downloadInfo.setDownloadStatus("error");
                downloadInfo.setErrorInfo(e.getMessage());
                EventBus.getDefault().post(downloadInfo);
            } else if (!downloadInfo.getDownloadStatus().equals("cancel")) {
                downloadInfo.setDownloadStatus("pause");
                EventBus.getDefault().post(downloadInfo);
            }
        } finally {
            if (downStream != null) {
                downStream.onError(e);
            }
        }
    }

    @Override
    public void onComplete() {
        if (downloadInfo != null) {
            downloadInfo.setDownloadStatus("over");
            EventBus.getDefault().post(downloadInfo);
        }
        if (downStream != null) {
            downStream.onComplete();
        }
    }

    @Override
    public void dispose() {
        d.dispose();
    }

    @Override
    public boolean isDisposed() {
        return d.isDisposed();
    }

}
