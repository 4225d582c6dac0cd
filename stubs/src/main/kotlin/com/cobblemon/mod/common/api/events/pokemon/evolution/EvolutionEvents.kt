// Stand-in for Cobblemon's evolution events (com.cobblemon.mod.common.api.events.pokemon.evolution).
package com.cobblemon.mod.common.api.events.pokemon.evolution

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.pokemon.Pokemon

/**
 * Cobblemon's Evolution is an interface; this holds only result.
 */
class Evolution(val result: PokemonProperties)

class EvolutionAcceptedEvent(val pokemon: Pokemon, val evolution: Evolution) : Cancelable()

class EvolutionCompleteEvent(val pokemon: Pokemon, val sourcePokemon: Pokemon)
