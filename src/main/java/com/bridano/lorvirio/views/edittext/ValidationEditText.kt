/*
 * Wraps an inflated edit text and a validation icon in one layout, and shows the icon only while
 * the field has focus and holds text. Text changes and focus changes both go through the companion
 * helpers to updateValidationState, so the icon follows each keystroke. Validation starts from a
 * tap on the icon, the keyboard's Done action or validate(); each path clears focus, hides the
 * keyboard and icon, then calls onValidateClick.
 */
package com.bridano.lorvirio.views.edittext

import app.extensions.bounceScale
import app.extensions.fadeIn
import app.extensions.fadeInOrOut
import app.extensions.hideSoftKeyboard
import org.koin.core.component.KoinComponent

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.bridano.lorvirio.R

import app.extensions.isGreaterThan

class ValidationEditText(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), KoinComponent {

    /**
     * Callback run last in triggerValidate; the default does nothing.
     */
    var onValidateClick: () -> Unit = { }

    private val editText: AppCompatEditText
    private val validationIcon: AppCompatImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_validation_edit_text, this)
        editText = findViewById(R.id.editText)
        validationIcon = findViewById(R.id.iconValidate)
        with(editText) {
            setOnEditorActionListener { v, actionId, event -> handleEditorAction(this@ValidationEditText, v, actionId, event) }
            setOnFocusChangeListener { v, hasFocus -> handleFocusChange(this@ValidationEditText, v, hasFocus) }
            addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {  }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    revalidate(this@ValidationEditText)
                }
            })
        }
        with(validationIcon){
            setOnClickListener { v -> handleIconClick(this@ValidationEditText, v) }
        }
    }

    private fun updateValidationState() {
        // Both conditions must hold, so text set while the field is unfocused, or focus on an
        // empty field, falls to the else branch.
        if (editText.hasFocus() && editText.text?.length.isGreaterThan(0)) {
            // The bounce runs only when the icon was hidden, so later keystrokes call fadeIn
            // without restarting it.
            if (!validationIcon.isVisible) { validationIcon.bounceScale(true) }
            validationIcon.fadeIn()
        } else {
            validationIcon.fadeInOrOut(false)
        }
    }

    private fun triggerValidate() {
        // Clearing focus fires the focus listener, which reruns updateValidationState and lands in
        // the else branch because the field no longer has focus.
        editText.clearFocus()
        editText.hideSoftKeyboard()
        validationIcon.fadeInOrOut(false)
        onValidateClick.invoke()
    }

    fun getText(): Editable? = editText.text

    fun validate() { triggerValidate() }

    companion object {
        fun revalidate(view: ValidationEditText) { view.updateValidationState() }
        private fun handleIconClick(view: ValidationEditText, v: View) { view.triggerValidate() }
        private fun handleFocusChange(view: ValidationEditText, v: View, hasFocus: Boolean) { view.updateValidationState() }
        /**
         * Returning false leaves the action unconsumed, so the default Done handling still runs
         * after validation.
         */
        private fun handleEditorAction(view: ValidationEditText, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) { view.triggerValidate() }
            return false
        }
    }
}
