/*
 * Connects the myTarget banner SDK to the mediation banner interface. loadBanner parses local and
 * server extras into a slot id and an ad size, applies privacy policies and custom request
 * parameters, then creates a MyTargetView and starts either a bid-based or a regular load. Results
 * reach the caller through a view listener built around its adapter listener. loadBidderToken
 * sizes a banner from width and height extras and passes that size to the bidder token loader.
 * onInvalidate detaches and destroys the view kept from the last load.
 */
package com.yandex.mobile.ads.mediation.banner

import android.content.Context

import com.monetization.ads.mediation.banner.MediatedBannerAdapter
import com.monetization.ads.mediation.banner.MediatedBannerSize
import com.monetization.ads.mediation.base.MediatedAdapterInfo
import com.monetization.ads.mediation.base.MediatedBidderTokenLoadListener
import com.monetization.ads.mediation.base.MediatedBidderTokenLoader
import com.my.target.ads.MyTargetView
import com.yandex.mobile.ads.mediation.banner.size.MyTargetAdSizeConfigurator
import com.yandex.mobile.ads.mediation.base.MyTargetAdapterErrorConverter
import com.yandex.mobile.ads.mediation.base.MyTargetAdapterInfoProvider
import com.yandex.mobile.ads.mediation.base.MyTargetBidderTokenLoader
import com.yandex.mobile.ads.mediation.base.MyTargetMediationDataParserFactory
import com.yandex.mobile.ads.mediation.base.MyTargetPrivacyConfigurator
import com.yandex.mobile.ads.mediation.base.MyTargetRequestParametersConfiguratorFactory

class MyTargetBannerAdapter @JvmOverloads constructor(
    private val myTargetAdapterErrorConverter: MyTargetAdapterErrorConverter = MyTargetAdapterErrorConverter(),
    private val myTargetPrivacyConfigurator: MyTargetPrivacyConfigurator = MyTargetPrivacyConfigurator(),
    private val adapterInfoProvider: MyTargetAdapterInfoProvider = MyTargetAdapterInfoProvider(),
    private val adSizeConfigurator: MyTargetAdSizeConfigurator = MyTargetAdSizeConfigurator(),
    private val bidderTokenLoader: MyTargetBidderTokenLoader = MyTargetBidderTokenLoader(),
    private val dataParserFactory: MyTargetMediationDataParserFactory = MyTargetMediationDataParserFactory(),
    private val requestParametersConfiguratorFactory: MyTargetRequestParametersConfiguratorFactory = MyTargetRequestParametersConfiguratorFactory(),
    private val viewFactory: MyTargetViewFactory = MyTargetViewFactory(),
    private val viewListenerFactory: MyTargetViewListenerFactory = MyTargetViewListenerFactory(),
) : MediatedBannerAdapter(), MediatedBidderTokenLoader {

    /**
     * Assigned only after validation passes in loadBanner, and onInvalidate releases it.
     */
    private var myTargetView: MyTargetView? = null

    override fun getAdapterInfo(): MediatedAdapterInfo = adapterInfoProvider.getAdapterInfo()

    override fun shouldTrackImpressionAutomatically() = false

    override fun loadBanner(
        context: Context,
        mediatedBannerAdapterListener: MediatedBannerAdapterListener,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>,
    ) {
        // Any throwable from parsing, sizing or view setup is reported to the listener as an
        // internal error rather than escaping loadBanner.
        try {
            val parser = dataParserFactory.create(localExtras, serverExtras)

            val slotId = parser.parseSlotId()
            val adSize = adSizeConfigurator.calculateAdSize(context, parser)

            // A missing slot id, or no size that fits the request, ends the load with a request
            // error before privacy policies are set or a view is created.
            if (slotId == null || adSize == null) {
                mediatedBannerAdapterListener.onAdFailedToLoad(myTargetAdapterErrorConverter.convertToRequestError(
                    description = "Invalid ad request parameters",
                ))
                return
            }

            // Policies are applied before the view is built and loaded, so they are already in
            // place when the request goes out.
            myTargetPrivacyConfigurator.configureUserPolicies(parser)

            val requestParametersConfigurator = requestParametersConfiguratorFactory.create(parser)

            myTargetView = viewFactory.create(context).apply {
                setListener(
                    viewListenerFactory.create(mediatedBannerAdapterListener, myTargetAdapterErrorConverter)
                )

                setAdSize(adSize)
                setSlotId(slotId)
                // AUTO_REFRESH_ENABLED is false, so the view does not rotate ads on its own.
                setRefreshAd(AUTO_REFRESH_ENABLED)

                // customParams belongs to the new view and is filled here, before the load call
                // below reads it.
                requestParametersConfigurator.configureRequestParameters(customParams)

                // Load from the bid when one is given, otherwise do a regular load
                val bidId = parser.parseBidId()
                // A null bid id makes the elvis branch call load(). loadFromBid returns Unit,
                // which is never null, so a bid load never also triggers load().
                bidId?.let(::loadFromBid) ?: load()
            }
        } catch (e: Throwable) {
            mediatedBannerAdapterListener.onAdFailedToLoad(myTargetAdapterErrorConverter
                .convertToInternalError(errorDescription = e.message)
            )
        }
    }

    override fun loadBidderToken(
        context: Context,
        extras: Map<String, String>,
        listener: MediatedBidderTokenLoadListener,
    ) {
        // The result is the whole calculated size, not just a width. A missing or non-numeric
        // extra becomes null through toIntOrNull; for example "320" parses but "auto" does not.
        val width = adSizeConfigurator.calculateAdSize(
            context = context,
            widthDp = extras["width"]?.toIntOrNull(),
            heightDp = extras["height"]?.toIntOrNull(),
        )
        if (width == null) {
            listener.onBidderTokenFailedToLoad("Invalid ad request parameters")
            return
        }
        val bannerSize = MediatedBannerSize(width = width.width, height = width.height)
        bidderTokenLoader.loadBidderToken(context, listener, bannerSize)
    }

    /**
     * Clearing the listener before destroy keeps late view callbacks from reaching the mediation
     * listener. Nothing happens if no view was ever created.
     */
    override fun onInvalidate() {
        myTargetView?.run {
            setListener(null)
            destroy()
        }
    }

    companion object {

        private const val AUTO_REFRESH_ENABLED = false
    }
}
