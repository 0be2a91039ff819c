/*
 * Defines a fixed set of scene locations. Each one ties a string key to a title string resource
 * and a picture drawable resource. Callers turn a location into its key with getDbId and turn a
 * key back into a location with findById. findById scans the constants in declaration order and
 * returns null for any key it does not recognise. The title and picture ids are compile-time
 * resource references, so they only become text or an image when resolved through an Android
 * Context or Resources object. Nothing here can be changed after creation, and the constants are
 * single shared instances for all callers.
 */
package app.magician

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bridano.lorvirio.R

/**
 * Each constant stores three private values that callers can read only through the getter
 * functions at the bottom. The constructor takes plain Int ids, and the resource-type annotations
 * sit on the getters, so those getters are where lint learns what kind of resource each Int is.
 * The title and drawable arguments are generated R fields. A resource name that does not exist
 * therefore breaks the build rather than failing at run time. The key must be unique, because
 * findById stops at the first match and a later constant with the same key could never be found.
 */
enum class MagicianLocation(
    private val dbId: String,
    private val titleResId: Int,
    private val drawableResId: Int
) {
    /**
     * Declared first, so this is ordinal 0 and the first key findById compares. A lookup of
     * "locationIsland" returns after a single comparison. Inserting a constant above this one
     * shifts the ordinal of every constant below it, but findById is unaffected because it matches
     * keys, not positions.
     */
    MAGICIAN_LOCATION_ISLAND(
        dbId = "locationIsland",
        titleResId = R.string.location_island,
        drawableResId = R.drawable.location_island
    ),
    MAGICIAN_LOCATION_ATTIC(
        dbId = "locationAttic",
        titleResId = R.string.location_attic,
        drawableResId = R.drawable.location_attic
    ),
    MAGICIAN_LOCATION_GARDEN(
        dbId = "locationGarden",
        titleResId = R.string.location_garden,
        drawableResId = R.drawable.location_garden
    ),
    /**
     * The key is compared as a whole string. "locationPark" matches only this constant, even
     * though the amusement park key further down also ends in Park.
     */
    MAGICIAN_LOCATION_PARK(
        dbId = "locationPark",
        titleResId = R.string.location_park,
        drawableResId = R.drawable.location_park
    ),
    MAGICIAN_LOCATION_ZOO(
        dbId = "locationZoo",
        titleResId = R.string.location_zoo,
        drawableResId = R.drawable.location_zoo
    ),
    /**
     * Index 5 in declaration order. findById("locationBeach") reaches it after six comparisons,
     * while findById("LocationBeach") returns null because the comparison is case-sensitive.
     */
    MAGICIAN_LOCATION_BEACH(
        dbId = "locationBeach",
        titleResId = R.string.location_beach,
        drawableResId = R.drawable.location_beach
    ),
    MAGICIAN_LOCATION_CELLAR(
        dbId = "locationCellar",
        titleResId = R.string.location_cellar,
        drawableResId = R.drawable.location_cellar
    ),
    MAGICIAN_LOCATION_SCHOOL(
        dbId = "locationSchool",
        titleResId = R.string.location_school,
        drawableResId = R.drawable.location_school
    ),
    MAGICIAN_LOCATION_SUPERMARKET(
        dbId = "locationSupermarket",
        titleResId = R.string.location_supermarket,
        drawableResId = R.drawable.location_supermarket
    ),
    /**
     * "locationSpace" is a prefix of the spaceship key declared later. Exact equality keeps the
     * two apart, and a lookup of "locationSpace" stops here at index 9 without reaching the
     * spaceship constant.
     */
    MAGICIAN_LOCATION_SPACE(
        dbId = "locationSpace",
        titleResId = R.string.location_space,
        drawableResId = R.drawable.location_space
    ),
    MAGICIAN_LOCATION_SKY(
        dbId = "locationSky",
        titleResId = R.string.location_sky,
        drawableResId = R.drawable.location_sky
    ),
    /**
     * Multi-word places join the words in camel case for the key, while the resource names use
     * underscores: "locationAmusementPark" versus location_amusement_park. Only the key takes part
     * in lookup, so "locationamusementpark" or "location_amusement_park" passed to findById yields
     * null.
     */
    MAGICIAN_LOCATION_AMUSEMENT_PARK(
        dbId = "locationAmusementPark",
        titleResId = R.string.location_amusement_park,
        drawableResId = R.drawable.location_amusement_park
    ),
    MAGICIAN_LOCATION_DESERT(
        dbId = "locationDesert",
        titleResId = R.string.location_desert,
        drawableResId = R.drawable.location_desert
    ),
    MAGICIAN_LOCATION_JUNGLE(
        dbId = "locationJungle",
        titleResId = R.string.location_jungle,
        drawableResId = R.drawable.location_jungle
    ),
    MAGICIAN_LOCATION_FOREST(
        dbId = "locationForest",
        titleResId = R.string.location_forest,
        drawableResId = R.drawable.location_forest
    ),
    MAGICIAN_LOCATION_LAKE(
        dbId = "locationLake",
        titleResId = R.string.location_lake,
        drawableResId = R.drawable.location_lake
    ),
    MAGICIAN_LOCATION_SEA(
        dbId = "locationSea",
        titleResId = R.string.location_sea,
        drawableResId = R.drawable.location_sea
    ),
    /**
     * The fairy castle constant further down has the key "locationFairyCastle". The two keys share
     * a suffix but never match each other, since findById demands full equality.
     */
    MAGICIAN_LOCATION_CASTLE(
        dbId = "locationCastle",
        titleResId = R.string.location_castle,
        drawableResId = R.drawable.location_castle
    ),
    MAGICIAN_LOCATION_HOSPITAL(
        dbId = "locationHospital",
        titleResId = R.string.location_hospital,
        drawableResId = R.drawable.location_hospital
    ),
    MAGICIAN_LOCATION_FIRE_STATION(
        dbId = "locationFireStation",
        titleResId = R.string.location_fire_station,
        drawableResId = R.drawable.location_fire_station
    ),
    MAGICIAN_LOCATION_PRISON(
        dbId = "locationPrison",
        titleResId = R.string.location_prison,
        drawableResId = R.drawable.location_prison
    ),
    MAGICIAN_LOCATION_RESTAURANT(
        dbId = "locationRestaurant",
        titleResId = R.string.location_restaurant,
        drawableResId = R.drawable.location_restaurant
    ),
    MAGICIAN_LOCATION_CINEMA(
        dbId = "locationCinema",
        titleResId = R.string.location_cinema,
        drawableResId = R.drawable.location_cinema
    ),
    MAGICIAN_LOCATION_LIBRARY(
        dbId = "locationLibrary",
        titleResId = R.string.location_library,
        drawableResId = R.drawable.location_library
    ),
    MAGICIAN_LOCATION_SWIMMING_POOL(
        dbId = "locationSwimmingPool",
        titleResId = R.string.location_swimming_pool,
        drawableResId = R.drawable.location_swimming_pool
    ),
    MAGICIAN_LOCATION_MUSEUM(
        dbId = "locationMuseum",
        titleResId = R.string.location_museum,
        drawableResId = R.drawable.location_museum
    ),
    MAGICIAN_LOCATION_CIRCUS(
        dbId = "locationCircus",
        titleResId = R.string.location_circus,
        drawableResId = R.drawable.location_circus
    ),
    MAGICIAN_LOCATION_NAMEK(
        dbId = "locationNamek",
        titleResId = R.string.location_namek,
        drawableResId = R.drawable.location_namek
    ),
    MAGICIAN_LOCATION_BIKINI_BOTTOM(
        dbId = "locationBikiniBottom",
        titleResId = R.string.location_bikini_bottom,
        drawableResId = R.drawable.location_bikini_bottom
    ),
    MAGICIAN_LOCATION_SPACESHIP(
        dbId = "locationSpaceship",
        titleResId = R.string.location_spaceship,
        drawableResId = R.drawable.location_spaceship
    ),
    MAGICIAN_LOCATION_RACING_CIRCUIT(
        dbId = "locationRacingCircuit",
        titleResId = R.string.location_racing_circuit,
        drawableResId = R.drawable.location_racing_circuit
    ),
    MAGICIAN_LOCATION_RAINBOW(
        dbId = "locationRainbow",
        titleResId = R.string.location_rainbow,
        drawableResId = R.drawable.location_rainbow
    ),
    MAGICIAN_LOCATION_LIGHTHOUSE(
        dbId = "locationLighthouse",
        titleResId = R.string.location_lighthouse,
        drawableResId = R.drawable.location_lighthouse
    ),
    MAGICIAN_LOCATION_CHICKEN_COOP(
        dbId = "locationChickenCoop",
        titleResId = R.string.location_chicken_coop,
        drawableResId = R.drawable.location_chicken_coop
    ),
    MAGICIAN_LOCATION_FARM(
        dbId = "locationFarm",
        titleResId = R.string.location_farm,
        drawableResId = R.drawable.location_farm
    ),
    MAGICIAN_LOCATION_SALOON(
        dbId = "locationSaloon",
        titleResId = R.string.location_saloon,
        drawableResId = R.drawable.location_saloon
    ),
    MAGICIAN_LOCATION_THEATER(
        dbId = "locationTheater",
        titleResId = R.string.location_theater,
        drawableResId = R.drawable.location_theater
    ),
    MAGICIAN_LOCATION_MCDONALDS(
        dbId = "locationMcDonalds",
        titleResId = R.string.location_mcdonalds,
        drawableResId = R.drawable.location_mcdonalds
    ),
    MAGICIAN_LOCATION_WONDERLAND(
        dbId = "locationWonderland",
        titleResId = R.string.location_wonderland,
        drawableResId = R.drawable.location_wonderland
    ),
    MAGICIAN_LOCATION_BIRTHDAY_PARTY(
        dbId = "locationBirthdayParty",
        titleResId = R.string.location_birthday_party,
        drawableResId = R.drawable.location_birthday_party
    ),
    MAGICIAN_LOCATION_MOUNTAIN(
        dbId = "locationMountain",
        titleResId = R.string.location_mountain,
        drawableResId = R.drawable.location_mountain
    ),
    MAGICIAN_LOCATION_FLYING_ISLAND(
        dbId = "locationFlyingIsland",
        titleResId = R.string.location_flying_island,
        drawableResId = R.drawable.location_flying_island
    ),
    MAGICIAN_LOCATION_CAVE(
        dbId = "locationCave",
        titleResId = R.string.location_cave,
        drawableResId = R.drawable.location_cave
    ),
    MAGICIAN_LOCATION_MANOR(
        dbId = "locationManor",
        titleResId = R.string.location_manor,
        drawableResId = R.drawable.location_manor
    ),
    MAGICIAN_LOCATION_SUBMARINE(
        dbId = "locationSubmarine",
        titleResId = R.string.location_submarine,
        drawableResId = R.drawable.location_submarine
    ),
    MAGICIAN_LOCATION_PLANE(
        dbId = "locationPlane",
        titleResId = R.string.location_plane,
        drawableResId = R.drawable.location_plane
    ),
    MAGICIAN_LOCATION_UNDERGROUND_CITY(
        dbId = "locationUndergroundCity",
        titleResId = R.string.location_underground_city,
        drawableResId = R.drawable.location_underground_city
    ),
    MAGICIAN_LOCATION_WESTERN_TOWN(
        dbId = "locationWesternTown",
        titleResId = R.string.location_western_town,
        drawableResId = R.drawable.location_western_town
    ),
    /**
     * Like the plain school constant, this key ends in School. findById("locationSchool") still
     * returns the plain school constant, because only an identical string matches.
     */
    MAGICIAN_LOCATION_WIZARD_SCHOOL(
        dbId = "locationWizardSchool",
        titleResId = R.string.location_wizard_school,
        drawableResId = R.drawable.location_wizard_school
    ),
    MAGICIAN_LOCATION_CANYON(
        dbId = "locationCanyon",
        titleResId = R.string.location_canyon,
        drawableResId = R.drawable.location_canyon
    ),
    MAGICIAN_LOCATION_TREEHOUSE(
        dbId = "locationTreehouse",
        titleResId = R.string.location_treehouse,
        drawableResId = R.drawable.location_treehouse
    ),
    MAGICIAN_LOCATION_MAZE(
        dbId = "locationMaze",
        titleResId = R.string.location_maze,
        drawableResId = R.drawable.location_maze
    ),
    MAGICIAN_LOCATION_HOTEL(
        dbId = "locationHotel",
        titleResId = R.string.location_hotel,
        drawableResId = R.drawable.location_hotel
    ),
    MAGICIAN_LOCATION_CRUISE_SHIP(
        dbId = "locationCruiseShip",
        titleResId = R.string.location_cruise_ship,
        drawableResId = R.drawable.location_cruise_ship
    ),
    MAGICIAN_LOCATION_SUMMER_CAMP(
        dbId = "locationSummerCamp",
        titleResId = R.string.location_summer_camp,
        drawableResId = R.drawable.location_summer_camp
    ),
    MAGICIAN_LOCATION_RANCH(
        dbId = "locationRanch",
        titleResId = R.string.location_ranch,
        drawableResId = R.drawable.location_ranch
    ),
    MAGICIAN_LOCATION_FILM_STUDIO(
        dbId = "locationFilmStudio",
        titleResId = R.string.location_film_studio,
        drawableResId = R.drawable.location_film_studio
    ),
    MAGICIAN_LOCATION_LOST_TEMPLE(
        dbId = "locationLostTemple",
        titleResId = R.string.location_lost_temple,
        drawableResId = R.drawable.location_lost_temple
    ),
    MAGICIAN_LOCATION_SOCCER_STADIUM(
        dbId = "locationSoccerStadium",
        titleResId = R.string.location_soccer_stadium,
        drawableResId = R.drawable.location_soccer_stadium
    ),
    MAGICIAN_LOCATION_MOON(
        dbId = "locationMoon",
        titleResId = R.string.location_moon,
        drawableResId = R.drawable.location_moon
    ),
    MAGICIAN_LOCATION_STABLE(
        dbId = "locationStable",
        titleResId = R.string.location_stable,
        drawableResId = R.drawable.location_stable
    ),
    MAGICIAN_LOCATION_HARBOR(
        dbId = "locationHarbor",
        titleResId = R.string.location_harbor,
        drawableResId = R.drawable.location_harbor
    ),
    MAGICIAN_LOCATION_VILLAGE(
        dbId = "locationVillage",
        titleResId = R.string.location_village,
        drawableResId = R.drawable.location_village
    ),
    MAGICIAN_LOCATION_PALACE(
        dbId = "locationPalace",
        titleResId = R.string.location_palace,
        drawableResId = R.drawable.location_palace
    ),
    MAGICIAN_LOCATION_CAMPING(
        dbId = "locationCamping",
        titleResId = R.string.location_camping,
        drawableResId = R.drawable.location_camping
    ),
    /**
     * Keys keep every word of the constant name, articles included, giving
     * "locationCityOfTheFuture". A shortened spelling passed to findById returns null rather than
     * a near match.
     */
    MAGICIAN_LOCATION_CITY_OF_THE_FUTURE(
        dbId = "locationCityOfTheFuture",
        titleResId = R.string.location_city_of_the_future,
        drawableResId = R.drawable.location_city_of_the_future
    ),
    /**
     * The Santa and gingerbread house constants later in the list have their own distinct keys.
     * findById("locationHouse") therefore resolves only to this constant, at index 66.
     */
    MAGICIAN_LOCATION_HOUSE(
        dbId = "locationHouse",
        titleResId = R.string.location_house,
        drawableResId = R.drawable.location_house
    ),
    MAGICIAN_LOCATION_BEDROOM(
        dbId = "locationBedroom",
        titleResId = R.string.location_bedroom,
        drawableResId = R.drawable.location_bedroom
    ),
    MAGICIAN_LOCATION_ARCTIC(
        dbId = "locationArctic",
        titleResId = R.string.location_arctic,
        drawableResId = R.drawable.location_arctic
    ),
    MAGICIAN_LOCATION_TRAIN(
        dbId = "locationTrain",
        titleResId = R.string.location_train,
        drawableResId = R.drawable.location_train
    ),
    MAGICIAN_LOCATION_TOY_STORE(
        dbId = "locationToyStore",
        titleResId = R.string.location_toy_store,
        drawableResId = R.drawable.location_toy_store
    ),
    MAGICIAN_LOCATION_SKATING_RINK(
        dbId = "locationSkatingRink",
        titleResId = R.string.location_skating_rink,
        drawableResId = R.drawable.location_skating_rink
    ),
    MAGICIAN_LOCATION_CHRISTMAS_MARKET(
        dbId = "locationChristmasMarket",
        titleResId = R.string.location_christmas_market,
        drawableResId = R.drawable.location_christmas_market
    ),
    MAGICIAN_LOCATION_SANTAS_WORKSHOP(
        dbId = "locationSantasWorkshop",
        titleResId = R.string.location_santas_workshop,
        drawableResId = R.drawable.location_santas_workshop
    ),
    MAGICIAN_LOCATION_CANDYLAND(
        dbId = "locationCandyland",
        titleResId = R.string.location_candyland,
        drawableResId = R.drawable.location_candyland
    ),
    MAGICIAN_LOCATION_CANDY_FACTORY(
        dbId = "locationCandyFactory",
        titleResId = R.string.location_candy_factory,
        drawableResId = R.drawable.location_candy_factory
    ),
    MAGICIAN_LOCATION_CHOCOLATE_HOUSE(
        dbId = "locationChocolateHouse",
        titleResId = R.string.location_chocolate_house,
        drawableResId = R.drawable.location_chocolate_house
    ),
    MAGICIAN_LOCATION_SANTA_CLAUS_VILLAGE(
        dbId = "locationSantaClausVillage",
        titleResId = R.string.location_santa_claus_village,
        drawableResId = R.drawable.location_santa_claus_village
    ),
    /**
     * The leading article is part of the key, "locationTheNorthPole", so a lookup of
     * "locationNorthPole" finds nothing.
     */
    MAGICIAN_LOCATION_THE_NORTH_POLE(
        dbId = "locationTheNorthPole",
        titleResId = R.string.location_the_north_pole,
        drawableResId = R.drawable.location_the_north_pole
    ),
    MAGICIAN_LOCATION_SANTA_HOUSE(
        dbId = "locationSantaHouse",
        titleResId = R.string.location_santa_house,
        drawableResId = R.drawable.location_santa_house
    ),
    MAGICIAN_LOCATION_TOYLAND(
        dbId = "locationToyland",
        titleResId = R.string.location_toyland,
        drawableResId = R.drawable.location_toyland
    ),
    MAGICIAN_LOCATION_FAIRY_CASTLE(
        dbId = "locationFairyCastle",
        titleResId = R.string.location_fairy_castle,
        drawableResId = R.drawable.location_fairy_castle
    ),
    MAGICIAN_LOCATION_GINGERBREAD_HOUSE(
        dbId = "locationGingerbreadHouse",
        titleResId = R.string.location_gingerbread_house,
        drawableResId = R.drawable.location_gingerbread_house
    ),
    MAGICIAN_LOCATION_ENCHANTED_FOREST(
        dbId = "locationEnchantedForest",
        titleResId = R.string.location_enchanted_forest,
        drawableResId = R.drawable.location_enchanted_forest
    ),
    /**
     * Last constant, ordinal 84 of 85. The semicolon after it closes the constant list and is
     * required because functions follow. A findById call with an unknown key compares it against
     * all 85 keys, this one last, before returning null.
     */
    MAGICIAN_LOCATION_AT_GRANDPA_AND_GRANDMAS_PLACE(
        dbId = "locationAtGrandpaAndGrandmasPlace",
        titleResId = R.string.location_at_grandpa_and_grandmas_place,
        drawableResId = R.drawable.location_at_grandpa_and_grandmas_place
    );

    /**
     * Returns the key that findById accepts. findById(x.getDbId()) gives back x for every constant
     * as long as all keys stay distinct. Changing a constant's key means any string already
     * obtained from getDbId for it stops resolving.
     */
    fun getDbId() = dbId

    /**
     * The annotation marks the returned Int as a string resource, so lint can flag it being passed
     * where another resource type is expected. Turn it into text through Context.getString or an
     * equivalent call.
     */
    @StringRes
    fun getTitleResId() = titleResId

    /**
     * The returned Int is marked as a drawable resource. It must be loaded through Resources or a
     * Context to become an image, and it is only valid in the app whose generated R class produced
     * it.
     */
    @DrawableRes
    fun getDrawableResId() = drawableResId

    /**
     * Holds the reverse lookup so it can be called on the type itself, as
     * MagicianLocation.findById, without an instance.
     */
    companion object {

        /**
         * Does a linear scan over entries in declaration order and returns the first constant
         * whose key equals id exactly, or null when none does. The result type is nullable, so
         * callers must handle unknown, empty or differently cased input. Each call costs up to 85
         * string comparisons, because no index or map is built.
         */
        fun findById(id: String) = entries.find { it.dbId == id }
    }
}
