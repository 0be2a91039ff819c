/*
 * Lists available versions, each with a raw integer priority that can be converted to
 * UpdatePriority.
 */
package com.bridano.lorvirio.models

data class UpdateInfo(
    val updates: List<Version>
) {
    data class Version(
        val version: Int,
        val priority: Int
    ) {

        enum class UpdatePriority(val rawValue: Int) {
            NO_UPDATE(0),
            FLEXIBLE(1),
            IMMEDIATE(2);

            companion object {
                /**
                 * Unknown raw values, such as 5 or -1, fall back to NO_UPDATE instead of failing.
                 */
                fun fromIndex(rawValue: Int): UpdatePriority {
                    return UpdatePriority.entries.firstOrNull() { it.rawValue == rawValue } ?: NO_UPDATE
                }
            }
        }

    }

}
