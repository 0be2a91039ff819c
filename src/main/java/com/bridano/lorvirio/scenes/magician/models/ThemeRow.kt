/*
 * Models the rows of a theme list: section headers, a single "add" row, and image rows that are
 * either built-in defaults or user-made heroes. Every row has a display name. Rows defined by
 * string resources look that name up through a Resources instance that the private companion gets
 * from Koin. Each concrete row writes itself to a Parcel in a fixed field order, and its CREATOR
 * reads the fields back in exactly that order, so the two must always change together.
 */
package com.bridano.lorvirio.scenes.magician.models

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.HeroCharacter
import app.magician.Gender
import app.magician.HeroType
import org.koin.core.component.KoinComponent

sealed class ThemeRow(open val name: String) : Parcelable {
    private companion object : KoinComponent {
        /**
         * This runs when the companion first initialises, so Koin must already provide Resources
         * before any row that reads it is created.
         */
        val resources: Resources = getKoin().get()
    }

    /**
     * Only the resource id goes into the parcel. The name is looked up again from the current
     * Resources when the row is rebuilt.
     */
    data class SectionThemeRow(@StringRes val title: Int) : ThemeRow(resources.getString(title)) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(title)
        }

        companion object CREATOR : Parcelable.Creator<SectionThemeRow> {
            override fun createFromParcel(parcel: Parcel): SectionThemeRow {
                return SectionThemeRow(parcel.readInt())
            }

            override fun newArray(size: Int): Array<SectionThemeRow?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A singleton, so its name is resolved once, when the object is first used.
     */
    object AddThemeRow : ThemeRow(resources.getString(R.string.magician_step0_addTitle)) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes one int, which createFromParcel reads and discards so that reading takes
            // exactly what writing put in.
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AddThemeRow> {
            override fun createFromParcel(parcel: Parcel): AddThemeRow {
                parcel.readInt() // Dummy read
                // Returning the singleton keeps identity checks against AddThemeRow true after a
                // row is unparceled.
                return AddThemeRow
            }

            override fun newArray(size: Int): Array<AddThemeRow?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * These shared properties are open so each subclass can declare them in its own constructor
     * and pass them up.
     */
    sealed class ImageThemeRow(open val id: String,
                               override val name: String,
                               @DrawableRes open val drawableId: Int,
                               open val gender: Gender) : ThemeRow(name) {
        /**
         * The display name comes from the title resource. The drawable is given directly, and gift
         * can be changed after creation.
         */
        data class DefaultThemeRow(override val id: String,
                                   @StringRes val title: Int,
                                   @DrawableRes override val drawableId: Int,
                                   override val gender: Gender,
                                   val cost: CostType,
                                   var gift: Boolean,
                                   @StringRes val hiddenDetailedTitle: Int?
        ) : ImageThemeRow(id, resources.getString(title), drawableId, gender) {
            override fun describeContents(): Int = 0

            /**
             * Order: id, title, drawableId, gender, cost, gift flag, then the optional hidden
             * title.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeInt(title)
                dest.writeInt(drawableId)
                // Enums travel by name and are rebuilt with valueOf, which throws if that name no
                // longer exists.
                dest.writeString(gender.name)
                dest.writeString(cost.name)
                dest.writeInt(if (gift) 1 else 0)
                // The nullable int is written as a presence flag plus the value only when it is
                // present. For example, null writes [0] and 42 writes [1, 42].
                if (hiddenDetailedTitle == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    dest.writeInt(hiddenDetailedTitle)
                }
            }

            companion object CREATOR : Parcelable.Creator<DefaultThemeRow> {
                override fun createFromParcel(parcel: Parcel): DefaultThemeRow {
                    return DefaultThemeRow(parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        Gender.valueOf(parcel.readString()!!),
                        CostType.valueOf(parcel.readString()!!),
                        parcel.readInt() != 0,
                        parcel.readInt().let {
                            if (it == 0) {
                                null
                            } else {
                                parcel.readInt()
                            }
                        })
                }

                override fun newArray(size: Int): Array<DefaultThemeRow?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The name is given directly rather than from a resource. The drawable comes from
         * type.drawableRes, and isNew defaults to false.
         */
        data class CustomHeroThemeRow(override val id: String,
                                      override val name: String,
                                      override val gender: Gender,
                                      val type: HeroType,
                                      val character: HeroCharacter,
                                      var isNew: Boolean = false
        ) : ImageThemeRow(id, name, type.drawableRes, gender) {

            override fun describeContents(): Int = 0

            /**
             * Order: id, name, gender, type, character, isNew flag. The drawable is not written
             * because it is rebuilt from type.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeString(name)
                dest.writeString(gender.name)
                dest.writeString(type.name)
                dest.writeString(character.name)
                dest.writeInt(if (isNew) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<CustomHeroThemeRow> {
                override fun createFromParcel(parcel: Parcel): CustomHeroThemeRow {
                    return CustomHeroThemeRow(parcel.readString()!!,
                        parcel.readString()!!,
                        Gender.valueOf(parcel.readString()!!),
                        HeroType.valueOf(parcel.readString()!!),
                        HeroCharacter.valueOf(parcel.readString()!!),
                        parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<CustomHeroThemeRow?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
