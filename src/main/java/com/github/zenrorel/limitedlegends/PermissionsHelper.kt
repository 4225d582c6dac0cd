/*
 * Checks a player's permission node through LuckPerms when that mod is loaded, otherwise through
 * method_5687 with fallbackLevel. A null player is always granted. Whether the mod is loaded is
 * worked out once and cached, while the provider is fetched on every call.
 */
package com.github.zenrorel.limitedlegends

import net.fabricmc.loader.api.FabricLoader
import net.luckperms.api.LuckPerms
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.util.Tristate
import net.minecraft.class_3222

object PermissionsHelper {
    private val luckPermsAvailableLazy by lazy {
        FabricLoader.getInstance().isModLoaded("luckperms")
    }

    private fun isLuckPermsAvailable() = luckPermsAvailableLazy

    private fun getLuckPerms(): LuckPerms? {
        if (!isLuckPermsAvailable()) return null
        // LuckPermsProvider.get throws IllegalStateException before LuckPerms has registered its
        // API, and that case is treated as LuckPerms being absent.
        return try {
            LuckPermsProvider.get()
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * @param fallbackLevel vanilla permission level checked when LuckPerms gives no answer
     */
    fun hasPermission(player: class_3222?, node: String, fallbackLevel: Int = 2): Boolean {
        if (player == null) return true
        val lp = getLuckPerms()
        if (lp != null) {
            // When LuckPerms has no loaded user for this player, the level check decides.
            val user = lp.userManager.getUser(player.method_5667())
                ?: return player.method_5687(fallbackLevel)

            // Only TRUE or FALSE overrides fallbackLevel, while UNDEFINED defers to it.
            return when (user.cachedData.permissionData.checkPermission(node)) {
                Tristate.TRUE -> true
                Tristate.FALSE -> false
                Tristate.UNDEFINED -> player.method_5687(fallbackLevel)
            }
        }
        return player.method_5687(fallbackLevel)
    }
}
