/*
 * Public entry points that forward starting with a zone, setting the listener and showing to the
 * package-private AdDialog.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

public class AdFacade {
    public static void start(Activity activity, String zone){
        AdDialog.startWithZone(activity, zone);
    }

    public static void setListener(Context context, AdListener2 listener){
        AdDialog.setListener(listener);
    }

    public static void show(Activity activity){
        AdDialog.show(activity);
    }
}
