/*
 * Carries a push notification's title, body text and optional link as a Parcelable.
 */
package com.bridano.lorvirio.system.message

import android.os.Parcel
import android.os.Parcelable

data class PushMessage(
        val title: String?,
        val message: String?,
        val url: String?
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, so reordering either side
     * swaps values. Any field may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PushMessage> {
        override fun createFromParcel(parcel: Parcel): PushMessage = PushMessage(parcel)
        override fun newArray(size: Int): Array<PushMessage?> = arrayOfNulls(size)
    }
}
