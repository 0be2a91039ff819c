package app.values

/**
 * Provides empty [Values] container
 *
 * @return empty [Values] object structure
 */
fun empty() = Values()
