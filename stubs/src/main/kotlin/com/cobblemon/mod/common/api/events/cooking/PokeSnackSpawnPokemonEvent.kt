// Stand-in for Cobblemon's Poké Snack spawn event (com.cobblemon.mod.common.api.events.cooking).
package com.cobblemon.mod.common.api.events.cooking

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction
import net.minecraft.class_2586

interface PokeSnackSpawnPokemonEvent {
    class Pre(val pokeSnackBlockEntity: class_2586, val spawnAction: SpawnAction) : Cancelable(), PokeSnackSpawnPokemonEvent
}
