/*
 * Lets the user type a promo key and submit it to PromoPresenter, which answers through this
 * activity's PromoView methods. In onCreate the activity attaches itself with accept and then
 * calls start; onDestroy stops the presenter. The loading dialog from showLoading is kept in one
 * shared field, and each result method cancels it before showing its own dialog. A success
 * finishes with a result, a generic error leaves the form open, and an already-used key offers a
 * way to the purchase screen.
 */
package com.bridano.lorvirio.scenes.promo

import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui.base.BaseActivity
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import com.bridano.lorvirio.utils.finishWithResult
import com.bridano.lorvirio.utils.focusAndShowKeyboard
import com.google.android.material.button.MaterialButton
import app.dialog.DialogBuilder
import app.extensions.bounceScale
import app.extensions.buildClickableText
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.promo.PromoPresenter
import app.promo.PromoView

class PromoActivity : BaseActivity(), PromoView {

    private lateinit var gift: LottieAnimationView
    private lateinit var promoText: TextView
    private lateinit var validateButton: MaterialButton
    private lateinit var inputLabel: TextView
    private lateinit var inputValue: EditText
    /**
     * Set only by showLoading; while it is still null, the cancel calls in the result methods do
     * nothing.
     */
    private var dialog: AlertDialog? = null

    val presenter by inject<PromoPresenter>()

    companion object PromoLauncher : KoinComponent {

        fun createIntent() = Intent(get<Context>(), PromoActivity::class.java)
    }

    /**
     * The user can either close the screen or open the purchase screen with the source "promo"; in
     * both cases this activity finishes.
     */
    override fun showAlreadySentError() {
        dialog?.cancel()
        DialogBuilder(this, 1)
            .setTitleRes(R.string.common_dialog_title_error_generic)
            .setMessageRes(R.string.settings_promo_dialog_already_published_body)
            .setButton1(R.string.common_button_close) { finish() }
            .setButton4(R.string.settings_promo_dialog_already_published_cta) {
                startActivity(PurchaseActivity.createIntent("promo"))
                finish()
            }
            .show()
    }

    /**
     * Unlike the other results, this dialog has no action attached, so the form stays open for
     * another try.
     */
    override fun showError(message: Int) {
        dialog?.cancel()
        DialogBuilder(this)
            .setTitleRes(R.string.common_dialog_title_error_generic)
            .setMessageRes(message)
            .setButton2(R.string.common_button_ok)
            .show()

    }

    /**
     * Not cancellable, so the user waits until the presenter reports a result that replaces this
     * dialog.
     */
    override fun showLoading() {
        dialog = DialogBuilder(this)
            .setTitleRes(R.string.common_dialog_pleasewait)
            .setMessageRes(R.string.settings_promo_dialog_loading_body)
            .setLoaderVisible(true)
            .setCancelable(false)
            .show()
    }

    override fun showSuccess() {
        dialog?.cancel()
        DialogBuilder(this)
            .setTitleRes(R.string.common_button_validated)
            .setMessageRes(R.string.settings_promo_dialog_success_body)
            .setButton4(R.string.common_button_ok) {
                // Closes through finishWithResult rather than finish, unlike the close and error
                // paths.
                finishWithResult()
            }
            .show()
    }

    fun onCloseClick(view: View) = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo)
        title = ""

        gift = findViewById(R.id.activity_promo_animation)
        gift.setOnClickListener { it.bounceScale(true) }

        promoText = findViewById(R.id.activity_promo_text)
        promoText.text = buildPromoText()

        // The input is an included layout; its label is hidden, and the hint joins the placeholder
        // and the example text with a space.
        findViewById<View>(R.id.activity_promo_input).apply {
            inputLabel = findViewById(R.id.text_input_layout_label)
            inputLabel.visibility = View.GONE

            inputValue = findViewById(R.id.text_input_layout_input)
            // Caps the entry at 255 characters.
            inputValue.filters = arrayOf(InputFilter.LengthFilter(255))
            inputValue.hint = "${getString(R.string.settings_promo_key_placeholder)} ${getString(R.string.sample_example)}"
        }

        validateButton = findViewById(R.id.activity_promo_validate)
        validateButton.setOnClickListener { view ->
            view.bounceScale(true)

            Analytics.logEvent("promo_form_validate_click")

            // Trims surrounding whitespace before validation, so " ABC " is sent as "ABC".
            presenter.validate(inputValue.text.toString().trim())
        }

        // Attaches this activity as the view before starting the presenter, so any callback made
        // from start has a view to reach.
        presenter.accept(this)
        presenter.start()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.stop()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart, so the keyboard reopens when the user comes back from another
        // screen.
        focusAndShowKeyboard(inputValue)
    }

    private fun buildPromoText() = getString(R.string.settings_promo_body_paywall).buildClickableText(
        this,
        getString(R.string.settings_promo_body_paywall_link)
    )
}
