// Stand-in for AppBrain (ads): shows nothing.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    public static void init(Context context) {}
}
