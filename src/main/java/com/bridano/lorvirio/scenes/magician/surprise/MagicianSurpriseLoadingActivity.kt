/*
 * Shows a loading screen driven by an injected SurpriseLoadingPresenter. The activity attaches
 * itself as the presenter's view and starts it in onCreate, then stops it in onDestroy. When the
 * presenter hands over MagicianData through onDataLoaded, the data is written into this activity's
 * own intent, and the loading fragment is placed in its container. Back presses and the close
 * button share one exit path, and that path behaves differently depending on whether data has
 * already been stored in the intent.
 */
package com.bridano.lorvirio.scenes.magician.surprise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import app.ui.base.BaseActivity
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.getMagicianData
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.putMagicianData
import com.bridano.lorvirio.scenes.magician.loading.MagicianLoadingFragment
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.utils.findOrAddFragment
import ui.dialogs.MessageDialogs
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import surpriseloading.SurpriseLoadingPresenter
import surpriseloading.SurpriseLoadingView

/**
 * Loads surprise magician data, stores it in the intent and then shows [MagicianLoadingFragment].
 */
class MagicianSurpriseLoadingActivity : BaseActivity(), SurpriseLoadingView {

    val presenter: SurpriseLoadingPresenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magician_loading_surprise)
        title = null

        // This replaces the default back behaviour, so pressing back never finishes the activity
        // directly and always goes through exitFlow.
        onBackPressedDispatcher.addCallback(this) {
            exitFlow()
        }

        // The view is attached before start, so any callback the presenter makes from start
        // already has a view to reach.
        presenter.attachView(this)
        presenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.stop()
    }

    override fun onDataLoaded(data: MagicianData) {
        // The intent is the shared store: getMagicianData in exitFlow reads what is written here.
        // If intent were null, the data would be dropped, but the fragment would still be added.
        intent?.also {
            it.putMagicianData(data)
        }

        findOrAddFragment(
            fragmentId = R.id.magician_loading_container,
            factory = { MagicianLoadingFragment() }
        )
    }

    /**
     * The View parameter matches the signature of a click handler bound from layout XML.
     */
    fun onCloseClick(view: View) {
        exitFlow()
    }

    private fun exitFlow() {
        // If data is already in the intent, leaving shows the generic error dialog and finishes
        // only from its dismiss callback. If no data was stored, the activity finishes at once.
        if (intent?.getMagicianData() != null) {
            // Show an error dialog and leave once it is dismissed
            MessageDialogs.showGenericErrorDialog(this) {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * The intent is built from the Context held by Koin, so callers need no context of their own.
     * A Context must be registered in Koin before this is called.
     */
    companion object IntentFactory : KoinComponent {
        fun createIntent(): Intent {
            return Intent(
                get<Context>(),
                MagicianSurpriseLoadingActivity::class.java
            )
        }
    }
}
