/*
 * Turns a mediation-layer request for a native ad into a myTarget native ad load, and also hands
 * out bidder tokens. loadAd parses the extras, applies privacy policies, creates the ad from the
 * slot id, attaches a listener, copies request parameters into the ad, and then starts the load.
 * The listener built from the assets creator, error converter and mediation listener carries the
 * load results back. A missing slot id or any thrown error skips that path and is reported to the
 * mediation listener directly as a failed load.
 */
package com.yandex.mobile.ads.mediation.nativeads

import android.content.Context

import com.monetization.ads.mediation.base.MediatedAdapterInfo
import com.monetization.ads.mediation.base.MediatedBidderTokenLoadListener
import com.monetization.ads.mediation.base.MediatedBidderTokenLoader
import com.monetization.ads.mediation.nativeads.MediatedNativeAdapter
import com.monetization.ads.mediation.nativeads.MediatedNativeAdapterListener
import com.yandex.mobile.ads.mediation.base.MyTargetAdapterErrorConverter
import com.yandex.mobile.ads.mediation.base.MyTargetAdapterInfoProvider
import com.yandex.mobile.ads.mediation.base.MyTargetBidderTokenLoader
import com.yandex.mobile.ads.mediation.base.MyTargetMediationDataParserFactory
import com.yandex.mobile.ads.mediation.base.MyTargetPrivacyConfigurator
import com.yandex.mobile.ads.mediation.base.MyTargetRequestParametersConfiguratorFactory

class MyTargetNativeAdapter @JvmOverloads constructor(
    private val myTargetAdapterErrorConverter: MyTargetAdapterErrorConverter = MyTargetAdapterErrorConverter(),
    private val myTargetPrivacyConfigurator: MyTargetPrivacyConfigurator = MyTargetPrivacyConfigurator(),
    private val adapterInfoProvider: MyTargetAdapterInfoProvider = MyTargetAdapterInfoProvider(),
    private val bidderTokenProvider: MyTargetBidderTokenLoader = MyTargetBidderTokenLoader(),
    private val dataParserFactory: MyTargetMediationDataParserFactory = MyTargetMediationDataParserFactory(),
    private val requestParametersConfiguratorFactory: MyTargetRequestParametersConfiguratorFactory =
        MyTargetRequestParametersConfiguratorFactory(),
    private val nativeAdFactory: MyTargetNativeAdFactory = MyTargetNativeAdFactory(),
    private val nativeAdListenerFactory: MyTargetAdListenerFactory = MyTargetAdListenerFactory(),
    private val nativeAdAssetsCreatorFactory: MyTargetAdAssetsCreatorFactory = MyTargetAdAssetsCreatorFactory(),
) : MediatedNativeAdapter(), MediatedBidderTokenLoader {

    override fun getAdapterInfo(): MediatedAdapterInfo {
        return adapterInfoProvider.getAdapterInfo()
    }

    override fun loadAd(
        context: Context,
        mediatedNativeAdapterListener: MediatedNativeAdapterListener,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>,
    ) {
        // Any Throwable from parsing, configuring or starting the load is caught here, so the
        // failure reaches the caller through onAdFailedToLoad instead of propagating.
        try {
            val dataParser = dataParserFactory.create(localExtras, serverExtras)
            val slotId = dataParser.parseSlotId()
            if (slotId != null) {
                // Privacy policies are applied only once a slot id is known, and before the ad is
                // created or loaded.
                myTargetPrivacyConfigurator.configureUserPolicies(dataParser)

                val myTargetNativeAdAssetsCreator =
                    nativeAdAssetsCreatorFactory.create(context)

                val requestParametersConfigurator =
                    requestParametersConfiguratorFactory.create(dataParser)

                val myTargetNativeAd = nativeAdFactory.create(slotId, context)
                // The listener is attached before either load call, so callbacks triggered by the
                // load have a receiver.
                myTargetNativeAd.listener = nativeAdListenerFactory.create(
                    myTargetNativeAdAssetsCreator,
                    myTargetAdapterErrorConverter,
                    mediatedNativeAdapterListener,
                )
                myTargetNativeAd.cachePolicy = 1
                myTargetNativeAd.useExoPlayer(false)

                // The request parameters are written into the ad's customParams before loading, so
                // the request carries them.
                requestParametersConfigurator.configureRequestParameters(
                    myTargetNativeAd.customParams
                )

                // If the extras hold a bid id, the ad loads from that bid. Otherwise it does a
                // plain load by slot id.
                val bidId = dataParser.parseBidId()
                if (bidId != null) {
                    myTargetNativeAd.loadFromBid(bidId)
                } else {
                    myTargetNativeAd.load()
                }
            } else {
                // With no slot id, no ad object is created and the failure is reported as a
                // request error rather than an internal one.
                val adapterError = myTargetAdapterErrorConverter.convertToRequestError(
                    message = "Invalid ad request parameters"
                )
                mediatedNativeAdapterListener.onAdFailedToLoad(adapterError)
            }
        } catch (error: Throwable) {
            // error.message may be null and is passed on unchanged.
            val adapterError = myTargetAdapterErrorConverter.convertToInternalError(
                message = error.message
            )
            mediatedNativeAdapterListener.onAdFailedToLoad(adapterError)
        }
    }

    override fun loadBidderToken(
        context: Context,
        extras: Map<String, String>,
        listener: MediatedBidderTokenLoadListener,
    ) {
        // The extras are ignored. Only the context and listener go to the token loader.
        bidderTokenProvider.loadBidderToken(context, listener)
    }
}
