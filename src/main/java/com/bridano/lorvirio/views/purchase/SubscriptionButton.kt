/*
 * Shows one subscription plan as a card with a period, a price and an optional discount badge, and
 * switches between a selected and an unselected look. bindPlan fills the texts after inflation,
 * and select and deselect each restyle the stroke, the badge tint, the check icon and the text
 * colors. A click on the view only calls select, so switching between several buttons is left to
 * whoever holds them.
 */
package com.bridano.lorvirio.views.purchase

import app.extensions.dpToPx
import org.koin.core.component.KoinComponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.google.android.material.card.MaterialCardView

import androidx.core.content.ContextCompat

import com.bridano.lorvirio.R

class SubscriptionButton(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), KoinComponent {

    /**
     * Resolved once at construction and reused by every select and deselect call.
     */
    private val selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
    private val unselectedColor = ContextCompat.getColor(context, R.color.colorTextSecondary)
    private val selectedBackground = ContextCompat.getColor(context, R.color.colorPrimaryLight)

    private val card: MaterialCardView
    private val periodText: TextView
    private val priceText: TextView
    private val discountCard: MaterialCardView
    private val discountText: TextView
    private val checkIcon: AppCompatImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_subscription_button, this)
        card = findViewById(R.id.card)
        periodText = findViewById(R.id.textPeriod)
        priceText = findViewById(R.id.textPrice)
        discountCard = findViewById(R.id.cardDiscount)
        discountText = findViewById(R.id.textDiscount)
        checkIcon = findViewById(R.id.iconCheck)
        setOnClickListener { v -> handleClick(this, v) }
    }

    fun bindPlan(periodicity: Int, price: String, discount: String?) {
        // periodicity goes to the Int overload, so it is read as a string resource id rather than
        // a number to print.
        periodText.setText(periodicity)
        priceText.setText(price)
        // A null discount skips this block and leaves the badge's visibility as it was, so a badge
        // shown by an earlier call stays visible.
        discount?.let {
            discountCard.isVisible = true
            discountText.setText(it)
        }
    }

    fun select() {
        checkIcon.isVisible = true
        // The selected stroke uses the light primary color at width 3, against width 1 in
        // deselect, where the stroke switches to the primary color.
        card.strokeColor = selectedBackground
        card.strokeWidth = 3.dpToPx()
        discountCard.strokeColor = selectedBackground
        discountCard.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimaryLight)
        periodText.setTextColor(selectedColor)
        priceText.setTextColor(selectedColor)
        discountText.setTextColor(selectedColor)
    }

    fun deselect() {
        checkIcon.isVisible = false
        card.strokeColor = selectedColor
        card.strokeWidth = 1.dpToPx()
        discountCard.strokeColor = selectedColor
        discountCard.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorSurface)
        periodText.setTextColor(unselectedColor)
        priceText.setTextColor(unselectedColor)
        discountText.setTextColor(unselectedColor)
    }


    companion object {
        private fun handleClick(view: SubscriptionButton, v: View) { view.select() }
    }
}
