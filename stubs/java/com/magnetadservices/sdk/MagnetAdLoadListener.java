// Stand-in for Magnet's ad load callbacks: the stand-in SDK never calls them.
package com.magnetadservices.sdk;

public interface MagnetAdLoadListener {
    void onPreload(int code, String message);

    void onReceive();

    void onFail(int code, String message);

    void onClose();
}
