/*
 * Empties the stored MagicianTheme table, then clears the settings flag that marks themes as
 * inserted, so the next insert check loads them again. The blocking run hands the work to the
 * Realm executor, which deletes inside a transaction before the flag is reset.
 */
package com.bridano.lorvirio.usecases

import com.bridano.lorvirio.models.database.MagicianTheme
import usecase.BlockingUseCase
import io.realm.Realm
import kotlinx.coroutines.CoroutineDispatcher
import realm.RealmExecutor
import settings2.SettingsRepository

class ClearMagicianThemes(
    private val realmExecutor: RealmExecutor,
    private val settingsRepository: SettingsRepository,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Unit?, Unit>(dispatcher) {

    public override fun run(args: Unit?) {
        realmExecutor.execute { clearMagicianThemesInTransaction(it) }
    }

    private fun clearMagicianThemesInTransaction(realm: Realm) {
        realm.executeTransaction { transactionRealm ->
            deleteMagicianThemeObjects(realm, transactionRealm)
        }

        // The flag is reset only after the transaction returns; if the transaction throws, the
        // flag keeps its old value.
        settingsRepository.isMagicianThemesInserted = false
    }

    // Deletes through the outer realm; the transaction's realm is not used
    private fun deleteMagicianThemeObjects(realm: Realm, transactionRealm: Realm) {
        realm.delete(MagicianTheme::class.java)
    }

}
