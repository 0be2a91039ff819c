/*
 * Hosts a navigation graph under a toolbar and routes the action bar's up button through its
 * NavController. The companion keeps a HeroData parcelable in an Intent under one extra key.
 * extractHeroData reads it, or gives a fresh HeroData when none is found. updateHeroData reads
 * that object, edits it and writes it back, so repeated edits build up on the same Intent.
 * createIntent targets this activity from a Context resolved through Koin.
 */
package com.bridano.lorvirio.scenes.hero

import app.ui.base.BaseActivity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.book.models.HeroData
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class HeroActivity : BaseActivity() {
    private lateinit var navController: NavController

    fun onCloseClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hero)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // navController is lateinit, so it must be assigned here before onSupportNavigateUp can
        // run.
        navController = Navigation.findNavController(findViewById<View>(R.id.nav_host_fragment))
        NavigationUI.setupActionBarWithNavController(this, navController)
    }

    override fun onSupportNavigateUp(): Boolean = navController.navigateUp()

    companion object : KoinComponent {
        // Falls back to an empty HeroData when the intent carries none
        fun Intent.extractHeroData() =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and later use the typed overload; older versions use the untyped call
                // with a safe cast, so an extra of another type also ends in the HeroData()
                // fallback.
                getParcelableExtra("com.bridano.lorvirio.KEY_HERO_DATA", HeroData::class.java)
            } else {
                getParcelableExtra<Parcelable>("com.bridano.lorvirio.KEY_HERO_DATA") as? HeroData
            }) ?: HeroData()


        fun Intent.updateHeroData(
            block: HeroData.() -> Unit
        ) {
            val currentData = extractHeroData()

            block(currentData)

            // The write-back is what makes the edit visible to later extractHeroData calls,
            // including the case where block edited a freshly created default.
            putExtra("com.bridano.lorvirio.KEY_HERO_DATA", currentData)
        }

        fun createIntent() = Intent(get<Context>(), HeroActivity::class.java)
    }
}
