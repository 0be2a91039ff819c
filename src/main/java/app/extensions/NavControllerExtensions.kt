package app.extensions

import androidx.annotation.IdRes
import androidx.navigation.NavController as d_2
import androidx.navigation.NavDirections as i_2

/**
 * Runs V(directions) only when G()?.s() equals from. A null G() skips it.
 */
fun d_2.navigateIfAt(
    @IdRes from: Int,
    directions: i_2,
) {
    if (currentDestination?.id == from) {
        navigate(directions)
    }
}
