/*
 * Maps an integer code to the story or nursery-rhyme type, each with a fixed analytics label, and
 * unknown codes give STORY.
 */
package com.bridano.lorvirio.models.enums

enum class BookType(val rawValue: Int, val analyticsName: String) {
    STORY(0, "histoire"),
    NURSERY_RHYME(1, "comptine");

    companion object {
        fun fromIndex(rawValue: Int): BookType {
            return entries.find { it.rawValue == rawValue } ?: STORY
        }
    }
}
