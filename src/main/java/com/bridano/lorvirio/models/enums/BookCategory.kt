/*
 * Maps integer category codes to enum values, each carrying a string resource used as its
 * displayed title. The codes fall into three bands: general story categories from 0 to 16,
 * nursery-rhyme categories from 100 to 113, and entries from 900 to 905 such as popular, brand
 * new, small and long. fromIndex turns a stored or received code back into a value and falls back
 * to UNKNOWN.
 */
package com.bridano.lorvirio.models.enums

import androidx.annotation.StringRes
import com.bridano.lorvirio.R

/**
 * rawValue is the integer code that fromIndex matches against, and title is a string resource id
 * rather than text, so it must be resolved through Resources before display.
 */
enum class BookCategory(val rawValue: Int, @StringRes val title: Int) {
    UNKNOWN(0, R.string.PublicBooksFragment_Unknown),
    BEDTIME_STORIES(1, R.string.PublicBooksFragment_BedtimeStory),
    BEST_BUDDIES(2, R.string.PublicBooksFragment_BestBuddies),
    VROOM(3, R.string.PublicBooksFragment_Vroom),
    MORALS(4, R.string.PublicBooksFragment_Morals),
    ANIMALS(5, R.string.PublicBooksFragment_Animals),
    FAIRY_TAILS(6, R.string.PublicBooksFragment_FairyTales),
    FAMILY(7, R.string.PublicBooksFragment_Family),
    FANTASTIC(8, R.string.PublicBooksFragment_Fantastic),
    NATURE(9, R.string.PublicBooksFragment_Nature),
    PLANETS(10, R.string.PublicBooksFragment_Planets),
    SCIENCE(11, R.string.PublicBooksFragment_Science),
    HOLIDAYS(12, R.string.PublicBooksFragment_Holidays),
    HEROES(13, R.string.PublicBooksFragment_Heroes),
    VILLAINS(14, R.string.PublicBooksFragment_Villains),
    MINE(15, R.string.PublicBooksFragment_Mine),
    CHRISTMAS(16, R.string.PublicBooksFragment_Christmas),

    // nursery rhymes categories
    NR_AT_SCHOOL(100, R.string.MagicianFragment_NurseryRhymesCategory_AtSchool),
    NR_FLYING_ANIMALS(101, R.string.MagicianFragment_NurseryRhymesCategory_FlyingAnimals),
    NR_IN_SPACE(102, R.string.MagicianFragment_NurseryRhymesCategory_InSpace),
    NR_IN_MY_HOUSE(103, R.string.MagicianFragment_NurseryRhymesCategory_InMyHouse),
    NR_BIG_ANIMALS(104, R.string.MagicianFragment_NurseryRhymesCategory_BigAnimals),
    NR_EVERYDAY_HEROES(105, R.string.MagicianFragment_NurseryRhymesCategory_EverydayHeroes),
    /**
     * NR_NATURE and NR_CHRISTMAS reuse the titles of NATURE and CHRISTMAS, so two entries show the
     * same label while keeping distinct codes, 9 against 106 and 16 against 107.
     */
    NR_NATURE(106, R.string.PublicBooksFragment_Nature),
    NR_CHRISTMAS(107, R.string.PublicBooksFragment_Christmas),
    NR_SMALL_ANIMALS(108, R.string.MagicianFragment_NurseryRhymesCategory_SmallAnimals),
    NR_POETRY(109, R.string.MagicianFragment_NurseryRhymesCategory_Poetry),
    NR_TO_LEARN(110, R.string.MagicianFragment_NurseryRhymesCategory_ToLearn),
    NR_TO_SLEEP(111, R.string.MagicianFragment_NurseryRhymesCategory_ToSleep),
    NR_ON_WATER(112, R.string.MagicianFragment_NurseryRhymesCategory_OnWater),
    NR_PATAPONS(113, R.string.MagicianFragment_NurseryRhymesCategory_Patapons),

    /**
     * Codes must stay unique across all three bands, because fromIndex returns the first entry
     * whose rawValue matches.
     */
    POPULAR(900, R.string.PublicBooksFragment_Popular),
    BRAND_NEW(901, R.string.PublicBooksFragment_BrandNew),
    SMALL(902, R.string.PublicBooksFragment_Small),
    LONG(903, R.string.PublicBooksFragment_Long),
    NR_SMALL(904, R.string.PublicBooksFragment_NurseryRhymes_Small),
    NR_LONG(905, R.string.PublicBooksFragment_NurseryRhymes_Long),
    ;

    companion object {
        fun fromIndex(rawValue: Int): BookCategory {
            // Linear search over entries, so an unlisted code such as 17 or 200 yields UNKNOWN
            // instead of throwing, just as 0 does.
            return entries.find { it.rawValue == rawValue } ?: UNKNOWN
        }
    }
}
