/*
 * Shows one row per book category, each with a title and a horizontal nested list of that
 * category's books. setCategories replaces every category at once, while updateMineBooks and
 * removeBook later change only the MINE category. The click, long-click and action callbacks are
 * stored here and passed to each nested list when a row is bound, so a callback set later reaches
 * only rows bound after that. setContext must be called before the first bind, because the nested
 * lists' layout managers use that context.
 */
package app.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.books.BookListAdapter
import app.extensions.removeAtIfValid
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow
import org.koin.core.component.KoinComponent

class BookCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {


    private val categories = mutableListOf<BookCategoryData>()
    /**
     * This is lateinit, so binding a row before setContext has been called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * The defaults do nothing, so a nested list always gets a non-null callback even if no setter
     * was called.
     */
    private var onRowClick: ((BookRow) -> Unit) = ::defaultRowClick
    private var onRowLongClick: ((BookRow, View) -> Unit) =  ::defaultRowLongClick
    private var onRowAction: ((BookRow) -> Unit) =  ::defaultRowAction

    private fun findMineCategoryData(): BookCategoryData? {
        return categories.find { it.category == BookCategory.MINE }
    }

    private fun defaultRowClick(row: BookRow) {}
    private fun defaultRowLongClick(row: BookRow, view: View) {}
    private fun defaultRowAction(row: BookRow) {}

    class CategoryViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {


        val titleView = rootView.findViewById<TextView>(R.id.category_title)
        val booksRecyclerView = rootView.findViewById<RecyclerView>(R.id.booksRecyclerView)


    }

    /**
     * MINE counts only when it is the first category. For example, [NEW, MINE] yields null even
     * though MINE is present, and an empty list also yields null.
     */
    fun getMineCategory(): BookCategory?  = categories.firstOrNull()?.category?.takeIf {
        it == BookCategory.MINE
    }

    fun isEmpty() : Boolean = categories.isEmpty()

    fun updateMineBooks(books: List<BookRow>) {
        // Nothing changes unless MINE is the first category, so its row is position 0.
        if (getMineCategory() == null) return
        // An empty list skips the category check below and clears MINE's rows.
        if (books.isEmpty()) {
            val mineData = findMineCategoryData()
            mineData?.rows = books
            notifyItemChanged(0)
            return
        }

        // If even one row belongs to another category, the whole list is ignored and nothing is
        // partly applied.
        if (books.all { it.category == BookCategory.MINE }) {
            val mineData = findMineCategoryData()
            mineData?.rows = books
            notifyItemChanged(0)
        }
        return
    }

    fun removeBook(item: BookRow) {
        // With two or more rows in MINE, this method leaves the list and the views unchanged. The
        // item is compared with BookRow equality.
        val mineData = findMineCategoryData() ?: return
        // The whole category is dropped only when the item is its sole row, wherever MINE stands.
        if (mineData.rows.size == 1 && mineData.rows.last() == item) {
            // The position is read before removal, so notifyItemRemoved reports the index the row
            // had.
            val position = categories.indexOf(mineData)
            categories.removeAtIfValid(position)
            notifyItemRemoved(position)
        }

    }

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Only the category objects are kept, not the caller's list. notifyDataSetChanged then rebinds
     * every row.
     */
    fun setCategories(items: List<BookCategoryData>) {
        categories.clear()
        categories.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnRowAction(callback: ((BookRow) -> Unit)) {
        onRowAction = callback
    }

    fun setOnRowLongClick(callback: ((BookRow, View) -> Unit)) {
        onRowLongClick = callback
    }

    fun setOnRowClick(callback: ((BookRow) -> Unit)) {
        onRowClick = callback
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is CategoryViewHolder -> {
                val data = categories[position]
                // The row's view carries its category as a tag, so the category can be read from
                // the view alone.
                holder.itemView.tag = data.category
                val booksRecyclerView = holder.booksRecyclerView
                // Each bind builds a new nested adapter, so a rebind starts that row's list from
                // fresh state. PREVENT_WHEN_EMPTY holds back state restoration while the adapter
                // has no items.
                val itemAdapter = BookListAdapter().apply {
                    stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                    setItems(data.rows)
                    setOnRowClick(onRowClick)
                    setOnRowLongClick(onRowLongClick)
                    setOnRowAction(onRowAction)
                    setCompact(true)
                }

                booksRecyclerView.adapter = itemAdapter
                // The layout manager is also recreated on every bind, using the context stored by
                // setContext.
                booksRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                holder.titleView.setText(data.category.title)
            }
        }
    }

     /**
      * Only one view type exists, matching the single CategoryViewHolder case handled in
      * onBindViewHolder.
      */
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_category_book_list, parent, false)
        return CategoryViewHolder(view)
    }

}
