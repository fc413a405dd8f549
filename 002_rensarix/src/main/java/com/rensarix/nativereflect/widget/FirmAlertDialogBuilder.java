/*
 * An AlertDialog.Builder whose dialogs cannot be dismissed with the back key or a tap outside, so
 * only the dialog's own buttons or code can close them.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class FirmAlertDialogBuilder extends AlertDialog.Builder {

    public FirmAlertDialogBuilder(Context context) {
        // A theme of 0 lets AlertDialog pick its default theme.
        this(context, 0);
    }

    public FirmAlertDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public AlertDialog create() {
        AlertDialog alertDialog = super.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
}
