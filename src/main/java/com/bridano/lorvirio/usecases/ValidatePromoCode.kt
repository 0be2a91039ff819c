/*
 * Checks a promo code with the remote service, times the call and updates the user's premium state
 * from the answer. The code is upper-cased before it is sent, and any exception from the service
 * ends the run with INVALID and leaves the settings untouched. Otherwise the returned index is
 * mapped to a ValidatePromoCodeResult and the elapsed time is logged as an analytics event. The
 * last promo code and the premium flag are then written from that result.
 */
package com.bridano.lorvirio.usecases

import android.os.Bundle
import app.analytics.Analytics
import api.PromoService
import settings2.SettingsRepository
import time.Chronometer
import usecase.UseCase
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import kotlinx.coroutines.CoroutineDispatcher
import logging.Logger
import java.util.concurrent.TimeUnit

class ValidatePromoCode(
    private val promoService: PromoService,
    private val chronometer: Chronometer,
    private val errorLogger: Logger,
    private val settingsRepository: SettingsRepository,
    dispatcher: CoroutineDispatcher,
) : UseCase<ValidatePromoCode.ValidatePromoCodeData, ValidatePromoCodeResult>(dispatcher) {

    override suspend fun suspendRun(arg: ValidatePromoCodeData): ValidatePromoCodeResult {
        val result = try {
            chronometer.start()
            promoService.validate(arg.code.uppercase(), arg.refresh)
        } catch (error: Exception) {
            errorLogger.logThrowable(error)
            // Returning here skips chronometer.stop, so no duration event is logged for a failed
            // call.
            return ValidatePromoCodeResult.INVALID
        }

        return try {
            val codeResult = ValidatePromoCodeResult.fromIndex(result)

            reportDuration(
                duration = chronometer.stop(),
                result = codeResult
            )

            // Only a VALID result keeps the code as entered, not upper-cased. Every other result
            // clears it, and premium is turned off.
            settingsRepository.lastPromoCode = (
                when (codeResult) {
                    ValidatePromoCodeResult.VALID -> arg.code
                    else -> null
                }
            )
            settingsRepository.isPremium = codeResult == ValidatePromoCodeResult.VALID
            codeResult
        } catch (error: Exception) {
            errorLogger.logThrowable(error)
            ValidatePromoCodeResult.INVALID
        }
    }

    private fun reportDuration(duration: Long, result: ValidatePromoCodeResult) {
        val bundle = Bundle()
        // Milliseconds are truncated to whole seconds, so 2999 becomes 2.
        bundle.putInt("duration_num", TimeUnit.MILLISECONDS.toSeconds(duration).toInt())
        bundle.putString(
            "result",
            when (result) {
                ValidatePromoCodeResult.VALID -> "valid"
                ValidatePromoCodeResult.ALREADY_USED -> "already_used"
                ValidatePromoCodeResult.EXPIRED -> "expired"
                ValidatePromoCodeResult.INVALID -> "invalid"
            }
        )
        Analytics.logEvent("validate_promo_code_duration", bundle)
    }

    data class ValidatePromoCodeData(var code: String, val refresh: Boolean)
}
