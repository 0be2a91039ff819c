/*
 * Root of the quiz XML, holding questions inside a wrapper element.
 */
package selvibex

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "quizdata", strict = false)
class QuizData
{
    // required is true, so parsing fails when the questions wrapper is missing.
    @field:ElementList(entry = "question", name = "questions", inline = false, required = true)
    var questions: List<Question> = ArrayList()
        private set
}
