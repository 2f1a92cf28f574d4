/*
 * Stand-in for Baidu's BaiduAction (the OCPC conversion SDK), ad attribution: the service isn't
 * part of this build, so these calls report to no server and do nothing.
 */
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

public class BaiduAction {

    private BaiduAction() {
    }

    public static void setPrintLog(boolean printLog) {
    }

    public static void init(Context context, long userActionSetId, String appSecretKey) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void setPrivacyStatus(int status) {
    }

    public static void logAction(String actionType, JSONObject actionParam) {
    }
}
