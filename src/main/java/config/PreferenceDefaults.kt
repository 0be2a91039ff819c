package config

import com.bridano.lorvirio.models.enums.StoryTextColor
import music.BackgroundMusic

/** The settings a new install starts with, and what a reset goes back to. */
object PreferenceDefaults {
    fun defaultBackgroundMusic() = BackgroundMusic.SLEEP
    fun defaultStoryTextColor() = StoryTextColor.WARM_GRAY
    fun backgroundMusic() = defaultBackgroundMusic()
    fun storyTextColor() = defaultStoryTextColor()
}
