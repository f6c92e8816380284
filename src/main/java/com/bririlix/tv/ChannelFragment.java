/*
 * Shows one TV or radio channel, selected by `modeId`, as its id plus a list of its stream links
 * read from `ChannelDatabase`, next to a toggle between an internal and an external player.
 * `newInstance` packs the channel id and mode into the fragment arguments. `onCreate` unpacks them
 * and loads the font. `onCreateView` opens the "UserInfo" preferences and the database helper,
 * then calls `loadTvChannels` or `loadRadioChannels`. Each load method reads the channel row,
 * calls `setupPlayerChoice`, then binds a links cursor to the list through a `SimpleCursorAdapter`
 * and a custom `ViewBinder`. That links cursor stays in the `cursor` field until `onDestroy`
 * closes it together with `dbHelper`.
 */
package com.bririlix.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.LocaleText;

public class ChannelFragment extends Fragment {
    /**
     * Set in `onCreateView` before either load method runs, and closed in `onDestroy`.
     */
    private ChannelDatabase dbHelper;
    /**
     * First holds the channel row, then the links cursor that backs the list adapter, which must
     * stay open while the list is shown.
     */
    private Cursor cursor;
    Typeface font;
    /**
     * Kept as "???" when the fragment has no arguments.
     */
    private String tabNum = "???";
    String channelId = "";
    /**
     * Any value other than 1, including the 0 that a missing argument gives, loads the radio list.
     */
    int modeId = 1;//1 tv, otherwise radio
    View rootView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Re-read from the "firstRun4" preference each time the user picks a player.
     */
    int firstRun;
    /**
     * The click handlers keep this in step with what they store under "PlayerType".
     */
    int playerType = 1;//1 internal 2 external

    /**
     * The bundle keys used here must match the ones `onCreate` reads back.
     */
    public static ChannelFragment newInstance(String tabNum, String channelId, int modeId) {
        ChannelFragment fragment = new ChannelFragment();

        Bundle args = new Bundle();
        args.putString("key.tab.num", tabNum);//شماره صفحه ارسالی
        args.putString("CH_channel_id", channelId);
        args.putInt("CH_mode_id", modeId);
        // Arguments set this way are kept by the framework when the fragment is recreated, so
        // `onCreate` can always read them.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows the saved player choice and lets the user switch between the internal and external player.
     */
    void setupPlayerChoice() {
        //choose player choice
        if (prefs.getInt("PlayerType", 1) == 1) {
            // Reached when "PlayerType" is 1 or absent, because the default is 1; any other stored
            // value, such as 2, takes the else branch and checks the external option.
            rootView.findViewById(R.id.img_Internal).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.img_External).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.img_Internal).setVisibility(View.GONE);
            rootView.findViewById(R.id.img_External).setVisibility(View.VISIBLE);
        }
        // Each tap first swaps the two check images so the UI answers at once, then persists the
        // choice; `commit()` writes synchronously on the UI thread.
        rootView.findViewById(R.id.Frameinternal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //choose player choice
                rootView.findViewById(R.id.img_Internal).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.img_External).setVisibility(View.GONE);
                playerType = 1;
                // This goes through the editor created once in `onCreateView`, so `prefsEditor`
                // must already exist when a tap arrives.
                prefsEditor.putInt("PlayerType", 1);
                prefsEditor.commit();
                firstRun = prefs.getInt("firstRun4", 0);
            }
        });
        rootView.findViewById(R.id.FrameExternal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //choose player choice
                rootView.findViewById(R.id.img_Internal).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_External).setVisibility(View.VISIBLE);
                playerType = 2;
                prefsEditor.putInt("PlayerType", 2);
                prefsEditor.commit();
                firstRun = prefs.getInt("firstRun4", 0);
            }
        });
    }

    /**
     * Shows the selected radio channel and the list of its stream links.
     * @param channelId کلید اصلی کانال رادیویی انتخاب شده
     */
    public void loadRadioChannels(String channelId) {
        // Stays null when the query returns no row, and that null is what the id label then
        // receives.
        String id = null;
        cursor = null;

        // `moveToFirst()` returns false for an empty result, so a missing channel skips the column
        // reads without throwing.
        cursor = dbHelper.getRadioChannel(channelId);
        if (cursor.moveToFirst()) {
            //the remaining columns are read but not used
            id = cursor.getString(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix()));
            String desc = cursor.getString(cursor.getColumnIndex("desc" + ChannelDatabase.getLanguageSuffix()));
            String iconUrl = cursor.getString(cursor.getColumnIndex("icon"));
            String text = cursor.getString(cursor.getColumnIndex("text" + ChannelDatabase.getLanguageSuffix()));
            String freq = cursor.getString(cursor.getColumnIndex("freq" + ChannelDatabase.getLanguageSuffix()));
            int isFav = cursor.getInt(cursor.getColumnIndex("fav"));
        }
        ((TextView)rootView.findViewById(R.id.channelID)).setText(id);


        // Needs `prefs`, `prefsEditor` and `rootView`, so this works only after `onCreateView` has
        // set them.
        setupPlayerChoice();

        // The channel-row cursor is closed before the field is reused; otherwise it would never be
        // closed, since `onDestroy` closes only the last cursor stored.
        cursor.close();
        cursor = dbHelper.getRadioChannelUrls(channelId);

        // Paired by position with `listViewId` below; both have five entries. The adapter needs
        // the "_id" column to identify rows.
        String[] columns = new String[]{"_id", "url", "mode", "speed", "quality"};

        // Both "url" and "mode" map to `link_quality`. The binder does not handle "url", so the
        // default binding writes the url text into that view, and "mode" then sets only its tag.
        int[] listViewId = new int[]{
                R.id._id,
                R.id.link_quality,
                R.id.link_quality,
                R.id.internetSpeed,
                R.id.Text_quality,
        };

        // The adapter now reads from the links cursor held in the `cursor` field, so that cursor
        // must not be closed while the list is visible.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), R.layout.play_popup_radio_item, cursor, columns, listViewId);

        // Returning true means the binder has filled the view itself; returning false lets the
        // adapter apply its default text binding, which is what happens for "_id" and "url".
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int i) {

                //دریافت سرعت های مختلف و نمایش به کاربر
                if (cursor.getColumnIndex("speed") == i) {
                    ((TextView) view.findViewById(R.id.internetSpeed)).setText(cursor.getString(i));
                    return true;
                }

                // The mode string is decoded and only its last character is stored as the view
                // tag; for example, a decoded string of length 4 gives `substring(3)`.
                if (cursor.getColumnIndex("mode") == i) {
                    TextView txt = (TextView) view.findViewById(R.id.link_quality);

                    try {
                        String link = cursor.getString(i);
                        link = Codec.decode(link);

                        //the last character of the decoded mode is kept as the tag
                        txt.setTag(link.substring(link.length() - 1));
                    } catch (Exception e) {
                        // Any failure, such as an empty decoded string that makes `substring(-1)`
                        // throw, is logged and the tag is left as it was.
                        e.printStackTrace();
                    }
                    return true;
                }

                // Quality codes 0 to 6 get labels here. The radio list has no case 7, so a 7 shows
                // as Unknown here, although the TV list labels it.
                if (cursor.getColumnIndex("quality") == i) {
                    TextView txt = (TextView) view.findViewById(R.id.Text_quality);
                    txt.setTypeface(font);
                    int quality = cursor.getInt(i);
                    String persian = "";
                    String english = "";

                    switch (quality) {
                        case 0:
                            persian = "تعیین کیفیت خودکار";
                            english = "Auto Quality";
                            break;

                        case 1:
                            persian = "کیفیت خیلی پایین";
                            english = "Very Low Quality";
                            break;

                        case 2:
                            persian = "کیفیت پایین";
                            english = "Low Quality";
                            break;

                        case 3:
                            persian = "کیفیت متوسط";
                            english = "Medium Quality";
                            break;

                        case 4:
                            persian = "کیفیت خوب";
                            english = "Good Quality";
                            break;

                        case 5:
                            persian = "کیفیت خیلی خوب";
                            english = "Very Good Quality";
                            break;

                        case 6:
                            persian = "کیفیت عالی";
                            english = "Best Quality";
                            break;

                        default:
                            persian = "نامشخص";
                            english = "Unknown";
                            break;
                    }
                    // Both texts are passed to `LocaleText.chooseByLanguage`, which returns the
                    // one to display.
                    txt.setText(LocaleText.chooseByLanguage(persian, english));
                    return true;
                }
                // Reached for "_id" and "url".
                return false;
            }
        });

        // The list takes over the adapter; the cursor behind it is closed only in `onDestroy`.
        ListView list = (ListView) rootView.findViewById(R.id.ListView);
        list.setAdapter(adapter);
    }


    /**
     * Shows the selected TV channel and the list of its stream links.
     * @param channelId primary key of the selected TV channel
     */
    public void loadTvChannels(String channelId) {
        // Starts as "" rather than null, so a missing TV channel leaves the id label empty.
        String id = "";
        cursor = null;


        // Same order as the radio path: read the channel row, fill the id and the player choice,
        // close this cursor, then open the links cursor.
        cursor = dbHelper.getTvChannel(channelId);

        if (cursor.moveToFirst()) {
            //the remaining columns are read but not used
            id = cursor.getString(cursor.getColumnIndex("_id"));

            String name = cursor.getString(cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix()));
            String desc = cursor.getString(cursor.getColumnIndex("desc" + ChannelDatabase.getLanguageSuffix()));
            String text = cursor.getString(cursor.getColumnIndex("text" + ChannelDatabase.getLanguageSuffix()));
            String freq = cursor.getString(cursor.getColumnIndex("freq" + ChannelDatabase.getLanguageSuffix()));
            String iconUrl = cursor.getString(cursor.getColumnIndex("icon"));
            int isFav = cursor.getInt(cursor.getColumnIndex("fav"));
        }
        ((TextView)rootView.findViewById(R.id.channelID)).setText(id);

        setupPlayerChoice();

        cursor.close();
        cursor = dbHelper.getTvChannelUrls(channelId);

        // Seven columns paired by position with seven view ids; "url" and "mode" again share
        // `link_quality`.
        String[] columns = new String[]{"_id", "url", "mode", "speed", "format", "resoluation", "quality"};

        int[] listViewId = new int[]{
                R.id._id,
                R.id.link_quality,
                R.id.link_quality,
                R.id.internetSpeed,
                R.id.Image_format,
                R.id.resoluation,
                R.id.Text_quality
        };

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), R.layout.play_popup_tv_item, cursor, columns, listViewId);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int i) {

                // Same handling as the radio list: only the last character of the decoded mode is
                // kept as the tag, and failures are logged.
                if (cursor.getColumnIndex("mode") == i) {
                    TextView txt = (TextView) view.findViewById(R.id.link_quality);

                    try {
                        String link = cursor.getString(i);
                        link = Codec.decode(link);

                        //the last character of the decoded mode is kept as the tag
                        txt.setTag(link.substring(link.length() - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (cursor.getColumnIndex("format") == i) {
                    ImageView img = (ImageView) view.findViewById(R.id.Image_format);

                    switch (cursor.getInt(i)) {
                        case 0:
                            img.setImageResource(R.drawable.video_tv);
                            break;
                        case 1:
                            img.setImageResource(R.drawable.video_sqcif);
                            break;
                        case 2:
                            img.setImageResource(R.drawable.video_qcif);
                            break;
                        case 3:
                            img.setImageResource(R.drawable.video_scif);
                            break;
                        case 4:
                            img.setImageResource(R.drawable.video_qvga);
                            break;
                        case 5:
                            img.setImageResource(R.drawable.video_cif);
                            break;
                        case 6:
                            img.setImageResource(R.drawable.video_dcif);
                            break;
                        case 7:
                            img.setImageResource(R.drawable.video_vga);
                            break;
                        case 8:
                            img.setImageResource(R.drawable.video_4cif);
                            break;
                        case 9:
                            img.setImageResource(R.drawable.video_480p);
                            break;
                        case 10:
                            img.setImageResource(R.drawable.video_svga);
                            break;
                        case 11:
                            img.setImageResource(R.drawable.video_720p);
                            break;
                        case 12:
                            img.setImageResource(R.drawable.video_960p);
                            break;
                        case 13:
                            img.setImageResource(R.drawable.video_hd);
                            break;
                        case 14:
                            img.setImageResource(R.drawable.video_hd2);
                            break;

                        case 15:
                            img.setImageResource(R.drawable.video_fullhd);
                            break;

                        default:
                            // Any other code returns true without setting an image, so the view
                            // keeps the image it already shows.
                            return true;
                    }
                    return true;
                } else if (cursor.getColumnIndex("quality") == i) {
                    TextView txt = (TextView) view.findViewById(R.id.Text_quality);
                    txt.setTypeface(font);
                    int quality = cursor.getInt(i);
                    String persian = "";
                    String english = "";

                    switch (quality) {
                        case 0:
                            persian = "تعیین کیفیت خودکار";
                            english = "Auto Quality";
                            break;

                        case 1:
                            persian = "کیفیت خیلی پایین";
                            english = "Very Low Quality";
                            break;

                        case 2:
                            persian = "کیفیت پایین";
                            english = "Low Quality";
                            break;

                        case 3:
                            persian = "کیفیت متوسط";
                            english = "Medium Quality";
                            break;

                        case 4:
                            persian = "کیفیت خوب";
                            english = "Good Quality";
                            break;

                        case 5:
                            persian = "کیفیت خیلی خوب";
                            english = "Very Good Quality";
                            break;

                        case 6:
                            persian = "کیفیت عالی";
                            english = "Best Quality";
                            break;

                        case 7:
                            persian = "کیفیت خیلی عالی";
                            english = "Excellent Quality";
                            break;

                        default:
                            persian = "نامشخص";
                            english = "Unknown";
                            break;
                    }
                    txt.setText(LocaleText.chooseByLanguage(persian, english));
                    return true;
                } else if (cursor.getColumnIndex("speed") == i || cursor.getColumnIndex("resoluation") == i) {
                    TextView txt = null;
                    if (cursor.getColumnIndex("speed") == i) {
                        txt = ((TextView) view.findViewById(R.id.internetSpeed));
                    } else if (cursor.getColumnIndex("resoluation") == i) {
                        txt = ((TextView) view.findViewById(R.id.resoluation));
                    } else
                        return false;

                    txt.setText(cursor.getString(i));

                    return true;
                }
                // Reached for "_id" and "url", which get the default text binding.
                return false;
            }
        });

        ListView list = (ListView) rootView.findViewById(R.id.ListView);
        list.setAdapter(adapter);
    }


	//lifcycle method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Loaded once per fragment and applied to the player labels and the quality texts.
        font=MainHelper.loadTypeface(getContext(), "dinar.ttf");

        // `getString` returns null if the bundle lacks the key, so "???" is used only when there
        // are no arguments at all.
        tabNum = getArguments() != null ? getArguments().getString("key.tab.num") : "???";
        if (getArguments() != null) {
            channelId = getArguments().getString("CH_channel_id");
            // `getInt` returns 0 for a missing key, which routes to the radio list.
            modeId = getArguments().getInt("CH_mode_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params declared on the root of the layout are not
        // applied.
        rootView = inflater.inflate(
                R.layout.channel_fragment4, null);
        String tabPageText = getString(R.string.tab_page_num) + tabNum;
        // Must come before the load call below, because `setupPlayerChoice` reads `prefs` and
        // writes through `prefsEditor`.
        prefs = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefs.getInt("firstRun4", 0);

        MainHelper helper = new MainHelper(getActivity(), getContext());

        // Must also be ready before the load call below, which queries through it.
        dbHelper = ChannelDatabase.getInstance(getContext());
        Intent intent = getActivity().getIntent();

        TextView internalLabel;
        //Internal
        internalLabel = ((TextView)rootView.findViewById(R.id.tv_internal));
        TextView externalLabel = ((TextView)rootView.findViewById(R.id.tv_external));
        internalLabel.setTypeface(font);
        externalLabel.setTypeface(font);
        externalLabel.setText(LocaleText.chooseByLanguage("پخش خارجی", "External App"));
        internalLabel.setText(LocaleText.chooseByLanguage("پخش داخلی", "Internal App"));

        // Runs last, once the preferences, database and labels are in place.
        if (modeId == 1)
            loadTvChannels(channelId);
        else
            loadRadioChannels(channelId);
        return rootView;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the links cursor, the last one assigned; the channel-row cursor was already
        // closed in the load method.
        if (cursor != null)
            cursor.close();

        if (dbHelper != null)
            dbHelper.close();
    }
}
