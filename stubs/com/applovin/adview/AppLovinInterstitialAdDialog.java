// Stand-in for AppLovin's AppLovinInterstitialAdDialog: showing reports displayed, then hidden, at once.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() {}

    public void setAdLoadListener(AppLovinAdLoadListener l) {}

    public void setAdDisplayListener(AppLovinAdDisplayListener l) { displayListener = l; }

    public void setAdClickListener(AppLovinAdClickListener l) {}

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener l) {}

    /**
     * Nothing is drawn here, unlike AppLovin, which shows the ad until it is closed.
     */
    public void showAndRender(AppLovinAd ad) {
        if (displayListener == null) return;
        displayListener.adDisplayed(ad);
        displayListener.adHidden(ad);
    }
}
