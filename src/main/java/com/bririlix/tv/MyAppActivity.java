/*
 * Has no layout of its own: onCreate hands straight off to MainHelper.openPlayStore and then
 * finishes, so this screen never stays on the back stack.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.os.Bundle;

/**
 * The old menu's "my apps" entry: opens the developer's other apps in the store, as the side
 * menu's entry does, and closes.
 */
public class MyAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainHelper.openPlayStore(this);
        finish();
    }
}
