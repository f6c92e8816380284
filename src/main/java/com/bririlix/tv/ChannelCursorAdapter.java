/*
 * Binds channel rows from a cursor into list rows with the classic CursorAdapter view-holder
 * pattern, and shows no ads. newView inflates channel_item for each new row view and stores its
 * child views in a ChannelRowHolder kept as the view tag. bindView runs on each reuse, reads that
 * tag and fills the name, id, favourite star and icon from the current cursor row.
 */
package com.bririlix.tv;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlix.tv.util.LocaleText;

import java.io.IOException;
import java.io.InputStream;

public class ChannelCursorAdapter extends CursorAdapter {

    private Context context;
    String channelTag = "0";

    /**
     * Flags 0 register neither auto-requery nor a content observer. The tag given here replaces
     * the default and is set on every row's id view.
     */
    public ChannelCursorAdapter(Context context, Cursor c, String tag) {
        super(context, c, 0);

        this.context = context;
        this.channelTag = tag;
        typeface = MainHelper.loadTypeface(context, "dinar.ttf");
    }

    Typeface typeface;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Relies on newView having stored a ChannelRowHolder as the tag; a row view from elsewhere
        // would fail this cast.
        ChannelRowHolder holder = (ChannelRowHolder) view.getTag();

        holder.moreIcon.setImageResource(LocaleText.isFarsi() ? R.drawable.btn_more : R.drawable.btn_more_en);

        String name = cursor.getString(cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix()));
        holder.nameText.setTypeface(typeface);
        holder.nameText.setText(name);

        String id = cursor.getString(cursor.getColumnIndex("_id"));
        holder.channelIdText.setText(id);
        holder.channelIdText.setTag(channelTag);

        int favint = cursor.getInt(cursor.getColumnIndex("fav"));
        // Any fav value other than 1 shows the second star drawable.
        if (favint == 1) {
            holder.favIcon.setImageResource(R.drawable.star_right_top1);
        } else {
            holder.favIcon.setImageResource(R.drawable.star_right_top2);
        }

        String path = "icon/" + cursor.getString(cursor.getColumnIndex("icon")) + ".png";
        // If the asset is missing, the recycled row's previous icon is cleared.
        try (InputStream icon = this.context.getAssets().open(path)) {
            Drawable d = Drawable.createFromStream(icon, null);
            if (d != null)
                holder.channelIcon.setImageDrawable(d);

        } catch (IOException e) {
            e.printStackTrace();
            holder.channelIcon.setImageDrawable(null);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.channel_item, parent, false);

        ChannelRowHolder holder = new ChannelRowHolder();

        holder.nameText = (TextView) rowView.findViewById(R.id.name);
        holder.channelIdText = (TextView) rowView.findViewById(R.id.channelID);
        holder.favIcon = (ImageView) rowView.findViewById(R.id.fav);
        holder.channelIcon = (ImageView) rowView.findViewById(R.id.channelIcon);
        holder.moreIcon = (ImageView) rowView.findViewById(R.id.img_more);

        rowView.setTag(holder);

        return rowView;
    }


    /**
     * Plain view cache, filled once in newView so that bindView needs no findViewById per bind.
     */
    public static class ChannelRowHolder {
        TextView nameText, channelIdText;
        ImageView favIcon, channelIcon, moreIcon;
    }
}
