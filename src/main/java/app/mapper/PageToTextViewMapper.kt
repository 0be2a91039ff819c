/*
 * Builds a fresh reader TextView for one page, styled by ReaderTextSizeStyle, with the user's font
 * size applied on top.
 */
package app.mapper

import android.content.Context
import android.widget.TextView
import app.extensions.pxToDp
import settings2.PreferencesRepository
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.Page

class PageToTextViewMapper(
    private val context: Context,
    private val settingsRepository: PreferencesRepository
) : Mapper<Page, TextView> {

    /**
     * The four-argument constructor with defStyleAttr 0 applies the given style resource directly.
     */
    override fun map(arg: Page) = TextView(
        context,
        null,
        0,
        R.style.ReaderTextSizeStyle
    ).apply {
        text = arg.contentText
        // Setting textSize after construction overrides any size from the style. The value is
        // taken in sp.
        textSize = settingsRepository.fontSize.toFloat()
        setPadding(0, 0, 0, resources.getDimension(R.dimen.bookpages_page_show_more_height).pxToDp().toInt())
    }
}
