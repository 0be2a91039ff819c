package app.magician

import androidx.annotation.StringRes
import com.bridano.lorvirio.R

// Gender of a hero or a magician theme. `value` is what the models store, `position` the place of
// the choice in the gender selector, `titleRes` its name.
enum class Gender(val value: Int, val position: Int, @StringRes val titleRes: Int) {
    MALE(1, 0, R.string.gender_male),
    FEMALE(2, 1, R.string.gender_female),
    NO_MATTER(0, 2, R.string.gender_no_matter);

    companion object {
        fun fromValue(value: Int): Gender = entries.firstOrNull { it.value == value } ?: NO_MATTER
    }
}
