/*
 * A declaration container that exposes the Java class behind it.
 */
package kotlin.jvm.internal

import kotlin.reflect.KDeclarationContainer

interface g_2 : KDeclarationContainer {
    val jClass: Class<*>
}
