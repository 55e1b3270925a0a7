// Stand-in for the Yandex Mobile Ads SDK's AdRequestError: why no ad was loaded.
package com.yandex.mobile.ads.common;

public final class AdRequestError {
}
