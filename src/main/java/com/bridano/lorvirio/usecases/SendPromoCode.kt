/*
 * Sends a promo code with the device id and short language code, then turns the returned index
 * into a SendPromoCodeResult. It logs the request duration and outcome to analytics, and marks the
 * code as sent in settings only on SUCCESS. An exception inside the try is logged and returns
 * ERROR, with no analytics event.
 */
package com.bridano.lorvirio.usecases

import android.os.Bundle
import app.analytics.Analytics
import api.PromoService
import settings2.SettingsRepository
import time.Chronometer
import usecase.UseCase
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.sync.models.SendPromoCodeResult
import com.bridano.lorvirio.sync.models.SendPromoCodeResult.ALREADY_SENT_ONCE
import com.bridano.lorvirio.sync.models.SendPromoCodeResult.ERROR
import com.bridano.lorvirio.sync.models.SendPromoCodeResult.SUCCESS
import kotlinx.coroutines.CoroutineDispatcher
import logging.Logger
import java.util.concurrent.TimeUnit

class SendPromoCode(
  private val promoService: PromoService,
  private val chronometer: Chronometer,
  private val errorLogger: Logger,
  private val settingsRepository: SettingsRepository,
  private val deviceUniqueIdProvider: Provider<String>,
  private val shortDeviceLanguageProvider: Provider<String>,
  dispatcher: CoroutineDispatcher
) : UseCase<String, SendPromoCodeResult>(dispatcher) {

  private fun deviceLanguage() = shortDeviceLanguageProvider.get()

  private fun logResult(duration: Long, result: SendPromoCodeResult) {
    val extras = Bundle().apply {
      // The duration is read as milliseconds and truncated to whole seconds, so 2999 ms is logged
      // as 2.
      putInt("duration_num", TimeUnit.MILLISECONDS.toSeconds(duration).toInt())
      // As an expression, this when must cover every result value, so adding a value will not
      // compile until it gets a label here.
      putString("result", when (result) {
        SUCCESS -> "success"
        ALREADY_SENT_ONCE -> "already_sent"
        ERROR -> "error"
      })
    }
    Analytics.logEvent("promo_send_code_duration", extras)
  }

  override suspend fun suspendRun(arg: String): SendPromoCodeResult =
    try {
      chronometer.start()
      val response = promoService.sendPromoCode(
        deviceUniqueIdProvider.get(),
        arg,
        deviceLanguage()
      )
      val result = SendPromoCodeResult.fromIndex(response)
      // The timed span covers only the service call and the index conversion.
      logResult(chronometer.stop(), result)
      if (result == SUCCESS) settingsRepository.isPromoCodeSent = true
      result
    } catch (exception: Exception) {
      errorLogger.logThrowable(exception)
      ERROR
    }

}
