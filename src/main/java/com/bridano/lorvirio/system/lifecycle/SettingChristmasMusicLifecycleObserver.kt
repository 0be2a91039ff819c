/*
 * On creation, hands applyChristmasMode to a spreader, which by default is a SkipIfRunningSpreader
 * around a TimeSpreader with a one-day duration. When it runs, it writes the background music
 * setting: CHRISTMAS if the predicate, applied to null, returns true, and SLEEP otherwise. A false
 * result therefore replaces any CHRISTMAS value that was stored earlier.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import predicate.Predicate
import music.BackgroundMusic
import settings2.SettingsRepository
import app.spreader.SkipIfRunningSpreader
import app.spreader.Spreader
import app.spreader.TimeSpreader
import java.util.concurrent.TimeUnit

class SettingChristmasMusicLifecycleObserver(
    private val settingsRepository: SettingsRepository,
    private val shouldActivateChristmasModePredicate: Predicate<Unit?>,
    private val spreader: Spreader = createSpreader(),
) : DefaultLifecycleObserver {

    private fun applyChristmasMode() {
        val music = when {
            shouldActivateChristmasModePredicate.apply(null) -> BackgroundMusic.CHRISTMAS
            else -> BackgroundMusic.SLEEP
        }
        settingsRepository.backgroundMusic = music
    }

    override fun onCreate(owner: LifecycleOwner) {
        Spreader.execute(spreader) { applyChristmasMode() }
    }

    private companion object {
        /**
         * One day here is TimeUnit.DAYS.toMillis(1) = 86,400,000 ms, and the spreader has its own
         * key, separate from the magician count one.
         */
        fun createSpreader(): Spreader =
            SkipIfRunningSpreader(
                TimeSpreader.create(
                    key = "system-key.KEY_CHRISTMAS_MUSIC_SPREADER",
                    durationInMillis = TimeUnit.DAYS.toMillis(1),
                )
            )
    }
}
