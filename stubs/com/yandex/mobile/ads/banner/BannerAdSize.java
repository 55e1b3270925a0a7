// Stand-in for the Yandex Mobile Ads SDK's BannerAdSize: an inline banner's width and maximum height in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {
    public static BannerAdSize inlineSize(Context context, int width, int maxHeight) {
        return new BannerAdSize();
    }
}
