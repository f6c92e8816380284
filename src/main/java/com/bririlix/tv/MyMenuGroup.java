/*
 * Builds a right-side SlidingMenu for the host activity and wires up the controls inside it: TV
 * and radio category rows, a collapsible quality list and a remove-ads button. menu() is the entry
 * point. It creates and attaches the menu, sets its layout and shows either the TV or the radio
 * section according to mode. It then hides the quality list, applies typefaces and registers
 * listeners. A click on a category or quality row first resets the highlight on every sibling row,
 * then highlights the chosen row and passes its code and label to the host activity, which must be
 * a ChannelListActivity for those casts to succeed. The preferences opened in the constructor are
 * read only to decide whether the remove-ads button stays visible.
 */
package com.bririlix.tv;

import com.bririlix.tv.common.Codec;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MyMenuGroup {

	private String TAG = "AAA";
	/**
	 * Read once in menu(): true lets a swipe anywhere on the content open the menu, false limits
	 * it to the screen margin.
	 */
	boolean touchMode = true;
	Activity activity;
	Context context;
	
	SharedPreferences settings ;
	public MyMenuGroup(Activity act, Context ctx) {
		activity = act;
		context = ctx;  
		// Mode 0 is Context.MODE_PRIVATE, so the "UserInfo" preferences are private to this app.
		settings = activity.getSharedPreferences("UserInfo", 0);
	} 
	
	Typeface face;
	Typeface face_bold;
	Spinner spinner_quality;
	/**
	 * A value of 1 makes menu() show the TV section; any other value shows the radio section.
	 */
	int mode = 1;
	/**
	 * Relies on menu() having already set the menu layout, because findViewById returns null for
	 * views that are not yet in the activity's tree, and each cast call here would then throw.
	 */
	private void setFace() {
		face = Util.face(activity, ""); 
		face_bold = Util.face(activity, "", Typeface.DEFAULT_BOLD); 
		
		
		((EditText) activity.findViewById(R.id.searchInput)).setTypeface(face);
		
		
		((TextView) activity.findViewById(R.id.tv_Radio0)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Radio1)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Radio2)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Radio3)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Radio4)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Radio5)).setTypeface(face);
		

		((TextView) activity.findViewById(R.id.tv_Tv0)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv1)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv2)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv3)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv4)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv5)).setTypeface(face);
		

		((TextView) activity.findViewById(R.id.tv_select_quality)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_select_quality_desc)).setTypeface(face);

		((TextView) activity.findViewById(R.id.tv_menu_quality0)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_quality1)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_quality2)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_quality3)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_quality4)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_quality5)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_quality6)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_quality7)).setTypeface(face);
		
	}
	EditText searchInput;

	/**
	 * Called once from menu() after the layout is in place; calling it again replaces the click
	 * listeners rather than adding to them, because setOnClickListener keeps a single listener per
	 * view.
	 */
	private void setClicks() {

		init();

		rel_quality();
		rel_quality_page();

		rel_tv_page();
		rel_radio_page();

		rel_remove_ads();
	}
	private void rel_remove_ads() {
		final TextView tv_remove_ad = (TextView) activity
				.findViewById(R.id.tv_remove_ad);
		LinearLayout btn_remove_ad = (LinearLayout) activity
				.findViewById(R.id.btn_remove_ad);

		// Gives press feedback only: the label greys while the finger is down and turns white on
		// release.
		btn_remove_ad.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tv_remove_ad.setTextColor(Color.parseColor("#FFFFFF"));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tv_remove_ad.setTextColor(Color.parseColor("#A6A6A6"));
				}
				// Returning false leaves the event unconsumed, so the view's own click handling
				// still runs and the click listener below still fires.
				return false;
			}
		});
		btn_remove_ad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the purchase screen; nothing in this class refreshes the button's
				// visibility afterwards, since the preference is checked only while menu() runs.
				Intent i = new Intent(context, BuyActivity.class);
				activity.startActivity(i);
			}
		});

		// hide the remove-ads button once the purchase has been recorded
		String purchased = settings.getString(Codec.encode("BUY_AND_SUPPORT"), Codec.encode("0"));
		purchased = Codec.decode(purchased);
		// Both the preference key and its default are passed through Codec.encode, so a
		// missing entry falls back to the encoded "0". Only a decoded value exactly equal to
		// "Purchase done" hides the button.
		if (purchased.equals("Purchase done")) {
			btn_remove_ad.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps each of the eight quality rows to its index and passes refreshContent 1, so every tap
	 * both updates the menu display and applies the filter in the host activity.
	 */
	private void rel_quality_page() {
		activity.findViewById(R.id.menu_quality0).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_quality_back(0,1);
					}
				});
		activity.findViewById(R.id.menu_quality1).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_quality_back(1,1);
					}
				});
		activity.findViewById(R.id.menu_quality2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_quality_back(2,1);
					}
				});
		activity.findViewById(R.id.menu_quality3).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_quality_back(3,1);
					}
				});
		activity.findViewById(R.id.menu_quality4).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_quality_back(4,1);
					}
				});
		activity.findViewById(R.id.menu_quality5).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_quality_back(5,1);
					}
				});
		activity.findViewById(R.id.menu_quality6).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_quality_back(6,1);
					}
				});
		activity.findViewById(R.id.menu_quality7).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_quality_back(7,1);
					}
				});
	}
	
	/**
	 * Clears all eight quality highlights first so that only one row ever appears selected, then
	 * highlights row cat, sets the matching description and, when refreshContent is 1, sends cat
	 * as a string to onClickQualityFilter. For example, set_quality_back(3, 0) highlights row 3
	 * and updates the description without calling the filter. A cat outside 0..7 leaves every row
	 * unhighlighted and the description unchanged.
	 */
	void set_quality_back(int cat, int refreshContent) {
		
		unselect_quality_menu();
		// Looked up on every call instead of cached, so it works whenever the menu layout is
		// attached.
		TextView quality_desc = (TextView) activity.findViewById(R.id.tv_select_quality_desc);
		switch (cat) {
		case 0:
			activity.findViewById(R.id.menu_quality0)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			quality_desc.setText("مشاهده همه");
			if (refreshContent == 1){
				((ChannelListActivity) activity).onClickQualityFilter("0");
			}
			break;
		case 1:
			activity.findViewById(R.id.menu_quality1)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			quality_desc.setText("کیفیت های خیلی پایین");
			if (refreshContent == 1)
				((ChannelListActivity) activity).onClickQualityFilter("1");
			break;
		case 2:
			activity.findViewById(R.id.menu_quality2)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			quality_desc.setText("کیفیت های پایین و کمتر");
			if (refreshContent == 1)
				((ChannelListActivity) activity).onClickQualityFilter("2");
			break;
		case 3:
			activity.findViewById(R.id.menu_quality3)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			quality_desc.setText("کیفیت های متوسط و کمتر");
			if (refreshContent == 1)
				((ChannelListActivity) activity).onClickQualityFilter("3");
			break;
		case 4:
			activity.findViewById(R.id.menu_quality4)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			quality_desc.setText("کیفیت های خوب و کمتر");
			if (refreshContent == 1)
				((ChannelListActivity) activity).onClickQualityFilter("4");
			break;
		case 5:
			activity.findViewById(R.id.menu_quality5)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			quality_desc.setText("کیفیت های خیلی خوب و کمتر");
			if (refreshContent == 1)
				((ChannelListActivity) activity).onClickQualityFilter("5");
			break;
		case 6:
			activity.findViewById(R.id.menu_quality6)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			quality_desc.setText("کیفیت های عالی و کمتر");
			if (refreshContent == 1)
				((ChannelListActivity) activity).onClickQualityFilter("6");
			break;
		case 7:
			activity.findViewById(R.id.menu_quality7)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			quality_desc.setText("کیفیت های خیلی عالی و کمتر");
			if (refreshContent == 1)
				((ChannelListActivity) activity).onClickQualityFilter("7");
			break;

		}

	}

	/**
	 * The toggle uses the current visibility: a visible list collapses and a hidden one expands.
	 * Because menu() hides the list at start, the first tap expands it.
	 */
	private void rel_quality() {
		activity.findViewById(R.id.rel_select_quality)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Searches only the clicked view and its descendants, so menu_quality must
						// sit inside rel_select_quality; otherwise this returns null and the
						// visibility check throws.
						final LinearLayout qualityList = (LinearLayout) v
								.findViewById(R.id.menu_quality);
						if (qualityList.getVisibility() == View.VISIBLE) {
							Util.collapse(qualityList);
						} else {
							Util.expand(qualityList);
						}

					}
				});

	}
	/**
	 * Unlike the toggle, this searches the whole activity. It does nothing when the list is
	 * already hidden, so it can be called at any time without reopening the list.
	 */
	void collapse_menu_quality(){
		final LinearLayout qualityList = (LinearLayout) activity
				.findViewById(R.id.menu_quality);
		if (qualityList.getVisibility() == View.VISIBLE) {
			Util.collapse(qualityList);
		} 
	}
	/**
	 * Resets the background of all eight quality rows, including rows 1 and 7 when showRadioMenu
	 * has hidden them.
	 */
	private void unselect_quality_menu() {
		activity.findViewById(R.id.menu_quality0)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.menu_quality1)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.menu_quality2)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.menu_quality3)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.menu_quality4)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.menu_quality5)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.menu_quality6)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.menu_quality7)
				.setBackgroundResource(R.drawable.menu_backg_notselected);

	}

	
	/**
	 * TV and radio rows share one selection state, so choosing a row in either section clears the
	 * highlight in both.
	 */
	void unselect_menu() {
		activity.findViewById(R.id.rel_Tv0)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Tv1)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Tv2)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Tv3)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Tv4)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Tv5)
				.setBackgroundResource(R.drawable.menu_backg_notselected);

		activity.findViewById(R.id.rel_Radio0)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Radio1)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Radio2)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Radio3)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Radio4)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
		activity.findViewById(R.id.rel_Radio5)
				.setBackgroundResource(R.drawable.menu_backg_notselected);
	}

	/**
	 * Highlights one TV row and passes cat as a string group code, together with a display label,
	 * to the host's onClickGroup. Example: cat 2 highlights rel_Tv2 and calls onClickGroup("2",
	 * label). A cat outside 0..5 clears every highlight and skips the host call.
	 */
	void set_tv_sub_title(int cat) {
		unselect_menu();
		switch (cat) {
		case 0:
			activity.findViewById(R.id.rel_Tv0)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			((ChannelListActivity)activity).onClickGroup("0", "همه کانال ها");
			break;
		case 1:
			activity.findViewById(R.id.rel_Tv1)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			((ChannelListActivity)activity).onClickGroup("1", "سراسری");
			break;
		case 2:
			activity.findViewById(R.id.rel_Tv2)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			((ChannelListActivity)activity).onClickGroup("2", "استانی");
			break;
		case 3:
			activity.findViewById(R.id.rel_Tv3)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			((ChannelListActivity)activity).onClickGroup("3", "برون مرزی");
			break;
		case 4:
			activity.findViewById(R.id.rel_Tv4)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			((ChannelListActivity)activity).onClickGroup("4", "پخش زنده و مذهبی");
			break;
		case 5:
			activity.findViewById(R.id.rel_Tv5)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			((ChannelListActivity)activity).onClickGroup("5", "خارجی");
			break;

		}
	}

	/**
	 * Mirrors set_tv_sub_title for the radio rows and sends the same codes "0" to "5". Only the
	 * label for code 4 differs from the TV version.
	 */
	void set_radio_sub_title(int cat) {
		unselect_menu();
		switch (cat) {
		case 0:
			activity.findViewById(R.id.rel_Radio0)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			
			((ChannelListActivity)activity).onClickGroup("0", "همه کانال ها");
			break;
		case 1:
			activity.findViewById(R.id.rel_Radio1)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			

			((ChannelListActivity)activity).onClickGroup("1", "سراسری");
			break;
		case 2:
			activity.findViewById(R.id.rel_Radio2)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			

			((ChannelListActivity)activity).onClickGroup("2", "استانی");
			break;
		case 3:
			activity.findViewById(R.id.rel_Radio3)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			

			((ChannelListActivity)activity).onClickGroup("3", "برون مرزی");
			break;
		case 4:
			activity.findViewById(R.id.rel_Radio4)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			

			((ChannelListActivity)activity).onClickGroup("4", "مذهبی");
			break;
		case 5:
			activity.findViewById(R.id.rel_Radio5)
					.setBackgroundResource(R.drawable.menu_backg_isselected);
			

			((ChannelListActivity)activity).onClickGroup("5", "خارجی");
			break;

		}
	}

	/**
	 * Connects each TV row to its own index; the index is both the highlighted row and the group
	 * code sent to the host.
	 */
	private void rel_tv_page() {
		activity.findViewById(R.id.rel_Tv0)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_tv_sub_title(0);
					}
				});
		activity.findViewById(R.id.rel_Tv1)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						set_tv_sub_title(1);
					}
				});
		activity.findViewById(R.id.rel_Tv2)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_tv_sub_title(2);
					}
				});
		activity.findViewById(R.id.rel_Tv3)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_tv_sub_title(3);
					}
				});
		activity.findViewById(R.id.rel_Tv4)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_tv_sub_title(4);
					}
				});
		activity.findViewById(R.id.rel_Tv5)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_tv_sub_title(5);
					}
				});
	}

	/**
	 * Connects each radio row to its own index in the same way as the TV rows.
	 */
	private void rel_radio_page() {
		activity.findViewById(R.id.rel_Radio0)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_radio_sub_title(0);
					}
				});
		activity.findViewById(R.id.rel_Radio1)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_radio_sub_title(1);
					}
				});
		activity.findViewById(R.id.rel_Radio2)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_radio_sub_title(2);
					}
				});
		activity.findViewById(R.id.rel_Radio3)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_radio_sub_title(3);
					}
				});
		activity.findViewById(R.id.rel_Radio4)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_radio_sub_title(4);
					}
				});
		activity.findViewById(R.id.rel_Radio5)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						set_radio_sub_title(5);
					}
				});
	}

	private void init() {

	}

	/**
	 * Restores quality rows 1 and 7, which showRadioMenu hides, and swaps the visible category
	 * section to TV.
	 */
	public void showTVMenu() {
		activity.findViewById(R.id.menu_quality1).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.menu_quality7).setVisibility(View.VISIBLE);

		activity.findViewById(R.id.LL_TV).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.LL_RADIO).setVisibility(View.GONE);
	}

	/**
	 * Hides quality rows 1 and 7, so in radio mode only quality 0 and qualities 2 to 6 can be
	 * chosen from the list.
	 */
	public void showRadioMenu() {
		activity.findViewById(R.id.menu_quality1).setVisibility(View.GONE);
		activity.findViewById(R.id.menu_quality7).setVisibility(View.GONE);

		activity.findViewById(R.id.LL_TV).setVisibility(View.GONE);
		activity.findViewById(R.id.LL_RADIO).setVisibility(View.VISIBLE);
	}
  
	
	/**
	 * Each call creates and attaches a new SlidingMenu. The order of steps matters: the menu_group
	 * layout must be set before showTVMenu, setFace and setClicks run, because they find its views
	 * through the activity.
	 */
	public SlidingMenu menu() {  
		SlidingMenu menu = new SlidingMenu(activity); 
		
		// RIGHT places the menu behind the content on the right side, matching the shadowright
		// drawable set below.
		menu.setMode(SlidingMenu.RIGHT);

		if (touchMode) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}

		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadowright);
		// The behind offset is how much of the content stays visible when the menu is open.
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The menu fades in as it slides open; 0.35 sets how strong that fade is.
		menu.setFadeDegree(0.35f);  
		// SLIDING_CONTENT makes only the content area slide, not the whole window.
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_group);

		menu.setSelectorDrawable(R.drawable.ic_drawer);
		menu.setSelectorEnabled(true);

		// mode and touchMode are read only here, so they must be set before menu() is called
		// to take effect.
		if (mode == 1) {
			showTVMenu();
		} else {
			showRadioMenu();
		}
		// The quality list starts collapsed on every build, whatever its state was in the layout.
		activity.findViewById(R.id.menu_quality).setVisibility(View.GONE);

		
		setFace();
		setClicks();
		
		// Sliding is switched on only after all views are wired, so the menu cannot be opened
		// before its listeners are in place.
		menu.setSlidingEnabled(true);

		return menu;
	}
	String emptyText = "";
}
