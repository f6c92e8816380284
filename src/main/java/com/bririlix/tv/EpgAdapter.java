/*
 * Shows a list of EPGItem programme entries as ListView rows. Each row is inflated from the given
 * layout and filled with the entry's duration, start time, title and a 1-based row number, with
 * alternating backgrounds.
 */
package com.bririlix.tv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class EpgAdapter extends ArrayAdapter<EPGItem> {
    private final Context context;
	private final ArrayList<EPGItem> items;
	private ArrayList<EPGItem> allItems;
	int layoutRes;
	Typeface	font;

	public EpgAdapter(Context context, ArrayList<EPGItem> items, int layoutRes) {
        super(context, layoutRes, items);
		MainHelper.loadTypeface(context, "");
		// The font is loaded once here and applied only to the title view in getView.
		font = MainHelper.loadTypeface(context, "dinar.ttf");
        this.context = context;
        this.items = items;
		this.layoutRes = layoutRes;
		// allItems is a separate list with the items as they were at construction, so later
		// additions to or removals from items do not reach it.
		allItems = new ArrayList<EPGItem>();
		allItems.addAll(items);
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(layoutRes, parent, false);
		
		// Get the TextView objects (subviews) within linerlayout
		TextView tv1 = (TextView) rowView.findViewById(R.id.tv1);
		TextView tv2 = (TextView) rowView.findViewById(R.id.tv2);
		TextView tv3 = (TextView) rowView.findViewById(R.id.tv3);
		TextView tv_id = (TextView) rowView.findViewById(R.id.tv_id);
		tv3.setTypeface(font);

		// Set the views
		tv1.setText(items.get(position).getDuration());
		tv2.setText(items.get(position).getStart());
		// Row numbers are 1-based: position 0 shows 1.
		tv_id.setText(""+(position+1));
		tv3.setText(items.get(position).getTitle());
		
		LinearLayout row;
			row = (LinearLayout) rowView.findViewById(R.id.Linear_list);
			// Even positions get bg_epg_item1 and odd ones bg_epg_item2, which stripes the list.
			if(position%2==0)
				row.setBackgroundResource(R.drawable.bg_epg_item1);
			else
				row.setBackgroundResource(R.drawable.bg_epg_item2);

		return rowView;
    }
}
