// Stand-in for the Yandex Mobile Ads SDK's ImpressionData; with no ads there are no impressions.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
