/*
 * Lays out a row of equally wide text labels from a SelectorAdapter and slides an indicator view
 * under the chosen one. A tap asks onItemSelected before animating, and selectPosition either
 * animates or snaps. Snapping and each measure pass register a one-shot pre-draw listener that
 * copies the selected label's container bounds onto the indicator, while animation moves those
 * bounds with ObjectAnimators; selectedView is the state both paths share.
 */
package com.bridano.lorvirio.views.selector

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bridano.lorvirio.R

class HorizontalSelectorView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
        View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    private val indicator: View
    private val container: LinearLayout

    private var adapter: SelectorAdapter? = null
    private var selectedView: TextView? = null
    private var selectedByUser = false

    /**
     * Called with the tapped index before any change, and returning false cancels the selection;
     * the default accepts every index.
     */
    var onItemSelected: (Int) -> Boolean = { allowSelection(it) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_selector, this)
        indicator = findViewById(R.id.indicator)
        container = findViewById(R.id.container)

        isClickable = true
    }


    private fun createLabel(label : String) : View {
        val root =  LayoutInflater
                .from(context).inflate(R.layout.item_horizontal_selector_item, this, false)
                .apply {
                    // Zero width with weight 1 splits the container evenly, so with 4 labels each
                    // one gets a quarter of its width.
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                        .apply { weight = 1f }
                }
        root.findViewById<TextView>(R.id.textTitle).apply {
            setOnClickListener(this@HorizontalSelectorView)
            text = label
        }
        return root
    }

    private fun TextView.animateTo() {
        this@HorizontalSelectorView.post { runSelectionAnimation(this@HorizontalSelectorView,this@animateTo) }
    }

    private fun getLabelAt(layout: LinearLayout, index: Int): TextView? =
        layout.getChildAt(index).findViewById(R.id.textTitle)


    fun selectPosition(position: Int, animated: Boolean = false){
        getLabelAt(container, position)?.let {
            if (animated) it.animateTo()
            else {
                // The previous label goes back to the unselected color, as the animation takes it.
                selectedView?.setTextColor(context.getColor(R.color.colorOnSurface))
                selectedView = it
                it.setTextColor(context.getColor(R.color.colorSurface))
                // Bounds are not read here; the listener reads them just before the next draw,
                // after layout has placed the label.
                viewTreeObserver.addOnPreDrawListener(this)
            }
        }
    }


    override fun onClick(v: View?) {
        if (!isClickable) return
        (v as? TextView)?.let {
            // Each label sits inside a ConstraintLayout root, so the index is that root's position
            // among the container's children.
            container.indexOfChild(it.parent as ConstraintLayout)
                .let { index -> if (onItemSelected(index)) {
                    selectedByUser = true
                    it.animateTo()
                } }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        selectedByUser = false
        // Each measure registers the pre-draw listener again, so a size change snaps the indicator
        // back to the selected label without animating.
        viewTreeObserver.addOnPreDrawListener(this)
    }

    // Aligns the indicator with the container of the selected label.
    override fun onPreDraw(): Boolean {
        // Removing itself makes each registration fire once, and returning true lets the frame
        // draw; with nothing selected both bounds become 0.
        with (viewTreeObserver) { removeOnPreDrawListener(this@HorizontalSelectorView) }
        indicator.left = selectedView?.parent.let { (it as? View)?.left ?: 0 }
        indicator.right = selectedView?.parent.let { (it as? View)?.right ?: 0 }
        return true
    }

    fun setAdapter(adapter: SelectorAdapter) {
        selectedByUser = false
        // Labels are rebuilt from scratch, one per string in list order, so positions match the
        // adapter's list indices.
        container.removeAllViews()
        this.adapter = adapter
        adapter.getLabels().forEach {
            container.addView(createLabel(it))
        }
    }

    fun setReadOnly(readOnly: Boolean) {
        isClickable = !readOnly
    }


    companion object {
        private fun allowSelection(index: Int): Boolean {
            return true
        }

        private fun runSelectionAnimation(view: HorizontalSelectorView,
                                          targetView: TextView) {
            val oldActiveView = view.selectedView
            val animationSet = AnimatorSet().apply {
                interpolator = AccelerateDecelerateInterpolator()
                // The four animators share one interpolator and run together: the indicator's left
                // and right move to the target container's bounds, the old label fades from
                // colorOnSurfaceDark to colorOnSurface, and the new label does the reverse.
                playTogether(listOf(
                    ObjectAnimator
                        .ofInt(view.indicator, "left", (targetView.parent as ConstraintLayout).left),
                    ObjectAnimator
                        .ofInt(view.indicator, "right", (targetView.parent as ConstraintLayout).right),
                    ValueAnimator
                        .ofArgb(view.context.getColor(R.color.colorOnSurfaceDark),
                            view.context.getColor(R.color.colorOnSurface))
                        .apply { addUpdateListener{ oldActiveView?.setTextColor(it.animatedValue as Int)} },
                    ValueAnimator
                        .ofArgb(view.context.getColor(R.color.colorOnSurface),
                            view.context.getColor(R.color.colorOnSurfaceDark))
                        .apply { addUpdateListener{ targetView.setTextColor(it.animatedValue as Int)} }
                ))
            }
            animationSet.start()
            // Set right after start rather than on completion, so a tap during the animation
            // already treats the target as the selected label.
            view.selectedView = targetView
        }
    }


    interface SelectorAdapter {
        fun getLabels(): List<String>
    }
}
