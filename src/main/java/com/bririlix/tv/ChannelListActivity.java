package com.bririlix.tv;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class ChannelListActivity extends Activity {

    static SlidingMenu menu;
    static SlidingMenu menuGroup;

    void onClickQualityFilter(String quality) {
    }

    void onClickGroup(String groupId, String title) {
    }
}
