/*
 * Fills the MagicianTheme table with themes fetched by another use case, unless settings say they
 * were already inserted and the store still holds some. Fetching happens in the suspend run.
 * Writing goes through the Realm executor, where the holder's explicit transaction replaces every
 * stored theme with the fetched list. The settings flag is set only after a complete write, so a
 * partial or empty result makes the next run try again.
 */
package com.bridano.lorvirio.usecases

import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.sync.models.GetMagicianThemesToInsertResult
import usecase.SuspendUseCase
import usecase.UseCase
import io.realm.Realm
import logging.Logger
import kotlinx.coroutines.CoroutineDispatcher
import realm.RealmHolder
import predicates.HasAnyMagicianThemePredicate
import realm.RealmExecutor
import settings2.SettingsRepository

class InsertDefaultMagicianThemesIfNeeded(
    private val realmHolder: RealmHolder,
    private val realmExecutor: RealmExecutor,
    private val settingsRepository: SettingsRepository,
    private val errorLogger: Logger,
    private val hasAnyMagicianThemePredicate: HasAnyMagicianThemePredicate,
    private val getMagicianThemesToInsert: SuspendUseCase<Unit?, GetMagicianThemesToInsertResult>,
    dispatcher: CoroutineDispatcher
) : UseCase<Unit?, Unit>(dispatcher) {

    public override suspend fun run(args: Unit?) {
        // Both checks must hold to skip the run: if the flag is set but the table is empty, the
        // themes are loaded again.
        if (
            settingsRepository.isMagicianThemesInserted &&
            hasAnyMagicianThemePredicate.apply(null)
        ) {
            return
        }

        try {
            val themesToInsert = getMagicianThemesToInsert(null)

            // An empty fetched list writes nothing and leaves the existing themes and the flag
            // untouched.
            if (themesToInsert.themes.isNotEmpty()) {
                realmExecutor.execute { insertThemes(themesToInsert, realm = it) }
            }
        } catch (e: Exception) {
            // A failed insert leaves its transaction open: it is cancelled. Failures are only
            // logged, and nothing reaches the caller.
            realmHolder.cancelTransaction()
            errorLogger.logThrowable(e)
        }
    }

    private fun insertThemes(themes: GetMagicianThemesToInsertResult, realm: Realm) {
        realmHolder.beginTransaction()
        realm.delete(MagicianTheme::class.java)
        val insertedThemes = realm.copyToRealm(themes.themes)
        realmHolder.commitTransaction()

        if (
            insertedThemes.isNotEmpty() &&
            insertedThemes.size == themes.themes.size
        ) {
            settingsRepository.isMagicianThemesInserted = true
        }
    }

}
