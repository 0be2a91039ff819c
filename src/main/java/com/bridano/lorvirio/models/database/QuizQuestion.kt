/*
 * A question that belongs to a quiz through quizId and holds its answer options in a RealmList.
 */
package com.bridano.lorvirio.models.database

import io.realm.RealmList

open class QuizQuestion : IdentifiableModel {
        override var id: String = ""
        var quizId: String = ""
        var text: String = ""
        var answers: RealmList<QuizAnswer> = RealmList()
}
