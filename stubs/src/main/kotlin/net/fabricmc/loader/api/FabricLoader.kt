// Stand-in for Fabric Loader (net.fabricmc.loader.api.FabricLoader): the ids of the mods the
// stand-in server has loaded.
package net.fabricmc.loader.api

class FabricLoader private constructor() {
    val mods = mutableSetOf<String>()

    fun isModLoaded(id: String) = id in mods

    companion object {
        private val instance = FabricLoader()

        @JvmStatic
        fun getInstance() = instance
    }
}
