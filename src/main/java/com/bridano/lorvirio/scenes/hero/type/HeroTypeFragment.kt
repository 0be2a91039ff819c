/*
 * Lets the user pick a hero type from a list of theme rows and saves it into the hero data carried
 * by the hosting activity's intent. The fragment is a passive view for an injected
 * HeroTypeContract presenter: onViewCreated attaches it, passes the hero's gender and starts it,
 * and the presenter answers through showRows, showUnavailableRow and selectHeroType. Adapter taps
 * go to the presenter, and the presenter is stopped when the view is destroyed.
 */
package com.bridano.lorvirio.scenes.hero.type

import app.analytics.Analytics
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.MagicianType
import com.bridano.lorvirio.scenes.book.models.HeroData
import com.bridano.lorvirio.scenes.hero.HeroActivity.Companion.extractHeroData
import com.bridano.lorvirio.scenes.hero.HeroActivity.Companion.updateHeroData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import ui.dialogs.MagicianDialogs
import app.extensions.bounceScale
import app.extensions.popBackOrFinish
import app.extensions.putStringArg
import app.magician.Gender
import app.magician.HeroType
import app.hero.type.HeroTypeContract
import app.hero.type.HeroTypeView
import org.koin.android.ext.android.inject
import app.magician.ui.ThemeAdapter

class HeroTypeFragment : Fragment(), HeroTypeView {

    val presenter: HeroTypeContract by inject()
    private val adapter = ThemeAdapter()

    private lateinit var recyclerView: RecyclerView

    /**
     * Apply selected [HeroType] to current hero data.
     */
    private fun applyHeroType(type: HeroType, heroData: HeroData) {
        heroData.type = type
    }

    /**
     * We handle only one type of rows in this page - [ThemeRow.ImageThemeRow.DefaultThemeRow]
     */
    private fun onThemeRowSelected(row: ThemeRow, point: Point) {
        when (row) {
            is ThemeRow.ImageThemeRow.DefaultThemeRow -> {
                presenter.onThemeRowSelected(row)
            }
            else -> {
                // Any other row kind reaching this page throws instead of being silently ignored.
                throw UnsupportedOperationException()
            }
        }
    }

    override fun showRows(rows: List<ThemeRow>) {
        adapter.setRows(rows)
    }

    override fun showUnavailableRow(row: ThemeRow.ImageThemeRow.DefaultThemeRow) {
        // The type value is the lowercased enum name, so CUSTOM_HERO is logged as "custom_hero".
        Analytics.logEvent("magician_locked_theme_click", Bundle().putStringArg("value", row.id)
                .putStringArg("type", MagicianType.CUSTOM_HERO.name.lowercase()))
        MagicianDialogs.showMagicianDialog(requireContext(), row.title, row.drawableId, MagicianType.CUSTOM_HERO)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_magician_theme, container, false)
        recyclerView = view.findViewById(R.id.magician_theme_list)
        recyclerView.bounceScale()
        adapter.setOnRowClickListener { row, point -> onThemeRowSelected(row, point) }
        recyclerView.adapter = adapter
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with accept and start in onViewCreated, so a recreated view attaches and starts
        // the presenter again.
        presenter.stop()
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.hero_selection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached first and gender is set before start, so both are in place when the
        // presenter starts.
        presenter.accept(this)
        // Falls back to NO_MATTER when there is no activity or intent, or when the chain otherwise
        // yields null.
        val gender = activity?.intent?.let {
            it.extractHeroData().gender
        } ?: Gender.NO_MATTER
        presenter.gender = gender
        presenter.start()
    }

    /**
     * Store the selected hero type in the activity intent and leave this screen.
     */
    override fun selectHeroType(type: HeroType) {
        Analytics.logEvent("magician_custom_hero_selected_type", Bundle().putStringArg("value", type.dbId))
        activity?.let {
            // When the activity or its intent is missing the type is not saved, but the screen is
            // still left below.
            it.intent?.let { intent ->
                intent.updateHeroData {
                    // Inside updateHeroData the lambda's receiver is the HeroData, so this is what
                    // applyHeroType changes.
                    applyHeroType(type, this)
                }
            }
        }
        popBackOrFinish()
    }
}
