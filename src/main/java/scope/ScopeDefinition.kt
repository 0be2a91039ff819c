/*
 * Holds the bean definitions registered under one Koin scope qualifier.
 */
package scope

import org.koin.core.definition.BeanDefinition
import org.koin.core.qualifier.Qualifier

class ScopeDefinition(
    val qualifier: Qualifier
) {

    val definitions: HashSet<BeanDefinition<*>> = hashSetOf()

    /**
     * Equality and hash use only the qualifier, so two instances with the same qualifier are equal
     * even when their definition sets differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ScopeDefinition && this.qualifier == other.qualifier) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        return qualifier.hashCode()
    }

    override fun toString(): String {
        return "ScopeDefinition(qualifier=$qualifier)"
    }
}
