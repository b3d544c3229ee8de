// Stand-in for the StartApp ad SDK: the splash ad is never shown.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.os.Bundle;
import com.startapp.sdk.ads.splash.SplashConfig;

public final class StartAppAd {
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {}
}
