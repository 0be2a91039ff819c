/*
 * Round-trips BookSummaryData through an Android Parcel under Robolectric and expects an equal
 * object back, both with a category and a null duration, and with a duration and a null category.
 */
package com.bridano.lorvirio.scenes.book.models

import android.os.Parcel
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.enums.BookCategory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BookSummaryDataParcelTest {

    /**
     * Writes, rewinds and reads back the data; rewinding to 0 is needed because writing leaves the
     * position at the end, where reading would find nothing.
     */
    private fun roundTrip(data: BookSummaryData): BookSummaryData {
        val parcel = Parcel.obtain()
        try {
            data.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return BookSummaryData.CREATOR.createFromParcel(parcel)
        } finally {
            // Recycling in finally returns the parcel to the pool even when reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun summaryKeepsEveryFieldThroughAParcel() {
        val author = ContributorData("Ada", "https://127.0.0.1/ada", null)
        val withCategory = BookSummaryData("Title", "Summary", listOf("fox", "night"), null, "Read", author, BookCategory.NR_CHRISTMAS)
        // The copy swaps which field is null, so both null branches of the parcel code are
        // covered.
        val withoutCategory = withCategory.copy(duration = "5 min", category = null)
        assertEquals(withCategory, roundTrip(withCategory))
        assertEquals(withoutCategory, roundTrip(withoutCategory))
    }
}
