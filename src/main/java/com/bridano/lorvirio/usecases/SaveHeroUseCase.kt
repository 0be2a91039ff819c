/*
 * Validates hero form data, fills in a gender from the chosen creature theme when needed, maps the
 * data to a Hero and saves it in an explicit RealmHolder transaction. Validation returns the first
 * failing rule as an Error with a localized message, so invalid input writes nothing. On success
 * the shared ProviderModule cache is cleared and the hero id is returned. On any exception the
 * transaction is cancelled, and the composed message is logged and returned.
 */
package com.bridano.lorvirio.usecases

import android.content.res.Resources
import app.di.ProviderModule
import app.extensions.isAtLeast
import app.magician.Gender
import app.mapper.Mapper
import app.domain.ModelResolver
import usecase.UseCase
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.scenes.book.models.HeroData
import kotlinx.coroutines.CoroutineDispatcher
import logging.Logger
import realm.RealmHolder

class SaveHeroUseCase(
    private val resources: Resources,
    private val realmHolder: RealmHolder,
    private val errorLogger: Logger,
    private val modelResolver: ModelResolver,
    private val heroDataToHeroMapper: Mapper<HeroData, Hero>,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    dispatcher: CoroutineDispatcher,
): UseCase<HeroData, SaveHeroResult>(dispatcher) {

    override suspend fun run(arg: HeroData): SaveHeroResult {
        // Validation
        if (arg.name.isNullOrBlank()) {
            // A name that is null, empty or only whitespace stops here with the empty-name
            // message.
            return SaveHeroResult.Error(resources.getString(R.string.save_hero_error_name_empty))
        }
        if (arg.name == null || !arg.name!!.length.isAtLeast(1)) {
            return SaveHeroResult.Error(resources.getString(R.string.save_hero_error_name_short))
        }
        if (arg.type == null) {
            return SaveHeroResult.Error(resources.getString(R.string.save_hero_error_creature_empty))
        }
        if (arg.character == null) {
            return SaveHeroResult.Error(resources.getString(R.string.save_hero_error_character_empty))
        }

        // Sync gender from magician theme if possible
        arg.type?.dbId?.let { themeId ->
            modelResolver.getMagicianTheme(themeId)?.let { theme ->
                Gender.fromValue(theme.gender)?.let { heroGender ->
                    if (arg.gender == Gender.NO_MATTER && heroGender != Gender.NO_MATTER) {
                        // This changes the caller's HeroData before mapping. Only a NO_MATTER
                        // gender is replaced, and only by a specific theme gender. A missing theme
                        // or an unrecognised gender value leaves the gender as it was.
                        arg.gender = heroGender
                    }
                }
            }
        }

        // Save hero
        val hero = heroDataToHeroMapper.map(arg)

        return try {
            realmHolder.beginTransaction()
            realmHolder.save(hero)
            realmHolder.commitTransaction()

            // The cache is cleared only after a successful commit, so readers of it pick up the
            // new hero.
            ProviderModule.cachedService.clear()

            SaveHeroResult.Success(hero.id)
        } catch (e: Exception) {
            realmHolder.cancelTransaction()
            // The error text is the localized prefix, a blank line, then the mapped exception
            // text; the same string is logged and returned.
            val error = resources.getString(R.string.main_book_save_hero_error) +
                    "\n\n" +
                    throwableToStringMapper.map(e)
            errorLogger.log(error)
            SaveHeroResult.Error(error)
        }
    }
}
