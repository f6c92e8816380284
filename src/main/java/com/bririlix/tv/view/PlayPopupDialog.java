/*
 * A plain Dialog plus release(). release clears the show, cancel and dismiss listeners before
 * dismissing, so the dismiss listener does not run for that dismissal.
 */
package com.bririlix.tv.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The favourites' play popup. release() lets go of it when its activity ends: the listeners that
 * hold the activity are dropped and a showing popup is dismissed.
 */
public class PlayPopupDialog extends Dialog {

    public PlayPopupDialog(Context context) {
        super(context);
    }

    public void release() {
        setOnShowListener(null);
        setOnCancelListener(null);
        setOnDismissListener(null);
        if (isShowing()) {
            dismiss();
        }
    }
}
