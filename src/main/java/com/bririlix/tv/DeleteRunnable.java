/*
 * Deletes the reminder whose id the confirming listener holds, then reloads the activity's list so
 * the removed row disappears.
 */
package com.bririlix.tv;

class DeleteRunnable implements Runnable {
    final DeleteConfirmListener deleteConfirmListener;

    DeleteRunnable(DeleteConfirmListener deleteConfirmListener) {
        this.deleteConfirmListener = deleteConfirmListener;
    }

    @Override
    public void run() {
        deleteConfirmListener.activity.deleteReminder(deleteConfirmListener.reminderId);
        deleteConfirmListener.activity.refreshList();
    }
}
