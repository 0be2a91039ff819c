/*
 * Extensions that tell views they were recycled. Each view keeps a ViewPoolingListenerHolder under
 * a tag, created on first use, and dispatchRecycled runs its listeners. recycleDescendants covers
 * the view itself and every nested view, while recycleChildren covers only direct children.
 */
package app.pooling

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

fun View.recycleDescendants() {
    allViews.forEach { it.getOrCreateListenerHolder().dispatchRecycled() }
}

fun ViewGroup.recycleChildren() {
    children.forEach { it.getOrCreateListenerHolder().dispatchRecycled() }
}

private fun View.getOrCreateListenerHolder(): ViewPoolingListenerHolder {
    // A tag of another type under this key counts as absent and is overwritten.
    var holder = getTag(holderTagKey) as? ViewPoolingListenerHolder
    if (holder == null) {
        holder = ViewPoolingListenerHolder()
        setTag(holderTagKey, holder)
    }
    return holder
}

private val holderTagKey = PoolingTags.listenerHolderTag
private val poolingTagKey = PoolingTags.isPoolingContainerTag

fun View.setPoolingContainer(value: Boolean) {
    setTag(poolingTagKey, value)
}
