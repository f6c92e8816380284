/*
 * Shows the stored reminders in a list and lets the user add, edit, delete or enable and disable
 * each one. onCreate sets up ads, the side menu and a quick-action popup, then refreshList queries
 * the database and binds each row through a custom view binder. Tapping a row's action view runs
 * onClickQuickAction, which stores that row's id and showed text in fields the popup handlers read
 * later, so a row must be chosen before any action runs. The edit and delete dialogs write to the
 * database and call refreshList again. Lifecycle callbacks pause, restart and stop ads and close
 * the cursor and database.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.magnetadservices.sdk.MagnetSDK;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.io.InputStream;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the programme reminders, with actions to add, edit, delete and enable or disable each
 * one.
 */
@SuppressWarnings("ConstantConditions")
public class ReminderActivity extends Activity {

    private static String TAG = "AAA";
    private SlidingMenu slidingMenu;
    private SharedPreferences preferences;
    private MainHelper uiHelper;
    private QuickAction quickAction;
    private ChannelDatabase channelDatabase;
    private Typeface tf;
    /**
     * Id of the row chosen last in onClickQuickAction; the edit, delete and toggle actions all act
     * on it. Stays "0" until a row has been chosen.
     */
    private String reminderId = "0";
    /**
     * Refreshed from the PlayerType preference, default 1, on every play tap rather than once at
     * start.
     */
    private int playerType = 1;
    /**
     * Showed text of the chosen row; the toggle action writes 0 when this is "1" and 1 for any
     * other value.
     */
    private String showed = "0";
    private ListView reminderList;
    private Context context;
    /**
     * Cursor from the latest query, set by both refreshList and editReminder and closed in
     * onDestroy.
     */
    private Cursor m_Cursor;
    private AdManager adManager;

    /**
     * Wraps the base context so the font library can apply its fonts to views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Posted 1.5 seconds after each resume to show the ads, but only once the ad manager exists;
     * onPause removes it if it has not run yet.
     */
    public class ResumeTask implements Runnable {

        @Override
        public void run() {
            if (adManager != null) {
                adManager.showAllAds();

            }
        }
    }

    /**
     * Bound to the main looper so the delayed ResumeTask runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable refreshTask;
    private Runnable pendingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppBrain.init(this);
        // The ad manager is built first because MobileAds.initialize below takes its app id from
        // it.
        adManager = new AdManager( this,getApplicationContext() );

        MagnetSDK.initialize( getApplicationContext() );

        MobileAds.initialize(this, adManager.getAdMobAppId());


        setContentView(R.layout.reminder_activity);
        MainHelper.setStatusBarColor(this, R.color.statusbar_color_red);
        FlurryAgent.logEvent("Reminder_Activity", true);

        SideMenuController menuController = new SideMenuController(this, getApplicationContext());
        slidingMenu = menuController.createSlidingMenu();
        // Highlights the reminder entry in the side menu to mark it as the current screen.
        slidingMenu.findViewById(R.id.rel_Reminder).setBackgroundResource(R.drawable.menu_backg_isselected);

        // The same preferences file is read again in onClickPlayTV for the player type.
        preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        tf = MainHelper.loadTypeface(getApplicationContext(), "");
        TextView txt_titleACT = (TextView) findViewById(R.id.reminder_title);
        ImageView btnMenuADD = (ImageView) findViewById(R.id.menuADD);
        ImageView btnMenuInfo = (ImageView) findViewById(R.id.btnInfo);
        ImageView btnMenuMain = (ImageView) findViewById(R.id.menuMain);
        uiHelper = new MainHelper(this, getApplicationContext());
        channelDatabase = ChannelDatabase.getInstance(this);
        reminderList = (ListView) findViewById(R.id.ListViewTV);
        txt_titleACT.setTypeface(tf);
        txt_titleACT.setText(LocaleText.chooseByLanguage("یادآوری برنامه", "Reminder"));
        // The help button appears only for Farsi, since its help text is written only in Farsi.
        if (LocaleText.isFarsi()) {
            btnMenuInfo.setVisibility(View.VISIBLE);
        } else {
            btnMenuInfo.setVisibility(View.GONE);
        }

        // The popup must exist before any row is tapped, and tf is already loaded here for its
        // typeface; refreshList then loads and binds the rows.
        setupQuickActions();
        refreshList();

        btnMenuADD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding goes through MainHelper's reminder dialog, not showEditDialog, with zero
                // numbers, a "0" id, a null and empty texts.
                MainHelper.showReminderDialog(ReminderActivity.this, 0, 0, "0", null, "", "", "");

            }
        });

        btnMenuInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fixed Farsi HTML help text in MainHelper's popup with the reminder icon.
                uiHelper.showPopup("راهنمای یادآوری", "<html><body><p>به پخش اینترنتی شبکه های" +
                        " رادیو ویا تلویزیون، به اصطلاح استریم کردن شبکه گویند. برای پخش آن تنها به لینک اینترنتی از استریم شبکه نیاز دارید.</p>" +
                        "<p>ممکن است برای مشاهده یک شبکه چند لینک مختلف برای سرعت و کیفیت های مختلف معرفی شود.</p>" +
                        "<p>برای مثال یکی از لینک های استریم شبکه یک سیما هست:" +
                        "</p><p>rtmp://livetv.irib.ir/livepkgr/irib1-1</p>" +
                        "<p>مثالهای دیگر از لینک استریم ها:</p><p>mms://77.36.227.6:1001" +
                        "</p><p>mms://38.96.148.75/Quran?MSWMExt=.asf</p><p>" +
                        "با جستجوی متن &quot;<a href=\"http://www.google.com/search?q=استریم+شبکه+های+تلویزیون\">استریم شبکه های تلویزیونی</a>&quot; در گوگل" +
                        " می توانید به استریم شبکه های مختلف دست یابید.</p><p>ممکن است برخی از لینک ها قدیمی بوده و یا تغییر کرده باشند، در این صورت شبکه اجرا نمی شود." +
                        " لینک های دیگر از آن شبکه را بیابید و امتحان کنید.</p>" +
                        "<p><b><font color=\"#FF6600\">توضیحات برای کاربران حرفه ای:</font></b></p>" +
                        "<p>استریم های شما در sd card و پوشه RadioTvHamrah در فایل stream.xml ذخیره می شوند. فایل متنی بوده و قابل ویرایش و کپی شدن به موبایل دیگر است.</p>" +
                        "<p>شما هم می توانید با جمع آوری استریم های مناسب و سالم و اشتراک فایل stream.xml در وب سایت ها به دوستانتان برای مشاهده برنامه ها یاری رسانید.</p>" +
                        "</body></html>", R.drawable.i_reminder, true);

            }
        });
        btnMenuMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
    }

    /**
     * Only removes the database row; callers must reload the list afterwards, as DeleteRunnable
     * does.
     */
    public void deleteReminder(String id) {
        channelDatabase.deleteReminder(id);
    }

    /**
     * Re-queries every reminder and sets a new adapter, so each call rebuilds all rows from the
     * current database state. It is called after every add, edit, toggle and delete.
     */
    void refreshList() {
        m_Cursor = channelDatabase.getReminders(null, -1);

        // Column names pair with the view ids below by position: the eighth column showed2 binds
        // to showed_img and the ninth column icon binds to channelIcon.
        String[] from = new String[]{
                "_id",
                "channel_id",
                "channel_title",
                "program_title",
                "reminder_time",
                "mode",
                "showed", "showed2", "icon"};

        @SuppressWarnings("deprecation") SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(context, R.layout.reminder_item, m_Cursor, from,
                        new int[]{R.id.reminder_id, R.id.channel_id, R.id.channel_title, R.id.program_title, R.id.reminder_time,
                                R.id.mode, R.id.showed, R.id.showed_img, R.id.channelIcon});
        // Returning true means the binder has filled the view itself. Returning false leaves the
        // view to the adapter's default binding, which puts the text of _id, channel_id, mode and
        // showed into the text views that onClickQuickAction later reads.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                int index = 0;
                // showed2 becomes a coloured dot instead of text: 1 gives orange and any other
                // value gives green.
                if (aCursor.getColumnIndex("showed2") == aColumnIndex) {
                    ImageView imgv = ((ImageView) aView.findViewById(R.id.showed_img));
                    if (aCursor.getInt(aColumnIndex) == 1)
                        imgv.setImageResource(R.drawable.dot_orange);
                    else
                        imgv.setImageResource(R.drawable.dot_green);
                    return true;
                }


                // Both title columns and the time get the loaded typeface as well as their text.
                index = aCursor.getColumnIndex("program_title");
                if (index == aColumnIndex) {
                    TextView textView = (TextView) aView.findViewById(R.id.program_title);
                    String str = aCursor.getString(index);
                    textView.setText(str);
                    textView.setTypeface(tf);
                    return true;
                }


                index = aCursor.getColumnIndex("channel_title");
                if (index == aColumnIndex) {
                    TextView textView = (TextView) aView.findViewById(R.id.channel_title);
                    String str = aCursor.getString(index);
                    textView.setText(str);
                    textView.setTypeface(tf);
                    return true;
                }

                index = aCursor.getColumnIndex("reminder_time");
                if (index == aColumnIndex) {
                    TextView textView = (TextView) aView.findViewById(R.id.reminder_time);
                    String str = aCursor.getString(index);
                    textView.setText(str);
                    textView.setTypeface(tf);
                    return true;
                }

                // The icon column names an asset file: a value abc loads icon/abc.png. A null
                // value returns true at once and leaves the image view as it was.
                index = aCursor.getColumnIndex("icon");
                if (index == aColumnIndex) {
                    String str = aCursor.getString(aCursor.getColumnIndex("icon"));
                    if (str == null) return true;
                    ImageView imageView = (ImageView) aView.findViewById(R.id.channelIcon);
                    str = "icon/" + str + ".png";
                    InputStream ims = null;
                    try {
                        ims = context.getAssets().open(str);
                        // load image as Drawable
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        // set image to ImageView
                        if (d != null)
                            imageView.setImageDrawable(d);
                        return true;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return true;
                    }
                }
                // Any column not handled above uses the adapter's default binding.
                return false;
            }
        });


        reminderList.setAdapter(adapter);

    }

    /**
     * Builds the row popup with three items whose ids 1, 2 and 3 select edit, delete and toggle in
     * the click listener. It uses tf, so it must run after the typeface is loaded in onCreate.
     */
    void setupQuickActions() {

        ActionItem quickEdit = new ActionItem(1, LocaleText.chooseByLanguage("ویرایش", "Edit"), getResources().getDrawable(R.drawable.i_edit));
        ActionItem quickDelete = new ActionItem(2, LocaleText.chooseByLanguage("حذف", "Delete"), getResources().getDrawable(R.drawable.i_delete));
        ActionItem quickToggle = new ActionItem(3, LocaleText.chooseByLanguage("فعال / غیرفعال", "Enable/Disable"), getResources().getDrawable(R.drawable.i_rotate_toggle));
        quickAction = new QuickAction(getApplicationContext(), 1);
        quickAction.setTypeFace(tf);

        //add action items into QuickAction
        quickAction.addActionItem(quickEdit);
        quickAction.addActionItem(quickDelete);
        quickAction.addActionItem(quickToggle);

        //Set listener for action item clicked
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Every branch acts on reminderId and showed, which onClickQuickAction set just
                // before the popup was shown.
                if (actionId == 2) {
                    // Delete waits for confirmation in a dialog and does not remove the row here.
                    showDeleteDialog(reminderId);
                } else if (actionId == 1) {
                    editReminder();
                } else if (actionId == 3) {
                    // Toggle flips the stored flag: a showed value of "1" becomes 0 and anything
                    // else becomes 1. The list then reloads so the new value is shown.
                    if (showed.equals("1"))
                        channelDatabase.setReminderShowed(reminderId, 0);
                    else
                        channelDatabase.setReminderShowed(reminderId, 1);
                    refreshList();
                }
            }
        });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }
    /**
     * Opens a full-screen, transparent, cancellable confirmation dialog for the given id. Yes
     * hands over to DeleteConfirmListener, while No, back or a tap outside only cancel it.
     */
    public void showDeleteDialog(String id) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_delete_reminder);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Starts from the dialog's own window attributes and widens them to fill the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // From KitKat on the status bar is made translucent, so the window is moved down by the
        // status-bar height to keep its content below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            layoutParams.y = MainHelper.getStatusBarHeight(context);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // setLayoutDirection exists only from API 17; the dialog is laid out right to left
                // for Farsi and left to right otherwise.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    dialog.getWindow().getDecorView().setLayoutDirection(
                            LocaleText.isFarsi() ? View.LAYOUT_DIRECTION_RTL :
                                    View.LAYOUT_DIRECTION_LTR);
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

        ((TextView) dialog.findViewById(R.id.tv_text1)).setTypeface(tf);
        ((TextView) dialog.findViewById(R.id.tv_deleteStream)).setTypeface(tf);
        TextView headingText = (TextView) dialog.findViewById(R.id.tv_deleteStream);
        TextView questionText = (TextView) dialog.findViewById(R.id.tv_text1);
        Button btnCancel = (FButton) dialog.findViewById(R.id.btnCancel);
        Button btnDelete = (FButton) dialog.findViewById(R.id.btnDelete);


        headingText.setText(LocaleText.chooseByLanguage("حذف", "Delete"));
        questionText.setText(LocaleText.chooseByLanguage("از حذف یادآوری مطمئن هستید؟", "Are you sure you want to delete the reminder?"));

        btnCancel.setText(LocaleText.chooseByLanguage("خیر", "No"));
        btnDelete.setText(LocaleText.chooseByLanguage("بله", "Yes"));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // DeleteConfirmListener cancels this dialog, then deletes and reloads through
        // runOnUiThread. Clicks arrive on the UI thread, so that work runs at once.
        btnDelete.setOnClickListener(new DeleteConfirmListener(this, dialog, id));
    }

    /**
     * Opens a full-screen form filled with one reminder's values. The reminder, channel and icon
     * ids sit in text views, and Save reads whatever those views hold at that moment. The date and
     * channel pickers from MainHelper receive this dialog. Save checks the input, writes it with
     * updateReminder and reloads the list.
     */
    public void showEditDialog(final int mode, final String id, final String channelID, final String channelTitle, final String programTitle, final String reminderTime, final String icon) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_edit_reminder);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            layoutParams.y = MainHelper.getStatusBarHeight(context);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    dialog.getWindow().getDecorView().setLayoutDirection(
                            LocaleText.isFarsi() ? View.LAYOUT_DIRECTION_RTL :
                                    View.LAYOUT_DIRECTION_LTR);
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

        final RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.radioButton1);
        final RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.radioButton2);
        final TextView txtChannelTitle = (TextView) dialog.findViewById(R.id.channel_title);
        final EditText txtProgramTitle = (EditText) dialog.findViewById(R.id.program_title);
        final EditText txtTime = (EditText) dialog.findViewById(R.id.reminder_time);

        final TextView txtID = (TextView) dialog.findViewById(R.id.reminder_id);
        final TextView txtChannelID = (TextView) dialog.findViewById(R.id.channel_id);
        final TextView txtIconID = (TextView) dialog.findViewById(R.id.icon_id);
        final TextView txtError = (TextView) dialog.findViewById(R.id.tv_Error);
        final ImageView imgSelectDate = (ImageView) dialog.findViewById(R.id.selectDate);
        final ImageView imgSelectChannel = (ImageView) dialog.findViewById(R.id.channel_icon);
        final LinearLayout errorBox = (LinearLayout) dialog.findViewById(R.id.errorBox);
        final TextView txv_Text1 = (TextView) dialog.findViewById(R.id.tv_text1);
        final TextView txv_Text2 = (TextView) dialog.findViewById(R.id.tv_text2);
        final TextView txv_Text3 = (TextView) dialog.findViewById(R.id.tv_text3);


        // The error box stays hidden until a check fails.
        errorBox.setVisibility(View.GONE);

        // Mode 1 checks TV and 2 checks Radio. Any other value leaves both unchecked, which blocks
        // both choosing a channel and saving until the user picks a type.
        if (mode == 1) radioButton1.setChecked(true);
        else if (mode == 2) radioButton2.setChecked(true);

        txtChannelTitle.setText(channelTitle);
        txtProgramTitle.setText(programTitle);
        txtID.setText(id);
        txtChannelID.setText(channelID);
        txtIconID.setText(icon);
        txtTime.setText(reminderTime);

        ((ImageView) dialog.findViewById(R.id.popupIcon)).setImageResource(R.drawable.i_reminder);
        TextView tv = ((TextView) dialog.findViewById(R.id.tv_addStream));
        tv.setText(LocaleText.chooseByLanguage("ویرایش یادآوری", "Edit reminder"));
        tv.setTypeface(tf);
        txv_Text1.setTypeface(tf);
        txv_Text2.setTypeface(tf);
        txv_Text3.setTypeface(tf);
        txtError.setTypeface(tf);
        txtChannelTitle.setTypeface(tf);
        txtProgramTitle.setTypeface(tf);
        txtTime.setTypeface(tf);
        radioButton1.setTypeface(tf);
        radioButton2.setTypeface(tf);

        Button btnSave = (FButton) dialog.findViewById(R.id.btnSave);
        Button btnCancel = (FButton) dialog.findViewById(R.id.btnCancel);

        txtChannelTitle.setHint(LocaleText.chooseByLanguage("انتخاب کنید", "Choose"));
        txv_Text1.setText(LocaleText.chooseByLanguage("عنوان برنامه:", "Program Title:"));
        txv_Text2.setText(LocaleText.chooseByLanguage("زمان پخش:", "Time:"));
        txv_Text3.setText(LocaleText.chooseByLanguage("انتخاب شبکه:", "Select a Channel:"));
        txtProgramTitle.setHint(LocaleText.chooseByLanguage("فیلم سینمایی...", "The movie ..."));

        radioButton1.setText(LocaleText.chooseByLanguage("تلویزیون", "TV"));
        radioButton2.setText(LocaleText.chooseByLanguage("رادیو", "Radio"));
        btnCancel.setText(LocaleText.chooseByLanguage("لغو", "Cancel"));
        btnSave.setText(LocaleText.chooseByLanguage("ذخیره", "Save"));

        // A missing icon, either null or the literal text "null", shows the select-channel
        // placeholder. Otherwise the asset icon/<icon>.png is loaded the same way as in the list
        // rows.
        if (icon == null || icon.equals("null")) {
            imgSelectChannel.setImageResource(R.drawable.select_channel);
        } else {
            String myStr = "icon/" + icon + ".png";
            InputStream ims = null;
            try {
                ims = context.getAssets().open(myStr);
                // load image as Drawable
                Drawable d = Drawable.createFromStream(ims, null);
                // set image to ImageView
                if (d != null)
                    imgSelectChannel.setImageDrawable(d);
            } catch (IOException ex) {
                // A missing asset is only logged, and the view keeps the image from its layout.
                ex.printStackTrace();
            }
        }

        imgSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // year, month, day, hour, minute parsed from the time field
                int []dateTime =MainHelper.parseDateTime( txtTime.getText().toString() );
                MainHelper.showDateTimePicker(ReminderActivity.this, dialog, dateTime[0], dateTime[1], dateTime[2], dateTime[3], dateTime[4]);
            }
        });

        // A channel can only be chosen once a type is set: TV gives mode 1 and Radio gives mode 2,
        // and with neither checked the error box shows instead. The current channel id text is
        // passed as a number, so it must parse as an integer or parseInt throws.
        imgSelectChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String error = "";
                int mod = 0;
                if (radioButton1.isChecked()) {
                    mod = 1;
                } else if (radioButton2.isChecked()) {
                    mod = 2;
                } else {
                    error = LocaleText.chooseByLanguage("نوع استریم، رادیو یا تلویزیون را انتخاب کنید.", "Select the type of stream.");
                }
                if (error.length() > 1) {
                    txtError.setText(error);
                    errorBox.setVisibility(View.VISIBLE);
                } else {
                    errorBox.setVisibility(View.GONE);
                    MainHelper.showChannelSelectDialog(ReminderActivity.this, dialog, Integer.parseInt(txtChannelID.getText().toString()), mod);
                }
            }
        });
        // Tapping anywhere in the channel box does the same as tapping the channel icon.
        dialog.findViewById(R.id.channel_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String error = "";
                int mod = 0;
                if (radioButton1.isChecked()) {
                    mod = 1;
                } else if (radioButton2.isChecked()) {
                    mod = 2;
                } else {
                    error = LocaleText.chooseByLanguage("نوع استریم، رادیو یا تلویزیون را انتخاب کنید.", "Select the type of stream.");
                }
                if (error.length() > 1) {
                    txtError.setText(error);
                    errorBox.setVisibility(View.VISIBLE);
                } else {
                    errorBox.setVisibility(View.GONE);
                    MainHelper.showChannelSelectDialog(ReminderActivity.this, dialog, Integer.parseInt(txtChannelID.getText().toString()), mod);
                }
            }
        });

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
        // Changing the type clears the chosen channel: the id goes back to "0", the title is
        // emptied and the placeholder icon returns. Saving then fails the channel title check
        // until a new channel is chosen.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                          @Override
                                          public void onCheckedChanged(RadioGroup group, int checkedId) {
                                              imgSelectChannel.setImageResource(R.drawable.select_channel);
                                              txtChannelID.setText("0");
                                              txtChannelTitle.setText("");
                                          }
                                      }
        );


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards all edits, because nothing is written until Save.
                dialog.cancel();
            }
        });

        // The checks run in order and each failure overwrites error, so only the last failing
        // check is shown. For example, a two-letter title with no type checked shows the type
        // message.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String error = "";
                // A text shorter than three characters fails: "ab" is rejected and "abc" is
                // accepted.
                if (txtTime.length() < 3)
                    error = LocaleText.chooseByLanguage("تاریخ اشتباه است","The date is wrong.");

                if (txtProgramTitle.length() < 3)
                    error = LocaleText.chooseByLanguage("عنوان مناسب برای برنامه وارد کنید.", "Enter the appropriate program title.");

                if (txtChannelTitle.length() < 3)
                    error = LocaleText.chooseByLanguage("عنوان مناسب برای شبکه وارد کنید.", "Enter the appropriate channel title.");

                if (txtChannelID.getText() == null || txtChannelID.getText().toString().equals("0"))
                    error = LocaleText.chooseByLanguage("", "");

                // The type check comes last, so its message replaces any earlier one.
                int mode = 0;
                if (radioButton1.isChecked()) {
                    mode = 1;
                } else if (radioButton2.isChecked()) {
                    mode = 2;
                } else {
                    error = LocaleText.chooseByLanguage("نوع استریم، رادیو یا تلویزیون را انتخاب کنید.", "Select the type of stream.");
                }
                // Any message longer than one character counts as a failure and stops the save.
                if (error.length() > 1) {
                    txtError.setText(error);
                    errorBox.setVisibility(View.VISIBLE);
                } else {
                    errorBox.setVisibility(View.GONE);

                    ChannelDatabase myDB = ChannelDatabase.getInstance(context);
                    String pTitle = txtProgramTitle.getText().toString();
                    // Double quotes are removed from the title before saving: Film "A" becomes
                    // Film A.
                    pTitle = pTitle.replace("\"", "");

                    // Saves under the original id the checked mode and the current texts of the
                    // icon id, channel id, channel title, title and time views.
                    myDB.updateReminder(id, mode, txtIconID.getText().toString(), txtChannelID.getText().toString(), txtChannelTitle.getText().toString(), pTitle, txtTime.getText().toString());
                    myDB.close();

                    // After the write the dialog closes and the list reloads, so the edited row
                    // shows its new values.
                    dialog.cancel();
                    refreshList();
                }
            }
        });
    }

    /**
     * Loads the row for reminderId and opens the edit form with its values. The mode is read as
     * text and parsed to an int, so a non-numeric value throws. If no row comes back, only a debug
     * line is logged.
     */
    public void editReminder() {

        m_Cursor = channelDatabase.getReminders(reminderId, -1);
        if (m_Cursor.moveToFirst()) {
            String channelID = m_Cursor.getString(m_Cursor.getColumnIndex("channel_id"));
            String channelTitle = m_Cursor.getString(m_Cursor.getColumnIndex("channel_title"));
            String programTitle = m_Cursor.getString(m_Cursor.getColumnIndex("program_title"));
            String reminderTime = m_Cursor.getString(m_Cursor.getColumnIndex("reminder_time"));
            String iconID = m_Cursor.getString(m_Cursor.getColumnIndex("icon"));
            int intMode = Integer.parseInt(m_Cursor.getString(m_Cursor.getColumnIndex("mode")));
            showEditDialog(intMode, reminderId, channelID, channelTitle, programTitle, reminderTime, iconID);

        } else {
            Logger.debug(TAG, "Error");
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open side menu first; only a second press leaves the screen.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            finish();
            // Finishing uses the slide-left animation. CLEAR_TOP clears any activities above an
            // existing ChannelListActivity in the task and returns to it.
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            startActivity(new Intent(getApplicationContext(), ChannelListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Treats the clicked view's grandparent as the row and reads the link, id and mode from its
     * text views. The mode text must parse as an int.
     */
    public void onClickPlayTV(View v) {
        View parentRow = (View) v.getParent().getParent();
        String link = ((TextView) parentRow.findViewById(R.id.streamLink)).getText().toString();
        String id = ((TextView) parentRow.findViewById(R.id.streamID)).getText().toString();
        String mod = ((TextView) parentRow.findViewById(R.id.streamMode)).getText().toString();
        playerType = preferences.getInt("PlayerType", 1);
        uiHelper.playWithFirstRunCheck(link, id, playerType, Integer.parseInt(mod), "-1");
    }

    /**
     * Treats the clicked view's parent as the row and stores its reminder id and showed text
     * before showing the popup, so the popup's handlers act on this row.
     */
    public void onClickQuickAction(View v) {
        View parentRow = (View) v.getParent();
        reminderId = ((TextView) parentRow.findViewById(R.id.reminder_id)).getText().toString();
        showed = ((TextView) parentRow.findViewById(R.id.showed)).getText().toString();
        quickAction.show(v);
        quickAction.setAnimStyle(4);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item opens or closes the side menu, and the item still goes on to the default
        // handling.
        if (item.getItemId() == android.R.id.home) slidingMenu.toggle();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens or closes the side menu and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slidingMenu.toggle();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown; the side menu takes its place.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Stops ads, closes the last cursor and the database, and removes the handler's queued tasks
     * so none of them runs after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adManager.stopAds();

        if (m_Cursor != null) m_Cursor.close();
        if (channelDatabase != null) channelDatabase.close();

        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(pendingTask);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop Stream");
        // Ends the analytics session that onStart began, so the two calls stay paired.
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        // Removes a ResumeTask that has not run yet, so ads are not shown while the screen is
        // paused.
        handler.removeCallbacks(refreshTask);
        adManager.pauseAds();
    }

    @Override
    public void onResume() {

        super.onResume();
        Logger.debug(TAG, "onResume");
        adManager.restartAds();
        // A new ResumeTask is made on each resume and kept in refreshTask so onPause and onDestroy
        // can remove it. For example, leaving within 1.5 seconds means it never runs.
        refreshTask = new ResumeTask();
        handler.postDelayed(refreshTask, 1500);
    }
}
