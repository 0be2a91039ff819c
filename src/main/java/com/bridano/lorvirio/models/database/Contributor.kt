/*
 * Persisted contributor profile: display name plus website and avatar URLs.
 */
package com.bridano.lorvirio.models.database

open class Contributor : IdentifiableModel {

    override var id = ""
    var name = ""
    var websiteUrl = ""

    var avatarUrl = ""

}
