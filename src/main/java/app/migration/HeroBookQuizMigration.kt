/*
 * Reworks quiz data at version 2. Hero gains isDeleted, Book gains three magician theme ids and a
 * custom-hero flag, and BookLocalization swaps its quiz field for a quizId reference. Three new
 * classes follow, each keyed by an indexed String id: Quiz, QuizAnswer and QuizQuestion.
 * QuizAnswer must be created before QuizQuestion, because the question's answers list needs the
 * answer schema.
 */
package app.migration

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import realm.MigrationSet.Migration

class HeroBookQuizMigration: Migration {

    override fun migrate(realm: DynamicRealm) {
        // Add isDeleted to Hero
        realm.schema
            .get("Hero")
            ?.addField("isDeleted", Boolean::class.java)

        realm.schema
            .get("Book")
            ?.run {
                // Add magician theme -s
                addField("heroMagicianThemeId", String::class.java)
                // Like heroMagicianThemeId above, these String ids lack REQUIRED and may be null.
                addField("locationMagicianThemeId", String::class.java)
                addField("objectMagicianThemeId", String::class.java)

                // Add indicator if used customized hero
                addField("usedCustomHero", Boolean::class.java)
            }

        // removeField drops the old quiz column together with its values, and nothing here copies
        // them into the new Quiz objects.
        realm.schema
            .get("BookLocalization")
            ?.run {
                // Remove quiz field
                removeField("quiz")

                // Add quiz ID
                addField("quizId", String::class.java)
            }

        // Quiz
        realm.schema
            .create("Quiz")
            .let { quiz ->
                quiz.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                quiz.addField("isDone", Boolean::class.java)
            }

        // QuizAnswer
        val quizAnswerSchema = realm.schema
            .create("QuizAnswer")
            .also { quizAnswer ->
                quizAnswer.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                // quizQuestionId, and quizId on QuizQuestion below, are plain required Strings
                // rather than Realm links, so these references are kept by id only.
                quizAnswer.addField("quizQuestionId", String::class.java, FieldAttribute.REQUIRED)
                quizAnswer.addField("text", String::class.java, FieldAttribute.REQUIRED)
                quizAnswer.addField("isValid", Boolean::class.java, FieldAttribute.REQUIRED)

            }

        // QuizQuestion
        realm.schema
            .create("QuizQuestion")
            .let { quizQuestion ->
                quizQuestion.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                quizQuestion.addField("quizId", String::class.java, FieldAttribute.REQUIRED)
                quizQuestion.addField("text", String::class.java, FieldAttribute.REQUIRED)
                // also returned the QuizAnswer schema itself instead of the block's result, which
                // lets it serve here as the list's element type.
                quizQuestion.addRealmListField("answers", quizAnswerSchema)
            }
    }

    override val version: Long get() {
        return 2
    }
}
