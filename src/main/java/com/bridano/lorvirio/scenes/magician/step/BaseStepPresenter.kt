/*
 * Presenter for one tutorial step's theme list. Callers must set the view with accept and the step
 * with setCurrentStep before start. start creates the Job that every coroutine here launches into,
 * shows the step title and, unless skipping is set, loads themes and may offer the hero theme.
 * refreshData and onDeleteHeroClick reuse that Job, so they depend on start having run, and stop
 * cancels all of them together. Click handlers run synchronously and route to view calls based on
 * settings, the predicate or the resolver.
 */
package com.bridano.lorvirio.scenes.magician.step

import android.graphics.Point
import app.analytics.Analytics
import app.magician.ui.ThemeListener
import app.magician.ui.ThemeContract
import repository.CustomHeroRepository
import app.domain.ModelResolver
import app.mapper.Mapper
import predicate.Predicate
import settings2.SettingsRepository
import usecase.UseCase
import usecase.SuspendUseCase
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.MagicianType
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ui.dialogs.TutorialStep

class BaseStepPresenter(
    private val customHeroRepository: CustomHeroRepository,
    private val settingsRepository: SettingsRepository,
    private val modelResolver: ModelResolver,
    private val magicianThemeToThemeRowMapper: Mapper<MagicianTheme, DefaultThemeRow?>,
    private val canUseThemeRowPredicate: Predicate<ImageThemeRow>,
    private val getThemes: UseCase<TutorialStep, List<ThemeRow>>,
    private val deleteHero: UseCase<String, Unit>,
    private val tryOfferTheme: SuspendUseCase<MagicianType, Boolean>,
    private val dispatcher: CoroutineDispatcher
) : ThemeContract {

    /**
     * Assigned only through accept and read by every view call, so it must be set before any other
     * method runs.
     */
    lateinit var view: ThemeListener
    lateinit var step: TutorialStep

    var skipStep: Boolean = false
    /**
     * Replaced with a new Job on each start, so a start after stop launches into a fresh,
     * uncancelled parent.
     */
    private lateinit var job: Job

    // Loads the themes for the current step and marks the custom hero with the given id as new.
    private suspend fun doRefreshData(heroId: String? = null) {
        val themes = getThemes(step)
        // Only the first custom hero row with a matching id is flagged, and the flag is set before
        // the list reaches the view.
        themes.filterIsInstance<CustomHeroThemeRow>().firstOrNull { it.id == heroId }?.isNew = true
        view.onThemesLoaded(themes)
    }

    private suspend fun tryOfferHeroTheme() {
        // Only STEP_1 triggers the offer, and its Boolean result is discarded.
        if (step == TutorialStep.STEP_1) tryOfferTheme(MagicianType.HERO)
    }

    override fun accept(value: ThemeListener) {
        view = value
    }

    override fun setCurrentStep(tutorialStep: TutorialStep) {
        step = tutorialStep
    }

    override fun setSkipLoading(skip: Boolean) {
        skipStep = skip
    }

    override fun refreshData(heroId: String) {
        CoroutineScope(dispatcher + job).launch {
            doRefreshData(heroId)
        }
    }

    // Picks the view state from the settings flags and the number of custom heroes.
    override fun onAddHeroClicked() {
        val heroCount = customHeroRepository.getAllHeroes().size
        // Order matters: the unleashed flag wins over the hero counts. For example, premium with
        // 10 heroes gives openHeroScreen, premium with 11 gives showTooManyPremiumHeroes, and
        // non-premium with 0 gives openHeroScreen.
        when {
            settingsRepository.isMagicianUnleashed -> view.openHeroScreen()
            settingsRepository.isPremium && heroCount >= 11 -> view.showTooManyPremiumHeroes()
            !settingsRepository.isPremium && heroCount >= 1 -> view.showTooManyHeroes()
            else -> view.openHeroScreen()
        }
    }

    override fun onImageRowClicked(row: ImageThemeRow, point: Point) {
        if (canUseThemeRowPredicate.apply(row)) view.onThemeClicked(row, point)
        else view.showLockedTheme(row as DefaultThemeRow)
    }

    override fun onThemeGifted(id: String) {
        // If the resolver returns null or the mapper yields null, nothing is shown.
        modelResolver.getMagicianTheme(id)?.let(magicianThemeToThemeRowMapper::map)?.let(view::showGiftedTheme)
    }

    override fun start() {
        job = Job()
        CoroutineScope(dispatcher + job).launch {
            view.showTitle(step.titleRes)
            // Skipping still shows the title and only suppresses loading and the offer.
            if (skipStep) return@launch
            doRefreshData()
            // The offer runs after the themes are delivered, because both calls run in sequence in
            // the same coroutine.
            tryOfferHeroTheme()
        }
    }

    override fun stop() {
        // Cancels every coroutine launched from start, refreshData and onDeleteHeroClick.
        job.cancel()
    }

    override fun onDeleteHeroClick(row: CustomHeroThemeRow) {
        CoroutineScope(dispatcher + job).launch {
            deleteHero(row.id)
            // The view and analytics are updated only after deleteHero returns.
            view.onHeroDeleted(row)
            Analytics.logEvent("magician_delete_hero")
        }
    }
}
