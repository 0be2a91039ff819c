/*
 * A generic tappable settings row with a title, an optional subtitle and an optional tinted icon,
 * all filled in by the owner through setters after inflation. Any tap on the row is forwarded to
 * the replaceable onClick callback. The bold flag is applied after the text is shown.
 */
package com.bridano.lorvirio.views.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bridano.lorvirio.R
import app.extensions.makeBold
import app.extensions.setImageResourceTinted
import app.extensions.showText
import app.extensions.showTextResource
import org.koin.core.component.KoinComponent

class ButtonSettingRow(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs), KoinComponent {

    /**
     * This is read at tap time through onRowClicked, so it can be reassigned at any point after
     * construction.
     */
    var onClick: () -> Unit   = {}
        set(callback) {
            field = callback
        }

    private val titleView:      TextView
    private val subtitleView:   TextView
    private val iconView:       AppCompatImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_button_setting_row, this)

        titleView      = findViewById(R.id.button_title_label)
        // The icon view is made visible only when setIcon runs.
        iconView      = findViewById(R.id.image_view)
        subtitleView   = findViewById(R.id.button_subtitle_label)

        //*** SETUP CLICK LISTENER ***//
        setOnClickListener { onRowClicked() }
    }

    //****************************************************************************************//
    //**                                      CALLBACKS                                     **//
    //****************************************************************************************//

    private fun onRowClicked() { onClick() }

    //****************************************************************************************//
    //**                                      PROPERTIES                                    **//
    //****************************************************************************************//

    fun setSubtitle(@StringRes subtitle: Int, bold: Boolean = false) {
        subtitleView.showTextResource(subtitle)
        // The false branch does nothing, so a label that an earlier call made bold is not reset
        // here.
        if (bold) { subtitleView.makeBold() }
    }
    fun setSubtitle(subtitle: String, bold: Boolean = false) {
        subtitleView.showText(subtitle)
        // This overload shows a literal string instead of a resource. Otherwise it behaves the
        // same as the resource version.
        if (bold) { subtitleView.makeBold() }
    }

    fun setTitle(@StringRes title: Int, bold: Boolean = false) {
        titleView.showTextResource(title)
        if (bold) { titleView.makeBold() }
    }

    /**
     * tint is a color resource id, not a resolved color value. The icon view becomes visible on
     * the first call and is never hidden here.
     */
    fun setIcon(@DrawableRes icon: Int, @ColorRes tint: Int) {
        iconView.visibility = View.VISIBLE
        iconView.setImageResourceTinted(icon, tint)
    }
}
