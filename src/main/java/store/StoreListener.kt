package store

/** A screen that listens to a [Store] it holds. */
interface StoreListener {
    val store: Store
}
