/*
 * Maps a question element. The ask child fills prompt, and the answers wrapper holds one answer
 * entry per Answer.
 */
package selvibex

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "question", strict = false)
class Question
{
    @field:Element(name = "ask", required = false)
    var prompt: String = ""
        private set

    // A missing answers wrapper leaves the empty list.
    @field:ElementList(entry = "answer", name = "answers", inline = false, required = false)
    var answers: List<Answer> = ArrayList()
        private set
}
