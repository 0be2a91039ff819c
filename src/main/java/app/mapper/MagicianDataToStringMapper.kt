/*
 * Joins the names of the set steps with semicolons after passing each through capitalizeFirst.
 * Missing steps are skipped, so no steps at all gives an empty string.
 */
package app.mapper

import app.extensions.capitalizeFirst
import com.bridano.lorvirio.scenes.magician.models.MagicianData

class MagicianDataToStringMapper : Mapper<MagicianData, String> {

    override fun map(arg: MagicianData) = listOfNotNull(
        arg.step1?.name,
        arg.step2?.name,
        arg.step3?.name
    ).joinToString(separator = ";") { it.capitalizeFirst() }
}
