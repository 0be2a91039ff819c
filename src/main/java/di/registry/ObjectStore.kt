/*
 * Keeps a concurrent map from string keys to values of any type.
 */
package di.registry

import java.util.concurrent.ConcurrentHashMap

class ObjectStore {

    private val values : MutableMap<String, Any> = ConcurrentHashMap()

}
