/*
 * A settings row with a switch. A tap anywhere on the row flips the switch, and each change of the
 * checked state goes to the listener given to setOnCheckedChanged. The row's click listener is
 * installed only inside setOnCheckedChanged, so before that call only the switch itself reacts to
 * touch. setSwitchValue changes the state directly and also goes through the same change listener
 * once one is set.
 */
package com.bridano.lorvirio.views.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.bridano.lorvirio.R
import app.extensions.showTextResource

class SwitchSettingRow(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs) {

    private val  titleView:      TextView
    private val  subtitleView:   TextView
    private val  switchView:     SwitchCompat

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_switch_setting_row, this)

        titleView      = findViewById(R.id.switch_title_label)
        subtitleView   = findViewById(R.id.switch_subtitle_label)
        switchView     = findViewById(R.id.switch_value)
    }

    //****************************************************************************************//
    //**                                      CALLBACKS                                     **//
    //****************************************************************************************//

    private fun notifyChecked(listener: (Boolean) -> Unit, buttonView: CompoundButton, isChecked: Boolean) {
        // Only the new checked state is forwarded. buttonView is not passed on.
        listener(isChecked)
    }

    private fun toggleSwitch(view: View) {
        // Flipping isChecked fires the switch's change listener, so a tap on the row and a tap on
        // the switch report the same way.
        switchView.isChecked = !switchView.isChecked
    }

    //****************************************************************************************//
    //**                                      PROPERTIES                                    **//
    //****************************************************************************************//

    fun setSubtitle(@StringRes subtitle: Int) { subtitleView.showTextResource(subtitle) }
    fun setTitle   (@StringRes title:    Int) { titleView.showTextResource(title) }

    //*** SETUP LISTENERS ***//
    fun setOnCheckedChanged(listener: (Boolean) -> Unit) {
        // Registering replaces any earlier listener. CompoundButton also reports changes made in
        // code, so a later setSwitchValue with a different value invokes the listener too.
        switchView.setOnCheckedChangeListener { buttonView, isChecked ->
            notifyChecked(listener, buttonView, isChecked)
        }
        // A second call installs the same toggle again, so the row never flips the switch twice
        // per tap.
        setOnClickListener (::toggleSwitch)
    }

    //*** SET SWITCH VALUE INDIRECTLY ***//
    fun setSwitchValue(isChecked: Boolean) { switchView.isChecked = isChecked }
}
