/*
 * Handles the Yes button of the delete confirmation: it cancels the dialog, then passes itself to
 * a DeleteRunnable run through the activity's runOnUiThread.
 */
package com.bririlix.tv;

import android.app.Dialog;
import android.view.View;

class DeleteConfirmListener implements View.OnClickListener {
    final ReminderActivity activity;
    final Dialog dialog;
    final String reminderId;

    DeleteConfirmListener(ReminderActivity activity, Dialog dialog, String reminderId) {
        this.activity = activity;
        this.dialog = dialog;
        this.reminderId = reminderId;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        activity.runOnUiThread( new DeleteRunnable( this ));
    }
}
