/*
 * Shows a subscription purchase screen whose offers come from a presenter. onCreate wires the
 * layout views and then hands the activity to the presenter, which calls back through the
 * PurchaseView methods to show the monthly, semester and yearly plans. The chosen plan lives in
 * selectedOffer and in the select state of the three SubscriptionButton views, and
 * onSubscribeClick sends that offer's token to BillingManager. Billing outcomes return through
 * BillingCallback, which moves to the UI thread to hide the loader, show error dialogs, pass
 * loaded offers to the presenter or finish with a result.
 */
package com.bridano.lorvirio.scenes.purchase

import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import app.ui.base.BaseActivity
import billing.BillingManager
import com.android.billingclient.api.ProductDetails
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.utils.finishWithResult
import com.bridano.lorvirio.views.purchase.SubscriptionButton
import app.dialog.DialogBuilder
import app.extensions.applyBoldColor
import app.extensions.applyInsetMargins
import app.extensions.getOrigin
import app.extensions.getPurchaseMessage
import app.extensions.animateClick
import app.extensions.putOrigin
import app.extensions.putPurchaseMessage
import app.extensions.putStringArg
import app.purchase.offer.PurchaseOffer
import app.purchase.PurchasePresenting
import app.purchase.PurchaseView
import org.koin.android.ext.android.getKoin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Activity that presents the subscription plans to choose from.
 */
class PurchaseActivity : BaseActivity(), PurchaseView {
  /**
   * Implementing KoinComponent lets get() resolve a Context from the Koin container without an
   * activity instance, so a Context must be registered there before createIntent is called.
   */
  companion object Launcher : KoinComponent {
    /**
     * Create the intent used to launch this activity
     *
     * @param origin the origin from where the launching occurred
     * @param messageInfo when provided shows a dialog with the message
     * right after the activity rendering.
     */
    fun createIntent(origin: String, messageInfo: MessageInfo? = null): Intent {
      val context: Context = get()
      val intent = Intent(context, PurchaseActivity::class.java)
      // onCreate reads these extras back through getOrigin and getPurchaseMessage.
      return intent.putOrigin(origin).putPurchaseMessage(messageInfo)
    }
  }

  /**
   * The presenter is resolved from Koin on first access, which is presenter.accept in onCreate,
   * and the same instance is reused for the rest of the activity's life.
   */
  val presenter: PurchasePresenting by lazy {
    getKoin().get<PurchasePresenting>()
  }
  private val billingManager: BillingManager by lazy {
    getKoin().get<BillingManager>()
  }

  /**
   * These views are assigned in onCreate before the presenter starts; any presenter callback that
   * arrived earlier would throw UninitializedPropertyAccessException.
   */
  private lateinit var loader: ProgressBar
  private lateinit var description: TextView
  private lateinit var restoreButton: AppCompatTextView
  private lateinit var purchaseMonthlyButton: SubscriptionButton
  private lateinit var purchaseSemesterButton: SubscriptionButton
  private lateinit var purchaseYearlyButton: SubscriptionButton
  private lateinit var promoText: TextView
  private lateinit var subscribeButton: AppCompatButton
  private lateinit var legalText: TextView

  /**
   * The offer currently selected
   */
  private var selectedOffer: PurchaseOffer? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.purchase_activity)
    title = ""

    findViewById<ViewGroup>(R.id.purchase_root).applyInsetMargins(vertical = true)
    loader = findViewById(R.id.purchase_loader)
    findViewById<View>(R.id.back_button).setOnClickListener { onBackClick(it) }
    // The screen display is logged with the origin taken from the launch intent.
    Analytics.DEFAULT.logEvent(
      "purchase_restore_display_screen", Bundle()
        .putStringArg("origin", intent.getOrigin())
    )
    description = findViewById(R.id.purchase_header_description)
    description.text = buildDescription()
    purchaseMonthlyButton = findViewById(R.id.add_premium_fragment_monthly)
    purchaseSemesterButton = findViewById(R.id.add_premium_fragment_sixmonth)
    purchaseYearlyButton = findViewById(R.id.add_premium_fragment_yearly)
    restoreButton = findViewById(R.id.add_premium_fragment_restore_button)
    restoreButton.setOnClickListener { onRestoreClick(it) }

    promoText = findViewById(R.id.purchase_promo_text)
    subscribeButton = findViewById(R.id.purchase_subscribe_button)
    subscribeButton.setOnClickListener { onSubscribeClick(it) }

    legalText = findViewById(R.id.purchase_legal_text)

    // A MessageInfo is present only when the caller passed one to createIntent; its title and
    // message are string resource ids.
    intent.getPurchaseMessage()?.apply {
      DialogBuilder(this@PurchaseActivity, 1)
        .setTitleRes(title)
        .setMessageRes(message)
        .setButton1(R.string.label_close)
        .show()
    }

    // accept and start run last, so every view field is already set when the presenter begins
    // calling the show*Offer methods.
    presenter.accept(this)
    presenter.start()
  }

  /**
   * Enables the monthly subscription button for the chosen product
   */
  @UiThread
  private fun selectMonthlyOffer(offer: PurchaseOffer, @Suppress("UNUSED_PARAMETER") view: View) {
    // Each select handler selects its own button and deselects the other two, so only one plan
    // appears chosen at a time.
    selectedOffer = offer
    purchaseMonthlyButton.select()
    purchaseSemesterButton.deselect()
    purchaseYearlyButton.deselect()
    subscribeButton.setText(R.string.purchase_subscribe_now)
    promoText.text = offer.buildPromoText()
    legalText.text = offer.buildLegalText()
  }

  /**
   * Enables the yearly subscription button for the chosen product
   */
  @UiThread
  private fun selectYearlyOffer(offer: PurchaseOffer, @Suppress("UNUSED_PARAMETER") view: View) {
    selectedOffer = offer
    purchaseYearlyButton.select()
    purchaseMonthlyButton.deselect()
    purchaseSemesterButton.deselect()
    subscribeButton.setText(R.string.purchase_subscribe_now)
    promoText.text = offer.buildPromoText()
    legalText.text = offer.buildLegalText()
  }

  /**
   * Builds the promo text according to the selected offer and the
   * current language
   */
  private fun PurchaseOffer.buildPromoText(): SpannableStringBuilder {
    // The first part embeds the offer's price in a period-specific string; for NONE it is empty.
    val highPart = when (period()) {
      SubscriptionPeriod.NONE -> ""
      SubscriptionPeriod.MONTHLY -> getString(R.string.purchase_promo_text_1, price())
      SubscriptionPeriod.SEMESTER -> getString(R.string.purchase_promo_text_2, price())
      SubscriptionPeriod.YEARLY -> getString(R.string.purchase_promo_text_3, price())
    }
    // The period string is looked up for the same period, and applyBoldColor styles it where it
    // occurs inside highPart.
    val lowPart = when (period()) {
      SubscriptionPeriod.NONE -> R.string.purchase_nothing_to_proc
      SubscriptionPeriod.MONTHLY -> R.string.purchase_promo_period_1
      SubscriptionPeriod.SEMESTER -> R.string.purchase_promo_period_2
      SubscriptionPeriod.YEARLY -> R.string.purchase_promo_period_3
    }.let { getString(it) }

    // The period part is coloured where the price text contains it; for NONE the text is empty.
    return highPart.applyBoldColor(context = this@PurchaseActivity, boldPart = lowPart)
  }

  /**
   * Build the description text. This is composed using multiple layers
   * where the second is displayed with its own absolute size.
   */
  private fun buildDescription(): CharSequence {
    // getDimension returns pixels and toInt truncates, for example 16.8 becomes 16; the int
    // AbsoluteSizeSpan constructor reads the value as pixels.
    val largerSize = resources.getDimension(R.dimen.size_16).toInt()
    val part1String = getString(R.string.purchase_header_description_part1).applyBoldColor(
      context = this,
      boldPart = getString(R.string.app_name)
    )
    val part2String = SpannableStringBuilder(getString(R.string.purchase_header_description_part2))
    // The span covers all of part2, and because it is exclusive at both ends the newline appended
    // after it keeps the normal size.
    part2String.setSpan(
      AbsoluteSizeSpan(largerSize), 0,
      part2String.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    val part3String = getString(R.string.purchase_header_description_part3).applyBoldColor(
      context = this,
      boldPart = getString(R.string.common_pro)
    )

    // Each part is followed by a newline, so the result has three lines and ends with a trailing
    // newline.
    val result = SpannableStringBuilder()
    result.append(part1String).append('\n')
    result.append(part2String).append('\n')
    result.append(part3String).append('\n')

    return result
  }

  /**
   * Builds the legal text at the bottom of the screen.
   */
  @UiThread
  private fun PurchaseOffer.buildLegalText(): String {
    val fullText = StringBuilder()
    // A SEMESTER offer gets an extra warning line before the general one, giving two lines; every
    // other period gives only the general warning.
    if (period() == SubscriptionPeriod.SEMESTER) {
      fullText.append(getString(R.string.purchase_legal_warning_2_months))
      fullText.append('\n')
    }
    fullText.append(getString(R.string.purchase_legal_warning))
    return fullText.toString()
  }

  /**
   * Releases the billing manager and stops the presenter after the superclass has handled
   * destruction.
   */
  override fun onDestroy() {
    super.onDestroy()
    billingManager.release()
    presenter.stop()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // The toolbar home button closes the screen without setting a result.
      android.R.id.home -> {
        finish()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * Showing an offer binds its title, price and discount and makes the button clickable, but it
   * does not change the current selection.
   */
  override fun showMonthlyOffer(offer: PurchaseOffer) {
    purchaseMonthlyButton.visibility = VISIBLE
    purchaseMonthlyButton.bindPlan(R.string.purchase_button_title_1, offer.price(), offer.discountText())
    purchaseMonthlyButton.setOnClickListener { selectMonthlyOffer(offer, it) }
  }

  /**
   * The semester offer becomes the default selection as soon as it is shown. The other buttons are
   * not deselected here, and the subscribe label keeps its layout text until a plan button is
   * clicked.
   */
  override fun showSemesterOffer(offer: PurchaseOffer) {
    selectedOffer = offer
    purchaseSemesterButton.select()
    promoText.text = offer.buildPromoText()
    legalText.text = offer.buildLegalText()
    purchaseSemesterButton.visibility = VISIBLE
    purchaseSemesterButton.bindPlan(R.string.purchase_button_title_2, offer.price(), offer.discountText())
    purchaseSemesterButton.setOnClickListener { selectSemesterOffer(offer, it) }
  }

  override fun showYearlyOffer(offer: PurchaseOffer) {
    purchaseYearlyButton.visibility = VISIBLE
    purchaseYearlyButton.bindPlan(R.string.purchase_button_title_3, offer.price(), offer.discountText())
    purchaseYearlyButton.setOnClickListener { selectYearlyOffer(offer, it) }
  }

  /**
   * When the presenter has no offers, the product is queried directly, and the results reach the
   * presenter through BillingCallback.onOffersLoaded.
   */
  override fun onNoOffers() {
    billingManager.queryProduct(this, "com.bridano.lorvirio.premium", BillingCallback())
  }

  /**
   * Enables the six months subscription button for the chosen product
   */
  @UiThread
  private fun selectSemesterOffer(offer: PurchaseOffer, @Suppress("UNUSED_PARAMETER") view: View) {
    selectedOffer = offer
    purchaseSemesterButton.select()
    purchaseMonthlyButton.deselect()
    purchaseYearlyButton.deselect()
    // The semester plan uses a different subscribe label from the monthly and yearly plans.
    subscribeButton.setText(R.string.purchase_subscribe_operation)
    promoText.text = offer.buildPromoText()
    legalText.text = offer.buildLegalText()
  }

  /**
   * Closes the screen
   */
  fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
    // Closes the screen without setting a result.
    finish()
  }

  /**
   * Gives feedback when the back button is clicked
   */
  @UiThread
  private fun onBackClick(view: View) {
    // The back control only animates and vibrates; it does not close the screen.
    view.animateClick(vibrate = true)
  }

  /**
   * Start the restore purchase flow
   */
  @UiThread
  private fun onRestoreClick(view: View) {
    view.animateClick(vibrate = true)
    Analytics.DEFAULT.logEvent("purchase_restore_button_click")
    // The loader stays visible until one of the BillingCallback methods hides it.
    loader.visibility = VISIBLE
    billingManager.restorePurchases(this, BillingCallback())
  }

  /**
   * Starts the purchase flow for the selected offer
   */
  @UiThread
  private fun onSubscribeClick(view: View) {
    view.animateClick(vibrate = true)
    // The field is copied to a local so it can be null-checked. With no selection the click does
    // nothing and no loader is shown.
    val offer = selectedOffer
    if (null == offer) {
      return
    }
    loader.visibility = VISIBLE
    // The event name is the offer's type, so each plan is logged under its own event.
    Analytics.DEFAULT.logEvent(offer.type())
    // The product id is fixed; only the offer token differs, and it picks which plan is bought.
    billingManager.purchase(
      activity = this,
      productId = "com.bridano.lorvirio.premium",
      variantId = offer.offerToken(),
      callback = BillingCallback()
    )
  }


  /**
   * Listens to the billing operation
   */
  private inner class BillingCallback : BillingManager.Callback {

    override fun onCancelled() {
      // UI work is wrapped in runOnUiThread so views change on the main thread whichever thread
      // calls the callback.
      runOnUiThread {
        loader.visibility = GONE
      }
    }

    override fun onRestoreFailed() {
      runOnUiThread {
        loader.visibility = GONE
        DialogBuilder(this@PurchaseActivity)
          .setTitleRes(R.string.label_error)
          .setMessageRes(R.string.purchase_error_no_active_purchases_restore)
          .setButton1(R.string.label_close)
          .show()

      }
    }

    override fun onFinished() {
      runOnUiThread {
        loader.visibility = GONE
      }
    }

    override fun onError(errorString: String) {
      // The error is logged through the presenter before switching threads, and it is logged even
      // when no dialog can be shown.
      presenter.logError(errorString)
      runOnUiThread {
        loader.visibility = GONE
        // The dialog is skipped while the activity is finishing or destroyed, but the loader is
        // still hidden.
        if (!isFinishing && !isDestroyed) {
          // The message puts the support text first, then a blank line, then the raw billing
          // error.
          val errorStringWithPrefix = "${getString(R.string.error_with_support)}\n\n$errorString"
          DialogBuilder(this@PurchaseActivity)
            .setTitleRes(R.string.label_error)
            .setMessage(errorStringWithPrefix)
            .setButton1(R.string.label_close)
            .show()
        }
      }
    }

    override fun onOffersLoaded(result: List<ProductDetails.SubscriptionOfferDetails>) {
      runOnUiThread {
        // Offers reach the presenter on the main thread, and the loader is hidden after the
        // presenter has handled them.
        presenter.showOffers(result)
        loader.visibility = GONE
      }
    }

    override fun onPurchaseCompleted() {
      // The presenter is told about the purchase first; then, on the UI thread, the event is
      // logged and the activity finishes with a result.
      presenter.onPurchaseCompleted()
      runOnUiThread {
        loader.visibility = GONE
        Analytics.DEFAULT.logEvent(
          "purchase_finalized", Bundle()
            .putStringArg("origin", intent.getOrigin())
        )
        finishWithResult()
      }
    }
  }

  /**
   * Information about the starting message
   */
  data class MessageInfo(
    @StringRes val message: Int,
    @StringRes val title: Int = R.string.purchase_premium_title
  ) : Parcelable {
    /**
     * The message is written before the title; createFromParcel reads them in the same order into
     * the constructor's (message, title) positions, so the two must stay aligned.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeInt(message)
      dest.writeInt(title)
    }

    /**
     * Returns 0 because the parcel holds only two ints and no file descriptors.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MessageInfo>{
      override fun createFromParcel(parcel: Parcel): MessageInfo {
        return  MessageInfo(
          parcel.readInt(),
          parcel.readInt()
        )
      }

      /**
       * Returns an array of the requested size with every element null, as Parcelable.Creator
       * requires.
       */
      override fun newArray(size: Int): Array<MessageInfo?> {
        return arrayOfNulls(size)
      }
    }
  }
}
