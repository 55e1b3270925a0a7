/*
 * Adapts the mediation interstitial contract to a myTarget InterstitialAd. loadInterstitial parses
 * the extras into a slot id and an optional bid id. It builds a listener that reports events back
 * to the mediation listener, applies privacy and request settings, then starts the load. The ad
 * and the listener are kept in fields that isLoaded, showInterstitial and onInvalidate read, so a
 * load must come before a show.
 */
package com.yandex.mobile.ads.mediation.interstitial

import android.app.Activity
import android.content.Context

import com.monetization.ads.mediation.base.MediatedAdapterInfo
import com.monetization.ads.mediation.base.MediatedBidderTokenLoadListener
import com.monetization.ads.mediation.base.MediatedBidderTokenLoader
import com.monetization.ads.mediation.interstitial.MediatedInterstitialAdapter
import com.my.target.ads.InterstitialAd
import com.yandex.mobile.ads.mediation.base.MyTargetAdapterErrorConverter
import com.yandex.mobile.ads.mediation.base.MyTargetAdapterInfoProvider
import com.yandex.mobile.ads.mediation.base.MyTargetBidderTokenLoader
import com.yandex.mobile.ads.mediation.base.MyTargetMediationDataParserFactory
import com.yandex.mobile.ads.mediation.base.MyTargetPrivacyConfigurator
import com.yandex.mobile.ads.mediation.base.MyTargetRequestParametersConfiguratorFactory

class MyTargetInterstitialAdapter @JvmOverloads constructor(
    private val myTargetAdapterErrorConverter: MyTargetAdapterErrorConverter = MyTargetAdapterErrorConverter(),
    private val myTargetPrivacyConfigurator: MyTargetPrivacyConfigurator = MyTargetPrivacyConfigurator(),
    private val adapterInfoProvider: MyTargetAdapterInfoProvider = MyTargetAdapterInfoProvider(),
    private val bidderTokenProvider: MyTargetBidderTokenLoader = MyTargetBidderTokenLoader(),
    private val dataParserFactory: MyTargetMediationDataParserFactory = MyTargetMediationDataParserFactory(),
    private val requestParametersConfiguratorFactory: MyTargetRequestParametersConfiguratorFactory = MyTargetRequestParametersConfiguratorFactory(),
    private val interstitialAdFactory: MyTargetInterstitialAdFactory = MyTargetInterstitialAdFactory(),
    private val interstitialAdListenerFactory: MyTargetInterstitialAdListenerFactory = MyTargetInterstitialAdListenerFactory(),
) : MediatedInterstitialAdapter(), MediatedBidderTokenLoader {

    /**
     * Set only after load() or loadFromBid() returns without throwing, so it is null until then.
     */
    private var interstitialAd: InterstitialAd? = null
    private var interstitialAdListener: MyTargetInterstitialAdListener? = null

    override fun getAdapterInfo(): MediatedAdapterInfo {
        return adapterInfoProvider.getAdapterInfo()
    }

    /**
     * Loaded state comes from the listener, so this is false before any load and after
     * onInvalidate.
     */
    override fun isLoaded(): Boolean  = interstitialAdListener?.isLoaded ?: false

    override fun loadBidderToken(
        context: Context,
        extras: Map<String, String>,
        listener: MediatedBidderTokenLoadListener,
    ) {
        // The extras map is not passed on; only the context and listener reach the token loader.
        bidderTokenProvider.loadBidderToken(context, listener)
    }

    override fun loadInterstitial(
        context: Context,
        mediatedInterstitialAdapterListener: MediatedInterstitialAdapter.MediatedInterstitialAdapterListener,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>,
    ) {
        try {
            val dataParser = dataParserFactory.create(localExtras, serverExtras)
            val slotId = dataParser.parseSlotId()
            // Without a slot id no ad or listener is created, and the caller gets a request error
            // instead.
            if (slotId != null) {
                interstitialAdListener = interstitialAdListenerFactory.create(
                    mediatedInterstitialAdapterListener,
                    myTargetAdapterErrorConverter
                )
                // User policies are applied before the ad object exists, so they are in place for
                // this request.
                myTargetPrivacyConfigurator.configureUserPolicies(dataParser)
                val requestParametersConfigurator =
                    requestParametersConfiguratorFactory.create(dataParser)
                val nonNullInterstitialAd =
                    interstitialAdFactory.create(slotId, context)
                nonNullInterstitialAd.useExoPlayer(false)
                // The listener is attached before loading starts, so no load callback can fire
                // without it.
                nonNullInterstitialAd.setListener(interstitialAdListener)
                // Custom parameters are filled in before load() so they go out with the request.
                requestParametersConfigurator.configureRequestParameters(
                    nonNullInterstitialAd.customParams
                )
                val bidId = dataParser.parseBidId()
                // A parsed bid id selects bid-based loading; otherwise the ad loads by slot id
                // alone.
                if (bidId != null) {
                    nonNullInterstitialAd.loadFromBid(bidId)
                } else {
                    nonNullInterstitialAd.load()
                }
                this.interstitialAd = nonNullInterstitialAd
            } else {
                mediatedInterstitialAdapterListener.onInterstitialFailedToLoad(
                    myTargetAdapterErrorConverter.convertToRequestError("Invalid ad request parameters")
                )
            }
        } catch (throwable: Throwable) {
            // Any Throwable here, including one from parsing, becomes an internal error carrying
            // its message, which may be null.
            mediatedInterstitialAdapterListener.onInterstitialFailedToLoad(
                myTargetAdapterErrorConverter.convertToInternalError(throwable.message)
            )
        }
    }

    /**
     * Clearing the listener first makes isLoaded return false, and detaching it before destroy()
     * stops further callbacks.
     */
    override fun onInvalidate() {
        interstitialAdListener = null
        interstitialAd?.apply {
            setListener(null)
            destroy()
        }
    }

    override fun showInterstitial(activity: Activity) {
        // Does nothing if no ad has been stored.
        interstitialAd?.show(activity)
    }

}
