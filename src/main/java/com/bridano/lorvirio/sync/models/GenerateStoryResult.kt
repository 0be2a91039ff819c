package com.bridano.lorvirio.sync.models

import com.bridano.lorvirio.scenes.magician.models.MagicianData
import j7.c_2

/**
 * The three transient vars are skipped by serializers that honor transient fields and can be set
 * after construction.
 */
data class GenerateStoryResult(
    @c_2("storyId")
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
