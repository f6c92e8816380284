package com.bririlix.tv;

import android.app.Activity;

public class PlayerActivity extends Activity {
}
