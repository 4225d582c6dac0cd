// Stand-in for Cobblemon's Pokémon and species (com.cobblemon.mod.common.pokemon).
package com.cobblemon.mod.common.pokemon

import java.util.UUID
import net.minecraft.class_2960

class Species(val name: String, val resourceIdentifier: class_2960, val catchRate: Int)

class Pokemon(var species: Species, val level: Int) {
    /**
     * A fixed formula in this stub; Cobblemon derives maximum health from stats.
     */
    val maxHealth = 2 * level + 10
    var currentHealth = maxHealth
    var ownerUUID: UUID? = null

    fun isFainted() = currentHealth <= 0
}
