package com.bridano.lorvirio.models.database

import io.realm.RealmModel

/**
 * This interface is for Realm models that can be deleted.
 */
interface DeletableModel : RealmModel {
    /**
     * Deletion is exposed as a stored boolean flag, as Hero keeps in its private field.
     */
    fun isDeleted() : Boolean
    fun setDeleted(deleted: Boolean)
}
