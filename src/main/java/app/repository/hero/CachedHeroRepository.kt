/*
 * Adds a read-through cache for the all-heroes list in front of another hero repository.
 */
package app.repository.hero

import caching.Cache
import com.bridano.lorvirio.models.database.Hero
import repository.CustomHeroRepository

class CachedHeroRepository(
    private val cache: Cache,
    private val innerRepository: CustomHeroRepository) : CustomHeroRepository {

    override fun getAllHeroes(): List<Hero> {
        val key = KEY_CACHE_ALL_HEROES
        var objects = cache.get(key, Hero::class)
        // Null means nothing is cached under this key yet, so the inner repository is queried and
        // its result stored.
        if (objects == null) {
            objects = innerRepository.getAllHeroes()
            cache.put(key, Hero::class, objects)
        }
        return objects
    }

    private companion object {
        const val KEY_CACHE_ALL_HEROES = "key-cache-all-heroes"
    }
}
