/*
 * Defines a fixed set of pickable objects. Each one pairs a string key with a title string
 * resource and a drawable resource. getDbId gives the key for a constant, and findById goes the
 * other way by scanning the constants in declaration order, returning null when no key is equal.
 * The two resource ids are plain Ints from the generated R class and mean nothing until resolved
 * through Android resources. The constants cannot be changed and are shared by every caller.
 */
package app.magician

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bridano.lorvirio.R

/**
 * Every constant passes the same three arguments by name: a key, a string resource and a drawable
 * resource. All three are private and reachable only through the getters after the list. The
 * resource arguments are generated R fields, so a resource name that does not exist stops the
 * build. Keys must differ from one another, because findById returns the first constant whose key
 * matches and would never reach a later duplicate.
 */
enum class MagicianObject(
    private val dbId: String,
    private val titleResId: Int,
    private val drawableResId: Int
) {
    /**
     * First in declaration order, so this is ordinal 0 and the first key findById checks. Adding
     * constants above it renumbers every ordinal below it but leaves key lookups unchanged.
     */
    MAGICIAN_OBJECT_BOUNCING_BALL(
        dbId = "objectBouncingBall",
        titleResId = R.string.object_bouncing_ball,
        drawableResId = R.drawable.object_bouncing_ball
    ),
    MAGICIAN_OBJECT_SCOOTER(
        dbId = "objectScooter",
        titleResId = R.string.object_scooter,
        drawableResId = R.drawable.object_scooter
    ),
    MAGICIAN_OBJECT_BICYCLE(
        dbId = "objectBicycle",
        titleResId = R.string.object_bicycle,
        drawableResId = R.drawable.object_bicycle
    ),
    MAGICIAN_OBJECT_DOLL(
        dbId = "objectDoll",
        titleResId = R.string.object_doll,
        drawableResId = R.drawable.object_doll
    ),
    MAGICIAN_OBJECT_TRAMPOLINE(
        dbId = "objectTrampoline",
        titleResId = R.string.object_trampoline,
        drawableResId = R.drawable.object_trampoline
    ),
    MAGICIAN_OBJECT_COMFORTER(
        dbId = "objectComforter",
        titleResId = R.string.object_comforter,
        drawableResId = R.drawable.object_comforter
    ),
    /**
     * Index 6 in declaration order. findById("objectDice") returns it after seven comparisons,
     * while findById("objectdice") returns null because key equality is case-sensitive.
     */
    MAGICIAN_OBJECT_DICE(
        dbId = "objectDice",
        titleResId = R.string.object_dice,
        drawableResId = R.drawable.object_dice
    ),
    MAGICIAN_OBJECT_GLASSES(
        dbId = "objectGlasses",
        titleResId = R.string.object_glasses,
        drawableResId = R.drawable.object_glasses
    ),
    MAGICIAN_OBJECT_JUMP_ROPE(
        dbId = "objectJumpRope",
        titleResId = R.string.object_jump_rope,
        drawableResId = R.drawable.object_jump_rope
    ),
    MAGICIAN_OBJECT_CAMERA(
        dbId = "objectCamera",
        titleResId = R.string.object_camera,
        drawableResId = R.drawable.object_camera
    ),
    MAGICIAN_OBJECT_CUP(
        dbId = "objectCup",
        titleResId = R.string.object_cup,
        drawableResId = R.drawable.object_cup
    ),
    MAGICIAN_OBJECT_BROOM(
        dbId = "objectBroom",
        titleResId = R.string.object_broom,
        drawableResId = R.drawable.object_broom
    ),
    /**
     * The Santa hat constant near the end has the key "objectSantaHat". Both keys end in Hat, but
     * findById("objectHat") resolves only to this constant.
     */
    MAGICIAN_OBJECT_HAT(
        dbId = "objectHat",
        titleResId = R.string.object_hat,
        drawableResId = R.drawable.object_hat
    ),
    MAGICIAN_OBJECT_SWORD(
        dbId = "objectSword",
        titleResId = R.string.object_sword,
        drawableResId = R.drawable.object_sword
    ),
    MAGICIAN_OBJECT_CAP(
        dbId = "objectCap",
        titleResId = R.string.object_cap,
        drawableResId = R.drawable.object_cap
    ),
    MAGICIAN_OBJECT_BOW(
        dbId = "objectBow",
        titleResId = R.string.object_bow,
        drawableResId = R.drawable.object_bow
    ),
    MAGICIAN_OBJECT_SLINGSHOT(
        dbId = "objectSlingshot",
        titleResId = R.string.object_slingshot,
        drawableResId = R.drawable.object_slingshot
    ),
    MAGICIAN_OBJECT_CATAPULT(
        dbId = "objectCatapult",
        titleResId = R.string.object_catapult,
        drawableResId = R.drawable.object_catapult
    ),
    MAGICIAN_OBJECT_COMPASS(
        dbId = "objectCompass",
        titleResId = R.string.object_compass,
        drawableResId = R.drawable.object_compass
    ),
    MAGICIAN_OBJECT_GUITAR(
        dbId = "objectGuitar",
        titleResId = R.string.object_guitar,
        drawableResId = R.drawable.object_guitar
    ),
    MAGICIAN_OBJECT_PIANO(
        dbId = "objectPiano",
        titleResId = R.string.object_piano,
        drawableResId = R.drawable.object_piano
    ),
    MAGICIAN_OBJECT_TRUMPET(
        dbId = "objectTrumpet",
        titleResId = R.string.object_trumpet,
        drawableResId = R.drawable.object_trumpet
    ),
    MAGICIAN_OBJECT_HARMONICA(
        dbId = "objectHarmonica",
        titleResId = R.string.object_harmonica,
        drawableResId = R.drawable.object_harmonica
    ),
    MAGICIAN_OBJECT_XYLOPHONE(
        dbId = "objectXylophone",
        titleResId = R.string.object_xylophone,
        drawableResId = R.drawable.object_xylophone
    ),
    MAGICIAN_OBJECT_BOTTLE(
        dbId = "objectBottle",
        titleResId = R.string.object_bottle,
        drawableResId = R.drawable.object_bottle
    ),
    MAGICIAN_OBJECT_KEYS(
        dbId = "objectKeys",
        titleResId = R.string.object_keys,
        drawableResId = R.drawable.object_keys
    ),
    /**
     * "objectBook" is a prefix of the book of magic key on the next constant after the alarm
     * clock. Exact equality keeps them apart, and a lookup of "objectBook" stops here at index 26.
     */
    MAGICIAN_OBJECT_BOOK(
        dbId = "objectBook",
        titleResId = R.string.object_book,
        drawableResId = R.drawable.object_book
    ),
    MAGICIAN_OBJECT_ALARM_CLOCK(
        dbId = "objectAlarmClock",
        titleResId = R.string.object_alarm_clock,
        drawableResId = R.drawable.object_alarm_clock
    ),
    /**
     * The key joins each word of the name in camel case, "objectBookOfMagic", and the resource
     * names use underscores, object_book_of_magic. Only the key takes part in lookup, so the
     * underscore form passed to findById returns null.
     */
    MAGICIAN_OBJECT_BOOK_OF_MAGIC(
        dbId = "objectBookOfMagic",
        titleResId = R.string.object_book_of_magic,
        drawableResId = R.drawable.object_book_of_magic
    ),
    MAGICIAN_OBJECT_CAULDRON(
        dbId = "objectCauldron",
        titleResId = R.string.object_cauldron,
        drawableResId = R.drawable.object_cauldron
    ),
    MAGICIAN_OBJECT_RAINBOW(
        dbId = "objectRainbow",
        titleResId = R.string.object_rainbow,
        drawableResId = R.drawable.object_rainbow
    ),
    MAGICIAN_OBJECT_COTTON_CANDY(
        dbId = "objectCottonCandy",
        titleResId = R.string.object_cotton_candy,
        drawableResId = R.drawable.object_cotton_candy
    ),
    MAGICIAN_OBJECT_EXCAVATOR(
        dbId = "objectExcavator",
        titleResId = R.string.object_excavator,
        drawableResId = R.drawable.object_excavator
    ),
    MAGICIAN_OBJECT_VACUUM_CLEANER(
        dbId = "objectVacuumCleaner",
        titleResId = R.string.object_vacuum_cleaner,
        drawableResId = R.drawable.object_vacuum_cleaner
    ),
    MAGICIAN_OBJECT_SNEAKERS(
        dbId = "objectSneakers",
        titleResId = R.string.object_sneakers,
        drawableResId = R.drawable.object_sneakers
    ),
    MAGICIAN_OBJECT_SURFBOARD(
        dbId = "objectSurfboard",
        titleResId = R.string.object_surfboard,
        drawableResId = R.drawable.object_surfboard
    ),
    MAGICIAN_OBJECT_SWIM_BUOY(
        dbId = "objectSwimBuoy",
        titleResId = R.string.object_swim_buoy,
        drawableResId = R.drawable.object_swim_buoy
    ),
    MAGICIAN_OBJECT_BEACH_UMBRELLA(
        dbId = "objectBeachUmbrella",
        titleResId = R.string.object_beach_umbrella,
        drawableResId = R.drawable.object_beach_umbrella
    ),
    /**
     * The constant name spells the word one way and the key and resource names spell it another.
     * findById matches only the key, so "objectWhoopeeCushion" finds this constant, while a key
     * spelled like the constant name returns null.
     */
    MAGICIAN_OBJECT_WHOOPIE_CUSHION(
        dbId = "objectWhoopeeCushion",
        titleResId = R.string.object_whoopee_cushion,
        drawableResId = R.drawable.object_whoopee_cushion
    ),
    /**
     * The beach umbrella constant just above also ends in Umbrella. Each resolves only from its
     * own complete key.
     */
    MAGICIAN_OBJECT_UMBRELLA(
        dbId = "objectUmbrella",
        titleResId = R.string.object_umbrella,
        drawableResId = R.drawable.object_umbrella
    ),
    MAGICIAN_OBJECT_ERASER(
        dbId = "objectEraser",
        titleResId = R.string.object_eraser,
        drawableResId = R.drawable.object_eraser
    ),
    MAGICIAN_OBJECT_SINK_PLUNGER(
        dbId = "objectSinkPlunger",
        titleResId = R.string.object_sink_plunger,
        drawableResId = R.drawable.object_sink_plunger
    ),
    MAGICIAN_OBJECT_POKEBALL(
        dbId = "objectPokeball",
        titleResId = R.string.object_pokeball,
        drawableResId = R.drawable.object_pokeball
    ),
    MAGICIAN_OBJECT_KARTING(
        dbId = "objectKarting",
        titleResId = R.string.object_karting,
        drawableResId = R.drawable.object_karting
    ),
    MAGICIAN_OBJECT_PIZZA(
        dbId = "objectPizza",
        titleResId = R.string.object_pizza,
        drawableResId = R.drawable.object_pizza
    ),
    MAGICIAN_OBJECT_MERGUEZ(
        dbId = "objectMerguez",
        titleResId = R.string.object_merguez,
        drawableResId = R.drawable.object_merguez
    ),
    MAGICIAN_OBJECT_FRIED_EGG(
        dbId = "objectFriedEgg",
        titleResId = R.string.object_fried_egg,
        drawableResId = R.drawable.object_fried_egg
    ),
    MAGICIAN_OBJECT_POLICE_CAR(
        dbId = "objectPoliceCar",
        titleResId = R.string.object_police_car,
        drawableResId = R.drawable.object_police_car
    ),
    MAGICIAN_OBJECT_FIRE_TRUCK(
        dbId = "objectFireTruck",
        titleResId = R.string.object_fire_truck,
        drawableResId = R.drawable.object_fire_truck
    ),
    MAGICIAN_OBJECT_CRANE(
        dbId = "objectCrane",
        titleResId = R.string.object_crane,
        drawableResId = R.drawable.object_crane
    ),
    MAGICIAN_OBJECT_GARBAGE_TRUCK(
        dbId = "objectGarbageTruck",
        titleResId = R.string.object_garbage_truck,
        drawableResId = R.drawable.object_garbage_truck
    ),
    /**
     * The key and resource names contain a digit: "objectF1" and object_f1. The constant sits at
     * index 51, so findById("objectF1") takes 52 comparisons to reach it.
     */
    MAGICIAN_OBJECT_F1(
        dbId = "objectF1",
        titleResId = R.string.object_f1,
        drawableResId = R.drawable.object_f1
    ),
    MAGICIAN_OBJECT_FLOWER(
        dbId = "objectFlower",
        titleResId = R.string.object_flower,
        drawableResId = R.drawable.object_flower
    ),
    MAGICIAN_OBJECT_TREE(
        dbId = "objectTree",
        titleResId = R.string.object_tree,
        drawableResId = R.drawable.object_tree
    ),
    MAGICIAN_OBJECT_BUTTERFLY(
        dbId = "objectButterfly",
        titleResId = R.string.object_butterfly,
        drawableResId = R.drawable.object_butterfly
    ),
    MAGICIAN_OBJECT_SAND_CASTLE(
        dbId = "objectSandCastle",
        titleResId = R.string.object_sand_castle,
        drawableResId = R.drawable.object_sand_castle
    ),
    MAGICIAN_OBJECT_ICE_CREAM(
        dbId = "objectIceCream",
        titleResId = R.string.object_ice_cream,
        drawableResId = R.drawable.object_ice_cream
    ),
    MAGICIAN_OBJECT_BANANA_PEEL(
        dbId = "objectBananaPeel",
        titleResId = R.string.object_banana_peel,
        drawableResId = R.drawable.object_banana_peel
    ),
    MAGICIAN_OBJECT_GOLD_COIN(
        dbId = "objectGoldCoin",
        titleResId = R.string.object_gold_coin,
        drawableResId = R.drawable.object_gold_coin
    ),
    MAGICIAN_OBJECT_HOT_AIR_BALLOON(
        dbId = "objectHotAirBalloon",
        titleResId = R.string.object_hot_air_balloon,
        drawableResId = R.drawable.object_hot_air_balloon
    ),
    MAGICIAN_OBJECT_CACTUS(
        dbId = "objectCactus",
        titleResId = R.string.object_cactus,
        drawableResId = R.drawable.object_cactus
    ),
    MAGICIAN_OBJECT_FLUTE(
        dbId = "objectFlute",
        titleResId = R.string.object_flute,
        drawableResId = R.drawable.object_flute
    ),
    MAGICIAN_OBJECT_CHICKEN(
        dbId = "objectChicken",
        titleResId = R.string.object_chicken,
        drawableResId = R.drawable.object_chicken
    ),
    MAGICIAN_OBJECT_HAMBURGER(
        dbId = "objectHamburger",
        titleResId = R.string.object_hamburger,
        drawableResId = R.drawable.object_hamburger
    ),
    MAGICIAN_OBJECT_LIGHTSABER(
        dbId = "objectLightsaber",
        titleResId = R.string.object_lightsaber,
        drawableResId = R.drawable.object_lightsaber
    ),
    MAGICIAN_OBJECT_GLOW_STICKS_BRACELET(
        dbId = "objectGlowSticksBracelet",
        titleResId = R.string.object_glow_sticks_bracelet,
        drawableResId = R.drawable.object_glow_sticks_bracelet
    ),
    MAGICIAN_OBJECT_FRENCH_FRIES(
        dbId = "objectFrenchFries",
        titleResId = R.string.object_french_fries,
        drawableResId = R.drawable.object_french_fries
    ),
    MAGICIAN_OBJECT_HALLOWEEN_PUMPKIN(
        dbId = "objectHalloweenPumpkin",
        titleResId = R.string.object_halloween_pumpkin,
        drawableResId = R.drawable.object_halloween_pumpkin
    ),
    MAGICIAN_OBJECT_TEDDY_BEAR(
        dbId = "objectTeddyBear",
        titleResId = R.string.object_teddy_bear,
        drawableResId = R.drawable.object_teddy_bear
    ),
    MAGICIAN_OBJECT_GIFT(
        dbId = "objectGift",
        titleResId = R.string.object_gift,
        drawableResId = R.drawable.object_gift
    ),
    MAGICIAN_OBJECT_CHOCOLATE(
        dbId = "objectChocolate",
        titleResId = R.string.object_chocolate,
        drawableResId = R.drawable.object_chocolate
    ),
    /**
     * "objectCandy" is a prefix of the candy cane key declared later. A lookup of "objectCandy"
     * returns this constant at index 71 and never the candy cane.
     */
    MAGICIAN_OBJECT_CANDY(
        dbId = "objectCandy",
        titleResId = R.string.object_candy,
        drawableResId = R.drawable.object_candy
    ),
    MAGICIAN_OBJECT_MAGIC_WAND(
        dbId = "objectMagicWand",
        titleResId = R.string.object_magic_wand,
        drawableResId = R.drawable.object_magic_wand
    ),
    MAGICIAN_OBJECT_STAR(
        dbId = "objectStar",
        titleResId = R.string.object_star,
        drawableResId = R.drawable.object_star
    ),
    MAGICIAN_OBJECT_SANTAS_SLEIGH(
        dbId = "objectSantasSleigh",
        titleResId = R.string.object_santas_sleigh,
        drawableResId = R.drawable.object_santas_sleigh
    ),
    MAGICIAN_OBJECT_CHRISTMAS_ORNAMENT(
        dbId = "objectChristmasOrnament",
        titleResId = R.string.object_christmas_ornament,
        drawableResId = R.drawable.object_christmas_ornament
    ),
    MAGICIAN_OBJECT_CHRISTMAS_GARLAND(
        dbId = "objectChristmasGarland",
        titleResId = R.string.object_christmas_garland,
        drawableResId = R.drawable.object_christmas_garland
    ),
    MAGICIAN_OBJECT_CHRISTMAS_TREE(
        dbId = "objectChristmasTree",
        titleResId = R.string.object_christmas_tree,
        drawableResId = R.drawable.object_christmas_tree
    ),
    MAGICIAN_OBJECT_CHRISTMAS_BELL(
        dbId = "objectChristmasBell",
        titleResId = R.string.object_christmas_bell,
        drawableResId = R.drawable.object_christmas_bell
    ),
    MAGICIAN_OBJECT_CHRISTMAS_STOCKING(
        dbId = "objectChristmasStocking",
        titleResId = R.string.object_christmas_stocking,
        drawableResId = R.drawable.object_christmas_stocking
    ),
    MAGICIAN_OBJECT_ADVENT_WREATH(
        dbId = "objectAdventWreath",
        titleResId = R.string.object_advent_wreath,
        drawableResId = R.drawable.object_advent_wreath
    ),
    /**
     * Resolved only from the full key "objectCandyCane". Because the scan runs in declaration
     * order, the shorter candy key above is compared first but does not match.
     */
    MAGICIAN_OBJECT_CANDY_CANE(
        dbId = "objectCandyCane",
        titleResId = R.string.object_candy_cane,
        drawableResId = R.drawable.object_candy_cane
    ),
    MAGICIAN_OBJECT_HOLLY(
        dbId = "objectHolly",
        titleResId = R.string.object_holly,
        drawableResId = R.drawable.object_holly
    ),
    MAGICIAN_OBJECT_ADVENT_CALENDAR(
        dbId = "objectAdventCalendar",
        titleResId = R.string.object_advent_calendar,
        drawableResId = R.drawable.object_advent_calendar
    ),
    MAGICIAN_OBJECT_TOY_TRAIN(
        dbId = "objectToyTrain",
        titleResId = R.string.object_toy_train,
        drawableResId = R.drawable.object_toy_train
    ),
    MAGICIAN_OBJECT_SLED(
        dbId = "objectSled",
        titleResId = R.string.object_sled,
        drawableResId = R.drawable.object_sled
    ),
    MAGICIAN_OBJECT_YULE_LOG_CAKE(
        dbId = "objectYuleLogCake",
        titleResId = R.string.object_yule_log_cake,
        drawableResId = R.drawable.object_yule_log_cake
    ),
    MAGICIAN_OBJECT_SANTAS_SACK(
        dbId = "objectSantasSack",
        titleResId = R.string.object_santas_sack,
        drawableResId = R.drawable.object_santas_sack
    ),
    MAGICIAN_OBJECT_SANTA_HAT(
        dbId = "objectSantaHat",
        titleResId = R.string.object_santa_hat,
        drawableResId = R.drawable.object_santa_hat
    ),
    /**
     * Last constant, ordinal 89 of 90. The semicolon closes the constant list and is required
     * because functions follow. An unknown key is compared against all 90 keys, ending with this
     * one, before findById returns null.
     */
    MAGICIAN_OBJECT_CHIMNEY(
        dbId = "objectChimney",
        titleResId = R.string.object_chimney,
        drawableResId = R.drawable.object_chimney
    );

    /**
     * Returns the key that findById matches against. For every constant, findById(x.getDbId())
     * returns x as long as no two keys are equal. Changing an existing key stops any string
     * already taken from getDbId from resolving.
     */
    fun getDbId() = dbId

    /**
     * Tells lint the returned Int is a string resource, so passing it where a drawable or other
     * resource type is expected can be flagged. Resolve it with Context.getString or an equivalent
     * call to get the title text.
     */
    @StringRes
    fun getTitleResId() = titleResId

    /**
     * Tells lint the returned Int is a drawable resource. It becomes an image only when loaded
     * through a Context or Resources object, and it belongs to the generated R class it was
     * compiled against.
     */
    @DrawableRes
    fun getDrawableResId() = drawableResId

    /**
     * Holds the reverse lookup so it can be called as MagicianObject.findById without an instance.
     */
    companion object {

        /**
         * Walks entries in declaration order and returns the first constant whose key equals id
         * exactly, or null if none matches. Empty strings, changed case and partial keys all give
         * null, so callers must handle the nullable result. No map is built, so each call may make
         * up to 90 string comparisons.
         */
        fun findById(id: String) = entries.find { it.dbId == id }
    }
}
