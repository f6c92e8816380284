/*
 * Binds a list of TvChannel objects to rows of a given layout, one row per channel. The
 * constructor keeps the caller's list for display and a separate copy of it, and loads a typeface
 * used only for the name text. getView fills the row's four text views from the channel at that
 * position and picks an icon from its stream mode.
 */
package com.bririlix.tv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TvChannelAdapter extends ArrayAdapter<TvChannel> {

    Typeface typeface;
    private final Context context;
    private final ArrayList<TvChannel> items;
    /**
     * Filled once in the constructor with the same channel objects, so later additions or removals
     * on items do not reach it.
     */
    private ArrayList<TvChannel> itemsCopy;
    int layoutResId;

    public TvChannelAdapter(Context context, ArrayList<TvChannel> items, int layoutResId) {
        // Pass context and data to the custom adapter
        super(context, layoutResId, items);
        MainHelper.loadTypeface(context, "");
        typeface = MainHelper.loadTypeface(context, "dinar.ttf");
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        itemsCopy = new ArrayList<TvChannel>();
        itemsCopy.addAll(items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a new row from layoutResId and does not use convertView; parent only
        // supplies layout parameters because attach is false.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layoutResId, parent, false);

        // The layout must contain all five of these ids, or the setText and setImageResource calls
        // below fail on a missing view.
        TextView streamLinkTextView = rowView.findViewById(R.id.streamLink);
        TextView nameTextView = rowView.findViewById(R.id.name);
        TextView streamIDTextView = rowView.findViewById(R.id.streamID);
        TextView streamModeTextView= rowView.findViewById(R.id.streamMode);
        ImageView channelIconImageView = rowView.findViewById(R.id.channelIcon);
        nameTextView.setTypeface(typeface);

        String streamMode = items.get(position).getStreamMode() ;

        streamLinkTextView.setText(items.get(position).getStreamLink());
        nameTextView.setText(items.get(position).getName());
        streamModeTextView.setText(items.get(position).getStreamMode());
        streamIDTextView.setText(items.get(position).getStreamId());
        // Only a mode exactly equal to "1" picks the tv icon; "2", "" or " 1" pick radio, and the
        // mode must not be null.
        channelIconImageView.setImageResource(streamMode.equals("1")?R.drawable.tv:R.drawable.radio);

        return rowView;
    }

}
