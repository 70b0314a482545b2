// Stand-in for Google Mobile Ads' AdRequest: no ad network is asked, so test devices are not kept.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code that every load reports here: no ad network answers. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        /**
         * The id is dropped, unlike the real builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
