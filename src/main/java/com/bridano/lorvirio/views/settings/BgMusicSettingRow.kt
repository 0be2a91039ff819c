/*
 * A settings row that shows the current background music choice and, when tapped, opens a
 * single-choice picker dialog for changing it. The init block inflates the layout and sets fixed
 * title and subtitle strings. Outside the layout editor it also resolves
 * BackgroundMusicNamesProvider and SettingsRepository from Koin once and captures them in the
 * click listener. A tap runs the external onClick first, then shows the dialog preselected at the
 * stored value's index. A pick writes the new value to the repository and updates the value label.
 * refreshLabel lets owners resync the label after the setting changes elsewhere.
 */
package com.bridano.lorvirio.views.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bridano.lorvirio.R
import com.bridano.lorvirio.providers.BackgroundMusicNamesProvider
import app.dialog.DialogBuilder
import music.BackgroundMusic
import org.koin.core.component.KoinComponent
import settings2.SettingsRepository

class BgMusicSettingRow(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs), KoinComponent {

    /**
     * The listener reads this when the tap happens, so a callback assigned after construction
     * still takes effect. The default does nothing.
     */
    var onClick: () -> Unit = {}
        set(callback) {
            field = callback
        }

    private val container:     ViewGroup
    private val titleView:     TextView
    private val subtitleView:  TextView
    private val valueView:     TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_music_setting_row, this)

        titleView     = findViewById(R.id.music_title_label)
        titleView.setText(R.string.settings_music_title)
        subtitleView  = findViewById(R.id.music_subtitle_label)
        subtitleView.setText(R.string.settings_music_subtitle)
        container     = findViewById(R.id.layout_container)
        valueView     = findViewById(R.id.value_label)

        // In the layout preview isInEditMode is true, so the preview skips the Koin lookups and
        // renders only the static title and subtitle.
        if (!isInEditMode) {
            val bgMusicListProvider = getKoin().get<BackgroundMusicNamesProvider>()
            val settingsRepository = getKoin().get<SettingsRepository>()

            refreshLabel()
            // The container is made visible only in a running app, and only after refreshLabel has
            // filled in the value.
            container.visibility = View.VISIBLE

            //*** SETUP CLICK LISTENER ***//
            setOnClickListener { onRowClicked(bgMusicListProvider, settingsRepository) }
        }
    }

    //****************************************************************************************//
    //**                                      CALLBACKS                                     **//
    //****************************************************************************************//

    private fun onRowClicked(
        bgMusicListProvider: BackgroundMusicNamesProvider,
        settingsRepository: SettingsRepository)
    {
        // The owner's callback runs before the dialog is built, so it sees the setting as it was
        // before any new pick.
        onClick()

        //*** BUILD BACKGROUND MUSIC PICKER DIALOG ***//
        DialogBuilder(context)
            .setItems(
                bgMusicListProvider.get(),
                settingsRepository.backgroundMusic.index) { onMusicSelected(settingsRepository, it) }
            .setTitleRes(R.string.settings_dialog_title)
            .show()
    }

    private fun onMusicSelected(settingsRepository: SettingsRepository, which: Int) {
        // The dialog position is turned back into a value through BackgroundMusic.fromIndex. The
        // BackgroundMusicNamesProvider list order must therefore match those indices.
        settingsRepository.backgroundMusic = BackgroundMusic.fromIndex(which)
        // The label is read back from the repository after the write, so it shows the label of
        // whatever value the repository now holds.
        valueView.text = settingsRepository.backgroundMusic.label
    }

    //****************************************************************************************//
    //**                                       HELPERS                                      **//
    //****************************************************************************************//

    //*** REFRESH THIS COMPONENTS VALUE LABEL ***//
    fun refreshLabel() {
        // The repository is fetched from Koin on each call rather than captured, because this
        // public method cannot reach the locals from the init block.
        valueView.text = getKoin().get<SettingsRepository>().backgroundMusic.label
    }
}
