// Stand-in for Vitamio's library check (io.vov.vitamio): the platform player needs no native libraries.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
    public static boolean checkVitamioLibs(Activity activity) { return true; }
}
