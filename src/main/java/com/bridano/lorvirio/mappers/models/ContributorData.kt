/*
 * Carries a contributor's name, website and optional avatar between Android components as a
 * Parcelable. writeToParcel and ParcelCreator have to handle the three strings in the same order.
 */
package com.bridano.lorvirio.mappers.models

import android.os.Parcel
import android.os.Parcelable

data class ContributorData(
    val name: String,
    val websiteUrl: String,
    val avatarUrl: String?
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ContributorData> = ParcelCreator()
    }
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeString(this.websiteUrl)
        dest.writeString(this.avatarUrl)
    }

    class ParcelCreator : Parcelable.Creator<ContributorData> {
        /**
         * Reads the fields in the order writeToParcel wrote them. The first two must be non-null,
         * or !! throws.
         */
        override fun createFromParcel(source: Parcel): ContributorData {
            return ContributorData(
                source.readString()!!,
                source.readString()!!,
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<ContributorData?> {
            return arrayOfNulls(size)
        }
    }

}
