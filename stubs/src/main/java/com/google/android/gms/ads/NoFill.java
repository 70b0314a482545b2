// Part of the Google Mobile Ads stand-in: no ad network answers here, so every load reports
// onAdFailedToLoad, posted on the main looper to the listener set when it runs.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    /** Gives the listener at the time the failure is delivered. */
    interface Source {
        AdListener listener();
    }

    private NoFill() {
    }

    static void report(final Source source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
