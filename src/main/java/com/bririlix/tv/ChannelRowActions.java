/*
 * Handles the taps on channel rows and runs the single quality popup they open. playChannel reads
 * the mode from the row's tag into channelMode and opens the TV or radio popup. That popup records
 * selectedChannelId and selectedMode, sets up the player and theme controls, and binds the
 * channel's streams from ChannelDatabase into its ListView through a SimpleCursorAdapter and a
 * ViewBinder. Later taps inside the popup depend on those fields and on what the binder wrote into
 * each row: the url text, the mode tag and the _id text. Choices persist in the UserInfo
 * preferences, and favourites and stream votes go both to the database and to MainHelper.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.view.AutoResizeTextView;
import com.bririlix.tv.view.PlayPopupDialog;

import java.io.IOException;

/**
 * The channel_item row handlers (favourite star, quality popup, channel page) and the quality
 * popup they open, for the screens that list channel rows: FavActivity and ChannelListActivity.
 * The screens hand their XML onClick methods on to these.
 */
public class ChannelRowActions {

    /**
     * The hosting screen. It supplies resources, assets and the window size, and starts
     * ChannelFragmentActivity.
     */
    private final Activity activity;
    /**
     * Overwritten by every query here; destroy closes the last one.
     */
    private Cursor cursor;
    /**
     * Loaded once here and applied to the popup's texts and to the quality label of every bound
     * row.
     */
    Typeface dinarFont;
    private String logTag = "AAA";
    /**
     * Built by the first showTvPopup or showRadioPopup call and reused after that. destroy
     * releases it and sets it back to null.
     */
    PlayPopupDialog popupDialog;
    /**
     * 1 means TV, and other values mean radio. It is set from the tapped row's tag and decides
     * which quality list the theme buttons rebind.
     */
    int channelMode = 1;
    /**
     * playerType is 1 for the internal player and 2 for the external one. qualityTheme holds the
     * stored QualityTheme as read by the last bind.
     */
    int playerType = 1, qualityTheme = 1;
    SharedPreferences prefs;
    /**
     * One editor is kept for the lifetime of this object, and every choice below is put and
     * committed through it.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * The channel whose streams the popup lists. It stays "0" until the first popup opens.
     */
    String selectedChannelId = "0";
    /**
     * 1 means TV and 2 means radio. It is set when a popup opens and read by onClickQualityActive.
     */
    int selectedMode = 1;
    /**
     * Row count of the last quality-list query. It hides the no-stream text and is passed to the
     * dialog ads.
     */
    int streamCount;
    MainHelper utils;
    /**
     * The popup has its own AdManager, so pausing it on cancel or dismiss leaves the screen's own
     * ad manager untouched.
     */
    AdManager popupAdManager;

    private ChannelDatabase channelDb;

    public ChannelRowActions(Activity activity) {
        this.activity = activity;
        popupAdManager = new AdManager(activity, activity.getApplicationContext());
        prefs = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        dinarFont = MainHelper.loadTypeface(activity.getApplicationContext(), "dinar.ttf");
        utils = new MainHelper(activity, activity.getApplicationContext());
        channelDb = ChannelDatabase.getInstance(activity);
    }

    /**
     * If the popup is still open on resume, its dialog ads are shown again for the current
     * stream count.
     */
    void resume() {
        if (popupDialog != null && popupDialog.isShowing() && popupAdManager.isQualityDialogAds() && popupAdManager != null)
            popupAdManager.showDialogAds(popupDialog, streamCount);
    }

    void destroy() {
        popupAdManager.stopAds();
        if (popupDialog != null) {
            // Because the dialog is released and nulled, any later popup builds a new one from
            // scratch.
            popupDialog.release();
            popupDialog = null;
        }
        // Only the cursor from the most recent query through the shared field is closed here.
        if (cursor != null)
            cursor.close();
    }

    /**
     * Queries the stream rows for selectedChannelId and binds them to the dialog's ListView. The
     * row layout comes from the stored QualityTheme: 1, 2, or any other value for the third
     * layout. This replaces both the cursor field and streamCount.
     */
    void bindRadioQualityList(final Dialog dialog) {

        int[] tTo;
        String[] tFrom;
        // The theme is read again on every bind, so a theme tap that has just committed a new
        // value gets the new layout.
        qualityTheme = prefs.getInt("QualityTheme", 1);

        cursor = channelDb.getRadioChannelUrls(selectedChannelId);
        // Zero rows leaves streamCount at 0, which makes the popup show its no-stream text.
        streamCount = cursor.getCount();


        // Columns and view ids are matched by position. Both url and mode target link_quality: the
        // binder leaves url to default binding, which puts the link in the text, while mode is
        // written into the tag.
        tFrom = new String[]{"_id", "url", "mode", "speed", "quality", "user_active"};
        tTo = new int[]{R.id._id, R.id.link_quality, R.id.link_quality, R.id.internetSpeed, R.id.Text_quality, R.id.qualityActive};

        SimpleCursorAdapter adapter;

        // For example, a stored 2 selects play_popup_radio_item2, while 0, 3 or 7 all select
        // item3.
        if (qualityTheme == 1)
            adapter = new SimpleCursorAdapter(activity, R.layout.play_popup_radio_item1, cursor, tFrom, tTo);
        else if (qualityTheme == 2)
            adapter = new SimpleCursorAdapter(activity, R.layout.play_popup_radio_item2, cursor, tFrom, tTo);
        else
            adapter = new SimpleCursorAdapter(activity, R.layout.play_popup_radio_item3, cursor, tFrom, tTo);


        // SimpleCursorAdapter calls this once for each entry of tFrom on every row, passing the
        // matching view from tTo. Returning true means the column was handled here. Returning
        // false lets the adapter bind the value itself.
        SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                // The cursor is already on the row being bound, so each getString or getInt below
                // reads that row's value.
                final Cursor channel = aCursor;
                String txt;
                ImageView imgView;
                TextView txtView;
                int tIndex;


                // getColumnIndex gives -1 for a column the cursor lacks. That never equals a real
                // column index, so the branch is skipped.
                tIndex = channel.getColumnIndex("speed");
                if (tIndex == aColumnIndex) {
                    // aView is already the view with this id, and View.findViewById returns the
                    // view itself when its own id matches.
                    txtView = (TextView) aView.findViewById(R.id.internetSpeed);
                    txt = channel.getString(tIndex);
                    txtView.setText(txt);
                    return true;
                }


                tIndex = channel.getColumnIndex("user_active");
                if (tIndex == aColumnIndex) {
                    // Only 1 shows the like icon. Every other value, 0 included, shows the unlike
                    // icon.
                    tIndex = channel.getInt(tIndex);
                    imgView = (ImageView) aView.findViewById(R.id.qualityActive);
                    int img_src = R.drawable.right_like;
                    if (tIndex != 1) img_src = R.drawable.right_unlike;
                    imgView.setImageResource(img_src);
                    return true;
                }

                tIndex = channel.getColumnIndex("mode");
                if (tIndex == aColumnIndex) {
                    txtView = (TextView) aView.findViewById(R.id.link_quality);
                    try {
                        // The mode column goes through Codec, and only the last character of the
                        // result is kept as the row's tag. onClickPlayQuality reads that tag, and
                        // "0" forces the internal player. An empty decoded string makes
                        // substring(-1) throw, which lands in the same catch. On any failure the
                        // exception is only printed and the tag is left as it was.
                        txt = Codec.decode(channel.getString(tIndex));
                        txt = txt.substring(txt.length() - 1);
                        txtView.setTag(txt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                tIndex = channel.getColumnIndex("quality");
                if (tIndex == aColumnIndex) {
                    txtView = (TextView) aView.findViewById(R.id.Text_quality);
                    txtView.setTypeface(dinarFont);
                    // tIndex is reused here to hold the quality code read from the row, which the
                    // switch below turns into a label.
                    tIndex = channel.getInt(tIndex);

                    // Quality codes: 0 is auto, and 1 to 6 run from very low to best. Any other
                    // value shows "Unknown". The TV list also accepts 7.
                    switch (tIndex) {
                        case 1: {
                            txt = LocaleText.chooseByLanguage("کیفیت خیلی پایین", "Very Low Quality");
                            break;
                        }
                        case 2: {
                            txt = LocaleText.chooseByLanguage("کیفیت پایین", "Low Quality");
                            break;
                        }
                        case 3: {
                            txt = LocaleText.chooseByLanguage("کیفیت متوسط", "Medium Quality");
                            break;
                        }
                        case 4: {
                            txt = LocaleText.chooseByLanguage("کیفیت خوب", "Good Quality");
                            break;
                        }
                        case 5: {
                            txt = LocaleText.chooseByLanguage("کیفیت خیلی خوب", "Very Good Quality");
                            break;
                        }
                        case 6: {
                            txt = LocaleText.chooseByLanguage("کیفیت عالی", "Best Quality");
                            break;
                        }
                        case 0: {
                            txt = LocaleText.chooseByLanguage("تعیین کیفیت خودکار", "Auto Quality");
                            break;
                        }
                        default: {
                            txt = LocaleText.chooseByLanguage("نامشخص", "Unknown");
                            break;
                        }
                    }
                    txtView.setText(txt);
                    return true;
                }

                // Only _id and url reach this point, so the adapter writes them as text: _id into
                // the row's _id view, which onClickPlayQuality and onClickQualityActive read back,
                // and url into link_quality.
                return false;
            }
        };

        adapter.setViewBinder(viewBinder);
        ListView listView = (ListView) dialog.findViewById(R.id.ListView);
        // Setting a new adapter replaces whatever list the popup showed before, including another
        // channel's streams or the same streams in the old theme.
        listView.setAdapter(adapter);

    }

    /**
     * TV variant of the quality list. It adds the format icon and resoluation text to the radio
     * columns.
     */
    void bindTvQualityList(final Dialog dialog) {

        int[] tTo;
        String[] tFrom;
        // Read again here as in the radio bind, so a theme tap made just before takes effect in
        // the TV list too.
        qualityTheme = prefs.getInt("QualityTheme", 1);

        // The TV query replaces the cursor field and streamCount just as the radio one does, and
        // it uses selectedChannelId, which the TV popup sets first.
        cursor = channelDb.getTvChannelUrls(selectedChannelId);
        streamCount = cursor.getCount();


        // The arrays are paired by position. For example, the fifth entry maps format to
        // Image_format and the sixth maps resoluation to the resoluation text.
        tFrom = new String[]{"_id", "url", "mode", "speed", "format", "resoluation", "quality", "user_active"};
        tTo = new int[]{R.id._id, R.id.link_quality, R.id.link_quality, R.id.internetSpeed, R.id.Image_format, R.id.resoluation, R.id.Text_quality, R.id.qualityActive};

        SimpleCursorAdapter adapter;

        // The theme rule is the same as in the radio list, applied to the TV item layouts 1, 2 and
        // 3.
        if (qualityTheme == 1)
            adapter = new SimpleCursorAdapter(activity,
                    R.layout.play_popup_tv_item1, cursor, tFrom, tTo);
        else if (qualityTheme == 2)
            adapter = new SimpleCursorAdapter(activity,
                    R.layout.play_popup_tv_item2, cursor, tFrom, tTo);
        else
            adapter = new SimpleCursorAdapter(activity,
                    R.layout.play_popup_tv_item3, cursor, tFrom, tTo);


        SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                final Cursor channel = aCursor;
                String txt;
                ImageView imgView;
                TextView txtView;
                int tIndex;

                // Maps format codes 0 to 15 to icons. An unknown code returns true without setting
                // an image, so the view keeps whatever the layout or a recycled row left in it.
                tIndex = channel.getColumnIndex("format");
                if (tIndex == aColumnIndex) {
                    imgView = (ImageView) aView.findViewById(R.id.Image_format);

                    // The format code read from the row. For example, 11 shows video_720p, 15
                    // shows video_fullhd and 0 shows video_tv.
                    tIndex = channel.getInt(tIndex);
                    int img_src ;


                    // Each known code sets exactly one drawable. Codes 16 and above, or negative
                    // codes, fall to the default branch.
                    switch (tIndex) {
                        case 14: {
                            img_src = R.drawable.video_hd2;
                            break;
                        }
                        case 5: {
                            img_src = R.drawable.video_cif;
                            break;
                        }
                        case 15: {
                            img_src = R.drawable.video_fullhd;
                            break;
                        }
                        case 13: {
                            img_src = R.drawable.video_hd;
                            break;
                        }
                        case 6: {
                            img_src = R.drawable.video_dcif;
                            break;
                        }
                        case 7: {
                            img_src = R.drawable.video_vga;
                            break;
                        }
                        case 9: {
                            img_src = R.drawable.video_480p;
                            break;
                        }
                        case 10: {
                            img_src = R.drawable.video_svga;
                            break;
                        }
                        case 11: {
                            img_src = R.drawable.video_720p;
                            break;
                        }
                        case 12: {
                            img_src = R.drawable.video_960p;
                            break;
                        }
                        case 1: {
                            img_src = R.drawable.video_sqcif;
                            break;
                        }
                        case 3: {
                            img_src = R.drawable.video_scif;
                            break;
                        }
                        case 4: {
                            img_src = R.drawable.video_qvga;
                            break;
                        }
                        case 2: {
                            img_src = R.drawable.video_qcif;
                            break;
                        }
                        case 8: {
                            img_src = R.drawable.video_4cif;
                            break;
                        }
                        case 0: {
                            img_src = R.drawable.video_tv;
                            break;
                        }

                        default:
                            return true;
                    }
                    // This line is reached only by the known codes, so img_src is always assigned
                    // here.
                    imgView.setImageResource(img_src);
                    return true;
                }

                tIndex = channel.getColumnIndex("quality");
                if (tIndex == aColumnIndex) {
                    txtView = (TextView) aView.findViewById(R.id.Text_quality);
                    txtView.setTypeface(dinarFont);
                    // The row's quality code. For example, 4 reads Good Quality and 0 reads Auto
                    // Quality.
                    tIndex = channel.getInt(tIndex);

                    // Code 7 reads Excellent Quality here. Codes 8 and above, or negative codes,
                    // read Unknown.
                    switch (tIndex) {
                        case 1: {
                            txt = LocaleText.chooseByLanguage("کیفیت خیلی پایین", "Very Low Quality");
                            break;
                        }
                        case 2: {
                            txt = LocaleText.chooseByLanguage("کیفیت پایین", "Low Quality");
                            break;
                        }
                        case 3: {
                            txt = LocaleText.chooseByLanguage("کیفیت متوسط", "Medium Quality");
                            break;
                        }
                        case 4: {
                            txt = LocaleText.chooseByLanguage("کیفیت خوب", "Good Quality");
                            break;
                        }
                        case 5: {
                            txt = LocaleText.chooseByLanguage("کیفیت خیلی خوب", "Very Good Quality");
                            break;
                        }
                        case 6: {
                            txt = LocaleText.chooseByLanguage("کیفیت عالی", "Best Quality");
                            break;
                        }
                        case 7: {
                            txt = LocaleText.chooseByLanguage("کیفیت خیلی عالی", "Excellent Quality");
                            break;
                        }
                        case 0: {
                            txt = LocaleText.chooseByLanguage("تعیین کیفیت خودکار", "Auto Quality");
                            break;
                        }
                        default: {
                            txt = LocaleText.chooseByLanguage("نامشخص", "Unknown");
                            break;
                        }
                    }


                    txtView.setText(txt);
                    return true;
                }

                tIndex = channel.getColumnIndex("user_active");
                if (tIndex == aColumnIndex) {
                    tIndex = channel.getInt(tIndex);
                    imgView = (ImageView) aView.findViewById(R.id.qualityActive);
                    int img_src = R.drawable.right_like;
                    if (tIndex != 1) img_src = R.drawable.right_unlike;
                    imgView.setImageResource(img_src);
                    return true;
                }


                tIndex = channel.getColumnIndex("mode");
                if (tIndex == aColumnIndex) {
                    // Decoding and keeping the last character works as in the radio list, so
                    // onClickPlayQuality gets the same kind of tag for TV rows.
                    txtView = (TextView) aView.findViewById(R.id.link_quality);
                    try {
                        txt = Codec.decode(channel.getString(tIndex));

                        txt = txt.substring(txt.length() - 1);
                        txtView.setTag(txt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                // speed and resoluation share plain text binding. Any other column returns false
                // and gets default binding.
                int tviewId;

                tIndex = channel.getColumnIndex("speed");
                if (tIndex == aColumnIndex) {
                    tviewId = R.id.internetSpeed;

                } else {
                    tIndex = channel.getColumnIndex("resoluation");
                    // Reaching this line means the column is _id or url, since every other mapped
                    // column returned earlier.
                    if (tIndex != aColumnIndex) return false;

                    tviewId = R.id.resoluation;
                }


                txt = channel.getString(tIndex);
                txtView = (TextView) aView.findViewById(tviewId);
                txtView.setText(txt);
                return true;
            }
        };

        adapter.setViewBinder(viewBinder);
        ListView listView = (ListView) dialog.findViewById(R.id.ListView);
        listView.setAdapter(adapter);

    }

    /**
     * A stored PlayerType of 1 selects the internal player, and any other value shows external and
     * sets playerType to 2. Clicks store the choice immediately with a synchronous commit.
     */
    void setupPlayerChoice(final Dialog dialog) {

        // Any stored value other than 1 counts as external, so a 0 or a 3 is treated like 2 and
        // shows the external mark.
        if (prefs.getInt("PlayerType", 1) == 1) {
            playerType = 1;
            // Exactly one of the two check marks is visible at any time, matching playerType.
            dialog.findViewById(R.id.img_Internal).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.img_External).setVisibility(View.GONE);
        } else {
            playerType = 2;
            dialog.findViewById(R.id.img_Internal).setVisibility(View.GONE);
            dialog.findViewById(R.id.img_External).setVisibility(View.VISIBLE);
        }

        FrameLayout frameInternal = (FrameLayout) dialog.findViewById(R.id.Frameinternal);
        frameInternal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.findViewById(R.id.img_Internal).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.img_External).setVisibility(View.GONE);
                playerType = 1;
                // onClickPlayQuality re-reads PlayerType from the preferences, so the choice only
                // takes effect once it is stored here.
                prefsEditor.putInt("PlayerType", 1);
                // commit writes synchronously and before the listener returns, so the next play
                // tap reads the new value.
                prefsEditor.commit();
            }
        });

        FrameLayout frameExternal = (FrameLayout) dialog.findViewById(R.id.FrameExternal);
        frameExternal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.findViewById(R.id.img_Internal).setVisibility(View.GONE);
                dialog.findViewById(R.id.img_External).setVisibility(View.VISIBLE);
                // Works like the internal frame but with 2. The play tap reads this stored value
                // back instead of the field.
                playerType = 2;
                prefsEditor.putInt("PlayerType", 2);
                prefsEditor.commit();
            }
        });


    }

    /**
     * The right image stands for theme 1, the center for 2 and the left for 3. All three are reset
     * first and then the stored one is marked. This local value shadows the field, which the bind
     * methods update when they re-read the preference.
     */
    void setupQualityTheme(final Dialog dialog) {

        // The marks follow the stored value, so reopening the popup shows the last committed
        // theme.
        int qualityTheme = prefs.getInt("QualityTheme", 1);

        ((ImageView) dialog.findViewById(R.id.quality_theme_left)).setImageResource(R.drawable.quality_theme_left);
        ((ImageView) dialog.findViewById(R.id.quality_theme_center)).setImageResource(R.drawable.quality_theme_center);
        ((ImageView) dialog.findViewById(R.id.quality_theme_right)).setImageResource(R.drawable.quality_theme_right);

        // Any stored value other than 1 or 2 marks the left image, which matches the third layout
        // in the bind methods.
        if (qualityTheme == 1)
            ((ImageView) dialog.findViewById(R.id.quality_theme_right)).setImageResource(R.drawable.quality_theme_right_press);
        else
        if (qualityTheme == 2)
            ((ImageView) dialog.findViewById(R.id.quality_theme_center)).setImageResource(R.drawable.quality_theme_center_press);
        else
            ((ImageView) dialog.findViewById(R.id.quality_theme_left)).setImageResource(R.drawable.quality_theme_left_press);


        dialog.findViewById(R.id.quality_theme_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ImageView) dialog.findViewById(R.id.quality_theme_left)).setImageResource(R.drawable.quality_theme_left);
                ((ImageView) dialog.findViewById(R.id.quality_theme_center)).setImageResource(R.drawable.quality_theme_center);
                ((ImageView) dialog.findViewById(R.id.quality_theme_right)).setImageResource(R.drawable.quality_theme_right_press);
                // The theme is stored before the rebind because the bind reads it back from the
                // preferences. Reversing the two steps would redraw the list in the old theme.
                prefsEditor.putInt("QualityTheme", 1);
                prefsEditor.commit();

                // The rebind picks TV or radio by channelMode, which playChannel set before
                // opening the popup. It re-queries, replacing the cursor field and streamCount.
                if (channelMode == 1) bindTvQualityList(dialog);
                else bindRadioQualityList(dialog);

            }
        });


        dialog.findViewById(R.id.quality_theme_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ImageView) dialog.findViewById(R.id.quality_theme_left)).setImageResource(R.drawable.quality_theme_left_press);
                ((ImageView) dialog.findViewById(R.id.quality_theme_center)).setImageResource(R.drawable.quality_theme_center);
                ((ImageView) dialog.findViewById(R.id.quality_theme_right)).setImageResource(R.drawable.quality_theme_right);
                // The left image stores 3, which the bind methods read as their third layout. The
                // center image below stores 2.
                prefsEditor.putInt("QualityTheme", 3);
                prefsEditor.commit();

                if (channelMode == 1) bindTvQualityList(dialog);
                else bindRadioQualityList(dialog);

            }
        });

        dialog.findViewById(R.id.quality_theme_center).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((ImageView) dialog.findViewById(R.id.quality_theme_left)).setImageResource(R.drawable.quality_theme_left);
                ((ImageView) dialog.findViewById(R.id.quality_theme_center)).setImageResource(R.drawable.quality_theme_center_press);
                ((ImageView) dialog.findViewById(R.id.quality_theme_right)).setImageResource(R.drawable.quality_theme_right);
                prefsEditor.putInt("QualityTheme", 2);
                prefsEditor.commit();

                if (channelMode == 1) bindTvQualityList(dialog);
                else bindRadioQualityList(dialog);

            }
        });


    }

    /**
     * Opens the shared popup for the radio channel with this id. A tap on one of its stream rows
     * then plays that stream through onClickPlayQuality.
     */
    public void showRadioPopup(final String channelId) {

        String channelIcon = "0";
        String channelName = "";
        String epg_url = "";

        // When no row matches, the name stays empty, the icon stays "0" and epg_url stays empty,
        // so the EPG button below is hidden.
        cursor = channelDb.getRadioChannel(channelId);
        if (cursor.moveToFirst()) {
            // The name column depends on the language: it is "name" followed by the suffix that
            // ChannelDatabase.getLanguageSuffix returns.
            channelName = cursor.getString(cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix()));
            channelIcon = cursor.getString(cursor.getColumnIndex("icon"));
            epg_url = cursor.getString(cursor.getColumnIndex("epg_url"));
        }

        // The dialog is built on the first popup only and then reused for both TV and radio. That
        // is why the listeners and texts below are set again on every call, so they refer to the
        // current channel.
        if (popupDialog == null) {
            popupDialog = new PlayPopupDialog(activity);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setContentView(R.layout.play_popup_tv_radio);
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Back and taps outside both cancel the popup, which runs both the cancel and the
            // dismiss listeners set below.
            popupDialog.setCancelable(true);
            popupDialog.setCanceledOnTouchOutside(true);

            WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
            params.copyFrom(popupDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

        }

        // The listener is set again on each call, replacing the one from the previous popup.
        popupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Forces the popup to lay out left to right whatever the locale.
                // setLayoutDirection exists only from API 17.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    View decorView = popupDialog.getWindow().getDecorView();
                    decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }

            }
        });
        // The popup is shown before its texts and list are filled. Its views already exist after
        // setContentView, so they can be found and updated while it is showing.
        popupDialog.show();


        TextView no_stream = (TextView) popupDialog.findViewById(R.id.tv_no_stream);
        TextView epg = (AutoResizeTextView) popupDialog.findViewById(R.id.tv_epg);
        no_stream.setTypeface(dinarFont);
        epg.setTypeface(dinarFont);
        no_stream.setText(LocaleText.chooseByLanguage("در حال حاضر  استریم مناسب برای پخش موجود نمی باشد!", "Stream not available for playback!"));
        epg.setText(LocaleText.chooseByLanguage("جدول پخش برنامه ها", "Program Schedule"));

        ((TextView) popupDialog.findViewById(R.id.channelName)).setText(channelName);
        ((TextView) popupDialog.findViewById(R.id.channelName)).setTypeface(dinarFont);
        ((TextView) popupDialog.findViewById(R.id.channelID)).setText(channelId);

        TextView tv_internal = (TextView) popupDialog.findViewById(R.id.tv_internal);
        TextView tv_external = (TextView) popupDialog.findViewById(R.id.tv_external);
        tv_internal.setTypeface(dinarFont);
        tv_external.setTypeface(dinarFont);

        tv_external.setText(LocaleText.chooseByLanguage("پخش خارجی", "External App"));
        tv_internal.setText(LocaleText.chooseByLanguage("پخش داخلی", "Internal App"));

        LinearLayout btn_epg = (LinearLayout) popupDialog.findViewById(R.id.btn_epg);
        btn_epg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                Intent channelIntent = new Intent(activity.getApplicationContext(), ChannelFragmentActivity.class);
                // channelId is the final parameter captured for this popup. The next popup sets a
                // new listener with its own id.
                channelIntent.putExtra("channel_id", channelId);
                // mode_id 2 opens the channel screen in radio mode. The TV popup passes 1.
                channelIntent.putExtra("mode_id", 2);
                activity.startActivity(channelIntent);
            }
        });

        // The EPG button appears only when epg_url is longer than 3 characters. Null or shorter
        // values hide it.
        if (epg_url != null && epg_url.length() > 3)
            btn_epg.setVisibility(View.VISIBLE);
        else
            btn_epg.setVisibility(View.GONE);

        ImageView img = (ImageView) popupDialog.findViewById(R.id.channelIcon);
        // The icon comes from assets/icon/<icon>.png. A missing file only prints the IOException,
        // and because the dialog is reused, the image view keeps the previous channel's icon.
        String iconPath = "icon/" + channelIcon + ".png";


        try {
            // The asset stream is decoded into a Drawable. A null result leaves the old image in
            // place, as a missing file does.
            Drawable d = Drawable.createFromStream(activity.getAssets().open(iconPath), null);
            if (d != null) img.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // selectedChannelId must be set before the quality list is bound, because that query uses
        // it. streamCount is only valid for this channel after bindRadioQualityList returns.
        selectedChannelId = channelId;
        // 2 makes onClickQualityActive use the radio tables for any vote made in this popup.
        selectedMode = 2;
        setupPlayerChoice(popupDialog);
        setupQualityTheme(popupDialog);
        bindRadioQualityList(popupDialog);

        // For example, a channel with three streams hides the no-stream text, while one with none
        // shows it over an empty list.
        if (streamCount > 0) no_stream.setVisibility(View.GONE);
        else no_stream.setVisibility(View.VISIBLE);

        // Cancel and dismiss both pause the popup ads.
        popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                popupAdManager.pauseAds();
            }
        });
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popupAdManager.pauseAds();
            }
        });

        // The dialog ads receive the stream count, which can be 0.
        if (popupAdManager.isQualityDialogAds())
            popupAdManager.showDialogAds(popupDialog, streamCount);
    }

    /**
     * Opens the shared popup for a TV channel. Unlike the radio popup, it also sizes the window
     * from the noads image.
     */
    public void showTvPopup(final String channelId) {


        String epg_url = "";
        String channelName = "";
        String channelIcon = "0";

        // As in the radio popup, a missing row keeps the defaults and hides the EPG button.
        cursor = channelDb.getTvChannel(channelId);
        if (cursor.moveToFirst()) {
            channelName = cursor.getString(cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix()));
            channelIcon = cursor.getString(cursor.getColumnIndex("icon"));
            epg_url = cursor.getString(cursor.getColumnIndex("epg_url"));
        }

        if (popupDialog == null) {
            popupDialog = new PlayPopupDialog(activity);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setContentView(R.layout.play_popup_tv_radio);
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popupDialog.setCancelable(true);
            popupDialog.setCanceledOnTouchOutside(true);

        }

        popupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    View decorView = popupDialog.getWindow().getDecorView();
                    decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }

            }
        });
        popupDialog.show();


        // Only the intrinsic pixel width of noads is used, and only to size the popup.
        Drawable noAdsImage = activity.getResources().getDrawable(R.drawable.noads);
        int drawableWidth = noAdsImage.getIntrinsicWidth();
        // The full display width in pixels, which is the base of the percentage below.
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        // Size the popup after the ad image, or full width when that image takes most of the screen
        WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
        params.copyFrom(popupDialog.getWindow().getAttributes());
        // Compares the ad image width to the screen width. For example, a 600 px image on a 1080
        // px screen is about 55.6 %, so the popup becomes 600 + 90 = 690 px wide. On a 720 px
        // screen it is about 83 %, so the popup takes the full width.
        double adsSpacePercentage = ((double) drawableWidth / (double) screenWidth) * 100;
        // The test is strictly greater, so an image at exactly 80 % of the screen still gets the
        // fixed width.
        if (adsSpacePercentage > 80) params.width = WindowManager.LayoutParams.MATCH_PARENT;
        else {
            // The int cast truncates, so a 601 px image gives 601 + 90.15 = 691.15 and a width of
            // 691 px.
            params.width = (int) ((double) drawableWidth + (double) (drawableWidth * 0.15));
        }
        // The attributes are applied after show(). Because the dialog is shared, this width stays
        // in place for later radio popups, which never set one.
        popupDialog.getWindow().setAttributes(params);


        TextView no_stream = (TextView) popupDialog.findViewById(R.id.tv_no_stream);
        TextView epg = (AutoResizeTextView) popupDialog.findViewById(R.id.tv_epg);
        no_stream.setTypeface(dinarFont);
        epg.setTypeface(dinarFont);
        no_stream.setText(LocaleText.chooseByLanguage("در حال حاضر  استریم مناسب برای پخش موجود نمی باشد!", "Stream not available for playback!"));
        epg.setText(LocaleText.chooseByLanguage("جدول پخش برنامه ها", "Program Schedule"));

        ((TextView) popupDialog.findViewById(R.id.channelName)).setTypeface(dinarFont);
        ((TextView) popupDialog.findViewById(R.id.channelName)).setText(channelName);
        ((TextView) popupDialog.findViewById(R.id.channelID)).setText(channelId);

        TextView tv_internal = (TextView) popupDialog.findViewById(R.id.tv_internal);
        TextView tv_external = (TextView) popupDialog.findViewById(R.id.tv_external);
        tv_internal.setTypeface(dinarFont);
        tv_external.setTypeface(dinarFont);

        tv_external.setText(LocaleText.chooseByLanguage("پخش خارجی", "External App"));
        tv_internal.setText(LocaleText.chooseByLanguage("پخش داخلی", "Internal App"));

        LinearLayout btn_epg = (LinearLayout) popupDialog.findViewById(R.id.btn_epg);
        btn_epg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                Intent channelIntent = new Intent(activity.getApplicationContext(), ChannelFragmentActivity.class);
                channelIntent.putExtra("channel_id", channelId);
                channelIntent.putExtra("mode_id", 1);
                activity.startActivity(channelIntent);
            }
        });

        if (epg_url != null && epg_url.length() > 3)
            btn_epg.setVisibility(View.VISIBLE);
        else
            btn_epg.setVisibility(View.GONE);

        ImageView img = (ImageView) popupDialog.findViewById(R.id.channelIcon);
        String iconPath = "icon/" + channelIcon + ".png";


        try {
            Drawable d = Drawable.createFromStream(activity.getAssets().open(iconPath), null);
            if (d != null) img.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Same order as the radio popup: selected id and mode first, then the bind that queries
        // with them and updates streamCount, which is read just below.
        selectedChannelId = channelId;
        selectedMode = 1;
        setupPlayerChoice(popupDialog);
        setupQualityTheme(popupDialog);
        bindTvQualityList(popupDialog);

        if (streamCount > 0) no_stream.setVisibility(View.GONE);
        else no_stream.setVisibility(View.VISIBLE);

        popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                popupAdManager.pauseAds();
            }
        });
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popupAdManager.pauseAds();
            }
        });

        if (popupAdManager.isQualityDialogAds())
            popupAdManager.showDialogAds(popupDialog, streamCount);
    }

    /**
     * Toggles the favorite flag for the channel in the star's parent row. The row's channelID view
     * holds the id as text and the mode as its tag, and both the database and utils are updated.
     * If no row is found, only an error message is shown.
     */
    public void onClickFav(View view) {

        ImageView imgView;
        TextView txtView;
        View aView;
        String channelId;
        int streamMode = 1;


        // The star's parent is the row, which holds both the id text and the mode tag.
        aView = (View) view.getParent();
        imgView = (ImageView) view.findViewById(R.id.fav);
        txtView = (TextView) aView.findViewById(R.id.channelID);
        // The id is read as text, and that string goes to both the database and MainHelper.
        channelId = txtView.getText().toString();

        Logger.debug(logTag, "channel_id ===" + channelId);

        // A non-numeric tag leaves streamMode at 1, so the TV tables are used.
        try {
            streamMode = Integer.parseInt(txtView.getTag().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (streamMode == 1) {
                cursor = channelDb.getTvChannelFav(channelId);
            if (cursor.moveToFirst()) {
                // Any value other than "1" in fav, null included, counts as not a favourite, so
                // the tap sets it to 1.
                String res = cursor.getString(cursor.getColumnIndex("fav"));
                if (res != null && res.equals("1")) {
                    channelDb.setTvFavorite(channelId, 0);
                    // The same 0 or 1 goes to both the database and MainHelper, so the two stay in
                    // step.
                    utils.updateFavTv(channelId, 0);
                    // star_right_top2 marks a removed favourite and star_right_top1 an added one,
                    // so the star changes without a new query.
                    imgView.setImageResource(R.drawable.star_right_top2);
                    utils.showMessage(LocaleText.chooseByLanguage("از لیست علاقه مندیها حذف شد", "Removed from favorites"), Toast.LENGTH_SHORT);
                } else {
                    channelDb.setTvFavorite(channelId, 1);
                    utils.updateFavTv(channelId, 1);
                    imgView.setImageResource(R.drawable.star_right_top1);
                    utils.showMessage(LocaleText.chooseByLanguage("به لیست علاقه مندیها افزوده شد", "Added to favorites"), Toast.LENGTH_SHORT);
                }
            } else
                utils.showMessage(LocaleText.chooseByLanguage("بروز اشکال در ذخیره سازی...", "Error saving ..."), Toast.LENGTH_SHORT);
        } else {
                cursor = channelDb.getRadioChannelFav(channelId);
            if (cursor.moveToFirst()) {
                String res = cursor.getString(cursor.getColumnIndex("fav"));
                if (res != null && res.equals("1")) {
                    channelDb.setRadioFavorite(channelId, 0);
                    utils.updateFavRadio(channelId, 0);
                    imgView.setImageResource(R.drawable.star_right_top2);
                    utils.showMessage(LocaleText.chooseByLanguage("از لیست علاقه مندیها حذف شد", "Removed from favorites"), Toast.LENGTH_SHORT);
                } else {
                    channelDb.setRadioFavorite(channelId, 1);
                    utils.updateFavRadio(channelId, 1);
                    imgView.setImageResource(R.drawable.star_right_top1);
                    utils.showMessage(LocaleText.chooseByLanguage("به لیست علاقه مندیها افزوده شد", "Added to favorites"), Toast.LENGTH_SHORT);
                }
            } else
                utils.showMessage(LocaleText.chooseByLanguage("بروز اشکال در ذخیره سازی...", "Error saving ..."), Toast.LENGTH_SHORT);

        }

    }

    /**
     * The link text holds the stream url and the tag holds the decoded mode character. The channel
     * id is read back from the popup's channelID view.
     */
    public void onClickPlayQuality(View view) {

        // The url text was written by default binding and the mode tag by the binder, both on the
        // tapped row's link_quality view.
        String link = ((TextView) view.findViewById(R.id.link_quality)).getText().toString();
        String mode = ((TextView) view.findViewById(R.id.link_quality)).getTag().toString();
        // The stream's database id, which default binding wrote from the _id column.
        String url_id = ((TextView) view.findViewById(R.id._id)).getText().toString();
        // The channel comes from the popup header, not from the row, so the id written when the
        // popup opened is the one used.
        String channelId = ((TextView) popupDialog.findViewById(R.id.channelID)).getText().toString();

        Logger.debug(logTag, "channel_id=" + channelId);

        // Read again on every tap, so the last committed player choice applies even if the popup
        // was built earlier.
        playerType = prefs.getInt("PlayerType", 1);
        // A mode of "0" cannot use the external player, so this single playback switches to
        // internal. The stored preference is not changed.
        if (mode.equals("0") && playerType == 2) {
            // For example, a stored PlayerType of 2 with a row tagged "0" plays internally and
            // shows a notice, while a row tagged "1" keeps playerType at 2.
            playerType = 1;
            utils.showMessage(LocaleText.chooseByLanguage("پخش با پلیر داخلی امکان پذیر است.", "Playback is possible with the internal player."), Toast.LENGTH_SHORT);
        }

        // Passes channelMode, the value set by playChannel, rather than selectedMode.
        utils.playWithFirstRunCheck(link, channelId, playerType, channelMode, url_id);

        // setBackgroundResource can replace the view's padding with the drawable's own, so the
        // padding is saved first and restored afterwards.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        // Gives the tapped row the selected background.
        view.setBackgroundResource(R.drawable.play_popup_selected);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    }

    /**
     * Toggles user_active for the stream whose _id is in the parent row. The TV or radio tables
     * are chosen by selectedMode, and the channel is taken from selectedChannelId, both set when
     * the popup was last opened.
     */
    public void onClickQualityActive(View imgView) {

        // The like icon is looked up from the clicked view: the view itself if it has this id,
        // otherwise one of its children.
        ImageView img = (ImageView) imgView.findViewById(R.id.qualityActive);
        // The stream id is read from the row that holds the tapped icon.
        TextView urlIdView = (TextView) ((View) imgView.getParent()).findViewById(R.id._id);
        String urlId = urlIdView.getText().toString();


        if (selectedMode == 1) {
                cursor = channelDb.getTvChannelUrlStatus(urlId);
            if (cursor.moveToFirst()) {
                String res = cursor.getString(cursor.getColumnIndex("user_active"));
                // Any value other than "1", null included, counts as disabled, so the tap enables
                // the stream.
                if (res != null && res.equals("1")) {
                    // The vote is stored under both the stream id and selectedChannelId, and it is
                    // mirrored in MainHelper.
                    channelDb.setTvUrlUserActive(urlId, selectedChannelId, 0);
                    utils.updateQualityDisableTv(urlId, 0);
                    img.setImageResource(R.drawable.right_unlike);
                    utils.showMessage(LocaleText.chooseByLanguage("کیفیت نامناسب", "Poor quality"), Toast.LENGTH_SHORT);
                } else {
                    channelDb.setTvUrlUserActive(urlId, selectedChannelId, 1);
                    utils.updateQualityDisableTv(urlId, 1);
                    img.setImageResource(R.drawable.right_like);
                    utils.showMessage(LocaleText.chooseByLanguage("کیفیت مناسب", "good quality"), Toast.LENGTH_SHORT);
                }
            } else
                utils.showMessage(LocaleText.chooseByLanguage("بروز اشکال در ذخیره سازی...", "Error saving ..."), Toast.LENGTH_SHORT);
        } else {
                cursor = channelDb.getRadioChannelUrlStatus(urlId);
            if (cursor.moveToFirst()) {
                String res = cursor.getString(cursor.getColumnIndex("user_active"));
                if (res != null && res.equals("1")) {
                    channelDb.setRadioUrlUserActive(urlId, selectedChannelId, 0);
                    utils.updateQualityDisableRadio(urlId, 0);
                    img.setImageResource(R.drawable.right_unlike);
                    utils.showMessage(LocaleText.chooseByLanguage("کیفیت نامناسب", "Poor quality"), Toast.LENGTH_SHORT);
                } else {
                    channelDb.setRadioUrlUserActive(urlId, selectedChannelId, 1);
                    utils.updateQualityDisableRadio(urlId, 1);
                    img.setImageResource(R.drawable.right_like);
                    utils.showMessage(LocaleText.chooseByLanguage("کیفیت مناسب", "good quality"), Toast.LENGTH_SHORT);
                }
            } else
                utils.showMessage(LocaleText.chooseByLanguage("بروز اشکال در ذخیره سازی...", "Error saving ..."), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Shrinks the view to 80 % around its center and back, 200 ms each way through one reversed
     * repeat. The channel screen opens only when the animation ends. The channelID view is two
     * levels above the clicked view.
     */
    public void onClickShowMoreChannel(final View imgView) {

        ScaleAnimation scaleAnimation;
        // Both axes scale from 1.0 to 0.8, with the pivot at half the view's own width and height.
        scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(200);
        // The end listener fires only after both halves, about 400 ms after the tap.
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        // fillAfter keeps the last frame, which after the reverse pass is the full size.
        scaleAnimation.setFillAfter(true);
        imgView.startAnimation(scaleAnimation);
        // The listener is attached right after startAnimation, before any frame is drawn, so
        // onAnimationEnd still reaches it.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                TextView idView;
                View aView;
                View cView;
                String channelId;
                aView = (View) imgView.getParent();
                cView = (View) aView.getParent();
                // The id view is looked up from the grandparent, so the tapped view sits one level
                // deeper than in the star or play handlers.
                idView = (TextView) cView.findViewById(R.id.channelID);
                channelId = idView.getText().toString();

                // If parsing fails, channelMode keeps the value from the last parsed row.
                try {
                    channelMode = Integer.parseInt(idView.getTag().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                Logger.debug(logTag, "channel_id ===" + channelId);

                Intent channelIntent = new Intent(activity.getApplicationContext(), ChannelFragmentActivity.class);
                channelIntent.putExtra("channel_id", channelId);
                // The mode parsed above, or the previous one if parsing failed, goes to the
                // channel screen as mode_id.
                channelIntent.putExtra("mode_id", channelMode);
                activity.startActivity(channelIntent);
            }
        });

    }

    /**
     * The row's channelID view carries the mode in its tag. A mode of 1 opens the TV popup and any
     * other value opens the radio popup.
     */
    public void playChannel(View view) {
        View aView;
        View cView;
        String channelId;

        aView = (View) view.getParent();
        cView = aView.findViewById(R.id.channelID);
        // The same channelID view supplies both the id as its text and, through cView, the mode as
        // its tag.
        channelId = ((TextView) aView.findViewById(R.id.channelID)).getText().toString();

        Logger.debug(logTag, "channel_id ===" + channelId);
        // If the tag is not numeric, channelMode keeps its previous value.
        try {
            channelMode = Integer.parseInt(cView.getTag().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // For example, a tag of "1" logs the TV event and opens the TV popup, while "2" or any
        // other number opens the radio popup.
        if (channelMode == 1) {
            FlurryAgent.logEvent("TV Quality List Popup", true);
            showTvPopup(channelId);
        } else {
            FlurryAgent.logEvent("Radio Quality List Popup", true);
            showRadioPopup(channelId);
        }

    }
}
