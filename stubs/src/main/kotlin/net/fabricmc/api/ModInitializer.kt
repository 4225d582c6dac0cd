// Stand-in for Fabric Loader's ModInitializer (net.fabricmc.api): the main entrypoint the
// stand-in server creates from fabric.mod.json.
package net.fabricmc.api

fun interface ModInitializer {
    fun onInitialize()
}
