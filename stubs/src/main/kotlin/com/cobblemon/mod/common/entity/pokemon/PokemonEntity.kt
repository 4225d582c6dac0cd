// Stand-in for Cobblemon's Pokémon entity (com.cobblemon.mod.common.entity.pokemon).
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1937
import net.minecraft.class_1297

class PokemonEntity(level: class_1937, val pokemon: Pokemon) : class_1297(level)
