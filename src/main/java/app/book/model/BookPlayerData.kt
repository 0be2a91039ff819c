/*
 * Holds a title, an optional cover bitmap and a music flag.
 */
package app.book.model

import android.graphics.Bitmap

data class BookPlayerData(
        val title: String,
        val cover: Bitmap?,
        val musicIncluded: Boolean
)
