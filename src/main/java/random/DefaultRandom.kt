/*
 * Supplies impl from implStorage, which is read on every access.
 */
package random

internal class DefaultRandom: AbstractRandom() {

    public override val impl: java.util.Random
        get() = implStorage.get()

    private val implStorage: ImplStorage = ImplStorage()

}
