/*
 * The presenter calls this with the new book's id only after the generated story has been saved.
 */
package magician.loading

interface MagicianLoadingListener {
    fun onBookSaved(bookId: String)
}
