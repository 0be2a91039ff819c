/*
 * A base fragment for each magician tutorial step: it shows a grid of theme rows and sends row
 * clicks to the injected presenter. The presenter answers through the ThemeListener callbacks,
 * which open dialogs, update the adapter or start other screens. A chosen theme is stored twice,
 * by current step: in the MagicianData carried on the activity intent, and in the activity-scoped
 * MagicianViewModel. setCurrentStep must run before onViewCreated, because currentStep is lateinit
 * and read there. onCreateView wires the list and adapter; onViewCreated registers the gift
 * receiver and data observer and starts the presenter; onDestroyView undoes those three steps.
 */
package app.magician.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import app.dialog.DialogBuilder
import app.extensions.configureRecyclerView
import app.extensions.fadeIn
import app.extensions.findNavController
import app.extensions.getGiftThemeId
import app.extensions.getHeroId
import app.extensions.hideWithAnimation
import app.extensions.navigateIfAt
import app.extensions.animateClick
import app.extensions.putStringArg
import app.extensions.registerResultLauncher
import app.extensions.setSpanSizeLookup
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.MagicianType
import com.bridano.lorvirio.scenes.hero.HeroActivity
import com.bridano.lorvirio.scenes.magician.MagicianActivity
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.getMagicianData
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.putMagicianData
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.MagicianViewModel
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import androidx.navigation.NavDirections
import ui.dialogs.MagicianDialogs
import ui.dialogs.TutorialStep
import ui.touch.TouchHandler
import java.util.Locale

/**
 * Handles common nav and logic between magician steps.
 */
abstract class MagicianFragment : Fragment(), ThemeListener {

  /**
   * Resolved lazily by Koin on first use; open so a step subclass can supply its own presenter.
   */
  open val presenter: ThemeContract by inject()
  private val context: Context = get()
  private val adapter = ThemeAdapter()
  private val giftReceiver = ThemeGiftReceiver()
  /**
   * Registered when the fragment is constructed; the hero screen's result comes back through
   * onHeroResult.
   */
  private val heroLauncher = registerResultLauncher { resultCode, data -> onHeroResult(resultCode, data) }

  private lateinit var selectionViewModel: MagicianViewModel
  private lateinit var recyclerView: RecyclerView

  private lateinit var magicianData: MagicianData
  private lateinit var currentStep: TutorialStep

  /**
   * False only for the first view this instance creates; every later view gets
   * setSkipLoading(true).
   */
  private var wasStarted = false
  private var rowsObserver: RecyclerView.AdapterDataObserver? = null

  /**
   * Rows of view type 3 take two grid spans and all other rows take one, so a type-3 row at
   * position 0 fills two columns.
   */
  private fun spanSize(position: Int): Int {
    return if (adapter.getItemViewType(position) == 3) {
      2
    } else {
      1
    }
  }

  /**
   * Section rows are headers and do nothing on click.
   */
  private fun onThemeRowClicked(row: ThemeRow, point: Point) {
    when (row) {
      is ThemeRow.AddThemeRow -> presenter.onAddHeroClicked()
      is ThemeRow.ImageThemeRow -> presenter.onImageRowClicked(row, point)
      is ThemeRow.SectionThemeRow -> Unit
    }
  }

  /**
   * Writes the theme into the field for the current step, then puts the whole MagicianData back on
   * the activity intent so later step fragments read it in onCreateView.
   */
  private fun saveStepTheme(theme: ThemeRow.ImageThemeRow) {
    when (currentStep) {
      TutorialStep.STEP_1 -> magicianData.step1 = theme
      TutorialStep.STEP_2 -> magicianData.step2 = theme
      TutorialStep.STEP_3 -> magicianData.step3 = theme
    }
    activity?.intent?.apply {
      putMagicianData(magicianData)
    }
  }

  /**
   * The analytics value is the id for default themes and the trimmed, Locale.ROOT-lowercased name
   * for custom heroes, so " Rex " logs as "rex"; then the transition plays, the intent data is
   * saved and the view model is updated.
   */
  override fun onThemeClicked(theme: ThemeRow.ImageThemeRow, point: Point) {
    val value = when (theme) {
      is ThemeRow.ImageThemeRow.DefaultThemeRow -> theme.id
      is ThemeRow.ImageThemeRow.CustomHeroThemeRow -> theme.name.lowercase(Locale.ROOT).trim()
    }
    Analytics.logEvent("magician_selected_theme", Bundle().putStringArg("value", value))
    playTransition(point)
    saveStepTheme(theme)
    when (currentStep) {
      TutorialStep.STEP_1 -> selectionViewModel.step1Data.setValue(theme)
      TutorialStep.STEP_2 -> selectionViewModel.step2Data.setValue(theme)
      TutorialStep.STEP_3 -> selectionViewModel.step3Data.setValue(theme)
    }
  }

  /**
   * The cast throws if the fragment is not attached to a MagicianActivity.
   */
  private fun playTransition(point: Point) {
    (activity as MagicianActivity).playTransition(this, point, currentStep)
  }

  /**
   * Must be called before onViewCreated, which passes the step to the presenter.
   */
  fun setCurrentStep(step: TutorialStep) {
    currentStep = step
  }

  override fun showGiftedTheme(row: ThemeRow.ImageThemeRow.DefaultThemeRow) {
    val context = activity ?: return

    // The confirm button marks the row as gifted through onThemeUnlockConfirmed.
    DialogBuilder(context)
      .setTitleRes(row.title)
      .setImage(row.drawableId)
      .showLoading()
      .setMessage(context.getString(R.string.choose_template_confirm_text))
      .setButton4(R.string.choose_template_confirm_button) { onThemeUnlockConfirmed(row, it) }
      .show()
  }

  override fun showLockedTheme(theme: ThemeRow.ImageThemeRow.DefaultThemeRow) {
    val activity = activity ?: return
    // Step 1 maps to HERO, step 2 to LOCATION and step 3 to OBJECT; the same type goes into the
    // event and the dialog.
    val type = when (currentStep) {
      TutorialStep.STEP_1 -> MagicianType.HERO
      TutorialStep.STEP_2 -> MagicianType.LOCATION
      TutorialStep.STEP_3 -> MagicianType.OBJECT
    }

    Analytics.logEvent(
      "magician_locked_theme_click",
      Bundle().putStringArg("value", theme.id).putStringArg("type", type.name.lowercase(Locale.ROOT))
    )

    MagicianDialogs.showMagicianDialog(activity, theme.title, theme.drawableId, type)
  }

  override fun onThemesLoaded(themes: List<ThemeRow>) {
    adapter.setRows(themes)
  }

  override fun showTooManyHeroes() {
    Analytics.logEvent("magician_too_many_heroes_error", Bundle().putStringArg("value", "free"))
    // The event is logged even when the fragment is detached; only the dialog is skipped.
    val activity = activity ?: return
    DialogBuilder(activity, 1)
      .setTitleRes(R.string.choose_template_too_many_heroes_title)
      .setMessage(activity.getString(R.string.choose_template_too_many_heroes_text, 1))
      .setButton1(R.string.dialog_button_close) { onTooManyHeroesClose(it) }
      .setButton4(R.string.choose_template_too_many_heroes_purchase_button) { onTooManyHeroesPurchase(activity, it) }
      .show()
  }

  private fun onTooManyHeroesClose(view: View) {
    Analytics.logEvent("magician_too_many_heroes_popup_buttons", Bundle().putStringArg("value", "close"))
  }

  /**
   * Starts the purchase screen and then finishes the magician activity.
   */
  private fun onTooManyHeroesPurchase(activity: FragmentActivity, view: View) {
    Analytics.logEvent("magician_too_many_heroes_popup_buttons", Bundle().putStringArg("value", "purchase"))
    activity.startActivity(PurchaseActivity.createIntent("magician_custom_hero"))
    activity.finish()
  }

  override fun showTitle(@StringRes title: Int) {
    activity?.setTitle(title)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_magician, container, false)

    // Falls back to an empty MagicianData when there is no activity or the intent carries none.
    magicianData = activity?.intent?.let { it.getMagicianData() } ?: MagicianData()

    // Scoped to the activity, so every step fragment shares one view model; throws when the
    // fragment is detached.
    selectionViewModel = activity?.run {
      ViewModelProvider(this).get(MagicianViewModel::class.java)
    } ?: error("Cannot retrieve view model of type ${MagicianViewModel::class.java.simpleName}")

    recyclerView = view.findViewById(R.id.rv_theme_list)

    recyclerView.configureRecyclerView(hasFixedSize = true)

    (recyclerView.layoutManager as GridLayoutManager).setSpanSizeLookup {
      spanSize(it)
    }

    adapter.setOnRowClickListener { row, point ->
      onThemeRowClicked(row, point)
    }

    // Only custom hero rows react to a long click.
    adapter.setOnRowLongClickListener { item, deleteView, pos ->
      onThemeRowLongClick(item, deleteView, pos)
    }

    // This listener deletes custom hero rows through the presenter; other row types are ignored.
    adapter.setHeroClickListener {
      onCustomHeroRowClicked(it)
    }

    recyclerView.adapter = adapter

    return view
  }

  private fun onThemeRowLongClick(item: ThemeRow, deleteView: View, pos: Int) {
    if (item is ThemeRow.ImageThemeRow.CustomHeroThemeRow) {
      showDeleteAnimation(deleteView)
    }
  }

  /**
   * Fades in and plays the delete view when it is a Lottie view, then has the activity route
   * touches to DeleteTouchListener.
   */
  private fun showDeleteAnimation(deleteView: View) {
    (deleteView as? LottieAnimationView)?.apply {
      fadeIn()
      playAnimation()
    }
    (activity as MagicianActivity).addTouchListener(deleteView, DeleteTouchListener())
  }

  /**
   * A touch on the view hides it and stops its animation.
   */
  class DeleteTouchListener : TouchHandler.TouchListener {
    override fun onTouch(view: View, event: MotionEvent) {
      (view as? LottieAnimationView)?.apply {
        hideWithAnimation()
        cancelAnimation()
      }
    }
  }

  private fun onCustomHeroRowClicked(row: ThemeRow) {
    if (row is ThemeRow.ImageThemeRow.CustomHeroThemeRow) {
      presenter.onDeleteHeroClick(row)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Undoes onViewCreated: stops the presenter, then unregisters the receiver that was registered
    // on the same injected context.
    presenter.stop()
    context.unregisterReceiver(giftReceiver)
    // The adapter outlives the view: the observer goes with the view that registered it.
    rowsObserver?.let(adapter::unregisterAdapterDataObserver)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
    context.registerReceiver(
      giftReceiver,
      IntentFilter("com.bridano.lorvirio.ACTION_THEME_GIFTED"),
      Context.RECEIVER_NOT_EXPORTED
    )
    presenter.accept(this)
    // The presenter gets the step and the skip flag before start, which is where it reads them.
    presenter.setCurrentStep(currentStep)
    presenter.setSkipLoading(wasStarted)
    presenter.start()

    wasStarted = true

    // Runs on whole-list changes such as setRows. When there are rows but none is a custom hero,
    // it pulses the add row after the next layout pass.
    rowsObserver = object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() {
        super.onChanged()
        if (adapter.itemCount > 0) {
          val customHeroIndex = adapter.rows.indexOfFirst { it is ThemeRow.ImageThemeRow.CustomHeroThemeRow }

          // No custom hero yet: highlight the add row
          if (customHeroIndex == -1) {
            val addButtonIndex = adapter.rows.indexOfFirst { it is ThemeRow.AddThemeRow }
            recyclerView.post {
              pulseRow(addButtonIndex)
            }
          }
        }
      }
    }.also(adapter::registerAdapterDataObserver)
  }

  /**
   * Uses the index among the views the RecyclerView currently has attached; getChildAt returns
   * null when the index is out of range, including -1, and then nothing pulses.
   */
  private fun pulseRow(index: Int) {
    recyclerView.getChildAt(index)?.animateClick(true)
  }

  override fun openHeroScreen() {
    Analytics.logEvent("magician_custom_hero_add_click")
    heroLauncher.launch(HeroActivity.createIntent())
  }

  override fun showTooManyPremiumHeroes() {
    Analytics.logEvent("magician_too_many_heroes_error", Bundle().putStringArg("value", "premium"))
    activity?.let { activity ->
      DialogBuilder(activity, 1)
        .setTitleRes(R.string.choose_template_too_many_heroes_title)
        .setMessage(
          activity.getString(
            R.string.choose_template_too_many_premium_heroes_text,
            11
          )
        )
        .setButton4(R.string.choose_template_too_many_premium_heroes_button) { onPremiumPopupOk(it) }
        .show()
    }
  }

  /**
   * Finds the row by id, scrolls to it, flags it as gifted and replaces it in the adapter.
   */
  private fun onThemeUnlockConfirmed(theme: ThemeRow.ImageThemeRow.DefaultThemeRow, view: View) {
    val oldPos = adapter.indexOfDefaultRow(theme.id)
    recyclerView.smoothScrollToPosition(oldPos)
    theme.gift = true
    adapter.updateDefaultRow(oldPos, theme)
  }

  private fun onPremiumPopupOk(view: View) {
    Analytics.logEvent("magician_too_many_heroes_popup_buttons", Bundle().putStringArg("value", "ok"))
  }

  abstract fun navigateToNext()

  /**
   * Inner so it can reach the presenter; broadcasts without a gifted theme id are ignored.
   */
  private inner class ThemeGiftReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val id = intent.getGiftThemeId() ?: return
      presenter.onThemeGifted(id)
    }
  }

  /**
   * navigateIfAt receives the expected current destination id together with the direction.
   */
  protected fun navigate(from: Int, direction: NavDirections) {
    findNavController()?.navigateIfAt(from, direction)
  }

  override fun onHeroDeleted(row: ThemeRow.ImageThemeRow.CustomHeroThemeRow) {
    adapter.removeHeroRow(row)
  }

  /**
   * Only an OK result whose data holds a hero id makes the presenter reload with that hero.
   */
  private fun onHeroResult(resultCode: Int, data: Intent?) {
    if (resultCode == Activity.RESULT_OK && data != null) {
      data.getHeroId()?.let {
        presenter.refreshData(it)
      }
    }
  }
}
