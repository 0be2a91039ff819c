/*
 * Draws a divider drawable under each RecyclerView item, with optional lines above the first item
 * and under the last, and skips items that a predicate marks as ignored. getItemOffsets reserves
 * the drawable's intrinsic height below each kept item, and above position 0 when the first
 * decoration is on. onDraw then paints into that reserved space. Both methods go through
 * isIgnoredPosition, which calls the predicate only for positions below the adapter's item count.
 * The drawable is loaded once, at construction, using a context taken from Koin.
 */
package app.recycler

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bridano.lorvirio.R
import kotlin.math.roundToInt
import org.koin.core.component.KoinComponent

class DividerItemDecoration(
  private val displayFirstDecoration: Boolean,
  private val displayLastDecoration: Boolean,
  @DrawableRes dividerId: Int,
  private val shouldIgnoreForPosition: (RecyclerView.Adapter<RecyclerView.ViewHolder>, Int) -> Boolean
) : RecyclerView.ItemDecoration(), KoinComponent {
  private val bounds = Rect()
  /**
   * A Context must be registered in Koin before construction, and checkNotNull throws if the
   * resource cannot be loaded.
   */
  private val divider: Drawable =
    checkNotNull(ContextCompat.getDrawable(getKoin().get(), dividerId))

  // Skips the divider for items whose view type is listed in viewTypeToIgnore.
  constructor(
    displayFirstDecoration: Boolean = false,
    displayLastDecoration: Boolean = false,
    viewTypeToIgnore: List<Int> = emptyList(),
    @DrawableRes dividerId: Int = R.drawable.divider_wrapper
  ) : this(
      displayFirstDecoration,
      displayLastDecoration,
      dividerId,
      shouldIgnoreForPosition = { adapter, position ->
        isIgnoredViewType(viewTypeToIgnore, adapter, position)
      }
    )

  private fun isIgnoredPosition(parent: RecyclerView, position: Int): Boolean {
    val adapter = parent.adapter
    // The upper bound lets onDraw check adapterPosition + 1 for the last item safely: with 5
    // items, position 5 returns false without calling the predicate.
    val isPositionInTheRange = adapter != null && position < adapter.itemCount
    if (isPositionInTheRange) {
      return adapter?.let { shouldIgnoreForPosition(it, position) } ?: false
    }
    return false
  }

  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    val position = parent.getChildAdapterPosition(view)
    if (isIgnoredPosition(parent, position)) {
      outRect.setEmpty()
    } else {
      // Space is reserved at the bottom, and above the first item when its top divider shows.
      val top = if (displayFirstDecoration && position == 0) divider.intrinsicHeight else 0
      outRect.set(0, top, 0, divider.intrinsicHeight)
    }
  }

  override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    if (parent.layoutManager == null) {
      return
    }
    canvas.save()
    val left: Int
    val right: Int
    // With clipToPadding set, dividers span only the padded width, and the canvas is clipped so
    // they stay out of the padding area.
    if (parent.clipToPadding) {
      left = parent.paddingLeft
      right = parent.width - parent.paddingRight
      canvas.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
    } else {
      left = 0
      right = parent.width
    }
    for (i in 0 until parent.childCount) {
      val child = parent.getChildAt(i)
      val adapterPosition = parent.getChildAdapterPosition(child)
      // A child gets no bottom divider if it has no adapter position, if it or the next item is
      // ignored, or if it is last and displayLastDecoration is false. For example, with 4 items,
      // position 3 is skipped unless that flag is set.
      if (adapterPosition == RecyclerView.NO_POSITION ||
          isIgnoredPosition(parent, adapterPosition) ||
          isIgnoredPosition(parent, adapterPosition + 1) ||
          (!displayLastDecoration && adapterPosition == (parent.adapter?.itemCount ?: 0) - 1)
      ) {
        continue
      }
      parent.getDecoratedBoundsWithMargins(child, bounds)
      // Adding translationY makes the divider follow the child during item animations. The divider
      // fills the bottom intrinsicHeight of the decorated bounds, which is the space reserved in
      // getItemOffsets.
      val dividerBottom = bounds.bottom + child.translationY.roundToInt()
      val dividerTop = dividerBottom - divider.intrinsicHeight
      divider.setBounds(left, dividerTop, right, dividerBottom)
      divider.draw(canvas)

      if (displayFirstDecoration && adapterPosition == 0) {
        // The decorated top includes the top offset that getItemOffsets reserves for position 0,
        // so this line fills exactly that space.
        val dividerTopForFirst = bounds.top + child.translationY.roundToInt()
        divider.setBounds(left, dividerTopForFirst, right, dividerTopForFirst + divider.intrinsicHeight)
        divider.draw(canvas)
      }
    }
    canvas.restore()
  }

  companion object {

    /**
     * This lives in the companion because the secondary constructor's delegation call cannot
     * reference instance members.
     */
    private fun isIgnoredViewType(
      viewTypeToIgnore: List<Int>,
      adapter: RecyclerView.Adapter<*>,
      position: Int
    ): Boolean = viewTypeToIgnore.contains(adapter.getItemViewType(position))
  }
}
