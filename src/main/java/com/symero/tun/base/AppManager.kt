package com.symero.tun.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack

/**
 * Description:应用程序Activity管理类：用于Activity管理和应用程序退出(中转单例模式)
 * 管理Activity：将所有Activity放在栈中,
 * 退出应用程序:遍历Activity 杀进程等...
 */
class AppManager private constructor() {
    companion object {
        private var instance: AppManager? = null

        /**
         * 获取应用程序管理器实例
         * @return
         */
        @JvmStatic
        fun getAppManager(): AppManager {
                // Created on first access and then reused.
                if (instance == null) {
                    instance = AppManager()
                }
                return instance!!
            }

        /**
         * 将Activity堆栈开放出来用于其他地方扩展
         * @return
         */
        /**
         * 将Activity堆栈开放出来用于其他地方扩展
         * @param activityStack
         */
        var activityStack = Stack<Activity>()
    }



    /**
     * 添加Activity到堆栈
     * @param activity
     */
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * 获取当前Activity(堆栈中最后一个压入的)
     * @return
     */
    fun currentActivity(): Activity? {
        // null when no screen is open, e.g. a second expired-token answer after logout closed them all
        return activityStack.lastOrNull()
    }

    /**
     * 结束当前Activity(堆栈中最后一个压入的)
     */
    fun finishActivity() {
        finishActivity(activityStack.lastElement())
    }

    /**
     * 获取栈顶堆中最后的Activity
     * @param cls
     * @return
     */
    fun isEmptyLastActivity(cls: Class<*>) = activityStack.lastElement().javaClass == cls


    /**
     * 结束指定的Activity
     * @param activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // Removed from the stack before finish so it is no longer tracked.
            activityStack.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     * @param cls
     */
    fun finishActivity(cls: Class<*>) {
        // iterate over a copy, finishActivity removes from the stack
        for (activity in activityStack.toList()) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    /**
     * 结束所有Activity 除开为传递的所有activity 可以传递多个
     */
    fun finishAllActivity(vararg excludeActivity: Class<out Activity>) {
        val stackTmp = excludeActivity.toHashSet()
        val size = activityStack.size
        with(activityStack.iterator()) {
            // The count is taken before looping and removal goes through the iterator, so finished
            // activities leave the stack without breaking the walk.
            for (i in 0 until size) {
                val activity = next()
                // Only the exact runtime class is kept; subclasses of an excluded class are still
                // finished.
                if (!stackTmp.contains(activity.javaClass)) {
                    activity.finish()
                    remove()
                }
            }
        }
    }

    /**
     * 结束所有Activity 除开cls类的所有activity
     */
    fun finishAllActivityExceptActivity(cls: Class<*>) {
        val stackTmp = Stack<Activity>()
        val index = activityStack.size
        for (i in 0 until index) {
            val activity = activityStack[i]
            if (activity != null) {
                if (activity.javaClass == cls) {
                    stackTmp.push(activity)
                } else {
                    activity.finish()
                }
            }
        }
        // The finished activities leave the stack, even when no activity of cls was found.
        activityStack = stackTmp

    }

    /**
     * 退出应用程序并杀死进程
     * @param context
     */
    fun AppExit(context: Context) {
        // Any exception from these steps is ignored, and the steps after it are skipped.
        try {
            finishAllActivity()
            val activityMgr = context
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityMgr.restartPackage(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
        }

    }
}
