/*
 * A shared one-argument Kotlin function that dismisses the DialogInterface passed to it and
 * returns Unit.
 */
package com.branenex.documentscanner.ui.main;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DismissDialogAction extends Lambda implements Function1 {
    public static final DismissDialogAction INSTANCE = new DismissDialogAction();

    DismissDialogAction() {
        super(1);
    }

    public final void dismissDialog(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.dismiss();
    }

    @Override
    public Object invoke(Object dialog) {
        // The cast throws ClassCastException if the argument is not a DialogInterface.
        this.dismissDialog((DialogInterface) dialog);
        return Unit.INSTANCE;
    }
}
