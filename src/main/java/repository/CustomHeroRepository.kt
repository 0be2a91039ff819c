/*
 * Declares where the full list of Hero models comes from.
 */
package repository

import com.bridano.lorvirio.models.database.Hero

interface CustomHeroRepository {
    fun getAllHeroes(): List<Hero>
}
