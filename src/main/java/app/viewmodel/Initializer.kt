package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Pairs a ViewModel class with the lambda that builds it from extras.
 */
class Initializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
