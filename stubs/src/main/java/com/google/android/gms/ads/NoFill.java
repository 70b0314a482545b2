// Part of the Google Mobile Ads stand-in: no ad network answers here, so every load reports
// onAdFailedToLoad, posted on the main looper to the listener set when it runs.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

abstract class NoFill implements Runnable {
    /** The listener at the time the failure is delivered. */
    abstract AdListener listener();

    final void post() {
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public final void run() {
        AdListener listener = listener();
        if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }
}
