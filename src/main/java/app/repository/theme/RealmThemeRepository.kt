/*
 * Reads magician themes from Realm and marks one as gifted. Every call goes through
 * realmExecutor.execute, queries the Realm it supplies and returns detached copies made with
 * copyFromRealm, so callers get plain objects rather than live Realm rows. The public members
 * delegate to companion functions, which take the Realm and, for gifting, the repository whose
 * context and dateTimeProvider they need. giftTheme chains execute, a write transaction and the
 * update, and carries its result out through a Ref holder.
 */
package app.repository.theme

import android.content.Context
import android.content.Intent
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.MagicianType
import app.extensions.createQuery
import app.extensions.equalToBoolean
import app.extensions.equalToInt
import app.extensions.equalToString
import app.extensions.inIntegers
import app.extensions.isNull
import app.extensions.putGiftThemeId
import io.realm.Realm
import kotlin.jvm.internal.Ref
import app.magician.Gender
import realm.RealmExecutor
import repository.ThemeRepository
import time.DateTimeProvider

class RealmThemeRepository(
    private val context: Context,
    private val dateTimeProvider: DateTimeProvider,
    private val realmExecutor: RealmExecutor
) : ThemeRepository {

    override val objectThemes: List<MagicianTheme>
        get() = findThemes(MagicianType.OBJECT)

    override val locationThemes: List<MagicianTheme>
        get() = findThemes(MagicianType.LOCATION)

    /**
     * Returns null when no paid theme of this type is still ungifted. Once giftTheme has marked
     * a theme gifted, it no longer qualifies here.
     */
    override fun getTheme(type: MagicianType): MagicianTheme? = realmExecutor.execute {
        // findFirst returns the first match in query order, and no sort is applied, so which
        // ungifted paid theme comes back is not specified here.
        findUngiftedPaidTheme(type, it)?.let(it::copyFromRealm)
    }

    override val heroThemes: List<MagicianTheme>
        get() = findThemes(MagicianType.HERO)

    override fun getCustomHeroThemes(gender: Gender): List<MagicianTheme> =
        findThemes(MagicianType.CUSTOM_HERO, gender)

    /**
     * The lambdas passed to execute return no value, so the updated theme is stored in this
     * ObjectRef; its element starts null and stays null when no theme has the given id.
     */
    override fun giftTheme(id: String): MagicianTheme? = Ref.ObjectRef<MagicianTheme>().apply {
        realmExecutor.execute {
            giftThemeTransaction(this, id, this@RealmThemeRepository, it)
        }
    }.element

    /**
     * The default null gender adds no filter, so object, location and hero themes come back
     * regardless of their gender value.
     */
    private fun findThemes(type: MagicianType, gender: Gender? = null): List<MagicianTheme> =
        realmExecutor.execute {
            queryThemes(type, gender, it)
        }

    companion object {
        private fun findUngiftedPaidTheme(
            type: MagicianType,
            realm: Realm
        ): MagicianTheme? =
            realm.createQuery<MagicianTheme>()
                .equalToInt(MagicianTheme::type, type.rawValue)
                .equalToInt(MagicianTheme::cost, CostType.PAID.rawValue)
                .equalToBoolean(MagicianTheme::gift, false)
                .isNull(MagicianTheme::giftDate)
                .findFirst()

        // Gender-neutral themes are included for either gender; no gender means no filter.
        private fun queryThemes(
            type: MagicianType,
            gender: Gender?,
            realm: Realm
        ): List<MagicianTheme> = realm.createQuery<MagicianTheme>()
            .equalToInt(MagicianTheme::type, type.rawValue)
            .beginGroup().apply {
                // Example: FEMALE keeps rows whose gender is FEMALE.value or NO_MATTER.value and
                // drops a MALE-only row; when gender is null the group stays empty.
                when (gender) {
                    Gender.MALE ->
                        inIntegers(MagicianTheme::gender, listOf(Gender.MALE.value, Gender.NO_MATTER.value))
                    Gender.FEMALE ->
                        inIntegers(MagicianTheme::gender, listOf(Gender.FEMALE.value, Gender.NO_MATTER.value))
                    else -> Unit
                }
            }
            .endGroup().findAll().map(realm::copyFromRealm)

        private fun giftThemeTransaction(
            result: Ref.ObjectRef<MagicianTheme>,
            id: String,
            owner: RealmThemeRepository,
            realm: Realm
        ) {
            realm.executeTransaction {
                markThemeGifted(result, realm, id, owner, it)
            }
        }

        // Marks the theme as gifted, saves it and announces it with a broadcast.
        private fun markThemeGifted(
            result: Ref.ObjectRef<MagicianTheme>,
            realm: Realm,
            id: String,
            owner: RealmThemeRepository,
            transactionRealm: Realm
        ) {
            // The stored row is copied out, changed as a plain object and written back with
            // copyToRealmOrUpdate, which overwrites the row with the same primary key; the caller
            // receives that changed copy.
            result.element = realm.createQuery<MagicianTheme>()
                .equalToString(MagicianTheme::id, id)
                .findFirst()?.let(realm::copyFromRealm)
                ?.also {
                    it.gift = true
                    it.giftDate = owner.dateTimeProvider.now()
                    realm.copyToRealmOrUpdate(it)
                    // The broadcast goes out inside the transaction block, before
                    // executeTransaction commits, and carries only the id.
                    owner.context.sendBroadcast(
                        Intent("com.bridano.lorvirio.ACTION_THEME_GIFTED").putGiftThemeId(id)
                    )
                }
        }
    }
}
