// Stand-in for the Cobblemon mod (com.cobblemon.mod.common.Cobblemon): its Pokémon storage.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.storage.PokemonStoreManager

object Cobblemon {
    val storage = PokemonStoreManager()
}
