// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event): the listeners registered,
// in order, for the host to call.
package net.fabricmc.fabric.api.event

class Event<T> {
    val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners.add(listener)
    }
}
