/*
 * Downloads files over HTTP into the app's external "games" directory, resuming from bytes already
 * on disk and reporting progress as DownloadInfo items. A download call builds a DownloadInfo,
 * probing the length with a blocking request. getRealFileName then sets its progress from the
 * existing file, and DownloadSubscribe registers an OkHttp Call in downCalls, streams the body to
 * disk and emits after each chunk. The shared downCalls map is the record of running transfers:
 * the filter steps skip URLs already in it, and pause and cancel cancel and remove entries.
 * DownloadObserver reads it to tell a pause from an error.
 */
package com.symero.tun.download;

import android.content.Context;
import android.util.Log;

import com.symero.tun.App;
import com.symero.tun.common.utils.LogUtils;
import com.symero.tun.common.utils.TrafficMonitor;
import com.symero.tun.event.CancelDownloadEvent;
import com.symero.tun.model.GameListData;
import com.symero.tun.utils.VersionUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {

    /**
     * Base directory for every file this class reads, writes or deletes; it is resolved once, when
     * the class is first loaded.
     */
    public final static String FILE_PATH = App.app.getDeviceContext().getExternalFilesDir("games").getPath();

    private static final AtomicReference<DownloadManager> INSTANCE = new AtomicReference<>();

    /**
     * Keyed by URL. A URL is present only from the start of its transfer until completion, pause
     * or error handling. Presence both blocks duplicate downloads and tells
     * DownloadObserver.onError what happened. The io threads and the main thread change it at once.
     */
    private ConcurrentHashMap<String, Call> downCalls;

    private OkHttpClient mClient;

    /**
     * Lock-free lazy singleton: a thread that loses the compareAndSet race drops its own instance
     * and loops to read the winner, so callers all get the same object.
     */
    public static DownloadManager getInstance() {
        for (; ; ) {
            DownloadManager instance = INSTANCE.get();
            if (instance != null) {
                return instance;
            }
            instance = new DownloadManager();
            if (INSTANCE.compareAndSet(null, instance)) {
                return instance;
            }
        }
    }

    private DownloadManager() {
        downCalls = new ConcurrentHashMap<>();
        mClient = new OkHttpClient.Builder().build();
    }

    /**
     * Exposes the live map itself, so a caller's changes affect which URLs the filters treat as
     * running.
     */
    public ConcurrentHashMap<String, Call> getDownCalls() {
        return downCalls;
    }

    /**
     * 判断是否下载
     */
    public boolean getDownloadUrl(String url) {
        // 如果此任务已经存在
        return url != null && downCalls.containsKey(url);
    }

    public void download(String url, DownloadObserver observer) {
        // The chain, including the blocking length probe, runs on an io thread, and the observer's
        // callbacks arrive on the main thread.
        download(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * A URL already in downCalls is filtered out, so the returned Observable completes without
     * emitting anything. Otherwise it emits the prepared DownloadInfo and then progress from
     * DownloadSubscribe.
     */
    public Observable<DownloadInfo> download(String url) {
        return Observable.just(url)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        // 如果此任务不存在
                        return !downCalls.containsKey(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(String url) {
                        return Observable.just(createDownInfo(url));
                    }
                }).map(new Function<Object, DownloadInfo>() {
                    @Override
                    public DownloadInfo apply(Object downloadInfo) {
                        return getRealFileName((DownloadInfo) downloadInfo);
                    }
                })
                .flatMap(new Function<DownloadInfo, ObservableSource<DownloadInfo>>() {
                    @Override
                    public ObservableSource<DownloadInfo> apply(DownloadInfo downloadInfo) {
                        return Observable.create(new DownloadSubscribe(downloadInfo));
                    }
                });
    }

    public void download(GameListData item, DownloadObserver observer) {
        // requireNonNull runs on the caller's thread, so a missing download URL throws
        // NullPointerException here, before any scheduling. Unlike download(String), this path
        // also records the package name.
        Observable.just(Objects.requireNonNull(item.getUpdate().getGameDownload1()))
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        return !downCalls.containsKey(s);
                    }
                }).flatMap(new Function<String, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(String url) {

                        return Observable.just(createDownInfo(item));
                    }
                }).map(new Function<Object, DownloadInfo>() {
                    @Override
                    public DownloadInfo apply(Object downloadInfo) {
                        return getRealFileName((DownloadInfo) downloadInfo);
                    }
                })
                .flatMap(new Function<DownloadInfo, ObservableSource<DownloadInfo>>() {
                    @Override
                    public ObservableSource<DownloadInfo> apply(DownloadInfo downloadInfo) {
                        return Observable.create(new DownloadSubscribe(downloadInfo));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    //暂停下载
    public void pauseDownload(String url) {
        // Cancelling makes the blocked execute or read on the io thread fail. The URL is also
        // removed so that DownloadObserver.onError sees it as unregistered and reports a pause,
        // not an error.
        Call call = downCalls.get(url);
        if (call != null) {
            call.cancel();  //取消
        }
        downCalls.remove(url);
    }

    //暂停所有下载
    public void pauseDownloadALL() {
        // Same as pauseDownload for every registered transfer at once.
        for (Call call : downCalls.values()) {
            call.cancel();
        }
        downCalls.clear();
    }

    //取消下载
    public void cancelDownload(DownloadInfo item, String downloadUrl, Context context) {
        // The short sleep gives the cancelled transfer time to stop writing before its file is
        // deleted. The "cancel" status keeps DownloadObserver.onError from turning it into a
        // pause. If the sleep is interrupted, nothing is deleted or posted; the failure is only
        // logged.
        pauseDownload(item.getUrl());
        try {
            Thread.sleep(20);
            item.setDownloadStatus("cancel");
            deleteFile(item.getFileName());
            VersionUtil.INSTANCE.deleteCache(context, downloadUrl);
            EventBus.getDefault().post(new CancelDownloadEvent(downloadUrl));
        } catch (InterruptedException e) {
            LogUtils.d("mantn", "cancel and delete download failed, e-> " + Arrays.toString(e.getStackTrace()));
        }

    }

    private DownloadInfo createDownInfo(String url) {
        DownloadInfo downloadInfo = new DownloadInfo(url);
        downloadInfo.setTotal(getContentLength(url));
        String name = url.substring(url.lastIndexOf("/"));
        downloadInfo.setFileName(name);
        return downloadInfo;
    }

    private DownloadInfo createDownInfo(GameListData item) {
        DownloadInfo downloadInfo = new DownloadInfo(item.getUpdate().getGameDownload1());
        downloadInfo.setPackageName(item.getPkgname());
        downloadInfo.setTotal(getContentLength(item.getUpdate().getGameDownload1()));
        String name = Objects.requireNonNull(item.getUpdate().getGameDownload1()).substring(item.getUpdate().getGameDownload1().lastIndexOf("/"));
        downloadInfo.setFileName(name);
        return downloadInfo;
    }

    /**
     * Builds state from a known size without any request; Long.valueOf throws
     * NumberFormatException for a non-numeric size. The status becomes "over" only when a file
     * with the extension swapped to zip exists, e.g. "/game.apk" checks "game.zip"; otherwise the
     * status is left unset.
     */
    public DownloadInfo createDownInfo(String url, String size) {
        DownloadInfo downloadInfo = new DownloadInfo(url);
        downloadInfo.setTotal(Long.valueOf(size));
        String name = url.substring(url.lastIndexOf("/"));
        downloadInfo.setFileName(name);
        File apkFile = new File(FILE_PATH, name.replace(name.substring(name.lastIndexOf(".") + 1), "zip"));
        if (apkFile.exists()) {
            downloadInfo.setDownloadStatus("over");
        }
        return downloadInfo;
    }


    /**
     * mkdir creates only the last directory level. With no local file, the info is returned
     * unchanged. With an unknown total of -1, any existing file counts as "over". For example,
     * 3000 bytes on disk against a total of 5000 gives "pause" with progress 3000.
     */
    public DownloadInfo getFileLength(DownloadInfo downloadInfo) {
        String fileName = downloadInfo.getFileName();
        File dir = new File(FILE_PATH);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File apkFile = new File(FILE_PATH, fileName);
        long downloadLength = 0;
        if (apkFile.exists()) {
            // 本地大小
            downloadLength = apkFile.length();
            if (downloadLength >= downloadInfo.getTotal()) {
                downloadInfo.setDownloadStatus("over");
            } else {
                downloadInfo.setDownloadStatus("pause");
            }
            downloadInfo.setProgress(downloadLength);
        }
        return downloadInfo;
    }

    /**
     * Setting progress to the bytes already on disk is what makes DownloadSubscribe request only
     * the rest. getName drops the leading slash that createDownInfo left, e.g. "/game.apk" becomes
     * "game.apk".
     */
    private DownloadInfo getRealFileName(DownloadInfo downloadInfo) {
        String fileName = downloadInfo.getFileName();
        long downloadLength = 0, contentLength = downloadInfo.getTotal();
        File dir = new File(FILE_PATH);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File file = new File(FILE_PATH, fileName);
        if (file.exists()) {
            downloadLength = file.length();
        }
        downloadInfo.setProgress(downloadLength);
        downloadInfo.setFileName(file.getName());
        return downloadInfo;
    }

    /**
     * Runs a full GET synchronously just to read the body length. OkHttp reports -1 when the
     * length is unknown; a length of 0, a failed status or an IOException also yield -1.
     */
    private long getContentLength(String downloadUrl) {
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = mClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength == 0 ? -1 : contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Looks the name up under FILE_PATH. It gives false when the file is missing or is a
     * directory, and true unless the delete call throws SecurityException.
     */
    private static boolean deleteFile(String filePathName) {
        boolean result;
        SecurityManager checker = new SecurityManager();
        File file = new File(DownloadManager.FILE_PATH, filePathName);
        if (file.exists()) {
            checker.checkDelete(file.toString());
            if (file.isFile()) {
                try {
                    file.delete();
                    result = true;
                } catch (SecurityException e) {
                    Log.d("mantn", "delete failed se -> " + Arrays.toString(e.getStackTrace()));
                    result = false;
                }
            } else{
                result = false;
                Log.d("mantn", "delete failed, file is not file");
            }
        } else {
            result = false;
            Log.d("mantn", "delete failed, file is not exists");
        }
        return result;
    }

    /**
     * Runs one transfer for one DownloadInfo when subscribed; the same info object is mutated and
     * re-emitted after each chunk.
     */
    private class DownloadSubscribe implements ObservableOnSubscribe<DownloadInfo> {
        private DownloadInfo downloadInfo;

        DownloadSubscribe(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void subscribe(ObservableEmitter<DownloadInfo> e) throws Exception {
            String url = downloadInfo.getUrl();
            long downloadLength = downloadInfo.getProgress();  //已经下载好的
            long contentLength = downloadInfo.getTotal();   //文件的总长度

            // Emitted before any network work so the observer has an info to report on even if the
            // request then fails.
            e.onNext(downloadInfo);

            // Asks for the bytes after those on disk, e.g. progress 1000 with total 5000 sends
            // "bytes=1000-5000".
            Request request = new Request.Builder()
                    //确定下载的范围,添加此头,则服务器就可以跳过已经下载好的部分
                    .addHeader("RANGE", "bytes=" + downloadLength + "-" + contentLength)
                    .url(url)
                    .build();
            Call call = mClient.newCall(request);

            // With three or more calls already registered, the task is only marked pending. It is
            // neither registered nor executed, and it emits no onComplete or onError. The same
            // holds for a URL that another transfer registered after both passed the filter.
            synchronized (downCalls) {
                // Holding the lock on downCalls makes the size check and the registration one step
                // relative to other transfers; cancels and removals from other threads do not take
                // this lock.
                downloadInfo.pendingTag = downCalls.size() > 2;
                if (downloadInfo.pendingTag || downCalls.putIfAbsent(url, call) != null) { //把这个添加到call里,方便取消
                    return;
                }
            }

            // Any exception from here on reaches DownloadObserver.onError while the URL is still
            // registered, which is how it tells a real failure from a pause.
            Response response = call.execute();
            // Only a 206 continues the bytes on disk. A 416 says they already reach the end, a 200
            // (the range ignored) brings the whole file again, and any other answer is an error;
            // no error page is written.
            if (response.code() == 416) {
                response.close();
                // The URL is released before completing, so a later download of it is not filtered
                // out.
                downCalls.remove(url);
                e.onComplete();
                return;
            }
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("download failed: HTTP " + response.code());
            }
            if (response.code() != 206) {
                downloadLength = 0;
            }
            // The name was set by getRealFileName, so this is the same file whose length gave the
            // resume offset.
            File file = new File(FILE_PATH, downloadInfo.getFileName());
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                is = response.body().byteStream();

                // 以追加模式打开,接着已有文件的末尾继续写入 (a whole file replaces it)
                fileOutputStream = new FileOutputStream(file, downloadLength > 0);

                byte[] buffer = new byte[2048];//缓冲数组2kB

                int length;
                //用于显示下载速度
                int downloadCount = 0;
                // Speed is the bytes since this transfer started divided by the whole seconds from
                // the start to the previous refresh (or by 1 on the first refresh). It is
                // refreshed once at least two whole seconds have passed since the last one.
                long startLength = downloadLength;
                long startTime = System.currentTimeMillis();
                long endTime = System.currentTimeMillis();
                while ((length = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                    downloadLength += length;
                    downloadInfo.setProgress(downloadLength);
                    downloadCount = (int) (endTime - startTime) / 1000;
                    if ((int) (System.currentTimeMillis() - endTime) / 1000 > 1) {
                        endTime = System.currentTimeMillis();
                        long downloadSpeed = (downloadLength - startLength) / (downloadCount == 0 ? 1 : downloadCount);
                        downloadInfo.setSpeed(TrafficMonitor.INSTANCE.formatTraffic(downloadSpeed));
                    }

                    // One emission per buffer read of at most 2 KB; DownloadObserver throttles
                    // what it posts.
                    e.onNext(downloadInfo);
                }
                fileOutputStream.flush();

                // Skipped when reading fails, for example after a cancel, leaving the URL for
                // pauseDownload or DownloadObserver.onError to remove.
                downCalls.remove(url);
            } finally {
                // Both streams are closed on success and on failure.
                DownloadIO.closeAll(is, fileOutputStream);
            }
            e.onComplete();  //完成
        }
    }

}
