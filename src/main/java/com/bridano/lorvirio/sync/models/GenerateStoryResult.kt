/*
 * Story generation result; Gson skips the transient vars, which keep their defaults until
 * assigned.
 */
package com.bridano.lorvirio.sync.models

import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.google.gson.annotations.SerializedName

data class GenerateStoryResult(
    @SerializedName("storyId")
    val bookId: String,
    val story: String,
    val title: String,
    val summary: String,
    val result: Int,

    @Transient
    var coverUri: String = "",

    @Transient
    var previousBookId: String? = null,

    @Transient
    var magicianData: MagicianData = MagicianData()
)
