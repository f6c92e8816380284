// Stand-in for Vitamio's initialiser (io.vov.vitamio): the platform player needs no native libraries.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) { return true; }
}
