// Stand-in for Magnet (ads): shows nothing.
package com.magnetadservices.sdk;

import android.content.Context;

public class MagnetSDK {
    public static void initialize(Context context) {}
}
