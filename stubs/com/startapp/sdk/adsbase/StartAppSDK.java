// Stand-in for the StartApp ad SDK, which can't be had here: no ad network, no ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {}
}
