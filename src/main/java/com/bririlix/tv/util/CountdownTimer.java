/*
 * Wraps Android's CountDownTimer so subclasses supply onTick and onFinish, and callers can also
 * ask isFinished. The constructor builds the inner timer but does not start it; start begins
 * counting and cancel stops it. Each tick and the finish are forwarded to the subclass.
 */
package com.bririlix.tv.util;

import android.os.CountDownTimer;

public abstract class CountdownTimer {

    private boolean finished;
    private CountDownTimer timer;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        restart(millisInFuture, countDownInterval);
    }

    private void restart(long millisInFuture, long countDownInterval) {
        // Any earlier timer is cancelled before it is replaced; in the shown code only the
        // constructor calls this, when timer is still null.
        if (timer != null) try {
            timer.cancel();
        } catch (Exception ignored) {
        }
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTickInternal(millisUntilFinished);
                CountdownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CountdownTimer.this.onFinish();
                // The flag is set after the subclass's onFinish returns, so isFinished is still
                // false inside onFinish.
                finished = true;
            }
        };
        finished = false;
    }

    private void onTickInternal(long millisUntilFinished) {
    }

    public void cancel() {
        timer.cancel();
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public boolean isFinished() {
        return finished;
    }

    public void start() {
        timer.start();
    }

}
