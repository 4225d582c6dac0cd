// Stand-in for Cobblemon's helpers (com.cobblemon.mod.common.util): the running server, and a
// player's party and PC.
package com.cobblemon.mod.common.util

import com.cobblemon.mod.common.Cobblemon
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

internal var runningServer: MinecraftServer? = null

fun server() = runningServer

fun class_3222.party() = Cobblemon.storage.getParty(this)

fun class_3222.pc() = Cobblemon.storage.getPC(this)
