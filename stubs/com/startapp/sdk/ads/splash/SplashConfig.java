// Stand-in for the StartApp ad SDK's splash settings; no splash ad is shown.
package com.startapp.sdk.ads.splash;

public final class SplashConfig {
    public enum Theme { ASHEN_SKY }

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
