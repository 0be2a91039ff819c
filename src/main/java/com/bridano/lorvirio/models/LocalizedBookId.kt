/*
 * Pairs a book id with the id of one localization of that book.
 */
package com.bridano.lorvirio.models

data class LocalizedBookId(
    val bookId: String,
    val bookLocalizationId: String
)
