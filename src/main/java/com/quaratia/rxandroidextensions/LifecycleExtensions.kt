package com.quaratia.rxandroidextensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable

/**
 * Emits each of the given lifecycle events of this owner (on the main thread, from the moment of
 * subscription, starting with the events that bring a new observer up to the current state).
 * With once = true it completes after the first one; it always completes at ON_DESTROY.
 */
fun LifecycleOwner.registerLifeCycleEvent(vararg events: Lifecycle.Event, once: Boolean = true): Observable<Lifecycle.Event> {
    val lifecycle = this.lifecycle
    return Observable.create { emitter ->
        val observer = LifecycleEventObserver { _, event ->
            if (event in events) {
                emitter.onNext(event)
                if (once) {
                    emitter.onComplete()
                }
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                emitter.onComplete()
            }
        }
        emitter.setCancellable { lifecycle.removeObserver(observer) }
        lifecycle.addObserver(observer)
    }
}

/**
 * Ends this stream (and disposes its upstream) when the owner reaches ON_DESTROY.
 */
fun <T> Observable<T>.disposeOnDestroy(owner: LifecycleOwner): Observable<T> {
    return takeUntil(owner.registerLifeCycleEvent(Lifecycle.Event.ON_DESTROY))
}
