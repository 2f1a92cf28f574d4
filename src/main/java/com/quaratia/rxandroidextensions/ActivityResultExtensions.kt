package com.quaratia.rxandroidextensions

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quaratia.rxandroidextensions.activity.ActivityResult
import com.quaratia.rxandroidextensions.activity.PermissionResult
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

private val nextRequest = AtomicInteger(1)

/**
 * Launches the contract on subscription through the activity's result registry and emits its one
 * result. Call on the main thread.
 */
private fun <I, O> FragmentActivity.rxLaunch(contract: ActivityResultContract<I, O>, input: I): Observable<O> {
    val registry = activityResultRegistry
    return Observable.create { emitter ->
        val key = "com.quaratia.rxandroidextensions#" + nextRequest.getAndIncrement()
        var launcher: ActivityResultLauncher<I>? = null
        launcher = registry.register(key, contract) { output ->
            launcher?.unregister()
            emitter.onNext(output)
            emitter.onComplete()
        }
        emitter.setCancellable { launcher.unregister() }
        launcher.launch(input)
    }
}

fun FragmentActivity.rxStartActivityForResult(intent: Intent): Observable<ActivityResult> {
    return rxLaunch(ActivityResultContracts.StartActivityForResult(), intent)
        .map { ActivityResult(it.resultCode, it.data) }
}

fun Fragment.rxStartActivityForResult(intent: Intent): Observable<ActivityResult> {
    return requireActivity().rxStartActivityForResult(intent)
}

/**
 * Asks for the permissions (the system prompt) and emits which of them were granted.
 */
fun FragmentActivity.rxRequestPermissions(permissions: Array<String>): Observable<PermissionResult> {
    val requestCode = nextRequest.getAndIncrement()
    return rxLaunch(ActivityResultContracts.RequestMultiplePermissions(), permissions)
        .map { granted ->
            PermissionResult(requestCode, permissions, IntArray(permissions.size) {
                if (granted[permissions[it]] == true) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            })
        }
}

/**
 * From Android 8: opens the "install unknown apps" setting of this app when it may not install
 * packages yet, and emits whether it may once the user is back. Earlier versions emit true.
 */
fun FragmentActivity.rxRequestInstallPackagesPermission(): Observable<Boolean> {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()) {
        return Observable.just(true)
    }
    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
    return rxStartActivityForResult(intent).map { packageManager.canRequestPackageInstalls() }
}
