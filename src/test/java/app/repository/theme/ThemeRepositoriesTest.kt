/*
 * Checks three ThemeRepository decorators over an in-memory inner repository: the seasonal one
 * filters by season, the sorted one reorders, and the cached one avoids repeated reads. Each test
 * fills the shared stored list, and the reads counter records how often the inner lists are read.
 */
package app.repository.theme

import app.magician.Gender
import app.magician.HeroType
import service.MemoryCache
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.MagicianSeason
import com.bridano.lorvirio.models.enums.MagicianType
import org.junit.Assert.assertEquals
import org.junit.Test
import repository.ThemeRepository
import settings2.SettingsRepository
import java.lang.reflect.Proxy

class ThemeRepositoriesTest {
    private val stored = mutableListOf<MagicianTheme>()
    /**
     * Incremented on every read of objectThemes; the other list getters delegate to it, so this
     * counts every list read.
     */
    private var reads = 0

    /** The stored themes as the Realm repository gives them, in stored order. */
    private val inner = object : ThemeRepository {
        override val objectThemes get() = stored.toList().also { reads++ }
        override val locationThemes get() = objectThemes
        override val heroThemes get() = objectThemes
        override fun getTheme(type: MagicianType) = null
        override fun getCustomHeroThemes(gender: Gender) = objectThemes
        override fun giftTheme(id: String) = stored.firstOrNull { it.id == id }
    }

    /**
     * Builds a theme that is free, not a gift and available all year unless the arguments say
     * otherwise.
     */
    private fun theme(id: String, cost: CostType = CostType.FREE, gift: Boolean = false, season: MagicianSeason = MagicianSeason.ALL_TIME) =
        MagicianTheme().also { it.id = id; it.cost = cost.rawValue; it.gift = gift; it.season = season.rawValue }

    private fun List<MagicianTheme>.ids() = map { it.id }

    @Test
    fun seasonalRepositoryKeepsTheThemesOfTheSeason() {
        stored += listOf(theme("always"), theme("xmas", season = MagicianSeason.CHRISTMAS))
        var forced = false
        // A dynamic proxy answers isForceChristmasMode with the current value of forced and
        // returns null for every other call.
        val settings = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SettingsRepository::class.java)) { _, method, _ ->
            forced.takeIf { method.name == "isForceChristmasMode" }
        } as SettingsRepository
        var christmas = false
        // The lambda is read on each call, so flipping christmas changes the result without
        // building a new repository.
        val repository = SeasonalThemeRepository(inner, settings) { christmas }

        // Outside Christmas only the all-year theme is kept.
        assertEquals(listOf("always"), repository.objectThemes.ids())
        christmas = true
        assertEquals(listOf("always", "xmas"), repository.locationThemes.ids())
        forced = true
        // With Christmas forced, the expected list holds only the Christmas theme, so forced mode
        // drops the all-year ones.
        assertEquals(listOf("xmas"), repository.getCustomHeroThemes(Gender.MALE).ids())
    }

    @Test
    fun sortedRepositoryOrdersFreeAndGiftedFirstAndCustomHeroesByType() {
        stored += listOf(theme("A", CostType.PAID, gift = true), theme("B"), theme("C", gift = true), theme("D", CostType.PAID))
        // Free themes come before paid ones and gifts lead within each cost: C (free, gift), B
        // (free), A (paid, gift), D (paid).
        assertEquals(listOf("C", "B", "A", "D"), SortedThemeRepository(inner).objectThemes.ids())

        stored.clear()
        val girl = HeroType.MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_GIRL_FEMALE.dbId
        val boy = HeroType.MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_BOY_MALE.dbId
        stored += listOf(theme(boy, CostType.PAID), theme(girl), theme("unknown"))
        // Stored as boy, girl, unknown; the expected order puts the id that matches no hero type
        // first, then the little girl, then the little boy.
        assertEquals(listOf("unknown", girl, boy), SortedThemeRepository(inner).getCustomHeroThemes(Gender.NO_MATTER).ids())
    }

    @Test
    fun cachedRepositoryReadsEachListOnceUntilAThemeIsTakenById() {
        stored += theme("A")
        val repository = CachedThemeRepository(MemoryCache(), inner)

        // The first read fills the cache, so B, added afterwards, is not seen by objectThemes.
        repository.objectThemes
        stored += theme("B")
        assertEquals(listOf("A"), repository.objectThemes.ids())
        assertEquals(listOf("A", "B"), repository.locationThemes.ids())
        // Two reads: objectThemes once and locationThemes once, its own list; the second
        // objectThemes call is served from the cache.
        assertEquals(2, reads)

        assertEquals("B", repository.giftTheme("B")?.id)
        // After giftTheme, objectThemes shows B, so taking a theme by id discards the cached
        // lists.
        assertEquals(listOf("A", "B"), repository.objectThemes.ids())
    }
}
