/*
 * A serializable function base with a fixed arity, rendered via Reflection.renderLambdaToString.
 */
package kotlin.jvm.internal

import java.io.Serializable

abstract class u_2<R>(override val arity: Int) : n_2<R>, Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
