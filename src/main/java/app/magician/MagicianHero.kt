/*
 * Defines the fixed set of heroes the magician game can choose from, each one tying a stored
 * string key to the Android string and drawable resources shown for it. Data flows one way: code
 * holding a saved key calls findById to turn it back into a constant, then reads titleRes and
 * drawableRes from that constant to show the name and image. The enum holds no mutable state. The
 * resource ids are resolved at compile time from the R class imported from com.bridano.lorvirio,
 * so a missing resource fails the build rather than the lookup.
 */
package app.magician

import com.bridano.lorvirio.R

// Selectable heroes of the magician game.
// `dbId` is the stored identifier of the hero, `titleRes` the string resource
// of its name and `drawableRes` the drawable resource of its image.
enum class MagicianHero(
    val dbId: String,
    val titleRes: Int,
    val drawableRes: Int,
) {
    /**
     * Declaration order sets each constant's ordinal and its place in values(), starting with this
     * entry at ordinal 0. Adding or moving an entry shifts the ordinals of the entries after it
     * but leaves every dbId unchanged, so lookups through findById do not depend on order. The one
     * exception is that findById returns the first match when two entries share a dbId, which
     * would make the later entry unreachable by key.
     */
    MAGICIAN_HERO_WITCH("heroWitch", R.string.magician_hero_witch, R.drawable.magician_hero_witch),
    /**
     * The entries follow one pattern. The dbId is "hero" plus the constant's suffix in camel case,
     * and both resource names are "magician_hero_" plus the suffix in lower case; for example, CAT
     * pairs "heroCat" with R.string.magician_hero_cat and R.drawable.magician_hero_cat.
     */
    MAGICIAN_HERO_CAT("heroCat", R.string.magician_hero_cat, R.drawable.magician_hero_cat),
    MAGICIAN_HERO_DOG("heroDog", R.string.magician_hero_dog, R.drawable.magician_hero_dog),
    MAGICIAN_HERO_GIANT("heroGiant", R.string.magician_hero_giant, R.drawable.magician_hero_giant),
    MAGICIAN_HERO_KNIGHT("heroKnight", R.string.magician_hero_knight, R.drawable.magician_hero_knight),
    MAGICIAN_HERO_PIRATE("heroPirate", R.string.magician_hero_pirate, R.drawable.magician_hero_pirate),
    MAGICIAN_HERO_BABYSITTER("heroBabysitter", R.string.magician_hero_babysitter, R.drawable.magician_hero_babysitter),
    MAGICIAN_HERO_RABBIT("heroRabbit", R.string.magician_hero_rabbit, R.drawable.magician_hero_rabbit),
    MAGICIAN_HERO_MOUSE("heroMouse", R.string.magician_hero_mouse, R.drawable.magician_hero_mouse),
    MAGICIAN_HERO_WEREWOLF("heroWerewolf", R.string.magician_hero_werewolf, R.drawable.magician_hero_werewolf),
    MAGICIAN_HERO_OGRE("heroOgre", R.string.magician_hero_ogre, R.drawable.magician_hero_ogre),
    MAGICIAN_HERO_QUEEN("heroQueen", R.string.magician_hero_queen, R.drawable.magician_hero_queen),
    MAGICIAN_HERO_KING("heroKing", R.string.magician_hero_king, R.drawable.magician_hero_king),
    MAGICIAN_HERO_BUTLER("heroButler", R.string.magician_hero_butler, R.drawable.magician_hero_butler),
    MAGICIAN_HERO_PRINCE("heroPrince", R.string.magician_hero_prince, R.drawable.magician_hero_prince),
    MAGICIAN_HERO_SUN("heroSun", R.string.magician_hero_sun, R.drawable.magician_hero_sun),
    /**
     * Entries are not in alphabetical order, and values() returns them in exactly the order
     * written here, so a list shown in any other order has to be sorted by the caller.
     */
    MAGICIAN_HERO_UNICORN("heroUnicorn", R.string.magician_hero_unicorn, R.drawable.magician_hero_unicorn),
    MAGICIAN_HERO_DINOSAUR("heroDinosaur", R.string.magician_hero_dinosaur, R.drawable.magician_hero_dinosaur),
    MAGICIAN_HERO_TRUCK("heroTruck", R.string.magician_hero_truck, R.drawable.magician_hero_truck),
    MAGICIAN_HERO_TRACTOR("heroTractor", R.string.magician_hero_tractor, R.drawable.magician_hero_tractor),
    MAGICIAN_HERO_MOTORCYCLE("heroMotorcycle", R.string.magician_hero_motorcycle, R.drawable.magician_hero_motorcycle),
    MAGICIAN_HERO_CAR("heroCar", R.string.magician_hero_car, R.drawable.magician_hero_car),
    MAGICIAN_HERO_BOAT("heroBoat", R.string.magician_hero_boat, R.drawable.magician_hero_boat),
    MAGICIAN_HERO_HELICOPTER("heroHelicopter", R.string.magician_hero_helicopter, R.drawable.magician_hero_helicopter),
    MAGICIAN_HERO_SUBMARINE("heroSubmarine", R.string.magician_hero_submarine, R.drawable.magician_hero_submarine),
    MAGICIAN_HERO_PONY("heroPony", R.string.magician_hero_pony, R.drawable.magician_hero_pony),
    MAGICIAN_HERO_TEACHER("heroTeacher", R.string.magician_hero_teacher, R.drawable.magician_hero_teacher),
    /**
     * A suffix of several words keeps its word breaks in both keys: FIRE_MAN becomes "heroFireMan"
     * for storage and fire_man in the resource names. So findById("heroFireMan") returns this
     * constant, while "heroFireman" returns null because the comparison is case-sensitive.
     */
    MAGICIAN_HERO_FIRE_MAN("heroFireMan", R.string.magician_hero_fire_man, R.drawable.magician_hero_fire_man),
    MAGICIAN_HERO_FARMER("heroFarmer", R.string.magician_hero_farmer, R.drawable.magician_hero_farmer),
    MAGICIAN_HERO_NINJA("heroNinja", R.string.magician_hero_ninja, R.drawable.magician_hero_ninja),
    MAGICIAN_HERO_BANDIT("heroBandit", R.string.magician_hero_bandit, R.drawable.magician_hero_bandit),
    MAGICIAN_HERO_NURSE("heroNurse", R.string.magician_hero_nurse, R.drawable.magician_hero_nurse),
    MAGICIAN_HERO_THOR("heroThor", R.string.magician_hero_thor, R.drawable.magician_hero_thor),
    /**
     * Once a key such as "heroWinnieThePooh" has been saved, changing it here makes findById
     * return null for the old stored value. Treat dbId strings as fixed, even if the constant name
     * or the resource names are renamed.
     */
    MAGICIAN_HERO_WINNIE_THE_POOH("heroWinnieThePooh", R.string.magician_hero_winnie_the_pooh, R.drawable.magician_hero_winnie_the_pooh),
    MAGICIAN_HERO_POPEYE("heroPopeye", R.string.magician_hero_popeye, R.drawable.magician_hero_popeye),
    MAGICIAN_HERO_DUMBO("heroDumbo", R.string.magician_hero_dumbo, R.drawable.magician_hero_dumbo),
    MAGICIAN_HERO_SNOW_WHITE("heroSnowWhite", R.string.magician_hero_snow_white, R.drawable.magician_hero_snow_white),
    MAGICIAN_HERO_MOWGLI("heroMowgli", R.string.magician_hero_mowgli, R.drawable.magician_hero_mowgli),
    MAGICIAN_HERO_BAMBI("heroBambi", R.string.magician_hero_bambi, R.drawable.magician_hero_bambi),
    MAGICIAN_HERO_CINDERELLA("heroCinderella", R.string.magician_hero_cinderella, R.drawable.magician_hero_cinderella),
    MAGICIAN_HERO_ARIEL("heroAriel", R.string.magician_hero_ariel, R.drawable.magician_hero_ariel),
    MAGICIAN_HERO_SLEEPING_BEAUTY("heroSleepingBeauty", R.string.magician_hero_sleeping_beauty, R.drawable.magician_hero_sleeping_beauty),
    MAGICIAN_HERO_TANGLED("heroTangled", R.string.magician_hero_tangled, R.drawable.magician_hero_tangled),
    MAGICIAN_HERO_MARY_POPPINS("heroMaryPoppins", R.string.magician_hero_mary_poppins, R.drawable.magician_hero_mary_poppins),
    MAGICIAN_HERO_PETER_PAN("heroPeterPan", R.string.magician_hero_peter_pan, R.drawable.magician_hero_peter_pan),
    MAGICIAN_HERO_ALADDIN("heroAladdin", R.string.magician_hero_aladdin, R.drawable.magician_hero_aladdin),
    MAGICIAN_HERO_ALICE_IN_WONDERLAND("heroAliceInWonderland", R.string.magician_hero_alice_in_wonderland, R.drawable.magician_hero_alice_in_wonderland),
    MAGICIAN_HERO_ROBIN_HOOD("heroRobinHood", R.string.magician_hero_robin_hood, R.drawable.magician_hero_robin_hood),
    MAGICIAN_HERO_TARZAN("heroTarzan", R.string.magician_hero_tarzan, R.drawable.magician_hero_tarzan),
    MAGICIAN_HERO_COW_BOY("heroCowBoy", R.string.magician_hero_cow_boy, R.drawable.magician_hero_cow_boy),
    MAGICIAN_HERO_ZORRO("heroZorro", R.string.magician_hero_zorro, R.drawable.magician_hero_zorro),
    MAGICIAN_HERO_SINBAD("heroSinbad", R.string.magician_hero_sinbad, R.drawable.magician_hero_sinbad),
    MAGICIAN_HERO_DON_QUIXOTE("heroDonQuixote", R.string.magician_hero_don_quixote, R.drawable.magician_hero_don_quixote),
    MAGICIAN_HERO_LITTLE_RED_RIDING_HOOD("heroLittleRedRidingHood", R.string.magician_hero_little_red_riding_hood, R.drawable.magician_hero_little_red_riding_hood),
    MAGICIAN_HERO_SHERLOCK_HOLMES("heroSherlockHolmes", R.string.magician_hero_sherlock_holmes, R.drawable.magician_hero_sherlock_holmes),
    MAGICIAN_HERO_DARTAGNAN("heroDartagnan", R.string.magician_hero_dartagnan, R.drawable.magician_hero_dartagnan),
    MAGICIAN_HERO_THE_WIZARD_OF_OZ("heroTheWizardOfOz", R.string.magician_hero_the_wizard_of_oz, R.drawable.magician_hero_the_wizard_of_oz),
    MAGICIAN_HERO_THE_LITTLE_PRINCE("heroTheLittlePrince", R.string.magician_hero_the_little_prince, R.drawable.magician_hero_the_little_prince),
    MAGICIAN_HERO_PINOCCHIO("heroPinocchio", R.string.magician_hero_pinocchio, R.drawable.magician_hero_pinocchio),
    MAGICIAN_HERO_FELIX_THE_CAT("heroFelixTheCat", R.string.magician_hero_felix_the_cat, R.drawable.magician_hero_felix_the_cat),
    MAGICIAN_HERO_DAREDEVIL("heroDaredevil", R.string.magician_hero_daredevil, R.drawable.magician_hero_daredevil),
    MAGICIAN_HERO_TOM_SAWYER("heroTomSawyer", R.string.magician_hero_tom_sawyer, R.drawable.magician_hero_tom_sawyer),
    MAGICIAN_HERO_ZEUS("heroZeus", R.string.magician_hero_zeus, R.drawable.magician_hero_zeus),
    MAGICIAN_HERO_LITTLE_THUMBLING("heroLittleThumbling", R.string.magician_hero_little_thumbling, R.drawable.magician_hero_little_thumbling),
    MAGICIAN_HERO_PUSS_IN_BOOTS("heroPussInBoots", R.string.magician_hero_puss_in_boots, R.drawable.magician_hero_puss_in_boots),
    MAGICIAN_HERO_CLEOPATRA("heroCleopatra", R.string.magician_hero_cleopatra, R.drawable.magician_hero_cleopatra),
    MAGICIAN_HERO_RAMSES("heroRamses", R.string.magician_hero_ramses, R.drawable.magician_hero_ramses),
    MAGICIAN_HERO_LOKI("heroLoki", R.string.magician_hero_loki, R.drawable.magician_hero_loki),
    MAGICIAN_HERO_ROBINSON_CRUSOE("heroRobinsonCrusoe", R.string.magician_hero_robinson_crusoe, R.drawable.magician_hero_robinson_crusoe),
    MAGICIAN_HERO_CAPTAIN_NEMO("heroCaptainNemo", R.string.magician_hero_captain_nemo, R.drawable.magician_hero_captain_nemo),
    MAGICIAN_HERO_OLIVER_TWIST("heroOliverTwist", R.string.magician_hero_oliver_twist, R.drawable.magician_hero_oliver_twist),
    MAGICIAN_HERO_HEIDI("heroHeidi", R.string.magician_hero_heidi, R.drawable.magician_hero_heidi),
    MAGICIAN_HERO_ARSENE_LUPIN("heroArseneLupin", R.string.magician_hero_arsene_lupin, R.drawable.magician_hero_arsene_lupin),
    /**
     * titleRes is only an id, and turning it into the displayed name needs a Resources lookup at
     * runtime that picks the text for the current locale. dbId is the same in every locale, so
     * dbId, not the displayed title, is the value that compares equal across languages.
     */
    MAGICIAN_HERO_COOK("heroCook", R.string.magician_hero_cook, R.drawable.magician_hero_cook),
    MAGICIAN_HERO_ARCHITECT("heroArchitect", R.string.magician_hero_architect, R.drawable.magician_hero_architect),
    MAGICIAN_HERO_DOCTOR("heroDoctor", R.string.magician_hero_doctor, R.drawable.magician_hero_doctor),
    MAGICIAN_HERO_POLICE_OFFICER("heroPoliceOfficer", R.string.magician_hero_police_officer, R.drawable.magician_hero_police_officer),
    MAGICIAN_HERO_MUSICIAN("heroMusician", R.string.magician_hero_musician, R.drawable.magician_hero_musician),
    MAGICIAN_HERO_INVENTOR("heroInventor", R.string.magician_hero_inventor, R.drawable.magician_hero_inventor),
    MAGICIAN_HERO_ARTIST("heroArtist", R.string.magician_hero_artist, R.drawable.magician_hero_artist),
    MAGICIAN_HERO_MAILMAN("heroMailman", R.string.magician_hero_mailman, R.drawable.magician_hero_mailman),
    MAGICIAN_HERO_ASTRONAUT("heroAstronaut", R.string.magician_hero_astronaut, R.drawable.magician_hero_astronaut),
    MAGICIAN_HERO_PILOT("heroPilot", R.string.magician_hero_pilot, R.drawable.magician_hero_pilot),
    MAGICIAN_HERO_VETERINARIAN("heroVeterinarian", R.string.magician_hero_veterinarian, R.drawable.magician_hero_veterinarian),
    MAGICIAN_HERO_PASTRY_CHEF("heroPastryChef", R.string.magician_hero_pastry_chef, R.drawable.magician_hero_pastry_chef),
    MAGICIAN_HERO_BAKER("heroBaker", R.string.magician_hero_baker, R.drawable.magician_hero_baker),
    MAGICIAN_HERO_DENTIST("heroDentist", R.string.magician_hero_dentist, R.drawable.magician_hero_dentist),
    MAGICIAN_HERO_PHOTOGRAPHER("heroPhotographer", R.string.magician_hero_photographer, R.drawable.magician_hero_photographer),
    MAGICIAN_HERO_GARDENER("heroGardener", R.string.magician_hero_gardener, R.drawable.magician_hero_gardener),
    MAGICIAN_HERO_ARCHAEOLOGIST("heroArchaeologist", R.string.magician_hero_archaeologist, R.drawable.magician_hero_archaeologist),
    MAGICIAN_HERO_SPORTS_COACH("heroSportsCoach", R.string.magician_hero_sports_coach, R.drawable.magician_hero_sports_coach),
    /**
     * titleRes and drawableRes are both plain Int, so the compiler does not reject a string id
     * passed where a drawable id is expected. Each entry here passes R.string second and
     * R.drawable third, matching the constructor's parameter order, and a new entry must keep that
     * order.
     */
    MAGICIAN_HERO_LION("heroLion", R.string.magician_hero_lion, R.drawable.magician_hero_lion),
    MAGICIAN_HERO_TIGER("heroTiger", R.string.magician_hero_tiger, R.drawable.magician_hero_tiger),
    MAGICIAN_HERO_BEAR("heroBear", R.string.magician_hero_bear, R.drawable.magician_hero_bear),
    MAGICIAN_HERO_ELEPHANT("heroElephant", R.string.magician_hero_elephant, R.drawable.magician_hero_elephant),
    MAGICIAN_HERO_GIRAFFE("heroGiraffe", R.string.magician_hero_giraffe, R.drawable.magician_hero_giraffe),
    MAGICIAN_HERO_KANGAROO("heroKangaroo", R.string.magician_hero_kangaroo, R.drawable.magician_hero_kangaroo),
    MAGICIAN_HERO_DOLPHIN("heroDolphin", R.string.magician_hero_dolphin, R.drawable.magician_hero_dolphin),
    MAGICIAN_HERO_SHARK("heroShark", R.string.magician_hero_shark, R.drawable.magician_hero_shark),
    MAGICIAN_HERO_DRAGON("heroDragon", R.string.magician_hero_dragon, R.drawable.magician_hero_dragon),
    MAGICIAN_HERO_MONKEY("heroMonkey", R.string.magician_hero_monkey, R.drawable.magician_hero_monkey),
    MAGICIAN_HERO_OWL("heroOwl", R.string.magician_hero_owl, R.drawable.magician_hero_owl),
    MAGICIAN_HERO_PANDA("heroPanda", R.string.magician_hero_panda, R.drawable.magician_hero_panda),
    MAGICIAN_HERO_TURTLE("heroTurtle", R.string.magician_hero_turtle, R.drawable.magician_hero_turtle),
    MAGICIAN_HERO_ZEBRA("heroZebra", R.string.magician_hero_zebra, R.drawable.magician_hero_zebra),
    MAGICIAN_HERO_CHICKEN("heroChicken", R.string.magician_hero_chicken, R.drawable.magician_hero_chicken),
    /**
     * Enum constants are singletons, so a hero returned by findById compares equal to an entry
     * such as ROBOT with either == or ===. The constants can be used directly as when branches or
     * map keys without any extra equality logic.
     */
    MAGICIAN_HERO_ROBOT("heroRobot", R.string.magician_hero_robot, R.drawable.magician_hero_robot),
    MAGICIAN_HERO_FRIENDLY_GHOST("heroFriendlyGhost", R.string.magician_hero_friendly_ghost, R.drawable.magician_hero_friendly_ghost),
    MAGICIAN_HERO_THE_TOOTH_FAIRY("heroTheToothFairy", R.string.magician_hero_the_tooth_fairy, R.drawable.magician_hero_the_tooth_fairy),
    MAGICIAN_HERO_EASTER_BUNNY("heroEasterBunny", R.string.magician_hero_easter_bunny, R.drawable.magician_hero_easter_bunny),
    MAGICIAN_HERO_DRESSMAKER("heroDressmaker", R.string.magician_hero_dressmaker, R.drawable.magician_hero_dressmaker),
    MAGICIAN_HERO_FAIRY("heroFairy", R.string.magician_hero_fairy, R.drawable.magician_hero_fairy),
    MAGICIAN_HERO_SANTA_CLAUSS("heroSantaClauss", R.string.magician_hero_santa_clauss, R.drawable.magician_hero_santa_clauss),
    MAGICIAN_HERO_MOTHER_CHRISTMAS("heroMotherChristmas", R.string.magician_hero_mother_christmas, R.drawable.magician_hero_mother_christmas),
    MAGICIAN_HERO_SANDMAN("heroSandman", R.string.magician_hero_sandman, R.drawable.magician_hero_sandman),
    MAGICIAN_HERO_MOON("heroMoon", R.string.magician_hero_moon, R.drawable.magician_hero_moon),
    MAGICIAN_HERO_LUTIN("heroLutin", R.string.magician_hero_lutin, R.drawable.magician_hero_lutin),
    MAGICIAN_HERO_RUDOLPHE("heroRudolphe", R.string.magician_hero_rudolphe, R.drawable.magician_hero_rudolphe),
    MAGICIAN_HERO_FROSTY("heroFrosty", R.string.magician_hero_frosty, R.drawable.magician_hero_frosty),
    MAGICIAN_HERO_SAINT_NICOLAS("heroSaintNicolas", R.string.magician_hero_saint_nicolas, R.drawable.magician_hero_saint_nicolas),
    MAGICIAN_HERO_BALTAZAR("heroBaltazar", R.string.magician_hero_baltazar, R.drawable.magician_hero_baltazar),
    MAGICIAN_HERO_CHRISTMAS_ANGEL("heroChristmasAngel", R.string.magician_hero_christmas_angel, R.drawable.magician_hero_christmas_angel),
    MAGICIAN_HERO_KING_OF_TOYS("heroKingOfToys", R.string.magician_hero_king_of_toys, R.drawable.magician_hero_king_of_toys),
    MAGICIAN_HERO_THE_SNOW_MERCHANT("heroTheSnowMerchant", R.string.magician_hero_the_snow_merchant, R.drawable.magician_hero_the_snow_merchant),
    MAGICIAN_HERO_THE_SPIRIT_OF_CHRISTMAS("heroTheSpiritOfChristmas", R.string.magician_hero_the_spirit_of_christmas, R.drawable.magician_hero_the_spirit_of_christmas),
    MAGICIAN_HERO_BISCUIT_THE_GINGERBREAD("heroBiscuitTheGingerbread", R.string.magician_hero_biscuit_the_gingerbread, R.drawable.magician_hero_biscuit_the_gingerbread),
    MAGICIAN_HERO_FATHER_FROST("heroFatherFrost", R.string.magician_hero_father_frost, R.drawable.magician_hero_father_frost),
    MAGICIAN_HERO_THE_CHRISTMAS_ELF("heroTheChristmasElf", R.string.magician_hero_the_christmas_elf, R.drawable.magician_hero_the_christmas_elf),
    MAGICIAN_HERO_OWLET_THE_CHRISTMAS_OWL("heroOwletTheChristmasOwl", R.string.magician_hero_owlet_the_christmas_owl, R.drawable.magician_hero_owlet_the_christmas_owl),
    MAGICIAN_HERO_NUTCRACKER("heroNutcracker", R.string.magician_hero_nutcracker, R.drawable.magician_hero_nutcracker),
    MAGICIAN_HERO_SANTAS_HELPER("heroSantasHelper", R.string.magician_hero_santas_helper, R.drawable.magician_hero_santas_helper),
    MAGICIAN_HERO_CANDY_THE_CANDY_CANE("heroCandyTheCandyCane", R.string.magician_hero_candy_the_candy_cane, R.drawable.magician_hero_candy_the_candy_cane),
    MAGICIAN_HERO_IGLOO_THE_CHRISTMAS_PENGUIN("heroIglooTheChristmasPenguin", R.string.magician_hero_igloo_the_christmas_penguin, R.drawable.magician_hero_igloo_the_christmas_penguin),
    /**
     * This is the last of the 134 entries declared from WITCH onward, so its ordinal is 133 and
     * values().size is 134. The semicolon ends the constant list, and Kotlin requires it here
     * because the enum body goes on with a companion object.
     */
    MAGICIAN_HERO_THE_CHRISTMAS_TREE_VENDOR("heroTheChristmasTreeVendor", R.string.magician_hero_the_christmas_tree_vendor, R.drawable.magician_hero_the_christmas_tree_vendor);

    /**
     * Placing the lookup in the companion object lets callers write MagicianHero.findById(key)
     * without an instance, since the purpose of the lookup is to obtain an instance from a stored
     * key.
     */
    companion object {
        /**
         * Scans values() in declaration order and returns the first constant whose dbId equals id,
         * or null when none matches. Matching uses String equality, so it is case-sensitive and
         * does no trimming: " heroCat" with a leading space returns null. With 134 entries a miss
         * costs 134 comparisons, and values() builds a fresh array on each call, so resolving many
         * keys in a loop pays for that array every time. The nullable return type makes each
         * caller decide what an unknown key means.
         */
        fun findById(id: String): MagicianHero? =
            values().firstOrNull { it.dbId == id }
    }
}
