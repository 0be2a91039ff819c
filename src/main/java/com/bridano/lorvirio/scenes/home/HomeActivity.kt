/*
 * Hosts the bottom-navigation home screen, switching between a home tab, a search tab and, when
 * the discovery flag is on at creation, a nursery rhymes tab. All tab fragments are created with
 * the activity and added once in onCreate; selectTab then only hides the fragment tracked in
 * currentFragment and shows the chosen one, with animations that depend on which tab is left. Back
 * presses walk the tabs toward home and ask before finishing on home. The reset methods let other
 * code refresh tab content for the next visit.
 */
package com.bridano.lorvirio.scenes.home

import app.dialog.DialogBuilder
import app.analytics.Analytics
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.ui.base.BaseActivity
import app.books.BookListFragment
import com.bridano.lorvirio.R
import com.bridano.lorvirio.utils.setNavigationBarColor
import com.google.android.material.bottomnavigation.BottomNavigationView
import flags.FeatureFlags
import app.home.HomeFragment
import home.nurseryrhymes.NurseryRhymesFragment
import org.koin.core.component.KoinComponent

class HomeActivity : BaseActivity(), KoinComponent {

    companion object : KoinComponent

    private var bottomNavigation: BottomNavigationView? = null
    private val homeFragment = HomeFragment()
    private lateinit var nurseryRhymesFragment: NurseryRhymesFragment
    private val searchFragment = BookListFragment()
    /**
     * Starts as home because home is the only tab added without hide in onCreate; every switch
     * must update it, or the next hide targets the wrong fragment.
     */
    private var currentFragment: Fragment = homeFragment
    /**
     * Resolved at construction through the activity's KoinComponent, so Koin must be started
     * before the activity is instantiated.
     */
    private val featureFlags: FeatureFlags = getKoin().get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Read once here, so the menu and whether the nursery fragment exists stay fixed for this
        // instance.
        val flagDiscovery = isFeatureEnabled()
        setNavigationBarColor(R.color.colorAccentLight)

        bottomNavigation = findViewById(R.id.bottom_navigation_view)
        bottomNavigation?.inflateMenu(if (flagDiscovery) R.menu.menu_actively_6_tabs else R.menu.menu_actively_5_tabs)
        bottomNavigation?.setOnItemSelectedListener { onNavItemSelected(it) }
        // Every tab is added up front and hidden except home, so tab switches never add or remove
        // fragments. The tabs the manager restores on a recreation give way to this instance's own.
        supportFragmentManager.beginTransaction()
            .apply { listOf("1", "2", "3").mapNotNull(supportFragmentManager::findFragmentByTag).forEach { remove(it) } }
            .add(R.id.container, searchFragment, "3")
            .hide(searchFragment)
            .commit()

        if (flagDiscovery) {
            nurseryRhymesFragment = NurseryRhymesFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.container, nurseryRhymesFragment, "2")
                .hide(nurseryRhymesFragment)
                .commit()
        }
        // Home is added last and left visible, which matches the initial value of currentFragment.
        supportFragmentManager.beginTransaction()
            .add(R.id.container, homeFragment, "1")
            .commit()

        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is at least started and replaces the default back handling then.
        onBackPressedDispatcher.addCallback(this, onBackPressed = this::onBackPressedCallback)
    }

    /**
     *  Switch tabs only while the activity is resumed
     */
    private fun onNavItemSelected(item: MenuItem): Boolean {
        return when {
            // Returning false leaves the bottom navigation highlighting the previous item, so a
            // tap made while not resumed changes neither the tab nor the selection.
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) -> {
                selectTab(item.itemId)
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     *  On the home tab ask whether to exit the app. From search go to nursery rhymes (home without that tab), from
     *  nursery rhymes go home
     */
    private fun onBackPressedCallback(callback: OnBackPressedCallback) {
        when (bottomNavigation?.selectedItemId) {
            R.id.menu_search -> {
                // Setting selectedItemId triggers the item-selected listener, so the switch goes
                // through onNavItemSelected and selectTab just like a tap.
                bottomNavigation?.selectedItemId = if (::nurseryRhymesFragment.isInitialized) R.id.menu_nursery else R.id.menu_home
            }
            R.id.menu_nursery -> {
                bottomNavigation?.selectedItemId = R.id.menu_home
            }
            else -> {
                DialogBuilder(this, 1).setTitleRes(R.string.exit_title)
                    .setMessageRes(R.string.exit_message)
                    .setButton1(R.string.yes) { onExitClick(it) }
                    .setButton2Default(R.string.no)
                    .show()
            }
        }
    }

    /**
     *  Close the app
     */
    private fun onExitClick(view: View) {
        finish()
    }

    /**
     *   check if the nursery rhymes feature is enabled
     */
    private fun isFeatureEnabled(): Boolean = featureFlags.isDiscoveryEnabled(null)

    /**
     *  Handle navigation menu tabs behaviours when selected
     */
    private fun selectTab(itemId: Int) {
        // Item ids with no branch here change nothing, though onNavItemSelected still reports them
        // as handled.
        when (itemId) {
            R.id.menu_home -> {
                Analytics.logEvent("home_tab_click")
                // Entering home uses the in/out set, the reverse order of the set used when
                // entering search.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.navigation_content_in,
                        R.anim.navigation_content_out,
                        R.anim.navigation_content_in_back,
                        R.anim.navigation_content_out_back
                    )
                    .hide(currentFragment)
                    .show(homeFragment)
                    .commit()
                currentFragment = homeFragment
            }
            R.id.menu_nursery -> {
                Analytics.logEvent("nursery_rhyme_tab_click")
                val transaction = supportFragmentManager.beginTransaction()
                // Nursery takes the search tab's animation set when entered from home and the home
                // tab's set when entered from search; when re-selected from itself no custom
                // animations are set.
                if (currentFragment == homeFragment) {
                    transaction.setCustomAnimations(
                        R.anim.navigation_content_in_back,
                        R.anim.navigation_content_out_back,
                        R.anim.navigation_content_in,
                        R.anim.navigation_content_out
                    )
                } else if (currentFragment == searchFragment) {
                    transaction.setCustomAnimations(
                        R.anim.navigation_content_in,
                        R.anim.navigation_content_out,
                        R.anim.navigation_content_in_back,
                        R.anim.navigation_content_out_back
                    )
                }

                transaction.hide(currentFragment)
                    .show(nurseryRhymesFragment)
                    .commit()
                currentFragment = nurseryRhymesFragment
            }
            R.id.menu_search -> {
                Analytics.logEvent("search_tab_click")
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.navigation_content_in_back,
                        R.anim.navigation_content_out_back,
                        R.anim.navigation_content_in,
                        R.anim.navigation_content_out
                    )
                    .hide(currentFragment)
                    .show(searchFragment)
                    .commit()
                currentFragment = searchFragment
            }
        }
    }

    /** Reset search tab to be clean on next view visit {@link BookListFragment}*/
    fun resetSearchTab() {
        searchFragment.refresh()
    }


    /**
     * Refreshes only the home tab's books, leaving the other tabs as they are.
     */
    fun resetHomeTab() {
        homeFragment.refreshBooks()
    }
    /** Reset all tabs to be clean on next view visit {@link BookListFragment}*/
     fun  resetAllTabs() {
        homeFragment.refreshBooks()
        searchFragment.refresh()
        // Guarded because nurseryRhymesFragment is never set when the flag was off at creation.
        if(::nurseryRhymesFragment.isInitialized){
            nurseryRhymesFragment.refresh()
        }
    }

}
