/*
 * Tab fragment showing a channel's site, email, address and phone. newInstance stores the values
 * in the arguments bundle, onCreate copies them into the CH_ fields and loads the fonts, and
 * onCreateView, which runs after onCreate, writes them into the inflated views. Keeping the values
 * in arguments rather than only in fields lets them be read again when the system recreates the
 * fragment.
 */
package com.bririlix.tv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChannelFragment1 extends Fragment {
	private static final String KEY_TAB_NUM = "key.tab.num";
	private String mContent = "???";
	Typeface face , face2, face_bold;
	Util util;
	/**
	 * Empty defaults make the views show nothing when the fragment was created without arguments.
	 */
	String ch_contact = "", CH_Email = "", CH_Phone = "", CH_Site = "",
			CH_Address = "";

	public static ChannelFragment1 newInstance(String content, String CH_Site,
			String CH_Email, String CH_Address, String CH_Phone) {
		ChannelFragment1 fragment = new ChannelFragment1();

		Bundle args = new Bundle();
		args.putString(KEY_TAB_NUM, content);
		args.putString("CH_Site", CH_Site);
		args.putString("CH_Email", CH_Email);
		args.putString("CH_Address", CH_Address);
		args.putString("CH_Phone", CH_Phone);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		face = Util.face(getActivity().getBaseContext() , "");
		face2 = Util.face(getActivity().getBaseContext() , "dinar");
		face_bold = Util.face(getActivity().getBaseContext() , "", Typeface.DEFAULT_BOLD);
		
		// Without arguments the tab label stays "???"; with arguments but no such key,
		// Bundle.getString yields null.
		mContent = (getArguments() != null) ? getArguments().getString(
				KEY_TAB_NUM) : "???";
		// A missing key makes the field null rather than empty, and setText then shows empty text.
		if (getArguments() != null) {
			CH_Email = getArguments().getString("CH_Email");
			CH_Phone = getArguments().getString("CH_Phone");
			CH_Address = getArguments().getString("CH_Address");
			CH_Site = getArguments().getString("CH_Site");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.channel_fragment1, null);

		@SuppressWarnings("unused")
		String content = "" + getString(R.string.tab_page_num) + mContent;
		
		TextView tv = (TextView) view.findViewById(R.id.tv_address);
		// face2, the "dinar" font, goes on all four labels and on the phone and address values;
		// site and email keep the layout's font.
		tv.setTypeface(face2);
		
		tv = (TextView) view.findViewById(R.id.tv_email);
		tv.setTypeface(face2);
		
		tv = (TextView) view.findViewById(R.id.tv_phone);
		tv.setTypeface(face2);
		
		tv = (TextView) view.findViewById(R.id.tv_site);
		tv.setTypeface(face2);

		TextView site = (TextView) view.findViewById(R.id.site);
		TextView email = (TextView) view.findViewById(R.id.email);
		TextView phone = (TextView) view.findViewById(R.id.phone);
		TextView address = (TextView) view.findViewById(R.id.address);

		site.setText(CH_Site);
		email.setText(CH_Email);
		phone.setText(CH_Phone);
		phone.setTypeface(face2);
		address.setText(CH_Address);
		address.setTypeface(face2);

		return view;
	}

}
