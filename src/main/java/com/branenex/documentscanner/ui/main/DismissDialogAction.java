package com.branenex.documentscanner.ui.main;

import android.content.DialogInterface;

import g.s;
import g.y.c.l;
import g.y.d.i;
import g.y.d.j;

final class DismissDialogAction extends j implements l {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final DismissDialogAction INSTANCE = new DismissDialogAction();

    DismissDialogAction() {
        super(1);
    }

    public final void dismissDialog(DialogInterface dialog) {
        i.e(dialog, "IDialog");
        dialog.dismiss();
    }

    @Override
    public Object j(Object p1) {
        // The argument has to be a DialogInterface, or the cast throws.
        this.dismissDialog((DialogInterface) p1);
        return s.a;
    }
}
