/*
 * Book summary fields passed between Android components as a Parcelable. writeToParcel and the
 * private Creator must handle fields in exactly the same order; the nullable category is preceded
 * by an int flag, 0 for absent and 1 for an enum name that follows.
 */
package com.bridano.lorvirio.scenes.book.models

import android.os.Parcel
import android.os.Parcelable
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.enums.BookCategory

data class BookSummaryData(
    val title: String,
    val summary: String,
    val tags: List<String>,
    val duration: String?,
    val isRead: String,
    val author: ContributorData,
    val category: BookCategory?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(summary)
        dest.writeStringList(tags)
        dest.writeString(duration)
        dest.writeString(isRead)
        // Written inline with no class tag, so the reader must call ContributorData.CREATOR
        // directly at this same position.
        author.writeToParcel(dest, flags)
        if (category == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(category.name)
        }
    }

    private class Creator : Parcelable.Creator<BookSummaryData> {

        override fun newArray(p0: Int) = arrayOfNulls<BookSummaryData?>(p0)

        override fun createFromParcel(parcel: Parcel) = BookSummaryData(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.readString(),
            parcel.readString()!!,
            ContributorData.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) {
                null
            } else {
                // valueOf throws if the parceled name matches no BookCategory constant.
                parcel.readString()!!.let(BookCategory::valueOf)
            }
        )
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android looks for a
         * Parcelable creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BookSummaryData> = Creator()
    }
}
