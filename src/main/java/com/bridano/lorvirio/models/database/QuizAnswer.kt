/*
 * One answer option, tied to its question by quizQuestionId, with an isValid flag.
 */
package com.bridano.lorvirio.models.database

open class QuizAnswer : IdentifiableModel {
        override var id: String = ""
        var quizQuestionId: String = ""
        var text: String = ""
        var isValid: Boolean = false
}
