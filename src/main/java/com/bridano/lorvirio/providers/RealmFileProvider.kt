/*
 * Opens the default Realm only to read its configuration, closes it, then joins the configured
 * directory and file name.
 */
package com.bridano.lorvirio.providers

import io.realm.Realm
import java.io.File

class RealmFileProvider : Provider<File> {

    override fun get() = Realm.getDefaultInstance().use { it.configuration }.let { File(it.realmDirectory, it.realmFileName) }
}
