// Stand-in for the Yandex Mobile Ads SDK's AdRequest (the SDK is not served here): an empty request.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
