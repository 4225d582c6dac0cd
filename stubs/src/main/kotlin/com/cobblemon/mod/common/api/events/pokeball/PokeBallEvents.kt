// Stand-in for Cobblemon's Poké Ball events (com.cobblemon.mod.common.api.events.pokeball):
// the catch rate, and the capture result that decides the catch.
package com.cobblemon.mod.common.api.events.pokeball

import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokeball.EmptyPokeBallEntity
import net.minecraft.class_1297

class PokemonCatchRateEvent(val thrower: class_1297, val pokemonEntity: PokemonEntity, var catchRate: Float)

class PokeBallCaptureCalculatedEvent(
    val thrower: class_1297,
    val pokemonEntity: PokemonEntity,
    val pokeBallEntity: EmptyPokeBallEntity,
    var captureResult: CaptureContext,
)
