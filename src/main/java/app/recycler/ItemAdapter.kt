/*
 * Adapter that inflates the same layout for every row over a copied list and hands each view and
 * its item to binder. One shared click listener reads the position that onBindViewHolder stores in
 * the view's tag, then passes the item and its index to onClickHandler.
 */
package app.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class ItemAdapter<E>(
  @LayoutRes private val itemLayout: Int, private val onClickHandler: (E, Int) -> Unit,
  items: List<E>, private val binder: (View, E) -> Unit
) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {
  /**
   * The list is copied here, so later changes to the caller's list do not affect this adapter.
   */
  private val items = items.toList()
  private val clickListener = ClickListener()

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    // The shared click listener can only find the row through this tag, so it must be set on every
    // bind.
    holder.itemView.tag = position
    items.getOrNull(position)?.also { binder.invoke(holder.itemView, it) }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val itemView = LayoutInflater.from(parent.context)
        .inflate(itemLayout, parent, false)
    itemView.setOnClickListener(clickListener)
    return ViewHolder(itemView)
  }

  override fun getItemCount(): Int = items.size

  private inner class ClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      // A click is ignored if the tag is not an Int or the index is out of range.
      val position = v.tag as? Int
      position?.let { index -> items.getOrNull(index)?.let { onClickHandler.invoke(it, index) } }
    }
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
