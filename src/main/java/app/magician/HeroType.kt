package app.magician

// Types of a custom hero. `value` is what a stored Hero keeps in its type field, `dbId` the id of
// the magician theme (of type CUSTOM_HERO) that offers this type.
enum class HeroType(val value: Int, val dbId: String) {
    MAGICIAN_CUSTOM_HERO_TYPE_UNKNOWN(0, "customHeroUnknown"),
    MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_GIRL_FEMALE(1, "customHeroLittleGirlFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_BOY_MALE(2, "customHeroLittleBoyMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_EXPLORER_FEMALE(3, "customHeroExplorerFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_EXPLORER_MALE(4, "customHeroExplorerMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_ASTRONAUT_FEMALE(5, "customHeroAstronautFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_ASTRONAUT_MALE(6, "customHeroAstronautMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_POLICEMAN_FEMALE(7, "customHeroPolicemanFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_POLICEMAN_MALE(8, "customHeroPolicemanMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_MAILMAN_FEMALE(9, "customHeroMailmanFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_MAILMAN_MALE(10, "customHeroMailmanMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_NURSE_FEMALE(11, "customHeroNurseFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_NURSE_MALE(12, "customHeroNurseMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_PRINCESS_FEMALE(13, "customHeroPrincessFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_PRINCE_MALE(14, "customHeroPrinceMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_FAIRY_FEMALE(15, "customHeroFairyFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_FAIRY_MALE(16, "customHeroFairyMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_ELF_SHELF_FEMALE(17, "customHeroElfShelfFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_ELF_SHELF_MALE(18, "customHeroElfShelfMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_YETI(19, "customHeroYeti"),
    MAGICIAN_CUSTOM_HERO_TYPE_DOG(20, "customHeroDog"),
    MAGICIAN_CUSTOM_HERO_TYPE_CAT(21, "customHeroCat"),
    MAGICIAN_CUSTOM_HERO_TYPE_MONKEY(22, "customHeroMonkey"),
    MAGICIAN_CUSTOM_HERO_TYPE_PAINTER_FEMALE(23, "customHeroPainterFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_PAINTER_MALE(24, "customHeroPainterMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_DOCTOR_FEMALE(25, "customHeroDoctorFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_DOCTOR_MALE(26, "customHeroDoctorMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_FIREMAN_FEMALE(27, "customHeroFiremanFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_FIREMAN_MALE(28, "customHeroFiremanMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_GIANT_FEMALE(29, "customHeroGiantFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_GIANT_MALE(30, "customHeroGiantMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_KNIGHT_FEMALE(31, "customHeroKnightFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_KNIGHT_MALE(32, "customHeroKnightMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_DETECTIVE_FEMALE(33, "customHeroDetectiveFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_DETECTIVE_MALE(34, "customHeroDetectiveMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_COOK_FEMALE(35, "customHeroCookFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_COOK_MALE(36, "customHeroCookMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_QUEEN_FEMALE(37, "customHeroQueenFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_KING_MALE(38, "customHeroKingMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_PIRATE_FEMALE(39, "customHeroPirateFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_PIRATE_MALE(40, "customHeroPirateMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_SUPERHERO_FEMALE(41, "customHeroSuperheroFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_SUPERHERO_MALE(42, "customHeroSuperheroMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_NINJA_FEMALE(43, "customHeroNinjaFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_NINJA_MALE(44, "customHeroNinjaMale"),
    MAGICIAN_CUSTOM_HERO_TYPE_WITCH_FEMALE(45, "customHeroWitchFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_WIZARD(46, "customHeroWizard"),
    MAGICIAN_CUSTOM_HERO_TYPE_DOLL_FEMALE(47, "customHeroDollFemale"),
    MAGICIAN_CUSTOM_HERO_TYPE_TEDDY_BEAR(48, "customHeroTeddyBear"),
    MAGICIAN_CUSTOM_HERO_TYPE_GHOST(49, "customHeroGhost"),
    MAGICIAN_CUSTOM_HERO_TYPE_BEAR(50, "customHeroBear"),
    MAGICIAN_CUSTOM_HERO_TYPE_BIRD(51, "customHeroBird"),
    MAGICIAN_CUSTOM_HERO_TYPE_FOX(52, "customHeroFox"),
    MAGICIAN_CUSTOM_HERO_TYPE_HORSE(53, "customHeroHorse"),
    MAGICIAN_CUSTOM_HERO_TYPE_FISH(54, "customHeroFish"),
    MAGICIAN_CUSTOM_HERO_TYPE_TURTLE(55, "customHeroTurtle"),
    MAGICIAN_CUSTOM_HERO_TYPE_LION(56, "customHeroLion"),
    MAGICIAN_CUSTOM_HERO_TYPE_PANDA(57, "customHeroPanda"),
    MAGICIAN_CUSTOM_HERO_TYPE_DINOSAUR(58, "customHeroDinosaur"),
    MAGICIAN_CUSTOM_HERO_TYPE_ELEPHANT(59, "customHeroElephant"),
    MAGICIAN_CUSTOM_HERO_TYPE_CHICKEN(60, "customHeroChicken"),
    MAGICIAN_CUSTOM_HERO_TYPE_UNICORN(61, "customHeroUnicorn"),
    MAGICIAN_CUSTOM_HERO_TYPE_DRAGON(62, "customHeroDragon");

    companion object {
        fun fromValue(value: Int): HeroType = entries.firstOrNull { it.value == value } ?: MAGICIAN_CUSTOM_HERO_TYPE_UNKNOWN

        fun fromDbId(value: String): HeroType? = entries.firstOrNull { it.dbId == value }

        fun fromId(value: String): HeroType? = fromDbId(value)
    }
}
