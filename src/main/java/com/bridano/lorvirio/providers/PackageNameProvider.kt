/*
 * Returns a hard-coded package name string on every call.
 */
package com.bridano.lorvirio.providers

class PackageNameProvider : Provider<String> {

    override fun get() = "com.bridano.lorvirio.player"
}
