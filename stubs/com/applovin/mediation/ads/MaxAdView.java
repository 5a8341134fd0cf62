// Stand-in for an AppLovin MAX banner: a view that shows nothing and loads no ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

public class MaxAdView extends View {
    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
    }

    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
    }
}
