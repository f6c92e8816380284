/*
 * Shows a channel's program schedule. It localizes the screen's labels in Persian or English, then
 * decides from a setting, the region check and the schedule url whether to load anything at all.
 * When loading is allowed and the network is up, an `EpgFetcher` runs on the thread pool with the
 * url, the mode as text and the channel name, and receives this fragment and the root view. A
 * retry button reruns the network check and replaces any running fetcher with a fresh one.
 * `statusView` is shared between `onCreateView` and `checkNetwork`, so `checkNetwork` needs the
 * view to exist first.
 */
package com.bririlix.tv;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;

public class EpgFragment extends Fragment {
    Typeface font;
    private String tabNum = "???";
    String channelName = "";
    /**
     * Replaced by the "CH_epg_mode" argument, which reads as 0 if the key is missing.
     */
    int epgMode = 1;
    String epgUrl = "";
    /**
     * Lets the anonymous click listener pass this fragment to `EpgFetcher`, since `this` inside
     * the listener is the listener.
     */
    EpgFragment self = this;
    /**
     * The fetcher currently running; a retry cancels it before starting a new one.
     */
    EpgFetcher loadTask = null;
    /**
     * Assigned in `onCreateView`; `checkNetwork` uses it, so calling that earlier would fail on a
     * null view.
     */
    TextView statusView;
    private SettingsStore settings;


    /**
     * The bundle keys must match the ones `onCreate` reads back.
     */
    public static EpgFragment newInstance(String tabNum, String epgUrl, int epgMode, String cname, String address, String phone) {
        EpgFragment fragment = new EpgFragment();

        Bundle args = new Bundle();
        args.putString("key.tab.num", tabNum);
        args.putInt("CH_epg_mode", epgMode);
        args.putString("CH_epg_url", epgUrl);
        args.putString("CH_name", cname);
        args.putString("CH_Address", address);
        args.putString("CH_Phone", phone);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * If offline, shows the connection error and returns false; otherwise hides the status text
     * and returns true.
     */
    boolean checkNetwork() {
        if (!MainHelper.isNetworkAvailable(App.getInstance())) {

            Logger.debug("AAA", "network is offline ");
            statusView.setText(LocaleText.chooseByLanguage("بروز خطا در اتصال به اینترنت!", "Internet connection error!"));
            statusView.setVisibility(View.VISIBLE);
            return false;
        } else {
            statusView.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = SettingsStore.getInstance(getContext());


        MainHelper helper = new MainHelper(getActivity(), getContext());

        font = MainHelper.loadTypeface(getContext(), "");


        tabNum = getArguments() != null ? getArguments().getString("key.tab.num") : "???";
        if (getArguments() != null) {
            channelName = getArguments().getString("CH_name");
            String phone = getArguments().getString("CH_Phone");
            String address = getArguments().getString("CH_Address");
            epgUrl = getArguments().getString("CH_epg_url");
            // `getInt` gives 0 when the key is absent.
            epgMode = getArguments().getInt("CH_epg_mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.channel_fragment5_epg, null);
        String tabPageText = getString(R.string.tab_page_num) + tabNum;


        TextView label;
        label = (TextView) rootView.findViewById(R.id.tv1);
        TextView waitText = (TextView) rootView.findViewById(R.id.tv2);
        TextView schedule = (TextView) rootView.findViewById(R.id.tv4);
        TextView headerProgram = (TextView) rootView.findViewById(R.id.frame_tv3);
        // Also written by `checkNetwork`, on the first load and on each retry.
        statusView = (TextView) rootView.findViewById(R.id.tv3);//store more global for other functions

        // label is reused for frame_tv1, then frame_tv2, then tv1 again, which receives the Retry
        // text below.
        label = (TextView) rootView.findViewById(R.id.frame_tv1);
        label.setTypeface(font);
        label = (TextView) rootView.findViewById(R.id.frame_tv2);
        label.setTypeface(font);
        label = (TextView) rootView.findViewById(R.id.tv1);
        label.setTypeface(font);
        headerProgram.setTypeface(font);
        statusView.setTypeface(font);
        waitText.setTypeface(font);
        schedule.setTypeface(font);
        label.setText(LocaleText.chooseByLanguage("تلاش مجدد", "Retry"));
        waitText.setText(LocaleText.chooseByLanguage("لطفا منتظر باشید...", "Please wait..."));
        statusView.setText(LocaleText.chooseByLanguage("بروز خطا در اتصال به اینترنت!", "Internet connection error!"));
        schedule.setText(LocaleText.chooseByLanguage("لیست برنامه ها در دسترس نمی باشد!", "Schedule list not available!"));
        headerProgram.setText(LocaleText.chooseByLanguage("عنوان برنامه", "Program"));
        final LinearLayout retryLinearLayout = (LinearLayout) rootView.findViewById(R.id.btn_refresh);
        final LinearLayout progressLinearLayout = (LinearLayout) rootView.findViewById(R.id.layout_progress);


        //the schedule is loaded only if the ShowEPGAnyway setting or the region check allows it and a source url exists
        if ((Integer.parseInt(Codec.decode(settings.getString(Codec.encode("ShowEPGAnyway"), Codec.encode("1")))) != 1//1 means OK to show anyway even if not IRAN
                && !MainHelper.isIranRegion(getContext()))//اگر ایران نبود
                || (epgUrl == null || epgUrl.length() <= 1)) {
            // Reached when the decoded "ShowEPGAnyway" value is not 1 and the region check fails,
            // or when the url is null or at most one character long. With the setting at 1, only
            // the url decides. A decoded value that is not an integer makes `parseInt` throw.
            schedule.setVisibility(View.VISIBLE);
            progressLinearLayout.setVisibility(View.GONE);
            retryLinearLayout.setVisibility(View.GONE);
        } else {
            schedule.setVisibility(View.GONE);

            // The first load starts only when online; offline, the progress block is hidden and
            // the retry button is shown.
            if (checkNetwork()) {
                loadTask = new EpgFetcher(self, getContext(), rootView);
                // The fetcher receives, in order, the url, the mode as a string and the channel
                // name. The thread-pool executor lets it run alongside other tasks rather than in
                // the serial queue.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgUrl, String.valueOf(epgMode), channelName);//source url
            } else {
                progressLinearLayout.setVisibility(View.GONE);
                retryLinearLayout.setVisibility(View.VISIBLE);
            }


            // Attached only in this branch, so the retry button does nothing when the schedule was
            // hidden above. When offline, a tap only shows the error text.
            retryLinearLayout.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               if (checkNetwork()) {
                                   if (loadTask == null) {
                                       loadTask = new EpgFetcher(self, getContext(), rootView);
                                       loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgUrl, String.valueOf(epgMode), channelName);//source url
                                   } else {
                                       // `cancel(true)` asks the old fetcher to stop, allowing its
                                       // thread to be interrupted, before the new fetcher replaces
                                       // it.
                                       loadTask.cancel(true);
                                       loadTask = new EpgFetcher(self, getContext(), rootView);
                                       loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgUrl, String.valueOf(epgMode), channelName);//source url
                                   }
                               }
                           }
                       }
            );
        }


        return rootView;
    }

}
