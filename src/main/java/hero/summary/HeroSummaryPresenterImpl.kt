/*
 * Drives the hero summary screen. attachView must run before start, because start shows the hero
 * data through the view. validateHero saves on the given dispatcher under the current job, then
 * shows either the saved hero's id or the error.
 */
package hero.summary

import com.bridano.lorvirio.models.enums.HeroCharacter
import com.bridano.lorvirio.scenes.book.models.HeroData
import com.bridano.lorvirio.usecases.SaveHeroResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import usecase.SuspendUseCase

/** The custom-hero form: opens the type and character lists, and saves the hero through SaveHeroUseCase. */
class HeroSummaryPresenterImpl(
    private val saveHero: SuspendUseCase<HeroData, SaveHeroResult>,
    private val dispatcher: CoroutineDispatcher,
) : HeroSummaryPresenter {

    private lateinit var view: HeroSummaryView
    private var job = Job()

    override fun attachView(view: HeroSummaryView) {
        this.view = view
    }

    override fun start() {
        // A cancelled job cannot launch anything new, so each start makes a fresh one. stop
        // cancels it, so a save still running when the screen stops never reaches the view.
        job = Job()
        view.showHeroData()
    }

    override fun stop() {
        job.cancel()
    }

    override fun onTypeClick() {
        view.showTypes()
    }

    override fun onCharacterClick() {
        view.showCharacters(HeroCharacter.entries)
    }

    override fun validateHero(data: HeroData) {
        CoroutineScope(dispatcher + job).launch {
            when (val result = saveHero(data)) {
                is SaveHeroResult.Success -> view.showHeroSaved(result.heroId)
                is SaveHeroResult.Error -> view.showError(result.error)
            }
        }
    }
}
