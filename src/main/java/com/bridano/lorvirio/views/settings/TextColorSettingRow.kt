/*
 * A settings row that shows the current story text color as a tinted swatch and, when tapped,
 * opens a picker dialog of color labels. The init block sets fixed title and subtitle strings.
 * Outside the layout editor it resolves ColorLabelsProvider and SettingsRepository from Koin once
 * and captures them in the click listener. A tap runs onClick, then shows the dialog preselected
 * at the stored color's rawValue. A pick writes StoryTextColor.fromIndex of the chosen position
 * and re-tints the swatch. refreshColor can be called by owners to resync after outside changes.
 */
package com.bridano.lorvirio.views.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.StoryTextColor
import com.bridano.lorvirio.providers.ColorLabelsProvider
import app.dialog.DialogBuilder
import org.koin.core.component.KoinComponent
import settings2.SettingsRepository

class TextColorSettingRow(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs), KoinComponent {

    /**
     * Read at tap time, so assigning after construction works. The default does nothing.
     */
    var onClick: () -> Unit = {}
        set(callback) {
            field = callback
        }

    private val titleView:      TextView
    private val subtitleView:   TextView
    private val swatchView:       AppCompatImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_text_color_setting_row, this)

        titleView      = findViewById(R.id.text_color_title_label)
        titleView.setText(R.string.settings_text_color_title)
        subtitleView   = findViewById(R.id.text_color_subtitle_label)
        subtitleView.setText(R.string.settings_text_color_subtitle)
        swatchView       = findViewById(R.id.text_color_swatch)

        // The layout preview skips the Koin lookups, so the swatch keeps whatever tint the layout
        // gives it.
        if (!isInEditMode) {
            val textColorProvider = getKoin().get<ColorLabelsProvider>()
            val settingsRepository = getKoin().get<SettingsRepository>()

            refreshColor()

            //*** SETUP CLICK LISTENER ***//
            setOnClickListener { onRowClicked(textColorProvider, settingsRepository) }
        }
    }

    //****************************************************************************************//
    //**                                      CALLBACKS                                     **//
    //****************************************************************************************//

    private fun onRowClicked(
        colorsProvider: ColorLabelsProvider,
        settingsRepository: SettingsRepository)
    {
        // This runs before the dialog opens. The preselection uses storyTextColor.rawValue as a
        // list position, so the ColorLabelsProvider order must match rawValue and fromIndex.
        onClick()

        //*** BUILD TEXT COLOR PICKER DIALOG ***//
        DialogBuilder(context)
            .setItems(
                colorsProvider.get(),
                settingsRepository.storyTextColor.rawValue) { onColorSelected(settingsRepository, it) }
            .setTitleRes(R.string.settings_dialog_title)
            .show()
    }

    private fun onColorSelected(settingsRepository: SettingsRepository, which: Int) {
        // which is the tapped position. For example, picking the third label gives 2, which is
        // stored as StoryTextColor.fromIndex(2).
        settingsRepository.storyTextColor = StoryTextColor.fromIndex(which)
        // The swatch is rebuilt from the repository, so it shows what was actually stored.
        refreshColor()
    }

    //****************************************************************************************//
    //**                                       HELPERS                                      **//
    //****************************************************************************************//

    //*** REFRESH THIS COMPONENTS COLOR SWATCH ***//
    fun refreshColor() {
        val color = getKoin().get<SettingsRepository>().storyTextColor.color
        // color is used as a color resource id and resolved through the context, so the swatch
        // follows the current theme's resources.
        swatchView.backgroundTintList = ContextCompat.getColorStateList(context, color)
    }
}
