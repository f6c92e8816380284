/*
 * Shows a single frequency string in a fragment page. newInstance packs the tab number and
 * frequency into the argument bundle, onCreate reads them back and loads the shared typeface, and
 * onCreateView puts the frequency into the inflated layout's text view. Reading from arguments
 * rather than from constructor fields lets the values survive the fragment being recreated by the
 * system.
 */
package com.bririlix.tv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChannelFreqFragment extends Fragment {
  String frequency = "";
  private String tabNumber = "???";
  Typeface typeface;
  
  public static ChannelFreqFragment newInstance(String tabNumber, String frequency) {
    ChannelFreqFragment channelFreqFragment = new ChannelFreqFragment();
    
    Bundle args = new Bundle();
    args.putString("key.tab.num", tabNumber);
    args.putString("CH_Freq", frequency);
    channelFreqFragment.setArguments(args);
    
    return channelFreqFragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.typeface = MainHelper.loadTypeface(this.getContext(), "dinar.ttf");
    // Falls back to "???" only when no bundle was set at all; a bundle without the key gives null
    // instead.
    this.tabNumber = this.getArguments() != null ? this.getArguments().getString("key.tab.num") : "???";
    
    if (getArguments() != null) {
      this.frequency = getArguments().getString("CH_Freq");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    View layout = inflater.inflate(R.layout.channel_fragment2, null);
    String display = this.getString(R.string.tab_page_num) + this.tabNumber;
    TextView channelFreq = layout.findViewById(R.id.channelFreq);
    channelFreq.setText(this.frequency);
    channelFreq.setTypeface(this.typeface);
    return layout;
  }
  
}
