/*
 * Reports the currently selected offer as a purchase event to the Facebook app events logger,
 * attaching the price, the currency and app details as string parameters. Missing offer data falls
 * back to a zero price, no currency, the period NONE and false for enabled.
 */
package com.bridano.lorvirio.usecases

import android.content.Context
import android.os.Bundle
import app.extensions.booleanToString
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.system.purchase.Offers
import com.facebook.appevents.AppEventsLogger
import usecase.BlockingUseCase
import kotlinx.coroutines.CoroutineDispatcher
import java.math.BigDecimal
import java.util.Currency

class TrackSelectedOffer(
    private val context: Context,
    private val appLanguageProvider: Provider<Language>,
    private val deviceUniqueIdProvider: Provider<String>,
    private val selectedOfferProvider: Provider<Offers.Offer?>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Void?, Unit>(dispatcher) {

    public override fun run(args: Void?) {
        val selectedOffer = selectedOfferProvider.get()

        // Micros are divided by one million, so 4990000 micros becomes 4.99.
        val priceAmount = selectedOffer ?.priceAmountMicros?.let { it / 1000000.0 } ?: 0.0

        // The currency is null when there is no offer or no code; otherwise the code must be an
        // ISO 4217 code that Currency knows.
        val currency = selectedOffer ?.currencyCode?.let { currencyCode ->
            Currency.getInstance(currencyCode)
        }

        val parameters = Bundle().apply {
            putString("app_deviceId", deviceUniqueIdProvider.get())
            putString("app_apiContract", "2")
            putString("app_version", "140")
            putString("app_language", appLanguageProvider.get().rawValue.toString())
            putString("app_subscriptionPeriod", selectedOffer?.period?.name ?: "NONE")
            // A null offer or a null isEnabled counts as false.
            putString("app_subscriptionIsEnabled", (selectedOffer?.isEnabled == true).booleanToString())
        }

        AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(priceAmount), currency, parameters)
    }

}
