// Stand-in for SafeDK's start-up hook: there is no SDK to watch, so it does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
