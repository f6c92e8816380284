package com.bririlix.tv;

/**
 * Restarts the listener's animation on its layout when posted to a Handler.
 */
class DelayedStarter implements Runnable {

    final DelayedFadeListener l;
    DelayedStarter(DelayedFadeListener l) {
        this.l= l;
    }

    @Override
    public void run() {
        // Reads layout and animation from the listener at run time.
        l.layout.startAnimation(l.animation);
    }
}
