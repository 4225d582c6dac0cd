// Stand-in for Cobblemon's spawners (com.cobblemon.mod.common.api.spawning.spawner): the
// spawner of a spawn position, here the one that spawns around a player.
package com.cobblemon.mod.common.api.spawning.spawner

import net.minecraft.class_3222

interface Spawner

class PlayerSpawner(val player: class_3222) : Spawner

class SpawnablePosition(val spawner: Spawner)
