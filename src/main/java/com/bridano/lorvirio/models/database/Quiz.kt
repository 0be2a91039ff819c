/*
 * Quiz record that questions point to by quizId; isDone flags completion.
 */
package com.bridano.lorvirio.models.database

open class Quiz : IdentifiableModel {
        override var id: String = ""
        var isDone: Boolean = false
}
