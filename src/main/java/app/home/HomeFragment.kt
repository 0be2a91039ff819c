/*
 * Shows the home screen: a list of book categories, a magician header with build and surprise
 * buttons, a banner offering newly synced books, and premium and seasonal decorations. The
 * fragment is the HomeView of an injected HomePresenter. View clicks go to the presenter, and the
 * presenter calls back the show, hide and open methods here to change views or start other
 * activities. Two broadcasts (book duration changed, premium changed) and BookSyncManager
 * callbacks also feed the presenter, with sync results posted to the UI thread. Receivers, sync
 * callback and presenter are started in onViewCreated and released in onDestroyView, and the
 * lateinit view fields are set only in onViewCreated.
 */
package app.home

import app.analytics.Analytics
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.SpringAnimationConfig
import app.ui.base.BaseActivity
import app.books.BookListAdapter
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.scenes.book.BookActivity
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow
import com.bridano.lorvirio.scenes.magician.MagicianActivity
import com.bridano.lorvirio.scenes.magician.surprise.MagicianSurpriseLoadingActivity
import com.bridano.lorvirio.scenes.onboarding.OnboardingActivity
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import com.bridano.lorvirio.scenes.settings.SettingsActivity
import com.bridano.lorvirio.utils.askAppReview
import com.google.android.material.button.MaterialButton
import app.dialog.DialogBuilder
import app.extensions.animateClick
import app.extensions.fadeIn
import app.extensions.getBookId
import app.extensions.putStringArg
import app.extensions.registerResultLauncher
import app.extensions.scaleOut
import app.extensions.setVisibleWithSpring
import app.extensions.updateVisibility
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import ui.snackbar.CustomSnackbar
import app.book.sync.BookSyncManager
import ui.touch.TouchHandler

class HomeFragment : Fragment(), HomeView {

    /**
     * Resolved lazily by Koin on first access, so the presenter is looked up no earlier than the
     * first listener, callback or lifecycle call that uses it.
     */
    val presenter: HomePresenter by inject()

    /**
     * Resolved eagerly with Koin get() when the fragment is constructed; both receivers are
     * registered on this context rather than on the activity.
     */
    private val appContext: Context = get()
    /**
     * Outer adapter with one row per category; each category view holder has its own
     * booksRecyclerView backed by a BookListAdapter, which addOrUpdateBook and onBookDeleted edit
     * directly.
     */
    private val booksAdapter = BookCategoryAdapter()
    /**
     * Created once per fragment instance and reused if the view is recreated, since they are
     * registered in each onViewCreated and unregistered in each onDestroyView.
     */
    private val bookDurationReceiver = BookDurationReceiver()
    private val premiumReceiver = PremiumChangeReceiver()

    private lateinit var premiumIcon: AppCompatImageView
    private lateinit var premiumIconLottieExplosion: LottieAnimationView
    private lateinit var christmasGarland: LottieAnimationView

    /**
     * The sync callback is added in onViewCreated and removed in onDestroyView, so finished syncs
     * reach the presenter only while a view exists.
     */
    private val syncManager: BookSyncManager = get()
    private val syncCallback = SyncCallback()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sync callback and presenter are stopped first, mirroring the order in which they were
        // started in onViewCreated.
        syncManager.removeCallback(syncCallback)
        presenter.stop()
        // Pairs with the registers in onViewCreated; the receivers would keep this fragment alive.
        appContext.unregisterReceiver(bookDurationReceiver)
        appContext.unregisterReceiver(premiumReceiver)
    }

    override fun onResume() {
        super.onResume()
        // On every resume the presenter decides whether to ask for an app review.
        presenter.onResume()
    }

    /**
     * Views and listeners are bound first, then receivers and the sync callback are registered,
     * and only then is the presenter attached and started, so presenter callbacks find the
     * lateinit views already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.layoutManager = layoutManager
        // PREVENT_WHEN_EMPTY holds back restoring the saved scroll position until the adapter has
        // items, i.e. until the first setCategories after recreation.
        booksAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
        booksAdapter.setContext(requireActivity())
        // Every click reaches the presenter; the analytics event is logged only when the row has a
        // title, with the book id and the category's raw value as strings.
        booksAdapter.setOnRowClick { bookData ->
            presenter.onBookSelected(bookData)
            if (bookData.title != null) {
                Analytics.DEFAULT.logEvent(
                    "home_book_click",
                    Bundle()
                        .putStringArg("value", bookData.id)
                        .putStringArg("type", bookData.category.rawValue.toString())
                )
            }
        }
        // Only MINE books react to a long press, and only if the passed view is a
        // LottieAnimationView does it get animated.
        booksAdapter.setOnRowLongClick { bookData, view ->
            if (bookData.category == BookCategory.MINE) {
                showDeleteAnimation(view)
            }
        }
        // The row action removes a book only when it belongs to MINE; rows of other categories
        // ignore it.
        booksAdapter.setOnRowAction { book ->
            if (book.category == BookCategory.MINE) {
                presenter.removeBook(book)
            }
        }
        recyclerView.adapter = booksAdapter
        emptyPlaceHolder = view.findViewById(R.id.empty_placeholder)
        progressView = view.findViewById(R.id.progress_bar)
        newBooksIndicatorView = view.findViewById(R.id.topView)
        // Banner revealed by showNewBooksIndicator: retry reloads through the presenter and hides
        // it, cancel only hides it; each logs its own event.
        with(newBooksIndicatorView) {
            with(findViewById<AppCompatButton>(R.id.retry_button)) {
                setOnClickListener {
                    presenter.onRetry()
                    Analytics.DEFAULT.logEvent("home_new_books_update_click")
                    hideNewBooksIndicator()
                }
            }
            with(findViewById<AppCompatButton>(R.id.cancel_button)) {
                setOnClickListener {
                    Analytics.DEFAULT.logEvent("home_new_books_later_click")
                    hideNewBooksIndicator()
                }
            }
            with(findViewById<TextView>(R.id.message)) {
                setText(R.string.home_books_available_message)
            }
        }
        // Both header buttons vibrate on click; build goes to presenter.onMagicianClicked and
        // surprise to presenter.onSurpriseClicked.
        magicianHeaderView = view.findViewById(R.id.magicianHeader)
        with(magicianHeaderView) {
            with(findViewById<CardView>(R.id.magician_header_button)) {
                setOnClickListener {
                    Analytics.DEFAULT.logEvent("home_magician_build_click")
                    animateClick(vibrate = true)
                    presenter.onMagicianClicked()
                }
            }
            with(findViewById<CardView>(R.id.magician_header_surprise_button)) {
                // Kept in a field so showSurpriseButton can reveal it later.
                magicianHeaderSurpriseButton = this
                setOnClickListener {
                    Analytics.DEFAULT.logEvent("home_magician_surprise_click")
                    animateClick(vibrate = true)
                    presenter.onSurpriseClicked()
                }
            }
        }
        // Settings is opened directly, without the presenter.
        view.findViewById<MaterialButton>(R.id.home_settings_button).setOnClickListener {
            it.animateClick(vibrate = true)
            Analytics.DEFAULT.logEvent("home_settings_click")
            startActivity(SettingsActivity.createIntent())
        }
        premiumIcon = view.findViewById(R.id.premium_icon)
        premiumIconLottieExplosion = view.findViewById(R.id.premium_icon_lottie_explosion)
        christmasGarland = view.findViewById(R.id.christmas_garland)
        // Both receivers are not exported and listen for the app's own actions: one reloads a
        // single book, the other refreshes premium state.
        appContext.registerReceiver(
            bookDurationReceiver,
            IntentFilter("com.bridano.lorvirio.ACTION_BOOK_DURATION_CHANGED"), Context.RECEIVER_NOT_EXPORTED
        )
        appContext.registerReceiver(
            premiumReceiver,
            IntentFilter("com.bridano.lorvirio.ACTION_PREMIUM_VERSION_CHANGED"), Context.RECEIVER_NOT_EXPORTED
        )
        syncManager.addCallback(syncCallback)
        // accept gives the presenter this view before start, so the presenter has a target for its
        // first calls.
        presenter.accept(this)
        presenter.start()
    }

    /**
     * Reloads only the book whose id the broadcast carries, read with the getBookId extension.
     */
    private inner class BookDurationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.loadBook(intent.getBookId())
        }
    }

    /**
     * Same steps as a successful purchase in purchaseLauncher: the presenter refreshes premium
     * state and, when hosted in HomeActivity, all tabs are reset.
     */
    private inner class PremiumChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.onPremiumChanged()
            (activity as? HomeActivity)?.resetAllTabs()
        }
    }

    /**
     * Each handler posts to the activity's UI thread and does nothing while the fragment is
     * detached and activity is null.
     */
    private inner class SyncCallback : BookSyncManager.SyncCallback() {

        override fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean) {
            // The first sync and syncs with no new books are ignored; only a later sync that
            // brought new books shows the new-books banner.
            if (!wasFirstSync && gotNewBooks) {
                activity?.run {
                    runOnUiThread {
                        presenter.onNewBooksAvailable()
                    }
                }
            }
        }

        /**
         * Every sync error, first sync or not, is passed to presenter.handleError.
         */
        override fun onSyncError(error: Throwable) {
            activity?.run {
                runOnUiThread {
                    presenter.handleError(error)
                }
            }
        }
    }

    /**
     * Fades in and plays the Lottie overlay, then asks HomeActivity to route touches on this view
     * to LottieTouchListener, which scales it out and stops the animation.
     */
    private fun showDeleteAnimation(view: View) {
        (view as? LottieAnimationView)?.run {
            fadeIn()
            playAnimation()
        }
        (activity as? HomeActivity)?.addTouchListener(view, LottieTouchListener())
    }

    /**
     * Collapses the banner vertically from scale 1 to 0 without bounce, the reverse of the bouncy
     * 0.8 to 1 spring in showNewBooksIndicator.
     */
    private fun hideNewBooksIndicator() {
        newBooksIndicatorView.setVisibleWithSpring(
            false,
            SpringAnimationConfig(
                DynamicAnimation.SCALE_Y,
                startValue = 1f,
                finalValue = 0f,
                stiffness = SpringForce.STIFFNESS_MEDIUM,
                dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
            )
        )
    }

    /**
     * Assigned in onViewCreated; any HomeView method that touches them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressView: ProgressBar

    private lateinit var emptyPlaceHolder: View
    private lateinit var newBooksIndicatorView: ViewGroup
    private lateinit var magicianHeaderView: ViewGroup
    private lateinit var magicianHeaderSurpriseButton: CardView

    override fun hidePremiumIcon() {
        // Hides the premium icon and its explosion.
        premiumIcon.isVisible = false
        premiumIconLottieExplosion.isVisible = false
    }

    override fun showSurpriseButton() {
        magicianHeaderSurpriseButton.isVisible = true
    }

    /**
     * List state: header and list visible, placeholder and spinner hidden, then the adapter's
     * categories are replaced.
     */
    override fun showCategories(books: List<BookCategoryData>) {
        magicianHeaderView.isVisible = true
        emptyPlaceHolder.isVisible = false
        progressView.isVisible = false
        recyclerView.isVisible = true
        booksAdapter.setCategories(books)
    }

    /**
     * Shows the icon through updateVisibility, then reveals the explosion overlay and plays it.
     */
    override fun showPremiumIcon() {
        premiumIcon.updateVisibility(true, true)
        premiumIconLottieExplosion.isVisible = true
        premiumIconLottieExplosion.playAnimation()
    }

    /**
     * Resets the search tab, then updates both list levels, but only when the outer adapter has a
     * MINE category.
     */
    override fun onBookDeleted(bookRow: BookRow) {
        (activity as? HomeActivity)?.resetSearchTab()
        booksAdapter.getMineCategory()?.run {
            // Position 0 is treated as the MINE row; if that holder is not bound,
            // findViewHolderForAdapterPosition returns null and only the outer adapter is updated.
            booksAdapter.removeBook(bookRow)
            (recyclerView.findViewHolderForAdapterPosition(0) as BookCategoryAdapter.CategoryViewHolder?)?.let { viewHolder ->
                val adapter =
                    viewHolder.booksRecyclerView.adapter as BookListAdapter
                adapter.removeItem(bookRow)
            }
        }
    }

    /**
     * Fast path when the holder at position 0 shows the MINE title: the inner adapter adds or
     * updates the row, the inner list scrolls to its start and the returned items are copied into
     * the outer adapter. Otherwise, for example when no MINE row exists yet or that holder is not
     * bound, the whole list is reloaded through refreshBooks.
     */
    override fun addOrUpdateBook(bookRow: BookRow) {
        (activity as? HomeActivity)?.resetSearchTab()
        val mineViewHolder =
            recyclerView.findViewHolderForAdapterPosition(0) as BookCategoryAdapter.CategoryViewHolder?
        if (mineViewHolder != null && mineViewHolder.titleView.text == activity?.getString(BookCategory.MINE.title)) {
            val adapter =
                mineViewHolder.booksRecyclerView.adapter as BookListAdapter
            val items = adapter.addOrUpdateItem(bookRow)
            mineViewHolder.booksRecyclerView.scrollToPosition(0)
            booksAdapter.updateMineBooks(items)
        } else {
            refreshBooks()
        }
    }

    /**
     * Empty state: list hidden and placeholder shown, while the magician header stays visible.
     */
    override fun clearBooks() {
        magicianHeaderView.isVisible = true
        progressView.isVisible = false
        recyclerView.isVisible = false
        emptyPlaceHolder.isVisible = true
    }

    override fun showProgress() {
        progressView.isVisible = true
    }

    /**
     * The raw error text goes only to analytics; the user sees a fixed localized message.
     */
    override fun showError(error: String) {
        Analytics.DEFAULT.logEvent(
            "home_error_display", Bundle().putStringArg("value", error)
        )
        activity?.run {
            CustomSnackbar.makeInActivityWithColor(this, R.string.home_error_message).show()
        }
    }

    override fun showAppReview() {
        Analytics.DEFAULT.logEvent("book_try_rate_popup")
        activity?.askAppReview()
    }

    override fun openOnboarding() {
        startActivity(OnboardingActivity.createIntent())
    }

    /**
     * Launched through purchaseLauncher, so a successful result refreshes premium state here.
     */
    override fun showPurchaseMessage(message: Int) {
        val extraInfo = PurchaseActivity.MessageInfo(message)
        purchaseLauncher.launch(PurchaseActivity.createIntent("home", extraInfo))
    }

    override fun showChristmasGarland() {
        christmasGarland.isVisible = true
    }

    override fun showMissingThemesDialog() {
        Analytics.DEFAULT.logEvent("magician_missing_themes")
        activity?.run {
            DialogBuilder(this)
                .setTitleRes(R.string.attention_dialog_title)
                .setMessageRes(R.string.home_missing_themes_message)
                .setButton1(R.string.button_ok)
                .show()
        }
    }

    override fun showNewBooksIndicator() {
        Analytics.DEFAULT.logEvent("home_new_books_available")
        newBooksIndicatorView.setVisibleWithSpring(
            true,
            SpringAnimationConfig(
                DynamicAnimation.SCALE_Y,
                startValue = 0.8f,
                finalValue = 1f,
                stiffness = SpringForce.STIFFNESS_MEDIUM,
                dampingRatio = SpringForce.DAMPING_RATIO_HIGH_BOUNCY
            )
        )
    }

    override fun hideChristmasGarland() {
        christmasGarland.isVisible = false
    }

    override fun openMagicianScreen() {
        startActivity(MagicianActivity.createIntent())
    }

    /**
     * clearBooks already hides the spinner and shows the placeholder; on top, a dialog with a
     * single OK button is shown while attached to an activity.
     */
    override fun showEmptyState() {
        progressView.isVisible = false
        clearBooks()
        Analytics.DEFAULT.logEvent("home_connectivity_error_display")
        activity?.run {
            DialogBuilder(this)
                .setTitleRes(R.string.attention_dialog_title)
                .setMessageRes(R.string.error_fallback_retry_message)
                .setButton1(R.string.button_ok)
                .show()
        }
    }

    override fun openBookScreen(bookId: String) {
        startActivity(BookActivity.FACTORY.createIntent(bookId))
    }

    override fun openSurpriseScreen() {
        startActivity(MagicianSurpriseLoadingActivity.createIntent())
    }

    /**
     * Full reload through the presenter's retry path; addOrUpdateBook falls back to it.
     */
    fun refreshBooks() {
        presenter.onRetry()
    }

    /**
     * Created as a property initializer, during construction. Only RESULT_OK resets the tabs,
     * refreshes premium state and shows the success snackbar; any other result changes nothing.
     */
    private val purchaseLauncher =
        registerResultLauncher { resultCode, _ ->
            activity?.run {
                if (resultCode == Activity.RESULT_OK) {
                    (this as? HomeActivity)?.resetAllTabs()
                    presenter.onPremiumChanged()
                    CustomSnackbar.makeInActivity(this, R.string.success_payment).show()
                }
            }
        }

    /**
     * Nested rather than inner, so it holds no reference to the fragment and acts only on the
     * touched view.
     */
    private class LottieTouchListener : TouchHandler.TouchListener {
        override fun onTouch(view: View, event: MotionEvent) {
            (view as? LottieAnimationView)?.run {
                scaleOut()
                cancelAnimation()
            }
        }
    }
}
