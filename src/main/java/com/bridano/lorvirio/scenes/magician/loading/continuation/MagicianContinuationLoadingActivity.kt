/*
 * Runs a loading screen that carries on from an earlier book. newIntent puts that book id on the
 * launch Intent. onCreate gives the injected presenter this view, then the id, then starts it, and
 * onDestroy stops it. The presenter calls showMagician, which stores the data on the Intent and
 * shows the loading fragment. Both the close button and back press go through handleClose.
 */
package com.bridano.lorvirio.scenes.magician.loading.continuation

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
import app.extensions.getBookIdOrNull
import app.extensions.putBookIdValue
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import magician.presenter.MagicianPresenter
import magician.presenter.MagicianView

class MagicianContinuationLoadingActivity : BaseActivity(), MagicianView {
    companion object : KoinComponent {
        /**
         * The Context comes from Koin, so callers can build this Intent without passing a Context
         * in.
         */
        fun newIntent(previousBookId: String): Intent = Intent(
            getKoin().get<Context>(),
            MagicianContinuationLoadingActivity::class.java)
            .putBookIdValue(previousBookId)
    }

    val presenter: MagicianPresenter by inject()

    /**
     * Whether magician data is on the Intent picks the path. Once showMagician has stored data,
     * closing shows the generic error dialog and finishes from its callback. Before that, the
     * activity finishes at once.
     */
    private fun handleClose() {
        if (intent?.getMagicianData() != null) {
            MessageDialogs.showGenericErrorDialog(this) { finish() }
        } else {
            finish()
        }
    }

    override fun showMagician(data: MagicianData) {
        // Storing the data on the activity's own Intent is what makes handleClose take the dialog
        // path afterwards.
        intent?.let {
            it.putMagicianData(data)
        }

        findOrAddFragment(R.id.fragmentContainer) {
            MagicianLoadingFragment()
        }
    }

    fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        handleClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magician)

        setTitle(null)

        // Tying the callback to this activity's lifecycle routes every back press to handleClose
        // instead of the default finish.
        onBackPressedDispatcher.addCallback(this) { handleClose() }

        presenter.accept(this@MagicianContinuationLoadingActivity)
        // A missing book id throws here, so this activity must be started with an Intent such as
        // the one newIntent builds.
        presenter.setBookId(intent?.getBookIdOrNull() ?: throw IllegalStateException("missing bookId extra"))
        presenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.stop()
    }
}
