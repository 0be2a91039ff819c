package com.bridano.lorvirio.models.database

import io.realm.RealmModel

/*
 * This interface is for Realm models needing a string id.
 */
interface IdentifiableModel : RealmModel {
    /**
     * Every implementer overrides this with a mutable String, so shared code can read ids
     * generically.
     */
    var id : String
}
