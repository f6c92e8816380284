/*
 * Runnable that starts the listener's stored animation on the listener's layout when the Handler
 * runs it.
 */
package com.bririlix.tv;

class DelayedStarter implements Runnable {

    final DelayedFadeListener listener;
    DelayedStarter(DelayedFadeListener listener) {
        this.listener= listener;
    }

    @Override
    public void run() {
        listener.layout.startAnimation(listener.animation);
    }
}
