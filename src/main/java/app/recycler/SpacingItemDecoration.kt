/*
 * Computes per-cell offsets so that grid gaps come out equal. Each cell's left and right shares
 * are derived from its column, with integer division rounding down.
 */
package app.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Equal spacing between the cells of a grid; with includeEdge the outer edges get it too.
 */
class SpacingItemDecoration(
    private val spacingPx: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no spacing.
        if (position == RecyclerView.NO_POSITION) return
        // Any layout manager other than a grid counts as one column, so every cell falls in column
        // 0.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        if (includeEdge) {
            // With spacing 30 and 3 columns, the lefts are 30, 20, 10 and the rights are 10, 20,
            // 30, so every gap sums to 30.
            outRect.left = spacingPx - column * spacingPx / spanCount
            outRect.right = (column + 1) * spacingPx / spanCount
            if (position < spanCount) outRect.top = spacingPx
            outRect.bottom = spacingPx
        } else {
            // Without edges, the same grid gives lefts of 0, 10, 20 and rights of 20, 10, 0.
            outRect.left = column * spacingPx / spanCount
            outRect.right = spacingPx - (column + 1) * spacingPx / spanCount
            if (position >= spanCount) outRect.top = spacingPx
        }
    }
}
