/*
 * A settings row with a title, a subtitle and a SeekBar. The final value is reported through
 * onValueSelected once the user lets go. Seek handling is delegated to SliderSeekListener, which
 * reaches back through valueLabel to move, show and hide the current-value text and to call
 * onValueSelected. Owners set the range with setSeekbarMin and setSeekbarMax, which also fill the
 * optional min and max labels.
 */
package com.bridano.lorvirio.views.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.bridano.lorvirio.R
import app.extensions.showTextResource

class SliderSettingRow(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs) {

    /**
     * Called by SliderSeekListener.onStopTrackingTouch with the final progress, and never during a
     * drag.
     */
    var onValueSelected: (Int) -> Unit = {}
        set(callback) { field = callback }

    private val  titleLabel:    TextView
    private val  subtitleView:  TextView
    private val  seekBar:       SeekBar
    private val  valueView:     TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_slider_setting_row, this)

        titleLabel  = findViewById(R.id.slider_title_label)
        subtitleView  = findViewById(R.id.slider_subtitle_label)
        valueView  = findViewById(R.id.seekbar_current_value)
        seekBar     = findViewById(R.id.seekbar)

        // The listener holds a reference to this row, so the row's valueLabel and onValueSelected
        // must be usable from the first seek event onward.
        seekBar.setOnSeekBarChangeListener(SliderSeekListener(this))
    }

    //****************************************************************************************//
    //**                                      CALLBACKS                                     **//
    //****************************************************************************************//

    //*** CURRENT VALUE LABEL, MOVED AND SHOWN BY THE SEEK LISTENER ***//
    internal val valueLabel: TextView
        get() = valueView

    //****************************************************************************************//
    //**                                      PROPERTIES                                    **//
    //****************************************************************************************//

    fun setProgress(progress: Int) { seekBar.progress = progress }

    fun setSubtitle(@StringRes subtitle: Int) { subtitleView.showTextResource(subtitle) }
    fun setTitle(@StringRes title: Int) { titleLabel.showTextResource(title) }

    fun setSeekbarMax(max: Int) {
        seekBar.max = max
        // The safe call tolerates a layout without a max label. In that case only the SeekBar
        // range changes.
        findViewById<TextView>(R.id.seekbar_max)?.text = max.toString()
    }
    fun setSeekbarMin(min: Int) {
        // The min label is optional in the same way as the max label.
        seekBar.min = min
        findViewById<TextView>(R.id.seekbar_min)?.text = min.toString()
    }
}
