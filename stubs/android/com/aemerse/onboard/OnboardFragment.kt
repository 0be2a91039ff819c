// Stand-in for the onboarding library com.aemerse.onboard (not served): one slide with its Lottie
// animation, title and description. Own code with only the members the app calls.
package com.aemerse.onboard

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView

class OnboardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
        }
        args.getInt(BACKGROUND_COLOR).takeIf { it != 0 }?.let { layout.setBackgroundColor(it) }
        args.getInt(BACKGROUND_DRAWABLE).takeIf { it != 0 }?.let { layout.setBackgroundResource(it) }
        if (args.getBoolean(IS_LOTTIE)) {
            val animation = LottieAnimationView(context).apply {
                setAnimation(args.getInt(RESOURCE_ID))
                repeatCount = com.airbnb.lottie.LottieDrawable.INFINITE
                playAnimation()
            }
            layout.addView(animation, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        layout.addView(text(args.getString(TITLE), args.getInt(TITLE_COLOR), args.getInt(TITLE_FONT), 24f))
        layout.addView(text(args.getString(DESCRIPTION), args.getInt(DESCRIPTION_COLOR), args.getInt(DESCRIPTION_FONT), 16f))
        return layout
    }

    private fun text(value: String?, color: Int, font: Int, size: Float) = TextView(requireContext()).apply {
        text = value
        textSize = size
        gravity = Gravity.CENTER
        if (color != 0) setTextColor(color)
        if (font != 0) typeface = ResourcesCompat.getFont(context, font)
    }

    companion object {
        private const val TITLE = "title"
        private const val DESCRIPTION = "description"
        private const val RESOURCE_ID = "resourceId"
        private const val BACKGROUND_COLOR = "backgroundColor"
        private const val TITLE_COLOR = "titleColor"
        private const val DESCRIPTION_COLOR = "descriptionColor"
        private const val TITLE_FONT = "titleFont"
        private const val DESCRIPTION_FONT = "descriptionFont"
        private const val BACKGROUND_DRAWABLE = "backgroundDrawable"
        private const val IS_LOTTIE = "isLottie"

        /** Colours, fonts and the drawable are left as they are when 0. */
        fun newInstance(
            title: String, description: String, resourceId: Int, backgroundColor: Int,
            titleColor: Int, descriptionColor: Int, titleTypefaceFontRes: Int,
            descriptionTypefaceFontRes: Int, backgroundDrawable: Int, isLottie: Boolean
        ) = OnboardFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(DESCRIPTION, description)
                putInt(RESOURCE_ID, resourceId)
                putInt(BACKGROUND_COLOR, backgroundColor)
                putInt(TITLE_COLOR, titleColor)
                putInt(DESCRIPTION_COLOR, descriptionColor)
                putInt(TITLE_FONT, titleTypefaceFontRes)
                putInt(DESCRIPTION_FONT, descriptionTypefaceFontRes)
                putInt(BACKGROUND_DRAWABLE, backgroundDrawable)
                putBoolean(IS_LOTTIE, isLottie)
            }
        }
    }
}
