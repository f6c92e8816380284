// Stand-in for RecyclerViewCursorAdapter (com.androidessence.recyclerviewcursoradapter): a RecyclerView adapter
// over a platform ResourceCursorAdapter, whose bindView hands the row to the view holder set last.
package com.androidessence.recyclerviewcursoradapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ResourceCursorAdapter;

public abstract class RecyclerViewCursorAdapter<T extends RecyclerViewCursorViewHolder> extends RecyclerView.Adapter<T> {
    protected final Context mContext;
    protected CursorAdapter mCursorAdapter;
    private T mViewHolder;

    public RecyclerViewCursorAdapter(Context context) {
        mContext = context;
    }

    protected void setupCursorAdapter(Cursor cursor, int flags, int resource, boolean autoRequery) {
        mCursorAdapter = new ResourceCursorAdapter(mContext, resource, cursor,
                flags | (autoRequery ? CursorAdapter.FLAG_AUTO_REQUERY : 0)) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                mViewHolder.bindCursor(cursor);
            }
        };
    }

    protected void setViewHolder(T holder) { mViewHolder = holder; }

    @Override
    public int getItemCount() { return mCursorAdapter.getCount(); }

    public Cursor getCursor() { return mCursorAdapter.getCursor(); }

    public void swapCursor(Cursor cursor) {
        mCursorAdapter.swapCursor(cursor);
        notifyDataSetChanged();
    }
}
