package com.quaratia.rxandroidextensions.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Result of an activity started for result: its result code and returned data.
 */
public class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public boolean isOk() {
        return resultCode == Activity.RESULT_OK;
    }
}
