/*
 * Soft-deletes a hero by id. Inside a Realm transaction the hero is looked up, copied out of
 * Realm, flagged as deleted and written back with insertOrUpdate. Once the executor block returns,
 * the shared cache in ProviderModule is cleared.
 */
package com.bridano.lorvirio.usecases

import realm.RealmExecutor
import app.di.ProviderModule
import app.extensions.equalToString
import usecase.UseCase
import com.bridano.lorvirio.models.database.Hero
import io.realm.Realm
import kotlinx.coroutines.CoroutineDispatcher

class DeleteHeroUseCase(
    private val realmExecutor: RealmExecutor,
    dispatcher: CoroutineDispatcher,
): UseCase<String, Unit>(dispatcher) {

    override suspend fun run(arg: String) {
        realmExecutor.execute { realm ->
            deleteHeroInRealm(arg, realm)
        }
        // The cache is cleared only after execute returns, so it is emptied once the transaction
        // has run, even when no hero matched.
        ProviderModule.cachedService.clear()
    }

    private fun deleteHeroInRealm(arg: String, realm: Realm) {
        realm.executeTransaction { transactionRealm ->
            softDeleteHeroInTransaction(realm, arg, transactionRealm)
        }
    }

    // Marks the hero as deleted instead of removing it from the database
    private fun softDeleteHeroInTransaction(
        realm: Realm,
        arg: String,
        transactionRealm: Realm,
    ) {
        realm.where(Hero::class.java)
            .equalToString(Hero::id, arg)
            .findFirst()
            ?.let {
                // The flag is set on an unmanaged copy, and insertOrUpdate then writes that copy
                // over the stored row with the same id. If no hero has this id, the chain stops at
                // null and nothing is written.
                realm.copyFromRealm(it)
            }
            ?.apply {
                setDeleted(true)
            }
            ?.let {
                realm.insertOrUpdate(it)
            }
    }
}
