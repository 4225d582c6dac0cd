// Stand-in for Cobblemon's spawn details (com.cobblemon.mod.common.api.spawning.detail): what a
// spawn action is about to spawn.
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.pokemon.PokemonProperties

abstract class SpawnDetail(val displayName: String)

class PokemonSpawnDetail(val pokemon: PokemonProperties, displayName: String) : SpawnDetail(displayName)

class SpawnAction(val detail: SpawnDetail)
