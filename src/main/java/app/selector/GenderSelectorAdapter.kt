/*
 * Builds the selector's labels from Gender, ordered by position so that label i belongs to the
 * Gender whose position is i.
 */
package app.selector

import android.content.res.Resources
import app.magician.Gender
import com.bridano.lorvirio.views.selector.HorizontalSelectorView
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** The hero's gender choices, in their selector order. */
class GenderSelectorAdapter : HorizontalSelectorView.SelectorAdapter, KoinComponent {
    override fun getLabels(): List<String> {
        // Resources come from Koin on each call.
        val resources = get<Resources>()
        return Gender.entries.sortedBy { it.position }.map { resources.getString(it.titleRes) }
    }
}
