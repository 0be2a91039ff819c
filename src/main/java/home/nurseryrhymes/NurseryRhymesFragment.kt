/*
 * Shows the nursery-rhyme book list as the passive view of a NurseryRhymesPresenter. The fragment
 * builds the list and wires its listeners, then hands itself to the presenter and starts it. From
 * then on the presenter drives progress, list, placeholder, errors and navigation through the
 * NurseryRhymesView calls. Background book syncs and premium-change broadcasts come in through a
 * callback and a receiver that are registered when the view is created and removed when it is
 * destroyed.
 */
package home.nurseryrhymes

import animation.SpringAnimationConfig
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import app.extensions.putStringArg
import app.extensions.registerResultLauncher
import app.extensions.setVisibleWithSpring
import app.home.BookCategoryAdapter
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.book.BookActivity
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import app.book.sync.BookSyncManager
import ui.snackbar.CustomSnackbar

class NurseryRhymesFragment : Fragment(), NurseryRhymesView {
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyPlaceholder: View
    private lateinit var progressView: ProgressBar
    private lateinit var newBooksIndicatorView: ViewGroup
    /**
     * Injected through Koin; the inner sync callback also forwards its events to this same
     * presenter instance.
     */
    val presenter: NurseryRhymesPresenter by inject()
    /**
     * Resolved from Koin, not taken from the host activity; the premium receiver is registered and
     * unregistered on this same object.
     */
    private val context: Context = get()
    private val adapter = BookCategoryAdapter()
    private val premiumReceiver = PremiumChangeReceiver()
    private val bookSyncManager: BookSyncManager = get()
    private val syncCallback = SyncCallback()
    /**
     * Whatever the purchase screen opened by showPurchaseMessage returns is handled in
     * onPurchaseResult.
     */
    private val purchaseLauncher = registerResultLauncher { resultCode, data ->
        onPurchaseResult(resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.home_fragment_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops sync callbacks and premium broadcasts reaching this fragment's released views.
        // presenter.stop then cancels every load still running.
        bookSyncManager.unregister(syncCallback)
        context.unregisterReceiver(premiumReceiver)
        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.fragmentListBooks)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // Holds back scroll-position restoration until the adapter has categories, because the
        // presenter fills the list asynchronously after the view exists.
        adapter.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        adapter.setContext(requireActivity())
        adapter.setOnRowClick { book -> handleBookClick(book) }
        recyclerView.adapter = adapter
        emptyPlaceholder = view.findViewById(R.id.fragmentListEmpty)
        progressView = view.findViewById(R.id.fragmentListProgressBar)
        newBooksIndicatorView = view.findViewById(R.id.fragmentListNewBooksIndicator)

        newBooksIndicatorView.findViewById<AppCompatButton>(R.id.newBooksIndicatorGreenButton)
            .setOnClickListener { view -> onNewBooksUpdateClick(view) }
        newBooksIndicatorView.findViewById<AppCompatButton>(R.id.newBooksIndicatorRedButton)
            .setOnClickListener { view -> onNewBooksLaterClick(view) }
        newBooksIndicatorView.findViewById<TextView>(R.id.newBooksIndicatorText)
            .setText(R.string.home_nursery_rhymes_new_books)

        // Premium-version changes reset every home tab through PremiumChangeReceiver; this
        // registration is paired with unregisterReceiver in onDestroyView.
        val premiumFilter = IntentFilter("com.bridano.lorvirio.ACTION_PREMIUM_VERSION_CHANGED")
        context.registerReceiver(premiumReceiver, premiumFilter, Context.RECEIVER_EXPORTED)
        bookSyncManager.register(syncCallback)

        // The view must be set before start, because start calls refresh at once, which calls
        // view.showProgress on the presenter's lateinit view.
        presenter.view = this
        presenter.start()
    }

    /**
     * The raw message goes only to analytics, and the user sees a generic error string; nothing is
     * shown if the fragment is no longer attached to an activity.
     */
    override fun showError(error: String) {
        Analytics.DEFAULT.logEvent("home_error_display", Bundle().putStringArg("value", error))
        activity?.let { activity ->
            CustomSnackbar.makeInActivityWithColor(activity, R.string.common_error).show()
        }
    }

    override fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    override fun displayNoBooksPlaceholder() {
        progressView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        emptyPlaceholder.visibility = View.VISIBLE
    }

    /**
     * Hides progress and the placeholder, so after a load only one of the list or the placeholder
     * is visible.
     */
    override fun displayBooks(books: List<BookCategoryData>) {
        emptyPlaceholder.visibility = View.GONE
        progressView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        adapter.setCategories(books)
    }

    override fun showPurchaseMessage(message: Int) {
        purchaseLauncher.launch(PurchaseActivity.createIntent("home", PurchaseActivity.MessageInfo(message)))
    }

    override fun showNewBooksIndicator() {
        Analytics.DEFAULT.logEvent("home_new_books_available")
        // Appears with a high-bounce scale-Y spring, while hideNewBooksIndicator uses a non-bouncy
        // spring on the same property.
        newBooksIndicatorView.setVisibleWithSpring(
            true,
            SpringAnimationConfig(DynamicAnimation.SCALE_Y, 0.8f, 1.0f, SpringForce.STIFFNESS_MEDIUM, SpringForce.DAMPING_RATIO_HIGH_BOUNCY)
        )
    }

    override fun openBook(bookId: String) {
        val intent = BookActivity.FACTORY.createIntent(bookId, BookType.NURSERY_RHYME)
        startActivity(intent)
    }

    /**
     * Reloads the list now and dismisses the prompt; the Later button only dismisses it and keeps
     * the current list until another refresh.
     */
    private fun onNewBooksUpdateClick(view: View) {
        presenter.refresh()
        Analytics.DEFAULT.logEvent("home_new_books_update_click")
        hideNewBooksIndicator()
    }

    private fun onNewBooksLaterClick(view: View) {
        Analytics.DEFAULT.logEvent("home_new_books_later_click")
        hideNewBooksIndicator()
    }

    private fun hideNewBooksIndicator() {
        newBooksIndicatorView.setVisibleWithSpring(
            false,
            SpringAnimationConfig(DynamicAnimation.SCALE_Y, 1.0f, 0.0f, SpringForce.STIFFNESS_MEDIUM, SpringForce.DAMPING_RATIO_NO_BOUNCY)
        )
    }

    /**
     * The presenter chooses between opening the book and the purchase screen; the click is logged
     * only for rows with a title, whichever way the presenter decided.
     */
    private fun handleBookClick(book: BookRow) {
        presenter.onBookClicked(book)
        if (book.title != null) {
            Analytics.DEFAULT.logEvent("nursery_rhyme_click", Bundle().apply {
                putStringArg("value", book.id)
                putStringArg("type", book.category.rawValue.toString())
            })
        }
    }

    /**
     * Only RESULT_OK is acted on: tabs are reset when the host is HomeActivity and a welcome
     * snackbar is shown; any other result does nothing.
     */
    private fun onPurchaseResult(resultCode: Int, result: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            activity?.let { activity ->
                (activity as? HomeActivity)?.resetAllTabs()
                CustomSnackbar.makeInActivity(activity, R.string.purchase_welcome).show()
            }
        }
    }

    /**
     * Each sync event is posted to the UI thread through the host activity and is dropped when
     * activity is null.
     */
    private inner class SyncCallback : BookSyncManager.SyncCallback() {
        override fun onSyncError(error: Throwable) {
            activity?.runOnUiThread { onSyncErrorOnUi(error) }
        }

        override fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean) {
            if (gotNewBooks) {
                // On the first sync, or while the list is empty, the list reloads directly, on the
                // UI thread since refresh shows the progress at once. Otherwise the user is offered
                // the new-books prompt instead of having the list change under them.
                if (wasFirstSync || adapter.isEmpty()) {
                    activity?.runOnUiThread { presenter.refresh() }
                } else {
                    activity?.runOnUiThread { onNewBooksAvailableOnUi() }
                }
            }
        }

        private fun onSyncErrorOnUi(error: Throwable) {
            presenter.onError(error)
        }

        private fun onNewBooksAvailableOnUi() {
            presenter.onNewBooksAvailable()
        }
    }

    /**
     * Every broadcast matching the filter resets all tabs, whatever its extras, but only when the
     * host is HomeActivity.
     */
    private inner class PremiumChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            (activity as? HomeActivity)?.resetAllTabs()
        }
    }

    /**
     * Lets the host reload the list; this is the same path as the Update button but leaves the
     * new-books prompt as it is.
     */
    fun refresh() {
        presenter.refresh()
    }
}
