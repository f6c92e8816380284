/*
 * Holds app-wide constants: the address of a remote settings file, an enumeration of ad-provider
 * choices and an array of five key strings.
 */
package com.bririlix.tv;

/**
 * Interface dedicated for system configuration
 */
public interface Config {
    public final static String settingsUrl = "http://streamapp.example/remote/tv/setting_"+"hamrahpay"+".txt";


    /**
     * Besides the individual providers, this has a null entry, a disable entry and an all entry.
     */
    enum AdProvider{
        AD_Null,
        AD_DISABLE,
        AD_ALL,
        AD_TapSell,
        AD_TapSellStdBanner,
        AD_TapSellInterstitial,
        AD_TapSellVideo,
        AD_GoogleAdMob,
        AD_GoogleVideoAdMob,
        AD_AdMob,

        AD_AdAppBrain,
        AD_AdStartApp,
        AD_AdMobileCore,
        AD_DgAd,

        AD_Offline,

        AD_MagnetNativeBanner,
        AD_Raykaad,

        AD_Magnet,
        AD_MagnetVideo,
    }


    /**
     * Indices run from 0 to 4; any other index throws `ArrayIndexOutOfBoundsException`.
     */
    public final static String hostKeys[] = {
            "YOUR_HAMRAHPAY_KEY_1",
            "YOUR_HAMRAHPAY_KEY_2",
            "YOUR_HAMRAHPAY_KEY_3",
            "YOUR_HAMRAHPAY_KEY_4",
            "YOUR_HAMRAHPAY_KEY_5"
    };
}
