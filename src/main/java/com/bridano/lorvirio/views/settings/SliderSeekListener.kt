/*
 * Drives the floating value label of a SliderSettingRow. The label appears while the user drags,
 * follows the thumb with the current number, and disappears on release. The final progress is
 * passed to the row only when tracking stops.
 */
package com.bridano.lorvirio.views.settings

import android.view.View
import android.widget.SeekBar

class SliderSeekListener(private val slider: SliderSettingRow) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        slider.valueLabel.text = progress.toString()

        //*** SLIDE VALUE TEXT LABEL IN POSITION ***//
        val width = seekBar.width - 2 * seekBar.thumbOffset

        // scale is the thumb's fraction along the range. For example, min 0, max 10 and progress 5
        // give 0.5, so dx is half the track width without the thumb insets at both ends.
        val scale = (progress - seekBar.min).toFloat() / (seekBar.max - seekBar.min)
        val dx = width * scale
        slider.valueLabel.x = seekBar.x + dx
        // Places the label just above the thumb, using the label's own measured height.
        slider.valueLabel.y = seekBar.y - seekBar.thumbOffset - slider.valueLabel.height
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        slider.valueLabel.visibility = View.VISIBLE
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // The value is reported only on release, so intermediate drag positions never reach
        // onValueSelected.
        slider.onValueSelected(seekBar.progress)
        slider.valueLabel.visibility = View.GONE
    }
}
