/*
 * Shows one block of text in a fragment page. newInstance passes the text in through the argument
 * bundle, onCreate reads it back and loads the shared typeface, and onCreateView fills the
 * inflated layout's text view with it.
 */
package com.bririlix.tv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChannelTextFragment extends Fragment {
  String text = "";
  Typeface typeface;
  public static ChannelTextFragment newInstance(String tabNumber, String text) {
    ChannelTextFragment channelTextFragment = new ChannelTextFragment();
    
    Bundle args = new Bundle();
    args.putString("key.tab.num", tabNumber);
    args.putString("CH_Text", text);
    channelTextFragment.setArguments(args);
    
    return channelTextFragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.typeface = MainHelper.loadTypeface(this.getContext(), "dinar.ttf");
    String tabNumber = this.getArguments() != null ? this.getArguments().getString("key.tab.num") : "???";
    
    if (getArguments() != null) {
      this.text = getArguments().getString("CH_Text");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    View layout = inflater.inflate(R.layout.channel_fragment3, null);
    TextView channelText = layout.findViewById(R.id.channelText);
    // A null text, which getString returns when the bundle lacks the key, is replaced by a fixed
    // placeholder message; an empty string is shown as is.
    String msg = this.text == null ? "There is no text!" : this.text;
    channelText.setText(msg);
    channelText.setTypeface(this.typeface);
    return layout;
  }
}
