/*
 * ArrayAdapter that draws one row per TvChannel, showing link, name, id and mode, plus a TV or
 * radio icon. The list passed in is both the adapter's backing list and the displayed list, and
 * filter mutates it in place. allItems keeps a copy taken at construction and is the source from
 * which filter rebuilds the view.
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
import java.util.Locale;

public class StreamAdapter extends ArrayAdapter<TvChannel> {

	private final Context context;
	private final ArrayList<TvChannel> itemsArrayList;
	/**
	 * Snapshot of the items at construction; channels added to the caller's list later never show
	 * up after a filter call.
	 */
	private ArrayList<TvChannel> allItems;
	int layout, date_format, html_tag;
	Typeface face, dinarFace;

	public StreamAdapter(Context context, ArrayList<TvChannel> itemsArrayList,
			int layout) {

		super(context, layout, itemsArrayList);
		face = Util.face(context, "");
		dinarFace = Util.face(context, "dinar");
		this.context = context;
		this.itemsArrayList = itemsArrayList;
		this.layout = layout;

		allItems = new ArrayList<TvChannel>();
		allItems.addAll(itemsArrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 2. Get rowView from inflater

		View rowView = inflater.inflate(layout, parent, false);
		// 3. Get link, name, id, mode & icon views from the rowView

		TextView link = (TextView) rowView.findViewById(R.id.streamLink);
		TextView name = (TextView) rowView.findViewById(R.id.name);
		TextView sId = (TextView) rowView.findViewById(R.id.streamID);
		TextView sMode = (TextView) rowView.findViewById(R.id.streamMode);

		ImageView streamImage = (ImageView) rowView
				.findViewById(R.id.channelIcon);

		name.setTypeface(dinarFace);

		String streamMode = itemsArrayList.get(position).getStreamMode();

		link.setText(itemsArrayList.get(position).getStreamLink());

		name.setText(itemsArrayList.get(position).getName());
		sMode.setText((itemsArrayList.get(position).getStreamMode()));
		sId.setText((itemsArrayList.get(position).getStreamId()));

		// Mode "1" gets the TV icon; any other mode string gets the radio icon.
		if (streamMode.equals("1")) {
			streamImage.setImageResource(R.drawable.tv);
		} else {
			streamImage.setImageResource(R.drawable.radio);
		}

		return rowView;
	}

	// Filters the shown items by name
	public void filter(String charText) {
		// Case-insensitive substring match: "PAY" becomes "pay" and keeps a channel named "Radio
		// Payam". An empty string restores every item from allItems.
		charText = charText.toLowerCase(Locale.getDefault());
		// Clears the caller's own list, since it is the same object the adapter was built with.
		itemsArrayList.clear();
		if (charText.length() == 0) {
			itemsArrayList.addAll(allItems);
		} else {
			for (TvChannel item : allItems) {
				if (item.getName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					itemsArrayList.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}

}
