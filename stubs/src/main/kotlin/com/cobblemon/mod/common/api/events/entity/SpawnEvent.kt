// Stand-in for Cobblemon's entity spawn event (com.cobblemon.mod.common.api.events.entity).
package com.cobblemon.mod.common.api.events.entity

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.api.spawning.spawner.SpawnablePosition
import net.minecraft.class_1297

class SpawnEvent<T : class_1297>(val entity: T, val spawnablePosition: SpawnablePosition) : Cancelable()
