/*
 * Keeps a user-managed list of stream entries in an XML file on external storage and shows them on
 * a list screen where each row can be played, edited or deleted. Every change takes the same path:
 * read the whole file as bytes, parse it into TvChannel objects, change the list in memory,
 * serialize and indent it, write the whole file back, and then call refreshList to rebuild the
 * adapter from the file. A null parse result stops any write, so a file that cannot be parsed
 * stays as it is. The chosen player, internal or external, is kept in the "PlayerType" preference
 * and read again on each play tap. onResume and onPause schedule and cancel a delayed ad display
 * on a main-thread handler.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.magnetadservices.sdk.MagnetSDK;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * All stream data lives in the file rather than in fields. The adapter is only a snapshot taken by
 * the last refreshList call, so every edit has to go through the file and then refresh.
 */
public class MyStreamActivity extends Activity {

    /**
     * Reads the stream file from the fixed folder under external storage into one byte array sized
     * from the file's length, and creates the folder first if it is absent. A missing or empty
     * file has length 0, so the result is a zero-length array, which parseStreams turns into an
     * empty list rather than an error.
     */
    public static byte[] readStreamFile(String fileName) {
        File root = new File(Environment.getExternalStorageDirectory(), "/sampleapp/tv/");
        if (!root.exists())
            root.mkdirs();
        File file = new File(root, fileName);
        FileInputStream fin = null;
        int size = (int) file.length();
        // The buffer is allocated before the existence check, so a missing file still yields a
        // non-null, empty array and callers need no null check on this result.
        byte[] bytes = new byte[size];

        if (file.exists() && size > 0) {
            try {
                fin = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {
                fin.read(bytes);
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    fin.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Wraps the base context with the Calligraphy wrapper before the activity attaches it, so
     * views inflated by this activity go through that wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Removes the first entry whose id equals streamId and rewrites the file. Ids are compared as
     * strings, so "1" and "01" differ. If no entry matches, the file is still rewritten with the
     * same entries, re-indented.
     */
    void deleteStream(String streamId) {
        ArrayList<TvChannel> streams = loadStreams();
        if (streams == null) return;
        for (int i = 0; i < streams.size(); i++) {
            if (streams.get(i).getStreamId().equals(streamId)) {
                streams.remove(i);
                // Stopping at the first match removes only one entry per call, even if the file
                // holds several entries with the same id.
                break;
            }
        }
        saveStreams(streams);
    }

    /**
     * Rebuilds the list from the file on every call instead of patching the existing adapter, so
     * the screen always shows what was last written. When the file holds no entries or cannot be
     * parsed, the old adapter is left in place and the list is only hidden by updateEmptyState.
     */
    void refreshList() {
        boolean fillData = false;
        ArrayList<TvChannel> streams = loadStreams();
        if (streams != null && streams.size() > 0) {
            adapter = new TvChannelAdapter(this, streams, R.layout.my_stream_tv_item);
            Logger.debug(TAG, "refreshList");
            streamList.setAdapter(adapter);
            fillData = true;
        }
        updateEmptyState(fillData);
    }

    /**
     * deleteStream and refreshList read through here, while updateStream and addStream call
     * readStreamFile and parseStreams directly with the same file name, so renaming the file means
     * changing all of these places.
     */
    ArrayList<TvChannel> loadStreams() {
        return parseStreams(readStreamFile("stream.xml"));
    }

    /**
     * Switches between two states. With data, the player-type choice and the list are shown and
     * the empty box is hidden; without data it is the reverse, so the player choice is only
     * offered when there is something to play.
     */
    void updateEmptyState(boolean fillData) {
        if (!fillData) {
            playerTypeBox.setVisibility(View.GONE);
            emptyBox.setVisibility(View.VISIBLE);
            streamList.setVisibility(View.GONE);
        } else {
            playerTypeBox.setVisibility(View.VISIBLE);
            emptyBox.setVisibility(View.GONE);
            streamList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the file bytes into TvChannel objects by reading every "stream" element together with
     * its id, mode, name and link children. A body of 0 or 1 bytes counts as no file and gives an
     * empty list. A body that the DOM parser rejects gives null.
     */
    ArrayList<TvChannel> parseStreams(byte[] body) {
        ArrayList<TvChannel> streams = new ArrayList<TvChannel>();
        if (body.length > 1) {
            try { // parse the saved stream xml
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                ByteArrayInputStream st = new ByteArrayInputStream(body);

                // Using factory get an instance of document builder
                DocumentBuilder db = factory.newDocumentBuilder();

                // parse using builder to get DOM representation of the XML file
                Document dom = db.parse(st);
                // normalize merges adjacent text nodes in the tree, so item(0) of the id and mode
                // elements below holds their full text rather than a fragment.
                dom.getDocumentElement().normalize();

                // getElementsByTagName searches the whole tree, so "stream" elements are picked up
                // at any depth, not only directly under the root.
                NodeList nodes = dom.getElementsByTagName("stream");
                for (int i = 0; i < nodes.getLength(); i++) {
                    try { // an entry without its id or mode is skipped, the others are kept
                        Element element = (Element) nodes.item(i);

                        Element modeE = (Element) element.getElementsByTagName("mode").item(0);
                        Element nameE = (Element) element.getElementsByTagName("name").item(0);
                        Element linkE = (Element) element.getElementsByTagName("link").item(0);
                        Element idE = (Element) element.getElementsByTagName("id").item(0);

                        // id and mode take the value of their first child node, so an empty id or
                        // mode element has no child and fails here. name and link use
                        // getTextContent, which gives an empty string for an empty element, so an
                        // entry with a blank name or link is still kept.
                        String id = idE.getChildNodes().item(0).getNodeValue();
                        String mode = modeE.getChildNodes().item(0).getNodeValue();
                        String name = nameE.getTextContent();
                        String link = linkE.getTextContent();

                        // The constructor's argument order is id, mode, name, link; saveStreams
                        // reads them back through the matching getters.
                        TvChannel stream = new TvChannel(id, mode, name, link);
                        streams.add(stream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null; // a file that can't be read as a whole is not taken for an empty one, so no save writes over it
            }
        }
        return streams;
    }

    /**
     * Writes the whole list as a my_stream root holding one stream element per entry, each with
     * id, mode, name and link in that order, and replaces the file's previous contents. The XML is
     * built in memory, then re-indented, then written, so a failure in the first two steps throws
     * before the file is touched.
     */
    void saveStreams(ArrayList<TvChannel> streams) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml;
        try {
            serializer.setOutput(writer);
            // The header declares UTF-8 and, through the true argument, standalone="yes".
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "my_stream");
            for (int i = 0; i < streams.size(); i++) {
                TvChannel stream = streams.get(i);
                serializer.startTag("", "stream");
                serializer.startTag("", "id");
                // XmlSerializer.text escapes markup characters such as & and <. Names and links
                // containing them are therefore stored as escaped text and come back unchanged
                // through getTextContent in parseStreams.
                serializer.text(stream.getStreamId());
                serializer.endTag("", "id");
                serializer.startTag("", "mode");
                serializer.text(stream.getStreamMode());
                serializer.endTag("", "mode");
                serializer.startTag("", "name");
                serializer.text(stream.getName());
                serializer.endTag("", "name");
                serializer.startTag("", "link");
                serializer.text(stream.getStreamLink());
                serializer.endTag("", "link");
                serializer.endTag("", "stream");
            }
            serializer.endTag("", "my_stream");
            serializer.endDocument();

            xml = writer.toString();
        } catch (Exception e) {
            // Serialization failures are rethrown unchecked, so nothing is written and the
            // exception reaches the dialog handler that called the add, edit or delete method.
            throw new RuntimeException(e);
        }

        String pretty;
        try {
            StreamSource stream = new StreamSource(new StringReader(xml));
            StringWriter writer2 = new StringWriter();
            StreamResult result = new StreamResult(writer2);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // The identity transform only re-indents the compact output. The extension property on
            // the next line sets four spaces per nesting level where the transformer supports it,
            // and it is ignored otherwise.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(stream, result);
            pretty = result.getWriter().toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try { // save xml string to external storage
            File root = new File(Environment.getExternalStorageDirectory(), "/sampleapp/tv/");
            if (!root.exists())
                root.mkdirs();
            File streamFile = new File(root, "stream.xml");
            // try-with-resources closes the writer even when append fails, and opening a
            // FileWriter truncates the existing file. IO errors here are printed and not rethrown,
            // so the caller cannot tell whether the write succeeded.
            try (FileWriter writer2 = new FileWriter(streamFile)) {
                writer2.append(pretty);
                writer2.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the link, mode and name of the first entry with the given id, keeping its id and
     * its position in the file, then rewrites the file. The mode int is stored as its decimal
     * string, so 2 becomes "2". An id that matches nothing leaves the list unchanged, but the file
     * is still rewritten.
     */
    void updateStream(int streamMode, String streamId, String name, String streamLink) {
        ArrayList<TvChannel> streams = parseStreams(readStreamFile("stream.xml"));
        if (streams == null) return;
        for (int i = 0; i < streams.size(); i++) {
            if (streams.get(i).getStreamId().equals(streamId)) {
                streams.get(i).setStreamLink(streamLink);
                streams.get(i).setStreamMode(streamMode + "");
                streams.get(i).setName(name);
                break;
            }
        }
        saveStreams(streams);
    }

    /**
     * Appends a new entry whose id is one more than the largest numeric id already stored, so ids
     * stay unique even when deletions leave gaps. With ids 1, 4 and 2 the new id is 5; with no
     * entries it is 1. Every stored id must parse as an int for this scan. A deleted id comes back
     * only if it was the largest one.
     */
    void addStream(int streamMode, String name, String streamLink) {
        ArrayList<TvChannel> streams = parseStreams(readStreamFile("stream.xml"));
        if (streams == null) return;
        int lastId = 0;
        for (TvChannel item : streams)
            lastId = Math.max(lastId, Integer.parseInt(item.getStreamId()));
        // The expression is evaluated left to right, so the numeric addition happens before the
        // string concatenation: lastId 4 gives "5", not "41".
        TvChannel stream = new TvChannel(lastId + 1 + "", streamMode + "", name, streamLink);
        streams.add(stream);
        saveStreams(streams);
    }


    /**
     * The first back press only closes an open sliding menu. Otherwise the activity finishes with
     * a slide-left transition and starts the channel list with FLAG_ACTIVITY_CLEAR_TOP, which
     * removes activities above an existing instance of it in the task.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

            Intent in = new Intent(getApplicationContext(), ChannelListActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
    }

    /**
     * The row button handlers climb two parents from the tapped button to reach the row view, then
     * read the entry's values back from the row's TextViews with ids streamID, name, streamMode
     * and streamLink. This depends on the buttons sitting exactly two levels below the row root in
     * the row layout. Deletion needs only the id; name and mode are read for the debug log.
     */
    public void onClickDeleteStream(View v) {
        View selectedView = (View) ((View) v.getParent()).getParent();
        TextView idTxt = (TextView) selectedView.findViewById(R.id.streamID);
        String streamID = idTxt.getText().toString();
        TextView nameTxt = (TextView) selectedView.findViewById(R.id.name);
        String streamName = nameTxt.getText().toString();
        TextView modeTxt = (TextView) selectedView.findViewById(R.id.streamMode);
        String streamMode = modeTxt.getText().toString();
        Logger.debug(TAG, "streamID=" + streamID + "    streamMode=" + streamMode + "    streamName=" + streamName);
        showDeleteDialog(streamID);
    }

    /**
     * The row's mode text must be an integer string, because it is parsed here to choose which
     * radio button the edit dialog checks.
     */
    public void onClickEditStream(View v) {
        View selectedView = (View) ((View) v.getParent()).getParent();
        TextView idTxt = (TextView) selectedView.findViewById(R.id.streamID);
        String streamID = idTxt.getText().toString();
        TextView nameTxt = (TextView) selectedView.findViewById(R.id.name);
        String streamName = nameTxt.getText().toString();
        TextView modeTxt = (TextView) selectedView.findViewById(R.id.streamMode);
        String streamMode = modeTxt.getText().toString();
        TextView linkTxt = (TextView) selectedView.findViewById(R.id.streamLink);
        String streamLink = linkTxt.getText().toString();
        Logger.debug(TAG, "streamID=" + streamID + "    streamMode=" + streamMode + "    streamName=" + streamName);
        showEditDialog(Integer.parseInt(streamMode), streamID, streamName, streamLink);
    }

    /**
     * The player type is read again from preferences on each tap, with 1 as the default when
     * nothing was saved, so it always matches the last choice committed by the player frames. The
     * mode text is parsed as an int in the same way as in the edit handler.
     */
    public void onClickPlayTV(View v) {
        View selectedView = (View) ((View) v.getParent()).getParent();
        TextView linkTxt = (TextView) selectedView.findViewById(R.id.streamLink);
        String videoUrl = linkTxt.getText().toString();
        TextView idTxt = (TextView) selectedView.findViewById(R.id.streamID);
        String streamID = idTxt.getText().toString();
        TextView modeTxt = (TextView) selectedView.findViewById(R.id.streamMode);
        String streamMode = modeTxt.getText().toString();

        Logger.debug(TAG, "videoUrl=" + videoUrl);
        playerType = prefs.getInt("PlayerType", 1);
        playerHelper.playWithFirstRunCheck(videoUrl, streamID, playerType, Integer.parseInt(streamMode), "-1");

    }

    /**
     * The order of steps matters here. AdManager is created before MobileAds.initialize because it
     * supplies the app id. The content view is set before any findViewById call. prefs,
     * prefsEditor and the typefaces are assigned before updatePlayerSelection and the dialogs that
     * use them. refreshList runs only after streamList, emptyBox and playerTypeBox have been
     * looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppBrain SDK initialization
        AppBrain.init(this);

        // Admanager initialization
        adManager = new AdManager(this, getApplicationContext());

        MagnetSDK.initialize(getApplicationContext());

        MobileAds.initialize(this, adManager.getAdMobAppId());

        this.setContentView(R.layout.my_stream_list);
        MainHelper.setStatusBarColor(this, R.color.statusbar_color_red);

        FlurryAgent.logEvent("MyStream_Activity", true);
        appContext = getApplicationContext();
        slidingMenu = new SideMenuController(this, getApplicationContext()).createSlidingMenu();
        View itemView = slidingMenu.findViewById(R.id.rel_AddStream);
        // Marks the add-stream item in the sliding menu as the current screen.
        itemView.setBackgroundResource(R.drawable.menu_backg_isselected);

        prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        typeface = MainHelper.loadTypeface(getApplicationContext(), "");
        dinarTypeface = MainHelper.loadTypeface(getApplicationContext(), "dinar.ttf");
        // The bold typeface is loaded with Typeface.DEFAULT_BOLD passed as its fallback argument.
        boldTypeface = MainHelper.loadTypefaceWithFallback(getApplicationContext(), "", Typeface.DEFAULT_BOLD);


        TextView title = (TextView) findViewById(R.id.StreamTitle);
        playerHelper = new MainHelper(this, getApplicationContext());

        database = ChannelDatabase.getInstance(this);

        infoButton = (ImageView) findViewById(R.id.btnInfo);

        emptyBox = (LinearLayout) findViewById(R.id.boxEmpty);
        streamList = (ListView) findViewById(R.id.ListViewTV);
        playerTypeBox = (LinearLayout) findViewById(R.id.PlayerType);


        FButton whatIsStreamButton = (FButton) findViewById(R.id.WhatIsStream);
        FButton addStreamButton = (FButton) findViewById(R.id.AddStream);

        whatIsStreamButton.setTypeface(boldTypeface);
        addStreamButton.setTypeface(boldTypeface);

        // fill texts
        whatIsStreamButton.setText(LocaleText.chooseByLanguage("استریم چیست؟", "What is streaming?"));
        title.setText(LocaleText.chooseByLanguage("استریم های من", "My streams"));
        title.setTypeface(boldTypeface);

        TextView tvInternal = (TextView) findViewById(R.id.tv_internal);
        TextView tvExternal = (TextView) findViewById(R.id.tv_external);
        tvInternal.setTypeface(dinarTypeface);
        tvExternal.setTypeface(dinarTypeface);
        tvExternal.setText(LocaleText.chooseByLanguage("پخش خارجی", "External App"));
        tvInternal.setText(LocaleText.chooseByLanguage("پخش داخلی", "Internal App"));

        // The explanation button and the info icon are shown only when LocaleText reports Farsi,
        // because the popup they open has its text in that language only.
        if (!LocaleText.isFarsi()) {
            whatIsStreamButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
        } else {
            whatIsStreamButton.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.VISIBLE);
        }

        // This must run after prefs and prefsEditor are set, because it reads the saved type and
        // its click listeners write it back.
        updatePlayerSelection();
        refreshList();

        // The header add icon and the AddStream button both open the same add dialog.
        ImageView menuADD = (ImageView) findViewById(R.id.menuADD);
        menuADD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddStreamDialog();
            }
        });
        addStreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddStreamDialog();
            }
        });
        whatIsStreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerHelper.showPopup("استریم چیست؟", "<html><body><p>به پخش اینترنتی شبکه های رادیو ویا تلویزیون، به اصطلاح استریم کردن شبکه گویند. برای پخش آن تنها به لینک اینترنتی از استریم شبکه نیاز دارید.</p><p>ممکن است برای مشاهده یک شبکه چند لینک مختلف برای سرعت و کیفیت های مختلف معرفی شود.</p><p>برای مثال یکی از لینک های استریم شبکه یک سیما هست:</p><p>rtmp://livetv.irib.ir/livepkgr/irib1-1</p><p>مثالهای دیگر از لینک استریم ها:</p><p>mms://203.0.113.6:1001</p><p>mms://203.0.113.75/Quran?MSWMExt=.asf</p><p>با جستجوی متن &quot;<a href=\"http://www.google.com/search?q=استریم+شبکه+های+تلویزیون\">استریم شبکه های تلویزیونی</a>&quot; در گوگل می توانید به استریم شبکه های مختلف دست یابید.</p><p>ممکن است برخی از لینک ها قدیمی بوده و یا تغییر کرده باشند، در این صورت شبکه اجرا نمی شود. لینک های دیگر از آن شبکه را بیابید و امتحان کنید.</p><p><b><font color=\"#FF6600\">توضیحات برای کاربران حرفه ای:</font></b></p><p>استریم های شما در sd card و پوشه RadioTvHamrah در فایل stream.xml ذخیره می شوند. فایل متنی بوده و قابل ویرایش و کپی شدن به موبایل دیگر است.</p><p>شما هم می توانید با جمع آوری استریم های مناسب و سالم و اشتراک فایل stream.xml در وب سایت ها به دوستانتان برای مشاهده برنامه ها یاری رسانید.</p></body></html>", R.drawable.add_stream, true);
            }
        });
        // The info icon opens the same popup as the button above it, so the two literal texts have
        // to be kept identical by hand.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerHelper.showPopup("استریم چیست؟", "<html><body><p>به پخش اینترنتی شبکه های رادیو ویا تلویزیون، به اصطلاح استریم کردن شبکه گویند. برای پخش آن تنها به لینک اینترنتی از استریم شبکه نیاز دارید.</p><p>ممکن است برای مشاهده یک شبکه چند لینک مختلف برای سرعت و کیفیت های مختلف معرفی شود.</p><p>برای مثال یکی از لینک های استریم شبکه یک سیما هست:</p><p>rtmp://livetv.irib.ir/livepkgr/irib1-1</p><p>مثالهای دیگر از لینک استریم ها:</p><p>mms://203.0.113.6:1001</p><p>mms://203.0.113.75/Quran?MSWMExt=.asf</p><p>با جستجوی متن &quot;<a href=\"http://www.google.com/search?q=استریم+شبکه+های+تلویزیون\">استریم شبکه های تلویزیونی</a>&quot; در گوگل می توانید به استریم شبکه های مختلف دست یابید.</p><p>ممکن است برخی از لینک ها قدیمی بوده و یا تغییر کرده باشند، در این صورت شبکه اجرا نمی شود. لینک های دیگر از آن شبکه را بیابید و امتحان کنید.</p><p><b><font color=\"#FF6600\">توضیحات برای کاربران حرفه ای:</font></b></p><p>استریم های شما در sd card و پوشه RadioTvHamrah در فایل stream.xml ذخیره می شوند. فایل متنی بوده و قابل ویرایش و کپی شدن به موبایل دیگر است.</p><p>شما هم می توانید با جمع آوری استریم های مناسب و سالم و اشتراک فایل stream.xml در وب سایت ها به دوستانتان برای مشاهده برنامه ها یاری رسانید.</p></body></html>", R.drawable.add_stream, true);
            }
        });

        // The header menu icon toggles the sliding menu, the same action as the menu key and the
        // home item.
        ImageView menuMain = (ImageView) findViewById(R.id.menuMain);
        menuMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });

	}

    /**
     * Shows the check mark on the internal or external player frame from the saved "PlayerType"
     * value, where 1 means internal and any other value is treated as external and stored in the
     * field as 2. It then installs click listeners that move the mark, update playerType and
     * commit the new value synchronously, so onClickPlayTV reads the new choice on its next tap.
     */
    void updatePlayerSelection() {
        if (prefs.getInt("PlayerType", 1) == 1) { // display saved player type
            playerType = 1;
            ImageView select = (ImageView) findViewById(R.id.img_Internal);
            select.setVisibility(View.VISIBLE);
            ImageView select2 = (ImageView) findViewById(R.id.img_External);
            select2.setVisibility(View.GONE);
        } else {
            playerType = 2;
            ImageView select = (ImageView) findViewById(R.id.img_Internal);
            select.setVisibility(View.GONE);
            ImageView select2 = (ImageView) findViewById(R.id.img_External);
            select2.setVisibility(View.VISIBLE);
        }

        FrameLayout frameInternal = (FrameLayout) findViewById(R.id.Frameinternal);
        frameInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView select = (ImageView) findViewById(R.id.img_Internal);
                select.setVisibility(View.VISIBLE);
                ImageView select2 = (ImageView) findViewById(R.id.img_External);
                select2.setVisibility(View.GONE);

                playerType = 1;
                prefsEditor.putInt("PlayerType", playerType);
                prefsEditor.commit();
            }
        });
        FrameLayout frameExternal = (FrameLayout) findViewById(R.id.FrameExternal);
        frameExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView select = (ImageView) findViewById(R.id.img_Internal);
                select.setVisibility(View.GONE);
                ImageView select2 = (ImageView) findViewById(R.id.img_External);
                select2.setVisibility(View.VISIBLE);

                playerType = 2;
                prefsEditor.putInt("PlayerType", playerType);
                prefsEditor.commit();
            }
        });
    }

    /**
     * Builds the add dialog full screen with a transparent background. On KitKat and newer the
     * status bar is made translucent and the window is shifted down by the status bar height, so
     * its content starts below the bar. The params are copied from the window, widened to
     * MATCH_PARENT and applied after show().
     */
    public void showAddStreamDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_add_stream);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            wmlp.y = MainHelper.getStatusBarHeight(appContext);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The layout direction is set when the dialog is shown, and only on API 17 and
                // newer, where setLayoutDirection exists. Farsi gets right-to-left; every other
                // language gets left-to-right.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dialog.getWindow().getDecorView().setLayoutDirection(LocaleText.isFarsi() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(wmlp);

        RadioButton radioTv = (RadioButton) dialog.findViewById(R.id.radioButton1);
        RadioButton radioRadio = (RadioButton) dialog.findViewById(R.id.radioButton2);
        EditText streamNameInput = (EditText) dialog.findViewById(R.id.streamNameInput);
        EditText streamLinkInput = (EditText) dialog.findViewById(R.id.streamLinkInput);
        TextView errorText = (TextView) dialog.findViewById(R.id.tv_Error);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_addStream);
        TextView tv1 = (TextView) dialog.findViewById(R.id.tv_text1);
        TextView tv2 = (TextView) dialog.findViewById(R.id.tv_text2);
        LinearLayout errorBox = (LinearLayout) dialog.findViewById(R.id.errorBox);
        errorBox.setVisibility(View.GONE);
        tv1.setTypeface(typeface);
        tv2.setTypeface(typeface);
        tvTitle.setTypeface(typeface);
        errorText.setTypeface(typeface);
        streamNameInput.setTypeface(typeface);
        radioTv.setTypeface(typeface);
        radioRadio.setTypeface(typeface);

        Button cancelButton = (FButton) dialog.findViewById(R.id.btnCancel);
        Button saveButton = (FButton) dialog.findViewById(R.id.btnSave);

        tvTitle.setText(LocaleText.chooseByLanguage("افزودن استریم", "Add stream"));
        tv1.setText(LocaleText.chooseByLanguage("عنوان شبکه:", "Channel title:"));
        tv2.setText(LocaleText.chooseByLanguage("لینک استریم:", "Stream link:"));

        // fill texts
        streamNameInput.setText(LocaleText.chooseByLanguage("شبکه یک سیما", "cnn tv"));
        radioTv.setText(LocaleText.chooseByLanguage("تلویزیون", "TV"));
        radioRadio.setText(LocaleText.chooseByLanguage("رادیو", "Radio"));
        cancelButton.setText(LocaleText.chooseByLanguage("لغو", "Cancel"));
        saveButton.setText(LocaleText.chooseByLanguage("افزودن", "Add"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int streamMode = 0;
                String result = "";
                // Each later check overwrites result, so only the last failing rule is shown, with
                // type taking precedence over title and title over link. For example, a
                // 3-character link and a 2-character title with TV checked show the title message.
                // A link needs at least 5 characters and a title at least 3; mode 1 is TV and 2 is
                // radio.
                if (streamLinkInput.length() < 5)
                    result = LocaleText.chooseByLanguage("لینک استریم کوتاه و یا ناقص است.", "Stream link is short or incomplete.");
                if (streamNameInput.length() < 3)
                    result = LocaleText.chooseByLanguage("یک عنوان برای استریم وارد کنید.", "Enter a title for the stream.");
                if (radioTv.isChecked())
                    streamMode = 1;
                else if (radioRadio.isChecked())
                    streamMode = 2;
                else result = LocaleText.chooseByLanguage("نوع استریم، رادیو یا تلویزیون را انتخاب کنید.", "Select the type of stream.");

                // Every message is longer than one character, so a length above 1 means some check
                // failed. On success the entry is appended to the file, the dialog closes and the
                // list is rebuilt from the file.
                if (result.length() > 1) {
                    errorText.setText(result);
                    errorBox.setVisibility(View.VISIBLE);
                } else {
                    errorBox.setVisibility(View.GONE);
                    addStream(streamMode, streamNameInput.getText().toString(), streamLinkInput.getText().toString());
                    dialog.cancel();
                    refreshList();
                }
            }
        });
    }

    /**
     * Uses the same full-screen window setup as the add dialog. Confirming removes the entry by
     * id, closes the dialog and rebuilds the list; cancel or a touch outside closes it without
     * changes.
     */
    public void showDeleteDialog(final String streamId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_delete_stream);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            wmlp.y = MainHelper.getStatusBarHeight(appContext);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dialog.getWindow().getDecorView().setLayoutDirection(LocaleText.isFarsi() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(wmlp);

        TextView body = (TextView) dialog.findViewById(R.id.tv_text1);
        body.setTypeface(typeface);
        TextView title = (TextView) dialog.findViewById(R.id.tv_deleteStream);
        title.setTypeface(typeface);
        Button cancelBtn = (FButton) dialog.findViewById(R.id.btnCancel);
        Button deleteBtn = (FButton) dialog.findViewById(R.id.btnDelete);

        title.setText(LocaleText.chooseByLanguage("حذف", "Delete"));
        body.setText(LocaleText.chooseByLanguage("از حذف استریم مطمئن هستید؟", "Are you sure you want to delete the stream?"));
        cancelBtn.setText(LocaleText.chooseByLanguage("خیر", "No"));
        deleteBtn.setText(LocaleText.chooseByLanguage("بله", "Yes"));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteStream(streamId);
                dialog.cancel();
                refreshList();
            }
        });
    }

    /**
     * The edit dialog is prefilled from the row values, and a mode of 1 checks TV while every
     * other value checks radio. The id is placed in the stream_id TextView and read back from
     * there on save, so the entry updated is the one the dialog was opened for.
     */
    public void showEditDialog(int streamMode, final String streamId, String streamName, String streamLink) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_edit_stream);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            wmlp.y = MainHelper.getStatusBarHeight(appContext);
        }
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);

        RadioButton radioTv = (RadioButton) dialog.findViewById(R.id.radioButton1);
        RadioButton radioRadio = (RadioButton) dialog.findViewById(R.id.radioButton2);
        EditText streamNameInput = (EditText) dialog.findViewById(R.id.streamNameInput);
        EditText streamLinkInput = (EditText) dialog.findViewById(R.id.streamLinkInput);
        TextView streamIdText = (TextView) dialog.findViewById(R.id.stream_id);
        TextView errorText = (TextView) dialog.findViewById(R.id.tv_Error);
        LinearLayout errorBox = (LinearLayout) dialog.findViewById(R.id.errorBox);
        TextView tv1 = (TextView) dialog.findViewById(R.id.tv_text1);
        TextView tv2 = (TextView) dialog.findViewById(R.id.tv_text2);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_addStream);
        errorBox.setVisibility(View.GONE);

        if (streamMode == 1)
            radioTv.setChecked(true);
        else
            radioRadio.setChecked(true);

        streamNameInput.setText(streamName);
        streamLinkInput.setText(streamLink);
        streamIdText.setText(streamId);

        tv1.setTypeface(typeface);
        tv2.setTypeface(typeface);
        errorText.setTypeface(typeface);
        streamNameInput.setTypeface(typeface);
        radioTv.setTypeface(typeface);
        radioRadio.setTypeface(typeface);

        Button cancelButton = (FButton) dialog.findViewById(R.id.btnCancel);
        Button saveButton = (FButton) dialog.findViewById(R.id.btnSave);

        tvTitle.setText(LocaleText.chooseByLanguage("ویرایش استریم", "Edit stream"));
        tv1.setText(LocaleText.chooseByLanguage("عنوان شبکه:", "Channel title:"));
        tv2.setText(LocaleText.chooseByLanguage("لینک استریم:", "Stream link:"));

        // fill texts
        radioTv.setText(LocaleText.chooseByLanguage("تلویزیون", "TV"));
        radioRadio.setText(LocaleText.chooseByLanguage("رادیو", "Radio"));
        cancelButton.setText(LocaleText.chooseByLanguage("لغو", "Cancel"));
        saveButton.setText(LocaleText.chooseByLanguage("ذخیره", "Save"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Uses the same validation and message precedence as the add dialog. On success,
        // updateStream rewrites the matching entry in place, and the list is then rebuilt from the
        // file.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int streamMode = 0;

                String result = "";
                if (streamLinkInput.length() < 5)
                    result = LocaleText.chooseByLanguage("لینک استریم کوتاه و یا ناقص است.", "Stream link is short or incomplete.");
                if (streamNameInput.length() < 3)
                    result = LocaleText.chooseByLanguage("یک عنوان برای استریم وارد کنید.", "Enter a title for the stream.");
                if (radioTv.isChecked())
                    streamMode = 1;
                else if (radioRadio.isChecked())
                    streamMode = 2;
                else result = LocaleText.chooseByLanguage("نوع استریم، رادیو یا تلویزیون را انتخاب کنید.", "Select the type of stream.");

                if (result.length() > 1) {
                    errorText.setText(result);
                    errorBox.setVisibility(View.VISIBLE);
                } else {
                    errorBox.setVisibility(View.GONE);
                    updateStream(streamMode, streamIdText.getText().toString(), streamNameInput.getText().toString(), streamLinkInput.getText().toString());
                    dialog.cancel();
                    refreshList();
                }
            }
        });
    }


    /**
     * Returning false shows no options menu; the menu key is handled in onKeyDown instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Stops ads, closes the database if it was opened, and removes both runnables from the
     * handler, so a delayed ad display cannot run after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        adManager.stopAds();
        if (database != null)
            database.close();

        handler.removeCallbacks(resumeRunnable);
        handler.removeCallbacks(pendingRunnable);
	}


    /**
     * The menu key toggles the sliding menu and is consumed. All other keys get default handling,
     * which routes the back key to onBackPressed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                slidingMenu.toggle();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item toggles the sliding menu and still passes through to the default handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                slidingMenu.toggle();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing resumeRunnable here cancels the delayed ad display when the activity leaves the
     * foreground within 1.5 seconds of resuming.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");

        handler.removeCallbacks(resumeRunnable);
        adManager.pauseAds();
    }

    /**
     * Each resume creates a fresh runnable and posts it to run 1500 ms later on the main looper.
     * Storing it in resumeRunnable lets onPause and onDestroy remove that same instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");

        adManager.resumeAds();

        resumeRunnable = new Runnable() {
            @Override
            public void run() {
                if (adManager != null) adManager.showAllAds();
            }
        };

        handler.postDelayed(resumeRunnable, 1500);

	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	}

    /**
     * The Flurry session starts in onStart and ends in onStop, so each period in which the screen
     * is visible counts as one session.
     */
    @Override
    protected void onStart() {
		/* flurry event_tracker */
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
		/* flurry event_tracker */
        super.onStop();
        Logger.debug(TAG, "onStop Stream");
        FlurryAgent.onEndSession(this);
    }


    /**
     * Mirrors the "PlayerType" preference: 1 for the internal player, 2 for external.
     */
    private int playerType = 1;
    private SlidingMenu slidingMenu;
    private Context appContext;
    private ChannelDatabase database;
    private Runnable resumeRunnable, pendingRunnable;
    /**
     * Bound to the main looper, so the delayed ad runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AdManager adManager;
    private static String TAG = "AAA";
    private SharedPreferences prefs;
    /**
     * Created once in onCreate and shared by both player frame listeners.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Replaced by refreshList each time a non-empty list is loaded from the file.
     */
    private TvChannelAdapter adapter;

    private ListView streamList;
    private LinearLayout emptyBox;
    private ImageView infoButton;
    private LinearLayout playerTypeBox;

    private MainHelper playerHelper;
    private Typeface typeface, dinarTypeface, boldTypeface;
}
