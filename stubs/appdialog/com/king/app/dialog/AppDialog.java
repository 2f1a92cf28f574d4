/*
 * Stand-in for AppUpdater's AppDialog (com.github.jenly1314.AppUpdater:app-dialog): the served
 * one is an enum, so Kotlin can't call its methods as statics. Shows one Dialog at a time with
 * the given view.
 */
package com.king.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public final class AppDialog {

    private static Dialog dialog;

    private AppDialog() {
    }

    /** Replaces any dialog shown before; widthRatio is the share of the screen width. */
    public static void showDialog(Context context, View contentView, float widthRatio, boolean isCancel) {
        dismissDialog();
        if (contentView.getParent() instanceof ViewGroup) ((ViewGroup) contentView.getParent()).removeView(contentView);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCancelable(isCancel);
        dialog.setCanceledOnTouchOutside(isCancel);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
            window.setAttributes(params);
        }
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
