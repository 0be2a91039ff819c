package app.extensions

import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigates with directions only when the current destination is from. A null current
 * destination skips it.
 */
fun NavController.navigateIfAt(
    @IdRes from: Int,
    directions: NavDirections,
) {
    if (currentDestination?.id == from) {
        navigate(directions)
    }
}
