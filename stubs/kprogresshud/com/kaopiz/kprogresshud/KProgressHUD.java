/*
 * Stand-in for the KProgressHUD library (not served by any registry): a modal progress dialog, an
 * android.app.Dialog holding a spinning ProgressBar, shown while a request runs.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final ProgressBar progressBar;

    private KProgressHUD(Context context) {
        progressBar = new ProgressBar(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(pad, pad, pad, pad);
        progressBar.setBackgroundColor(Color.argb(0xb0, 0, 0, 0));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        // SPIN_INDETERMINATE, the only style: a spinner without a known end.
        progressBar.setIndeterminate(true);
        return this;
    }

    /** Cancellable (the default) lets the back key close the dialog. */
    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
