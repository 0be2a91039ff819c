/*
 * Checks that the numeric resource ids used by the code resolve under Robolectric: hero and
 * location title ids must map to a different detailed string, and the drawables, colors and font
 * must all load.
 */
package app.mapper

import android.app.Application
import androidx.core.content.res.ResourcesCompat
import app.magician.MagicianHero
import app.magician.MagicianLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The numeric ids in the code (public.xml pins them) reach the resources they stand for.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinnedResourceIdsTest {

    @Test
    fun numericIdsResolve() {
        val context = RuntimeEnvironment.getApplication()
        val res = context.resources
        // Maps each title id through the mapper, drops titles that map to null, and checks each
        // detail string differs from its title, so the list size is the number of titles that have
        // their own detail.
        fun detailed(mapper: Mapper<Int, Int?>, titles: List<Int>) = titles.mapNotNull { title ->
            mapper.map(title)?.also { assertNotEquals(res.getString(title), res.getString(it)) }
        }
        // Expects 42 of the hero titles to have a detail and 4 of the location titles.
        assertEquals(42, detailed(MagicianHeroToDetailedHeroMapper(), MagicianHero.values().map { it.titleRes }).size)
        assertEquals(4, detailed(MagicianLocationToDetailedLocationMapper(), MagicianLocation.entries.map { it.getTitleResId() }).size)
        assertNotNull(context.getDrawable(2131231522))
        assertNotNull(context.getDrawable(2131231549))
        // getColor throws when an id is not found, so the call alone is the check.
        listOf(2131099685, 2131100523, 2131099697).forEach { context.getColor(it) }
        assertNotNull(ResourcesCompat.getFont(context, 2131296257))
    }
}
