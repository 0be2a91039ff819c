/*
 * Keeps gatekeeper lists per app id, each held in a concurrent map keyed by gatekeeper name.
 */
package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {

    private val gateKeepersByAppId = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    /**
     * Returns null for an unknown app id, otherwise a new list copied from that app's map.
     */
    fun getGateKeepers(appId: String): List<GateKeeper>? = gateKeepersByAppId[appId]?.let { map ->
        val res = ArrayList<GateKeeper>(map.size)
        map.mapTo(res) { it.value }
        res
    }

    fun setGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        // A fresh map replaces the old one whole; a later duplicate name overwrites an earlier
        // one.
        val cache = ConcurrentHashMap<String, GateKeeper>()
        gateKeeperList.forEach {
            cache[it.name] = it
        }
        gateKeepersByAppId[appId] = cache
    }
}
