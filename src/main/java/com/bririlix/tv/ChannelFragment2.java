/*
 * Tab fragment showing a channel's frequency: newInstance puts it in the arguments under CH_Freq,
 * onCreate reads it into ch_freq and loads the fonts, and onCreateView sets it on channelFreq in
 * the "dinar" face.
 */
package com.bririlix.tv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChannelFragment2 extends Fragment {
	private static final String KEY_TAB_NUM = "key.tab.num";
	private String mContent = "???";
	Typeface face , face2, face_bold;
	Util util;
	String ch_freq = "";

	public static ChannelFragment2 newInstance(String content, String CH_Freq) {
		ChannelFragment2 fragment = new ChannelFragment2();

		Bundle args = new Bundle();
		args.putString(KEY_TAB_NUM, content);
		args.putString("CH_Freq", CH_Freq);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		face = Util.face(getActivity().getBaseContext() , "");
		face2 = Util.face(getActivity().getBaseContext() , "dinar");
		face_bold = Util.face(getActivity().getBaseContext() , "", Typeface.DEFAULT_BOLD);
		// Falls back to "???" and an empty frequency when no arguments were given.
		mContent = (getArguments() != null) ? getArguments().getString(
				KEY_TAB_NUM) : "???";
		if (getArguments() != null) {
			ch_freq = getArguments().getString("CH_Freq");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.channel_fragment2, null);

		String content = "" + getString(R.string.tab_page_num) + mContent;

		TextView freq = (TextView) view.findViewById(R.id.channelFreq);
		// A null ch_freq, from arguments lacking CH_Freq, displays as empty text.
		freq.setText(ch_freq);
		freq.setTypeface(face2);

		return view;
	}

}
