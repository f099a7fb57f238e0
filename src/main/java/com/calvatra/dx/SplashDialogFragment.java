/*
 * Shows a full-screen dialog that cannot be cancelled and contains only a solid-colored view, and
 * closes it on request. onCreateDialog builds the dialog, and dismissDialog closes it only while
 * it is showing.
 */
package com.calvatra.dx;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * 启动界面：全屏纯色占位，登录后关闭
 */
public class SplashDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCancelable(false) stops back presses and outside taps from closing the splash, so
        // dismissDialog is the only way to remove it.
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View splash = new View(getActivity());
        splash.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
        dialog.setContentView(splash);
        return dialog;
    }

    public void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            // dismissAllowingStateLoss still works after the host activity has saved its state,
            // where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }
}
