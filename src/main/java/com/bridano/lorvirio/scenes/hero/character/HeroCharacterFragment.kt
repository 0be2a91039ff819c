/*
 * Lists every HeroCharacter except UNKNOWN in a RecyclerView. Each row's title depends on the
 * gender stored in the host activity's HeroData, and lock or unlock icons depend on premium
 * status. Tapping a row logs an analytics event. A locked premium character only shows a dialog;
 * any other choice writes the character into the activity intent's HeroData and leaves the screen.
 * While the view exists, a broadcast receiver rebuilds the adapter whenever premium state changes.
 */
package com.bridano.lorvirio.scenes.hero.character

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import app.extensions.popBackOrFinish
import app.extensions.putStringArg
import app.extensions.setupRecycler
import app.extensions.withoutElement
import app.magician.Gender
import app.recycler.DividerItemDecoration
import app.recycler.ItemAdapter
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.HeroCharacter
import com.bridano.lorvirio.scenes.hero.HeroActivity
import store.Store
import store.StoreListener
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ui.dialogs.MagicianDialogs
import settings2.SettingsRepository

// Screen to select the hero's character
class HeroCharacterFragment : Fragment(), KoinComponent, StoreListener {
    override val store: Store by inject()
    /**
     * Resolved once at construction, but isPremium is read on every bind and click, so each row
     * and tap sees the current value.
     */
    private val premiumChecker = get<SettingsRepository>()

    private lateinit var recyclerView: RecyclerView

    /**
     * One instance is kept so the object registered in onViewCreated is the same one unregistered
     * in onDestroyView.
     */
    private val premiumReceiver = PremiumReceiver()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_magician_hero_character_list, container, false)
            .apply {
                recyclerView = findViewById(R.id.recycler_view)

                with(recyclerView) {
                    setupRecycler(bottom = true)

                    layoutManager = LinearLayoutManager(requireActivity())
                    addItemDecoration(DividerItemDecoration())
                }

                // Must run after recyclerView is assigned above, or the lateinit access inside
                // setupAdapter throws.
                setupAdapter()
            }
    }

    // Rebuilds the list when the premium state changes
    private inner class PremiumReceiver : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // A new adapter rebinds every row, so the icons pick up the new premium value. The
            // receiver is only registered while the view exists, so recyclerView is set by then.
            setupAdapter()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The store is started in onViewCreated and stopped here, which ties it to the view's
        // lifetime, as is the premium receiver registered there.
        store.stop()
        get<Context>().unregisterReceiver(premiumReceiver)
    }

    override fun onResume() {
        super.onResume()

        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.magician_title01)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // It is registered on the Koin Context rather than the fragment, so onDestroyView
        // unregisters it from that same Context. RECEIVER_EXPORTED also lets broadcasts from
        // outside the app reach it.
        get<Context>().registerReceiver(
            premiumReceiver,
            IntentFilter("com.bridano.lorvirio.ACTION_PREMIUM_VERSION_CHANGED"),
            Context.RECEIVER_EXPORTED
        )

        store.addListener(this)
        store.start()
    }

    private fun bindCharacterItem(
        itemView: View,
        character: HeroCharacter
    ) {
        // Gender is null only when there is no activity or intent. Otherwise it is whatever the
        // extracted or default HeroData holds.
        itemView.findViewById<TextView>(R.id.title).text = getString(
            character.title(getSelectedGender())
        )

        val isPremium = character.isPremium

        // Free characters show neither icon. On premium characters premium users see the unlock
        // icon and others see the lock icon.
        if (isPremium) {
            if (premiumChecker.isPremium) {
                itemView.findViewById<View>(R.id.icon_lock).visibility = View.GONE
                itemView.findViewById<View>(R.id.icon_unlock).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.icon_lock).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.icon_unlock).visibility = View.GONE
            }
        } else {
            itemView.findViewById<View>(R.id.icon_lock).visibility = View.GONE
            itemView.findViewById<View>(R.id.icon_unlock).visibility = View.GONE
        }
    }

    /**
     * The intent is re-read on each call, so titles and dialogs follow any earlier updateHeroData.
     */
    private fun readHeroData() =
        activity?.intent?.let {
            with(HeroActivity) { it.extractHeroData() }
        }

    private fun getSelectedGender(): Gender? =
        readHeroData()?.gender

    private fun showSelectionMessage(selection: HeroCharacter) {
        MagicianDialogs.showSimpleMagicianDialog(
            requireContext(),
            selection.title(getSelectedGender())
        )
    }

    private fun setupAdapter() {
        recyclerView.adapter = ItemAdapter(
            itemLayout = R.layout.item_magician_hero_character,
            onClickHandler = createItemClickHandler(),
            items = HeroCharacter.entries.withoutElement(HeroCharacter.UNKNOWN).toList(),
            binder = { view, character ->
                bindCharacterItem(view, character)
            }
        )
    }

    private fun createItemClickHandler(): (HeroCharacter, Int) -> Unit =
        { selection: HeroCharacter, _: Int ->
            Analytics.logEvent(
                "magician_custom_hero_selected_caracter",
                Bundle().putStringArg("value", selection.name.lowercase())
            )

            val showPremiumMessage = selection.isPremium && !premiumChecker.isPremium

            if (showPremiumMessage) {
                showSelectionMessage(selection)
            } else {
                activity?.intent?.let {
                    with(HeroActivity) {
                        // Only character is changed; the other HeroData fields already in the
                        // intent are kept.
                        it.updateHeroData {
                            character = selection
                        }
                    }
                }

                // Reached only after a selection is stored. The premium-message path keeps the
                // list open.
                popBackOrFinish()
            }
        }
}
