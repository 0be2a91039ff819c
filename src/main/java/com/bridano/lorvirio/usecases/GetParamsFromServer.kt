/*
 * Syncs Param records from the API into the Realm store, asking only for changes since the last
 * saved update date in the app language. Each run goes through the spreader, which by default is a
 * SkipIfRunningSpreader wrapped around a time-keyed TimeSpreader. Fetch, save and notify happen in
 * fetchParamsAndSave, and the sync date is stored only after that returns. Exceptions are logged,
 * not rethrown.
 */
package com.bridano.lorvirio.usecases

import api.ApiService
import app.extensions.formatIsoUtc
import app.spreader.SkipIfRunningSpreader
import app.spreader.Spreader
import app.spreader.Spreader.Companion.executeWithSuccessAsync
import app.spreader.TimeSpreader
import com.bridano.lorvirio.models.database.Param
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import notifier.ChangeNotifier
import settings2.SettingsRepository
import usecase.UseCase
import time.DateTimeProvider
import kotlinx.coroutines.CoroutineDispatcher
import logging.Logger
import realm.RealmHolder
import java.util.concurrent.TimeUnit

class GetParamsFromServer(
    private val appLanguageProvider: Provider<Language>,
    private val apiService: ApiService,
    private val realmHolder: RealmHolder,
    private val errorLogger: Logger,
    private val settingsRepository: SettingsRepository,
    private val changeNotifier: ChangeNotifier,
    private val dateTimeProvider: DateTimeProvider,
    dispatcher: CoroutineDispatcher,
    private val spreader: Spreader = createSpreader()
) : UseCase<Void?, Unit>(dispatcher) {
    override suspend fun suspendRun(arg: Void?) {
        // If saving fails, saveLastSyncTime is skipped, so the next run asks again from the same
        // previous date.
        spreader.executeWithSuccessAsync {
            try {
                fetchParamsAndSave()
                saveLastSyncTime()
            } catch (throwable: Exception) {
                // A save that failed leaves its transaction open: it is cancelled.
                realmHolder.cancelTransaction()
                errorLogger.logThrowable(throwable)
            }
        }
    }

    private suspend fun fetchParamsAndSave(): List<Param> {
        // With no stored date, null is passed to fetchParams instead of a formatted ISO UTC
        // string.
        val dateLastSync = settingsRepository.lastUpdateDate?.formatIsoUtc()
        val newParams = apiService.fetchParams(dateLastSync, getLanguageRawValue())

        realmHolder.beginTransaction()
        newParams.forEach { realmHolder.save(it) }
        // All params are saved in one transaction; the catch in suspendRun cancels it when a save
        // throws.
        realmHolder.commitTransaction()

        // Listeners are told about Param changes only when the server returned at least one
        // record.
        if (newParams.isNotEmpty()) {
            changeNotifier.notifyChanged(Param::class)
        }

        return newParams
    }

    private fun getLanguageRawValue(): Int {
        return appLanguageProvider.get().rawValue
    }

    private fun saveLastSyncTime() {
        // Records the device's local time after a successful sync, and that time becomes the
        // since-date for the next fetch.
        settingsRepository.saveLastUpdateDate(dateTimeProvider.localNow())
    }

    private companion object {
        fun createSpreader(): Spreader {
            // The TimeSpreader gets a fixed settings key and TimeUnit.MINUTES.toMillis(5), which
            // is 300000 ms.
            return SkipIfRunningSpreader(
                TimeSpreader.create(
                    "system-key.KEY_PARAMS_SYNC_SPREADER",
                    TimeUnit.MINUTES.toMillis(5)
                )
            )
        }
    }
}
