/*
 * Stand-in for AppsFlyer's AppsFlyerConversionListener (ad attribution): the served SDK needs
 * install-referrer clients that can't be had here. Nothing calls it: no attribution data arrives.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String error);
}
