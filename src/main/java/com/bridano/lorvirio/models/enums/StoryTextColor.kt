/*
 * Maps integer codes 0 to 3 to text color choices, each holding a color resource id.
 */
package com.bridano.lorvirio.models.enums

import androidx.annotation.ColorRes
import com.bridano.lorvirio.R

/**
 * color is a resource id, not a color value, so it must be resolved through Resources before it is
 * applied.
 */
enum class StoryTextColor(val rawValue: Int, @ColorRes val color: Int) {
    WARM_GRAY(0, R.color.StoryFragment_TextColor_WarmGray),
    AUTUMN_RED(1, R.color.StoryFragment_TextColor_AutumnRed),
    ICE_BLUE(2, R.color.StoryFragment_TextColor_IceBlue),
    SHAMROCK_GREEN(3, R.color.StoryFragment_TextColor_ShamrockGreen),
    ;

    companion object {
        fun fromIndex(rawValue: Int): StoryTextColor {
            // An unmatched code falls back to WARM_GRAY, so a bad stored value still yields a
            // usable color.
            return entries.find { it.rawValue == rawValue } ?: WARM_GRAY
        }
    }
}
