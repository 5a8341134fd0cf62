// Stand-in for AdMob's load error: the stand-in ads always fail to load with "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
