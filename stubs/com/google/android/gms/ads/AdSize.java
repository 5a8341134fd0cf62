// Stand-in for AdMob's banner sizes.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize FULL_BANNER = new AdSize();
}
