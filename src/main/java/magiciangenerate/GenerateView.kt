/*
 * The screen the generate step drives; it only opens loading.
 */
package magiciangenerate

interface GenerateView {
    fun navigateToLoading()
}
