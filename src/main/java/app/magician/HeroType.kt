/*
 * Lists the custom hero types with their stored number, theme id and resources, and converts
 * stored numbers or theme ids back to a type. fromValue scans the entries in declaration order and
 * falls back to the unknown type. fromDbId and fromId return null when no id matches.
 */
package app.magician

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bridano.lorvirio.R

// Types of a custom hero. `value` is what a stored Hero keeps in its type field, `dbId` the id of
// the magician theme (of type CUSTOM_HERO) that offers this type, `titleRes` and `drawableRes` its
// name and image.
enum class HeroType(val value: Int, val dbId: String, @StringRes val titleRes: Int, @DrawableRes val drawableRes: Int) {
    /**
     * Value 0 is the fallback of fromValue for any number no entry carries. Its dbId still matches
     * in fromDbId, which then returns this entry rather than null.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_UNKNOWN(0, "customHeroUnknown", R.string.magician_custom_hero_type_unknown, R.drawable.magician_custom_hero_type_unknown),
    /**
     * From here values rise by one per line up to 62, so each entry's value equals its ordinal.
     * The lookups still compare value, not ordinal, so moving a line changes no lookup result.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_GIRL_FEMALE(1, "customHeroLittleGirlFemale", R.string.magician_custom_hero_type_little_girl_female, R.drawable.magician_custom_hero_type_little_girl_female),
    /**
     * A stored Hero's type field holds this number, so changing an existing value makes fromValue
     * map that Hero to another type or to the unknown type.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_BOY_MALE(2, "customHeroLittleBoyMale", R.string.magician_custom_hero_type_little_boy_male, R.drawable.magician_custom_hero_type_little_boy_male),
    /**
     * dbId matching is exact and case-sensitive: fromDbId("customHeroexplorerFemale") finds
     * nothing and returns null.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_EXPLORER_FEMALE(3, "customHeroExplorerFemale", R.string.magician_custom_hero_type_explorer_female, R.drawable.magician_custom_hero_type_explorer_female),
    MAGICIAN_CUSTOM_HERO_TYPE_EXPLORER_MALE(4, "customHeroExplorerMale", R.string.magician_custom_hero_type_explorer_male, R.drawable.magician_custom_hero_type_explorer_male),
    MAGICIAN_CUSTOM_HERO_TYPE_ASTRONAUT_FEMALE(5, "customHeroAstronautFemale", R.string.magician_custom_hero_type_astronaut_female, R.drawable.magician_custom_hero_type_astronaut_female),
    MAGICIAN_CUSTOM_HERO_TYPE_ASTRONAUT_MALE(6, "customHeroAstronautMale", R.string.magician_custom_hero_type_astronaut_male, R.drawable.magician_custom_hero_type_astronaut_male),
    /**
     * Every value in the list is distinct; a repeated value would make fromValue always return the
     * earlier entry and never the later one.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_POLICEMAN_FEMALE(7, "customHeroPolicemanFemale", R.string.magician_custom_hero_type_policeman_female, R.drawable.magician_custom_hero_type_policeman_female),
    /**
     * Every dbId is distinct as well; a duplicate would likewise hide the later entry from
     * fromDbId and fromId.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_POLICEMAN_MALE(8, "customHeroPolicemanMale", R.string.magician_custom_hero_type_policeman_male, R.drawable.magician_custom_hero_type_policeman_male),
    MAGICIAN_CUSTOM_HERO_TYPE_MAILMAN_FEMALE(9, "customHeroMailmanFemale", R.string.magician_custom_hero_type_mailman_female, R.drawable.magician_custom_hero_type_mailman_female),
    MAGICIAN_CUSTOM_HERO_TYPE_MAILMAN_MALE(10, "customHeroMailmanMale", R.string.magician_custom_hero_type_mailman_male, R.drawable.magician_custom_hero_type_mailman_male),
    MAGICIAN_CUSTOM_HERO_TYPE_NURSE_FEMALE(11, "customHeroNurseFemale", R.string.magician_custom_hero_type_nurse_female, R.drawable.magician_custom_hero_type_nurse_female),
    MAGICIAN_CUSTOM_HERO_TYPE_NURSE_MALE(12, "customHeroNurseMale", R.string.magician_custom_hero_type_nurse_male, R.drawable.magician_custom_hero_type_nurse_male),
    /**
     * No lookup here reads titleRes or drawableRes, so resources can change without affecting what
     * fromValue or fromDbId return.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_PRINCESS_FEMALE(13, "customHeroPrincessFemale", R.string.magician_custom_hero_type_princess_female, R.drawable.magician_custom_hero_type_princess_female),
    /**
     * Because both keys are unique, fromValue(value) and fromDbId(dbId) return the same entry for
     * every entry; for example, 14 and "customHeroPrinceMale" both give the prince.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_PRINCE_MALE(14, "customHeroPrinceMale", R.string.magician_custom_hero_type_prince_male, R.drawable.magician_custom_hero_type_prince_male),
    MAGICIAN_CUSTOM_HERO_TYPE_FAIRY_FEMALE(15, "customHeroFairyFemale", R.string.magician_custom_hero_type_fairy_female, R.drawable.magician_custom_hero_type_fairy_female),
    MAGICIAN_CUSTOM_HERO_TYPE_FAIRY_MALE(16, "customHeroFairyMale", R.string.magician_custom_hero_type_fairy_male, R.drawable.magician_custom_hero_type_fairy_male),
    MAGICIAN_CUSTOM_HERO_TYPE_ELF_SHELF_FEMALE(17, "customHeroElfShelfFemale", R.string.magician_custom_hero_type_elf_shelf_female, R.drawable.magician_custom_hero_type_elf_shelf_female),
    MAGICIAN_CUSTOM_HERO_TYPE_ELF_SHELF_MALE(18, "customHeroElfShelfMale", R.string.magician_custom_hero_type_elf_shelf_male, R.drawable.magician_custom_hero_type_elf_shelf_male),
    /**
     * Yeti, like several later entries, has no FEMALE or MALE suffix; neither lookup reads names,
     * so the suffix affects no result.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_YETI(19, "customHeroYeti", R.string.magician_custom_hero_type_yeti, R.drawable.magician_custom_hero_type_yeti),
    MAGICIAN_CUSTOM_HERO_TYPE_DOG(20, "customHeroDog", R.string.magician_custom_hero_type_dog, R.drawable.magician_custom_hero_type_dog),
    MAGICIAN_CUSTOM_HERO_TYPE_CAT(21, "customHeroCat", R.string.magician_custom_hero_type_cat, R.drawable.magician_custom_hero_type_cat),
    MAGICIAN_CUSTOM_HERO_TYPE_MONKEY(22, "customHeroMonkey", R.string.magician_custom_hero_type_monkey, R.drawable.magician_custom_hero_type_monkey),
    MAGICIAN_CUSTOM_HERO_TYPE_PAINTER_FEMALE(23, "customHeroPainterFemale", R.string.magician_custom_hero_type_painter_female, R.drawable.magician_custom_hero_type_painter_female),
    MAGICIAN_CUSTOM_HERO_TYPE_PAINTER_MALE(24, "customHeroPainterMale", R.string.magician_custom_hero_type_painter_male, R.drawable.magician_custom_hero_type_painter_male),
    MAGICIAN_CUSTOM_HERO_TYPE_DOCTOR_FEMALE(25, "customHeroDoctorFemale", R.string.magician_custom_hero_type_doctor_female, R.drawable.magician_custom_hero_type_doctor_female),
    MAGICIAN_CUSTOM_HERO_TYPE_DOCTOR_MALE(26, "customHeroDoctorMale", R.string.magician_custom_hero_type_doctor_male, R.drawable.magician_custom_hero_type_doctor_male),
    MAGICIAN_CUSTOM_HERO_TYPE_FIREMAN_FEMALE(27, "customHeroFiremanFemale", R.string.magician_custom_hero_type_fireman_female, R.drawable.magician_custom_hero_type_fireman_female),
    MAGICIAN_CUSTOM_HERO_TYPE_FIREMAN_MALE(28, "customHeroFiremanMale", R.string.magician_custom_hero_type_fireman_male, R.drawable.magician_custom_hero_type_fireman_male),
    MAGICIAN_CUSTOM_HERO_TYPE_GIANT_FEMALE(29, "customHeroGiantFemale", R.string.magician_custom_hero_type_giant_female, R.drawable.magician_custom_hero_type_giant_female),
    MAGICIAN_CUSTOM_HERO_TYPE_GIANT_MALE(30, "customHeroGiantMale", R.string.magician_custom_hero_type_giant_male, R.drawable.magician_custom_hero_type_giant_male),
    MAGICIAN_CUSTOM_HERO_TYPE_KNIGHT_FEMALE(31, "customHeroKnightFemale", R.string.magician_custom_hero_type_knight_female, R.drawable.magician_custom_hero_type_knight_female),
    MAGICIAN_CUSTOM_HERO_TYPE_KNIGHT_MALE(32, "customHeroKnightMale", R.string.magician_custom_hero_type_knight_male, R.drawable.magician_custom_hero_type_knight_male),
    MAGICIAN_CUSTOM_HERO_TYPE_DETECTIVE_FEMALE(33, "customHeroDetectiveFemale", R.string.magician_custom_hero_type_detective_female, R.drawable.magician_custom_hero_type_detective_female),
    MAGICIAN_CUSTOM_HERO_TYPE_DETECTIVE_MALE(34, "customHeroDetectiveMale", R.string.magician_custom_hero_type_detective_male, R.drawable.magician_custom_hero_type_detective_male),
    MAGICIAN_CUSTOM_HERO_TYPE_COOK_FEMALE(35, "customHeroCookFemale", R.string.magician_custom_hero_type_cook_female, R.drawable.magician_custom_hero_type_cook_female),
    MAGICIAN_CUSTOM_HERO_TYPE_COOK_MALE(36, "customHeroCookMale", R.string.magician_custom_hero_type_cook_male, R.drawable.magician_custom_hero_type_cook_male),
    MAGICIAN_CUSTOM_HERO_TYPE_QUEEN_FEMALE(37, "customHeroQueenFemale", R.string.magician_custom_hero_type_queen_female, R.drawable.magician_custom_hero_type_queen_female),
    MAGICIAN_CUSTOM_HERO_TYPE_KING_MALE(38, "customHeroKingMale", R.string.magician_custom_hero_type_king_male, R.drawable.magician_custom_hero_type_king_male),
    MAGICIAN_CUSTOM_HERO_TYPE_PIRATE_FEMALE(39, "customHeroPirateFemale", R.string.magician_custom_hero_type_pirate_female, R.drawable.magician_custom_hero_type_pirate_female),
    MAGICIAN_CUSTOM_HERO_TYPE_PIRATE_MALE(40, "customHeroPirateMale", R.string.magician_custom_hero_type_pirate_male, R.drawable.magician_custom_hero_type_pirate_male),
    MAGICIAN_CUSTOM_HERO_TYPE_SUPERHERO_FEMALE(41, "customHeroSuperheroFemale", R.string.magician_custom_hero_type_superhero_female, R.drawable.magician_custom_hero_type_superhero_female),
    MAGICIAN_CUSTOM_HERO_TYPE_SUPERHERO_MALE(42, "customHeroSuperheroMale", R.string.magician_custom_hero_type_superhero_male, R.drawable.magician_custom_hero_type_superhero_male),
    MAGICIAN_CUSTOM_HERO_TYPE_NINJA_FEMALE(43, "customHeroNinjaFemale", R.string.magician_custom_hero_type_ninja_female, R.drawable.magician_custom_hero_type_ninja_female),
    MAGICIAN_CUSTOM_HERO_TYPE_NINJA_MALE(44, "customHeroNinjaMale", R.string.magician_custom_hero_type_ninja_male, R.drawable.magician_custom_hero_type_ninja_male),
    MAGICIAN_CUSTOM_HERO_TYPE_WITCH_FEMALE(45, "customHeroWitchFemale", R.string.magician_custom_hero_type_witch_female, R.drawable.magician_custom_hero_type_witch_female),
    MAGICIAN_CUSTOM_HERO_TYPE_WIZARD(46, "customHeroWizard", R.string.magician_custom_hero_type_wizard, R.drawable.magician_custom_hero_type_wizard),
    MAGICIAN_CUSTOM_HERO_TYPE_DOLL_FEMALE(47, "customHeroDollFemale", R.string.magician_custom_hero_type_doll_female, R.drawable.magician_custom_hero_type_doll_female),
    MAGICIAN_CUSTOM_HERO_TYPE_TEDDY_BEAR(48, "customHeroTeddyBear", R.string.magician_custom_hero_type_teddy_bear, R.drawable.magician_custom_hero_type_teddy_bear),
    MAGICIAN_CUSTOM_HERO_TYPE_GHOST(49, "customHeroGhost", R.string.magician_custom_hero_type_ghost, R.drawable.magician_custom_hero_type_ghost),
    /**
     * Appending entries keeps existing ordinals. Inserting one mid-list shifts the ordinals after
     * it, but not the explicit values the lookups use.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_BEAR(50, "customHeroBear", R.string.magician_custom_hero_type_bear, R.drawable.magician_custom_hero_type_bear),
    MAGICIAN_CUSTOM_HERO_TYPE_BIRD(51, "customHeroBird", R.string.magician_custom_hero_type_bird, R.drawable.magician_custom_hero_type_bird),
    MAGICIAN_CUSTOM_HERO_TYPE_FOX(52, "customHeroFox", R.string.magician_custom_hero_type_fox, R.drawable.magician_custom_hero_type_fox),
    MAGICIAN_CUSTOM_HERO_TYPE_HORSE(53, "customHeroHorse", R.string.magician_custom_hero_type_horse, R.drawable.magician_custom_hero_type_horse),
    MAGICIAN_CUSTOM_HERO_TYPE_FISH(54, "customHeroFish", R.string.magician_custom_hero_type_fish, R.drawable.magician_custom_hero_type_fish),
    MAGICIAN_CUSTOM_HERO_TYPE_TURTLE(55, "customHeroTurtle", R.string.magician_custom_hero_type_turtle, R.drawable.magician_custom_hero_type_turtle),
    MAGICIAN_CUSTOM_HERO_TYPE_LION(56, "customHeroLion", R.string.magician_custom_hero_type_lion, R.drawable.magician_custom_hero_type_lion),
    MAGICIAN_CUSTOM_HERO_TYPE_PANDA(57, "customHeroPanda", R.string.magician_custom_hero_type_panda, R.drawable.magician_custom_hero_type_panda),
    MAGICIAN_CUSTOM_HERO_TYPE_DINOSAUR(58, "customHeroDinosaur", R.string.magician_custom_hero_type_dinosaur, R.drawable.magician_custom_hero_type_dinosaur),
    MAGICIAN_CUSTOM_HERO_TYPE_ELEPHANT(59, "customHeroElephant", R.string.magician_custom_hero_type_elephant, R.drawable.magician_custom_hero_type_elephant),
    MAGICIAN_CUSTOM_HERO_TYPE_CHICKEN(60, "customHeroChicken", R.string.magician_custom_hero_type_chicken, R.drawable.magician_custom_hero_type_chicken),
    MAGICIAN_CUSTOM_HERO_TYPE_UNICORN(61, "customHeroUnicorn", R.string.magician_custom_hero_type_unicorn, R.drawable.magician_custom_hero_type_unicorn),
    /**
     * This is the last entry, with value 62. The semicolon is required because the companion
     * object follows, and a new entry goes before it with the next unused value, 63.
     */
    MAGICIAN_CUSTOM_HERO_TYPE_DRAGON(62, "customHeroDragon", R.string.magician_custom_hero_type_dragon, R.drawable.magician_custom_hero_type_dragon);

    /**
     * Lookups iterate entries in declaration order and stop at the first match, so finding the
     * dragon compares all 63 entries.
     */
    companion object {
        /**
         * fromValue never returns null: fromValue(2) gives the little boy type, while
         * fromValue(63) or fromValue(-1) matches nothing and returns the unknown type.
         */
        fun fromValue(value: Int): HeroType = entries.firstOrNull { it.value == value } ?: MAGICIAN_CUSTOM_HERO_TYPE_UNKNOWN

        /**
         * Returns null rather than a fallback, so callers must handle a theme id that no entry
         * carries.
         */
        fun fromDbId(value: String): HeroType? = entries.firstOrNull { it.dbId == value }

        /**
         * Same argument and result as fromDbId; it compares dbId strings only, so fromId("2")
         * returns null.
         */
        fun fromId(value: String): HeroType? = fromDbId(value)
    }
}
