/*
 * Maps integer codes to hero character traits, each carrying masculine and feminine title string
 * resources and a premium flag. title picks one of the two resources from a gender, and fromIndex
 * decodes a stored code with UNKNOWN as the fallback. Codes 1 to 9 are traits, of which 6 to 9 are
 * marked premium, and 99 is RANDOM.
 */
package com.bridano.lorvirio.models.enums

import androidx.annotation.StringRes
import com.bridano.lorvirio.R
import app.magician.Gender

/**
 * isPremium defaults to false, so only entries that pass isPremium = true count as premium.
 */
enum class HeroCharacter(
    val rawValue: Int,
    @StringRes val masculineTitle: Int,
    @StringRes val feminineTitle: Int,
    val isPremium: Boolean = false
) {
    UNKNOWN(0, R.string.common_unknown, R.string.common_unknown),
    SHY(1, R.string.CharactersSelectionFragment_Shy_M, R.string.CharactersSelectionFragment_Shy_F),
    BRAVE(
        2,
        R.string.CharactersSelectionFragment_Courageous_M,
        R.string.CharactersSelectionFragment_Courageous_F
    ),
    FUNNY(
        3,
        R.string.CharactersSelectionFragment_Funny_M,
        R.string.CharactersSelectionFragment_Funny_F
    ),
    CURIOUS(
        4,
        R.string.CharactersSelectionFragment_Curious_M,
        R.string.CharactersSelectionFragment_Curious_F
    ),
    JOYFUL(
        5,
        R.string.CharactersSelectionFragment_Joyful_M,
        R.string.CharactersSelectionFragment_Joyful_F
    ),
    GLUTTONOUS(
        6,
        R.string.CharactersSelectionFragment_Greedy_M,
        R.string.CharactersSelectionFragment_Greedy_F,
        isPremium = true
    ),
    SNEAKY(
        7,
        R.string.CharactersSelectionFragment_Sneaky_M,
        R.string.CharactersSelectionFragment_Sneaky_F,
        isPremium = true
    ),
    CHATTERBOX(
        8,
        R.string.CharactersSelectionFragment_Communicative_M,
        R.string.CharactersSelectionFragment_Communicative_F,
        isPremium = true
    ),
    PEPPY(
        9,
        R.string.CharactersSelectionFragment_Cocky_M,
        R.string.CharactersSelectionFragment_Cocky_F,
        isPremium = true
    ),
    /**
     * RANDOM uses code 99 and the same resource for both genders, so its title does not change
     * with gender.
     */
    RANDOM(
        99,
        R.string.MagicianFragment_IconsDescriptions_CharacterRandom,
        R.string.MagicianFragment_IconsDescriptions_CharacterRandom
    ),
    ;

    @StringRes
    fun title(gender: Gender?): Int {
        // Only FEMALE selects the feminine title, and null or any other Gender value falls through
        // to masculineTitle, so SHY with a null gender yields the Shy_M resource.
        return if (gender == Gender.FEMALE) {
            feminineTitle
        } else {
            masculineTitle
        }
    }

    companion object {
        fun fromIndex(rawValue: Int): HeroCharacter {
            // An unmatched code such as 10 decodes to UNKNOWN.
            return entries.find { it.rawValue == rawValue } ?: UNKNOWN
        }
    }
}
