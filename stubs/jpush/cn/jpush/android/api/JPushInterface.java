/*
 * Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush), the push service SDK: the push
 * service isn't part of this build, so these calls reach no server and do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }
}
