/*
 * Chooses whether reading happens without audio or with audio.
 */
package app.book.model

enum class ReadMode {
    READ_WITHOUT_AUDIO, READ_WITH_AUDIO
}
