/*
 * Runs one download per URL as WorkManager work and reports success only when the final
 * DownloadInfo in the stream has the status "over". start enqueues a one-time request that carries
 * the URL in its input data and uses the URL as its tag, and cancel stops all work with that tag.
 * createWork passes the download stream through a DownloadObserver before taking its last item.
 */
package com.symero.tun.download

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.symero.tun.App
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins

class DownloadWork(context: Context, params: WorkerParameters) : RxWorker(context, params) {

    companion object {
        private const val KEY_URL = "url"

        /**
         * The URL is also the tag, so cancel reaches every request started for it; plain enqueue
         * does not merge duplicates, so starting the same URL twice queues two requests.
         */
        fun start(url: String, context: Context = App.app) {
            val data = workDataOf(KEY_URL to url)
            val request = OneTimeWorkRequestBuilder<DownloadWork>()
                .setInputData(data)
                .addTag(url)
                .build()
            WorkManager.getInstance(context).enqueue(request)
        }

        fun cancel(url: String, context: Context = App.app) {
            WorkManager.getInstance(context).cancelAllWorkByTag(url)
        }
    }

    override fun createWork(): Single<Result> {
        val url = inputData.getString(KEY_URL)
        // Only the last emission counts; an empty stream makes lastOrError fail, and that or any
        // other stream error becomes Result.failure() through onErrorReturn.
        return DownloadManager.getInstance().download(url)
            .intercept()
            .lastOrError()
            .map {
                if (it.downloadStatus == "over")
                    Result.success()
                else
                    Result.failure()
            }
            .onErrorReturn {
                Result.failure()
            }
    }

    /**
     * Each subscriber is wrapped in a DownloadObserver; onAssembly lets any global RxJava assembly
     * hook see the new Observable.
     */
    private fun Observable<DownloadInfo>.intercept(): Observable<DownloadInfo> =
        RxJavaPlugins.onAssembly(ObservableDownload(this))

    @Suppress("INACCESSIBLE_TYPE")
    private class ObservableDownload(private val source: ObservableSource<DownloadInfo>) :
        Observable<DownloadInfo>() {
        override fun subscribeActual(observer: Observer<in DownloadInfo>) {
            source.subscribe(DownloadObserver(observer))
        }
    }
}
