package com.evvivan.mapsofcoc2017.ads;

import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.phuongpd.mapsofcoc2019.R;

/**
 * Fills an inflated ad_unified view with a loaded native ad.
 */
public final class NativeAdPresenter {

    private NativeAdPresenter() {
    }

    /**
     * adView must come from ad_unified, with TextView headline and body and a Button call to
     * action, or the casts throw ClassCastException.
     */
    public static void populateNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        // Hands the ad to the view last, once its views are registered.
        adView.setNativeAd(ad);
    }
}
