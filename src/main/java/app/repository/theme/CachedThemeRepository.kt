/*
 * Puts a read-through cache in front of another theme repository for the object, location and hero
 * theme lists, each under its own key. Per-type lookups and custom hero themes go straight to the
 * inner repository without caching. Granting a gift theme clears the cache, so the next read of
 * each list is fetched from the inner repository again and stored.
 */
package app.repository.theme

import app.magician.Gender
import caching.Cache
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.MagicianType
import repository.ThemeRepository

class CachedThemeRepository(
    private val cache: Cache,
    private val innerRepository: ThemeRepository) : ThemeRepository {

    override val objectThemes: List<MagicianTheme> get() {
        val key = KEY_CACHE_THEME_OBJECTS
        var objects = cache.get(key, MagicianTheme::class)
        // Null means this key holds nothing yet; the loaded list is stored before it is returned.
        if (objects == null) {
            objects = innerRepository.objectThemes
            cache.put(key, MagicianTheme::class, objects)
        }
        return objects
    }

    override val locationThemes: List<MagicianTheme> get() {
        val key = KEY_CACHE_THEME_LOCATIONS
        var objects = cache.get(key, MagicianTheme::class)
        if (objects == null) {
            objects = innerRepository.locationThemes
            cache.put(key, MagicianTheme::class, objects)
        }
        return objects
    }

    override fun getTheme(type: MagicianType): MagicianTheme? {
        return innerRepository.getTheme(type)
    }

    override val heroThemes: List<MagicianTheme> get() {
        val key = KEY_CACHE_THEME_HEROES
        var objects = cache.get(key, MagicianTheme::class)
        if (objects == null) {
            objects = innerRepository.heroThemes
            cache.put(key, MagicianTheme::class, objects)
        }
        return objects
    }

    override fun getCustomHeroThemes(gender: Gender): List<MagicianTheme> {
        return innerRepository.getCustomHeroThemes(gender)
    }

    override fun giftTheme(id: String): MagicianTheme? {
        val theme = innerRepository.giftTheme(id)
        // Runs after the inner call and also when it returns null, so every cached list is dropped
        // on each gift.
        cache.clear()
        return theme
    }

    /**
     * All three lists use MagicianTheme::class as the type, so only these distinct key strings
     * keep them apart.
     */
    private companion object {
        const val KEY_CACHE_THEME_OBJECTS = "key-cache-theme-objects"
        const val KEY_CACHE_THEME_LOCATIONS = "key-cache-theme-locations"
        const val KEY_CACHE_THEME_HEROES = "key-cache-theme-heroes"
    }
}
