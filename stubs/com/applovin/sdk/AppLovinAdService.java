// Stand-in for AppLovin's AppLovinAdService: every load succeeds at once with a blank ad.
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        if (listener != null) listener.adReceived(new AppLovinAd());
    }
}
