/*
 * Parses quiz XML into QuizData with Simple XML's Persister. Each question keeps its prompt and
 * its answers, and an answer without isValid counts as not valid. A question with no answers
 * element gets an empty list, and an unknown element such as hint is skipped. A document with no
 * questions element fails with ValueRequiredException.
 */
package selvibex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.core.ValueRequiredException

class QuizDataParsingTest {

    @Test
    fun quizXmlParsesQuestionsAndValidAnswers() {
        val xml = """
            <quizdata><questions>
              <question><ask>Who finds the key?</ask><answers>
                <answer isValid="true">The fox</answer><answer>The owl</answer>
              </answers><hint>ignored</hint></question>
              <question><ask>Where does it end?</ask></question>
            </questions></quizdata>
        """.trimIndent()
        // The read succeeds even though hint is not mapped, so unknown elements do not fail
        // parsing.
        val quiz = Persister().read(QuizData::class.java, xml)
        assertEquals(2, quiz.questions.size)
        val first = quiz.questions[0]
        assertEquals("Who finds the key?", first.prompt)
        assertEquals(listOf("The fox" to true, "The owl" to false), first.answers.map { it.text to it.valid })
        // The second question has no answers element and still parses, with an empty list.
        assertTrue(quiz.questions[1].answers.isEmpty())
    }

    @Test(expected = ValueRequiredException::class)
    fun quizXmlWithoutQuestionsFails() {
        Persister().read(QuizData::class.java, "<quizdata><title>Quiz</title></quizdata>")
    }
}
