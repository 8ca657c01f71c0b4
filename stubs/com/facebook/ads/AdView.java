// Stand-in for Facebook Audience Network's banner AdView: a blank view of the banner's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private final int heightPx;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        heightPx = Math.round(size.heightDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(heightPx, heightSpec));
    }

    public void loadAd() {}

    public void destroy() {}
}
