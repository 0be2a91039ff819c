/*
 * Story generation input, with an optional hero gender and an optional custom hero character and
 * type.
 */
package com.bridano.lorvirio.sync.models

import com.google.gson.annotations.SerializedName

data class GenerateStoryData(
    val hero: String,
    val heroGender: String?,
    val location: String,
    @SerializedName("object")
    val funnyObject: String,
    val customHeroData: CustomHeroData?
) {
    data class CustomHeroData(
        val character: String,
        val type: String
    )
}
