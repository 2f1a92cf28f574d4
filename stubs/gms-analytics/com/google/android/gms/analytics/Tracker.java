/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics); the app
 * sends nothing through it.
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }
}
