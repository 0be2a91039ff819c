/*
 * Creates a new hero record from form data, stamped with a fresh random UUID and the provider's
 * current time. Type, name and a resolved character must all be present.
 */
package app.mapper

import app.extensions.withoutElement
import time.DateTimeProvider
import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.models.enums.HeroCharacter
import com.bridano.lorvirio.scenes.book.models.HeroData
import java.util.UUID

class HeroDataToHeroMapper(
    private val dateTimeProvider: DateTimeProvider
) : Mapper<HeroData, Hero> {

    /**
     * A null or UNKNOWN character resolves to null. RANDOM is replaced by a random entry other
     * than RANDOM itself.
     */
    private fun resolveCharacter(
        heroData: HeroData
    ) = when (heroData.character) {
        null, HeroCharacter.UNKNOWN -> null
        HeroCharacter.RANDOM -> HeroCharacter.entries
            .withoutElement(HeroCharacter.RANDOM)
            .random()
        else -> heroData.character
    }

    override fun map(arg: HeroData) = Hero().apply {
        id = UUID.randomUUID().toString()
        gender = arg.gender.value
        // checkNotNull throws IllegalStateException when type, name or resolved character is null,
        // so incomplete data fails here.
        type = checkNotNull(value = arg.type?.value)
        name = checkNotNull(value = arg.name)
        character = checkNotNull(value = resolveCharacter(heroData = arg)).rawValue
        timestamp = dateTimeProvider.now()
    }
}
