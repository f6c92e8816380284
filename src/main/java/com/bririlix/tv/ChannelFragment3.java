/*
 * Tab fragment showing a channel's free text: the value passes through the arguments bundle under
 * CH_Text from newInstance to onCreate, which stores it in ch_text, and onCreateView then sets it
 * on channelText in the "dinar" face.
 */
package com.bririlix.tv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChannelFragment3 extends Fragment {
	private static final String KEY_TAB_NUM = "key.tab.num";
	private String mContent = "???";
	Typeface face , face2, face_bold;
	Util util;
	String ch_text = "";

	public static ChannelFragment3 newInstance(String content, String CH_Text) {
		ChannelFragment3 fragment = new ChannelFragment3();

		Bundle args = new Bundle();
		args.putString(KEY_TAB_NUM, content);
		args.putString("CH_Text", CH_Text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fonts are loaded here because onCreateView, which uses face2, always runs after
		// onCreate.
		face = Util.face(getActivity().getBaseContext() , "");
		face2 = Util.face(getActivity().getBaseContext() , "dinar");
		face_bold = Util.face(getActivity().getBaseContext() , "", Typeface.DEFAULT_BOLD);
		
		mContent = (getArguments() != null) ? getArguments().getString(
				KEY_TAB_NUM) : "???";
		// ch_text keeps its empty default when there are no arguments; arguments without CH_Text
		// make it null, which setText shows as empty.
		if (getArguments() != null) {
			ch_text = getArguments().getString("CH_Text");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.channel_fragment3, null);

		TextView text = (TextView) view.findViewById(R.id.channelText);
		text.setText(ch_text);
		text.setTypeface(face2);

		return view;
	}

}
