/*
 * Decorates another theme repository so its lists come back in a fixed display order. Object,
 * location and hero lists are sorted by cost first, free before paid, with gifted themes ahead of
 * others inside each cost group. That rule comes from a primary comparator wrapped by a tie-break
 * comparator. Custom hero lists instead follow the position of each theme's hero type in
 * customHeroTypes. sortedWith is stable, so themes that compare equal under every rule keep the
 * order the inner repository gave them.
 */
package app.repository.theme

import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.MagicianType
import app.magician.Gender
import app.magician.HeroType
import repository.ThemeRepository

/**
 * Wraps another ThemeRepository and only reorders its lists. getTheme and giftTheme pass straight
 * through. Each property read fetches and sorts a fresh list, so results reflect the inner
 * repository at the time of the call.
 */
class SortedThemeRepository(private val innerRepository: ThemeRepository) : ThemeRepository {

    /**
     * Example: inner list [paid ungifted A, free ungifted B, paid gifted C, free gifted D] becomes
     * [D, B, C, A]: the free ones D and B come first, and within each cost group the gifted theme
     * leads.
     */
    override val objectThemes: List<MagicianTheme> get() = sortFreeThenGift(innerRepository.objectThemes)
    override val locationThemes: List<MagicianTheme> get() = sortFreeThenGift(innerRepository.locationThemes)
    override val heroThemes: List<MagicianTheme> get() = sortFreeThenGift(innerRepository.heroThemes)

    override fun getTheme(type: MagicianType): MagicianTheme? = innerRepository.getTheme(type)
    override fun giftTheme(id: String): MagicianTheme? = innerRepository.giftTheme(id)
    /**
     * Custom hero themes ignore cost and gift entirely; only the hero type position decides their
     * order.
     */
    override fun getCustomHeroThemes(gender: Gender): List<MagicianTheme> {
        val themes = innerRepository.getCustomHeroThemes(gender)
        return sortByCustomHeroOrder(themes)
    }

    private fun sortByCustomHeroOrder(themes: List<MagicianTheme>): List<MagicianTheme> =
        themes.sortedWith(ThemeIdOrderComparator())

    // Free themes come first; within the same cost group, gifted themes come first.
    private fun sortFreeThenGift(themes: List<MagicianTheme>): List<MagicianTheme> {
        // FreeThemeFirstComparator decides the order whenever exactly one of the two themes is
        // free; the gift tie-break is consulted only when both are free or both are not.
        val primaryComparator = FreeThemeFirstComparator()
        return themes.sortedWith(GiftTieBreakComparator(primaryComparator))
    }

    // Orders themes by the position of their hero type in customHeroTypes; unknown types sort first (-1).
    private class ThemeIdOrderComparator : Comparator<MagicianTheme> {
        override fun compare(left: MagicianTheme, right: MagicianTheme): Int {
            // Each comparison scans customHeroTypes from the start, so sorting cost grows with
            // both list sizes. Example: LITTLE_GIRL_FEMALE gets 0 and LITTLE_BOY_MALE gets 1, so
            // the girl theme sorts first; any two unmatched themes both get -1 and keep their
            // inner order.
            val leftOrder = customHeroTypes.indexOfFirst { it == HeroType.fromId(left.id) }
            val rightOrder = customHeroTypes.indexOfFirst { it == HeroType.fromId(right.id) }
            return compareValues(leftOrder, rightOrder)
        }
    }

    private class GiftTieBreakComparator(
        private val comparator: Comparator<MagicianTheme>
    ) : Comparator<MagicianTheme> {
        override fun compare(left: MagicianTheme, right: MagicianTheme): Int {
            val primaryResult = comparator.compare(left, right)
            return when (primaryResult) {
                // The arguments are swapped so that true ranks before false: left gifted and right
                // not gives compareValues(false, true) = -1, putting left first.
                0 -> compareValues(right.gift, left.gift)
                else -> primaryResult
            }
        }
    }

    private class FreeThemeFirstComparator : Comparator<MagicianTheme> {
        override fun compare(left: MagicianTheme, right: MagicianTheme): Int =
            compareValues(right.cost == CostType.FREE.rawValue, left.cost == CostType.FREE.rawValue)
    }

    companion object {
        /**
         * The index of each entry is its sort key for custom hero themes, so reordering this list
         * reorders those results. A hero type that is not listed here gets index -1 and sorts
         * before every listed one.
         */
        private val customHeroTypes: List<HeroType> =
            listOf(
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_GIRL_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_BOY_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_EXPLORER_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_EXPLORER_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_ASTRONAUT_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_ASTRONAUT_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_POLICEMAN_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_POLICEMAN_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_MAILMAN_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_MAILMAN_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_NURSE_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_NURSE_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_PRINCESS_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_PRINCE_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_FAIRY_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_FAIRY_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_ELF_SHELF_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_ELF_SHELF_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_YETI,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_DOG,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_CAT,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_MONKEY,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_PAINTER_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_PAINTER_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_DOCTOR_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_DOCTOR_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_FIREMAN_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_FIREMAN_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_GIANT_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_GIANT_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_KNIGHT_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_KNIGHT_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_DETECTIVE_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_DETECTIVE_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_COOK_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_COOK_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_QUEEN_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_KING_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_PIRATE_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_PIRATE_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_SUPERHERO_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_SUPERHERO_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_NINJA_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_NINJA_MALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_WITCH_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_WIZARD,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_DOLL_FEMALE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_TEDDY_BEAR,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_GHOST,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_BEAR,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_BIRD,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_FOX,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_HORSE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_FISH,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_TURTLE,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_LION,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_PANDA,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_DINOSAUR,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_ELEPHANT,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_CHICKEN,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_UNICORN,
                HeroType.MAGICIAN_CUSTOM_HERO_TYPE_DRAGON
            )
    }
}
