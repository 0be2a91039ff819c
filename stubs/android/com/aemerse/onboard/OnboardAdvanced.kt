// Stand-in for the onboarding library com.aemerse.onboard (not served by any registry): an
// activity that shows the added slides one at a time with skip, next and done buttons and calls
// the app's overrides. Own code with only the members the app calls.
package com.aemerse.onboard

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class OnboardAdvanced : AppCompatActivity() {

    private val slides = mutableListOf<Fragment>()
    private var position = 0
    private var transformer = OnboardPageTransformerType.Flow
    private lateinit var root: LinearLayout
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private lateinit var doneButton: Button
    private val pageId = View.generateViewId()

    /** The app adds its slides here, once the activity is created. */
    protected abstract fun addSlides()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val page = FrameLayout(this).apply { id = pageId }
        root.addView(page, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(this)
        skipButton = Button(this).apply { text = "Skip"; setOnClickListener { onSkipPressed(currentSlide()) } }
        nextButton = Button(this).apply { text = "Next"; setOnClickListener { show(position + 1) } }
        doneButton = Button(this).apply { text = "Done"; setOnClickListener { onDonePressed(currentSlide()) } }
        listOf(skipButton, nextButton, doneButton).forEach {
            bar.addView(it, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(bar)
        setContentView(root)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (slides.isEmpty()) addSlides()
        show(0)
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
    }

    fun setTransformer(type: OnboardPageTransformerType) {
        transformer = type
    }

    fun setSkipButtonEnabled(enabled: Boolean) {
        skipButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun showStatusBar(show: Boolean) {
        if (show) window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun setBackgroundDrawable(drawable: Drawable?) {
        root.background = drawable
    }

    open fun onDonePressed(currentFragment: Fragment?) {}

    open fun onSkipPressed(currentFragment: Fragment?) {}

    private fun currentSlide(): Fragment? = slides.getOrNull(position)

    private fun show(index: Int) {
        val slide = slides.getOrNull(index) ?: return
        position = index
        supportFragmentManager.beginTransaction().replace(pageId, slide).commitNow()
        slide.view?.let { transformer.enter(it) }
        val last = index == slides.lastIndex
        nextButton.visibility = if (last) View.GONE else View.VISIBLE
        doneButton.visibility = if (last) View.VISIBLE else View.GONE
    }
}
