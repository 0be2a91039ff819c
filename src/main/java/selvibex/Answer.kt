/*
 * Maps an XML answer element. Because strict is false, unknown content is ignored.
 */
package selvibex

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "answer", strict = false)
class Answer
{

    // A missing isValid attribute leaves false.
    @field:Attribute(name = "isValid", required = false)
    var valid: Boolean = false
        private set

    // The element's text becomes text, and it stays empty when absent.
    @field:Text(required = false)
    var text: String = ""
        private set
}
