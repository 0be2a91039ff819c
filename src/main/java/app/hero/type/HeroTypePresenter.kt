/*
 * Loads theme rows for the current gender and passes them to the view. A selected row becomes a
 * HeroType selection or an unavailable notice, depending on the predicate. The view and gender
 * must be set before start, because both are lateinit and reading them unset throws.
 */
package app.hero.type

import predicate.Predicate
import usecase.SuspendUseCase
import app.magician.Gender
import app.magician.HeroType
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HeroTypePresenter(
    private val canUseThemeRowPredicate: Predicate<ThemeRow.ImageThemeRow>,
    private val getMagicianCustomHeroTypes: SuspendUseCase<Gender, List<ThemeRow>>,
    private val dispatcher: CoroutineDispatcher
) : HeroTypeContract {

    lateinit var view: HeroTypeView
    override lateinit var gender: Gender
    /**
     * This Job is created in start, and a load launched before start would fail because it is
     * still uninitialized.
     */
    private lateinit var job: Job

    override fun onThemeRowSelected(row: ThemeRow.ImageThemeRow.DefaultThemeRow) {
        if (canUseThemeRowPredicate.apply(row)) {
            // A row whose id maps to no HeroType is ignored, with neither a selection nor the
            // unavailable message.
            HeroType.fromDbId(row.id)?.let {
                view.selectHeroType(it)
            }
        } else {
            view.showUnavailableRow(row)
        }
    }

    override fun accept(value: HeroTypeView) {
        view = value
    }

    /**
     * A new Job on every start lets the presenter load again after stop, since a cancelled Job
     * cannot parent new coroutines.
     */
    override fun start() {
        job = Job()
        refreshData()
    }

    override fun stop() {
        // Cancelling the job also cancels any load still in flight, so showRows is not called for
        // it afterwards.
        job.cancel()
    }

    fun refreshData() {
        // showRows is called on the given dispatcher, with gender read when the coroutine runs.
        CoroutineScope(dispatcher + job).launch {
            val rows = getMagicianCustomHeroTypes.get(gender)
            view.showRows(rows)
        }
    }
}
