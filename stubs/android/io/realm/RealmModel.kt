// Stand-in for Realm Java's io.realm.RealmModel (realm-android-library): the marker interface of
// the classes a Realm stores. The real library runs only on Android devices; see Realm.kt.
package io.realm

interface RealmModel
