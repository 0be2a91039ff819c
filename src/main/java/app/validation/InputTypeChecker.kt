/*
 * Decides whether a view holds sensitive input: a password, a card number passing the Luhn check,
 * a person name, postal address, phone number or email. isSensitiveInput is the only public entry
 * and tries the private checks in turn. Each method first asks CrashShield whether the object is
 * flagged as crashing and returns false if it is. Any Throwable is handed to CrashShield and also
 * yields false.
 */
package app.validation

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.TextView
import crashshield.CrashShield

object InputTypeChecker {

    /**
     * Bounds are inclusive and count characters after whitespace is stripped.
     */
    private val CARD_DIGITS_LENGTH_MIN: Int = 12
    private val CARD_DIGITS_LENGTH_MAX: Int = 19

    private fun isCardNumber(view: TextView): Boolean {
        if (CrashShield.isObjectCrashing(this)) return false
        try {
            // All whitespace is removed first, so digits entered in spaced groups count as one
            // number.
            val number = TextViewUtils.getText(view).replace(Regex("\\s"), "")
            val length = number.length
            if (length in CARD_DIGITS_LENGTH_MIN..CARD_DIGITS_LENGTH_MAX) {
                // Luhn checksum over the digits, from the rightmost one
                var sum = 0
                var isOneBefore = false
                for (i in length - 1 downTo 0) {
                    val digit = number[i]
                    // Any remaining non-digit, such as a dash, rejects the input at once.
                    if (!digit.isDigit()) {
                        return false
                    }
                    var n: Int = digit.digitToInt()
                    // Every second digit from the right is doubled, and a doubled value above 9 is
                    // replaced by its digit sum: 7 doubles to 14, which becomes 4 + 1 = 5.
                    if (isOneBefore) {
                        n *= 2
                        if (n > 9) {
                            n = n % 10 + 1
                        }
                    }
                    sum += n
                    isOneBefore = !isOneBefore
                }
                return sum % 10 == 0
            } else {
                return false
            }
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, this)
            return false
        }
    }

    private fun isEmailInput(view: TextView): Boolean {
        if (CrashShield.isObjectCrashing(this)) return false
        try {
            // The check compares for exact equality with the variation constant, so an inputType
            // that also carries class bits falls through to the text check.
            if (view.inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                return true
            }
            val text = TextViewUtils.getText(view)
            // An empty text, or text that does not fully match Patterns.EMAIL_ADDRESS, gives
            // false.
            return text?.let {
                it.isNotEmpty()
                        && Patterns.EMAIL_ADDRESS.matcher(text).matches()
            } ?: false
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, this)
            return false
        }
    }

    private fun isPasswordInput(view: TextView): Boolean {
        if (CrashShield.isObjectCrashing(this)) return false
        try {
            if (view.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                return true
            }
            return view.transformationMethod is PasswordTransformationMethod
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, this)
            return false
        }
    }

    private fun isPersonNameInput(view: TextView): Boolean {
        if (CrashShield.isObjectCrashing(this)) return false
        try {
            return (view.inputType == InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, this)
            return false
        }
    }

    private fun isPhoneInput(view: TextView): Boolean {
        if (CrashShield.isObjectCrashing(this)) return false
        try {
            // Only an inputType equal to TYPE_CLASS_PHONE alone matches.
            return (view.inputType == (InputType.TYPE_CLASS_PHONE))
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, this)
            return false
        }
    }

    private fun isPostalAddressInput(view: TextView): Boolean {
        if (CrashShield.isObjectCrashing(this)) return false
        try {
            return (view.inputType == (InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS))
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, this)
            return false
        }
    }

    @JvmStatic
    fun isSensitiveInput(view: View?): Boolean {
        if (CrashShield.isObjectCrashing(InputTypeChecker::class.java)) return false
        try {
            // A null view or a view that is not a TextView is never sensitive. The first check
            // that matches ends the chain, so later checks, including the email text scan, are
            // skipped.
            return when {
                view !is TextView -> false
                isPasswordInput(view) -> true
                isCardNumber(view) -> true
                isPersonNameInput(view) -> true
                isPostalAddressInput(view) -> true
                isPhoneInput(view) -> true
                isEmailInput(view) -> true
                else -> false
            }
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, InputTypeChecker::class.java)
            return false
        }
    }
}
