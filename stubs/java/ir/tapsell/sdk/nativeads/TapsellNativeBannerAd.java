// Stand-in for a filled Tapsell native banner: none is ever filled.
package ir.tapsell.sdk.nativeads;

import android.view.ViewGroup;

public class TapsellNativeBannerAd {
    public void addToParentView(ViewGroup parent) {}
}
