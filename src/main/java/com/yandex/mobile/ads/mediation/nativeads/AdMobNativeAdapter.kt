/*
 * Adapts the shared Google native-ad adapter to the AdMob network. Every collaborator but the
 * request-parameters configurator goes straight to the base-class constructor, while the
 * configurator stays here as a private field. @JvmOverloads gives Java callers overloads that fill
 * omitted trailing arguments with defaults. Each load builds an AdMob request from the parsed
 * mediation data and hands it to the loader inherited from the base class.
 */
package com.yandex.mobile.ads.mediation.nativeads

import com.yandex.mobile.ads.mediation.base.AdMobRequestParametersConfigurator
import com.yandex.mobile.ads.mediation.base.GoogleAdapterErrorConverter
import com.yandex.mobile.ads.mediation.base.GoogleAdapterInfoProvider
import com.yandex.mobile.ads.mediation.base.GoogleMediationDataParser
import com.yandex.mobile.ads.mediation.base.GoogleMediationDataParserFactory
import com.yandex.mobile.ads.mediation.base.GoogleMediationNetwork

/**
 * Mediation adapter that loads native ads through the AdMob SDK.
 */
public class AdMobNativeAdapter @JvmOverloads constructor(
    infoProvider: GoogleAdapterInfoProvider = GoogleAdapterInfoProvider(),
    errorConverter: GoogleAdapterErrorConverter = GoogleAdapterErrorConverter(),
    dataParserFactory: GoogleMediationDataParserFactory = GoogleMediationDataParserFactory(),
    mediatedAdAssetsCreator: GoogleMediatedAdAssetsCreator = GoogleMediatedAdAssetsCreator(),
    adListenerFactory: GoogleAdListenerFactory = GoogleAdListenerFactory(),
    adLoadedListenerFactory: GoogleAdLoadedListenerFactory = GoogleAdLoadedListenerFactory(),
    nativeAdOptionsFactory: GoogleNativeAdOptionsFactory = GoogleNativeAdOptionsFactory(),
    nativeAdLoaderFactory: GoogleNativeAdLoaderFactory = GoogleNativeAdLoaderFactory(),
    private val paramsConfigurator: AdMobRequestParametersConfigurator = AdMobRequestParametersConfigurator(),
) : GoogleNativeAdapter(
    infoProvider = infoProvider,
    errorConverter = errorConverter,
    dataParserFactory = dataParserFactory,
    mediatedAdAssetsCreator = mediatedAdAssetsCreator,
    adListenerFactory = adListenerFactory,
    adLoadedListenerFactory = adLoadedListenerFactory,
    nativeAdOptionsFactory = nativeAdOptionsFactory,
    nativeAdLoaderFactory = nativeAdLoaderFactory,
) {

    /**
     * Overrides the base-class network value with ADMOB, the only member besides the configurator
     * type that sets this adapter apart from the Ad Manager one.
     */
    override val googleMediationNetwork: GoogleMediationNetwork = GoogleMediationNetwork.ADMOB

    override fun loadAd(mediationDataParser: GoogleMediationDataParser) {
        // The configurator is invoked first and unconditionally, so request building happens even
        // when the loader is null.
        paramsConfigurator.configureRequestParameters(mediationDataParser).let {
            // If the inherited loader is null, ?. skips loading and the configured request is
            // discarded with no error raised here.
            nativeAdLoader?.loadAd(it)
        }
    }
}
