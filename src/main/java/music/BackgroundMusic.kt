package music

import androidx.annotation.RawRes
import com.bridano.lorvirio.R

/**
 * The background music played under a story. rawValue is what settings store; index is the
 * position in the settings picker, in the order of these entries.
 */
enum class BackgroundMusic(val rawValue: Int, val label: String, @RawRes val rawRes: Int) {
    SLEEP(0, "Sleep", R.raw.music_sleep),
    CHRISTMAS(1, "Christmas", R.raw.music_christmas);

    val index: Int get() = ordinal

    companion object {
        fun fromValue(value: Int) = entries.find { it.rawValue == value } ?: SLEEP
        fun fromIndex(index: Int) = entries.getOrElse(index) { SLEEP }
    }
}
