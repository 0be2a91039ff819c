/*
 * Returns the constant 1 as the version code on every call.
 */
package com.bridano.lorvirio.providers

class VersionCodeProvider : Provider<Int> {

    override fun get() = 1
}
