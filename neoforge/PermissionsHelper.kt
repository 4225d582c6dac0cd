package com.github.zenrorel.limitedlegends

import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.server.permission.PermissionAPI
import net.neoforged.neoforge.server.permission.nodes.PermissionNode

object PermissionsHelper {
    fun hasPermission(
        player: ServerPlayer?,
        node: PermissionNode<Boolean>,
        fallbackLevel: Int = 2,
    ): Boolean {
        // Without a player there is nothing to check, so access is granted
        if (player == null) return true

        val permissionValue = PermissionAPI.getPermission(player, node)
        // A null permission value falls back to the player's op level check, which defaults to
        // level 2.
        return permissionValue ?: player.hasPermissions(fallbackLevel)
    }
}
