// Stand-in for Realm Java's io.realm.RealmList: the list field type of the stored models.
// Unmanaged it is a plain list; once its owner is stored, it holds the stored elements.
package io.realm

class RealmList<E> : ArrayList<E>()
