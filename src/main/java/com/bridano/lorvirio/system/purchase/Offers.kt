/*
 * Holds up to three subscription offers (monthly, semester, yearly) and moves them across Android
 * Parcels. Each nullable offer is written as an int flag (0 absent, 1 present), followed by that
 * offer's own fields when present. CREATOR reads the same sequence back in the same order, so
 * writeToParcel and createFromParcel must always be changed together. getOffers exposes the three
 * slots in a fixed order and keeps the nulls.
 */
package com.bridano.lorvirio.system.purchase

import android.os.Parcel
import android.os.Parcelable
import com.bridano.lorvirio.models.SubscriptionPeriod

data class Offers(
        val monthlyOffer: Offer?,
        val semesterOffer: Offer?,
        val yearlyOffer: Offer?
) : Parcelable {

    data class Offer(
            val isEnabled: Boolean,
            val price: String? = null,
            val priceAmountMicros: Long? = null,
            val currencyCode: String? = null,
            val token: String? = null,
            val period: SubscriptionPeriod = SubscriptionPeriod.NONE
    ) : Parcelable {

        // Price in currency units (converted from micros); null unless the offer is enabled and has a token.
        val priceAmount: Double?
            get() {
                return if (isEnabled && priceAmountMicros != null && token != null) {
                    // Micros divide by one million as a Double, so 4990000 micros becomes 4.99 and
                    // 990000 becomes 0.99.
                    priceAmountMicros.toDouble().div(1000000)
                } else {
                    null
                }
            }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Offer> = object : Parcelable.Creator<Offer> {

                // Reads fields in exactly the order writeToParcel writes them. The price micros
                // come after their own presence flag. The period is rebuilt from its constant
                // name, and valueOf throws if the name matches no SubscriptionPeriod constant.
                override fun createFromParcel(parcel: Parcel): Offer {
                    return Offer(
                            isEnabled = parcel.readInt() != 0,
                            price = parcel.readString(),
                            priceAmountMicros = if (parcel.readInt() == 0) null else parcel.readLong(),
                            currencyCode = parcel.readString(),
                            token = parcel.readString(),
                            period = SubscriptionPeriod.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<Offer?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isEnabled) 1 else 0)
            dest.writeString(price)
            // A Parcel has no null Long, so the int flag records whether the micros value follows,
            // and a null value round-trips as null.
            if (priceAmountMicros == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeLong(priceAmountMicros)
            }
            dest.writeString(currencyCode)
            dest.writeString(token)
            // The enum is stored by constant name, and createFromParcel looks it up again by that
            // name.
            dest.writeString(period.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Offers> = object : Parcelable.Creator<Offers> {

            // Each presence flag is read just before its nested offer, in monthly, semester,
            // yearly order, matching writeToParcel. A 0 leaves that slot null and reads nothing
            // more for it.
            override fun createFromParcel(parcel: Parcel): Offers {
                return Offers(
                        monthlyOffer = if (parcel.readInt() == 0) null else Offer.CREATOR.createFromParcel(parcel),
                        semesterOffer = if (parcel.readInt() == 0) null else Offer.CREATOR.createFromParcel(parcel),
                        yearlyOffer = if (parcel.readInt() == 0) null else Offer.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Offers?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Always three entries in monthly, semester, yearly order, with nulls kept so each position
     * keeps its meaning.
     */
    fun getOffers(): List<Offer?> {
        return listOf(monthlyOffer, semesterOffer, yearlyOffer)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null offer writes only the 0 flag. A present offer writes 1, then delegates its fields
        // to Offer.writeToParcel.
        if (monthlyOffer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            monthlyOffer.writeToParcel(dest, flags)
        }
        if (semesterOffer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            semesterOffer.writeToParcel(dest, flags)
        }
        if (yearlyOffer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            yearlyOffer.writeToParcel(dest, flags)
        }
    }
}
