/*
 * Builds an AlertDialog around one custom inflated view that holds a title, a message, an optional
 * input field, two images, a Lottie animation, a loader container and four buttons. The
 * constructor inflates the layouts, looks up every child view and creates the AlertDialog.Builder.
 * The setters change those views or store listeners, and each returns this so calls can be
 * chained. showDialog then creates the dialog, sizes its window, wires each button to dismiss and
 * then call its stored listener, and shows it. showLoading sets a flag that keeps showDialog from
 * revealing the title, message and buttons, leaving that to the animation's end callback.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.di.AnalyticsModule
import app.extensions.playWithCallback
import app.extensions.updateVisibility
import app.extensions.showIfNotEmpty
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R

/**
 * A buttonsOrientation of 1 picks the horizontal button layout, and any other value picks the
 * default one.
 */
class DialogBuilder(context: Context, buttonsOrientation: Int = 0) {
    companion object

    /**
     * Only showLoading sets this, and nothing clears it; while it is true,
     * showIfNotEmptyUnlessLoading skips its reveal.
     */
    private var isLoading = false
    /**
     * Set only by setImage; the showLoading animation callback reads it to decide whether to bring
     * the images back.
     */
    private var hasImage = false

    private val rootView: View

    /**
     * The listeners default to no-ops, so a button without one still dismisses the dialog on
     * click.
     */
    private var button1Listener: (View) -> Unit = {}
    private var button2Listener: (View) -> Unit = {}
    private var button3Listener: (View) -> Unit = {}
    private var button4Listener: (View) -> Unit = {}
    private var inputListener: (String) -> Unit = {}

    private val titleView: TextView
    private val messageView: TextView
    private val loadingContainer: View
    private val inputField: EditText
    private val imageView:ImageView
    private val secondImageView:ImageView
    private val lottieView:LottieAnimationView

    private val button1: Button
    private val button2: Button
    private val button3: Button
    private val button4: Button

    /**
     * This is null when the context is an already finishing Activity; setItems and setCancelable
     * then do nothing, and showDialog returns null.
     */
    private val dialogBuilder: AlertDialog.Builder?

    init {
        // Inflated with no parent; the builder attaches it later through setView.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_root, null, false)
        val containerForButtons = rootView.findViewById<ViewGroup>(R.id.containerForTwoButtons)
        // With a non-null root, this inflate call attaches the button layout directly into
        // containerForButtons.
        LayoutInflater.from(context).inflate(if (buttonsOrientation == 1) R.layout.layout_twoactionbutton_horizontal else R.layout.layout_twoactionbutton, containerForButtons)


        titleView = rootView.findViewById(R.id.textviewDialogTitle)
        messageView = rootView.findViewById(R.id.textviewDialogMessage)
        loadingContainer = rootView.findViewById(R.id.loadingContainer)

        inputField = rootView.findViewById(R.id.textviewDialogInputField)
        imageView = rootView.findViewById(R.id.imageDialog)
        secondImageView = rootView.findViewById(R.id.imageDialog_one)

        lottieView = rootView.findViewById(R.id.animationDialog)

        button1 = rootView.findViewById(R.id.button1)
        button2 = rootView.findViewById(R.id.button2)
        button3 = rootView.findViewById(R.id.button3)
        button4 = rootView.findViewById(R.id.button4)

        // No builder for an activity that is already finishing
        dialogBuilder = if ((context as? Activity)?.isFinishing != true) {
            AlertDialog.Builder(context).apply { this.setView(rootView) }
        } else null
    }

    fun setMessageRes(@StringRes message: Int): DialogBuilder {
        messageView.setText(message)
        return this
    }

    fun setMessage(message: CharSequence): DialogBuilder {
        messageView.text = message
        return this
    }

    fun setButton1(@StringRes resId: Int, listener: (View) -> Unit = {}): DialogBuilder {
        button1.setText(resId)
        button1Listener = listener
        return this
    }

    /**
     * Hides both images for the length of the animation, so a later setImage call would make them
     * visible again during it. The callback makes the images visible again only when hasImage is
     * true, hides the animation and calls showIfNotEmpty on the title, message and buttons.
     */
    fun showLoading(): DialogBuilder {
        isLoading = true
        lottieView.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        secondImageView.visibility = View.GONE
        lottieView.playWithCallback {
            if (hasImage) {
                imageView.visibility = View.VISIBLE
                secondImageView.visibility = View.VISIBLE
                imageView.updateVisibility(true, true)
                secondImageView.updateVisibility(true, true)
            }
            lottieView.visibility = View.GONE
            titleView.showIfNotEmpty()
            messageView.showIfNotEmpty()
            button4.showIfNotEmpty()
               button3.showIfNotEmpty()
               button1.showIfNotEmpty()
               button2.showIfNotEmpty()
        }
        return this
    }

    fun setButton2(@StringRes resId: Int, listener: (View) -> Unit = {}): DialogBuilder {
        button2.setText(resId)
        button2Listener = listener
        return this
    }

    fun setButton2Default(@StringRes resId: Int): DialogBuilder = setButton2(resId)

    fun setButton3(@StringRes resId: Int, listener: (View) -> Unit = {}): DialogBuilder {
        button3.setText(resId)
        button3Listener = listener
        return this
    }

    fun setButton4(@StringRes resId: Int, listener: (View) -> Unit = {}): DialogBuilder {
        button4.setText(resId)
        button4Listener = listener
        return this
    }

    /**
     * Replaces button4's label, and a later setButton4 call replaces it again; on click, button4
     * runs button4Listener first and then this listener.
     */
    fun setInput(@StringRes resId: Int, listener: (String) -> Unit): DialogBuilder {
        inputField.visibility = View.VISIBLE
        button4.visibility = View.VISIBLE
        button4.setText(resId)
        inputListener = listener
        return this
    }

    /**
     * A null checkedItem becomes -1, so no row starts checked; picking a row calls the listener
     * and then dismisses the dialog.
     */
    fun setItems(items: List<CharSequence>, checkedItem: Int?, listener: (Int) -> Unit): DialogBuilder {
        dialogBuilder?.setSingleChoiceItems(items.toTypedArray(), checkedItem ?: -1) { dialog, which ->
            listener(which)
            dialog.dismiss()
        }

        return this
    }

    fun setTitleRes(@StringRes title: Int): DialogBuilder {
        titleView.setText(title)
        return this
    }

    fun setLoaderVisible(showLoader: Boolean): DialogBuilder {
        loadingContainer.visibility = if (showLoader) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Uses the default no-op dismiss listener and returns the same dialog, or null, as showDialog.
     */
    fun show() = showDialog()

    fun showDialog(listener: (DialogInterface) -> Unit = {}): AlertDialog? {

        dialogBuilder?.let {
            val dialog = it.create()

            dialog?.let { alertDialog ->
                val width = alertDialog.context.resources.getDimensionPixelSize(R.dimen.default_sheet_width)
                    .coerceAtMost(alertDialog.context.resources.displayMetrics.widthPixels)
                alertDialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_dialog)
                alertDialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

                titleView.showIfNotEmptyUnlessLoading()
                messageView.showIfNotEmptyUnlessLoading()

                button4.showIfNotEmptyUnlessLoading()
                // Dismisses before calling the listeners; the input text is read at click time,
                // not when the dialog is shown.
                button4.setOnClickListener { v ->
                    alertDialog.dismiss()
                    button4Listener(v)
                    inputListener(inputField.text.toString())
                }

                button3.showIfNotEmptyUnlessLoading()
                button3.setOnClickListener { v ->
                    alertDialog.dismiss()
                    button3Listener(v)
                }

                button1.showIfNotEmptyUnlessLoading()
                button1.setOnClickListener { v ->
                    alertDialog.dismiss()
                    button1Listener(v)
                }

                button2.showIfNotEmptyUnlessLoading()
                button2.setOnClickListener { v ->
                    alertDialog.dismiss()
                    button2Listener(v)
                }

                // A tap on the first image calls updateVisibility on both image views.
                imageView.setOnClickListener {
                    imageView.updateVisibility(isVisible = true, withAnimation = true)
                    secondImageView.updateVisibility(isVisible = true, withAnimation = true)
                }

                // The dialog's class simple name is logged once on show and once on dismiss, with
                // a different prefix each time.
                val analyticsName = alertDialog.javaClass.simpleName
                AnalyticsModule.analyticsLog.log("\uD83D\uDFE2 $analyticsName")
                alertDialog.setOnDismissListener {
                    AnalyticsModule.analyticsLog.log("\uD83D\uDD34 $analyticsName")
                    // The caller's listener runs after the dismiss log entry and receives the
                    // dialog itself.
                    listener(alertDialog)
                }
                alertDialog.show()
                return alertDialog
            }
        }

        // Reached when the builder is null or create() gave nothing to show.
        return null
    }

    /**
     * Only showDialog calls this, so the showLoading animation callback stays the one place that
     * reveals these views while loading.
     */
    private fun TextView.showIfNotEmptyUnlessLoading() {
        if (!isLoading) showIfNotEmpty()
    }

    fun decorateInput(decorator: (EditText) -> Unit): DialogBuilder {
        decorator(inputField)
        return this
    }

    fun setCancelable(cancelable: Boolean): DialogBuilder {
        dialogBuilder?.setCancelable(cancelable)
        return this
    }

    /**
     * Only the first image gets the drawable, but both image views are made visible.
     */
    fun setImage(@DrawableRes image: Int): DialogBuilder {
        hasImage = true
        imageView.setImageResource(image)

        imageView.visibility = View.VISIBLE
        secondImageView.visibility = View.VISIBLE
        return this
    }
}
