package app.extensions

import androidx.annotation.IdRes
import androidx.navigation.d_2
import s1.i_2

/**
 * Runs V(directions) only when G()?.s() equals from. A null G() skips it.
 */
fun d_2.navigateIfAt(
    @IdRes from: Int,
    directions: i_2,
) {
    if (G()?.s() == from) {
        V(directions)
    }
}
