// Stand-in for AppLovin's AppLovinInterstitialAd factory.
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {}

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // Both arguments are ignored here, unlike AppLovin, whose dialog uses them.
        return new AppLovinInterstitialAdDialog();
    }
}
