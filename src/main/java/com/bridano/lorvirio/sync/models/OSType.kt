/*
 * Operating system types, each with an integer raw value.
 */
package com.bridano.lorvirio.sync.models

enum class OSType(val rawValue: Int) {
    NONE(0),
    ANDROID(1),
    IOS(2)
}
