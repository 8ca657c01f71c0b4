// Stand-in for Facebook Audience Network's InterstitialAd: loads at once, shows nothing and is dismissed at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {}

    public LoadConfigBuilder buildLoadAdConfig() { return new LoadConfigBuilder(); }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        if (listener != null) listener.onAdLoaded(this);
    }

    /**
     * Audience Network shows a full-screen ad and reports dismissal only when the user closes it.
     */
    public boolean show() {
        if (listener == null) return false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    public static class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) { this.listener = listener; }
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener l) { listener = l; return this; }

        public LoadConfig build() { return new LoadConfig(listener); }
    }
}
