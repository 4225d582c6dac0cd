// Stand-in for Cobblemon's species registry and Pokémon properties
// (com.cobblemon.mod.common.api.pokemon). The species come from species.txt beside the stubs:
// one "name catchRate" a line, each cobblemon:<name>, shown capitalised.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    val species: List<Species> = PokemonSpecies::class.java.getResource("/species.txt")!!.readText().lines()
        .filter { it.isNotBlank() }
        .map { line ->
            val (name, catchRate) = line.trim().split(Regex("\\s+"))
            Species(name.replaceFirstChar { it.titlecase() }, class_2960.method_12829("cobblemon:$name")!!, catchRate.toInt())
        }

    fun getByIdentifier(identifier: class_2960) = species.find { it.resourceIdentifier == identifier }

    fun getByName(name: String) = species.find { it.resourceIdentifier.method_12832() == name }
}

class PokemonProperties(val species: String?)
