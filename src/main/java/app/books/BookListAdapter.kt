/*
 * Shows a list of BookRow items in a RecyclerView, with an optional header row above and an
 * optional footer row below that appear only while the list holds at least one book. Each book's
 * list index plus headerCount gives its adapter position, and view types 0, 1 and 2 stand for
 * header, book and footer. Row clicks and footer clicks all reach the single onClick, which reads
 * the view's tag to choose a callback. The caller sets callbacks through the setters, and compact
 * changes both the row layout size and the cover image size.
 */
package app.books

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.extensions.applyInsetPadding
import app.extensions.mapIf
import app.extensions.removeAtIfValid
import app.extensions.replaceAt
import app.extensions.updateVisibility
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.home.models.BookRow
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings2.SettingsRepository

class BookListAdapter(
    private val searchTab: Boolean = false,
    showHeader: Boolean = false,
    showFooter: Boolean = false,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent, View.OnClickListener {

    /**
     * Resolved through Koin when the adapter is built; isPremium is read on every bind to pick the
     * cost icon.
     */
    private val settings: SettingsRepository = get()

    /**
     * Read in onCreateViewHolder and onBindViewHolder. setCompact sends no notification, so only
     * rows created or bound after the change pick it up.
     */
    private var compact: Boolean = false
    private var showHeader: Boolean = showHeader
    private var showFooter: Boolean = showFooter

    fun setCompact(value: Boolean) {
        compact = value
    }

    private val books: MutableList<BookRow> = mutableListOf()

    private var onRowClick: (book: BookRow) -> Unit = {}
    private var onRowLongClick: (book: BookRow, animation: View) -> Unit = { _, _ -> }
    private var onFooterClick: () -> Unit = {}
    private var onRowAction: (book: BookRow) -> Unit = {}

    /**
     * indexOf matches by equals. The removal is announced only when removeAtIfValid reports
     * success, shifted by headerCount: index 2 with a header becomes position 3.
     */
    fun removeItem(item: BookRow) {
        books.indexOf(item)
            .let {
                if (books.removeAtIfValid(it)) {
                    notifyItemRemoved(it + headerCount)
                }
            }
    }

    /**
     * Matches by id rather than equals. A new book goes to index 0, which is adapter position
     * headerCount. The returned list is the adapter's own backing list, not a copy.
     */
    fun addOrUpdateItem(item: BookRow): List<BookRow> {
        books.indexOfFirst { item.id == it.id }
            .let {
                if (it == -1) {
                    books.add(0, item)
                    notifyItemInserted(headerCount)
                } else {
                    books.replaceAt(it) { item }
                    notifyItemChanged(it + headerCount)
                }
            }
        return books
    }

    fun setItems(items: List<BookRow>) {
        books.clear()
        books.addAll(items)
        // Full refresh, since the header and footer can appear or vanish along with the rows.
        notifyDataSetChanged()
    }

    fun setOnRowAction(callback: ((book: BookRow) -> Unit)) {
        onRowAction = callback
    }

    fun setOnRowLongClick(callback: ((book: BookRow, animation: View) -> Unit)) {
        onRowLongClick = callback
    }

    fun setOnRowClick(callback: ((book: BookRow) -> Unit)) {
        onRowClick = callback
    }

    fun setOnFooterClick(callback: () -> Unit) {
        onFooterClick = callback
    }

    /**
     * Header and footer count only when books is non-empty. For example, 3 books with both flags
     * give 5 rows, while 0 books give 0 rows whatever the flags.
     */
    override fun getItemCount(): Int = books.size
        .mapIf(showHeader && books.size > 0) {
            it + 1
        }
        .mapIf(showFooter && books.size > 0) {
            it + 1
        }

    /**
     * With 3 books and both flags, position 0 is the header (0), positions 1 to 3 are books (1)
     * and position 4 is the footer (2).
     */
    override fun getItemViewType(position: Int): Int = when {
        showHeader && isFirstPosition(position) -> 0
        showFooter && isLastPosition(position) -> 2
        else -> 1
    }

    /**
     * Depends on getItemCount, so the footer check follows the current header and footer rules.
     */
    private fun isLastPosition(position: Int) = position == itemCount - 1

    private fun isFirstPosition(position: Int) = position == 0

    /** Rows above the first book: list index + headerCount is its adapter position. */
    private val headerCount get() = if (showHeader) 1 else 0

    /**
     * Looks up each child view once. duration is searched inside durationGroup so that the whole
     * group can be hidden at once.
     */
    class BookViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val cover: AppCompatImageView = rootView.findViewById(R.id.book_image)
        val title: TextView = rootView.findViewById(R.id.book_title)
        val durationGroup: ViewGroup = rootView.findViewById(R.id.duration_group)
        val duration: TextView = durationGroup.findViewById(R.id.book_duration)
        val costIcon: AppCompatImageView = rootView.findViewById(R.id.book_isPaid)
        val actionAnimation: LottieAnimationView = rootView.findViewById(R.id.book_action)
        val typeIcon: AppCompatImageView = rootView.findViewById(R.id.book_type)
    }

    class FooterViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * Not clickable, so the tap falls through to the row view, whose listener turns it into
         * onFooterClick.
         */
        val button: MaterialButton = rootView.findViewById<MaterialButton>(R.id.row_see_more).apply {
            isClickable = false
        }
    }

    class HeaderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val headerText: TextView = rootView.findViewById<TextView>(R.id.header_text)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.headerText.text = ""
                // The tag is the holder, so onClick can tell this row apart from a book. No
                // callback matches it there.
                holder.itemView.tag = holder
            }
            is FooterViewHolder -> holder.itemView.tag = holder
            is BookViewHolder -> {
                // Converts the adapter position back to a list index: with a header, position 1
                // reads books[0].
                val row = books[position - headerCount]

                // onClick reads this tag to find the tapped book.
                holder.itemView.tag = row
                holder.title.text = row.title

                // Both branches set visibility because recycled views keep the state from their
                // last bind. A duration of 0 or less hides the group.
                if (row.durationInSeconds > 0) {
                    holder.duration.text = row.duration
                    holder.durationGroup.isVisible = true
                } else {
                    holder.durationGroup.isVisible = false
                }
                // Visible only for PAID books. The drawable still shows a play icon for premium
                // users and a lock for everyone else.
                holder.costIcon.updateVisibility(row.cost == CostType.PAID, false)

                holder.costIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        get<Context>(),
                        if (settings.isPremium) R.drawable.ic_play_circled else R.drawable.ic_lock_24dp
                    )
                )

                // typeIcon is touched only in the search tab. The when over BookType covers both
                // values, so every type gets an icon.
                if (searchTab) {
                    holder.typeIcon.isVisible = true
                    holder.typeIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            get<Context>(),
                            when (row.type) {
                                BookType.STORY -> R.drawable.ic_book_24dp
                                BookType.NURSERY_RHYME -> R.drawable.ic_heart_24dp
                            }
                        ))
                }
                // Pixel size passed to Picasso's resize: 450x450 when compact, 500x500 otherwise.
                val imageSize = if (compact) 450 else 500

                Picasso.get()
                    .load(row.coverUrl)
                    .placeholder(R.drawable.default_book_cover)
                    .resize(imageSize, imageSize)
                    .into(holder.cover)

                // for a11y reader
                holder.cover.contentDescription = row.title

                holder.itemView.applyInsetPadding(start = true)

                // Captures the row bound here, and each rebind replaces the listener.
                holder.actionAnimation.setOnClickListener { onRowAction(row) }
                // Returning true consumes the long press, so the row's plain click does not also
                // fire.
                holder.itemView.setOnLongClickListener {
                    onRowLongClick(row, holder.actionAnimation)
                    true
                }
            }
        }
    }

    /**
     * Header views carry a HeaderViewHolder tag, which matches neither branch, so tapping the
     * header does nothing.
     */
    override fun onClick(v: View?) {
        when (val tag = v?.tag) {
            is BookRow -> onRowClick(tag)
            is FooterViewHolder -> onFooterClick()
        }
    }

    /**
     * The adapter is the click listener for all three row kinds, and onClick then dispatches by
     * tag.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_book_header, parent, false)

                view.setOnClickListener(this)
                HeaderViewHolder(view)
            }
            2 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_book_footer, parent, false)

                view.setOnClickListener(this)
                FooterViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_book_item, parent, false)

                view.setOnClickListener(this)

                // The when has only an else branch, so it just fetches Resources from Koin.
                when (val resources: Resources = get()) {
                    else -> {
                        // Compact rows get a fixed width and height from dimens plus an end margin
                        // of spacing_normal. Other rows wrap their width and use book_row_size as
                        // their height.
                        if (compact) {
                            view.layoutParams = resources.getDimension(R.dimen.book_row_compact_width).toInt()
                                .let { width ->
                                    resources.getDimension(R.dimen.book_row_compact_height).toInt()
                                        .let { height -> RecyclerView.LayoutParams(width, height) }
                                        .apply {
                                            marginEnd = resources
                                                .getDimension(R.dimen.spacing_normal)
                                                .toInt()

                                        }
                                }
                        } else {
                            view.layoutParams = resources
                                .getDimension(R.dimen.book_row_size)
                                .toInt().let { height ->
                                    RecyclerView.LayoutParams(
                                        RecyclerView.LayoutParams.WRAP_CONTENT, height
                                    )
                                }
                        }
                    }
                }

                view.requestLayout()

                BookViewHolder(view)
            }
        }
    }

}
