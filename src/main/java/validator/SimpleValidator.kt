package validator

import android.util.Patterns

/** Checks that an e-mail address is well formed before a promo code is requested for it. */
class SimpleValidator {
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
