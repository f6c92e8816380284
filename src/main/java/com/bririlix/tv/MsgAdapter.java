/*
 * Builds the message list rows from MsgItem objects. getView fills each row's title, text, date,
 * link, id and mode, and shows the link button depending on the item's mode. The constructor keeps
 * a separate master copy of the items in arraylist. filter empties the displayed list in place and
 * refills it from that master copy. Because the displayed list is the same object the caller
 * passed in, filtering changes the caller's list too.
 */
package com.bririlix.tv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class MsgAdapter extends ArrayAdapter<MsgItem> {
	private final Context context;
	/**
	 * This is the same list given to ArrayAdapter, so changing it changes what the list view
	 * shows.
	 */
	private final ArrayList<MsgItem> itemsArrayList;
	int layout, date_format, html_tag;
	Typeface face;

	public MsgAdapter(Context context, ArrayList<MsgItem> itemsArrayList, int layout) {
		
		super(context, layout, itemsArrayList);
		face = Util.face(context, "");
		this.context = context;
		this.itemsArrayList = itemsArrayList;
		this.layout = layout;
		this.arraylist = new ArrayList<MsgItem>();
		this.arraylist.addAll(itemsArrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 1. Create inflater 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 2. Get rowView from inflater
		View rowView = inflater.inflate(layout, parent, false);
		
		TextView link_view = rowView.findViewById(R.id.msg_link);
		TextView title_view = rowView.findViewById(R.id.msg_title);
		TextView text_view = rowView.findViewById(R.id.msg_text);
		TextView date_view = rowView.findViewById(R.id.msg_date);
		TextView id_view = rowView.findViewById(R.id.msg_id);
		TextView mode_view = rowView.findViewById(R.id.msg_mode);
		
		title_view.setTypeface(face);
		text_view.setTypeface(face);
		
		TextView link_button = rowView.findViewById(R.id.btn_msg_link);
		link_button.setTypeface(face);

		link_view.setText(itemsArrayList.get(position).getLink());
		title_view.setText(itemsArrayList.get(position).getTitle());
		text_view.setText(itemsArrayList.get(position).getText());
		date_view.setText(itemsArrayList.get(position).getDate());
		// The mode and id are written into the row as text, so each row keeps its own values.
		mode_view.setText("" + itemsArrayList.get(position).getMode());
		id_view.setText("" + itemsArrayList.get(position).getID());
		
		// Mode 0 hides the link button, and modes 1 and 2 show it; any other value keeps the
		// visibility set in the layout.
		int item_mode = itemsArrayList.get(position).getMode();
		if (item_mode == 0) {
			TextView btn_more = rowView.findViewById(R.id.btn_msg_link);
			btn_more.setVisibility(View.GONE);
		} else if (item_mode == 1) {
			TextView btn_more = rowView.findViewById(R.id.btn_msg_link);
			btn_more.setVisibility(View.VISIBLE);
		} else if (item_mode == 2) {
			TextView btn_more = rowView.findViewById(R.id.btn_msg_link);
			btn_more.setVisibility(View.VISIBLE);
		}

		// 4. Return rowView
		return rowView;
	}

	// Filter by title
	private ArrayList<MsgItem> arraylist;
	/**
	 * Matches titles by lower-case substring using the default locale; for example, "new" matches
	 * "News". An empty string restores every item, and a null argument throws.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		itemsArrayList.clear();
		if (charText.length() == 0) {
			itemsArrayList.addAll(arraylist);
		} else {
			for (MsgItem wp : arraylist) {
				if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
					itemsArrayList.add(wp);
				}
			}
		}
		// Tells the list view to redraw using the refilled list.
		notifyDataSetChanged();
	}
}
