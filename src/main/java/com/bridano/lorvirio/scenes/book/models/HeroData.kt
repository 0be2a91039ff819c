/*
 * Hero settings passed between Android components as a Parcelable, with mutable fields that start
 * as NO_MATTER gender and nulls. Fields are written and read in the same order, and each nullable
 * enum is preceded by an int flag, 0 for absent and 1 for a name that follows.
 */
package com.bridano.lorvirio.scenes.book.models

import android.os.Parcel
import android.os.Parcelable
import app.magician.Gender
import app.magician.HeroType
import com.bridano.lorvirio.models.enums.HeroCharacter

data class HeroData(
    var gender: Gender = Gender.NO_MATTER,
    var type: HeroType? = null,
    var name: String? = null,
    var character: HeroCharacter? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Gender is non-null, so it is written with no flag, unlike type and character.
        dest.writeString(gender.name)
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The !! is needed because a var property cannot be smart-cast after the null check.
            dest.writeString(type!!.name)
        }
        // name needs no flag because writeString accepts null and readString then returns null.
        dest.writeString(name)
        if (character == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(character!!.name)
        }
    }

    private class Creator : Parcelable.Creator<HeroData> {

        override fun newArray(p0: Int) = arrayOfNulls<HeroData?>(p0)

        override fun createFromParcel(parcel: Parcel) = HeroData(
            parcel.readString()!!.let(Gender::valueOf),
            if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readString()!!.let(HeroType::valueOf)
            },
            parcel.readString(),
            if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readString()!!.let(HeroCharacter::valueOf)
            }
        )
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<HeroData> = Creator()
    }
}
