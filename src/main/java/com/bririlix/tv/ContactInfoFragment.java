/*
 * Shows a channel's contact details (website, email, address and phone) in a fragment page.
 * newInstance stores the four values plus a tab number in the argument bundle under fixed keys,
 * and onCreate copies them into fields and loads the shared typeface. onCreateView then fills the
 * layout: label views get captions chosen by language, and value views get the stored strings. The
 * bundle keys written in newInstance and read in onCreate must match exactly, or the fields end up
 * null.
 */
package com.bririlix.tv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlix.tv.util.LocaleText;

public class ContactInfoFragment extends Fragment {
  
  String email = "";
  String phone = "";
  String site = "";
  String address = "";
  Typeface typeface;
  private String tabNumber = "???";
  
  /**
   * The parameter order is site, email, address, phone, which differs from the order of the
   * fields, so callers must pass the values in this order.
   */
  public static ContactInfoFragment newInstance(String tabNumber, String site, String email, String address, String phone) {
    ContactInfoFragment contactInfoFragment = new ContactInfoFragment();
    Bundle args = new Bundle();
    args.putString("key.tab.num", tabNumber);
    args.putString("CH_Site", site);
    args.putString("CH_Email", email);
    args.putString("CH_Address", address);
    args.putString("CH_Phone", phone);
    contactInfoFragment.setArguments(args);
    return contactInfoFragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.typeface = MainHelper.loadTypeface(this.getContext(), "dinar.ttf");
    this.tabNumber = this.getArguments() != null ? this.getArguments().getString("key.tab.num") : "???";
    if (getArguments() != null) {
      this.email = getArguments().getString("CH_Email");
      this.phone = getArguments().getString("CH_Phone");
      this.address = getArguments().getString("CH_Address");
      this.site = getArguments().getString("CH_Site");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.channel_fragment1, null);
    String display = this.getString(R.string.tab_page_num) + this.tabNumber;
    TextView tv_addressLabel, tv_emailLabel, tv_phoneLabel, tv_siteLabel, tv_address, tv_email, tv_phone, tv_site;
    // The tv_* ids hold the captions, while the plain ids (address, email, phone, site) hold the
    // values.
    tv_addressLabel = layout.findViewById(R.id.tv_address);
    tv_emailLabel = layout.findViewById(R.id.tv_email);
    tv_phoneLabel = layout.findViewById(R.id.tv_phone);
    tv_siteLabel = layout.findViewById(R.id.tv_site);

    tv_siteLabel.setText(LocaleText.chooseByLanguage("وبسایت:", "Website:"));
    tv_emailLabel.setText(LocaleText.chooseByLanguage("ایمیل:", "Email:"));
    tv_phoneLabel.setText(LocaleText.chooseByLanguage("تلفن:", "Phone:"));
    tv_addressLabel.setText(LocaleText.chooseByLanguage("آدرس:", "Address:"));
    
    tv_addressLabel.setTypeface(this.typeface);
    tv_emailLabel.setTypeface(this.typeface);
    tv_phoneLabel.setTypeface(this.typeface);
    tv_siteLabel.setTypeface(this.typeface);
    
    tv_address = layout.findViewById(R.id.address);
    tv_email = layout.findViewById(R.id.email);
    tv_phone = layout.findViewById(R.id.phone);
    tv_site = layout.findViewById(R.id.site);
    // Only the phone and address values get the custom typeface; site and email keep the layout's
    // font.
    tv_site.setText(this.site);
    tv_email.setText(this.email);
    tv_phone.setText(this.phone);
    tv_phone.setTypeface(this.typeface);
    tv_address.setText(this.address);
    tv_address.setTypeface(this.typeface);
    return layout;
  }
}
