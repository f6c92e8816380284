// Stand-in for RecyclerViewCursorAdapter's view holder (com.androidessence.recyclerviewcursoradapter):
// a RecyclerView holder that fills itself from the cursor's current row.
package com.androidessence.recyclerviewcursoradapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerViewCursorViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewCursorViewHolder(View view) {
        super(view);
    }

    public abstract void bindCursor(Cursor cursor);
}
