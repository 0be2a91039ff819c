/*
 * Chooses the theme rows for a tutorial step: step 1 gives heroes, step 2 locations, step 3
 * objects, each from its injected use case.
 */
package com.bridano.lorvirio.usecases

import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import usecase.SuspendUseCase
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import ui.dialogs.TutorialStep

class GetThemeRows(
    private val getHeroes: SuspendUseCase<Nothing?, List<ThemeRow>>,
    private val getLocations: SuspendUseCase<Nothing?, List<ThemeRow>>,
    private val getObjects: SuspendUseCase<Nothing?, List<ThemeRow>>,
    dispatcher: CoroutineDispatcher
) : UseCase<TutorialStep, List<ThemeRow>>(dispatcher) {

    override suspend fun suspendRun(arg: TutorialStep): List<ThemeRow> {
        // This when has no else, so the compiler requires a branch for every TutorialStep value
        // and a new step must be mapped here.
        return when (arg) {
            TutorialStep.STEP_1 -> getHeroes.executeWithoutArg()
            TutorialStep.STEP_2 -> getLocations.executeWithoutArg()
            TutorialStep.STEP_3 -> getObjects.executeWithoutArg()
        }
    }
}
