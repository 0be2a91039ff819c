/*
 * Holds up to three chosen image rows, one per magician step, and makes them a Parcelable so they
 * can be put on an Intent. writeToParcel writes step1, step2 and step3 in that order, and
 * createFromParcel reads them back in the same order. Null steps come back as null.
 */
package com.bridano.lorvirio.scenes.magician.models

import android.os.Parcel
import android.os.Parcelable

data class MagicianData(
    var step1: ThemeRow.ImageThemeRow? = null,
    var step2: ThemeRow.ImageThemeRow? = null,
    var step3: ThemeRow.ImageThemeRow? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(step1, flags)
        dest.writeParcelable(step2, flags)
        dest.writeParcelable(step3, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MagicianData> {
        /**
         * The class loader is needed so readParcelable can find the concrete ImageThemeRow
         * subclasses.
         */
        override fun createFromParcel(parcel: Parcel): MagicianData {
            return MagicianData(
                parcel.readParcelable(MagicianData::class.java.classLoader),
                parcel.readParcelable(MagicianData::class.java.classLoader),
                parcel.readParcelable(MagicianData::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<MagicianData?> {
            return arrayOfNulls(size)
        }
    }
}
