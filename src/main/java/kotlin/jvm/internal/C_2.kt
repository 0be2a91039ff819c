/*
 * Represents a Java class without Kotlin reflection. Equality and hashCode use only jClass and
 * ignore moduleName, and members always throws KotlinReflectionNotSupportedError.
 */
package kotlin.jvm.internal

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.reflect.KCallable

class C_2(override val jClass: Class<*>, private val moduleName: String) : g_2 {

    override fun equals(other: Any?): Boolean {
        return other is C_2 && this.jClass == other.jClass
    }

    override val members: Collection<KCallable<*>>
        get() {
            throw KotlinReflectionNotSupportedError()
        }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return jClass.toString() + " (Kotlin reflection is not available)"
    }
}
