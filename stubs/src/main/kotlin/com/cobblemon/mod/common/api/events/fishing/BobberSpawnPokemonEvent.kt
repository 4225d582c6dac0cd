// Stand-in for Cobblemon's fishing spawn event (com.cobblemon.mod.common.api.events.fishing).
package com.cobblemon.mod.common.api.events.fishing

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction
import net.minecraft.class_1297

interface BobberSpawnPokemonEvent {
    class Pre(val bobber: class_1297, val spawnAction: SpawnAction) : Cancelable(), BobberSpawnPokemonEvent
}
