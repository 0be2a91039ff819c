package app.pooling

/**
 * Stored as a tag ([PoolingTags.listenerHolderTag]) on a view; holds the pooling listeners
 * of that view.
 */
internal class ViewPoolingListenerHolder {

    private val listeners = ArrayList<PoolingListener>()

    fun dispatchRecycled() {
        // Goes from last to first, so the most recently added listener is notified first.
        for (i in listeners.lastIndex downTo 0) {
            listeners[i].onRecycled()
        }

    }

}
