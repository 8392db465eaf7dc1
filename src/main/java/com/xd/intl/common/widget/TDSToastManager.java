/*
 * The SDK's one loading indicator: a spinner over the activity until dismiss().
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.xd.intl.common.utils.ActivityUtils;

public class TDSToastManager {
    private static final TDSToastManager instance = new TDSToastManager();
    private Dialog loadingDialog;

    public static TDSToastManager instance() {
        return instance;
    }

    public void showLoading(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Rx chains show it from the thread they are subscribed on; a dialog needs the main one.
            new Handler(Looper.getMainLooper()).post(() -> showLoading(activity));
            return;
        }
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        dismiss();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        loadingDialog = dialog;
    }

    public void dismiss() {
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
                // the activity is already gone
            }
        }
    }
}
