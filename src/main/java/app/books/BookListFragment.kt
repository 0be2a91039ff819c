/*
 * Shows books in a searchable grid and hands loading, searching, selecting and deleting to a
 * presenter, which reports back through the BookListCallback methods that switch between the
 * progress bar, the list and the empty placeholder. onCreateView builds the views and registers a
 * duration broadcast receiver. onViewCreated adds the sync callback, attaches the fragment to the
 * presenter and starts it, and onDestroyView undoes all three. Sync events and duration broadcasts
 * become presenter refreshes, errors or single-book reloads, and a successful purchase resets the
 * home tabs.
 */
package app.books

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
import android.widget.SearchView
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import app.extensions.applySearchTextStyle
import app.extensions.fadeIn
import app.extensions.getBookId
import app.extensions.hideWithAnimation
import app.extensions.nullIfBlank
import app.extensions.putStringArg
import app.extensions.registerResultLauncher
import app.extensions.setOnQueryTextChanged
import ui.touch.TouchHandler.TouchListener
import app.recycler.SpacingItemDecoration
import app.book.sync.BookSyncManager
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.book.BookActivity
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.home.models.BookRow
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import com.bridano.lorvirio.utils.hideKeyboardFromFragment
import ui.snackbar.CustomSnackbar
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class BookListFragment : Fragment(), BookListCallback {

    /**
     * These are assigned in onCreateView, so lifecycle callbacks that touch them before that would
     * throw.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyPlaceHolder: View
    private lateinit var progressView: ProgressBar
    private lateinit var searchView: SearchView

    val presenter: BookListPresenter by inject()
    private val adapter = BookListAdapter(searchTab = true)
    /**
     * Resolved eagerly at construction, unlike the lazily injected presenter.
     */
    private val bookSyncManager: BookSyncManager = get()

    /**
     * Kept as single instances so the later remove and unregister calls get the same objects that
     * were added and registered.
     */
    private val syncCallback = SyncCallback()
    private val durationReceiver = DurationReceiver()
    /**
     * Only RESULT_OK is handled, and a detached fragment with no activity drops it.
     */
    private val purchaseLauncher = registerResultLauncher { resultCode, _ ->
        if (resultCode == Activity.RESULT_OK) {
            val context = activity ?: return@registerResultLauncher
            if (context is HomeActivity) {
                context.resetAllTabs()
            }
            CustomSnackbar.makeInActivity(context, R.string.purchase_thank_you).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.books_fragment, container, false)
        // The dimension is truncated to whole pixels, so 8.7 becomes 8.
        val gridSpacingPx = resources.getDimension(R.dimen.book_spacing).toInt()

        recyclerView = rootView.findViewById(R.id.bookRecyclerView)
        // The column count comes from resources, so it can differ by screen configuration.
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), resources.getInteger(R.integer.books_grid_columns))
        recyclerView.addItemDecoration(SpacingItemDecoration(gridSpacingPx, includeEdge = true))
        recyclerView.addOnScrollListener(ScrollListener())

        adapter.setOnRowClick { onBookClick(it) }
        adapter.setOnRowLongClick { item, view -> onBookLongClick(item, view) }
        adapter.setOnRowAction { onBookDeleteClick(it) }
        recyclerView.adapter = adapter

        emptyPlaceHolder = rootView.findViewById(R.id.emptyListPlaceholder)
        progressView = rootView.findViewById(R.id.progressBar)

        searchView = rootView.findViewById(R.id.searchView)
        // A null query is passed on as an empty string.
        searchView.setOnQueryTextChanged { onSearchQuery(it.orEmpty()) }
        searchView.applySearchTextStyle()

        context?.registerReceiver(
            durationReceiver,
            IntentFilter("com.bridano.lorvirio.ACTION_BOOK_DURATION_CHANGED"),
            Context.RECEIVER_NOT_EXPORTED
        )
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the addCallback from onViewCreated before the presenter stops.
        bookSyncManager.removeCallback(syncCallback)
        presenter.stop()
        // Pairs with the register in onCreateView.
        context?.unregisterReceiver(durationReceiver)
    }

    override fun onPause() {
        super.onPause()
        searchView.clearFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bookSyncManager.addCallback(syncCallback)
        // accept hands the presenter this fragment as its callback before start is called.
        presenter.accept(this)
        presenter.start()
    }

    /**
     * A non-Lottie view gets no animation but still gets the touch listener, and the cast assumes
     * the host is HomeActivity.
     */
    private fun showDeleteMenu(view: View) {
        (view as? LottieAnimationView)?.apply {
            fadeIn()
            playAnimation()
        }
        (activity as HomeActivity).addTouchListener(view, DeleteTouchListener())
    }

    private fun onBookClick(row: BookRow) {
        // The presenter always gets the selection, but analytics are logged only for rows with a
        // title.
        presenter.onBookSelected(row)
        if (row.title != null) {
            Analytics.logEvent(
                "books_book_click",
                Bundle().putStringArg("value", row.id).putStringArg("type", row.category.rawValue.toString())
            )
        }
    }

    private fun onBookLongClick(item: BookRow, view: View) {
        // Only the user's own books offer the delete menu.
        if (item.category == BookCategory.MINE) {
            showDeleteMenu(view)
        }
    }

    private fun onBookDeleteClick(row: BookRow) {
        if (row.category == BookCategory.MINE) {
            presenter.removeBook(row)
        }
    }

    private fun onSearchQuery(query: String) {
        // Blank text becomes null, so "   " searches with null rather than spaces.
        presenter.search(query.nullIfBlank()?.toString())
        // Fires whenever the text has one character, such as typing "a", or deleting "ab" back to
        // "a", which logs again.
        if (query.length == 1) {
            Analytics.logEvent("books_search_click")
        }
    }

    override fun showErrorMessage(error: String) {
        // An error ends loading through displayNoBooksPlaceholder, so the list is hidden and the
        // empty placeholder is shown beneath the snackbar.
        displayNoBooksPlaceholder()
        Analytics.logEvent("books_error_display", Bundle().putStringArg("value", error))
        activity?.let {
            // The localized title and the raw error are joined with a newline.
            CustomSnackbar.makeWithTitle(it, "${it.getString(R.string.book_error_message)}\n$error").show()
        }
    }

    override fun onLoadStarted() {
        // Only the progress bar changes, so the list or placeholder stays as it was until a result
        // arrives.
        progressView.isVisible = true
    }

    override fun displayNoBooksPlaceholder() {
        progressView.isVisible = false
        recyclerView.isVisible = false
        emptyPlaceHolder.isVisible = true
    }

    override fun onBooksLoaded(books: List<BookRow>) {
        // isGone = true sets the view to GONE, so the hidden views take no layout space.
        emptyPlaceHolder.isGone = true
        progressView.isGone = true
        recyclerView.isVisible = true
        adapter.setItems(books)
    }

    override fun addOrUpdateBook(bookRow: BookRow) {
        adapter.addOrUpdateItem(bookRow)
    }

    override fun showPurchaseMessage(@StringRes message: Int) {
        // Launched through purchaseLauncher so the result comes back to the handler defined with
        // it.
        purchaseLauncher.launch(PurchaseActivity.createIntent("books", PurchaseActivity.MessageInfo(message)))
    }

    override fun openBookScreen(bookId: String, type: BookType) {
        startActivity(BookActivity.FACTORY.createIntent(bookId, type))
    }

    override fun onBookDeleted(bookRow: BookRow) {
        // Removing a book also resets the home tab, which again assumes a HomeActivity host.
        adapter.removeItem(bookRow)
        (activity as HomeActivity).resetHomeTab()
    }

    fun refresh() {
        presenter.refresh()
    }

    private inner class SyncCallback : BookSyncManager.SyncCallback() {
        /**
         * Both sync events are moved to the UI thread, and they are dropped when the fragment has
         * no activity.
         */
        override fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean) {
            activity?.runOnUiThread {
                presenter.refresh()
            }
        }

        override fun onSyncError(error: Throwable) {
            activity?.runOnUiThread {
                presenter.onError(error)
            }
        }
    }

    /**
     * A touch reported for the view fades out the delete animation and stops it.
     */
    private class DeleteTouchListener : TouchListener {
        override fun onTouch(view: View, event: MotionEvent) {
            (view as? LottieAnimationView)?.apply {
                hideWithAnimation()
                cancelAnimation()
            }
        }
    }

    private inner class DurationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reloads only the book whose id the broadcast carries.
            presenter.loadBook(intent.getBookId())
        }
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Any change of scroll state, including a return to idle, hides the keyboard.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            this@BookListFragment.hideKeyboardFromFragment()
        }
    }
}
