/*
 * Shows theme rows in a RecyclerView using two layouts: a section header, and one item layout that
 * add, hero and default rows share. setRows replaces the whole list, while removeHeroRow and
 * updateDefaultRow change one position and notify only that position. Each bind stores its row in
 * the item view's tag, and the adapter's own click and long-click handlers read that tag to pass
 * the row to callbacks set through the setter methods. Default rows show lock, border and premium
 * badges based on cost and on the premium state read from settings.
 */
package app.magician.ui

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.animateClick
import app.extensions.fadeInOrOut
import app.extensions.playWithCallback
import app.extensions.removeAtIfValid
import app.extensions.replaceAt
import settings2.SettingsRepository
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.AddThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.SectionThemeRow
import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso
import org.koin.core.component.KoinComponent

class ThemeAdapter : RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>(),
    KoinComponent, View.OnClickListener, View.OnLongClickListener {

  /**
   * This lazy delegate must stay above hasPremium, which reads settings during construction.
   */
  private val settings: SettingsRepository by getKoin().let { scope ->
    lazy { scope.get<SettingsRepository>() }
  }

  /**
   * This is read once when the adapter is built, so a later change in premium state shows only in
   * a new adapter, whereas isMagicianUnleashed is read again on every bind.
   */
  private val hasPremium = settings.isPremium
  /**
   * The list order is the adapter position order, and every position-based method indexes into it.
   */
  val rows = mutableListOf<ThemeRow>()
  // The app's shared loader: one built per adapter would keep its own threads and cache for ever.
  private val picasso = Picasso.get()

  /**
   * The no-op defaults drop any event that arrives before the matching setter has been called.
   */
  private var onRowClickListener: (ThemeRow, Point) -> Unit = { _, _ -> }
  private var onRowLongClickListener: (ThemeRow, View, Int) -> Unit = { _, _, _ -> }
  private var onHeroClickListener: (ThemeRow) -> Unit = { _ -> }

  fun setRows(items: List<ThemeRow>) {
    this.rows.clear()
    rows.addAll(items)
    // No old-versus-new comparison is made, so every bound row is rebound.
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
    val row = rows[position]
    // onClick and onLongClick read this tag back to find which row a view shows.
    holder.itemView.tag = row
    when {
      holder is SectionViewHolder && row is SectionThemeRow -> with(holder.title) {
        setText(row.title)
      }
      holder is ThemeItemViewHolder -> with(holder) {
        // Item views are recycled, so shared state is reset here before each row type sets its
        // own.
        animationView.visibility = View.GONE
        subtitleView.visibility = View.INVISIBLE
        titleView.setTypeface(titleView.typeface, Typeface.NORMAL)
        when (row) {
          is AddThemeRow -> with(holder) {
            subtitleView.visibility = View.VISIBLE
            subtitleView.setText(R.string.custom_gradient)
            titleView.setText(row.name)
            titleView.setTypeface(titleView.typeface, Typeface.BOLD)
            iconView.setBackgroundColor(
                ContextCompat.getColor(getKoin().get<Context>(), R.color.white10)
            )
            iconView.setStrokeColorResource(R.color.text_primary)
          }
          is CustomHeroThemeRow -> with(holder) {
            titleView.text = row.name
            // A new hero shows the second animation, and dismissHero, passed to playWithCallback,
            // clears isNew so that a later bind hides the animation.
            if (row.isNew) with(secondaryAnimation) {
              fadeInOrOut(true, 700)
              playWithCallback { dismissHero(row) }
            }
            else secondaryAnimation.visibility = View.INVISIBLE
            bindImage(row)
            animationView.setOnClickListener { onHeroClicked(row, it) }
            // This replaces the long-click listener set in onCreateViewHolder, so hero items
            // report the animation view and the position they were bound at.
            itemView.setOnLongClickListener { onRowLongPressed(row, holder, position, it) }
          }
          is DefaultThemeRow -> with(holder) {
            titleView.setText(row.title)
            bindImage(row)
            bindDefaultState(row)
          }
          is SectionThemeRow -> Unit
        }
      }
    }
  }

  private fun dismissHero(row: ThemeRow) {
    // The row is matched by equality among hero rows, and nothing happens if it is no longer in
    // the list; no notify call follows.
    rows.filterIsInstance<CustomHeroThemeRow>().firstOrNull { it == row }?.let { it.isNew = false }
  }

  private fun onRowLongPressed(
    row: ThemeRow,
    holder: ThemeViewHolder,
    position: Int,
    view: View
  ): Boolean {
    // The cast holds because this is reached only from a ThemeItemViewHolder bind, and returning
    // true consumes the long press.
    onRowLongClickListener(row, (holder as ThemeItemViewHolder).animationView, position)
    return true
  }

  private fun ThemeItemViewHolder.bindDefaultState(row: DefaultThemeRow) {
    // Example: a PAID row with hasPremium false but gift true takes the first branch, which gives
    // a gold border and the premium badge with no lock. A PAID row meeting none of the three
    // conditions shows the lock and a premium-coloured border, and a row that is not PAID hides
    // all three.
    if (row.cost == CostType.PAID && (hasPremium || row.gift || settings.isMagicianUnleashed)) {
      lockBadge.visibility = View.GONE
      borderView.visibility = View.VISIBLE
      borderView.setStrokeColorResource(R.color.gold)
      premiumBadge.visibility = View.VISIBLE
    } else if (row.cost == CostType.PAID) {
      lockBadge.visibility = View.VISIBLE
      borderView.visibility = View.VISIBLE
      borderView.setStrokeColorResource(R.color.premium)
      premiumBadge.visibility = View.GONE
    } else {
      lockBadge.visibility = View.GONE
      borderView.visibility = View.GONE
      premiumBadge.visibility = View.GONE
    }
  }

  private fun ThemeItemViewHolder.bindImage(row: ImageThemeRow) {
    // The image is decoded at 500x500 pixels, and the placeholder shows until loading ends.
    picasso.load(row.drawableId)
        .resize(500, 500)
        .placeholder(R.drawable.carnival_background)
        .into(iconView)
  }

  private fun onHeroClicked(row: ThemeRow, view: View) {
    onHeroClickListener(row)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
    // Only SECTION gets its own layout, while HERO, ADD and SIMPLE all share list_row_theme and
    // ThemeItemViewHolder.
    return when (viewType) {
      SECTION -> {
        SectionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_section, parent, false)
        )
      }
      else -> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_row_theme, parent, false)
            .also {
              // The adapter itself handles clicks for every item view and finds the row later
              // through the view's tag.
              it.setOnClickListener(this)
              it.setOnLongClickListener(this)
            }
        return ThemeItemViewHolder(view)
      }
    }
  }

  /**
   * Hero and add rows are checked first, and DefaultThemeRow or any other row falls through to
   * SIMPLE.
   */
  override fun getItemViewType(position: Int): Int = when (rows[position]) {
    is CustomHeroThemeRow -> HERO
    is AddThemeRow -> ADD
    is SectionThemeRow -> SECTION
    else -> SIMPLE
  }

  override fun onClick(v: View?) {
    v?.animateClick(true)
    // Example: a view 300 px wide at window position (40, 100) reports Point(140, 100), a third of
    // the way across its top edge.
    val xy = intArrayOf(0, 0)
    v?.getLocationInWindow(xy)
    val row = v?.tag as ThemeRow
    val x = xy[0] + v!!.width / 3
    val y = xy[1]
    onRowClickListener(row, Point(x, y))
  }

  override fun onLongClick(v: View?): Boolean {
    val tag = v?.tag
    // Only hero rows handle a long press here, and any other row returns false so the event is not
    // consumed; the position comes from indexOf at the moment of the press.
    if (tag is CustomHeroThemeRow) {
      onRowLongClickListener(tag, v!!, rows.indexOf(tag))
      return true
    }
    return false
  }

  override fun getItemCount(): Int = rows.size

  fun removeHeroRow(item: CustomHeroThemeRow) {
    val index = rows.indexOf(item)
    // indexOf gives -1 when the item is missing, and notifyItemRemoved runs only when
    // removeAtIfValid reports that it removed something.
    if (rows.removeAtIfValid(index)) notifyItemRemoved(index)
  }

  fun updateDefaultRow(position: Int, item: ThemeRow.ImageThemeRow.DefaultThemeRow) {
    // Only the given position is swapped and redrawn, and the row type there is not checked.
    rows.replaceAt(position) { item }
    notifyItemChanged(position)
  }

  fun indexOfDefaultRow(id: String): Int {
    val defaultRow = rows.filterIsInstance<DefaultThemeRow>().firstOrNull { it.id == id }
    // This falls back to 0 when no default row has the id, so a miss looks the same as position 0.
    return defaultRow?.let { rows.indexOf(it) } ?: 0
  }

  abstract class ThemeViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView)
  class SectionViewHolder(view: View) : ThemeViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.section_title)
  }

  /**
   * One holder serves hero, add and default rows, and binding toggles which of its views are
   * visible.
   */
  class ThemeItemViewHolder(view: View) : ThemeViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.title)
    val iconView: ShapeableImageView = itemView.findViewById(R.id.icon)
    val lockBadge: AppCompatImageView = itemView.findViewById(R.id.locked)
    val premiumBadge: AppCompatImageView = itemView.findViewById(R.id.premium)
    val borderView: ShapeableImageView = itemView.findViewById(R.id.border)
    val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitle)
    val animationView: LottieAnimationView = itemView.findViewById(R.id.animation)
    val secondaryAnimation: LottieAnimationView = itemView.findViewById(R.id.animation2)
  }

  companion object {
    /**
     * These are the view-type codes returned by getItemViewType.
     */
    private const val SIMPLE = 0
    private const val HERO = 1
    private const val ADD = 2
    private const val SECTION = 3
  }

  /**
   * Each setter replaces the earlier callback, so only one listener of each kind is kept.
   */
  fun setHeroClickListener(callback: (ThemeRow) -> Unit) {
    onHeroClickListener = callback
  }

  fun setOnRowLongClickListener(callback: (ThemeRow, View, Int) -> Unit) {
    onRowLongClickListener = callback
  }

  fun setOnRowClickListener(callback: (ThemeRow, Point) -> Unit) {
    onRowClickListener = callback
  }
}
