// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.android:facebook-core): no Facebook
// app or server exists here, so purchase events are written to the log.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {
    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency?, parameters: Bundle) {
        Log.i("AppEventsLogger", "purchase $purchaseAmount $currency ${parameters.keySet().associateWith { parameters.get(it) }}")
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()
    }
}
