/*
 * Fills channel rows from a database cursor. newView inflates the layout given to the constructor.
 * bindView reads the columns name, _id, fav, icon, quality_like and quality_unlike by name, so the
 * cursor must contain all of them. Rows are reused, so bindView sets every view's content and
 * visibility on each call, which keeps values from an earlier channel from showing.
 */
package com.bririlix.tv;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MyChannelSimpleCursorAdapter extends SimpleCursorAdapter {

	private Context context;
	private int layout;
	Typeface typeface;

	public MyChannelSimpleCursorAdapter(final Context context,
			final int layout, final Cursor c, final String[] from,
			final int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
		
		// Loaded once for the adapter and applied to every channel name.
		typeface = Util.face(context, "dinar");
	}

	@Override
	public View newView(Context viewContext, Cursor cursor, ViewGroup parent) {
		// create a new view
		LayoutInflater inflater = (LayoutInflater) viewContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// inflate the row layout
		View view = inflater.inflate(layout, parent, false);
		return view;
	}

	@Override
	public void bindView(View view, Context bindContext, Cursor cursor) {

		// Name
		String name = cursor.getString(cursor.getColumnIndex("name"));
		TextView tv_name = (TextView) view.findViewById(R.id.name);
		tv_name.setTypeface(typeface);
		tv_name.setText(name);

		// Channel ID
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		TextView tv_id = (TextView) view.findViewById(R.id.channelID);
		tv_id.setText(id);

		// Counter
		TextView tv_counter = (TextView) view.findViewById(R.id.ch_counter);
		// Shows the 1-based cursor position, so the first row shows "1" whatever its channel id
		// is.
		tv_counter.setText(((cursor.getPosition() + 1) + ""));

		// Favourite
		int fav = cursor.getInt(cursor.getColumnIndex("fav"));
		ImageView iv_fav = (ImageView) view.findViewById(R.id.fav);
		// A fav value of 1 shows one star image; any other value shows the other.
		if (fav == 1)
			iv_fav.setImageResource(R.drawable.star_right_top1);
		else
			iv_fav.setImageResource(R.drawable.star_right_top2);

		// Icons
		String ch_icon = cursor.getString(cursor.getColumnIndex("icon"));
		ImageView icon = (ImageView) view.findViewById(R.id.channelIcon);
		// Icons load from assets as icon/<icon>.png, so "news" becomes icon/news.png. If the file
		// is missing, the error is logged and the view's drawable is cleared, so a recycled row
		// does not keep the previous channel's icon.
		String asset_image_link = "icon/" + ch_icon + ".png";
		try (InputStream in = context.getAssets().open(asset_image_link)) {
			Drawable d = Drawable.createFromStream(in, null);
			if (d != null) icon.setImageDrawable(d);
		} 
		catch (IOException e) {
			e.printStackTrace();
			icon.setImageDrawable(null);
		}

		// Like quality
		int quality_like = cursor.getInt(cursor.getColumnIndex("quality_like"));
		// Below 1 hides both like views, exactly 1 shows only the icon, and above 1 also shows the
		// count, so 3 shows "x3".
		if (quality_like < 1) {
			view.findViewById(R.id.ImageLike).setVisibility(View.GONE);
			view.findViewById(R.id.TextLikeCount).setVisibility(View.GONE);
		} else if (quality_like == 1) {
			view.findViewById(R.id.ImageLike).setVisibility(View.VISIBLE);
			view.findViewById(R.id.TextLikeCount).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.ImageLike).setVisibility(View.VISIBLE);
			view.findViewById(R.id.TextLikeCount).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.TextLikeCount)).setText("x"+quality_like);
		}
		
		// Unlike quality
		int quality_unlike = cursor.getInt(cursor.getColumnIndex("quality_unlike"));
		// Uses the same three cases as the like count, applied to the unlike views.
		if (quality_unlike < 1) {
			view.findViewById(R.id.ImageUnlike).setVisibility(View.GONE);
			view.findViewById(R.id.TextUnlikeCount).setVisibility(View.GONE);
		} else if (quality_unlike == 1) {
			view.findViewById(R.id.ImageUnlike).setVisibility(View.VISIBLE);
			view.findViewById(R.id.TextUnlikeCount).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.ImageUnlike).setVisibility(View.VISIBLE);
			view.findViewById(R.id.TextUnlikeCount).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.TextUnlikeCount)).setText("x"+quality_unlike);
		}
	}
}
